/*
 * Stand-in for the security centre's remote provider (authority
 * com.miui.securitycenter.remoteprovider), which only the maker's phones have installed. Written
 * from BarragePreferenceStore: "isFeatureSupport" (key as arg, Bundle{default}) answers
 * Bundle{key: int}; "callPreference" "GET" (Bundle{type 2, key, default}) answers
 * Bundle{key: string}; "callPreference" "SET" (Bundle{type, key, value}; type 2 a string, else an
 * int) stores the value and notifies content://com.miui.securitycenter.remoteprovider/<key>.
 */
package com.miui.securitycenter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteProvider extends ContentProvider {
    public static final String AUTHORITY = "com.miui.securitycenter.remoteprovider";
    private static final int TYPE_STRING = 2;

    private final Map<String, Object> mValues = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        String key = extras.getString("key");
        synchronized (mValues) {
            if ("isFeatureSupport".equals(method)) {
                Object value = mValues.get(arg);
                result.putInt(arg, value instanceof Integer ? (Integer) value : extras.getInt("default"));
                return result;
            }
            if ("GET".equals(arg)) {
                Object value = mValues.get(key);
                result.putString(key, value instanceof String ? (String) value : extras.getString("default"));
                return result;
            }
            mValues.put(key, extras.getInt("type") == TYPE_STRING ? extras.getString("value")
                    : (Object) extras.getInt("value"));
        }
        getContext().getContentResolver().notifyChange(Uri.parse("content://" + AUTHORITY + "/" + key), null);
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
}
