/*
 * Robolectric tests of the float ball and the video scene. The ball appears once a barrage comes
 * from an installed package and holds one icon per package; with one icon a tap opens that app,
 * with two it turns into a row of icons. It goes 3 s after the last barrage leaves and on a scene
 * change, and its package list goes with it. The video tests fake the foreground process through
 * the shadow ActivityManager and use the add and remove broadcasts to show that the barrage window
 * appears only with the video switch on, a video process in front and the game scene off.
 */
package com.xiaomi.barrage;

import static com.xiaomi.barrage.TestSupport.app;
import static com.xiaomi.barrage.TestSupport.idle;
import static com.xiaomi.barrage.TestSupport.window;
import static com.xiaomi.barrage.TestSupport.installApp;
import static com.xiaomi.barrage.TestSupport.notification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xiaomi.barrage.controller.IBarrageView;
import com.xiaomi.barrage.service.NotificationMonitorService;
import com.xiaomi.barrage.settings.BarrageSettingsPreferences;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The float ball of app icons and the video scene. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallAndVideoSceneTest {
    private static final String WECHAT = "com.tencent.mm";
    private static final String QQ = "com.tencent.mobileqq";
    private static final String WEIBO = "com.sina.weibo";
    /**
     * Broadcast that asks the service to add its barrage window; the video tests send it after
     * setting the foreground process.
     */
    private static final String ADD = "com.blackshark.barrage.GameDockPlugin.ADD_BARRAGEVIEW";

    /** A finger's tap: down and up at one spot, through the view's touch listener. */
    private static void tap(View view) {
        // Down and up at the fixed point 300, 40 in the view's coordinates, 60 ms apart, as one
        // short tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 40, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 300, 40, 0));
    }

    private static int iconSize(View view) {
        // Width of the shown bitmap, compared with the installed icon's width to check that the
        // ball shows that package's icon.
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth();
    }

    private static void assertOpened(String pkg) {
        // Each call takes the next started activity: it must be the package's Main component with
        // FreeformWindow set true.
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(new ComponentName(pkg, pkg + ".Main"), started.getComponent());
        assertTrue(started.getBooleanExtra("FreeformWindow", false));
    }

    private static NotificationMonitorService gameService() {
        // The game scene is turned on before the service starts, so the service starts in it.
        TestSupport.gameScene(true);
        return TestSupport.startService();
    }

    @Test
    public void barrageBringsBallWithAppIconAndTapOpensApp() {
        Bitmap icon = installApp(WECHAT);
        NotificationMonitorService service = gameService();
        // No ball before any barrage.
        assertNull(window(R.id.root_float_ball_view));
        service.onNotificationPosted(notification(WECHAT, "Alice", "hello"));
        idle(100);
        ViewGroup ball = (ViewGroup) window(R.id.root_float_ball_view);
        assertEquals(1, ball.getChildCount());
        assertEquals("WeChat's round icon", icon.getWidth(), iconSize(ball.getChildAt(0)));

        // With a single icon a tap launches the app and opens no row.
        tap(ball);
        assertOpened(WECHAT);
        assertNull("one app opens, no row", window(R.id.root_float_ball_expanded_view));
    }

    @Test
    public void twoAppsExpandToRowThenBallGoesAfterLastBarrageAndOnSceneChange() {
        Bitmap wechat = installApp(WECHAT);
        Bitmap qq = installApp(QQ);
        NotificationMonitorService service = gameService();
        service.onNotificationPosted(notification(WECHAT, "Alice", "hello"));
        service.onNotificationPosted(notification(QQ, "Bob", "hi"));
        // A second notification from the same package adds no icon, so three posts give two.
        service.onNotificationPosted(notification(WECHAT, "Alice", "again"));
        idle(3000);
        ViewGroup ball = (ViewGroup) window(R.id.root_float_ball_view);
        assertEquals("one icon per app", 2, ball.getChildCount());

        tap(ball);
        // With two icons the tap swaps the ball for the row and launches nothing.
        assertNull(window(R.id.root_float_ball_view));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(View.VISIBLE, window(R.id.icon_wechat).getVisibility());
        assertEquals(View.VISIBLE, window(R.id.icon_qq).getVisibility());
        assertEquals(wechat.getWidth(), iconSize(window(R.id.icon_wechat)));
        assertEquals(qq.getWidth(), iconSize(window(R.id.icon_qq)));
        // The row shows only packages that sent barrages; the third icon stays hidden.
        assertEquals(View.GONE, window(R.id.icon_weibo).getVisibility());
        window(R.id.icon_qq).performClick();
        assertOpened(QQ);
        window(R.id.icon_close).performClick();
        assertNull(window(R.id.root_float_ball_expanded_view));
        // Closing the row brings the ball back.
        assertNotNull(window(R.id.root_float_ball_view));

        IBarrageView barrages = (IBarrageView) window(R.id.barrage_view);
        // Waits up to 1000 ticks of 16 ms for the last barrage to leave and the view to pause.
        for (int i = 0; i < 1000 && !barrages.isPaused(); i++) {
            idle(16);
        }
        assertTrue("last barrage left", barrages.isPaused());
        // 2900 ms after the pause the ball is still there; after 200 ms more, 3100 ms in all, it
        // is gone.
        idle(2900);
        assertNotNull(window(R.id.root_float_ball_view));
        idle(200);
        assertNull("3 s after the last barrage", window(R.id.root_float_ball_view));

        // The earlier list went with the ball: the new ball holds only the two new packages, and
        // the row shows WEIBO but not WECHAT.
        installApp(WEIBO);
        service.onNotificationPosted(notification(QQ, "Bob", "back"));
        service.onNotificationPosted(notification(WEIBO, "Carol", "new"));
        idle(3000);
        assertEquals(2, ((ViewGroup) window(R.id.root_float_ball_view)).getChildCount());
        tap(window(R.id.root_float_ball_view));
        assertEquals("cleared with the ball", View.GONE, window(R.id.icon_wechat).getVisibility());
        assertEquals(View.VISIBLE, window(R.id.icon_weibo).getVisibility());
        window(R.id.icon_close).performClick();
        // Leaving the game scene removes the ball.
        TestSupport.gameScene(false);
        idle(0);
        assertNull("scene change", window(R.id.root_float_ball_view));
    }

    @Test
    public void sceneChangeWithRowOpenStartsNextGameWithEmptyBall() {
        installApp(WECHAT);
        installApp(QQ);
        installApp(WEIBO);
        NotificationMonitorService service = gameService();
        service.onNotificationPosted(notification(WECHAT, "Alice", "hello"));
        service.onNotificationPosted(notification(QQ, "Bob", "hi"));
        idle(3000);
        tap(window(R.id.root_float_ball_view));
        assertNotNull(window(R.id.root_float_ball_expanded_view));
        TestSupport.gameScene(false);
        idle(0);
        // A scene change with the row open removes the row.
        assertNull(window(R.id.root_float_ball_expanded_view));

        TestSupport.gameScene(true);
        idle(600);
        // After the game scene is on again and 600 ms pass, a post from a new package starts a
        // fresh ball.
        service.onNotificationPosted(notification(WEIBO, "Carol", "next game"));
        idle(100);
        ViewGroup ball = window(R.id.root_float_ball_view);
        // Only the new package's icon, so a tap opens it directly.
        assertEquals(1, ball.getChildCount());
        tap(ball);
        assertOpened(WEIBO);
    }

    private static void videoAppInFront() {
        appInFront("com.qiyi.video");
    }

    private static void appInFront(String process) {
        // A one-process list replaces whatever the shadow ActivityManager returned before; the
        // tests check only the process name and importance.
        ActivityManager.RunningAppProcessInfo video = new ActivityManager.RunningAppProcessInfo(
                process, 4321, null);
        video.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(video));
    }

    @Test
    public void videoAppInFrontShowsBarrages() {
        installApp(WECHAT);
        videoAppInFront();
        BarrageSettingsPreferences.setVideoSceneSwitch(app(), true);
        NotificationMonitorService service = TestSupport.startService();
        // The game scene is off here; starting the service alone adds no window, and the add
        // broadcast does.
        assertNull(window(R.id.barrage_view));
        app().sendBroadcast(new Intent(ADD));
        idle(600);
        IBarrageView barrages = (IBarrageView) window(R.id.barrage_view);
        assertNotNull("video scene adds the window", barrages);
        // The video scene is stored as 2, where the game scene gives 1.
        assertEquals(2, BarrageSettingsPreferences.getCurrentScene(app()));

        service.onNotificationPosted(notification(WECHAT, "Alice", "hi"));
        idle(100);
        assertEquals("Alice: hi", barrages.getCurrentVisibleDanmakus().getCollection().iterator().next().barrageMsg);

        appInFront("com.android.chrome");
        app().sendBroadcast(new Intent("com.blackshark.barrage.GameDockPlugin.REMOVE_BARRAGEVIEW"));
        app().sendBroadcast(new Intent(ADD));
        idle(600);
        service.onNotificationPosted(notification(WECHAT, "Alice", "over chrome"));
        idle(100);
        // With a non-video process in front, the remove and add broadcasts leave no window, and a
        // new post does not bring one.
        assertNull("no video app in front", window(R.id.barrage_view));
    }

    @Test
    public void noVideoBarragesWithSwitchOffOrInGame() {
        installApp(WECHAT);
        videoAppInFront();
        NotificationMonitorService service = TestSupport.startService();
        app().sendBroadcast(new Intent(ADD));
        idle(600);
        service.onNotificationPosted(notification(WECHAT, "Alice", "hello"));
        idle(100);
        // The video switch is off unless set, so a video process in front adds no window.
        assertNull("video switch off", window(R.id.barrage_view));

        // The game scene keeps its own scene, whatever app is in front.
        BarrageSettingsPreferences.setVideoSceneSwitch(app(), true);
        TestSupport.gameScene(true);
        idle(0);
        // The game scene sets scene 1 even with a video process in front and the video switch on.
        assertEquals(1, BarrageSettingsPreferences.getCurrentScene(app()));
    }
}
