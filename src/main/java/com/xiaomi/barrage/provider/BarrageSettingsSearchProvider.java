/*
 * Lists the app's entries for a settings search through a ContentProvider. Its query ignores its
 * arguments and returns one cursor row per item built by prepareData. RawData carries the values
 * that query copies into the SearchContract columns. The write and type methods do nothing and
 * return null or 0. prepareData reads strings through getContext(), so the provider must be
 * attached to a context.
 */
package com.xiaomi.barrage.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.xiaomi.barrage.R;
import com.xiaomi.barrage.utils.SearchContract;

import java.util.ArrayList;
import java.util.List;

/*
 * 设置搜索功能
 */
public class BarrageSettingsSearchProvider extends ContentProvider {

    public static final String TAG = "MiBarrage";
    public static final String TARGET_PACKAGE = "com.xiaomi.barrage";

    /**
     * One search result. summary fills both summaryOn and summaryOff, and null fields become null
     * cells.
     */
    class RawData {
        String title;
        String intentAction;
        String intentTargetPackage;
        String intentTargetClass;
        String extra;
        String summary;
        String keywords;

        public RawData(String title, String intentAction, String intentTargetPackage,
                       String intentTargetClass, String extra, String summary, String keywords) {
            this.title = title;
            this.intentAction = intentAction;
            this.intentTargetPackage = intentTargetPackage;
            this.intentTargetClass = intentTargetClass;
            this.extra = extra;
            this.summary = summary;
            this.keywords = keywords;
        }
    }

    @Override
    public boolean onCreate() {
        // No setup happens here; query builds everything on demand.
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // The uri, projection, selection and sortOrder are not consulted. Every call rebuilds the
        // list and returns all of its rows.
        MatrixCursor cursor = new MatrixCursor(SearchContract.SEARCH_RESULT_COLUMNS);
        List<RawData> rawDataList = prepareData();
        for (int i = 0; i < rawDataList.size(); ++i) {
            RawData item = rawDataList.get(i);

            cursor.newRow()
                    .add("title", item.title)
                    .add("intentAction", item.intentAction)
                    .add("intentTargetPackage",
                            item.intentTargetPackage)
                    .add("intentTargetClass", item.intentTargetClass)
                    .add("summaryOn", item.summary)
                    .add("summaryOff", item.summary)
                    .add("keywords", item.keywords)
                    .add("extras", item.extra);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * 次级条目在设置中的位置
     * <p>
     * 某些条目在设置中不好区分一级目录，以下面的例子做区分：
     * Result1 "游戏空间-游戏助手-弹幕管家"
     * Result2 "弹幕管家"
     */
    public List<RawData> prepareData() {
        Log.d(TAG, "prepare data for settings search");
        // The summary is a slash-separated location path, built from three localized strings as
        // game space, then game assistant, then app name.
        String position = getContext().getString(R.string.game_space) + "/";
        List<RawData> rawDataList = new ArrayList<>();
        // The title is the app name and the target is BarrageMainActivity in TARGET_PACKAGE. The
        // intent action, extra and keywords are null.
        RawData item = new RawData(getContext().getString(R.string.barrage_app_name),
                null, TARGET_PACKAGE,
                "com.xiaomi.barrage.ui.activity.BarrageMainActivity", null,
                position + getContext().getString(R.string.game_assistant) +
                        "/" + getContext().getString(R.string.barrage_app_name),
                null);
        rawDataList.add(item);
        // The list always holds exactly one item.
        return rawDataList;
    }
}
