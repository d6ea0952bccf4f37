package com.xiaomi.barrage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.WindowManager;

import com.miui.securitycenter.RemoteProvider;
import com.xiaomi.barrage.service.NotificationMonitorService;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * What the phone does around the app in tests: the security centre's provider, the game booster's
 * settings, the system binding the listener and posting notifications, and the clock.
 */
public final class TestSupport {
    public static final String SECURITY_CENTER = "com.miui.securitycenter.remoteprovider";

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static ContentResolver resolver() {
        return app().getContentResolver();
    }

    public static RemoteProvider registerSecurityCenter() {
        return Robolectric.setupContentProvider(RemoteProvider.class, SECURITY_CENTER);
    }

    /** What the security centre does when one of its settings changes: an Integer, or a String (type 2). */
    public static void securityCenterSet(String key, Object value) {
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        bundle.putInt("type", value instanceof String ? 2 : 1);
        if (value instanceof String) {
            bundle.putString("value", (String) value);
        } else {
            bundle.putInt("value", (Integer) value);
        }
        resolver().call(Uri.parse("content://" + SECURITY_CENTER), "callPreference", "SET", bundle);
    }

    /** The game booster's switches: both on put the service in the game scene. */
    public static void gameScene(boolean on) {
        Settings.Secure.putInt(resolver(), "gb_bullet_chat", on ? 1 : 0);
        Settings.Secure.putInt(resolver(), "gb_boosting", on ? 1 : 0);
    }

    /** Creates the listener as the system binds a granted one, with the security centre installed. */
    public static NotificationMonitorService startService() {
        registerSecurityCenter();
        NotificationMonitorService service = Robolectric.buildService(NotificationMonitorService.class).create().get();
        idle(0);
        return service;
    }

    /** A notification as the system hands it on: small icon, title, text and a content intent. */
    public static StatusBarNotification notification(String pkg, String title, String text) {
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        Intent open = new Intent(Intent.ACTION_VIEW).setPackage(pkg);
        Notification notification = new Notification.Builder(app(), "messages")
                .setSmallIcon(Icon.createWithBitmap(bitmap))
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(app(), 0, open, PendingIntent.FLAG_IMMUTABLE))
                .build();
        return new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    /**
     * Installs pkg with a launcher activity, as the phone has the apps that notify: the launch
     * intent (UiUtils.startAppWindow) and the launcher entry with the app's icon (UiUtils.getAppIconByUser).
     * Returns that icon, sized by the name so that (also where legacy graphics keep no drawn pixels) the
     * size of a round icon made from it tells one app from another.
     */
    public static Bitmap installApp(String pkg) {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ActivityInfo activity = pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        Bitmap icon = Bitmap.createBitmap(40 + pkg.length(), 40 + pkg.length(), Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.BLUE);
        pm.setUnbadgedApplicationIcon(pkg, new BitmapDrawable(app().getResources(), icon));
        LauncherActivityInfo entry = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, app()), ClassParameter.from(LauncherActivityInfoInternal.class,
                        new LauncherActivityInfoInternal(activity, null, Process.myUserHandle())));
        shadowOf((LauncherApps) app().getSystemService(Context.LAUNCHER_APPS_SERVICE))
                .addActivity(Process.myUserHandle(), entry);
        return icon;
    }

    /** Lets the main looper's clock run. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The windows the app has added, as the window manager holds them. */
    public static List<View> windows() {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** The view with the id in a window the app has added, or null. */
    public static <T extends View> T window(int id) {
        for (View root : windows()) {
            T view = root.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
