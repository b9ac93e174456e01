/*
 * Writes the friend list into the users table of the current account's chat database, replacing
 * everything stored before. Each User becomes one row keyed by its username.
 */
package com.renvarel.piaoshu.chatmain.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renvarel.piaoshu.chatmain.domain.User;

import java.util.List;

/**
 * 好友列表的本地存储
 */
public class UserDao {

	public static final String TABLE_NAME = "users";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";
	public static final String COLUMN_NAME_AVATAR = "avatar";
	public static final String COLUMN_NAME_HEADER = "header";

	private DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存好友list，先清空旧的
	 */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Deleting all rows first makes friends missing from the new list disappear; an empty
			// list leaves the table empty.
			db.delete(TABLE_NAME, null, null);
			for (User user : contactList) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_ID, user.getUsername());
				values.put(COLUMN_NAME_NICK, user.getNick());
				values.put(COLUMN_NAME_AVATAR, user.getAvatar());
				values.put(COLUMN_NAME_HEADER, user.getHeader());
				// replace keeps one row per username, so a duplicate in the list ends up with the
				// values of its last occurrence.
				db.replace(TABLE_NAME, null, values);
			}
		}
	}
}
