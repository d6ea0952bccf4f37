/*
 * Unit tests for helpers in com.xiaomi.barrage.utils and for the analytics upload receiver, under
 * Robolectric. Most tests call a helper with chosen input and check its result. The upload test
 * instead clears static flags in UploadSettings, starts the service and sends broadcasts, then
 * checks the flags and the log lines under UploadController.TAG.
 */
package com.xiaomi.barrage.utils;

import static com.xiaomi.barrage.TestSupport.app;
import static com.xiaomi.barrage.TestSupport.idle;
import static com.xiaomi.barrage.TestSupport.resolver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;

import com.xiaomi.barrage.R;
import com.xiaomi.barrage.TestSupport;
import com.xiaomi.barrage.settings.BarrageSettingsPreferences;
import com.xiaomi.onetrack.util.UploadController;
import com.xiaomi.onetrack.util.UploadSettings;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The reflection helper, the analytics switch and the helpers that hold rules. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void reflectionFindsOrGivesNull() throws Exception {
        ClassLoader loader = getClass().getClassLoader();
        assertEquals(UiUtils.class, ReflectionUtils.findClass("com.xiaomi.barrage.utils.UiUtils", loader));
        // A class that cannot be found gives null instead of an exception.
        assertNull(ReflectionUtils.findClass("com.xiaomi.barrage.utils.NoSuchUtils", loader));
        assertEquals(UiUtils.class.getMethod("getFontSize", int.class),
                ReflectionUtils.findMethodExact(UiUtils.class, "getFontSize", int.class));
        // The parameter types must match exactly: int finds getFontSize, long does not.
        assertNull(ReflectionUtils.findMethodExact(UiUtils.class, "getFontSize", long.class));
    }

    /** The receiver the analytics SDK registers when the app starts it. */
    @Test
    public void uploadConfigBroadcastForThisPackageStartsQuickUpload() {
        // Static fields outlive a test, so both flags are cleared first.
        UploadSettings.logon = false;
        UploadSettings.quickUploadOn = false;
        // The service is started so the analytics receiver is registered before the broadcasts.
        TestSupport.startService();
        // An event is queued before the broadcast, so the quick upload has something to log.
        MiuiBarrageAnalytics.track("barrage_shown", Collections.singletonMap("app_pkg", "com.tencent.mm"));
        Intent other = new Intent(UploadController.ACTION_UPLOAD_CONFIG).putExtra("packagename", "com.example.other")
                .putExtra("logon", true).putExtra("quickuploadon", true).putExtra("host", "log.example.com");
        app().sendBroadcast(other);
        idle(0);
        // A broadcast naming another package leaves both flags off.
        assertFalse(UploadSettings.logon || UploadSettings.quickUploadOn);

        // The same intent aimed at this package, with a project and user added.
        app().sendBroadcast(new Intent(other).putExtra("packagename", app().getPackageName())
                .putExtra("projectId", "p7").putExtra("user", "tester"));
        idle(0);
        assertTrue(UploadSettings.logon && UploadSettings.quickUploadOn);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UploadController.TAG);
        // One log line: the quick upload names the host, project and user and carries the queued
        // event.
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg, logs.get(0).msg.startsWith("quick upload to log.example.com project=p7 user=tester"));
        assertTrue(logs.get(0).msg.contains("barrage_shown"));
    }

    @Test
    public void notificationAccessNeedsThisPackageInTheListenerList() {
        // With no listener list stored, access is off.
        assertFalse(UiUtils.isNotificationPermissionEnabled(app()));
        Settings.Secure.putString(resolver(), "enabled_notification_listeners", "com.example/.Listener");
        assertFalse(UiUtils.isNotificationPermissionEnabled(app()));
        // The list is colon-separated, and the entry may use the short .class form after the
        // package.
        Settings.Secure.putString(resolver(), "enabled_notification_listeners",
                "com.example/.Listener:com.xiaomi.barrage/.service.NotificationMonitorService");
        assertTrue(UiUtils.isNotificationPermissionEnabled(app()));
    }

    @Test
    public void colourFontAndSpeedMaps() {
        Resources res = app().getResources();
        int picked3 = res.getColor(R.color.danmu_text_color_picker_three, null);
        // Style 0 takes the picked colour by index; styles 1 and 7 return their own style colours
        // for the same index 3.
        assertEquals(picked3, UiUtils.getCustomAppTextColor(res, 0, 3));
        assertEquals(res.getColor(R.color.barrage_bubble_style_font_color_ship, null), UiUtils.getCustomAppTextColor(res, 1, 3));
        assertEquals(res.getColor(R.color.barrage_bubble_style_font_color_white, null), UiUtils.getCustomAppTextColor(res, 7, 3));
        // Index 12 gives the same colour as index 0.
        assertEquals(UiUtils.getColorValue(res, 0), UiUtils.getColorValue(res, 12));

        // Level 0 gives 14 and level 9 gives 18; scale level 4 gives 1.2 and -1 gives 1.0.
        assertEquals(14f, UiUtils.getFontSize(0), 0f);
        assertEquals(18f, UiUtils.getFontSize(9), 0f);
        assertEquals(1.2f, UiUtils.getFontSizeScale(4), 0f);
        assertEquals(1.0f, UiUtils.getFontSizeScale(-1), 0f);
        // Float arguments 0f and 1f give 1.2 and 0.4; whole numbers 3 and 8 give 0.4 and 0.7.
        assertEquals(1.2f, UiUtils.getSpeedLevel(0f), 1e-6f);
        assertEquals(0.4f, UiUtils.getSpeedLevel(1f), 1e-6f);
        assertEquals(0.4f, UiUtils.getSpeedLevel(3), 0f);
        assertEquals(0.7f, UiUtils.getSpeedLevel(8), 0f);
    }

    @Test
    public void pickedPositionPerAppWithDefaultsForOthers() {
        BarrageSettingsPreferences sp = new BarrageSettingsPreferences(app());
        // Positions stored for com.tencent.mm come back under the two key names; any other package
        // gets 0 for both.
        sp.setBubbleStyleSelectedPositionWechat(2);
        sp.setColorPickedPositionWechat(5);
        Map<String, Integer> wechat = UiUtils.getPickedPosition("com.tencent.mm", sp);
        assertEquals(2, (int) wechat.get("key_custom_app_bubble_style_picked_position"));
        assertEquals(5, (int) wechat.get("key_custom_app_color_picked_position"));
        Map<String, Integer> other = UiUtils.getPickedPosition("com.example.other", sp);
        assertEquals(0, (int) other.get("key_custom_app_bubble_style_picked_position"));
        assertEquals(0, (int) other.get("key_custom_app_color_picked_position"));
    }
}
