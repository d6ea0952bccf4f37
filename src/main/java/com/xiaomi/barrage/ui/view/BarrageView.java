/*
 * Shows barrages moving right to left on a view that keeps no timing of its own: each control
 * call, from prepare to release, and each add or removal is passed to one DrawHandler, which holds
 * the barrages on screen. onDraw paints that set, rendering each barrage once into its own bitmap
 * and then copying it to the barrage's current place. Touches run through a GestureDetector that
 * hit-tests the same set and reports to the click listener, and are taken only while a listener is
 * set.
 */
package com.xiaomi.barrage.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.xiaomi.barrage.controller.DrawHandler;
import com.xiaomi.barrage.controller.IBarrageView;
import com.xiaomi.barrage.danmu.model.BaseBarrage;
import com.xiaomi.barrage.danmu.model.IDanmus;
import com.xiaomi.barrage.danmu.model.android.DanmuContext;
import com.xiaomi.barrage.danmu.model.android.Danmus;
import com.xiaomi.barrage.danmu.parser.BaseBarrageParser;

/**
 * Shows barrages scrolling right to left. The DrawHandler on the main looper moves them; this view
 * paints them where they are and turns taps and long presses into the click listener's calls.
 */
public class BarrageView extends View implements IBarrageView {
    /**
     * Built on the main looper, so the handler's messages run on the UI thread alongside onDraw
     * and touch handling.
     */
    private final DrawHandler mHandler = new DrawHandler(Looper.getMainLooper(), this);
    private final GestureDetector mGestureDetector;
    private OnDanmuClickListener mClickListener;

    public BarrageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false without a listener makes the detector drop the rest of the
                // gesture.
                return mClickListener != null;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap over one or more barrages reports all of them; a tap on empty space
                // becomes a click on the view itself.
                IDanmus hit = barragesAt(e.getX(), e.getY());
                if (!hit.isEmpty()) {
                    return mClickListener.onDanmakuClick(hit);
                }
                return mClickListener.onViewClick(BarrageView.this);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // A long press on empty space reports nothing.
                IDanmus hit = barragesAt(e.getX(), e.getY());
                if (!hit.isEmpty()) {
                    mClickListener.onDanmakuLongClick(hit);
                }
            }
        });
        // A second tap is just a tap.
        mGestureDetector.setOnDoubleTapListener(null);
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        mHandler.setCallback(callback);
    }

    @Override
    public void setOnDanmakuClickListener(OnDanmuClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public void prepare(BaseBarrageParser parser, DanmuContext context) {
        mHandler.prepare(parser, context);
    }

    @Override
    public boolean isPrepared() {
        return mHandler.isPrepared();
    }

    @Override
    public void start() {
        mHandler.start();
    }

    @Override
    public void pause() {
        mHandler.pause();
    }

    @Override
    public void resume() {
        mHandler.resume();
    }

    @Override
    public boolean isPaused() {
        return mHandler.isPaused();
    }

    @Override
    public void stop() {
        mHandler.stop();
    }

    @Override
    public void release() {
        mHandler.release();
        // Dropping the listener also makes onTouchEvent stop taking touches.
        mClickListener = null;
    }

    @Override
    public long getCurrentTime() {
        return mHandler.getCurrentTime();
    }

    @Override
    public void addDanmaku(BaseBarrage danmaku) {
        mHandler.addDanmaku(danmaku);
    }

    @Override
    public IDanmus getCurrentVisibleDanmakus() {
        return mHandler.getOnScreen();
    }

    @Override
    public void invalidateDanmaku(BaseBarrage danmaku, boolean redrawNow) {
        mHandler.invalidateDanmaku(danmaku, redrawNow);
    }

    @Override
    public void clearDanmakusOnScreen() {
        mHandler.clearDanmakusOnScreen();
    }

    @Override
    public void removeAllDanmakus(boolean clearOnScreen) {
        mHandler.removeAll(clearOnScreen);
    }

    /** No FPS overlay is drawn; the app turns it off. */
    @Override
    public void showFPS(boolean show) {
    }

    /** Each barrage is always painted once into its cache bitmap, as the app asks. */
    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener the detector sees no events and the view returns false, so touches pass
        // to whatever lies below.
        return mClickListener != null && mGestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        DanmuContext context = mHandler.getContext();
        for (BaseBarrage danmaku : mHandler.getOnScreen().getCollection()) {
            // A barrage is rendered only while its cache is null; later frames reuse that bitmap
            // until the field is cleared.
            if (danmaku.cache == null) {
                // Sizes round up, so a width of 120.3 gives 121 pixels, and each side is at least
                // 1 because Bitmap.createBitmap rejects a zero size.
                danmaku.cache = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(danmaku.paintWidth)),
                        Math.max(1, (int) Math.ceil(danmaku.paintHeight)), Bitmap.Config.ARGB_8888);
                // Drawn at 0, 0 in the bitmap's own coordinates; the place on screen is applied
                // when the bitmap is copied below.
                context.getCacheStuffer().drawDanmaku(danmaku, new Canvas(danmaku.cache), 0, 0,
                        context.getPaint(danmaku));
            }
            canvas.drawBitmap(danmaku.cache, danmaku.getLeft(), danmaku.getTop(), null);
        }
    }

    private IDanmus barragesAt(float x, float y) {
        // A fresh collection on each call, empty when nothing lies under the point.
        Danmus hit = new Danmus();
        for (BaseBarrage danmaku : mHandler.getOnScreen().getCollection()) {
            // Left and top edges count as inside, right and bottom do not, so a point on a shared
            // edge matches one of two adjoining barrages; overlapping barrages are all returned.
            if (x >= danmaku.getLeft() && x < danmaku.getRight() && y >= danmaku.getTop() && y < danmaku.getBottom()) {
                hit.addItem(danmaku);
            }
        }
        return hit;
    }
}
