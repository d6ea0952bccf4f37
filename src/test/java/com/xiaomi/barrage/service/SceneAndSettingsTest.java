/*
 * Checks how NotificationMonitorService manages its barrage window and host settings under
 * Robolectric. Window presence is read back through TestSupport.window, and each setting change or
 * broadcast is followed by idle so the service's observers and receivers run before the assertion.
 * The tests cover the game scene observer, the add, remove and screen-off broadcasts, rotation,
 * copying host settings into the default SharedPreferences, and the delayed daily count in
 * Settings.Global.
 */
package com.xiaomi.barrage.service;

import static com.xiaomi.barrage.TestSupport.app;
import static com.xiaomi.barrage.TestSupport.idle;
import static com.xiaomi.barrage.TestSupport.notification;
import static com.xiaomi.barrage.TestSupport.resolver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.xiaomi.barrage.R;
import com.xiaomi.barrage.TestSupport;
import com.xiaomi.barrage.controller.IBarrageView;
import com.xiaomi.barrage.settings.BarrageSettingsPreferences;
import com.xiaomi.barrage.utils.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Scenes add and remove the barrage window; settings follow the host; the daily count. */
@RunWith(RobolectricTestRunner.class)
public class SceneAndSettingsTest {

    /**
     * Returns the root of the view holding R.id.barrage_view, the view added to the window
     * manager, so its LayoutParams are WindowManager.LayoutParams; null when no window has it.
     */
    private static View barrageWindow() {
        View view = TestSupport.window(R.id.barrage_view);
        return view == null ? null : view.getRootView();
    }

    @Test
    public void gameSceneObserversAndBroadcastsAddAndRemoveWindow() {
        TestSupport.startService();
        assertNull(barrageWindow());
        TestSupport.gameScene(true);
        idle(0);
        assertNotNull("game scene adds the window", barrageWindow());
        // gb_boosting is the game scene's setting: 0 ends the scene and 1 starts it again below.
        Settings.Secure.putInt(resolver(), "gb_boosting", 0);
        idle(0);
        assertNull("game over removes it", barrageWindow());

        Settings.Secure.putInt(resolver(), "gb_boosting", 1);
        idle(0);
        // The broadcast removes the window even though gb_boosting is still 1.
        app().sendBroadcast(new Intent("com.blackshark.barrage.GameDockPlugin.REMOVE_BARRAGEVIEW"));
        idle(0);
        assertNull(barrageWindow());
        app().sendBroadcast(new Intent("com.blackshark.barrage.GameDockPlugin.ADD_BARRAGEVIEW"));
        idle(0);
        assertNotNull(barrageWindow());
        app().sendBroadcast(new Intent("com.blackshark.barrage.GameDockPlugin.REMOVE_BARRAGEVIEW"));
        idle(0);
        // Screen-off makes the service read the scene again; as gb_boosting is 1, the window
        // removed by the broadcast comes back.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        assertNotNull("screen-off looks at the scene again", barrageWindow());
    }

    /** The float ball (quick reply) is off: these tests look at the barrage window only. */
    private static void quickReplyOff() {
        new BarrageSettingsPreferences(app()).setQuickReplyEnable(app(), false);
    }

    @Test
    public void rotationClearsAndMovesWindow() {
        quickReplyOff();
        TestSupport.gameScene(true);
        NotificationMonitorService service = TestSupport.startService();
        service.onNotificationPosted(notification("com.tencent.mm", "Alice", "see you"));
        idle(100);
        IBarrageView barrages = barrageWindow().findViewById(R.id.barrage_view);
        assertFalse(barrages.getCurrentVisibleDanmakus().isEmpty());
        // params is fetched once; the later checks pass only because the service changes this same
        // instance.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) barrageWindow().getLayoutParams();
        assertEquals("touchable while a barrage shows", 0, params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        Configuration landscape = new Configuration(app().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Called directly with a copied configuration whose only change is landscape orientation.
        service.onConfigurationChanged(landscape);
        idle(0);
        assertTrue(barrages.getCurrentVisibleDanmakus().isEmpty());
        // Landscape places the window 29 dp down, converted to pixels with UiUtils.dip2px.
        assertEquals(UiUtils.dip2px(app(), 29), params.y);
        idle(100);
        // With nothing showing, after 100 ms the window lets touches through again.
        assertTrue("touches pass through again", (params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
    }

    @Test
    public void hostSettingsAreCopiedAtStartAndOnChange() {
        Settings.System.putInt(resolver(), "key_barrage_font_size_scale_level", 4);
        Settings.System.putFloat(resolver(), "key_barrage_speed_factor", 0.8f);
        Settings.System.putInt(resolver(), "key_selected_color_index_position", 6);
        // The security centre is registered first so the app state below can be stored before the
        // service starts.
        TestSupport.registerSecurityCenter();
        TestSupport.securityCenterSet("pref_barrage_apps_state",
                "[{\"pkgName\":\"com.tencent.mm\",\"uid\":" + Process.myUid() + ",\"state\":false}]");
        TestSupport.gameScene(true);
        // Created directly, so every value must come from the read at start; idle then runs the
        // work it posted.
        NotificationMonitorService service = Robolectric.buildService(NotificationMonitorService.class).create().get();
        idle(0);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        assertEquals(4, prefs.getInt("key_barrage_font_size_scale_level", -1));
        assertEquals(0.8f, prefs.getFloat("key_barrage_speed_factor", -1), 0f);
        assertEquals(6, prefs.getInt("key_selected_color_index_position", -1));
        assertTrue("app state read at start", service.filterNotification(notification("com.tencent.mm", "A", "b")));

        // Changed after start: the service's observers copy the new values once the looper runs.
        Settings.System.putInt(resolver(), "key_barrage_font_size_scale_level", 1);
        Settings.System.putFloat(resolver(), "key_barrage_speed_factor", 0.2f);
        Settings.System.putInt(resolver(), "key_selected_color_index_position", 3);
        idle(0);
        assertEquals(1, prefs.getInt("key_barrage_font_size_scale_level", -1));
        assertEquals(0.2f, prefs.getFloat("key_barrage_speed_factor", -1), 0f);
        assertEquals(3, prefs.getInt("key_selected_color_index_position", -1));
    }

    @Test
    public void dailyCountGrowsThirtySecondsAfterNotifications() {
        Settings.Global.putLong(resolver(), "day_barrage_counts", 5);
        quickReplyOff();
        TestSupport.gameScene(true);
        NotificationMonitorService service = TestSupport.startService();
        service.onNotificationPosted(notification("com.tencent.mm", "Alice", "one"));
        service.onNotificationPosted(notification("com.tencent.mm", "Bob", "two"));
        // A package the filter drops, so it adds nothing to the count.
        service.onNotificationPosted(notification("com.example.other", "Eve", "filtered"));
        // At 29 s the stored count is still 5; one more second brings it to 7, one for each of the
        // two shown notifications.
        idle(29_000);
        assertEquals(5, Settings.Global.getLong(resolver(), "day_barrage_counts", 0));
        idle(1_000);
        assertEquals(7, Settings.Global.getLong(resolver(), "day_barrage_counts", 0));
    }
}
