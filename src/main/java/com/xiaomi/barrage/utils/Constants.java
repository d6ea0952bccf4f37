/*
 * Holds only public static final values for a barrage overlay, grouped by the banner comments
 * below. The groups cover remote preference call keys, preview sizes, speeds and timings,
 * per-style bubble paddings, tracking labels, app package names, broadcast actions and
 * call-notification markers. There are no methods and no mutable state. Every field is a
 * compile-time constant, so Java inlines these primitives and Strings into the classes that read
 * them. After changing a value, each user must be recompiled, or it keeps the old number.
 */
package com.xiaomi.barrage.utils;

public class Constants {

    /**
     * Key names and a type code that sit together: "type", "key", "GET" and "default" name
     * entries, and PREF_TYPE_STRING = 2 is the type code kept beside them for string values.
     */
    public static final String PREF_TYPE_STR = "type";
    public static final String PREF_KEY_STR = "key";
    public static final String PREF_GET_STR = "GET";
    public static final String PREF_DEFAULT_STR = "default";
    public static final int PREF_TYPE_STRING = 2;
    /**
     * Authority of a content provider, plus two method-name strings declared next to it for calls
     * on that provider.
     */
    public static final String REMOTE_PROVIDER_AUTHORITIES = "com.miui.securitycenter.remoteprovider";
    public static final String REMOTE_METHOD_NAME_CALLPREFERENCE = "callPreference";
    public static final String REMOTE_METHOD_NAME_IS_FEATURE_SUPPORT = "isFeatureSupport";
    /**
     * Six-digit hex RGB string, "#RRGGBB" form, here opaque white.
     */
    public static final String BARRAGE_FONT_COLOR_DEFAULT = "#FFFFFF";

    /**
     * The value is 1000, and its unit is whatever the consuming call uses.
     */
    public static final int PREVIEW_TASK_SLEEP_SECONDS = 1000;

    //---------------------------barrage preview layout---------------------------------
    public static final int NUM_ZERO = 0;
    /**
     * Plain integer literals under names; there is no NUM_FIVE, so the values run 0, 1, 2, 3, 4,
     * then 6.
     */
    public static final int NUM_ONE = 1;
    public static final int NUM_TWO = 2;
    public static final int NUM_THREE = 3;
    public static final int NUM_FOUR = 4;
    public static final int NUM_SIX = 6;

    /**
     * The values rise as the named speed slows: 0.4 for super fast, 0.6, 0.7, then 1.2 for slow.
     */
    public static final float BARRAGE_SPEED_SUPER_FAST = 0.4f;
    public static final float BARRAGE_SPEED_FAST = 0.6f;
    public static final float BARRAGE_SPEED_NORMAL = 0.7f;
    public static final float BARRAGE_SPEED_SLOW = 1.2f;

    /**
     * Two alpha defaults on different scales: a float where 1.0 is the top of a 0–1 range, and an
     * int 70 for the data-analysis variant.
     */
    public static final float BARRAGE_BACKGROUND_ALPHA_DEFAULT = 1.0f;
    public static final int BARRAGE_BACKGROUND_ALPHA_DEFAULT_DATAANALYSIS = 70;

    public static final float BARRAGE_DRAWSTROKE = 1.8f;
    public static final float BARRAGE_PAINTICONWIDTH = 15f;

    /**
     * Font sizes step by 2.0, from 14 for super small up to 22 for super big, with 18 as the
     * default.
     */
    public static final float BARRAGE_FONT_SIZE_SUPER_BIG = 22.0f;
    public static final float BARRAGE_FONT_SIZE_BIG = 20.0f;
    public static final float BARRAGE_FONT_SIZE_DEFAULT = 18.0f;
    public static final float BARRAGE_FONT_SIZE_SMALL = 16.0f;
    public static final float BARRAGE_FONT_SIZE_SUPER_SMALL = 14.0f;
    /**
     * Scale factors for the same five steps, from 0.6 to 1.2 with 1.0 as normal. They are not the
     * size ratios: 22 / 18 is about 1.22, not 1.2.
     */
    public static final float BARRAGE_FONT_SIZE_SCALE_SUPER_BIG = 1.2f;
    public static final float BARRAGE_FONT_SIZE_SCALE_BIG = 1.1f;
    public static final float BARRAGE_FONT_SIZE_SCALE_NORMAL = 1.0f;
    public static final float BARRAGE_FONT_SIZE_SCALE_SMALL = 0.8f;
    public static final float BARRAGE_FONT_SIZE_SCALE_SUPER_SMALL = 0.6f;

