/*
 * Sends analytics events through a single static OneTrack client. init builds that client from the
 * context, using the package name as the channel. init must run before track or trackClickEvent,
 * because both call the stored instance directly and it stays null until then. trackClickEvent
 * logs its four values, packs them into a map under keys from Constants and sends them as the
 * click event.
 */
package com.xiaomi.barrage.utils;

import android.content.Context;
import android.util.Log;

import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OneTrack;

import java.util.HashMap;
import java.util.Map;

public class MiuiBarrageAnalytics {
    public static final boolean DEBUG = true;
    public static final String TAG = "MiuiBarrageAnalytics";
    private static OneTrack sOneTrack;

    public static void init(Context context) {
        sOneTrack = OneTrack.createInstance(context, new Configuration.Builder()
                .setAppId("YOUR_ONETRACK_APP_ID")
                .setChannel(context.getPackageName())
                .setMode(OneTrack.Mode.APP)
                .setExceptionCatcherEnable(true)
                .setGAIDEnable(false).build());
        // Turns OneTrack's own debug mode off, independently of this class's DEBUG flag.
        OneTrack.setDebugMode(false);
    }

    public static void track(String event, Map<String, Object> params) {
        sOneTrack.track(event, params);
    }

    public static void trackClickEvent(String appName, String gameApp, String clickElement, String afterClick) {
        Log.d(TAG, "track now appName=" + appName + " gameApp=" + gameApp
                + " click_element=" + clickElement + " after_click=" + afterClick);
        Map<String, Object> params = new HashMap<>();
        params.put(Constants.TRACK_PARAMS_KEY_BARRAGE_APP_NAME, appName);
        params.put(Constants.TRACK_PARAMS_KEY_GAME_APP_NAME, gameApp);
        params.put(Constants.TRACK_PARAMS_KEY_CLICK_ELEMENT, clickElement);
        params.put(Constants.TRACK_PARAMS_KEY_AFTER_CLICK, afterClick);
        sOneTrack.track(Constants.TRACK_CLICK_BARRAGE_EVENT, params);
    }
}
