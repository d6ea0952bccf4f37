/*
 * Stand-in for the analytics SDK's com.xiaomi.onetrack.app.AppInfo, which is not served by the
 * registries here. Written from UploadConfigReceiver: the package name of the app the SDK was
 * created in (OneTrack.createInstance records it).
 */
package com.xiaomi.onetrack.app;

import android.content.Context;

public class AppInfo {
    private static String sPackageName;

    public static void init(Context context) {
        sPackageName = context.getPackageName();
    }

    public static String getPackageName() {
        return sPackageName;
    }
}