    /**
     * A byte priority of zero and a zero alpha, followed by the common padding of 15 on top and
     * bottom and 50 on left and right.
     */
    public static final byte BARRAGE_PRIORITY = 0x0;
    public static final int ALPHA_TRANSPARENT = 0x00;
    public static final int BARRAGE_PADDINGTOP_COMMON = 15;
    public static final int BARRAGE_PADDINGRIGHT_COMMON = 50;
    public static final int BARRAGE_PADDINGBOTTOM_COMMON = 15;
    public static final int BARRAGE_PADDINGLEFT_COMMON = 50;

    /**
     * If paired with the 1000 interval, 3000 / 1000 gives three ticks and 10000 / 1000 gives ten.
     */
    public static final int COUNT_DOWN_TIMER_THREE = 3000;
    public static final int COUNT_DOWN_TIMER_INTERVAL = 1000;
    public static final int COUNT_DOWN_TIMER_TEN = 10000;

    //---------------------------end---------------------------------
    public static final String TRACK_CLICK_BARRAGE_EVENT = "gamebooster_click_barrage_notice";
    /**
     * Parameter keys sent with the click-tracking event named above.
     */
    public static final String TRACK_PARAMS_KEY_GAME_APP_NAME = "pkg_name";
    public static final String TRACK_PARAMS_KEY_BARRAGE_APP_NAME = "app_pkg";
    public static final String TRACK_PARAMS_KEY_CLICK_ELEMENT = "click_element";
    public static final String TRACK_PARAMS_KEY_AFTER_CLICK = "after_click_status";
    /**
     * Chinese labels for the click element: the barrage itself, a click outside any button, and
     * the open-small-window button. The after-click labels are button shown, button collapsed, and
     * small window opened.
     */
    public static final String TRACK_PARAMS_VALUE_CLICK_ELEMENT_V1 = "弹幕";
    public static final String TRACK_PARAMS_VALUE_CLICK_ELEMENT_V2 = "点击非按钮区域";
    public static final String TRACK_PARAMS_VALUE_CLICK_ELEMENT_V3 = "打开小窗按钮";
    public static final String TRACK_PARAMS_VALUE_AFTER_CLICK_V1 = "打开小窗按钮曝光";
    public static final String TRACK_PARAMS_VALUE_AFTER_CLICK_V2 = "打开小窗按钮收起";
    public static final String TRACK_PARAMS_VALUE_AFTER_CLICK_V3 = "打开小窗";


    //---------------------------Y轴坐标计算系数---------------------------------
    public static final int Y_OFFSET_0500 = -500;
    /**
     * Y-axis offset coefficients. A leading zero in the name marks a negative value: 0500 is -500
     * and 0350 is -350. Y_OFFSET_FLOAT is 120 despite its name.
     */
    public static final int Y_OFFSET_0350 = -350;
    public static final int Y_OFFSET_200 = 200;
    public static final int Y_OFFSET_130 = 130;
    public static final int Y_OFFSET_FLOAT = 120;
    public static final int Y_OFFSET_20 = 20;
    public static final int Y_OFFSET_10 = 10;
    public static final int Y_OFFSET_0 = 0;
    //---------------------------X轴坐标计算系数---------------------------------
    public static final int X_OFFSET_350 = 350;
    /**
     * X-axis offsets use the same naming: 070 is -70 and 060 is -60. X_OFFSET_750 is positive even
     * though it is declared last.
     */
    public static final int X_OFFSET_280 = 280;
    public static final int X_OFFSET_250 = 250;
    public static final int X_OFFSET_100 = 100;
    public static final int X_OFFSET_070 = -70;
    public static final int X_OFFSET_060 = -60;
    public static final int X_OFFSET_0 = 0;
    public static final int X_OFFSET_750 = 750;
    //---------------------------预览窗口设置参数---------------------------------

    public static final float BARRAGE_WINDOW_PORTRAIT_PARAMS_Y = 43.6f;
    /**
     * Preview window Y parameters: 43.6 for portrait against 29 for landscape.
     */
    public static final float BARRAGE_WINDOW_LANDSCAPE_PARAMS_Y = 29;
    //预览窗口高度
    public static final float BARRAGE_WINDOW_PARAMS_HEIGHT = 160f;
    /**
     * Y parameters used for the super font size, again larger in portrait (120) than in landscape
     * (90).
     */
    public static final float BARRAGE_WINDOW_PORTRAIT_FONT_SIZE_SUPER_PARAMS_Y = 120f;
    public static final float BARRAGE_WINDOW_LANDSCAPE_FONT_SIZE_SUPER_PARAMS_Y = 90f;

