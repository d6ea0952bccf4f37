/*
 * Exercises BarrageMainActivity under Robolectric together with NotificationMonitorService and the
 * windows both add. The helpers find the added windows holding R.id.barrage_view and keep those
 * whose view context is a given owner, which tells the activity's preview window from the
 * service's window, then collect the barrages on screen in them. Tests cover the
 * notification-access prompt, the colour grid and its storage in both Settings.System and
 * preferences, the scene switches, and the preview's lifetime and tap handling.
 */
package com.xiaomi.barrage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.Switch;

import com.xiaomi.barrage.R;
import com.xiaomi.barrage.TestSupport;
import com.xiaomi.barrage.controller.IBarrageView;
import com.xiaomi.barrage.danmu.model.BaseBarrage;
import com.xiaomi.barrage.service.NotificationMonitorService;
import com.xiaomi.barrage.settings.BarrageSettingsPreferences;
import com.xiaomi.barrage.ui.activity.BarrageMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BarrageMainActivityTest {

    private static ActivityController<BarrageMainActivity> open() {
        // setup takes the activity through create, start and resume until it is visible; the idle
        // then runs work it posts in its first 100 ms.
        ActivityController<BarrageMainActivity> controller =
                Robolectric.buildActivity(BarrageMainActivity.class).setup();
        TestSupport.idle(100);
        return controller;
    }

    /** The barrage views of the windows added with the given context. */
    private static List<IBarrageView> windows(Context owner) {
        List<IBarrageView> views = new ArrayList<>();
        for (View window : TestSupport.windows()) {
            View view = window.findViewById(R.id.barrage_view);
            // Compared by identity: the service's windows use its application context and the
            // preview's use the activity.
            if (view != null && view.getContext() == owner) {
                views.add((IBarrageView) view);
            }
        }
        return views;
    }

    /** The barrages on screen in those windows. */
    private static List<BaseBarrage> shown(Context owner) {
        List<BaseBarrage> barrages = new ArrayList<>();
        for (IBarrageView view : windows(owner)) {
            barrages.addAll(view.getCurrentVisibleDanmakus().getCollection());
        }
        return barrages;
    }

    @Test
    public void sendsUserToNotificationAccessOnlyWithoutIt() {
        BarrageMainActivity activity = open().get();
        // With no listener enabled, the activity opens the notification listener settings screen.
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        // The setting lists the component by package and full class name.
        Settings.Secure.putString(TestSupport.resolver(), "enabled_notification_listeners",
                "com.xiaomi.barrage/com.xiaomi.barrage.service.NotificationMonitorService");
        activity = open().get();
        // A second activity, opened with access granted, starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Colour 3 is marked, stored, and the service's next barrage is drawn in it. */
    @Test
    public void pickedColourIsMarkedStoredAndUsedForNextBarrage() {
        TestSupport.gameScene(true);
        // Colour 7 is set in the host setting before either component starts, and the grid marks
        // it at 7.
        Settings.System.putInt(TestSupport.resolver(), BarrageSettingsPreferences.KEY_SELECTED_COLOR_INDEX_POSITION, 7);
        new BarrageSettingsPreferences(TestSupport.app()).setQuickReplyEnable(TestSupport.app(), false);
        NotificationMonitorService service = TestSupport.startService();
        BarrageMainActivity activity = open().get();

        GridView grid = activity.findViewById(R.id.color_grid);
        assertEquals(View.VISIBLE, grid.getChildAt(7).findViewById(R.id.color_image_picked).getVisibility());
        // Clicking the item at position 3 moves the mark and stores 3 in both places.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        TestSupport.idle(100);
        assertEquals(View.VISIBLE, grid.getChildAt(3).findViewById(R.id.color_image_picked).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(7).findViewById(R.id.color_image_picked).getVisibility());
        assertEquals(3, Settings.System.getInt(TestSupport.resolver(),
                BarrageSettingsPreferences.KEY_SELECTED_COLOR_INDEX_POSITION, 0));
        assertEquals(3, new BarrageSettingsPreferences(activity).getDefaultEditColorPickedPosition());

        service.onNotificationPosted(TestSupport.notification("com.tencent.mm", "Ann", "see you"));
        // 600 ms lets the barrage enter the service's window.
        TestSupport.idle(600);
        // The service's windows are matched by its application context, not by the activity.
        List<BaseBarrage> barrages = shown(service.getApplicationContext());
        assertEquals(1, barrages.size());
        assertEquals(activity.getColor(R.color.danmu_text_color_picker_three), barrages.get(0).textColor);
    }

    @Test
    public void switchesTurnScenesOnAndOff() {
        // Only the game switch is stored on, so the two switches start in opposite states.
        BarrageSettingsPreferences.setGameSceneSwitch(TestSupport.app(), true);
        BarrageMainActivity activity = open().get();
        Switch game = activity.findViewById(R.id.game_scene_switch);
        Switch video = activity.findViewById(R.id.video_scene_switch);
        assertTrue(game.isChecked());
        assertFalse(video.isChecked());

        // Each click toggles its switch and stores the new state.
        game.performClick();
        video.performClick();
        assertFalse(BarrageSettingsPreferences.getGameSceneSwitchOpened(activity));
        assertTrue(BarrageSettingsPreferences.getVideoSceneSwitchOpened(activity));
    }

    @Test
    public void previewShowsOnPreviewWindowUntilScreenGoes() {
        ActivityController<BarrageMainActivity> controller = open();
        BarrageMainActivity activity = controller.get();
        GridView grid = activity.findViewById(R.id.color_grid);
        // Colour 5 is picked before the preview, and the preview barrage uses it.
        grid.performItemClick(grid.getChildAt(5), 5, 5);

        activity.findViewById(R.id.danmu_preview).performClick();
        TestSupport.idle(600);
        List<BaseBarrage> barrages = shown(activity);
        assertEquals(1, barrages.size());
        // The first line of danmu_preview_text_default, cut at 31 characters as sendBarrage does.
        assertEquals("Alice: the boss fight starts in...", barrages.get(0).text.toString());
        assertEquals(activity.getColor(R.color.danmu_text_color_picker_five), barrages.get(0).textColor);

        // Pausing, stopping and destroying the activity removes every window it added.
        controller.pause().stop().destroy();
        assertTrue(windows(activity).isEmpty());
    }

    @Test
    public void tapOnPreviewBarrageLeavesItScrolling() {
        BarrageMainActivity activity = open().get();
        activity.findViewById(R.id.danmu_preview).performClick();
        TestSupport.idle(600);
        View view = (View) windows(activity).get(0);
        BaseBarrage barrage = shown(activity).get(0);
        // The middle of the barrage's bounds, so the tap lands on it.
        float x = (barrage.getLeft() + barrage.getRight()) / 2;
        float y = (barrage.getTop() + barrage.getBottom()) / 2;
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the same point form a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle(100);
        // The tap neither closes the preview window nor replaces the barrage.
        assertEquals(1, windows(activity).size());
        assertEquals(barrage, shown(activity).get(0));
    }
}
