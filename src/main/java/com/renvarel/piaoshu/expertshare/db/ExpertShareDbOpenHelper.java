/*
 * Opens the per-user SQLite database that holds the expert share table, keeping one helper at a
 * time and replacing it when the HX id changes. getInstance compares the current name with the
 * open helper's name, and onCreate builds the table from the ExpertShareDao column constants the
 * first time a database file is opened.
 */
package com.renvarel.piaoshu.expertshare.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvarel.piaoshu.applib.controller.HXSDKHelper;

/**
 * 管理数据库
 */
public class ExpertShareDbOpenHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 3;
	private static ExpertShareDbOpenHelper instance;

	/**
	 * 专家分享
	 */
	private static final String EXPERTSHART_TABLE_CREATE = 
	            "CREATE TABLE "
	            + ExpertShareDao.TABLE_NAME + " ("
	            + ExpertShareDao.ATTEND_COUNT + " TEXT, "
	            + ExpertShareDao.BROWSE_COUNT + " TEXT, "
	            + ExpertShareDao.GROUP_ID + " TEXT PRIMARY KEY, "
	            + ExpertShareDao.CONTENT_URL + " TEXT, "
	            + ExpertShareDao.DIGEST + " TEXT, "
	            + ExpertShareDao.END_TIME + " TEXT, "
	            + ExpertShareDao.PUBLISH_TIME + " TEXT, "
	            + ExpertShareDao.TITLE + " TEXT, "
	            + ExpertShareDao.TITLE_IMAGE_URL + " TEXT);";

	private ExpertShareDbOpenHelper(Context context) {
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}

	public static ExpertShareDbOpenHelper getInstance(Context context) {
		// The database name follows the current HX id. A new helper is built when the HX id changes.
		String name = getUserDatabaseName();
		// getDatabaseName returns the name given to the constructor, so the old helper is closed
		// before a helper for the new name takes its place.
		if (instance != null && !name.equals(instance.getDatabaseName())) {
			instance.close();
			instance = null;
		}
		if (instance == null) {
			instance = new ExpertShareDbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(EXPERTSHART_TABLE_CREATE);
	}
		
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public static String getUserDatabaseName() {
		// The HX id is prefixed directly, so an id of user1 gives user1expert.db.
		return HXSDKHelper.getInstance().getHXId() + "expert.db";
	}
}
