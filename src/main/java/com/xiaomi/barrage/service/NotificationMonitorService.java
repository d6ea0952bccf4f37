/*
 * Listens for posted notifications and, while the device is in a game or video scene, turns the
 * ones that pass a chain of checks into on-screen barrage items through BarrageWindowUtils.
 * enterGameScene sets the scene flags from secure settings, and addBarrageView sets them from the
 * foreground process. Content observers and a broadcast receiver feed in setting changes. All
 * window work goes through a main-looper Handler by message code, so callbacks only post messages.
 * onCreate must run first: it builds the window helper, preferences and static package lists,
 * registers every observer and seeds their state.
 */
package com.xiaomi.barrage.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.xiaomi.barrage.R;
import com.xiaomi.barrage.settings.BarragePreferenceStore;
import com.xiaomi.barrage.settings.BarrageSettingsPreferences;
import com.xiaomi.barrage.utils.BarrageWindowUtils;
import com.xiaomi.barrage.utils.Constants;
import com.xiaomi.barrage.utils.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMonitorService extends NotificationListenerService {
    public static final String TAG = "MiBarrage";
    private static final String GAME_BARRAGE_NOTIFICATIONS_ENABLED = "game_barrage_notifications_enabled";
    /**
     * Global setting read by onCreate and mHeadsUpObserver; the value HEADS_UP_OFF (0) is what
     * marks notifications as blocked.
     */
    private static final String HEADS_UP_NOTIFICATIONS_ENABLED = "heads_up_notifications_enabled";
    private static final int HEADS_UP_OFF = 0;
    private static final int HEADS_UP_ON = 1;

    private BarrageWindowUtils mBarrageWindowUtils;
    // Settings preference.
    private BarrageSettingsPreferences mPrefernce;
    private ActivityManager mAm;

    /**
     * Both fields are refreshed together, with isNotificationBlockOn derived as headsupEnabled ==
     * HEADS_UP_OFF; filterNotification and mHeadsUpObserver read the flag.
     */
    private int headsupEnabled = HEADS_UP_ON;
    private boolean isNotificationBlockOn = false;

    /**
     * Process name of the foreground process, captured by addBarrageView; stays null when no
     * process reports foreground importance.
     */
    private String currentScenePackage;
    /**
     * Accepted notifications not yet written out; handleNotification increments it and
     * updateNotificationCounts adds it to day_barrage_counts and resets it to 0.
     */
    private int mNotificationCounts = 0;

    /**
     * Barrage window handler message codes.
     */
    private static final int ADDBARRAGEVIEW = 1001;
    private static final int REMOVEBARRAGEVIEW = 1002;
    private static final int PAUSEBARRAGE = 1003;
    private static final int CLEARBARRAGE = 1004;
    private static final int UPDATENOTIFICATIONCOUNTS = 1005;

    /**
     * Static, so shared by every instance of the service; onCreate fills each list from resources
     * only while it is empty, so a recreated service does not append duplicates.
     */
    private static final List<String> mBarragePackageList = new ArrayList<String>();
    private static final List<String> mVoiceAndVideoCallPackageList = new ArrayList<String>();
    private static final List<String> mVideoScenePackageList = new ArrayList<>();
    private static final List<String> mImPackages = new ArrayList<String>();

    /**
     * filterNotification drops everything unless one of these is true; enterGameScene sets
     * isInGame and clears isInVideo, and addBarrageView sets isInVideo only when not in game.
     */
    private boolean isInGame = false;
    private boolean isInVideo = false;

    private static final String PREF_KEY_BARRAGE_APP_STATE = "pref_barrage_apps_state";

    /**
     * uri is the preference URI for the per-app state key, built in onCreate; jsonArr caches that
     * preference's JSON text for filterNotification to parse.
     */
    private Uri uri = null;
    private String jsonArr = null;
    /**
     * Every window operation runs here on the main looper, so observers, the receiver and the
     * listener callbacks only post codes. Returning false lets Handler.handleMessage run
     * afterwards, which this anonymous Handler does not override.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case ADDBARRAGEVIEW:
                    addBarrageView();
                    break;
                case REMOVEBARRAGEVIEW:
                    removeAllWindowView();
                    break;
                case PAUSEBARRAGE:
                    pauseDrawBarrage();
                    break;
                case CLEARBARRAGE:
                    removeBarrageOnScreen();
                    break;
                // Flush scheduled by handleNotification about 30 seconds after the first uncounted
                // notification.
                case UPDATENOTIFICATIONCOUNTS:
                    updateNotificationCounts();
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Reloads the per-app state JSON on each change; an unset preference yields the "" default,
     * which makes filterNotification skip the per-app check.
     */
    private ContentObserver mBarrageAppSwitchObserver = new ContentObserver(new Handler()) {
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            Log.d(TAG, "App Switch Changed");
            jsonArr = BarragePreferenceStore.getPreferenceString(PREF_KEY_BARRAGE_APP_STATE, "", getContentResolver());
        }
    };

    /**
     * One instance is registered for every key in mCustomOptions, so it dispatches on the changed
     * URI and copies the matching System value into mPrefernce; unset values fall back to level 2,
     * speed 0.5 and colour index 0, and URIs matching none of the three keys are ignored.
     */
    private ContentObserver mBarrageChangeObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            if (Settings.System.getUriFor(BarrageSettingsPreferences.KEY_BARRAGE_FONT_SIZE_SCALE_LEVEL).equals(uri)) {
                int fontSizeSetting = Settings.System.getInt(getContentResolver(),
                        BarrageSettingsPreferences.KEY_BARRAGE_FONT_SIZE_SCALE_LEVEL, 2);
                mPrefernce.setTextSizeLevel(fontSizeSetting);
                Log.d(TAG, "fontSizeSetting: " + fontSizeSetting);
            } else if (Settings.System.getUriFor(BarrageSettingsPreferences.KEY_BARRAGE_SPEED_FACTOR)
                    .equals(uri)) {
                float speedSetting = Settings.System.getFloat(getContentResolver(),
                        BarrageSettingsPreferences.KEY_BARRAGE_SPEED_FACTOR, 0.5f);
                mPrefernce.setSpeedLevel(speedSetting);
                Log.d(TAG, "SpeedLevelSetting: " + speedSetting);
            } else if (Settings.System.getUriFor(BarrageSettingsPreferences.KEY_SELECTED_COLOR_INDEX_POSITION)
                    .equals(uri)) {
                int fontColorSetting = Settings.System.getInt(getContentResolver(),
                        BarrageSettingsPreferences.KEY_SELECTED_COLOR_INDEX_POSITION, 0);
                mPrefernce.setDefaultEditColorPickedPosition(fontColorSetting);
                Log.d(TAG, "fontColorSetting: " + fontColorSetting);
            }
        }
    };

    /**
     * Both game observers recompute from both settings, because the game scene needs the switch
     * and gb_boosting to be nonzero together.
     */
    private ContentObserver mGameBarrageObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "gb_bullet_chat changed");
            enterGameScene();
        }
    };

    private ContentObserver mGameBoostingObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Log.d(TAG, "gb_boosting changed");
            enterGameScene();
        }
    };

    private ContentObserver mHeadsUpObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // When heads-up is 0, the barrage survives only if barrage-while-blocked is enabled,
            // otherwise every window is removed; any other value posts ADDBARRAGEVIEW, which still
            // checks the scene before adding anything.
            headsupEnabled = Settings.Global.getInt(getContentResolver(),
                    HEADS_UP_NOTIFICATIONS_ENABLED, HEADS_UP_OFF);
            isNotificationBlockOn = headsupEnabled == HEADS_UP_OFF;
            if (isNotificationBlockOn &&
                    !mPrefernce.getNotificationBlockedBarrageEnable(getApplicationContext())) {
                Log.d(TAG, "headsUp observer begin remove barrage view"
                        + " because notification blocked and barrage disable");
                mHandler.sendEmptyMessage(REMOVEBARRAGEVIEW);
            } else {
                mHandler.sendEmptyMessage(ADDBARRAGEVIEW);
            }
            Log.d(TAG, " headsup notification enabled : " + (headsupEnabled != HEADS_UP_OFF));
        }
    };

    /**
     * isInGame is true only when both secure values are nonzero; for example, a switch of 1 with
     * gb_boosting 0 gives false and posts REMOVEBARRAGEVIEW. In game, touch mode is set to false
     * and the game scene recorded before the add is posted, so addBarrageView sees isInGame
     * already set.
     */
    private void enterGameScene() {
        boolean gameBarrage = Settings.Secure.getInt(getContentResolver(), BarrageSettingsPreferences.KEY_BARRAGE_GAME_SCENE_SWITCH, 0) != 0;
        boolean isGame = Settings.Secure.getInt(getContentResolver(), "gb_boosting", 0) != 0;

        Log.d(TAG, "enterGameScene: gameBarrage:" + gameBarrage + " isGame:" + isGame);
        isInGame = gameBarrage && isGame;
        // The in game status now flushed, set the isInVideo status to false.
        isInVideo = false;
        if (isInGame) {
            mBarrageWindowUtils.setWindowTouchMode(false);
            BarrageSettingsPreferences.setCurrentScene(getApplicationContext(), Constants.CURRENT_GAME_SCENE);
            mHandler.sendEmptyMessage(ADDBARRAGEVIEW);
        } else {
            mHandler.sendEmptyMessage(REMOVEBARRAGEVIEW);
        }
    }

    /**
     * Each intent carries one action, so at most one branch runs; screen off re-reads the game
     * settings through enterGameScene, which also clears isInVideo.
     */
    private BroadcastReceiver mBarrageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.ADD_BARRAGE_BROADCAST_ACTION.equals(intent.getAction())) {
                Log.d(TAG, "receive broadcast receiver add barrage view");
                mHandler.sendEmptyMessage(ADDBARRAGEVIEW);
            }
            if (Constants.REMOVE_BARRAGE_BROADCAST_ACTION.equals(intent.getAction())) {
                Log.d(TAG, "receive broadcast receiver remove barrage view");
                mHandler.sendEmptyMessage(REMOVEBARRAGEVIEW);
            }
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                Log.d(TAG, "receive broadcast receiver screen off");
                enterGameScene();
            }
        }
    };

    /**
     * Returns the name of the first running process with IMPORTANCE_FOREGROUND, in the order
     * ActivityManager lists them, or null if there is none. The result is a process name, and
     * addBarrageView compares it against package names in mVideoScenePackageList.
     */
    public String getCurrentTopActivity() {
        String topActivity = null;
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = mAm.getRunningAppProcesses();
        if (runningProcesses.isEmpty()) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo amProcess : runningProcesses) {
            if (amProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                topActivity = amProcess.processName;
                Log.d(TAG, "TopActivity: " + topActivity);
                break;
            }
        }
        return topActivity;
    }

    /**
     * CLEARBARRAGE is only queued, so the window params are resized for the new orientation first
     * and the on-screen items are cleared afterwards on the main looper.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mHandler.sendEmptyMessage(CLEARBARRAGE);
        if (mBarrageWindowUtils != null) {
            mBarrageWindowUtils.updateBarrageViewWindowParams(newConfig.orientation);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "service onCreate");

        // The helper must exist before enterGameScene, which calls setWindowTouchMode on it when
        // in game.
        mBarrageWindowUtils = new BarrageWindowUtils(getApplicationContext(), 0);
        mAm = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        enterGameScene();
        getContentResolver().registerContentObserver(Settings.Global.getUriFor(HEADS_UP_NOTIFICATIONS_ENABLED), false, mHeadsUpObserver);
        // Registering the observer does not deliver the current value, so it is read once here
        // with on as the default.
        headsupEnabled = Settings.Global.getInt(getContentResolver(), HEADS_UP_NOTIFICATIONS_ENABLED, HEADS_UP_ON);
        isNotificationBlockOn = headsupEnabled == HEADS_UP_OFF;
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor(BarrageSettingsPreferences.KEY_BARRAGE_GAME_SCENE_SWITCH), false, mGameBarrageObserver);
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor("gb_boosting"), false, mGameBoostingObserver);
        this.uri = Uri.withAppendedPath(BarragePreferenceStore.getUriFromPreference(), PREF_KEY_BARRAGE_APP_STATE);
        getContentResolver().registerContentObserver(uri, false, mBarrageAppSwitchObserver);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constants.ADD_BARRAGE_BROADCAST_ACTION);
        filter.addAction(Constants.REMOVE_BARRAGE_BROADCAST_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered exported so the add and remove actions can arrive from other apps as well as
        // from the system's screen-off broadcast.
        registerReceiver(mBarrageReceiver, filter, Context.RECEIVER_EXPORTED);

        if (mBarragePackageList.isEmpty()) {
            mBarragePackageList.addAll(Arrays.asList(getResources().getStringArray(R.array.support_barrage_notification_packages)));
        }
        if (mVoiceAndVideoCallPackageList.isEmpty()) {
            mVoiceAndVideoCallPackageList.addAll(Arrays.asList(getResources().getStringArray(R.array.voice_video_call_packages)));
        }
        if (mVideoScenePackageList.isEmpty()) {
            mVideoScenePackageList.addAll(Arrays.asList(getResources().getStringArray(R.array.video_scene_packages)));
        }
        if (mImPackages.isEmpty()) {
            mImPackages.addAll(Arrays.asList(getResources().getStringArray(R.array.im_packages)));
        }
        // The window helper gets the IM list here; addBarrageView repeats this if it has to
        // rebuild the helper.
        mBarrageWindowUtils.setUpImPackageList(mImPackages);

        mPrefernce = new BarrageSettingsPreferences(getApplicationContext());
        // Registration has to wait for mPrefernce, since the observer writes into it.
        mPrefernce.mCustomOptions.forEach(
                option -> getContentResolver().registerContentObserver(
                        Settings.System.getUriFor(option), false, mBarrageChangeObserver));

        // Calling onChange directly for each option loads the current System values now, not only
        // on later changes.
        mPrefernce.mCustomOptions.forEach(
                option -> mBarrageChangeObserver.onChange(
                        false, Settings.System.getUriFor(option)));

        // Seeds jsonArr the same way, so per-app states apply before the preference first changes.
        mBarrageAppSwitchObserver.onChange(false, uri);
    }

    /**
     * Rebuilds the helper if needed, then derives the video scene from the foreground process. The
     * view is added only in game with the game switch on, or in video with the video switch on.
     * CLEARBARRAGE (game) or PAUSEBARRAGE (video) follows after 500 ms, and handleNotification
     * cancels both, so a notification within that window keeps the barrage running.
     */
    private void addBarrageView() {
        if (mBarrageWindowUtils == null) {
            Log.d(TAG, "Null BarrageWindowUtils. Start to create barrage view.");
            mBarrageWindowUtils = new BarrageWindowUtils(getApplicationContext(), 0);
            if (mImPackages.isEmpty()) {
                mImPackages.addAll(Arrays.asList(getResources()
                        .getStringArray(R.array.im_packages)));
            }
            mBarrageWindowUtils.setUpImPackageList(mImPackages);
        }
        currentScenePackage = getCurrentTopActivity();
        if (currentScenePackage != null) {
            mBarrageWindowUtils.setCurrentScenePackage(currentScenePackage);
        }
        // Game takes priority: in game, isInVideo is false even when the foreground process is in
        // the video list.
        isInVideo = !isInGame && mVideoScenePackageList.contains(currentScenePackage);
        if (isInVideo) {
            BarrageSettingsPreferences.setCurrentScene(getApplicationContext(), Constants.CURRENT_VIDEO_SCENE);
        }
        boolean gameBarrageSwitch = BarrageSettingsPreferences.getGameSceneSwitchOpened(
                getApplicationContext());
        boolean videoBarrageSwitch = BarrageSettingsPreferences.getVideoSceneSwitchOpened(
                getApplicationContext());

        if (mBarrageWindowUtils != null && isInGame && gameBarrageSwitch) {
            mBarrageWindowUtils.addView();
            mHandler.sendEmptyMessageDelayed(CLEARBARRAGE, 500);
        } else if (mBarrageWindowUtils != null && isInVideo && videoBarrageSwitch) {
            mBarrageWindowUtils.addView();
            mHandler.sendEmptyMessageDelayed(PAUSEBARRAGE, 500);
        }
    }

    @Override
    public void onListenerConnected() {
        Log.d(TAG, "onListenerConnected");
    }

    @Override
    public void onListenerDisconnected() {
        Log.d(TAG, "onListenerDisConnected");
    }

    /**
     * Clears drawn items and hides the reply window; posted on orientation change and 500 ms after
     * the view is added in game.
     */
    private void removeBarrageOnScreen() {
        if (mBarrageWindowUtils != null) {
            mBarrageWindowUtils.removeBarrgaeOnScreen();
            mBarrageWindowUtils.hideReplyWindow();
        }
    }

    /**
     * Posted 500 ms after the view is added in video, unless a notification arrives first and
     * cancels it.
     */
    private void pauseDrawBarrage() {
        if (mBarrageWindowUtils != null) {
            mBarrageWindowUtils.pauseDrawBarrage();
        }
    }

    /**
     * Tears down every barrage window and the float ball; posted by the remove broadcast, by
     * leaving the game scene, and by blocked heads-up.
     */
    private void removeAllWindowView() {
        if (mBarrageWindowUtils != null) {
            mBarrageWindowUtils.removeAllWindow();
            mBarrageWindowUtils.removeAllFloatBallView();
        }
    }

    /**
     * A null notification is ignored rather than passed on to handleNotification.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (sbn != null) {
            handleNotification(sbn);
        }
    }

    /**
     * Adds the pending count to the global day total; for example, a stored 40 plus 3 pending
     * writes 43 and resets the counter to 0.
     */
    private void updateNotificationCounts() {
        long dayBarrageCounts = Settings.Global.getLong(getContentResolver(),
                "day_barrage_counts", 0L);
        Settings.Global.putLong(getContentResolver(), "day_barrage_counts",
                dayBarrageCounts + mNotificationCounts);
        mNotificationCounts = 0;
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

    }

    /**
     * Pending messages are dropped first, so no queued add, remove or flush runs after the drawer
     * is released and the observers are gone.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "service onDestroy");
        mHandler.removeCallbacksAndMessages(null);
        mBarrageWindowUtils.releaseDrawBarrage();
        unregisterReceiver(mBarrageReceiver);
        getContentResolver().unregisterContentObserver(mHeadsUpObserver);
        getContentResolver().unregisterContentObserver(mGameBarrageObserver);
        getContentResolver().unregisterContentObserver(mGameBoostingObserver);
        getContentResolver().unregisterContentObserver(mBarrageChangeObserver);
        getContentResolver().unregisterContentObserver(mBarrageAppSwitchObserver);
        super.onDestroy();
    }

    /**
     * A notification that passes the filter cancels any pending pause or clear, is counted, and is
     * handed to the window helper. Only one flush is queued at a time: the first accepted
     * notification starts the 30000 ms timer, and later ones only raise mNotificationCounts until
     * it fires.
     */
    public void handleNotification(StatusBarNotification sbn) {
        Log.d(TAG, "The sbn packageName is :" + sbn.getPackageName());
        if (filterNotification(sbn)) {
            return;
        }
        mHandler.removeMessages(PAUSEBARRAGE);
        mHandler.removeMessages(CLEARBARRAGE);
        mNotificationCounts++;
        if (!mHandler.hasMessages(UPDATENOTIFICATIONCOUNTS)) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(UPDATENOTIFICATIONCOUNTS),
                    30000L);
        }
        mBarrageWindowUtils.addBarrageNotification(sbn, false);
    }

    /**
     * Returns true to drop the notification. The checks run in order and the first match wins, so
     * cheap scene and setting checks come before the JSON parse and the per-notification
     * inspection.
     */
    public boolean filterNotification(StatusBarNotification sbn) {

        // Created lazily, because this can run before onCreate has built the preferences.
        if (mPrefernce == null)
            mPrefernce = new BarrageSettingsPreferences(getApplicationContext());

        if (!isInGame && !isInVideo) {
            Log.d(TAG, "No barrage: not in game scene or in video scene");
            return true;
        }

        int dndStatus = BarragePreferenceStore.getPreferenceInt("dnd_status", -1,
                getContentResolver());
        int notificationStatus = Settings.Secure.getInt(getContentResolver(),
                "gb_notification", 1);
        // Drops when gb_notification is 0 and dnd_status is -1 (its default) or 1; with
        // gb_notification 0 and dnd_status 0 the notification goes on, and an unset
        // gb_notification defaults to 1 and passes.
        if ((notificationStatus == 0 && dndStatus == -1) ||
                (notificationStatus == 0 && dndStatus == 1)) {
            Log.d(TAG, "No barrage: notification closed.");
            return true;
        }

        if (isInGame && !BarrageSettingsPreferences.getGameSceneSwitchOpened(
                getApplicationContext())) {
            Log.d(TAG, "No barrage: game scene switch off");
            return true;
        }

        if (isInVideo && !BarrageSettingsPreferences.getVideoSceneSwitchOpened(
                getApplicationContext())) {
            Log.d(TAG, "No barrage: video scene switch off");
            return true;
        }

        if (isNotificationBlockOn && !mPrefernce.getNotificationBlockedBarrageEnable(getApplicationContext())) {
            Log.d(TAG, "No barrage: barrage disable when notification blocked");
            return true;
        }

        // Only packages from the resource list can produce barrage items, whatever the per-app
        // states below say.
        if (!mBarragePackageList.contains(sbn.getPackageName())) {
            Log.d(TAG, "No barrage: not in barrage support package list");
            return true;
        }

        // Each entry holds pkgName, uid and state. On API 29 and above, the first entry matching
        // both the package and the uid decides: state false drops the notification, and true ends
        // the scan. Below API 29 no entry is ever matched. A malformed entry throws JSONException,
        // which is caught, ends the scan and lets the later checks run.
        if (this.jsonArr != null && !this.jsonArr.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(this.jsonArr);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Use key to get value
                    String jPkgName = jsonObject.getString("pkgName");
                    int jUid = jsonObject.getInt("uid");
                    boolean state = jsonObject.getBoolean("state");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (jPkgName.equals(sbn.getPackageName()) && jUid == sbn.getUid()) {
                            Log.d(TAG, "App list package=" + jPkgName + " uid=" + jUid +
                                    " currentUid=" + sbn.getUid() + " state=" + state);
                            if (!state) {
                                Log.d(TAG, "No barrage: Application Notification Closed");
                                return true;
                            } else {
                                break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Foreground-service notifications are dropped by testing that bit in flags.
        if ((sbn.getNotification().flags & Notification.FLAG_FOREGROUND_SERVICE)
                != 0) {
            Log.d(TAG, "No barrage: filter foreground service notifiction");
            return true;
        }

        // This per-app switch is checked separately from the JSON states above, so both must allow
        // the package.
        if (!BarrageSettingsPreferences.isSupportPackageOpened(getApplicationContext(),
                sbn.getPackageName())) {
            Log.d(TAG, "No barrage: the app barrage swith is closed");
            return true;
        }

        // Only null is rejected; an empty title or text still passes.
        if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) == null
                || sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) == null) {
            Log.d(TAG, "No barrage: notification tittle or content are null");
            return true;
        }

        if (UiUtils.hasNotificationProgressbar(sbn)) {
            Log.d(TAG, "No barrage: notification updated with progress bar");
            return true;
        }

        if (UiUtils.isVoiceOrVideoCall(sbn, mVoiceAndVideoCallPackageList)) {
            Log.d(TAG, "No barrage: reject voice or video call");
            return true;
        }

        // Deal with QQ voice/video call connected.
        if (Constants.PKG_QQ.equals(sbn.getPackageName())
                && sbn.getNotification().flags == Constants.QQ_VOICE_VIDEO_CONNECTED_FLAG) {
            String text = String.valueOf(sbn.getNotification().extras.getCharSequence(
                    Notification.EXTRA_TEXT));

            if (Constants.QQ_VOICE_CALL_CONNECTED.equals(text) || Constants.QQ_VIDEO_CALL_CONNECTED.equals(text)) {
                Log.d(TAG, "No barrage: QQ voice or video call connected");
                return true;
            }
        }

        // The title cannot be null here after the earlier check, so only an exact "GroupSummary"
        // title is dropped.
        if (sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) != null
                && sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                .equals("GroupSummary")) {
            Log.d(TAG, "No barrage: ignore group summary");
            return true;
        }

        // When the helper reports a folded state, the barrage would be off the visible screen, so
        // the notification is dropped.
        if (mBarrageWindowUtils != null && mBarrageWindowUtils.isFilpFolded()) {
            Log.d(TAG, "No barrage: The barrage is outside the screen.");
            return true;
        }

        // All checks passed, so handleNotification shows this notification.
        return false;
    }
}
