/*
 * Saves string lists in a private SharedPreferences file as one JSON string per tag, and reads
 * them back with Gson.
 */
package com.renvarel.piaoshu.common.shapedpreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 以json保存字符串列表
 */
public class ListDataSave {

	private SharedPreferences preferences;

	public ListDataSave(Context context, String preferenceName) {
		preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
	}

	public void setDataList(String tag, List<String> datalist) {
		// apply writes to disk in the background, but the new value is visible to getDataList at
		// once.
		preferences.edit().putString(tag, new Gson().toJson(datalist)).apply();
	}

	public List<String> getDataList(String tag) {
		String json = preferences.getString(tag, null);
		// A tag that was never saved gives a new empty list instead of null.
		if (json == null) {
			return new ArrayList<String>();
		}
		return new Gson().fromJson(json, new TypeToken<List<String>>() {
		}.getType());
	}
}
