/*
 * Settings screen for barrages. The two scene switches write straight to
 * BarrageSettingsPreferences, the colour grid records each pick both in Settings.System and in
 * this process's preferences, and the preview button sends sample texts to a barrage window that
 * onCreate adds and onDestroy takes down.
 */
package com.xiaomi.barrage.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.GridView;
import android.widget.Switch;

import com.xiaomi.barrage.R;
import com.xiaomi.barrage.settings.BarrageSettingsPreferences;
import com.xiaomi.barrage.ui.adapter.ColorPickerAdapter;
import com.xiaomi.barrage.utils.BarrageWindowUtils;
import com.xiaomi.barrage.utils.UiUtils;

/**
 * The barrage settings screen, opened from the launcher and from the settings search entry: the
 * scene switches, the barrage colour and a preview barrage in that colour.
 */
public class BarrageMainActivity extends Activity {
    public static final String TAG = "MiBarrage";

    private BarrageSettingsPreferences mPreferences;
    private ColorPickerAdapter mColorPickerAdapter;
    private BarrageWindowUtils mPreviewWindowUtils;
    /**
     * Sample texts from resources; the preview cycles through them in order.
     */
    private String[] mPreviewTexts;
    /**
     * Counts preview clicks; its remainder by the number of texts picks the sample, so with three
     * texts the clicks show texts 0, 1, 2, 0.
     */
    private int mPreviewCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        mPreferences = new BarrageSettingsPreferences(this);

        // Without notification access the listener service gets no notifications at all.
        if (!UiUtils.isNotificationPermissionEnabled(this)) {
            Log.d(TAG, "notification access not granted, open its settings");
            // Runs on every onCreate while access is missing, so each visit to the screen opens
            // the access settings again.
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        }

        Switch gameSwitch = (Switch) findViewById(R.id.game_scene_switch);
        // Each switch starts from the stored value and writes every change back at once; nothing
        // waits for the screen to close.
        gameSwitch.setChecked(BarrageSettingsPreferences.getGameSceneSwitchOpened(this));
        gameSwitch.setOnCheckedChangeListener((view, checked) ->
                BarrageSettingsPreferences.setGameSceneSwitch(this, checked));
        Switch videoSwitch = (Switch) findViewById(R.id.video_scene_switch);
        videoSwitch.setChecked(BarrageSettingsPreferences.getVideoSceneSwitchOpened(this));
        videoSwitch.setOnCheckedChangeListener((view, checked) ->
                BarrageSettingsPreferences.setVideoSceneSwitch(this, checked));

        GridView colorGrid = (GridView) findViewById(R.id.color_grid);
        // Seeded with the stored position so the last picked colour shows as selected.
        mColorPickerAdapter = new ColorPickerAdapter(this, mPreferences.getDefaultEditColorPickedPosition());
        colorGrid.setAdapter(mColorPickerAdapter);
        colorGrid.setOnItemClickListener((parent, view, position, id) -> {
            // The grid's selection is updated before the pick is stored anywhere.
            mColorPickerAdapter.onItemSelect(position);
            // The service copies this into its preferences through its observer; this process's
            // preferences take it at once for the preview.
            Settings.System.putInt(getContentResolver(),
                    BarrageSettingsPreferences.KEY_SELECTED_COLOR_INDEX_POSITION, position);
            mPreferences.setDefaultEditColorPickedPosition(position);
            Log.d(TAG, "barrage colour picked: " + position);
        });

        mPreviewTexts = getResources().getStringArray(R.array.danmu_preview_text_default);
        mPreviewWindowUtils = new BarrageWindowUtils(this, 1);
        // Added once here and kept until onDestroy, so previews reuse one window.
        mPreviewWindowUtils.addView();
        findViewById(R.id.danmu_preview).setOnClickListener(view ->
                mPreviewWindowUtils.sendBarrage(mPreviewTexts[mPreviewCount++ % mPreviewTexts.length], false));
    }

    @Override
    protected void onDestroy() {
        // The window added in onCreate is removed, then its barrage drawing released, before the
        // activity goes.
        mPreviewWindowUtils.removeAllWindow();
        mPreviewWindowUtils.releaseDrawBarrage();
        super.onDestroy();
    }
}