    /**
     * Default bubble padding is identical, 15/50/15/50 as top/left/bottom/right, for the normal,
     * small and big sizes, and matches the common padding above.
     */
    public static final int BUBBLE_DEFAULT_TEXT_NORMAL_PADDING_TOP = 15;
    public static final int BUBBLE_DEFAULT_TEXT_NORMAL_PADDING_LEFT = 50;
    public static final int BUBBLE_DEFAULT_TEXT_NORMAL_PADDING_BOTTOM = 15;
    public static final int BUBBLE_DEFAULT_TEXT_NORMAL_PADDING_RIGHT = 50;

    public static final int BUBBLE_DEFAULT_TEXT_SMALL_PADDING_TOP = 15;
    public static final int BUBBLE_DEFAULT_TEXT_SMALL_PADDING_LEFT = 50;
    public static final int BUBBLE_DEFAULT_TEXT_SMALL_PADDING_BOTTOM = 15;
    public static final int BUBBLE_DEFAULT_TEXT_SMALL_PADDING_RIGHT = 50;

    public static final int BUBBLE_DEFAULT_TEXT_BIG_PADDING_TOP = 15;
    public static final int BUBBLE_DEFAULT_TEXT_BIG_PADDING_LEFT = 50;
    public static final int BUBBLE_DEFAULT_TEXT_BIG_PADDING_BOTTOM = 15;
    public static final int BUBBLE_DEFAULT_TEXT_BIG_PADDING_RIGHT = 50;

    /**
     * Only the super size of the default bubble differs, with no top padding and 20 at the bottom.
     */
    public static final int BUBBLE_DEFAULT_TEXT_SUPER_PADDING_TOP = 0;
    public static final int BUBBLE_DEFAULT_TEXT_SUPER_PADDING_LEFT = 50;
    public static final int BUBBLE_DEFAULT_TEXT_SUPER_PADDING_BOTTOM = 20;
    public static final int BUBBLE_DEFAULT_TEXT_SUPER_PADDING_RIGHT = 50;


    /**
     * Left padding for this style grows with size: small 120, normal 150, big 190, super 200. It
     * stays far larger than the right padding.
     */
    public static final int BUBBLE_SHARK_TEXT_NORMAL_PADDING_TOP = 18;
    public static final int BUBBLE_SHARK_TEXT_NORMAL_PADDING_LEFT = 150;
    public static final int BUBBLE_SHARK_TEXT_NORMAL_PADDING_BOTTOM = 17;
    public static final int BUBBLE_SHARK_TEXT_NORMAL_PADDING_RIGHT = 50;

    public static final int BUBBLE_SHARK_TEXT_SMALL_PADDING_TOP = 18;
    public static final int BUBBLE_SHARK_TEXT_SMALL_PADDING_LEFT = 120;
    public static final int BUBBLE_SHARK_TEXT_SMALL_PADDING_BOTTOM = 17;
    public static final int BUBBLE_SHARK_TEXT_SMALL_PADDING_RIGHT = 50;

    public static final int BUBBLE_SHARK_TEXT_BIG_PADDING_TOP = 13;
    public static final int BUBBLE_SHARK_TEXT_BIG_PADDING_LEFT = 190;
    public static final int BUBBLE_SHARK_TEXT_BIG_PADDING_BOTTOM = 20;
    public static final int BUBBLE_SHARK_TEXT_BIG_PADDING_RIGHT = 60;

    public static final int BUBBLE_SHARK_TEXT_SUPER_PADDING_TOP = 25;
    public static final int BUBBLE_SHARK_TEXT_SUPER_PADDING_LEFT = 200;
    public static final int BUBBLE_SHARK_TEXT_SUPER_PADDING_BOTTOM = 28;
    public static final int BUBBLE_SHARK_TEXT_SUPER_PADDING_RIGHT = 60;


    /**
     * Left padding grows with size here too: small 70, normal 90, big 110, super 120. Right
     * padding goes 60, 70, 80, 90.
     */
    public static final int BUBBLE_SHIP_TEXT_NORMAL_PADDING_TOP = 20;
    public static final int BUBBLE_SHIP_TEXT_NORMAL_PADDING_LEFT = 90;
    public static final int BUBBLE_SHIP_TEXT_NORMAL_PADDING_BOTTOM = 15;
    public static final int BUBBLE_SHIP_TEXT_NORMAL_PADDING_RIGHT = 70;

