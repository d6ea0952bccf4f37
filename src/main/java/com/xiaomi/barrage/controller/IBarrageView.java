package com.xiaomi.barrage.controller;

import com.xiaomi.barrage.danmu.model.BaseBarrage;
import com.xiaomi.barrage.danmu.model.IDanmus;
import com.xiaomi.barrage.danmu.model.android.DanmuContext;
import com.xiaomi.barrage.danmu.parser.BaseBarrageParser;

/**
 * A view that shows barrages scrolling right to left.
 */
public interface IBarrageView {

    interface OnDanmuClickListener {
        /** A tap on barrages: danmus holds those under the finger. */
        boolean onDanmakuClick(IDanmus danmus);

        boolean onDanmakuLongClick(IDanmus danmus);

        /** A tap where there is no barrage. */
        boolean onViewClick(IBarrageView view);
    }

    void setCallback(DrawHandler.Callback callback);

    void setOnDanmakuClickListener(OnDanmuClickListener listener);

    /** Takes the settings and the parser's barrages, then calls Callback.prepared. */
    void prepare(BaseBarrageParser parser, DanmuContext context);

    /** True once prepare has finished, that is after Callback.prepared has returned. */
    boolean isPrepared();

    /** Starts the clock at 0. */
    void start();

    void pause();

    void resume();

    boolean isPaused();

    /** Ends the clock; start begins it again at 0. */
    void stop();

    /** Stops and drops every barrage and the callbacks. */
    void release();

    /** The clock in ms: it runs after start and stands still while paused or stopped. */
    long getCurrentTime();

    /** Queues a barrage; it comes in at the right edge at its time when its type has a line for it. */
    void addDanmaku(BaseBarrage danmaku);

    /** A copy of the barrages on screen now. */
    IDanmus getCurrentVisibleDanmakus();

    /** Measures the barrage again and repaints it; at once when redrawNow, else on the next frame. */
    void invalidateDanmaku(BaseBarrage danmaku, boolean redrawNow);

    void clearDanmakusOnScreen();

    /** Drops the waiting barrages, and those on screen too when clearOnScreen. */
    void removeAllDanmakus(boolean clearOnScreen);

    void showFPS(boolean show);

    /** When on, each barrage is painted once into a bitmap that is then moved across the view. */
    void enableDanmakuDrawingCache(boolean enable);

    /** The android View's isShown. */
    boolean isShown();
}
