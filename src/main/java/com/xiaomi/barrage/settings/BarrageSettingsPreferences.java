/*
 * Reads and writes barrage settings in two stores. Static methods use the system Settings
 * provider: Secure for the game switch, and Global for the video switch, the current scene and
 * per-package switches. Instance methods use the app's default SharedPreferences through one
 * Editor that every instance setter reuses, putting one value and calling apply. Each getter reads
 * the preferences directly and falls back to a public field or a literal, so the fields act as
 * defaults only while a key is unset. Per-app bubble style, colour position and hide-background
 * keys fall back to those same fields, not to the general stored value.
 */
package com.xiaomi.barrage.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.xiaomi.barrage.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state beyond the preferences handle, its Editor and the fallback fields. Instances
 * built from the same app share one default preferences file, so a value written through one
 * instance is read back by another.
 */
public class BarrageSettingsPreferences {

    /**
     * These strings are the names under which values are stored. Renaming one orphans whatever is
     * already saved under the old name, because every getter would then return its default.
     */
    public static final String KEY_BARRAGE_VIDEO_SCENE_SWITCH = "key_barrage_video_scene_switch";
    public static final String KEY_BARRAGE_CURRENT_SCENE = "key_barrage_current_scene";
    public static final String KEY_BARRAGE_FONT_SIZE_SCALE_LEVEL = "key_barrage_font_size_scale_level";
    public static final String KEY_BARRAGE_FONT_SIZE_SCALE = "key_barrage_scale_size";
    public static final String KEY_BARRAGE_FONT_COLOR = "key_barrage_font_color";
    public static final String KEY_BARRAGE_BACKGROUND_COLOR = "key_barrage_background_color";
    public static final String KEY_BARRAGE_FONT_TYPE = "key_barrage_font_type";
    public static final String KEY_BARRAGE_FONT_SIZE = "key_barrage_font_size";
    public static final String KEY_BARRAGE_FONT_ALPHA_COLOR = "key_barrage_font_alpha_color";
    public static final String KEY_BARRAGE_SPEED_FACTOR = "key_barrage_speed_factor";
    public static final String KEY_SELECTED_COLOR_INDEX_POSITION =  "key_selected_color_index_position";
    public static final String KEY_PICKED_COLOR_VALUE = "key_picked_color_value";
    public static final String KEY_BARRAGE_ROW_NUMBER_POSITION = "key_barrage_row_number_position";
    public static final String KEY_BARRAGE_SHOW_AREA_POSITION = "key_barrage_show_area_position";
    public static final String KEY_BARRAGE_AVAILABLE_NTIFICATION_BLOCKED =  "key_barrage_available_ntification_blocked";
    public static final String KEY_BARRAGE_AVAILABLE_INCALL_REJECTED = "key_barrage_available_incall_rejected";
    public static final String KEY_BARRAGE_QUICK_REPLY_AVAILABLE = "key_barrage_quick_reply_available";
    /**
     * Unlike the other keys, this name is used in Settings.Secure rather than in
     * SharedPreferences. Any other code on the device that reads that secure setting sees the same
     * value.
     */
    public static final String KEY_BARRAGE_GAME_SCENE_SWITCH = "gb_bullet_chat";

    /**
     * Stores 1 for true and 0 for false in Settings.Secure. Writing secure settings needs the
     * WRITE_SECURE_SETTINGS permission; without it the platform throws SecurityException, which is
     * not caught here.
     */
    public static void setGameSceneSwitch(Context context, boolean status) {
        Settings.Secure.putInt(context.getContentResolver(),
                KEY_BARRAGE_GAME_SCENE_SWITCH,
                status ? 1 : 0);
    }

