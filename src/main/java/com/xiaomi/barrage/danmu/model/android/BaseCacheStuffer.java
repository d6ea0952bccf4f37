package com.xiaomi.barrage.danmu.model.android;

import android.graphics.Canvas;
import android.text.TextPaint;

import com.xiaomi.barrage.danmu.model.BaseBarrage;

/**
 * Measures and paints barrages. The proxy hears when a barrage is about to be measured and painted
 * and when the engine lets it go.
 */
public abstract class BaseCacheStuffer {

    public abstract static class Proxy {
        public abstract void prepareDrawing(BaseBarrage danmaku, boolean fromWorkerThread);

        public abstract void releaseResource(BaseBarrage danmaku);
    }

    private Proxy mProxy;

    public void setProxy(Proxy proxy) {
        mProxy = proxy;
    }

    /** Sets danmaku.paintWidth and paintHeight for the paint. */
    public abstract void measure(BaseBarrage danmaku, TextPaint paint, boolean fromWorkerThread);

    /** Paints the barrage with its top left corner at left, top. */
    public abstract void drawDanmaku(BaseBarrage danmaku, Canvas canvas, float left, float top, TextPaint paint);

    public void prepareDrawing(BaseBarrage danmaku) {
        mProxy.prepareDrawing(danmaku, false);
    }

    public void releaseResource(BaseBarrage danmaku) {
        mProxy.releaseResource(danmaku);
    }
}