    public static final int BUBBLE_SHIP_TEXT_SMALL_PADDING_TOP = 20;
    public static final int BUBBLE_SHIP_TEXT_SMALL_PADDING_LEFT = 70;
    public static final int BUBBLE_SHIP_TEXT_SMALL_PADDING_BOTTOM = 15;
    public static final int BUBBLE_SHIP_TEXT_SMALL_PADDING_RIGHT = 60;

    public static final int BUBBLE_SHIP_TEXT_BIG_PADDING_TOP = 20;
    public static final int BUBBLE_SHIP_TEXT_BIG_PADDING_LEFT = 110;
    public static final int BUBBLE_SHIP_TEXT_BIG_PADDING_BOTTOM = 15;
    public static final int BUBBLE_SHIP_TEXT_BIG_PADDING_RIGHT = 80;

    public static final int BUBBLE_SHIP_TEXT_SUPER_PADDING_TOP = 18;
    public static final int BUBBLE_SHIP_TEXT_SUPER_PADDING_LEFT = 120;
    public static final int BUBBLE_SHIP_TEXT_SUPER_PADDING_BOTTOM = 15;
    public static final int BUBBLE_SHIP_TEXT_SUPER_PADDING_RIGHT = 90;

    /**
     * Left padding by size: small 80, normal 100, big 120, super 130. Right padding goes 70, 80,
     * 90, 100.
     */
    public static final int BUBBLE_FIRE_TEXT_NORMAL_PADDING_TOP = 20;
    public static final int BUBBLE_FIRE_TEXT_NORMAL_PADDING_LEFT = 100;
    public static final int BUBBLE_FIRE_TEXT_NORMAL_PADDING_BOTTOM = 15;
    public static final int BUBBLE_FIRE_TEXT_NORMAL_PADDING_RIGHT = 80;

    public static final int BUBBLE_FIRE_TEXT_SMALL_PADDING_TOP = 18;
    public static final int BUBBLE_FIRE_TEXT_SMALL_PADDING_LEFT = 80;
    public static final int BUBBLE_FIRE_TEXT_SMALL_PADDING_BOTTOM = 15;
    public static final int BUBBLE_FIRE_TEXT_SMALL_PADDING_RIGHT = 70;

    public static final int BUBBLE_FIRE_TEXT_BIG_PADDING_TOP = 18;
    public static final int BUBBLE_FIRE_TEXT_BIG_PADDING_LEFT = 120;
    public static final int BUBBLE_FIRE_TEXT_BIG_PADDING_BOTTOM = 15;
    public static final int BUBBLE_FIRE_TEXT_BIG_PADDING_RIGHT = 90;

    public static final int BUBBLE_FIRE_TEXT_SUPER_PADDING_TOP = 25;
    public static final int BUBBLE_FIRE_TEXT_SUPER_PADDING_LEFT = 130;
    public static final int BUBBLE_FIRE_TEXT_SUPER_PADDING_BOTTOM = 16;
    public static final int BUBBLE_FIRE_TEXT_SUPER_PADDING_RIGHT = 100;

    public static final float FILLET = 100.0f;
    //---------------------------记录上次弹出框位置---------------------------------
    public static final String KEY_COLOR_POSITION = "key_custom_app_color_picked_position";
    /**
     * Preference keys for the last picked color and bubble-style positions.
     */
    public static final String KEY_BUBBLE_POSITION = "key_custom_app_bubble_style_picked_position";
    /**
     * Type tags "string", "int" and "float" that name the kind of value stored.
     */
    public static final String DATA_STYLE_STRING = "string";
    public static final String DATA_STYLE_INT = "int";
    public static final String DATA_STYLE_FLOAT = "float";
    //---------------------------编辑弹幕---------------------------------
    public static final int CURRENT_OTHER_SCENE = 0;
    /**
     * Scene codes: 0 is other, 1 is game, 2 is video.
     */
    public static final int CURRENT_GAME_SCENE = 1;
    public static final int CURRENT_VIDEO_SCENE = 2;
    /**
     * Text length limits: 31 in general against 11 for portrait.
     */
    public static final int MAXTEXT_LENGTH = 31;

