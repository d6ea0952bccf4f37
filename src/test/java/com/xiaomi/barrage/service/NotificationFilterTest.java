/*
 * Drives NotificationMonitorService.filterNotification under Robolectric, where true means the
 * notification is dropped. Each test sets the scene, settings or the notification itself, then
 * checks the verdict. A case passes only when every other rule is already met, so the order of
 * setup steps matters. Scene and security-centre changes reach the service through the looper, so
 * idle(0) runs before the next check, while changes made to the notification object count at once.
 */
package com.xiaomi.barrage.service;

import static com.xiaomi.barrage.TestSupport.app;
import static com.xiaomi.barrage.TestSupport.idle;
import static com.xiaomi.barrage.TestSupport.notification;
import static com.xiaomi.barrage.TestSupport.resolver;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.xiaomi.barrage.TestSupport;
import com.xiaomi.barrage.settings.BarrageSettingsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules by which NotificationMonitorService drops a notification instead of showing it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationFilterTest {
    /**
     * A package the filter accepts once a scene is on; com.example.chat in appRules shows that an
     * unlisted package is dropped.
     */
    private static final String WECHAT = "com.tencent.mm";

    /**
     * Rebuilds sbn with the same package, uid, notification, user and post time but id 1 and the
     * given tag, since a StatusBarNotification's tag is set only in its constructor.
     */
    private static StatusBarNotification tagged(StatusBarNotification sbn, String tag) {
        return new StatusBarNotification(sbn.getPackageName(), sbn.getPackageName(), 1, tag, sbn.getUid(), 0,
                sbn.getNotification(), sbn.getUser(), null, sbn.getPostTime());
    }

    @Test
    public void sceneDndAndHeadsUp() {
        NotificationMonitorService service = TestSupport.startService();
        StatusBarNotification sbn = notification(WECHAT, "Alice", "hi");
        // The service starts with no scene, so even a supported package is dropped.
        assertTrue("not in a scene", service.filterNotification(sbn));

        TestSupport.gameScene(true);
        // Runs the looper so the service sees the scene change before the check.
        idle(0);
        assertFalse(service.filterNotification(sbn));
        // Game notifications off: blocked unless the security centre's dnd_status says 0.
        Settings.Secure.putInt(resolver(), "gb_notification", 0);
        // dnd_status has not been stored yet; any value but 0, here the unset default, keeps the
        // notification blocked.
        assertTrue("dnd unset (-1)", service.filterNotification(sbn));
        TestSupport.securityCenterSet("dnd_status", 1);
        assertTrue("dnd 1", service.filterNotification(sbn));
        TestSupport.securityCenterSet("dnd_status", 0);
        assertFalse(service.filterNotification(sbn));

        // Heads-up off blocks barrages unless "barrage while notifications blocked" is on.
        Settings.Global.putInt(resolver(), "heads_up_notifications_enabled", 0);
        // Lets the heads-up change reach the service before the check.
        idle(0);
        assertTrue("heads-up off", service.filterNotification(sbn));
        new BarrageSettingsPreferences(app()).setNotificationBlockedBarrageEnable(app(), true);
        // No idle is run here, yet the preference takes effect at once.
        assertFalse(service.filterNotification(sbn));
        new BarrageSettingsPreferences(app()).setNotificationBlockedBarrageEnable(app(), false);
        // A service created after heads-up was turned off must read that setting while it starts,
        // not only when it changes; the preference is off again so it cannot mask this.
        NotificationMonitorService started = Robolectric.buildService(NotificationMonitorService.class).create().get();
        assertTrue("heads-up off when the service starts", started.filterNotification(sbn));
    }

    @Test
    public void appRules() {
        TestSupport.gameScene(true);
        NotificationMonitorService service = TestSupport.startService();
        // gameScene was set before the service started, so only the package list decides here.
        assertTrue("package not supported", service.filterNotification(notification("com.example.chat", "A", "b")));

        StatusBarNotification sbn = notification(WECHAT, "Alice", "hi");
        // One entry per app with package, uid and state; the uid is Process.myUid() so it matches
        // the test's notifications, as the myUid()+1 case shows.
        String off = "[{\"pkgName\":\"" + WECHAT + "\",\"uid\":" + Process.myUid() + ",\"state\":false}]";
        TestSupport.securityCenterSet("pref_barrage_apps_state", off);
        idle(0);
        assertTrue("app off in the security centre", service.filterNotification(sbn));
        assertFalse("same package, other uid", service.filterNotification(new StatusBarNotification(WECHAT, WECHAT,
                1, null, Process.myUid() + 1, 0, sbn.getNotification(), sbn.getUser(), null, 0)));
        // The JSON holds "false" once, so replace flips only the state.
        TestSupport.securityCenterSet("pref_barrage_apps_state", off.replace("false", "true"));
        idle(0);
        assertFalse("turned on again", service.filterNotification(sbn));

        // The flag is set on the shared Notification in place and cleared after, so the next case
        // tests only the per-package switch.
        sbn.getNotification().flags |= Notification.FLAG_FOREGROUND_SERVICE;
        assertTrue("foreground service", service.filterNotification(sbn));
        sbn.getNotification().flags &= ~Notification.FLAG_FOREGROUND_SERVICE;
        BarrageSettingsPreferences.setSupportPackageSwitchValue(app(), WECHAT, false);
        assertTrue("per-package switch 0", service.filterNotification(sbn));
    }

    @Test
    public void contentRules() {
        TestSupport.gameScene(true);
        NotificationMonitorService service = TestSupport.startService();
        StatusBarNotification noText = notification(WECHAT, "Alice", "x");
        noText.getNotification().extras.remove(Notification.EXTRA_TEXT);
        assertTrue("no text", service.filterNotification(noText));

        StatusBarNotification progress = notification(WECHAT, "Download", "50%");
        progress.getNotification().extras.putBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE, true);
        assertTrue("progress bar", service.filterNotification(progress));

        StatusBarNotification incoming = notification(WECHAT, "Bob", "ring");
        incoming.getNotification().fullScreenIntent = PendingIntent.getActivity(app(), 1, new Intent("call"),
                PendingIntent.FLAG_IMMUTABLE);
        assertTrue("full-screen call", service.filterNotification(incoming));
        // Only the tag differs from a plain notification here.
        assertTrue("missed call", service.filterNotification(tagged(notification(WECHAT, "Bob", "hi"), "missed_call")));
        assertTrue("black-list phrase", service.filterNotification(notification(WECHAT, "Bob", "Bob 正在呼叫你")));

        assertTrue("group summary", service.filterNotification(notification(WECHAT, "GroupSummary", "2 new")));
    }
}
