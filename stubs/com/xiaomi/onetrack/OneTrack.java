/*
 * Stand-in for the analytics SDK's com.xiaomi.onetrack.OneTrack, which is not served by the
 * registries here. Written from MiuiBarrageAnalytics: track keeps each event (logged while
 * UploadSettings.logon is on), for all instances of the app process, until a quick upload hands
 * them on; each instance makes an UploadController, and the first for the app registers the SDK's
 * UploadConfigReceiver.
 */
package com.xiaomi.onetrack;

import android.content.Context;

import com.xiaomi.onetrack.app.AppInfo;
import com.xiaomi.onetrack.util.UploadController;
import com.xiaomi.onetrack.util.UploadSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OneTrack {
    private static final String TAG = "OneTrack";

    private static final List<String> sEvents = new ArrayList<>();

    private final Configuration mConfiguration;

    public enum Mode {
        APP
    }

    private OneTrack(Context context, Configuration configuration) {
        mConfiguration = configuration;
        AppInfo.init(context);
        new UploadController(context, this);
    }

    public static OneTrack createInstance(Context context, Configuration configuration) {
        return new OneTrack(context, configuration);
    }

    public static void setDebugMode(boolean debugMode) {
        // The stand-in has no debug output of its own; its log follows UploadSettings.logon.
    }

    public void track(String event, Map<String, Object> params) {
        String line = event + " " + params + " app=" + mConfiguration.getAppId();
        synchronized (sEvents) {
            sEvents.add(line);
        }
        UploadSettings.log(TAG, "track " + line);
    }

    /** The events kept since the last upload; they are handed on once. */
    public List<String> takeEvents() {
        synchronized (sEvents) {
            List<String> events = new ArrayList<>(sEvents);
            sEvents.clear();
            return events;
        }
    }
}
