package com.xiaomi.barrage;


import android.content.Context;
import android.provider.Settings;

import com.xiaomi.barrage.danmu.model.BaseBarrage;
import com.xiaomi.barrage.service.NotificationMonitorService;
import com.xiaomi.barrage.ui.view.BarrageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the phone's part around the app, and no more. Robolectric builds the app from its
 * manifest; this installs the security centre and the notifying apps, turns the game scene on,
 * creates the listener as the system binds a granted one, posts each notification of
 * -Dnotify="package|title|text;..." and prints what the barrage window shows as the clock runs.
 */
@RunWith(RobolectricTestRunner.class)
public class HostRun {

    @Test
    public void run() {
        String notify = System.getProperty("notify", "");
        Context app = TestSupport.app();
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotificationMonitorService.class.getName());
        TestSupport.gameScene(true);
        NotificationMonitorService service = TestSupport.startService();
        for (String entry : notify.split(";")) {
            String[] part = entry.split("\\|", -1);
            if (part.length == 3) {
                TestSupport.installApp(part[0]);
                System.out.println("post " + part[0] + " \"" + part[1] + "\" \"" + part[2] + "\"");
                service.onNotificationPosted(TestSupport.notification(part[0], part[1], part[2]));
            }
        }
        BarrageView barrageView = TestSupport.window(R.id.barrage_view);
        if (barrageView == null) {
            System.out.println("no barrage window");
            return;
        }
        for (long t = 0; t <= 12000; t += 500) {
            for (BaseBarrage barrage : barrageView.getCurrentVisibleDanmakus().getCollection()) {
                System.out.printf("t=%5d %-22s \"%s\" colour #%08X line %d x %.0f%n", barrageView.getCurrentTime(),
                        barrage.packageName, barrage.barrageMsg, barrage.textColor, barrage.line, barrage.getLeft());
            }
            TestSupport.idle(500);
        }
    }
}