    /**
     * Compares with exactly 1. An absent entry (default 0) or any other number, such as 2, reads
     * as off.
     */
    public static boolean getGameSceneSwitchOpened(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(),
                KEY_BARRAGE_GAME_SCENE_SWITCH,
                0) == 1;
    }

    /**
     * Uses the same 1/0 encoding as the game switch, but in Settings.Global, which is device-wide
     * rather than per user. Writing it also needs WRITE_SECURE_SETTINGS.
     */
    public static void setVideoSceneSwitch(Context context, boolean status) {
        Settings.Global.putInt(context.getContentResolver(),
                KEY_BARRAGE_VIDEO_SCENE_SWITCH,
                status ? 1 : 0);
    }

    /**
     * A missing entry reads as 0, so the video switch is off until something writes 1.
     */
    public static boolean getVideoSceneSwitchOpened(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                KEY_BARRAGE_VIDEO_SCENE_SWITCH,
                0) == 1;
    }

    /**
     * Stores the scene number as given, with no range check. Whatever integer is passed is exactly
     * what getCurrentScene later returns.
     */
    public static void setCurrentScene(Context context, int scene) {
        Settings.Global.putInt(context.getContentResolver(),
                KEY_BARRAGE_CURRENT_SCENE,
                scene);
    }

    /**
     * Returns 0 when no scene has been stored.
     */
    public static int getCurrentScene(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                KEY_BARRAGE_CURRENT_SCENE,
                0);
    }


    public static final String KEY_SELECTED_BUBBLE_STYLE_INDEX_POSITION = "key_selected_bubble_style_index_position";
    public static final String KEY_BARRAGE_BUBBLE_STYLE_HIDE_BACKGROUND = "key_barrage_bubble_style_hide_background";
    /**
     * Created once in the constructor and reused by every instance setter. Each setter calls
     * apply, which updates the in-memory preferences at once and writes to disk in the background.
     * A getter called right after a setter therefore already sees the new value.
     */
    public SharedPreferences.Editor editor;
    /**
     * The default preferences of the Context given to the constructor. Every instance getter reads
     * from here.
     */
    public SharedPreferences mPreference;
    /**
     * Filled in the constructor with three key names, in this order: font-size scale level, speed
     * factor, selected colour index.
     */
    public List<String> mCustomOptions;
    /**
     * These fields are fallback values that getters pass to SharedPreferences as defaults.
     * Changing a field on an instance changes what its getters return for unset keys. The class
     * never writes these fields to storage.
     */
    public float textFontSize = 16f;
    public int textScaleSizeLevel = 2;
    public int speedLevel = 1;
    /**
     * Default returned by getSpeedLevel while no speed factor is stored.
     */
    public float defaultSpeed = 0.5f;
    public float textScaleSize = 1f;
    public int textFontColor = Color.WHITE;
    /**
     * #00FFFFFF has alpha 0, so the default background is fully transparent white.
     */
    public int textFontBackgroundColor = Color.parseColor("#00FFFFFF");
    public float textFontAlpha = 1f;
    public float danmuViewBackGroundAlpha = 0.5f;
    public float textFontType = -1f;
    /**
     * Shared fallback for the general colour index getter and for every per-app colour getter
     * below.
     */
    public int colorSelectedPosition = 0;
    /**
     * Shared fallback for the general bubble style getter and for every per-app bubble style
     * getter below.
     */
    public int bubbleStyleSelectedPosition = 0;
    /**
     * Fallback for every per-app hide-background getter. The general getHideBackgroundSwitchStatus
     * uses a literal false instead.
     */
    public boolean isHideBackground = false;
    /**
     * Defaults when unset: row index 1, show-area index 0.
     */
    public int rowNumberIndex = 1;
    public int showAreaIndex = 0;


    /**
     * The Editor is obtained here once, so every later setter on this instance goes through the
     * same Editor object.
     */
    public BarrageSettingsPreferences(Context context) {
        mPreference = PreferenceManager.getDefaultSharedPreferences(context);
        editor = mPreference.edit();
        mCustomOptions = new ArrayList<>();
        mCustomOptions.add(BarrageSettingsPreferences.KEY_BARRAGE_FONT_SIZE_SCALE_LEVEL);
        mCustomOptions.add(BarrageSettingsPreferences.KEY_BARRAGE_SPEED_FACTOR);
        mCustomOptions.add(BarrageSettingsPreferences.KEY_SELECTED_COLOR_INDEX_POSITION);
    }

    /**
     * Writes only the general hide-background flag. The per-app flags further down use separate
     * keys and are not changed by this.
     */
    public void setHideBackgroundSwitch(boolean value) {
        editor.putBoolean(KEY_BARRAGE_BUBBLE_STYLE_HIDE_BACKGROUND, value);
        editor.apply();
    }

    /**
     * Reads as false when unset.
     */
    public boolean getHideBackgroundSwitchStatus() {
        return mPreference.getBoolean(KEY_BARRAGE_BUBBLE_STYLE_HIDE_BACKGROUND, false);
    }

    public void setBubbleStyleSelectedPosition(int position) {
        editor.putInt(KEY_SELECTED_BUBBLE_STYLE_INDEX_POSITION, position);
        editor.apply();
    }

    /**
     * Reads as 0 (bubbleStyleSelectedPosition) when unset.
     */
    public int getBubbleStyleSelectedPosition() {
        return mPreference.getInt(KEY_SELECTED_BUBBLE_STYLE_INDEX_POSITION, bubbleStyleSelectedPosition);
    }

    /**
     * Stores the raw value. getTextFontSize does not return it as-is but passes it through
     * UiUtils.sp2px first.
     */
    public void setTextFontSize(float value) {
        editor.putFloat(KEY_BARRAGE_FONT_SIZE, value);
        editor.apply();
    }

    // Only kept in memory; not written to the preferences.
    public void setTextScaleSize(float value) {
        // getTextScaleSize prefers a value stored under KEY_BARRAGE_FONT_SIZE_SCALE. This
        // assignment is therefore visible to callers only while that key holds nothing.
        this.textScaleSize = value;
    }

    /**
     * Kept under its own key, separate from the font colour key. Both getters use textFontColor
     * (white) as their default, so before either key is written they return the same colour.
     */
    public void setPickedColorValue(int color) {
        editor.putInt(KEY_PICKED_COLOR_VALUE, color);
        editor.apply();
    }

    public int getPickedColorValue() {
        return mPreference.getInt(KEY_PICKED_COLOR_VALUE, textFontColor);
    }

    public void setTextFontColor(int color) {
        editor.putInt(KEY_BARRAGE_FONT_COLOR, color);
        editor.apply();
    }

    public int getTextFontColor() {
        return mPreference.getInt(KEY_BARRAGE_FONT_COLOR, textFontColor);
    }

    /**
     * Stored as a float. getTextFontType reads it back with -1 as the fallback.
     */
    public void setTextFontType(float value) {
        editor.putFloat(KEY_BARRAGE_FONT_TYPE, value);
        editor.apply();
    }

    public void setBarrageBackgroundColor(int color) {
        editor.putInt(KEY_BARRAGE_BACKGROUND_COLOR, color);
        editor.apply();
    }

    /**
     * Reads as textFontBackgroundColor, transparent white, until a colour is stored.
     */
    public int getBarrageBackgroundColor() {
        return mPreference.getInt(KEY_BARRAGE_BACKGROUND_COLOR, textFontBackgroundColor);
    }


    /**
     * getTextFontAlpha reads this back with a literal 1f fallback rather than the textFontAlpha
     * field. Both are 1 here, so the result is the same until the field changes.
     */
    public void setTextFontAlpha(float value) {
        editor.putFloat(KEY_BARRAGE_FONT_ALPHA_COLOR, value);
        editor.apply();
    }

    public static final String KEY_BARRAGE_VIEW_ALPHA = "key_barrage_view_bg_alpha";
    public void setBarrageViewAlpha(float value) {
        editor.putFloat(KEY_BARRAGE_VIEW_ALPHA, value);
        editor.apply();
    }
    /**
     * The fallback is the literal 1f, independent of the danmuViewBackGroundAlpha field.
     */
    public float getBarrageViewAlpha() {
        return mPreference.getFloat(KEY_BARRAGE_VIEW_ALPHA, 1f);
    }

    /**
     * Reads the stored size (16 when unset) and returns the result of UiUtils.sp2px applied to it.
     * For example, after setTextFontSize(20) this returns sp2px(context, 20), not 20.
     */
    public float getTextFontSize(Context context) {
        return UiUtils.sp2px(context, mPreference.getFloat(KEY_BARRAGE_FONT_SIZE, textFontSize));
    }

    /**
     * No setter in this class writes KEY_BARRAGE_FONT_SIZE_SCALE, so the result is the in-memory
     * textScaleSize unless another writer has stored that key.
     */
    public float getTextScaleSize() {
        return mPreference.getFloat(KEY_BARRAGE_FONT_SIZE_SCALE, textScaleSize);
    }

    public float getTextFontType() {
        return mPreference.getFloat(KEY_BARRAGE_FONT_TYPE, textFontType);
    }

    /**
     * Reads the key written by setTextFontAlpha; returns 1 when unset.
     */
    public float getTextFontAlpha() {
        return mPreference.getFloat(KEY_BARRAGE_FONT_ALPHA_COLOR, 1f);
    }

    /**
     * Writes the general colour index. The per-app colour keys below are independent of it.
     */
    public void setDefaultEditColorPickedPosition(int position) {
        editor.putInt(KEY_SELECTED_COLOR_INDEX_POSITION, position);
        editor.apply();
    }

    public int getDefaultEditColorPickedPosition() {
        return mPreference.getInt(KEY_SELECTED_COLOR_INDEX_POSITION, colorSelectedPosition);
    }

    /**
     * Returns the row index, 1 when unset. The value is stored as an int, so a float under this
     * key would make getInt throw ClassCastException.
     */
    public int getRowNumberIndex() {
        return mPreference.getInt(KEY_BARRAGE_ROW_NUMBER_POSITION, rowNumberIndex);
    }

    public void setRowNumberIndex(int index) {
        editor.putInt(KEY_BARRAGE_ROW_NUMBER_POSITION, index);
        editor.apply();
    }

    /**
     * Returns the show-area index, 0 when unset.
     */
    public int getShowAreaIndex() {
        return mPreference.getInt(KEY_BARRAGE_SHOW_AREA_POSITION, showAreaIndex);
    }

    public void setShowAreaIndex(int index) {
        editor.putInt(KEY_BARRAGE_SHOW_AREA_POSITION, index);
        editor.apply();
    }

    /**
     * Returns the font size level, 2 when unset. This key is also one of the names held in
     * mCustomOptions.
     */
    public int getTextSizeLevel() {
        return mPreference.getInt(KEY_BARRAGE_FONT_SIZE_SCALE_LEVEL, textScaleSizeLevel);
    }

    public void setTextSizeLevel(int level) {
        editor.putInt(KEY_BARRAGE_FONT_SIZE_SCALE_LEVEL, level);
        editor.apply();
    }

    /**
     * Returns a float: 0.5 when unset, otherwise whatever either setSpeedLevel overload stored.
     * The key must always hold a float, or getFloat throws ClassCastException.
     */
    public float getSpeedLevel() {
        return mPreference.getFloat(KEY_BARRAGE_SPEED_FACTOR, defaultSpeed);
    }

    /**
     * Stores the level as a float under the speed key, the type getSpeedLevel reads.
     */
    public void setSpeedLevel(int level) {
        // The int argument widens to float, so level 3 is stored and later read back as 3.0f.
        editor.putFloat(KEY_BARRAGE_SPEED_FACTOR, level);
        editor.apply();
    }

    /**
     * Java picks this overload for float arguments and the other one for int arguments. Both write
     * the same key with putFloat.
     */
    public void setSpeedLevel(float level) {
        editor.putFloat(KEY_BARRAGE_SPEED_FACTOR, level);
        editor.apply();
    }

    /**
     * putBoolean unboxes the Boolean, so passing null throws NullPointerException. The same holds
     * for the other two Boolean setters below.
     */
    public void setNotificationBlockedBarrageEnable(Context context, Boolean enable) {
        editor.putBoolean(KEY_BARRAGE_AVAILABLE_NTIFICATION_BLOCKED, enable);
        editor.apply();
    }

    /**
     * Off when unset, unlike the in-call and quick-reply flags, which default to on.
     */
    public boolean getNotificationBlockedBarrageEnable(Context context) {
        return mPreference.getBoolean(KEY_BARRAGE_AVAILABLE_NTIFICATION_BLOCKED, false);
    }

    public void setInCallRejectedBarrageEnable(Context context, Boolean enable) {
        editor.putBoolean(KEY_BARRAGE_AVAILABLE_INCALL_REJECTED, enable);
        editor.apply();
    }

    /**
     * On when unset.
     */
    public boolean getInCallRejectedBarrageEnable(Context context) {
        return mPreference.getBoolean(KEY_BARRAGE_AVAILABLE_INCALL_REJECTED, true);
    }


    public void setQuickReplyEnable(Context context, Boolean enable) {
        editor.putBoolean(KEY_BARRAGE_QUICK_REPLY_AVAILABLE, enable);
        editor.apply();
    }

    /**
     * On when unset.
     */
    public boolean getQuickReplyEnable(Context context) {
        return mPreference.getBoolean(KEY_BARRAGE_QUICK_REPLY_AVAILABLE, true);
    }


    /**
     * Reads any Global setting whose name the caller supplies and treats an absent entry as on
     * (default 1), the opposite default from the video switch. Only exactly 1 counts as on.
     */
    public static boolean isSupportPackageOpened(Context context, String name) {
        return Settings.Global.getInt(context.getContentResolver(), name, 1) == 1;
    }

    /**
     * Writes 1 or 0 under the caller's name in Settings.Global. Like the other Global writes, it
     * needs WRITE_SECURE_SETTINGS.
     */
    public static void setSupportPackageSwitchValue(Context context, String name, boolean checked) {
        Settings.Global.putInt(context.getContentResolver(), name, checked ? 1 : 0);
    }

    /**
     * Per-app bubble style positions: each app has its own key and its own setter and getter.
     * Every getter falls back to bubbleStyleSelectedPosition (0), not to the value stored by
     * setBubbleStyleSelectedPosition, so an app does not inherit the general choice until its own
     * key is written.
     */
    public static final String KEY_BUBBLE_STYLE_POSITION_MMS = "key_bubble_style_position_mms";
    public void setBubbleStyleSelectedPositionMms(int position) {
        editor.putInt(KEY_BUBBLE_STYLE_POSITION_MMS, position);
        editor.apply();
    }
    public int getBubbleStyleSelectedPositionMms() {
        return mPreference.getInt(KEY_BUBBLE_STYLE_POSITION_MMS, bubbleStyleSelectedPosition);
    }

    public static final String KEY_BUBBLE_STYLE_POSITION_WECHAT = "key_bubble_style_position_wechat";
    public void setBubbleStyleSelectedPositionWechat(int position) {
        editor.putInt(KEY_BUBBLE_STYLE_POSITION_WECHAT, position);
        editor.apply();
    }
    public int getBubbleStyleSelectedPositionWechat() {
        return mPreference.getInt(KEY_BUBBLE_STYLE_POSITION_WECHAT, bubbleStyleSelectedPosition);
    }

    public static final String KEY_BUBBLE_STYLE_POSITION_QQ = "key_bubble_style_position_qq";
    public void setBubbleStyleSelectedPositionQQ(int position) {
        editor.putInt(KEY_BUBBLE_STYLE_POSITION_QQ, position);
        editor.apply();
    }
    public int getBubbleStyleSelectedPositionQQ() {
        return mPreference.getInt(KEY_BUBBLE_STYLE_POSITION_QQ, bubbleStyleSelectedPosition);
    }

    public static final String KEY_BUBBLE_STYLE_POSITION_WEIBO = "key_bubble_style_position_weibo";
    public void setBubbleStyleSelectedPositionWeibo(int position) {
        editor.putInt(KEY_BUBBLE_STYLE_POSITION_WEIBO, position);
        editor.apply();
    }
    public int getBubbleStyleSelectedPositionWeibo() {
        return mPreference.getInt(KEY_BUBBLE_STYLE_POSITION_WEIBO, bubbleStyleSelectedPosition);
    }

    public static final String KEY_BUBBLE_STYLE_POSITION_WEWORK = "key_bubble_style_position_wework";
    public void setBubbleStyleSelectedPositionWework(int position) {
        editor.putInt(KEY_BUBBLE_STYLE_POSITION_WEWORK, position);
        editor.apply();
    }
    public int getBubbleStyleSelectedPositionWework() {
        return mPreference.getInt(KEY_BUBBLE_STYLE_POSITION_WEWORK, bubbleStyleSelectedPosition);
    }

    public static final String KEY_BUBBLE_STYLE_POSITION_DINGDING = "key_bubble_style_position_dingding";
    public void setBubbleStyleSelectedPositionDingDing(int position) {
        editor.putInt(KEY_BUBBLE_STYLE_POSITION_DINGDING, position);
        editor.apply();
    }
    public int getBubbleStyleSelectedPositionDingDing() {
        return mPreference.getInt(KEY_BUBBLE_STYLE_POSITION_DINGDING, bubbleStyleSelectedPosition);
    }

    public static final String KEY_BUBBLE_STYLE_POSITION_ALIPAY = "key_bubble_style_position_alipay";
    public void setBubbleStyleSelectedPositionAlipay(int position) {
        editor.putInt(KEY_BUBBLE_STYLE_POSITION_ALIPAY, position);
        editor.apply();
    }
    public int getBubbleStyleSelectedPositionAlipay() {
        return mPreference.getInt(KEY_BUBBLE_STYLE_POSITION_ALIPAY, bubbleStyleSelectedPosition);
    }

    public static final String KEY_BUBBLE_STYLE_POSITION_TAOBAO = "key_bubble_style_position_taobao";
    public void setBubbleStyleSelectedPositionTaobao(int position) {
        editor.putInt(KEY_BUBBLE_STYLE_POSITION_TAOBAO, position);
        editor.apply();
    }
    public int getBubbleStyleSelectedPositionTaobao() {
        return mPreference.getInt(KEY_BUBBLE_STYLE_POSITION_TAOBAO, bubbleStyleSelectedPosition);
    }

    public static final String KEY_BUBBLE_STYLE_POSITION_JD = "key_bubble_style_position_jd";
    public void setBubbleStyleSelectedPositionJd(int position) {
        editor.putInt(KEY_BUBBLE_STYLE_POSITION_JD, position);
        editor.apply();
    }
    public int getBubbleStyleSelectedPositionJd() {
        return mPreference.getInt(KEY_BUBBLE_STYLE_POSITION_JD, bubbleStyleSelectedPosition);
    }

    public static final String KEY_BUBBLE_STYLE_POSITION_TOPNEWS = "key_bubble_style_position_topnews";
    public void setBubbleStyleSelectedPositionTopNews(int position) {
        editor.putInt(KEY_BUBBLE_STYLE_POSITION_TOPNEWS, position);
        editor.apply();
    }
    public int getBubbleStyleSelectedPositionTopNews() {
        return mPreference.getInt(KEY_BUBBLE_STYLE_POSITION_TOPNEWS, bubbleStyleSelectedPosition);
    }

    public static final String KEY_BUBBLE_STYLE_POSITION_QQLIVE = "key_bubble_style_position_qqlive";
    public void setBubbleStyleSelectedPositionQQLive(int position) {
        editor.putInt(KEY_BUBBLE_STYLE_POSITION_QQLIVE, position);
        editor.apply();
    }
    public int getBubbleStyleSelectedPositionQQLive() {
        return mPreference.getInt(KEY_BUBBLE_STYLE_POSITION_QQLIVE, bubbleStyleSelectedPosition);
    }

    public static final String KEY_BUBBLE_STYLE_POSITION_IQIYI = "key_bubble_style_position_iqiyi";
    public void setBubbleStyleSelectedPositionIqiyi(int position) {
        editor.putInt(KEY_BUBBLE_STYLE_POSITION_IQIYI, position);
        editor.apply();
    }
    public int getBubbleStyleSelectedPositionIqiyi() {
        return mPreference.getInt(KEY_BUBBLE_STYLE_POSITION_IQIYI, bubbleStyleSelectedPosition);
    }

    /**
     * Last bubble style entry. Adding an app means a new key plus a setter and getter of this
     * shape, using the same fallback field.
     */
    public static final String KEY_BUBBLE_STYLE_POSITION_YOUKU = "key_bubble_style_position_youku";
    public void setBubbleStyleSelectedPositionYouku(int position) {
        editor.putInt(KEY_BUBBLE_STYLE_POSITION_YOUKU, position);
        editor.apply();
    }
    public int getBubbleStyleSelectedPositionYouku() {
        return mPreference.getInt(KEY_BUBBLE_STYLE_POSITION_YOUKU, bubbleStyleSelectedPosition);
    }

    /**
     * Per-app colour positions. Each getter falls back to colorSelectedPosition (0), not to the
     * general index stored by setDefaultEditColorPickedPosition.
     */
    public static final String KEY_COLOR_PICKED_POSITION_MMS = "key_color_picked_position_mms";
    public void setColorPickedPositionMms(int position) {
        editor.putInt(KEY_COLOR_PICKED_POSITION_MMS, position);
        editor.apply();
    }
    public int getColorPickedPositionMms() {
        return mPreference.getInt(KEY_COLOR_PICKED_POSITION_MMS, colorSelectedPosition);
    }

    public static final String KEY_COLOR_PICKED_POSITION_WECHAT = "key_color_picked_position_wechat";
    public void setColorPickedPositionWechat(int position) {
        editor.putInt(KEY_COLOR_PICKED_POSITION_WECHAT, position);
        editor.apply();
    }
    public int getColorPickedPositionWechat() {
        return mPreference.getInt(KEY_COLOR_PICKED_POSITION_WECHAT, colorSelectedPosition);
    }

    public static final String KEY_COLOR_PICKED_POSITION_QQ = "key_color_picked_position_qq";
    public void setColorPickedPositionQQ(int position) {
        editor.putInt(KEY_COLOR_PICKED_POSITION_QQ, position);
        editor.apply();
    }
    public int getColorPickedPositionQQ() {
        return mPreference.getInt(KEY_COLOR_PICKED_POSITION_QQ, colorSelectedPosition);
    }

    public static final String KEY_COLOR_PICKED_POSITION_WEIBO = "key_color_picked_position_weibo";
    public void setColorPickedPositionWeibo(int position) {
        editor.putInt(KEY_COLOR_PICKED_POSITION_WEIBO, position);
        editor.apply();
    }
    public int getColorPickedPositionWeibo() {
        return mPreference.getInt(KEY_COLOR_PICKED_POSITION_WEIBO, colorSelectedPosition);
    }

    public static final String KEY_COLOR_PICKED_POSITION_WEWORK = "key_color_picked_position_wework";
    public void setColorPickedPositionWework(int position) {
        editor.putInt(KEY_COLOR_PICKED_POSITION_WEWORK, position);
        editor.apply();
    }
    public int getColorPickedPositionWework() {
        return mPreference.getInt(KEY_COLOR_PICKED_POSITION_WEWORK, colorSelectedPosition);
    }

    public static final String KEY_COLOR_PICKED_POSITION_DINGDING = "key_color_picked_position_dingding";
    public void setColorPickedPositionDingDing(int position) {
        editor.putInt(KEY_COLOR_PICKED_POSITION_DINGDING, position);
        editor.apply();
    }
    public int getColorPickedPositionDingDing() {
        return mPreference.getInt(KEY_COLOR_PICKED_POSITION_DINGDING, colorSelectedPosition);
    }

    public static final String KEY_COLOR_PICKED_POSITION_ALIPAY = "key_color_picked_position_alipay";
    public void setColorPickedPositionAlipay(int position) {
        editor.putInt(KEY_COLOR_PICKED_POSITION_ALIPAY, position);
        editor.apply();
    }
    public int getColorPickedPositionAlipay() {
        return mPreference.getInt(KEY_COLOR_PICKED_POSITION_ALIPAY, colorSelectedPosition);
    }

    public static final String KEY_COLOR_PICKED_POSITION_TAOBAO = "key_color_picked_position_taobao";
    public void setColorPickedPositionTaobao(int position) {
        editor.putInt(KEY_COLOR_PICKED_POSITION_TAOBAO, position);
        editor.apply();
    }
    public int getColorPickedPositionTaobao() {
        return mPreference.getInt(KEY_COLOR_PICKED_POSITION_TAOBAO, colorSelectedPosition);
    }

    public static final String KEY_COLOR_PICKED_POSITION_JD = "key_color_picked_position_jd";
    public void setColorPickedPositionJd(int position) {
        editor.putInt(KEY_COLOR_PICKED_POSITION_JD, position);
        editor.apply();
    }
    public int getColorPickedPositionJd() {
        return mPreference.getInt(KEY_COLOR_PICKED_POSITION_JD, colorSelectedPosition);
    }

    public static final String KEY_COLOR_PICKED_POSITION_TOPNEWS = "key_color_picked_position_topnews";
    public void setColorPickedPositionTopNews(int position) {
        editor.putInt(KEY_COLOR_PICKED_POSITION_TOPNEWS, position);
        editor.apply();
    }
    public int getColorPickedPositionTopNews() {
        return mPreference.getInt(KEY_COLOR_PICKED_POSITION_TOPNEWS, colorSelectedPosition);
    }

    public static final String KEY_COLOR_PICKED_POSITION_QQLIVE = "key_color_picked_position_qqlive";
    public void setColorPickedPositionQQLive(int position) {
        editor.putInt(KEY_COLOR_PICKED_POSITION_QQLIVE, position);
        editor.apply();
    }
    public int getColorPickedPositionQQLive() {
        return mPreference.getInt(KEY_COLOR_PICKED_POSITION_QQLIVE, colorSelectedPosition);
    }

    public static final String KEY_COLOR_PICKED_POSITION_IQIYI = "key_color_picked_position_iqiyi";
    public void setColorPickedPositionIqiyi(int position) {
        editor.putInt(KEY_COLOR_PICKED_POSITION_IQIYI, position);
        editor.apply();
    }
    public int getColorPickedPositionIqiyi() {
        return mPreference.getInt(KEY_COLOR_PICKED_POSITION_IQIYI, colorSelectedPosition);
    }

    /**
     * Last colour entry; it follows the same key-plus-setter-and-getter shape.
     */
    public static final String KEY_COLOR_PICKED_POSITION_YOUKU = "key_color_picked_position_youku";
    public void setColorPickedPositionYouku(int position) {
        editor.putInt(KEY_COLOR_PICKED_POSITION_YOUKU, position);
        editor.apply();
    }
    public int getColorPickedPositionYouku() {
        return mPreference.getInt(KEY_COLOR_PICKED_POSITION_YOUKU, colorSelectedPosition);
    }

    /**
     * Per-app hide-background flags. Each getter falls back to isHideBackground (false), not to
     * the general flag from setHideBackgroundSwitch, so toggling the general switch leaves these
     * unchanged.
     */
    public static final String KEY_HIDE_BACKGROUND_MMS = "key_hide_background_mms";
    public void setIsHideBackgroundMms(boolean enable) {
        editor.putBoolean(KEY_HIDE_BACKGROUND_MMS, enable);
        editor.apply();
    }
    public boolean getIsHideBackgroundMms() {
        return mPreference.getBoolean(KEY_HIDE_BACKGROUND_MMS, isHideBackground);
    }

    public static final String KEY_HIDE_BACKGROUND_WECHAT = "key_hide_background_wechat";
    public void setIsHideBackgroundWechat(boolean enable) {
        editor.putBoolean(KEY_HIDE_BACKGROUND_WECHAT, enable);
        editor.apply();
    }
    public boolean getIsHideBackgroundWechat() {
        return mPreference.getBoolean(KEY_HIDE_BACKGROUND_WECHAT, isHideBackground);
    }

    public static final String KEY_HIDE_BACKGROUND_QQ = "key_hide_background_qq";
    public void setIsHideBackgroundQQ(boolean enable) {
        editor.putBoolean(KEY_HIDE_BACKGROUND_QQ, enable);
        editor.apply();
    }
    public boolean getIsHideBackgroundQQ() {
        return mPreference.getBoolean(KEY_HIDE_BACKGROUND_QQ, isHideBackground);
    }

    public static final String KEY_HIDE_BACKGROUND_WEIBO = "key_hide_background_weibo";
    public void setIsHideBackgroundWeibo(boolean enable) {
        editor.putBoolean(KEY_HIDE_BACKGROUND_WEIBO, enable);
        editor.apply();
    }
    public boolean getIsHideBackgroundWeibo() {
        return mPreference.getBoolean(KEY_HIDE_BACKGROUND_WEIBO, isHideBackground);
    }

    public static final String KEY_HIDE_BACKGROUND_WEWORK = "key_hide_background_wework";
    public void setIsHideBackgroundWework(boolean enable) {
        editor.putBoolean(KEY_HIDE_BACKGROUND_WEWORK, enable);
        editor.apply();
    }
    public boolean getIsHideBackgroundWework() {
        return mPreference.getBoolean(KEY_HIDE_BACKGROUND_WEWORK, isHideBackground);
    }

    public static final String KEY_HIDE_BACKGROUND_DINGDING = "key_hide_background_dingding";
    public void setIsHideBackgroundDingDing(boolean enable) {
        editor.putBoolean(KEY_HIDE_BACKGROUND_DINGDING, enable);
        editor.apply();
    }
    public boolean getIsHideBackgroundDingDing() {
        return mPreference.getBoolean(KEY_HIDE_BACKGROUND_DINGDING, isHideBackground);
    }

    public static final String KEY_HIDE_BACKGROUND_ALIPAY = "key_hide_background_alipay";
    public void setIsHideBackgroundAlipay(boolean enable) {
        editor.putBoolean(KEY_HIDE_BACKGROUND_ALIPAY, enable);
        editor.apply();
    }
    public boolean getIsHideBackgroundAlipay() {
        return mPreference.getBoolean(KEY_HIDE_BACKGROUND_ALIPAY, isHideBackground);
    }

    public static final String KEY_HIDE_BACKGROUND_TAOBAO = "key_hide_background_taobao";
    public void setIsHideBackgroundTaobao(boolean enable) {
        editor.putBoolean(KEY_HIDE_BACKGROUND_TAOBAO, enable);
        editor.apply();
    }
    public boolean getIsHideBackgroundTaobao() {
        return mPreference.getBoolean(KEY_HIDE_BACKGROUND_TAOBAO, isHideBackground);
    }

    public static final String KEY_HIDE_BACKGROUND_JD = "key_hide_background_jd";
    public void setIsHideBackgroundJd(boolean enable) {
        editor.putBoolean(KEY_HIDE_BACKGROUND_JD, enable);
        editor.apply();
    }
    public boolean getIsHideBackgroundJd() {
        return mPreference.getBoolean(KEY_HIDE_BACKGROUND_JD, isHideBackground);
    }

    public static final String KEY_HIDE_BACKGROUND_TOPNEWS = "key_hide_background_topnews";
    public void setIsHideBackgroundTopNews(boolean enable) {
        editor.putBoolean(KEY_HIDE_BACKGROUND_TOPNEWS, enable);
        editor.apply();
    }
    public boolean getIsHideBackgroundTopNews() {
        return mPreference.getBoolean(KEY_HIDE_BACKGROUND_TOPNEWS, isHideBackground);
    }

    public static final String KEY_HIDE_BACKGROUND_QQLIVE = "key_hide_background_qqlive";
    public void setIsHideBackgroundQQLive(boolean enable) {
        editor.putBoolean(KEY_HIDE_BACKGROUND_QQLIVE, enable);
        editor.apply();
    }
    public boolean getIsHideBackgroundQQLive() {
        return mPreference.getBoolean(KEY_HIDE_BACKGROUND_QQLIVE, isHideBackground);
    }

    public static final String KEY_HIDE_BACKGROUND_IQIYI = "key_hide_background_iqiyi";
    public void setIsHideBackgroundIqiyi(boolean enable) {
        editor.putBoolean(KEY_HIDE_BACKGROUND_IQIYI, enable);
        editor.apply();
    }
    public boolean getIsHideBackgroundIqiyi() {
        return mPreference.getBoolean(KEY_HIDE_BACKGROUND_IQIYI, isHideBackground);
    }

    /**
     * Final per-app flag. Like the rest it is written with apply, so the new value can be read at
     * once while the disk write finishes later.
     */
    public static final String KEY_HIDE_BACKGROUND_YOUKU = "key_hide_background_youku";
    public void setIsHideBackgroundYouku(boolean enable) {
        editor.putBoolean(KEY_HIDE_BACKGROUND_YOUKU, enable);
        editor.apply();
    }
    /**
     * Reads as false when unset.
     */
    public boolean getIsHideBackgroundYouku() {
        return mPreference.getBoolean(KEY_HIDE_BACKGROUND_YOUKU, isHideBackground);
    }
}
