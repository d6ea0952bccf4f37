/*
 * Reads settings from a remote content provider at one fixed URI through ContentResolver.call, and
 * falls back to the caller's default when the provider returns no bundle. Integer reads use the
 * feature-support method with the key as the call argument. String reads use the preference method
 * with a fixed get command, and pack the key, type and default into the bundle.
 */
package com.xiaomi.barrage.settings;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import com.xiaomi.barrage.utils.Constants;

public class BarragePreferenceStore {
	public static final String PREF_URI = "content://com.miui.securitycenter.remoteprovider"; 
	
	/**
	 * 通过 "isFeatureSupport" 读取整型设置，读取失败时返回默认值
	 */
	public static int getPreferenceInt(String key, int defaultValue, ContentResolver contentResolver) {
		int value = defaultValue;
        Bundle preferBundle = new Bundle();
        preferBundle.putInt(Constants.PREF_DEFAULT_STR, defaultValue);
        // The key itself is the call argument here, and the answer is read back under that same
        // key; a null reply bundle leaves the default in place.
        Bundle receivebundle = callPreference(key, preferBundle, contentResolver);
        if (receivebundle != null) {
            value = receivebundle.getInt(key, defaultValue);
        }
		return value;
	}

	/**
	 * 通过 "callPreference" 读取字符串设置，读取失败时返回默认值
	 */
 	public static String getPreferenceString(String key, String defaultValue, ContentResolver contentResolver){
        String value = defaultValue;
        Bundle bundle = new Bundle();
        // Unlike the integer read, the argument is the fixed get command and the key travels
        // inside the bundle, but the reply is still looked up by the key.
        bundle.putInt(Constants.PREF_TYPE_STR, Constants.PREF_TYPE_STRING);
        bundle.putString(Constants.PREF_KEY_STR, key);
        bundle.putString(Constants.PREF_DEFAULT_STR, defaultValue);
        Bundle resultBundle = callPreferenceForApplicationSwitch(Constants.PREF_GET_STR, bundle, contentResolver);
        if(resultBundle != null){
        	value = resultBundle.getString(key, defaultValue);
        }
        return value;
	}
	 
	/** 
	 * 获取数据
	 * @param getCommand 传给 provider 的参数
	 * @param args bundle
	 * @param contentResolver ContentResolver
	 * */
	private static Bundle callPreference(String getCommand, Bundle args, ContentResolver contentResolver){
		return contentResolver.call(Uri.parse(PREF_URI), Constants.REMOTE_METHOD_NAME_IS_FEATURE_SUPPORT, getCommand, args);
	}

	private static Bundle callPreferenceForApplicationSwitch(String getCommand, Bundle args, ContentResolver contentResolver){
		return contentResolver.call(Uri.parse(PREF_URI), Constants.REMOTE_METHOD_NAME_CALLPREFERENCE, getCommand, args);
	}


	/**
	 * Returns the same provider URI that both calls target, parsed anew on every call.
	 */
	public static Uri getUriFromPreference() {
		return Uri.parse(PREF_URI);
	}
}