    //---------------------------弹幕设置页面设置参数---------------------------------
    public static final int MAXTEXT_LENGTH_PORTRAIT = 11;
    /**
     * Source codes: 1 marks the plugin and 0 the app.
     */
    public static final int BARRAGE_PLUGIN = 1;
    public static final int BARRAGE_APP = 0;
    /**
     * Same value as BARRAGE_FONT_SIZE_DEFAULT, 18.0.
     */
    public static final float DRAW_ICON_BOUNDS = 18.0f;
    public static final int BARRAGE_BUBBLE_STYLE_EDIT_PANEL = 1000;
    //---------------------------下面为弹幕插件设置的参数---------------------------------
    public static final float BOTTOM_BARRAGE_PREVIEW_SMALL_MARGIN_TOP = 140;
    /**
     * For each area the fullscreen top margin is larger than the small one: bottom 140 to 260,
     * middle 90 to 160, top 30 to 50.
     */
    public static final float BOTTOM_BARRAGE_PREVIEW_FULLSCREEN_MARGIN_TOP = 260;
    public static final float MIDDLE_BARRAGE_PREVIEW_SMALL_MARGIN_TOP = 90;
    public static final float MIDDLE_BARRAGE_PREVIEW_FULLSCREEN_MARGIN_TOP = 160;
    public static final float TOP_BARRAGE_PREVIEW_SMALL_MARGIN_TOP = 30;
    public static final float TOP_BARRAGE_PREVIEW_FULLSCREEN_MARGIN_TOP = 50;

    public static final float FLOAT_BALL_UNEXPANDED_VIEW_HEIGHT = 33f;
    public static final float MARGIN_START = 3.0f;
    //---------------------------betwen tow messages display elapse time---------------------------------
    public static final long TIME_SPACE = 1200;

    //---------------------------单条弹幕在屏幕中停留的倍数---------------------------------
    public static final float SCROLL_SPEED_FACTOR = 1.5f;


    /**
     * The preview allows one line against two elsewhere, with 23 for both the start and end
     * margins.
     */
    public static final int DM_PREVIEW_MAX_MUM_LINES = 1;
    public static final int MAX_MUM_LINES = 2;
    public static final int VIEW_MARGIN_START = 23;
    public static final int VIEW_MARGIN_END = 23;
    public static final int VIEW_HEIGHT = 2;


    /**
     * Danmaku style codes: 1 for stroke and 0 for none.
     */
    public static final int DANMAKU_STROKEN = 1;
    public static final int DANMAKU_STYLE_NONE = 0;

    /**
     * On a 0–1 alpha scale, 1.0 means fully opaque and 0.5 means half transparent.
     */
    public static final float DEFAULT_ALPHA = 0.5f;
    public static final float NO_ALPHA = 1.0f;

    public static final int DANMU_MARGIN = 50;
    /**
     * Area codes in screen order: top 0, middle 1, bottom 2.
     */
    public static final int SHOW_AREA_POSITION_TOP = 0x00;
    public static final int SHOW_AREA_POSITION_MIDDLE = 0x01;
    public static final int SHOW_AREA_POSITION_BOTTOM = 0x02;

    /**
     * Two waits of 500 and 6000, on the same unit as the consuming call.
     */
    public static final int SLEEP_SECONDS_ONE = 500;

    public static final int SLEEP_SECONDS_TWO = 6000;

    /**
     * Up to four barrages at once, or two in the preview.
     */
    public static final int MAX_SHOW_DANMU_NUMBER = 4;
    public static final int MAX_SHOW_DANMU_PREVIEW_NUMBER = 2;


