/*
 * Stores received friend requests, one row per requesting user, in the current account's chat
 * database. saveMessage writes with replace, getMessagesList reads all rows newest first as sender
 * and reason pairs, and deleteMessage removes one sender's row.
 */
package com.renvarel.piaoshu.chatmain.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 收到的好友申请
 */
public class InviteMessgeDao {

	public static final String TABLE_NAME = "new_friends_msgs";
	public static final String COLUMN_NAME_FROM = "username";
	public static final String COLUMN_NAME_REASON = "reason";
	public static final String COLUMN_NAME_TIME = "time";

	/**
	 * Taken from DbOpenHelper.getInstance at construction, so this object keeps the helper that
	 * was current then.
	 */
	private DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/** 保存申请，同一个人的新申请替换旧的 */
	public void saveMessage(String from, String reason, long time) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_FROM, from);
		values.put(COLUMN_NAME_REASON, reason);
		values.put(COLUMN_NAME_TIME, time);
		// replace deletes any row with the same username key before inserting, so the stored
		// reason and time come from the latest request.
		db.replace(TABLE_NAME, null, values);
	}

	/** 申请人与理由，新的在前 */
	public List<String[]> getMessagesList() {
		List<String[]> msgs = new ArrayList<String[]>();
		// Sorting by the integer time column puts the largest timestamp first.
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null,
				COLUMN_NAME_TIME + " desc");
		while (cursor.moveToNext()) {
			// Each entry is {sender, reason}; callers read index 0 and index 1.
			msgs.add(new String[] { cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM)),
					cursor.getString(cursor.getColumnIndex(COLUMN_NAME_REASON)) });
		}
		cursor.close();
		return msgs;
	}

	public void deleteMessage(String from) {
		dbHelper.getWritableDatabase().delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[] { from });
	}
}
