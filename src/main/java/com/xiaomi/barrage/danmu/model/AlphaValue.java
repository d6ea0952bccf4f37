package com.xiaomi.barrage.danmu.model;

/**
 * Alpha range of a barrage's bubble: BaseBarrage.barrageAlpha runs from 0 (clear) to MAX (opaque).
 */
public final class AlphaValue {
    public static final int MAX = 255;

    private AlphaValue() {
    }
}
