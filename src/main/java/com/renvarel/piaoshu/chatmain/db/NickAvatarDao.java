/*
 * Keeps a local SQLite table of each user's nickname and avatar URL keyed by user_no, and fills it
 * from the chat_usersInfo endpoint. saveNickAvatar deletes any rows for the user before inserting,
 * so one row per user_no is kept. getOneNickAvatar reads the whole table and uses the cached entry
 * when its avatar is non-empty. Otherwise it starts AsyncNickAvatarTask, which updates the given
 * views, saves the row and updates the matching User in the application's contact list.
 * refreshContactList does a bulk version of this, with its network calls running on the calling
 * thread.
 */
package com.renvarel.piaoshu.chatmain.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.domain.NickAvatar;
import com.renvarel.piaoshu.chatmain.domain.User;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.LoadImageUpdateUI;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NickAvatarDao {
	
	public static final String TABLE_NAME = "nick_avatar";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_USER_NO = "user_no";
	public static final String COLUMN_NAME_USER_NICKNAME = "user_nickname";
	public static final String COLUMN_NAME_USER_AVATAR = "user_avatar";
	public static final String COLUMN_NAME_ADDTIME = "add_time";
	
	private DbOpenHelper dbHelper;
	
	private Context context;
	
	public NickAvatarDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
		this.context = context;
	}
	
	/** 保存nick_avatar
	 * @param nick_avatar
	 */
	public synchronized Integer saveNickAvatar(NickAvatar nick_avatar){
		// Deleting first turns the insert into a replace. The method is synchronized on this DAO
		// instance only, so saves made through other instances are not serialized with it.
		deleteNickAvatar(nick_avatar.getUserNo());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int id = -1;
		if(db.isOpen()){
			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME_USER_NO, nick_avatar.getUserNo());
			values.put(COLUMN_NAME_USER_NICKNAME, nick_avatar.getUserNickname());
			values.put(COLUMN_NAME_USER_AVATAR, nick_avatar.getUserAvatar());
			values.put(COLUMN_NAME_ADDTIME, nick_avatar.getAddtime());
			db.insert(TABLE_NAME, null, values);
			// last_insert_rowid() gives the rowid of the insert just made on this connection; -1
			// is returned when the database is not open.
			Cursor cursor = db.rawQuery("select last_insert_rowid() from " + TABLE_NAME, null);
			if (cursor.moveToFirst()) {
				id = cursor.getInt(0);
			}
			cursor.close();
		}
		return id;
	}
	
	public void updateNickAvatar(String user_no, ContentValues values){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			// Every row with this user_no is updated; nothing happens if there is none.
			db.update(TABLE_NAME, values, COLUMN_NAME_USER_NO+" = ?", new String[]{user_no});
		}
	}
	
	/**
	 * Get nickName and avatar of user_no from sqlite nick_avatar table.
	 * If there is no stored avatar, get nickName and avatar by asynctask
	 * then save to nick_avatar table.
	 * @param user_no
	 * @param nicknameTv
	 * @param avatarIv
	 */
	public void getOneNickAvatar(String user_no, TextView nicknameTv, ImageView avatarIv) {
		// Each call loads the entire table into a fresh Hashtable just to look up one user.
		Hashtable<String, NickAvatar> hash = getNickAvatarsList();
		NickAvatar nick_avatar = hash.get(user_no); // user's nickName and avatar from sqlite nick_avatar table
		// An entry with an empty avatar counts as a miss, so such users are fetched again on every
		// call.
		if (nick_avatar != null && nick_avatar.getUserAvatar().length() > 0) {
			String user_nickname = nick_avatar.getUserNickname();
			String user_avatar = nick_avatar.getUserAvatar();
			if (nicknameTv != null)
				nicknameTv.setText(user_nickname);
			if (avatarIv != null)
				new LoadImageUpdateUI().loadAvatarLoaclOrWeb(avatarIv, "", user_avatar);
		} else { // if nick_avatar is not exist, use asyncTask to get
			// The id is wrapped as a one-element JSON array string, for example 42 becomes ["42"],
			// which matches the single-item reply the task expects.
			new AsyncNickAvatarTask(nicknameTv, avatarIv).execute(new String[]{"[\""+user_no+"\"]"});
		}
	}
	
	public void refreshContactList () throws HyphenateException, JSONException {

		// This is a blocking server call; together with the HTTP post below, this method must not
		// run on the main thread.
		List<String> usernames = EMClient.getInstance().contactManager().getAllContactsFromServer();
		// 附加固定账号
		usernames.add("10000");
		usernames.add("10001");
		usernames.add("10002");
		usernames.add("10003");
		usernames.add("10005");
		usernames.add("10006");

		// The list, including the appended accounts, is serialized as a JSON array and posted as
		// arr_user_no, the same field the async task uses.
		JSONArray jsonArr = new JSONArray(usernames);
	    HttpUtil httputil = new HttpUtil();
	    String rs = httputil.sendJsonArrByPost("arr_user_no", jsonArr.toString(),  "http://app.example/api/index.php/chat_c/chat_usersInfo");
	    
	    // A reply without "status", or with a status other than RIGHT, saves nothing. A missing
	    // field makes getString throw, leaving the rows already saved in place.
	    if(rs.contains("status")){
	    	JSONObject jsonObj = new JSONObject(rs);
	    	if("RIGHT".equals(jsonObj.getString("status"))){
	    		JSONArray arr = jsonObj.getJSONArray("list");
	    		for(int i=0; i<arr.length(); i++){
	    			JSONObject jsonTemp = arr.getJSONObject(i);
	    			NickAvatar nick_avatar = new NickAvatar();
	    			nick_avatar.setUserNickname(jsonTemp.getString("user_nickname"));
	    			nick_avatar.setUserAvatar(jsonTemp.getString("user_avatar"));
	    			nick_avatar.setUserNo(jsonTemp.getString("user_no"));
	    			nick_avatar.setAddtime(jsonTemp.getString("add_time"));
	    			// Each user is saved through the delete-then-insert path, so repeated
	    			// refreshes do not duplicate rows.
	    			saveNickAvatar(nick_avatar);
	    		}
	    	}
	    }
	}
	
	/**Traverse nick_avatar table and return nick_avatar hashtable
	 */
	public Hashtable<String, NickAvatar> getNickAvatarsList(){
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Hashtable<String, NickAvatar> nickAvatars = new Hashtable<String, NickAvatar>();
		if(db.isOpen()){
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME +" desc", null);
			while (cursor.moveToNext()) {
				Hashtable<String, NickAvatar> nickAvatarTemp = new Hashtable<String, NickAvatar>();
				NickAvatar nickAvatar = new NickAvatar();
				int id = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ID));
				String user_no = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_NO));
				String user_nickname = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_NICKNAME));
				String user_avatar = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_USER_AVATAR));
				String add_time = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ADDTIME));
				nickAvatar.setId(id);
				nickAvatar.setUserNo(user_no);
				nickAvatar.setUserNickname(user_nickname);
				nickAvatar.setUserAvatar(user_avatar);
				nickAvatar.setAddtime(add_time);
				// Rows are keyed by user_no, so any duplicate user_no rows collapse into whichever
				// row the cursor returned last.
				nickAvatars.put(user_no, nickAvatar);
			}
			cursor.close();
		}
		return nickAvatars;
	}
	
	/**
	 * 通过no删除
	 * 
	 * @param user_no
	 */
	public void deleteNickAvatar(String user_no) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(db.isOpen()){
			// Removes all rows for this user_no; saveNickAvatar relies on this to keep one row per
			// user.
			db.delete(TABLE_NAME, COLUMN_NAME_USER_NO+" = ?", new String[]{user_no});
		}
	}
	
	/**
	 * Fetches one user's nickname and avatar in the background, then updates the views, the table
	 * and the contact list on the main thread.
	 */
	public final class AsyncNickAvatarTask extends AsyncTask<String, String, String> {

		private TextView textView;
		private ImageView imageView;

		public AsyncNickAvatarTask(TextView textView, ImageView imageView) {
			this.textView = textView;
			this.imageView = imageView;
		}

		@Override
		protected String doInBackground(String... params) {
			// s stays null when the request throws, and onPostExecute treats null as failure and
			// shows the default avatar.
			String s = null;
			try {
				HttpUtil httputil = new HttpUtil();
				s = httputil.sendJsonArrByPost("arr_user_no", params[0], "http://app.example/api/index.php/chat_c/chat_usersInfo");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			
			if (result != null) {
				try {
					if (result != "" && result.indexOf("status") != -1) {
						JSONObject jsonObj = new JSONObject(result);
						// The views and cache are touched only when the status is RIGHT and the
						// list holds exactly one user; any other parsed reply leaves everything
						// unchanged.
						if("RIGHT".equals(jsonObj.getString("status")) && jsonObj.getJSONArray("list").length() == 1){
							JSONObject jsonObj2 = jsonObj.getJSONArray("list").getJSONObject(0);
							String user_no = jsonObj2.getString("user_no");
							String user_avatar = jsonObj2.getString("user_avatar");
							String user_nickname = jsonObj2.getString("user_nickname");
							String add_time = jsonObj2.getString("add_time");
							
							// An empty avatar URL falls back to the default drawable instead of a
							// load attempt.
							if(user_avatar != null && !"".equals(user_avatar) && imageView != null) {
								new LoadImageUpdateUI().loadAvatarLoaclOrWeb(imageView, "", user_avatar);
							} else {
								if(imageView != null) imageView.setImageResource(R.drawable.default_avatar);
							}
							if(user_nickname != null && textView != null) {
								textView.setText(user_nickname);
							}
							
							// The row is saved even with an empty avatar, so getOneNickAvatar will
							// treat it as a miss and fetch it again next time.
							NickAvatar nick_avatar = new NickAvatar();
							nick_avatar.setUserNo(user_no);
							nick_avatar.setUserAvatar(user_avatar);
							nick_avatar.setUserNickname(user_nickname);
							nick_avatar.setAddtime(add_time);
							//add user_no, user_avatar and user_nickname to nick_avatar table
							saveNickAvatar(nick_avatar);
							
							//add user_no, user_avatar and user_nickname to static hashtable of User
							User user = PiaoshuApplication.getInstance().getContactList().get(user_no);
							// Only users already present in the application's contact map are
							// updated; unknown ids are only cached in the table.
							if(user != null){
								user.setNick(user_nickname);
								user.setAvatar(user_avatar);
							}
						}
					}else {
						if(imageView != null) imageView.setImageResource(R.drawable.default_avatar);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(imageView != null) imageView.setImageResource(R.drawable.default_avatar);
				}
			}else{
				if(imageView != null) imageView.setImageResource(R.drawable.default_avatar);
			}
		}
	}
}
