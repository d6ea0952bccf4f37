package com.xiaomi.barrage.danmu.model;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * One barrage: what the caller fills in, plus the engine's measure and place on screen. It comes
 * in at the right edge at its time and has left at the left edge after its duration.
 */
public class BaseBarrage {
    // Set by the caller.
    public CharSequence text;
    public int textColor;
    public int textShadowColor;
    public float textSize;
    public int paddingtop;
    public int paddingbottom;
    public int paddingleft;
    public int paddingright;
    /** Offset of the text from the left padding when the text starts with the icon placeholder. */
    public int paintIconwidth;
    public int priority;
    public boolean isLive;
    /** Bubble alpha, 0 to AlphaValue.MAX. */
    public float barrageAlpha = AlphaValue.MAX;
    public int bubbleStylePosition;
    public Drawable barrageDrawable;
    public String barrageMsg;
    public String packageName;
    public int appUserId;
    public PendingIntent contentIntent;

    // Kept by the engine.
    public final int type;
    public float paintWidth = -1;
    public float paintHeight = -1;
    /** Line index taken on screen, -1 while waiting. */
    public int line = -1;
    /** Painted barrage; null when it must be painted again. */
    public Bitmap cache;
    private final long duration;
    private long time;
    private float x;
    private float y;

    public BaseBarrage(int type, long duration) {
        this.type = type;
        this.duration = duration;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public long getDuration() {
        return duration;
    }

    /** Left edge at the clock value: it runs from screenWidth at the time to -paintWidth at the end. */
    public float leftAt(int screenWidth, long currentTime) {
        return screenWidth - (float) (currentTime - time) / duration * (screenWidth + paintWidth);
    }

    public void layout(int screenWidth, long currentTime) {
        x = leftAt(screenWidth, currentTime);
    }

    public void setTop(float top) {
        y = top;
    }

    /** Whether it is out of the left edge at the clock value. */
    public boolean isOutside(long currentTime) {
        return currentTime - time >= duration;
    }

    public float getLeft() {
        return x;
    }

    public float getTop() {
        return y;
    }

    public float getRight() {
        return x + paintWidth;
    }

    public float getBottom() {
        return y + paintHeight;
    }
}
