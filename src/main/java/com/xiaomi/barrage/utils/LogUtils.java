/*
 * Wraps android.util.Log debug output, which is written only while DEBUG is true; the one-argument
 * d uses the fixed MiBarrage tag.
 */
package com.xiaomi.barrage.utils;

import android.util.Log;

public class LogUtils {
    public static final boolean DEBUG = true;
    public static final String TAG = "MiBarrage";

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void d(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
