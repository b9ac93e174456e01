/*
 * Stores and reads tip messages in the tips_msg SQLite table, using string-keyed maps whose keys
 * match the column names. saveTipsMsg copies one map into a new row and returns its rowid.
 * getTipsMsgList turns every row back into such a map. updateTipsMsg and deleteTipsMsg pick rows
 * by bt_id, and delTipsMsgDB empties the table. Every method gets its database from the helper on
 * each call and none closes it, so the helper owns the connection.
 */
package com.renvarel.piaoshu.chatmain.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class TipsMsgDao {

	public static final String TABLE_NAME = "tips_msg";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_BT_ID = "bt_id";
	public static final String COLUMN_NAME_BP_ID = "bp_id";
	public static final String COLUMN_NAME_FROM_HX = "from_hx"; //from环信id
	public static final String COLUMN_NAME_FROM_USER_NO = "from_user_no";
	public static final String COLUMN_NAME_FROM_USER_NAME = "from_user_name"; //from 用户昵称
	public static final String COLUMN_NAME_TO_USER = "to_user"; //接收方
	public static final String COLUMN_NAME_MSG = "msg"; //消息
	public static final String COLUMN_NAME_BOOK_NAME = "book_name"; //书名
	public static final String COLUMN_NAME_BOOK_IMG = "book_img"; //书的图片
	public static final String COLUMN_NAME_OPERATE_STATUS = "operate_status";
	public static final String COLUMN_NAME_IS_DO = "is_do";
	public static final String COLUMN_NAME_TIMESTAMP = "time_stamp"; //建立时间
	

	private DbOpenHelper dbHelper;

	public TipsMsgDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * Each value is cast to String, so a map entry of another type throws ClassCastException, and
	 * a missing key stores NULL in that column. The id column is not written here; the new row's
	 * id is read back after the insert. The method is synchronized, so for callers sharing this
	 * instance one save's insert and rowid read are not interleaved with another save. Returns -1
	 * when the database is not open or the rowid query yields no row.
	 */
	public synchronized Integer saveTipsMsg(Map<String, Object> tips_msg) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int id = -1;
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			
			values.put(COLUMN_NAME_BT_ID, (String)tips_msg.get("bt_id"));
			values.put(COLUMN_NAME_BP_ID, (String)tips_msg.get("bp_id"));
			values.put(COLUMN_NAME_FROM_HX, (String)tips_msg.get("from_hx"));
			values.put(COLUMN_NAME_FROM_USER_NO, (String)tips_msg.get("from_user_no"));
			values.put(COLUMN_NAME_FROM_USER_NAME, (String)tips_msg.get("from_user_name"));
			values.put(COLUMN_NAME_TO_USER, (String)tips_msg.get("to_user"));
			values.put(COLUMN_NAME_MSG, (String)tips_msg.get("msg"));
			values.put(COLUMN_NAME_BOOK_NAME, (String)tips_msg.get("book_name"));
			values.put(COLUMN_NAME_BOOK_IMG, (String)tips_msg.get("book_img"));
			values.put(COLUMN_NAME_OPERATE_STATUS, (String)tips_msg.get("operate_status"));
			values.put(COLUMN_NAME_IS_DO, (String)tips_msg.get("is_do"));
			
			values.put(COLUMN_NAME_TIMESTAMP, (String)tips_msg.get("time_stamp"));
	
			db.insert(TABLE_NAME, null, values);
			
			// 获取新建的ID
			Cursor cursor = db.rawQuery("select last_insert_rowid() from "
					+ TABLE_NAME, null);
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
			cursor.close();
		}
		return id;
	}
	
	/**
	 * Applies values to every row whose bt_id equals the argument; the keys in values must be
	 * column names such as the COLUMN_NAME_ constants. Nothing happens if the database is not
	 * open.
	 */
	public void updateTipsMsg(String bt_id , ContentValues values) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.update(TABLE_NAME, values, COLUMN_NAME_BT_ID + " = ?",
					new String[] { bt_id });
		}
	}
	
	/**
	 * Builds one Hashtable per row using the same keys that saveTipsMsg reads, so an entry can be
	 * passed back to saveTipsMsg; the id column is not copied into the map. Returns an empty list
	 * when the table is empty or the database is not open.
	 */
	public List<Map<String , Object>> getTipsMsgList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<Map<String , Object>> list = new ArrayList<Map<String,Object>>();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " desc", null);
			while (cursor.moveToNext()) {
				Map<String,Object> hash = new Hashtable<String,Object>();
				
				String bt_id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BT_ID));
				String bp_id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BP_ID));
				String from_hx = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM_HX));
				String from_user_no = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM_USER_NO));
				String from_user_name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_FROM_USER_NAME));
				String to_user = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TO_USER));
				String msg = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MSG));
				String book_name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BOOK_NAME));
				String book_img = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_BOOK_IMG));
				String operate_status = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_OPERATE_STATUS));
				String is_do = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IS_DO));
				String time_stamp = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TIMESTAMP));
				
				hash.put("bt_id", bt_id);
				hash.put("bp_id", bp_id);
				hash.put("from_hx", from_hx);
				hash.put("from_user_no", from_user_no);
				hash.put("from_user_name", from_user_name);
				hash.put("to_user", to_user);
				hash.put("msg", msg);
				hash.put("book_name", book_name);
				hash.put("book_img", book_img);
				hash.put("operate_status", operate_status);
				hash.put("is_do", is_do);
				hash.put("time_stamp", time_stamp);
				
				list.add(hash);
			}
			cursor.close();
		}
		return list;
	}
	
	/**
	 * Removes every row with this bt_id and keeps all other rows.
	 */
	public void deleteTipsMsg(String bt_id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, COLUMN_NAME_BT_ID + " = ?",
					new String[] { bt_id });
		}
	}

	public void delTipsMsgDB() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Deletes all rows but keeps the table itself, so later saves still work.
		db.execSQL("Delete From " + TABLE_NAME);
	}
	
}
