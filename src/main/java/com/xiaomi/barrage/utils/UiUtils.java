/*
 * Gathers static helpers for the barrage feature: unit conversion and screen metrics, icon and
 * bitmap handling, launching apps or notification intents into freeform windows, per-app
 * preference lookups, and notification classification. No instance state is kept; the only shared
 * state is the static blacklist of notification text fragments, which the static initializer fills
 * when the class loads and isVoiceOrVideoCall reads. Several methods reach hidden platform APIs
 * through reflection and log failures instead of throwing, then fall back to 0, false or doing
 * nothing. The per-app lookups take a package name plus BarrageSettingsPreferences and route each
 * recognised package to its own preference getters.
 */
package com.xiaomi.barrage.utils;

import android.app.ActivityOptions;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.util.MiuiMultiWindowUtils;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.blackshark.gamedock.GameDockManager;
import com.xiaomi.barrage.R;
import com.xiaomi.barrage.danmu.model.BaseBarrage;
import com.xiaomi.barrage.settings.BarrageSettingsPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UiUtils {
    /**
     * Shared log tag for every Log call in this class.
     */
    public static final String TAG = "MiBarrage";
    /**
     * Text fragments that mark a notification as call-like; filled once by the static block at the
     * bottom and only read afterwards, by isVoiceOrVideoCall.
     */
    private static final List<String> sFilterBlackListNotification = new ArrayList<>();

    /**
     * Reads the secure setting named by Constants.ENABLED_NOTIFICATION_LISTENERS, a
     * colon-separated list of flattened component names, and reports whether any entry belongs to
     * this app's package. For example "pkg.a/.ListenerA:pkg.b/.ListenerB" splits into two names,
     * and the result is true only if the caller's package is pkg.a or pkg.b. An empty or missing
     * setting gives false.
     */
    public static boolean isNotificationPermissionEnabled(Context context) {
        String pkgName = context.getPackageName();
        String flat = Settings.Secure.getString(context.getContentResolver(), Constants.ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            String[] names = flat.split(":");

            for(int i = 0; i < names.length; ++i) {
                // Entries that cannot be parsed come back as null and are skipped rather than
                // failing the whole check.
                ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null && TextUtils.equals(pkgName, cn.getPackageName())) {
                    return true;
                }
            }
        }

        return false;
    }

    public static int getPainterColor(Context context) {
        Resources resources = context.getResources();
        return resources.getColor(R.color.default_painter_color, null);
    }

    public static float sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font-size preference, so sp values follow that
        // setting, unlike the dip helpers below.
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adds 0.5 but returns a float without truncating, so the result is not rounded the way
        // the int-returning helpers are.
        return spValue * fontScale + 0.5F;
    }

    public static int px2dip(Context context, float pxValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest whole dip: 100px at density 2.75 is
        // 36.36, plus 0.5 gives 36.86, cast to 36.
        return (int) (pxValue / density + 0.5F);
    }

    public static int dip2px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 10dip at density 2.75 is 27.5, plus 0.5 gives 28.0, cast to
        // 28.
        return (int) (dip * density + 0.5F);
    }

    public static int px2sp(Context context, float pxValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5F);
    }

    /**
     * Returns false for a null or empty name without asking the PackageManager. Any other name
     * counts as installed if getPackageInfo finds it.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        } else {
            PackageInfo packageInfo = null;

            try {
                PackageManager packageManager = context.getPackageManager();
                // MATCH_UNINSTALLED_PACKAGES also matches packages that were uninstalled but whose
                // data was kept, so such packages count as installed here.
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package lands here, leaving packageInfo null so the method returns
                // false.
                e.printStackTrace();
            }

            return null != packageInfo;
        }
    }

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        Resources resources = context.getResources();
        // Looks up the platform's own status_bar_height dimen by name; if the lookup yields no id
        // the height stays 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }

        return result;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display == null) {
            return 0;
        } else {
            Point outSize = new Point();
            // getRealSize reports the full display, including areas taken by system bars, not just
            // the app's usable window.
            display.getRealSize(outSize);

            // Returns 0 when there is no default display, so callers must tolerate a zero width.
            return outSize.x;
        }
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display == null) {
            return 0;
        } else {
            Point outSize = new Point();
            display.getRealSize(outSize);

            return outSize.y;
        }
    }

    // Icons of the clone-user copy of an app are stored under "<package>_clone".
    public static Drawable getAppIconByUser(Context context, String packageName, int currentUserId) {
        // Walks every profile of the current user and keeps at most two icons: the one from user
        // id 0 under the plain package key and the first one from any other profile under the
        // suffixed key. The contains checks mean later profiles never replace an earlier entry.
        // Returns null when the requested variant has no launcher activity.
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        Map<String, Drawable> users = new HashMap<>();
        List<String> fullList = new ArrayList<>();
        String clonePackageName = packageName + Constants.CLONE_APP_PKG_SUFFIX;

        for (UserHandle userHandle : userManager.getUserProfiles()) {
            List<LauncherActivityInfo> activityList = launcherApps.getActivityList(packageName, userHandle);
            if (activityList != null && activityList.size() != 0) {
                LauncherActivityInfo activityInfo = activityList.get(0);
                // Treats user id 0 as the owner profile; any other id, including another
                // profile's, goes to the clone key.
                if (getUserIdByUserHandle(userHandle) == 0) {
                    if (!fullList.contains(packageName)) {
                        fullList.add(packageName);
                        // Uses the badged icon of the first launcher activity only; density 0 asks
                        // for the default density.
                        users.put(packageName, activityInfo.getBadgedIcon(0));
                    }
                } else if (!fullList.contains(clonePackageName)) {
                    fullList.add(clonePackageName);
                    users.put(clonePackageName, activityInfo.getBadgedIcon(0));
                }
            }
        }

        // currentUserId 0 selects the owner icon; every other id selects the clone icon, which may
        // be absent.
        if (currentUserId == 0) {
            return users.get(packageName);
        }

        return users.get(clonePackageName);
    }

    /**
     * Reads UserHandle.getIdentifier through reflection. Any reflection failure is printed and
     * leaves the result at 0, so a failure makes the handle look like the owner profile in
     * getAppIconByUser.
     */
    private static int getUserIdByUserHandle(UserHandle userHandle) {
        int userId = 0;

        try {
            Method declaredMethod = userHandle.getClass().getDeclaredMethod("getIdentifier");
            declaredMethod.setAccessible(true);
            userId = (Integer)declaredMethod.invoke(userHandle);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return userId;
    }

    /**
     * Reuses the bitmap a BitmapDrawable already holds; otherwise renders the drawable into a new
     * ARGB_8888 bitmap sized to its intrinsic dimensions.
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        // Drawables without an intrinsic size report a non-positive width or height, so they fall
        // back to a 1x1 bitmap instead of an invalid size.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Bounds must cover the whole canvas before draw, or the drawable paints at its previous
        // bounds.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Produces a square bitmap whose side is the shorter edge of the source, with the image
     * painted inside an inset circle and the corners left transparent. The shader starts at the
     * source's top-left corner, so for a non-square source the circle shows the top-left square
     * region.
     */
    public static Bitmap getCirleBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int min = Math.min(width, height);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(bitmapShader);
        // The inset grows with size. For a 400x300 source, min is 300, which falls in the 220
        // band, so clip is 20 and the circle has centre (150,150) and radius 130. Sources under
        // 130px get no inset.
        int clip = 0;
        if (min >= 500) {
            clip = 30;
        } else if (min >= 220) {
            clip = 20;
        } else if (min >= 130) {
            clip = 10;
        }

        // Integer division runs before the float casts, so an odd side such as 301 gives centre
        // 150 and a radius of 150 minus clip.
        canvas.drawCircle((float)(min / 2), (float)(min / 2), (float)(min / 2 - clip), paint);
        return target;
    }

    /**
     * Starts the package's launch activity in freeform mode. It does nothing when the package has
     * no launch intent.
     */
    public static void startAppWindow(Context context, String packageName, int currentUserId) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            return;
        }
        launchIntent.putExtra("FreeformWindow", true);
        // Options come from the platform multi-window helper for this package; its bundle carries
        // the window placement into startActivity.
        ActivityOptions activityOptions = MiuiMultiWindowUtils.getActivityOptionsWithoutCriteria(context, packageName);
        Bundle bundle = activityOptions.toBundle();
        // User 0 launches directly; any other id launches as the second entry returned by
        // getUserProfiles, using the reflective helper below.
        if (currentUserId == 0) {
            context.startActivity(launchIntent, bundle);
        } else {
            List<UserHandle> users = userManager.getUserProfiles();
            startActivityAsUser(context, launchIntent, bundle, users.get(1));
        }

    }

    /**
     * Sends the barrage's notification contentIntent with freeform window options obtained
     * reflectively from MiuiMultiWindowUtils.getActivityOptions(context, package, true). Each
     * reflection or send failure is logged and swallowed, so callers cannot tell whether the
     * window opened.
     */
    public static void startFreeformWindow(Context context, BaseBarrage baseBarrage) {
        try {
            Class<?> miuiMultiWindowUtilsClass = Class.forName("android.util.MiuiMultiWindowUtils");
            Method getActivityOptionsMethod = miuiMultiWindowUtilsClass.getMethod("getActivityOptions", Context.class, String.class, Boolean.TYPE);
            getActivityOptionsMethod.setAccessible(true);
            // getActivityOptions is invoked on a fresh instance created by newInstance, so the
            // class needs an accessible no-arg constructor or
            // InstantiationException/IllegalAccessException is logged instead.
            Object miuiMultiWindowUtilsInstance = miuiMultiWindowUtilsClass.newInstance();
            ActivityOptions options = (ActivityOptions)getActivityOptionsMethod.invoke(miuiMultiWindowUtilsInstance, context, baseBarrage.packageName, true);
            if (options == null) {
                Log.d(TAG, "No ActivityOptions");
                return;
            }

            Bundle bundle = options.toBundle();
            // Only on releases after UPSIDE_DOWN_CAKE does the bundle also carry the Constants key
            // and mode that allow the PendingIntent to start an activity from the background.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                bundle.putInt(Constants.KEY_PENDING_INTENT_BACKGROUND_ACTIVITY_ALLOWED,
                        Constants.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
            }

            // A barrage without a contentIntent gets its options built but nothing is sent.
            if (baseBarrage.contentIntent != null) {
                baseBarrage.contentIntent.send(context, 0, null, null, null, null, bundle);
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "MiuiMultiWindowUtils 类未找到", e);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getActivityOptions 方法不存在", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "访问权限不足", e);
        } catch (InstantiationException e) {
            Log.e(TAG, "实例化对象失败", e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "方法内部抛出异常: " + e.getCause());
        } catch (PendingIntent.CanceledException e) {
            Log.e(TAG, "PendingIntent.CanceledException", e);
        }

    }

    public static boolean isMultiWindowSupported() {
        try {
            Class<?> miuiMultiWindowUtilsClass = Class.forName("android.util.MiuiMultiWindowUtils");
            Method supportMultiWindowMethod = miuiMultiWindowUtilsClass.getMethod("supportFreeform");
            supportMultiWindowMethod.setAccessible(true);
            // supportFreeform is called as a static method, hence the null receiver. Any
            // reflection failure falls through to return false.
            return (Boolean)supportMultiWindowMethod.invoke(null);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "MiuiMultiWindowUtils 类未找到", e);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "supportMultiWindow 方法不存在", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "访问权限不足", e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "方法内部抛出异常: " + e.getCause());
        }

        return false;
    }

    /**
     * Calls ContextWrapper.startActivityAsUser through ReflectionUtils with the intent, options
     * bundle and target user. Any exception is logged at debug level and swallowed.
     */
    public static void startActivityAsUser(Context context, Intent intent, Bundle bundle, UserHandle user) {
        try {
            Class<?>[] paramTypes = new Class[]{Intent.class, Bundle.class, UserHandle.class};
            Object[] args = new Object[]{intent, bundle, user};
            ReflectionUtils.callObjectMethod(ContextWrapper.class, context, "startActivityAsUser", paramTypes, args);
        } catch (Exception e) {
            Log.d(TAG, "startActivityAsUser exception !!! Barrage", e);
        }

    }

    /**
     * Returns the per-app hide-background preference for one of the recognised packages and false
     * for any other package. A null packageName throws at hashCode.
     */
    public static boolean getIsHideBackground(String packageName, BarrageSettingsPreferences sp) {
        boolean result = false;
        byte index = -1;
        // The first switch narrows by hashCode and then confirms with equals, since different
        // strings can share a hash. It only yields an index; the second switch picks the getter.
        // The index numbers are local to this method and do not match the ones in
        // getPickedPosition.
        switch(packageName.hashCode()) {
            case -695601689:
                if (packageName.equals("com.android.mms")) {
                    index = 0;
                }
                break;
            case -191341086:
                if (packageName.equals("com.tencent.qqlive")) {
                    index = 9;
                }
                break;
            case -30315083:
                if (packageName.equals("com.tencent.wework")) {
                    index = 10;
                }
                break;
            case 195266379:
                if (packageName.equals("com.ss.android.article.news")) {
                    index = 1;
                }
                break;
            case 361910168:
                if (packageName.equals("com.tencent.mobileqq")) {
                    index = 6;
                }
                break;
            case -1864872766:
                if (packageName.equals("com.qiyi.video")) {
                    index = 4;
                }
                break;
            case 1174097286:
                if (packageName.equals("com.jingdong.app.mall")) {
                    index = 5;
                }
                break;
            case 1335515207:
                if (packageName.equals("com.alibaba.android.rimet")) {
                    index = 2;
                }
                break;
            case 1536737232:
                if (packageName.equals("com.sina.weibo")) {
                    index = 8;
                }
                break;
            case -1692253156:
                if (packageName.equals("com.youku.phone")) {
                    index = 3;
                }
                break;
            case -973170826:
                if (packageName.equals("com.tencent.mm")) {
                    index = 7;
                }
                break;
            case 1855462465:
                if (packageName.equals("com.taobao.taobao")) {
                    index = 11;
                }
                break;
            case 2049668591:
                if (packageName.equals("com.eg.android.AlipayGphone")) {
                    index = 12;
                }
        }

        switch(index) {
            case 0:
                result = sp.getIsHideBackgroundMms();
                break;
            case 1:
                result = sp.getIsHideBackgroundTopNews();
                break;
            case 2:
                result = sp.getIsHideBackgroundDingDing();
                break;
            case 3:
                result = sp.getIsHideBackgroundYouku();
                break;
            case 4:
                result = sp.getIsHideBackgroundIqiyi();
                break;
            case 5:
                result = sp.getIsHideBackgroundJd();
                break;
            case 6:
                result = sp.getIsHideBackgroundQQ();
                break;
            case 7:
                result = sp.getIsHideBackgroundWechat();
                break;
            case 8:
                result = sp.getIsHideBackgroundWeibo();
                break;
            case 9:
                result = sp.getIsHideBackgroundQQLive();
                break;
            case 10:
                result = sp.getIsHideBackgroundWework();
                break;
            case 11:
                result = sp.getIsHideBackgroundTaobao();
                break;
            case 12:
                result = sp.getIsHideBackgroundAlipay();
        }

        return result;
    }

    /**
     * Returns a map holding KEY_BUBBLE_POSITION and KEY_COLOR_POSITION for a recognised package,
     * read from that package's preference getters. Unrecognised packages get 0 for both. Matching
     * works as in getIsHideBackground, with its own index numbering.
     */
    public static Map<String, Integer> getPickedPosition(String packageName, BarrageSettingsPreferences sp) {
        Map<String, Integer> result = new HashMap<>();
        byte index = -1;
        switch(packageName.hashCode()) {
            case -695601689:
                if (packageName.equals("com.android.mms")) {
                    index = 3;
                }
                break;
            case -191341086:
                if (packageName.equals("com.tencent.qqlive")) {
                    index = 4;
                }
                break;
            case -30315083:
                if (packageName.equals("com.tencent.wework")) {
                    index = 5;
                }
                break;
            case 195266379:
                if (packageName.equals("com.ss.android.article.news")) {
                    index = 6;
                }
                break;
            case 361910168:
                if (packageName.equals("com.tencent.mobileqq")) {
                    index = 7;
                }
                break;
            case -1864872766:
                if (packageName.equals("com.qiyi.video")) {
                    index = 0;
                }
                break;
            case 1174097286:
                if (packageName.equals("com.jingdong.app.mall")) {
                    index = 8;
                }
                break;
            case 1335515207:
                if (packageName.equals("com.alibaba.android.rimet")) {
                    index = 9;
                }
                break;
            case 1536737232:
                if (packageName.equals("com.sina.weibo")) {
                    index = 10;
                }
                break;
            case -1692253156:
                if (packageName.equals("com.youku.phone")) {
                    index = 1;
                }
                break;
            case -973170826:
                if (packageName.equals("com.tencent.mm")) {
                    index = 2;
                }
                break;
            case 1855462465:
                if (packageName.equals("com.taobao.taobao")) {
                    index = 11;
                }
                break;
            case 2049668591:
                if (packageName.equals("com.eg.android.AlipayGphone")) {
                    index = 12;
                }
        }

        switch(index) {
            case 0:
                result.put(Constants.KEY_BUBBLE_POSITION, sp.getBubbleStyleSelectedPositionIqiyi());
                result.put(Constants.KEY_COLOR_POSITION, sp.getColorPickedPositionIqiyi());
            // Case 0 has no break and falls into these labels, which only break, so the two values
            // it stored are kept.
            case -1:
            default:
                break;
            case 1:
                result.put(Constants.KEY_BUBBLE_POSITION, sp.getBubbleStyleSelectedPositionYouku());
                result.put(Constants.KEY_COLOR_POSITION, sp.getColorPickedPositionYouku());
                break;
            case 2:
                result.put(Constants.KEY_BUBBLE_POSITION, sp.getBubbleStyleSelectedPositionWechat());
                result.put(Constants.KEY_COLOR_POSITION, sp.getColorPickedPositionWechat());
                break;
            case 3:
                result.put(Constants.KEY_BUBBLE_POSITION, sp.getBubbleStyleSelectedPositionMms());
                result.put(Constants.KEY_COLOR_POSITION, sp.getColorPickedPositionMms());
                break;
            case 4:
                result.put(Constants.KEY_BUBBLE_POSITION, sp.getBubbleStyleSelectedPositionQQLive());
                result.put(Constants.KEY_COLOR_POSITION, sp.getColorPickedPositionQQLive());
                break;
            case 5:
                result.put(Constants.KEY_BUBBLE_POSITION, sp.getBubbleStyleSelectedPositionWework());
                result.put(Constants.KEY_COLOR_POSITION, sp.getColorPickedPositionWework());
                break;
            case 6:
                result.put(Constants.KEY_BUBBLE_POSITION, sp.getBubbleStyleSelectedPositionTopNews());
                result.put(Constants.KEY_COLOR_POSITION, sp.getColorPickedPositionTopNews());
                break;
            case 7:
                result.put(Constants.KEY_BUBBLE_POSITION, sp.getBubbleStyleSelectedPositionQQ());
                result.put(Constants.KEY_COLOR_POSITION, sp.getColorPickedPositionQQ());
                break;
            case 8:
                result.put(Constants.KEY_BUBBLE_POSITION, sp.getBubbleStyleSelectedPositionJd());
                result.put(Constants.KEY_COLOR_POSITION, sp.getColorPickedPositionJd());
                break;
            case 9:
                result.put(Constants.KEY_BUBBLE_POSITION, sp.getBubbleStyleSelectedPositionDingDing());
                result.put(Constants.KEY_COLOR_POSITION, sp.getColorPickedPositionDingDing());
                break;
            case 10:
                result.put(Constants.KEY_BUBBLE_POSITION, sp.getBubbleStyleSelectedPositionWeibo());
                result.put(Constants.KEY_COLOR_POSITION, sp.getColorPickedPositionWeibo());
                break;
            case 11:
                result.put(Constants.KEY_BUBBLE_POSITION, sp.getBubbleStyleSelectedPositionTaobao());
                result.put(Constants.KEY_COLOR_POSITION, sp.getColorPickedPositionTaobao());
                break;
            case 12:
                result.put(Constants.KEY_BUBBLE_POSITION, sp.getBubbleStyleSelectedPositionAlipay());
                result.put(Constants.KEY_COLOR_POSITION, sp.getColorPickedPositionAlipay());
        }

        // An empty map means no package matched, so both positions default to 0 and callers can
        // always read both keys.
        if (result.size() == 0) {
            result.put(Constants.KEY_BUBBLE_POSITION, 0);
            result.put(Constants.KEY_COLOR_POSITION, 0);
        }

        return result;
    }

    /**
     * Bubble style 0 lets the user's picked colour through via getColorValue; styles 1 and 3 use
     * fixed colours; style 2 and any unknown style use the white font colour.
     */
    public static int getCustomAppTextColor(Resources resources, int bubbleStyle, int pickedPosition) {
        int textColor = resources.getColor(R.color.barrage_bubble_style_font_color_white, null);
        switch(bubbleStyle) {
            case 0:
                textColor = getColorValue(resources, pickedPosition);
                break;
            case 1:
                textColor = resources.getColor(R.color.barrage_bubble_style_font_color_ship, null);
                break;
            case 2:
                textColor = resources.getColor(R.color.barrage_bubble_style_font_color_white, null);
                break;
            case 3:
                textColor = resources.getColor(R.color.barrage_bubble_style_font_color_shark, null);
        }

        return textColor;
    }

    /**
     * Maps a colour picker position 0 to 9 onto its colour resource; any position outside that
     * range falls back to the position-0 colour.
     */
    public static int getColorValue(Resources resources, int pickedPosition) {
        int textColor = resources.getColor(R.color.danmu_text_color_picker_zero, null);
        switch(pickedPosition) {
            case 0:
                textColor = resources.getColor(R.color.danmu_text_color_picker_zero, null);
                break;
            case 1:
                textColor = resources.getColor(R.color.danmu_text_color_picker_one, null);
                break;
            case 2:
                textColor = resources.getColor(R.color.danmu_text_color_picker_two, null);
                break;
            case 3:
                textColor = resources.getColor(R.color.danmu_text_color_picker_three, null);
                break;
            case 4:
                textColor = resources.getColor(R.color.danmu_text_color_picker_four, null);
                break;
            case 5:
                textColor = resources.getColor(R.color.danmu_text_color_picker_five, null);
                break;
            case 6:
                textColor = resources.getColor(R.color.danmu_text_color_picker_six, null);
                break;
            case 7:
                textColor = resources.getColor(R.color.danmu_text_color_picker_seven, null);
                break;
            case 8:
                textColor = resources.getColor(R.color.danmu_text_color_picker_eight, null);
                break;
            case 9:
                textColor = resources.getColor(R.color.danmu_text_color_picker_nine, null);
        }

        return textColor;
    }

    public static boolean isRejectInCallOn(Context context) {
        // A missing service is only logged; the call-rejection state is still queried from
        // GameDockManager.
        if (GameDockManager.getService(context) == null) {
            Log.d(TAG, "game dock service is null");
        }

        return GameDockManager.isDisturbCallLiteOn(context);
    }

    /**
     * Classifies a notification as call-like if it carries a full-screen intent, has the
     * missed-call tag, or its text contains any blacklisted fragment. The fragment test is a plain
     * substring match.
     */
    public static boolean isVoiceOrVideoCall(StatusBarNotification sbn, List<String> customList) {
        if (sbn.getNotification().fullScreenIntent != null) {
            return true;
        } else if (Constants.MISSED_CALL_NOTIFICATION_TAG.equals(sbn.getTag())) {
            return true;
        } else {
            if (!sFilterBlackListNotification.isEmpty()) {
                for (String blackMessage : sFilterBlackListNotification) {
                    // String.valueOf turns missing text into the string "null" rather than
                    // throwing, so notifications without EXTRA_TEXT are only checked against that
                    // word.
                    if (String.valueOf(sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)).contains(blackMessage)) {
                        Log.d(TAG, "Black List Message {" + blackMessage + "}");
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Reports a progress bar when the notification declares a non-zero maximum or indeterminate
     * progress; a null sbn gives false.
     */
    public static boolean hasNotificationProgressbar(StatusBarNotification sbn) {
        if (sbn == null) {
            return false;
        } else {
            Bundle extras = sbn.getNotification().extras;
            int max = extras.getInt(Notification.EXTRA_PROGRESS_MAX, 0);
            boolean indeterminate = extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE);
            return max != 0 || indeterminate;
        }
    }

    /**
     * Maps size indices 0 to 4, smallest to largest, onto the Constants font sizes; any other
     * index keeps the default size.
     */
    public static float getFontSize(int size) {
        float fontSize = Constants.BARRAGE_FONT_SIZE_DEFAULT;
        switch(size) {
            case 0:
                fontSize = Constants.BARRAGE_FONT_SIZE_SUPER_SMALL;
                break;
            case 1:
                fontSize = Constants.BARRAGE_FONT_SIZE_SMALL;
                break;
            case 2:
                fontSize = Constants.BARRAGE_FONT_SIZE_DEFAULT;
                break;
            case 3:
                fontSize = Constants.BARRAGE_FONT_SIZE_BIG;
                break;
            case 4:
                fontSize = Constants.BARRAGE_FONT_SIZE_SUPER_BIG;
        }

        return fontSize;
    }

    /**
     * Same index scheme as getFontSize, returning scale factors instead; out-of-range indices keep
     * the normal scale.
     */
    public static float getFontSizeScale(int size) {
        float fontSize = Constants.BARRAGE_FONT_SIZE_SCALE_NORMAL;
        switch(size) {
            case 0:
                fontSize = Constants.BARRAGE_FONT_SIZE_SCALE_SUPER_SMALL;
                break;
            case 1:
                fontSize = Constants.BARRAGE_FONT_SIZE_SCALE_SMALL;
                break;
            case 2:
                fontSize = Constants.BARRAGE_FONT_SIZE_SCALE_NORMAL;
                break;
            case 3:
                fontSize = Constants.BARRAGE_FONT_SIZE_SCALE_BIG;
                break;
            case 4:
                fontSize = Constants.BARRAGE_FONT_SIZE_SCALE_SUPER_BIG;
        }

        return fontSize;
    }

    // Maps a level in [0, 1] linearly from 1.2 down to about 0.4.
    public static float getSpeedLevel(float level) {
        // For example level 0.5 gives 1.2 minus about 0.4, roughly 0.8; values outside [0, 1] are
        // not clamped.
        return 1.2F - 0.8000001F * level;
    }

    /**
     * Maps speed indices 0 to 3 onto the Constants speeds. The default label shares case 1, so any
     * unknown index gets the normal speed.
     */
    public static float getSpeedLevel(int level) {
        float speedLevel = Constants.BARRAGE_SPEED_NORMAL;
        switch(level) {
            case 0:
                speedLevel = Constants.BARRAGE_SPEED_SLOW;
                break;
            case 1:
            default:
                speedLevel = Constants.BARRAGE_SPEED_NORMAL;
                break;
            case 2:
                speedLevel = Constants.BARRAGE_SPEED_FAST;
                break;
            case 3:
                speedLevel = Constants.BARRAGE_SPEED_SUPER_FAST;
        }

        return speedLevel;
    }

    static {
        // Runs once when the class loads, so the blacklist is filled before any isVoiceOrVideoCall
        // call. Holds the two Constants call tags plus three literal phrases, each matched as a
        // substring of notification text.
        sFilterBlackListNotification.add(Constants.VOICE_CALL_NOTIFICATION_TAG);
        sFilterBlackListNotification.add(Constants.VIDEO_CALL_NOTIFICATION_TAG);
        sFilterBlackListNotification.add("语音通话");
        sFilterBlackListNotification.add("视频通话");
        sFilterBlackListNotification.add("正在呼叫你");
    }
}
