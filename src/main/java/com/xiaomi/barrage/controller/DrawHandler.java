package com.xiaomi.barrage.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.xiaomi.barrage.danmu.model.BaseBarrage;
import com.xiaomi.barrage.danmu.model.DanmuTimer;
import com.xiaomi.barrage.danmu.model.android.DanmuContext;
import com.xiaomi.barrage.danmu.model.android.Danmus;
import com.xiaomi.barrage.danmu.parser.BaseBarrageParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The barrage engine of one view. Its clock counts uptime while started and not paused. While it
 * runs and holds barrages it ticks about every 16 ms on its looper: barrages that have left are
 * dropped, waiting barrages whose time has come take a line, all on screen are placed for the
 * clock, the callbacks are told and the view is asked to draw.
 */
public class DrawHandler extends Handler {
    private static final long FRAME_MS = 16;

    public interface Callback {
        /** Comes from prepare, before isPrepared turns true. */
        void prepared();

        /** Each tick, with the clock. */
        void updateTimer(DanmuTimer timer);

        /** A barrage has come on screen. */
        void danmakuShown(BaseBarrage danmaku);

        /** The last barrage on screen has left and none is waiting. */
        void drawingFinished();
    }

    private final View mView;
    private final DanmuTimer mTimer = new DanmuTimer();
    private final Danmus mWaiting = new Danmus();
    private final Danmus mOnScreen = new Danmus();
    private DanmuContext mContext = DanmuContext.create();
    private Callback mCallback;
    private boolean mPrepared;
    private boolean mStarted;
    private boolean mPaused;
    private boolean mTickPosted;
    private long mLastUptime;
    private float mLineHeight;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mTickPosted = false;
            tick();
        }
    };

    public DrawHandler(Looper looper, View view) {
        super(looper);
        mView = view;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public DanmuContext getContext() {
        return mContext;
    }

    public void prepare(BaseBarrageParser parser, DanmuContext context) {
        mContext = context;
        mPrepared = false;
        for (BaseBarrage danmaku : parser.getDanmus().getCollection()) {
            addDanmaku(danmaku);
        }
        mCallback.prepared();
        mPrepared = true;
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public void start() {
        mTimer.currMillisecond = 0;
        mLastUptime = SystemClock.uptimeMillis();
        mStarted = true;
        mPaused = false;
        scheduleTick();
    }

    public void pause() {
        if (mStarted && !mPaused) {
            syncClock();
            mPaused = true;
            cancelTick();
        }
    }

    public void resume() {
        if (mStarted && mPaused) {
            mLastUptime = SystemClock.uptimeMillis();
            mPaused = false;
            scheduleTick();
        }
    }

    public boolean isPaused() {
        return mStarted && mPaused;
    }

    public void stop() {
        syncClock();
        mStarted = false;
        mPaused = false;
        cancelTick();
    }

    public void release() {
        stop();
        removeAll(true);
        mCallback = null;
    }

    public long getCurrentTime() {
        syncClock();
        return mTimer.currMillisecond;
    }

    public void addDanmaku(BaseBarrage danmaku) {
        measure(danmaku);
        mWaiting.addItem(danmaku);
        scheduleTick();
    }

    public Danmus getOnScreen() {
        return new Danmus(mOnScreen.getCollection());
    }

    public void invalidateDanmaku(BaseBarrage danmaku, boolean redrawNow) {
        danmaku.cache = null;
        measure(danmaku);
        if (redrawNow) {
            mView.invalidate();
        }
    }

    public void clearDanmakusOnScreen() {
        for (BaseBarrage danmaku : mOnScreen.getCollection()) {
            drop(mOnScreen, danmaku);
        }
        mView.invalidate();
    }

    public void removeAll(boolean clearOnScreen) {
        for (BaseBarrage danmaku : mWaiting.getCollection()) {
            drop(mWaiting, danmaku);
        }
        if (clearOnScreen) {
            clearDanmakusOnScreen();
        }
    }

    private void tick() {
        if (!mStarted || mPaused) {
            return;
        }
        long now = getCurrentTime();
        int width = mView.getWidth();
        boolean left = false;
        for (BaseBarrage danmaku : mOnScreen.getCollection()) {
            if (danmaku.isOutside(now)) {
                drop(mOnScreen, danmaku);
                left = true;
            }
        }
        List<BaseBarrage> shown = new ArrayList<>();
        for (BaseBarrage danmaku : mWaiting.getCollection()) {
            // Barrages come on in time order: a later one waits while an earlier one has no line.
            if (width <= 0 || danmaku.getTime() > now || !takeLine(danmaku, now, width)) {
                break;
            }
            mWaiting.removeItem(danmaku);
            mOnScreen.addItem(danmaku);
            shown.add(danmaku);
        }
        for (BaseBarrage danmaku : mOnScreen.getCollection()) {
            danmaku.layout(width, now);
        }
        mView.invalidate();
        mCallback.updateTimer(mTimer);
        for (BaseBarrage danmaku : shown) {
            mCallback.danmakuShown(danmaku);
        }
        if (left && mOnScreen.isEmpty() && mWaiting.isEmpty()) {
            mCallback.drawingFinished();
        }
        scheduleTick();
    }

    /**
     * Gives the barrage the first line from the top where it does not hit the barrages in it. With
     * overlap allowed for its type and no such line, it takes the top line. A barrage that comes
     * later than its time (it waited for a line) is timed afresh so it still starts at the right
     * edge.
     */
    private boolean takeLine(BaseBarrage danmaku, long now, int width) {
        if (now - danmaku.getTime() > 2 * FRAME_MS) {
            danmaku.setTime(now);
        }
        int lines = mLineHeight > 0 ? Math.max(1, (int) (mView.getHeight() / mLineHeight)) : 1;
        int maxLines = mContext.getMaximumLines(danmaku.type);
        if (maxLines > 0) {
            lines = Math.min(lines, maxLines);
        }
        int line = -1;
        for (int i = 0; i < lines && line < 0; i++) {
            line = hitsLine(i, danmaku, now, width) ? -1 : i;
        }
        if (line < 0) {
            if (mContext.isPreventOverlapping(danmaku.type)) {
                return false;
            }
            line = 0;
        }
        danmaku.line = line;
        danmaku.setTop(line * mLineHeight);
        return true;
    }

    /**
     * Whether the barrage, starting now, would touch a barrage in the line: the one ahead must have
     * fully come in, and must have left before the new one (which may be faster) catches it.
     */
    private boolean hitsLine(int line, BaseBarrage danmaku, long now, int width) {
        for (BaseBarrage ahead : mOnScreen.getCollection()) {
            if (ahead.line != line) {
                continue;
            }
            long end = ahead.getTime() + ahead.getDuration();
            if (ahead.leftAt(width, now) + ahead.paintWidth > danmaku.leftAt(width, now)
                    || danmaku.leftAt(width, end) < 0) {
                return true;
            }
        }
        return false;
    }

    private void measure(BaseBarrage danmaku) {
        mContext.getCacheStuffer().prepareDrawing(danmaku);
        mContext.getCacheStuffer().measure(danmaku, mContext.getPaint(danmaku), false);
        mLineHeight = Math.max(mLineHeight, danmaku.paintHeight);
    }

    private void drop(Danmus from, BaseBarrage danmaku) {
        if (from.removeItem(danmaku)) {
            danmaku.line = -1;
            danmaku.cache = null;
            mContext.getCacheStuffer().releaseResource(danmaku);
        }
    }

    private void syncClock() {
        long now = SystemClock.uptimeMillis();
        if (mStarted && !mPaused) {
            mTimer.add(now - mLastUptime);
        }
        mLastUptime = now;
    }

    private void scheduleTick() {
        if (mStarted && !mPaused && !mTickPosted && !(mWaiting.isEmpty() && mOnScreen.isEmpty())) {
            mTickPosted = true;
            postDelayed(mTick, FRAME_MS);
        }
    }

    private void cancelTick() {
        removeCallbacks(mTick);
        mTickPosted = false;
    }
}
