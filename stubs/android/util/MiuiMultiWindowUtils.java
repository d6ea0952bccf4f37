/*
 * Stand-in for the phone framework's android.util.MiuiMultiWindowUtils (freeform/small-window
 * launch options), which only the maker's system image has. Written from UiUtils' callers: it
 * answers as a phone with freeform windows does, with plain ActivityOptions.
 */
package android.util;

import android.app.ActivityOptions;
import android.content.Context;

public class MiuiMultiWindowUtils {
    private static final String TAG = "MiuiMultiWindowUtils";

    public MiuiMultiWindowUtils() {
    }

    /** Options to open packageName's launch activity in a small window (UiUtils.startAppWindow). */
    public static ActivityOptions getActivityOptionsWithoutCriteria(Context context, String packageName) {
        Log.d(TAG, "getActivityOptionsWithoutCriteria " + packageName);
        return ActivityOptions.makeBasic();
    }

    /** Options to send packageName's content intent in a small window (UiUtils.startFreeformWindow, by reflection). */
    public ActivityOptions getActivityOptions(Context context, String packageName, boolean fromNotification) {
        Log.d(TAG, "getActivityOptions " + packageName + " fromNotification=" + fromNotification);
        return ActivityOptions.makeBasic();
    }

    /** The phone this app ships on has freeform windows (UiUtils.isMultiWindowSupported, by reflection). */
    public static boolean supportFreeform() {
        return true;
    }
}
