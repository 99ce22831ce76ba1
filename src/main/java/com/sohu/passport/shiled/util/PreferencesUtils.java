/*
 * Reads and writes single string values in a named SharedPreferences file opened in private mode.
 * Each call looks the file up by name.
 */
package com.sohu.passport.shiled.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写
 */
public class PreferencesUtils {

	public static String getStringPreference(Context context, String name, String key, String defaultValue) {
		// If the key has never been written, the call returns defaultValue.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public static void setStringPreferences(Context context, String name, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes to storage synchronously before returning, so a read made right after sees
		// the value. Its boolean result is not checked.
		editor.commit();
	}
}
