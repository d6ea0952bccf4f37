package com.xiaomi.barrage.danmu.model;

/**
 * The engine's clock in ms. It moves only while the view runs, so paused spans are not counted.
 */
public class DanmuTimer {
    public long currMillisecond;

    public void add(long elapsed) {
        currMillisecond += elapsed;
    }
}