    /**
     * The cooling time is zero, so any check against it finds no wait.
     */
    public static final long COOLING_TIME = 0;
    public static final int FLOAT_BALL_WINDOW_PARAMS_HEIGHT = 120;
    public static final int FLOAT_REPLY_WINDOW_PARAMS_HEIGHT = 120;
    /**
     * The service action, and the broadcast actions further down, share one package namespace with
     * PKG_BARRAGE.
     */
    public static final String ACTION_START_SERVICE = "com.blackshark.barrage.action.START_SERVICE";
    /**
     * On Android, user id 0 is the first, owner user; 999 is a separate id declared beside it.
     */
    public static final int NUM_USER_ID_OWNER = 0;
    public static final int NUM_USER_ID = 999;
    /**
     * Suffix appended to a package name to form a clone entry, for example "a.b.c" becomes
     * "a.b.c_clone".
     */
    public static final String CLONE_APP_PKG_SUFFIX = "_clone";
    //----------------------------------------pkg name-----------------------------------------
    public static final String PKG_QQ = "com.tencent.mobileqq";
    /**
     * Package names of messaging, telephony, shopping, video, news, office, payment and game apps,
     * plus the barrage app itself.
     */
    public static final String PKG_MMS = "com.android.mms";
    public static final String PKG_TOYBOX = "com.piggylab.toybox";
    public static final String PKG_WECHAT = "com.tencent.mm";
    public static final String PKG_TAOBAO = "com.taobao.taobao";
    public static final String PKG_WHATSAPP = "com.whatsapp";
    public static final String PKG_YOUKU = "com.youku.phone";
    public static final String PKG_WEWORK = "com.tencent.wework";
    public static final String PKG_GAME_KING_GLORY = "com.tencent.tmgp.sgame";
    public static final String PKG_JD = "com.jingdong.app.mall";
    public static final String PKG_TOP_NEWS = "com.ss.android.article.news";
    public static final String PKG_BARRAGE = "com.blackshark.barrage";
    public static final String PKG_DINGDING = "com.alibaba.android.rimet";
    public static final String PKG_QQLIVE = "com.tencent.qqlive";
    public static final String PKG_IQIYI = "com.qiyi.video";
    public static final String PKG_WEIBO = "com.sina.weibo";
    public static final String PKG_ALIPAY = "com.eg.android.AlipayGphone";



    //-----------------------Text Cache Record------------------------
    public static final String PLACEHOLDER = "icon";
    /**
     * Index constants 0 through 9, declared after the "icon" placeholder text.
     */
    public static final int POSITION_INDEX_ZERO = 0;
    public static final int POSITION_INDEX_ONE = 1;
    public static final int POSITION_INDEX_TWO = 2;
    public static final int POSITION_INDEX_THREE = 3;
    public static final int POSITION_INDEX_FOUR = 4;
    public static final int POSITION_INDEX_FIVE = 5;
    public static final int POSITION_INDEX_SIX = 6;
    public static final int POSITION_INDEX_SEVEN = 7;
    public static final int POSITION_INDEX_EIGHT = 8;
    public static final int POSITION_INDEX_NINE = 9;

    //----------------------------------------broadcast action-----------------------------------------
    public static final String ADD_BARRAGE_BROADCAST_ACTION = "com.blackshark.barrage.GameDockPlugin.ADD_BARRAGEVIEW";
    /**
     * Paired actions: one adds the barrage view and the other removes it.
     */
    public static final String REMOVE_BARRAGE_BROADCAST_ACTION = "com.blackshark.barrage.GameDockPlugin.REMOVE_BARRAGEVIEW";

    //----------------------------------------below settings start-----------------------------------------
    public static final int SWITCH_ON = 1;
    /**
     * Switch codes: 1 is on and 0 is off.
     */
    public static final int SWITCH_OFF = 0;
    /**
     * Chinese bracketed tags meaning voice call and video call, as they appear in notification
     * text.
     */
    public static final String VOICE_CALL_NOTIFICATION_TAG = "[语音通话]";
    public static final String VIDEO_CALL_NOTIFICATION_TAG = "[视频通话]";
    //phone
    public static final String PKG_PHONE = "com.android.server.telecom";
    /**
     * A flag value plus the Chinese texts meaning "in a video call" and "in a voice call".
     */
    public static final int QQ_VOICE_VIDEO_CONNECTED_FLAG = 0x2A;
    public static final String QQ_VIDEO_CALL_CONNECTED = "正在视频通话";
    public static final String QQ_VOICE_CALL_CONNECTED = "正在语音通话";
    public static final String MISSED_CALL_NOTIFICATION_TAG = "missed_call";
    public static final String SYSTEM_DIALOG_REASON_SMART_SWITCH_OFF = "smartswitchoff";
    /**
     * Matches the Android secure setting name that lists the enabled notification listener
     * components.
     */
    public static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    /**
     * Bundle key name for allowing a pending intent to start a background activity.
     */
    public static final String KEY_PENDING_INTENT_BACKGROUND_ACTIVITY_ALLOWED =
            "android.pendingIntent.backgroundActivityAllowed";
    /**
     * Mode codes for starting a background activity: -1 compat, 0 system defined, 1 allowed, 2
     * denied.
     */
    public static final int MODE_BACKGROUND_ACTIVITY_START_COMPAT = -1;
    public static final int MODE_BACKGROUND_ACTIVITY_START_SYSTEM_DEFINED = 0;
    public static final int MODE_BACKGROUND_ACTIVITY_START_ALLOWED = 1;
    public static final int MODE_BACKGROUND_ACTIVITY_START_DENIED = 2;
}
