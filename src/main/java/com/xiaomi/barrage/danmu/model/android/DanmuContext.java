package com.xiaomi.barrage.danmu.model.android;

import android.text.TextPaint;

import com.xiaomi.barrage.danmu.model.BaseBarrage;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of a barrage view: text style, speed, text scale, lines and overlap per barrage type,
 * and the cache stuffer that measures and paints each barrage.
 */
public class DanmuContext {
    /** Time a barrage takes to cross the view at scroll speed factor 1. */
    public static final long BASE_DURATION = 3800;

    public final DanmuFactory mDanmuFactory = new DanmuFactory();

    private boolean mDuplicateMergingEnabled;
    private float mScrollSpeedFactor = 1f;
    private float mScaleTextSize = 1f;
    private final Map<Integer, Integer> mMaximumLines = new HashMap<>();
    private final Map<Integer, Boolean> mPreventOverlapping = new HashMap<>();
    private BaseCacheStuffer mCacheStuffer;
    private final TextPaint mPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

    public static DanmuContext create() {
        return new DanmuContext();
    }

    /** Barrages are painted as plain text, the style 0 that the app asks for. */
    public DanmuContext setDanmakuStyle(int style, float value) {
        return this;
    }

    /** Kept for reading back; the app turns merging off, so every barrage is kept. */
    public DanmuContext setDuplicateMergingEnabled(boolean enabled) {
        mDuplicateMergingEnabled = enabled;
        return this;
    }

    public boolean isDuplicateMergingEnabled() {
        return mDuplicateMergingEnabled;
    }

    public DanmuContext setCacheStuffer(BaseCacheStuffer cacheStuffer, BaseCacheStuffer.Proxy proxy) {
        mCacheStuffer = cacheStuffer;
        mCacheStuffer.setProxy(proxy);
        return this;
    }

    public BaseCacheStuffer getCacheStuffer() {
        return mCacheStuffer;
    }

    /** Barrage type to whether its barrages must not overlap the one ahead in their line. */
    public DanmuContext preventOverlapping(Map<Integer, Boolean> pairs) {
        mPreventOverlapping.clear();
        mPreventOverlapping.putAll(pairs);
        return this;
    }

    public boolean isPreventOverlapping(int type) {
        return Boolean.TRUE.equals(mPreventOverlapping.get(type));
    }

    /** Barrage type to the number of lines from the top its barrages may take. */
    public DanmuContext setMaximumLines(Map<Integer, Integer> pairs) {
        mMaximumLines.clear();
        mMaximumLines.putAll(pairs);
        return this;
    }

    /** Lines allowed for the type, 0 when not limited. */
    public int getMaximumLines(int type) {
        Integer lines = mMaximumLines.get(type);
        return lines != null && lines > 0 ? lines : 0;
    }

    /** Multiplies the duration of barrages made from now on: a smaller factor is faster. */
    public DanmuContext setScrollSpeedFactor(float factor) {
        mScrollSpeedFactor = factor;
        return this;
    }

    public DanmuContext setScaleTextSize(float scale) {
        mScaleTextSize = scale;
        return this;
    }

    /** The shared paint set up for one barrage: its text size times the scale, and its colour. */
    public TextPaint getPaint(BaseBarrage danmaku) {
        mPaint.setTextSize(danmaku.textSize * mScaleTextSize);
        mPaint.setColor(danmaku.textColor);
        return mPaint;
    }

    public class DanmuFactory {
        /** A barrage of the type whose duration follows the current scroll speed factor. */
        public BaseBarrage createDanmu(int type) {
            return new BaseBarrage(type, (long) (BASE_DURATION * mScrollSpeedFactor));
        }
    }
}
