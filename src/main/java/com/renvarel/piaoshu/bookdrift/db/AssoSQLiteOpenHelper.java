/*
 * Creates and versions the app's local SQLite store of four tables: cached book listings, senior
 * users, book search history and the group-buy cart. The file name is whatever
 * HXSDKHelper.getInstance().getHXId() returns followed by bookV3.db, so each id gets a separate
 * database file. Android calls onCreate only when that file has no schema yet, and onUpgrade when
 * DATABASE_VERSION is higher than the stored version. The upgrade keeps no data: it drops every
 * table and rebuilds the empty schema.
 */
package com.renvarel.piaoshu.bookdrift.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvarel.piaoshu.applib.controller.HXSDKHelper;

public class AssoSQLiteOpenHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes every existing install run onUpgrade on its next open, which
	 * discards all cached rows and the whole cart.
	 */
	private static final int DATABASE_VERSION = 20;
	/**
	 * No primary key or unique constraint is declared, so inserting the same book_id twice keeps
	 * both rows.
	 */
	String CREATE_TABLE_BOOKPRODUCT_SQL = "create Table BookProduct(book_id varchar(15)," +
			"hot_type tinyint,book_type tinyint,fee_type tinyint,book_name varchar(30),book_author varchar(20),book_isbn varchar(15)," +
			"book_publisher varchar(30),book_pubdate varchar(15)," +
			"is_exsit_image tinyint,book_image_url varchar(150)," +
			"drift_status tinyint,owner_status tinyint," +
			"user_no varchar(20),user_name varchar(10),user_gender varchar(10),user_avatar varchar(150),user_rank varchar(10)," +
			"cur_user_no varchar(20),cur_user_name varchar(20),cur_user_gender varchar(10),cur_user_avatar varchar(150),cur_user_school varchar(20)," +
            "school_district char(20),drift_scope tinyint,time_length int,"+
			"book_original_price float,book_current_price float," +
			"is_exsit_goods tinyint,is_tips tinyint"+");";
	String CREATE_TABLE_BOOKSENIOR_SQL = "create Table BookSenior(user_no varchar(20),user_name varchar(15),user_avatar varchar(150),major varchar(100),grade varchar(10),know_distance int);";
	String CREATE_TABLE_SEARCHHISTORY_SQL = "create table search_book_history(bookname varchar(150))";
	/*** 智能拼团模块 ***/
	String CREATE_TABLE_BUY_CAR = "create table buy_car(user_no varchar(30),book_id varchar(100),bookname varchar(200),book_author varchar(200),book_isbn varchar(120),book_publisher varchar(100),book_pubdate varchar(100),"+
			"book_original_price float , price float,groud_price float,count int,image varchar (200), select_status int , " +
			"is_group_buy int,is_exsit_goods int)";

	/**
	 * The file name is fixed when the helper is built, so a later change in the returned id does
	 * not move an existing helper to another file.
	 */
	public AssoSQLiteOpenHelper(Context context) {
        super(context, HXSDKHelper.getInstance().getHXId()+"bookV3.db", null, DATABASE_VERSION);
    }


	/**
	 * SQLiteOpenHelper runs this only on the first open of a missing or empty database, before any
	 * query can reach these tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建book_product表
		db.execSQL(CREATE_TABLE_BOOKPRODUCT_SQL);
		//创建book_senior表
		db.execSQL(CREATE_TABLE_BOOKSENIOR_SQL);
		//创建搜索历史记录表
		db.execSQL(CREATE_TABLE_SEARCHHISTORY_SQL);
		/*** 智能拼团模块 ***/
		db.execSQL(CREATE_TABLE_BUY_CAR);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS BookSenior");
		db.execSQL("DROP TABLE IF EXISTS BookProduct");
		db.execSQL("DROP TABLE IF EXISTS search_book_history");
		/** 加入智能拼团模块的购物车保存数据库 **/
		db.execSQL("DROP TABLE IF EXISTS buy_car");
		// Runs after the drops because a plain create table fails while a table of that name still
		// exists.
		onCreate(db);

	}

}
