/*
 * Stand-in for the analytics SDK's com.xiaomi.onetrack.OneTrack, which is not served by the
 * registries here. Written from MiuiBarrageAnalytics: track keeps each event (logged while
 * UploadSettings.logon is on) until a quick upload hands them on; each instance makes its
 * UploadController once, which registers the SDK's UploadConfigReceiver.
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

    private final Configuration mConfiguration;
    private final List<String> mEvents = new ArrayList<>();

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
        synchronized (mEvents) {
            mEvents.add(line);
        }
        UploadSettings.log(TAG, "track " + line);
    }

    /** The events kept since the last upload; they are handed on once. */
    public List<String> takeEvents() {
        synchronized (mEvents) {
            List<String> events = new ArrayList<>(mEvents);
            mEvents.clear();
            return events;
        }
    }
}
