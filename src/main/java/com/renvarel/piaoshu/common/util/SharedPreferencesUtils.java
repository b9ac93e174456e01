/*
 * Wraps one private SharedPreferences file chosen by name. put picks the typed setter from the
 * value's runtime class and writes asynchronously with apply. get picks the typed getter from the
 * default's class, so a key should be read with a default of the same type it was written with.
 */
package com.renvarel.piaoshu.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写，按默认值的类型存取
 */
public class SharedPreferencesUtils {

	private SharedPreferences sp;

	public SharedPreferencesUtils(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void put(String key, Object object) {
		SharedPreferences.Editor editor = sp.edit();
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Any other type, including null, is stored as its String.valueOf text, so a Double
			// 1.5 becomes "1.5" and null becomes "null".
			editor.putString(key, String.valueOf(object));
		}
		editor.apply();
	}

	public Object get(String key, Object defaultObject) {
		if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// A String or null default falls through to here and reads the key as a string.
		return sp.getString(key, (String) defaultObject);
	}

	public void clear() {
		sp.edit().clear().apply();
	}
}
