/*
 * Robolectric tests of the path from a posted notification to a scrolling barrage, and from a tap
 * on that barrage to the reply window. setUp stores a colour index, turns quick reply off and the
 * game scene on before starting the service, so the service starts with these settings, then takes
 * the barrage view from the window it added. Each test posts notifications, moves the clock with
 * idle and checks positions, colours, windows and tracked clicks.
 */
package com.xiaomi.barrage;

import static com.xiaomi.barrage.TestSupport.app;
import static com.xiaomi.barrage.TestSupport.idle;
import static com.xiaomi.barrage.TestSupport.window;
import static com.xiaomi.barrage.TestSupport.notification;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.barrage.danmu.model.BaseBarrage;
import com.xiaomi.barrage.service.NotificationMonitorService;
import com.xiaomi.barrage.settings.BarrageSettingsPreferences;
import com.xiaomi.barrage.ui.view.BarrageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BarrageNotificationTest {
    private NotificationMonitorService service;
    private BarrageView view;

    @Before
    public void setUp() {
        // Stored before the service starts; the tests expect the colour picker_three for barrage
        // text from this index.
        Settings.System.putInt(TestSupport.resolver(), "key_selected_color_index_position", 3);
        // Quick reply on would add the float ball, which needs the apps' launcher icons.
        new BarrageSettingsPreferences(app()).setQuickReplyEnable(app(), false);
        TestSupport.gameScene(true);
        service = TestSupport.startService();
        view = (BarrageView) window(R.id.barrage_view);
    }

    private BaseBarrage onScreen() {
        // The first barrage on screen; the tests that use it post a single notification.
        return view.getCurrentVisibleDanmakus().getCollection().iterator().next();
    }

    @Test
    public void notificationsScrollAsBarrages() {
        service.onNotificationPosted(notification("com.tencent.mm", "Alice", "hello world"));
        service.onNotificationPosted(notification("com.tencent.mobileqq", "Bob", "hi"));
        List<BaseBarrage> barrages = new ArrayList<>();
        List<float[]> seen = new ArrayList<>(); // per barrage: last clock on screen, last left edge
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getRootView().getLayoutParams();
        boolean touchable = false;
        // Up to 500 ticks of 16 ms, about 8 s of clock, ending early once the view pauses after
        // its last barrage.
        for (int i = 0; i < 500 && !view.isPaused(); i++) {
            idle(16);
            for (BaseBarrage b : view.getCurrentVisibleDanmakus().getCollection()) {
                if (!barrages.contains(b)) {
                    barrages.add(b);
                    // s[0] is set below on the same tick; s[1] starts at the entry position.
                    seen.add(new float[] {0, b.getLeft()});
                    // A new barrage must first appear within 20 pixels of the view's right edge.
                    assertTrue("comes in at the right edge", b.getLeft() > view.getWidth() - 20);
                }
                float[] s = seen.get(barrages.indexOf(b));
                // The left edge may stay put between ticks but never grows.
                assertTrue("moves right to left", b.getLeft() <= s[1]);
                s[0] = view.getCurrentTime();
                s[1] = b.getLeft();
                // Records whether the window took touches on any tick that had a barrage on
                // screen.
                touchable |= (params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0;
            }
        }
        assertEquals(2, barrages.size());
        // The first message is cut to four characters followed by "...".
        assertEquals("iconAlice: hell...", barrages.get(0).text.toString());
        assertEquals("Bob: hi", barrages.get(1).barrageMsg);
        assertEquals(app().getColor(R.color.danmu_text_color_picker_three), barrages.get(0).textColor);
        // The second barrage starts at least 1200 ms after the first, though both were posted
        // together.
        assertTrue(barrages.get(1).getTime() - barrages.get(0).getTime() >= 1200);
        for (int i = 0; i < 2; i++) {
            long end = barrages.get(i).getTime() + barrages.get(i).getDuration();
            // What is on screen is known as of the last tick, up to a frame before the clock.
            assertEquals("leaves after its duration", end, seen.get(i)[0], 16);
        }
        // drawingFinished: paused and cleared.
        assertTrue(view.isPaused());
        assertTrue(view.getCurrentVisibleDanmakus().isEmpty());
        // The touchable-region listener takes touches only while barrages are on screen.
        assertTrue(touchable);
        // One more tick lets the window go back to untouchable once the view is empty.
        idle(16);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
    }

    @Test
    public void weChatCutKeepsBracketWithColonInside() {
        service.onNotificationPosted(notification("com.tencent.mm", "G", "[1:2]A: ok"));
        idle(300);
        // The bracket holding a colon stays in the message, which follows the title.
        assertEquals("G: [1:2] ok", onScreen().barrageMsg);
    }

    @Test
    public void tapBarrageOpensReplyWindow() {
        int picked = app().getColor(R.color.danmu_text_color_picker_three);
        // Speed factor 0 keeps the barrage on screen for the whole test; idle(0) runs the pending
        // work before the post.
        Settings.System.putFloat(TestSupport.resolver(), "key_barrage_speed_factor", 0f); // slowest
        idle(0);
        service.onNotificationPosted(notification("com.tencent.mm", "Alice", "are you coming tonight?"));
        idle(300);
        BaseBarrage barrage = onScreen();

        // The reply window shows this barrage's drawable and message, the second layout is visible
        // and the barrage text turns transparent while it is open.
        tap(barrage);
        assertSame(barrage.barrageDrawable, ((ImageView) window(R.id.icon_reply)).getDrawable());
        assertEquals("Alice: are ...", barrage.barrageMsg);
        assertEquals(barrage.barrageMsg, ((TextView) window(R.id.reply_message)).getText().toString());
        assertEquals(View.VISIBLE, window(R.id.reply_linear_layout_2).getVisibility());
        assertEquals(View.GONE, window(R.id.reply_linear_layout).getVisibility());
        assertEquals(app().getColor(R.color.danmu_text_color_transparent), barrage.textColor);
        assertTrue(tracked("打开小窗按钮曝光"));

        // The click starts the sending package, closes the window and gives the barrage back its
        // picked colour.
        window(R.id.reply_linear_layout_2).performClick();
        Intent sent = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertNull(window(R.id.reply_message));
        assertEquals(picked, barrage.textColor);
        assertTrue(tracked("打开小窗"));

        tap(barrage);
        long t = SystemClock.uptimeMillis();
        // An ACTION_OUTSIDE event on the window's root closes it.
        window(R.id.root_reply_float_view).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertNull("a tap outside hides it", window(R.id.reply_message));
        assertTrue(tracked("打开小窗按钮收起"));

        tap(barrage);
        assertEquals(app().getColor(R.color.danmu_text_color_transparent), barrage.textColor);
        // Left alone, the window closes itself; 3100 ms covers its 3 s, and the slow speed keeps
        // the barrage on screen.
        idle(3100);
        assertNull("hides itself after 3 s", window(R.id.reply_message));
        assertEquals(picked, barrage.textColor);
        assertFalse(view.getCurrentVisibleDanmakus().isEmpty());
    }

    /** Whether a click was tracked through MiuiBarrageAnalytics with this after-click status. */
    private static boolean tracked(String afterClick) {
        // Robolectric's ShadowLog keeps android.util.Log output, so a tracked click is found
        // through its log line.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MiuiBarrageAnalytics")) {
            if (item.msg.endsWith("after_click=" + afterClick)) {
                return true;
            }
        }
        return false;
    }

    private void tap(BaseBarrage barrage) {
        // Taps the barrage's centre with down and up 50 ms apart, short enough to count as a tap
        // rather than a long press.
        float x = (barrage.getLeft() + barrage.getRight()) / 2;
        float y = (barrage.getTop() + barrage.getBottom()) / 2;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
