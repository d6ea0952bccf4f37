/*
 * Stand-in for the analytics SDK's com.xiaomi.onetrack.util.UploadController, which is not served
 * by the registries here. Written from UploadConfigReceiver (first commit): made once per OneTrack
 * instance, it registers that receiver for ACTION_UPLOAD_CONFIG once per app process (one
 * Application, however many instances the app makes); a host is allowed when it is a
 * plain domain name; a quick upload hands the kept events on as one log line naming host, project
 * and user, and clears them.
 */
package com.xiaomi.onetrack.util;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.xiaomi.onetrack.OneTrack;

import java.util.List;

public class UploadController {
    public static final String TAG = "OneTrackUpload";
    public static final String ACTION_UPLOAD_CONFIG = "com.xiaomi.onetrack.action.UPLOAD_CONFIG";

    private static Context sRegisteredApp;

    private final OneTrack mOneTrack;

    public UploadController(Context context, OneTrack oneTrack) {
        mOneTrack = oneTrack;
        if (sRegisteredApp != context.getApplicationContext()) {
            sRegisteredApp = context.getApplicationContext();
            sRegisteredApp.registerReceiver(new UploadConfigReceiver(this),
                    new IntentFilter(ACTION_UPLOAD_CONFIG), Context.RECEIVER_EXPORTED);
        }
    }

    public boolean isHostAllowed(String host) {
        return !TextUtils.isEmpty(host) && Patterns.DOMAIN_NAME.matcher(host).matches();
    }

    public void startQuickUpload(String host, String projectId, String user) {
        List<String> events = mOneTrack.takeEvents();
        Log.i(TAG, "quick upload to " + host + " project=" + projectId + " user=" + user
                + " events=" + events);
    }
}
