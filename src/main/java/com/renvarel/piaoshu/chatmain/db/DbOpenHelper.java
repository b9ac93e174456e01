/*
 * Keeps one SQLite helper for the chat data of the signed-in chat account, in a file named after
 * that account id plus "_demo.db". getInstance compares the wanted file name with the open
 * helper's and replaces the helper when the account has changed, so each account reads and writes
 * its own tables. onCreate builds the four tables whose names and columns come from the DAO
 * classes' constants. closeDB drops the shared instance, so the next getInstance opens the file of
 * whoever is signed in then.
 */
package com.renvarel.piaoshu.chatmain.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvarel.piaoshu.applib.controller.HXSDKHelper;

/**
 * 聊天模块的数据库：好友、昵称头像缓存、漂书提示消息、好友申请，每个用户一个库文件
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper calls onUpgrade only when this number is higher than the version stored in
	 * an existing file.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Shared by every DAO; replaced whenever the account id, and so the file name, changes.
	 */
	private static DbOpenHelper instance;

	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE "
			+ UserDao.TABLE_NAME + " ("
			+ UserDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
			+ UserDao.COLUMN_NAME_NICK + " TEXT, "
			+ UserDao.COLUMN_NAME_AVATAR + " TEXT, "
			+ UserDao.COLUMN_NAME_HEADER + " TEXT);";

	/**
	 * Rows get an autoincrement integer id, so the same user number can appear in several rows.
	 */
	private static final String NICK_AVATAR_TABLE_CREATE = "CREATE TABLE "
			+ NickAvatarDao.TABLE_NAME + " ("
			+ NickAvatarDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ NickAvatarDao.COLUMN_NAME_USER_NO + " TEXT, "
			+ NickAvatarDao.COLUMN_NAME_USER_NICKNAME + " TEXT, "
			+ NickAvatarDao.COLUMN_NAME_USER_AVATAR + " TEXT, "
			+ NickAvatarDao.COLUMN_NAME_ADDTIME + " TEXT);";

	private static final String TIPS_MSG_TABLE_CREATE = "CREATE TABLE "
			+ TipsMsgDao.TABLE_NAME + " ("
			+ TipsMsgDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ TipsMsgDao.COLUMN_NAME_BT_ID + " TEXT, "
			+ TipsMsgDao.COLUMN_NAME_BP_ID + " TEXT, "
			+ TipsMsgDao.COLUMN_NAME_FROM_HX + " TEXT, "
			+ TipsMsgDao.COLUMN_NAME_FROM_USER_NO + " TEXT, "
			+ TipsMsgDao.COLUMN_NAME_FROM_USER_NAME + " TEXT, "
			+ TipsMsgDao.COLUMN_NAME_TO_USER + " TEXT, "
			+ TipsMsgDao.COLUMN_NAME_MSG + " TEXT, "
			+ TipsMsgDao.COLUMN_NAME_BOOK_NAME + " TEXT, "
			+ TipsMsgDao.COLUMN_NAME_BOOK_IMG + " TEXT, "
			+ TipsMsgDao.COLUMN_NAME_OPERATE_STATUS + " TEXT, "
			+ TipsMsgDao.COLUMN_NAME_IS_DO + " TEXT, "
			+ TipsMsgDao.COLUMN_NAME_TIMESTAMP + " TEXT);";

	/**
	 * The sender is the primary key, which lets InviteMessgeDao.saveMessage replace an earlier
	 * request from the same user.
	 */
	private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE "
			+ InviteMessgeDao.TABLE_NAME + " ("
			+ InviteMessgeDao.COLUMN_NAME_FROM + " TEXT PRIMARY KEY, "
			+ InviteMessgeDao.COLUMN_NAME_REASON + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_TIME + " INTEGER);";

	private DbOpenHelper(Context context) {
		// The name is read at construction, so a helper stays bound to the account id current at
		// that moment.
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}

	public static DbOpenHelper getInstance(Context context) {
		String name = getUserDatabaseName();
		// For account u1 and then u2, the first call opens u1_demo.db; the second sees that
		// u2_demo.db differs, closes u1's helper and opens u2's.
		if (instance != null && !name.equals(instance.getDatabaseName())) {
			instance.close();
			instance = null;
		}
		if (instance == null) {
			// The application context is kept so that the static instance does not hold on to an
			// activity.
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	private static String getUserDatabaseName() {
		return HXSDKHelper.getInstance().getHXId() + "_demo.db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(NICK_AVATAR_TABLE_CREATE);
		db.execSQL(TIPS_MSG_TABLE_CREATE);
		db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 退出登录时关闭，下一个用户重新打开自己的库
	 */
	public static synchronized void closeDB() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}
}
