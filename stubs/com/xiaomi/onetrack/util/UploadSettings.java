/*
 * Stand-in for the analytics SDK's com.xiaomi.onetrack.util.UploadSettings, which is not served by
 * the registries here. Written from UploadConfigReceiver: the switches its broadcast sets, and the
 * SDK's log, which writes only while logon is on.
 */
package com.xiaomi.onetrack.util;

import android.util.Log;

public class UploadSettings {
    public static volatile boolean logon;
    public static volatile boolean quickUploadOn;

    public static void log(String tag, String message) {
        if (logon) {
            Log.d(tag, String.valueOf(message));
        }
    }
}
