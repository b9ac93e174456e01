/*
 * Stores and reads expert share entries in a single SQLite table, with each entry carried as a
 * string map keyed by the column-name constants. The save methods copy those keys into
 * ContentValues and insert rows, getExpertShareList turns every row back into a map with the same
 * keys, and delExpertShareDB empties the table. All methods get their database from the per-user
 * ExpertShareDbOpenHelper and do nothing, or return an empty list, when it is not open.
 */
package com.renvarel.piaoshu.expertshare.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExpertShareDao {

	/**
	 * These names serve as both the column names in the create statement and the map keys here, so
	 * changing one changes the schema and the map format together.
	 */
	public static final String TABLE_NAME = "expert_share";
	public static final String TITLE = "title";
	public static final String TITLE_IMAGE_URL = "title_image_url";
	public static final String DIGEST = "digest";
	public static final String CONTENT_URL = "content_url";
	public static final String BROWSE_COUNT = "browse_count";
	public static final String ATTEND_COUNT = "attend_count";
	public static final String PUBLISH_TIME = "publish_time";
	public static final String END_TIME = "end_time";
	public static final String GROUP_ID = "group_id";
	
	private ExpertShareDbOpenHelper dbHelper;

	public ExpertShareDao(Context context) {
		dbHelper = ExpertShareDbOpenHelper.getInstance(context);
	}
	/**
	 * 保存专家分享列表
	 * @param expertShareList
	 */
	public void saveExpertShareList(ArrayList<HashMap<String, String>> expertShareList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		if (db.isOpen()) {
			ContentValues values;
			// Each map becomes one insert; since group_id is the table's primary key,
			// SQLiteDatabase.insert returns -1 rather than throwing for a group id already stored,
			// so the loop keeps going and the stored row stays.
			for (Map<String, String> expertShareDTO : expertShareList) {
				values = new ContentValues();
				// A key missing from the map puts null into that column.
				values.put(TITLE, expertShareDTO.get(TITLE));
				values.put(TITLE_IMAGE_URL, expertShareDTO.get(TITLE_IMAGE_URL));
				values.put(DIGEST, expertShareDTO.get(DIGEST));
				values.put(CONTENT_URL, expertShareDTO.get(CONTENT_URL));
				values.put(BROWSE_COUNT, expertShareDTO.get(BROWSE_COUNT));
				values.put(ATTEND_COUNT, expertShareDTO.get(ATTEND_COUNT));
				values.put(PUBLISH_TIME, expertShareDTO.get(PUBLISH_TIME));
				values.put(END_TIME, expertShareDTO.get(END_TIME));
				values.put(GROUP_ID, expertShareDTO.get(GROUP_ID));
				db.insert(TABLE_NAME, null, values);
			}
		}
	}

	/**
	 * Single-entry form of saveExpertShareList, with the same handling of an existing group id.
	 */
	public void saveExpertShare(HashMap<String, String> expertShare) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put(TITLE, expertShare.get(TITLE));
			values.put(TITLE_IMAGE_URL, expertShare.get(TITLE_IMAGE_URL));
			values.put(DIGEST, expertShare.get(DIGEST));
			values.put(CONTENT_URL, expertShare.get(CONTENT_URL));
			values.put(BROWSE_COUNT, expertShare.get(BROWSE_COUNT));
			values.put(ATTEND_COUNT, expertShare.get(ATTEND_COUNT));
			values.put(PUBLISH_TIME, expertShare.get(PUBLISH_TIME));
			values.put(END_TIME, expertShare.get(END_TIME));
			values.put(GROUP_ID, expertShare.get(GROUP_ID));
			db.insert(TABLE_NAME, null, values);
		}
	}
	/**
	 * 获取专家分享列表
	 */
	public ArrayList<HashMap<String, String>> getExpertShareList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		ArrayList<HashMap<String, String>> expertShareList = new ArrayList<HashMap<String, String>>();
		
		Cursor cursor;
		
		if(db.isOpen()) {
			// Rows come back in whatever order SQLite yields, since the query has no ORDER BY.
			String sql = "select * from "+TABLE_NAME;
			cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext()) {
				HashMap<String, String> expertShare = new HashMap<String, String>();
				// Columns are looked up by name, so the order of columns in the create statement
				// does not matter here.
				String title = cursor.getString(cursor.getColumnIndex(TITLE));
				String title_image_url = cursor.getString(cursor.getColumnIndex(TITLE_IMAGE_URL));
				String digest = cursor.getString(cursor.getColumnIndex(DIGEST));
				String content_url = cursor.getString(cursor.getColumnIndex(CONTENT_URL));
				String browse_count = cursor.getString(cursor.getColumnIndex(BROWSE_COUNT));
				String attend_count = cursor.getString(cursor.getColumnIndex(ATTEND_COUNT));
				String publish_time = cursor.getString(cursor.getColumnIndex(PUBLISH_TIME));
				String end_time = cursor.getString(cursor.getColumnIndex(END_TIME));
				String group_id = cursor.getString(cursor.getColumnIndex(GROUP_ID));
				expertShare.put(TITLE, title);
				expertShare.put(TITLE_IMAGE_URL, title_image_url);
				expertShare.put(DIGEST, digest);
				expertShare.put(CONTENT_URL, content_url);
				expertShare.put(BROWSE_COUNT, browse_count);
				expertShare.put(ATTEND_COUNT, attend_count);
				expertShare.put(PUBLISH_TIME, publish_time);
				expertShare.put(END_TIME, end_time);
				expertShare.put(GROUP_ID, group_id);
				expertShareList.add(expertShare);
			}
			cursor.close();
		}
		return expertShareList;
	}
	/**
	 * 清空专家分享表
	 */
	public void delExpertShareDB() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		if(db.isOpen()) {
			// Removes every row but keeps the table, so later saves need no re-creation.
			db.execSQL("Delete From "+TABLE_NAME);
		}
	}
}
