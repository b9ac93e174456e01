/*
 * Logs a user in on a worker thread and reports the outcome to the caller's Handler as message
 * codes. It first makes sure the application holds a 34-character key, then posts the account
 * number and password. On a RIGHT status it builds the user profile from the JSON, writes it to
 * preferences and marks the application logged in. It then starts the chat SDK login, whose
 * success callback loads groups and conversations and rebuilds the contact list from the server.
 * Code 101 is sent straight after the login call, without waiting for that callback.
 */
package com.renvarel.piaoshu.manage.thread;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.db.NickAvatarDao;
import com.renvarel.piaoshu.chatmain.db.UserDao;
import com.renvarel.piaoshu.chatmain.domain.NickAvatar;
import com.renvarel.piaoshu.chatmain.domain.User;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.common.shapedpreferences.ListDataSave;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.UtilConstant;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;
import com.hyphenate.util.HanziToPinyin;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginCommitThread extends Thread {

	Context mContext;
	Handler mHandler;
	String mUserNo;
	String mPassword;
	boolean mIsSavePwd;
	boolean mIsAutoLogin;
	/**
	 * The application singleton, captured once; the key, user profile, login flag, name and
	 * password are all written through it.
	 */
	PiaoshuApplication app;

	public LoginCommitThread(Context context, Handler handler,
			String userNo, String password, boolean isSavePwd,
			boolean isAutoLogin) {
		mContext = context;
		mHandler = handler;
		mUserNo = userNo;
		mPassword = password;
		mIsSavePwd = isSavePwd;
		mIsAutoLogin = isAutoLogin;
		app = PiaoshuApplication.getInstance();
		userlist = new HashMap<String, User>();
	}

	/**
	 * Any stored key whose length is not 34 is treated as missing, so the key endpoint is asked
	 * first and login goes ahead only once a usable key is set.
	 */
	@Override
	public void run() {

		// 获取KEY，如果不成功，不会登录至后台
		if (app.getKey().length() != 34) {
			HttpUtil conn = new HttpUtil();
			String key_result = conn
					.requestByPost("http://piaoshu.org/piaoshu1/index.php/firstlogin_c");
			// The reply body itself is the key. Only a 34-character reply is kept; anything else
			// sends INTERNET_ERROR and no login request is made.
			if (key_result.length() == 34) {
				app.setKey(key_result);
				loginCommit();
			} else
				mHandler.sendEmptyMessage(UtilConstant.INTERNET_ERROR);

		} else
			loginCommit();
	}

	// 提交登录
	private void loginCommit() {
		HttpUtil conn = new HttpUtil();
		String result = conn.requestByPostEncode(new String[] { "user_no",
				"user_psw" }, new String[] { mUserNo, mPassword },
				"https://piaoshu.org/piaoshu1/index.php/users_c/user_loginV3");

		// 响应中含有密码，只记录长度
		Log.d("login", "response length: " + result.length());

		// The reply is treated as a status object only when "status" first appears at index 1 to
		// 4, as in {"status":"RIGHT"}, where it starts at index 2. Any other reply, including one
		// without "status", gives code 109.
		if (result.indexOf("status") > 0 && result.indexOf("status") < 5) {
			try {
				JSONObject jsonLogin = new JSONObject(result);
				String status = jsonLogin.getString("status");

				// The profile is parsed and stored before isLogin is set. If any expected field is
				// missing, getString throws and the catch below sends INTERNET_ERROR, so isLogin
				// stays unset.
				if ("RIGHT".equals(status)) {

					// 环信鉴权
					app.setUserInfo(parseJsonToUserEntity(jsonLogin));
					app.isLogin = true;

					// The chat login uses the same account number and password as the app login.
					// onProgress and onError are empty, so only success has any effect.
					EMClient.getInstance().login(mUserNo, mPassword,
							new EMCallBack() {
								// 回调
								@Override
								public void onSuccess() {
									PiaoshuApplication
											.getInstance()
											.setUserName(mUserNo);
									PiaoshuApplication
											.getInstance()
											.setPassword(mPassword);
									// Loads local groups and conversations, then rebuilds contacts
									// and sends the profile nickname to the chat server. Any
									// exception in this block, including one from the contact
									// request, logs the user out through the application with a
									// null callback.
									try {
										// 第一次登录或者之前logout后再登录，加载所有本地群和回话
										EMClient.getInstance().groupManager()
												.loadAllGroups();
										EMClient.getInstance()
												.chatManager()
												.loadAllConversations();
										processContactsAndGroups();
										EMClient.getInstance()
												.updateCurrentUserNick(app.getUserInfo().getNickName());

									} catch (Exception e) {
										e.printStackTrace();
										// 取好友或者群聊失败，退出登录
										PiaoshuApplication
												.getInstance()
												.logout(null);
									}

								}

								@Override
								public void onProgress(int progress,
										String status) {

								}

								@Override
								public void onError(int code, String message) {

								}
							});

					// Set right after login() is called, so 101 goes to the handler whatever the
					// chat login's later outcome.
					PiaoshuApplication.getInstance().setUserName(mUserNo);
					PiaoshuApplication.getInstance().setPassword(mPassword);

					mHandler.sendEmptyMessage(101);
				} else if ("PSWWRONG".equals(status)) {
					mHandler.sendEmptyMessage(104);
				} else if ("NOTEXIST".equals(status)) {
					mHandler.sendEmptyMessage(105);
				} else if ("BLACK".equals(status)) {
					mHandler.sendEmptyMessage(108);
				} else {
					// An unrecognised status is reported the same way as a network failure.
					mHandler.sendEmptyMessage(UtilConstant.INTERNET_ERROR);
				}

			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(UtilConstant.INTERNET_ERROR);
			}

		} else {
			// 109 means the reply did not look like a status object at all.
			mHandler.sendEmptyMessage(109);
		}
	}

	/**
	 * Copies the login fields into a UserInfo, then writes most of them to preferences under fixed
	 * keys, plus the school-district list. UserInfo gets the raw strings and only the preference
	 * copies are URL-decoded as UTF-8: a value sent as "a%20b" is "a%20b" in UserInfo but "a b" in
	 * preferences. Every field is read before any write, so a missing one throws with nothing
	 * stored.
	 */
	private UserInfo parseJsonToUserEntity(JSONObject jsonLogin)
			throws JSONException, UnsupportedEncodingException {
		UserInfo user = new UserInfo();

		user.setUserNo(jsonLogin.getString("user_no"));
		user.setAppPwd(jsonLogin.getString("user_psw"));
		user.setNickName(jsonLogin.getString("user_nickname"));
		user.setUserAvatar(jsonLogin.getString("user_avatar"));
		user.setGender(jsonLogin.getString("gender"));
        user.setSaId(jsonLogin.getString("sa_id"));
		user.setSchoolNo(jsonLogin.getString("stu_no"));
		user.setLoginSn(jsonLogin.getString("stu_psw"));
		user.setSchoolSn(jsonLogin.getString("school_sn"));
		user.setSchool(jsonLogin.getString("school_district"));
		user.setInstitute(jsonLogin.getString("institute"));
		user.setMajor(jsonLogin.getString("major"));
		user.setGrade(jsonLogin.getString("grade"));
		user.setUserClass(jsonLogin.getString("user_class"));
		user.setMidschool(jsonLogin.getString("midschool"));
		user.setDormitory(jsonLogin.getString("dormitory"));
		user.setProvince(jsonLogin.getString("province"));
		user.setCity(jsonLogin.getString("city"));
		user.setIsVerificated(jsonLogin.getString("is_certificated"));
		user.setExsitBook(jsonLogin.getString("exsit_book"));
		user.setExsitCurr(jsonLogin.getString("exsit_curr"));
		user.setExsitScore(jsonLogin.getString("exsit_score"));
		user.setExsitShare(jsonLogin.getString("exsit_share"));
		user.setExsitVideo(jsonLogin.getString("exsit_video"));
		user.setExsitClassBuy(jsonLogin.getString("exsit_classbuy"));
		user.setUser_cash(jsonLogin.getString("user_cash"));
		user.setUser_rank(jsonLogin.getString("user_rank"));
		user.setUser_currency(jsonLogin.getString("book_currency"));

		// 将登录信息存储至本地
		UserInfoSharedPreferences preferences1 = new UserInfoSharedPreferences(
				mContext);
		preferences1.putUserInfoToLocalPreference("21F76EoHv5tKWSMW",
				URLDecoder.decode(jsonLogin.getString("user_no"), "utf-8"));
		preferences1.putUserInfoToLocalPreference("fjad5lkfjaa",
				URLDecoder.decode(jsonLogin.getString("user_psw"), "utf-8"));
		preferences1.putUserInfoToLocalPreference("Z75eK3Adpm",
				URLDecoder.decode(jsonLogin.getString("user_nickname"),
						"utf-8"));
		preferences1.putUserInfoToLocalPreference("fg4dhfgj96r",
				URLDecoder.decode(jsonLogin.getString("user_avatar"), "utf-8"));
		preferences1.putUserInfoToLocalPreference("Pu0H5z3tkf",
				URLDecoder.decode(jsonLogin.getString("gender"), "utf-8"));
        preferences1.putUserInfoToLocalPreference("faf6agg86ga",
                URLDecoder.decode(jsonLogin.getString("sa_id"), "utf-8"));
		preferences1.putUserInfoToLocalPreference("tHMqevmHrb",
				URLDecoder.decode(jsonLogin.getString("stu_no"), "utf-8"));
		preferences1.putUserInfoToLocalPreference("rstGtZ1BjK",
				URLDecoder.decode(jsonLogin.getString("stu_psw"), "utf-8"));
		preferences1.putUserInfoToLocalPreference("jdkaHFDe25",
				URLDecoder.decode(jsonLogin.getString("school_sn"), "utf-8"));
		preferences1.putUserInfoToLocalPreference("mDLoTeiZHz", URLDecoder
				.decode(jsonLogin.getString("school_district"), "utf-8"));
		preferences1.putUserInfoToLocalPreference("ikuoDLy5mD",
				URLDecoder.decode(jsonLogin.getString("institute"), "utf-8"));
		preferences1
				.putUserInfoToLocalPreference("ZOyHB23yWD",
						URLDecoder.decode(jsonLogin.getString("major"),
								"utf-8"));
		preferences1.putUserInfoToLocalPreference("TQOOEmxgn7",
				URLDecoder.decode(jsonLogin.getString("grade"), "utf-8"));
		preferences1.putUserInfoToLocalPreference("Tgfsgrgn7",
				URLDecoder.decode(jsonLogin.getString("user_class"), "utf-8"));
		preferences1.putUserInfoToLocalPreference("mDLoTdfsedrf",
				URLDecoder.decode(jsonLogin.getString("midschool"), "utf-8"));
		preferences1.putUserInfoToLocalPreference("eshfghyirt",
				URLDecoder.decode(jsonLogin.getString("dormitory"), "utf-8"));
		preferences1.putUserInfoToLocalPreference("Dgjq156jig",
				URLDecoder.decode(jsonLogin.getString("province"), "utf-8"));
		preferences1.putUserInfoToLocalPreference("f1a5a4DhEg86",
				URLDecoder.decode(jsonLogin.getString("city"), "utf-8"));
		preferences1.putUserInfoToLocalPreference("s0GF8NNFYp",
				URLDecoder.decode(jsonLogin.getString("is_certificated"),
						"utf-8"));
		preferences1.putUserInfoToLocalPreference("d5fGDEda8",
				URLDecoder.decode(jsonLogin.getString("exsit_book"), "utf-8"));
		preferences1.putUserInfoToLocalPreference("AGDAHF5AE",
				URLDecoder.decode(jsonLogin.getString("exsit_curr"), "utf-8"));
		preferences1.putUserInfoToLocalPreference("adsf5F4DF",
				URLDecoder.decode(jsonLogin.getString("exsit_score"), "utf-8"));
		preferences1.putUserInfoToLocalPreference("grG5ggae9g",
				URLDecoder.decode(jsonLogin.getString("exsit_share"), "utf-8"));
		preferences1.putUserInfoToLocalPreference("aefUY3j2Ys",
				URLDecoder.decode(jsonLogin.getString("exsit_video"), "utf-8"));

		// 存储学校系名列表
		JSONArray array = jsonLogin.getJSONArray("arr_school_district");
		// Each element of arr_school_district must be an object with a school_district string. The
		// names are saved as one list, with SCHOOL_DISTRICT as both the store name and the key.
		List<String> schoolDistrict = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = (JSONObject) array.opt(i);
			schoolDistrict.add(object.getString("school_district"));
		}
		ListDataSave dataSave = new ListDataSave(mContext, "SCHOOL_DISTRICT");
		String school = "SCHOOL_DISTRICT";
		dataSave.setDataList(school, schoolDistrict);

		// These fields are written after the list, so a bad array element leaves them unwritten
		// even though earlier preferences were already saved.
		preferences1.putUserInfoToLocalPreference("grjkgae4g",
				URLDecoder.decode(jsonLogin.getString("exsit_classbuy")
						, "utf-8"));
		preferences1.putUserInfoToLocalPreference("gG2AGjgEiaJA",
				URLDecoder.decode(jsonLogin.getString("user_cash"), "utf-8"));
		preferences1.putUserInfoToLocalPreference("4DBD89glaJAGJ",
				URLDecoder.decode(jsonLogin.getString("book_currency"),
						"utf-8"));
		preferences1.putUserInfoToLocalPreference("ADaggAE3G",
				URLDecoder.decode(jsonLogin.getString("user_rank"), "utf-8"));

		return user;
	}

	private Map<String, User> userlist;
	
	/**
	 * Builds the contact map from bare usernames without fetching nicknames or avatars, adds the
	 * new-friends and group-chat entries, and saves the map to the application and to UserDao.
	 */
	@Deprecated
	private void processContactsAndGroups2() throws HyphenateException {
		// 每次登陆都去获取好友username
		List<String> usernames = EMClient.getInstance().contactManager()
				.getAllContactsFromServer();
		EMLog.d("roster", "contacts size: " + usernames.size());
		Map<String, User> userlist = new HashMap<String, User>();
		for (String username : usernames) {
			User user = new User(username);
			setUserHearder(username, user);
			// 存入内存
			userlist.put(username, user);
		}
		// 添加user"申请与通知"
		User newFriends = new User("item_new_friends");
		String strChat = "申请与通知";
		newFriends.setNick(strChat);

		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User("item_groups");
		String strGroup = mContext.getResources().getString(R.string.group_chat);
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// 存入内存
		PiaoshuApplication.getInstance().setContactList(userlist);
		System.out.println("----------------" + userlist.values().toString());
		// 存入db
		UserDao dao = new UserDao(mContext);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);

		// 获取群聊列表(群聊里只有groupid和groupname等简单信息，不包含members),sdk会把群组存入到内存和db中
		EMClient.getInstance().groupManager().getAllGroups();

	}
	
    /**
     * Fetches contact usernames from the chat server and posts them as a JSON array to get each
     * contact's nickname and avatar. It builds a map keyed by account number and also saves each
     * profile through NickAvatarDao. Server contacts enter the map only on a RIGHT reply;
     * otherwise the map holds just the three fixed entries. The map replaces the application's
     * contact list and is saved to UserDao before groups are fetched.
     */
    private void processContactsAndGroups() throws HyphenateException, JSONException {
        // 每次登陆都去获取好友username
        List<String> usernames = EMClient.getInstance().contactManager().getAllContactsFromServer();
        EMLog.d("roster", "contacts size: " + usernames.size());
        Map<String, User> userlist = new HashMap<>();
        NickAvatarDao daoNickAvatarDao = new NickAvatarDao(mContext);
        
        JSONArray jsonArr = new JSONArray(usernames);
		String result = new HttpUtil().sendJsonArrByPost("arr_user_no", jsonArr.toString(),"http://piaoshu.org/piaoshu1/index.php/chat_c/chat_usersInfo");
		       
        // A reply without "status" skips the server contacts without raising an error.
        if (result != "" && result.indexOf("status") != -1) {
			JSONObject jsonObj = new JSONObject(result);
			if ("RIGHT".equals(jsonObj.getString("status"))) {
				JSONArray arr = jsonObj.getJSONArray("list");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jsonTemp = arr.getJSONObject(i);
					
					String user_no = jsonTemp.getString("user_no");
					// The nick is set before setUserHearder, so the index letter comes from the
					// nickname rather than the account number.
					User user = new User(user_no);
					user.setNick(jsonTemp.getString("user_nickname"));
					user.setAvatar(jsonTemp.getString("user_avatar"));	
					setUserHearder(user_no, user);
					
					userlist.put(user_no, user);				
					
					// One NickAvatar row is saved per returned contact, carrying its add_time.
					NickAvatar nick_avatar = new NickAvatar();
					nick_avatar.setUserNickname(jsonTemp.getString("user_nickname"));
					nick_avatar.setUserAvatar(jsonTemp.getString("user_avatar"));
					nick_avatar.setUserNo(jsonTemp.getString("user_no"));
					nick_avatar.setAddtime(jsonTemp.getString("add_time"));
					daoNickAvatarDao.saveNickAvatar(nick_avatar);
					
				}
				
			}
		}
        
        // 添加user"申请与通知"
        User newFriends = new User("item_new_friends");
        // The fixed pseudo-contacts are put after the server list, so they overwrite any server
        // entry with the same key.
        String strChat = "申请与通知";
        newFriends.setNick(strChat);
        
        userlist.put("item_new_friends", newFriends);
        // 添加user"同系同学"
        User bookSenior = new User("item_book_senior");
        String strSenior = "同系同学";
        bookSenior.setNick(strSenior);
        
        userlist.put("item_book_senior", bookSenior);
        // 添加"群聊"
        User groupUser = new User("item_groups");
        String strGroup =  mContext.getResources().getString(R.string.group_chat);
        groupUser.setNick(strGroup);
        groupUser.setHeader("");
        userlist.put("item_groups", groupUser);
 

        // 存入内存
        PiaoshuApplication.getInstance().setContactList(userlist);
        System.out.println("----------------"+userlist.values().toString());
        // 存入db
        UserDao dao = new UserDao(mContext);
        // The database gets every map value, the fixed entries included.
        List<User> users = new ArrayList<User>(userlist.values());
        dao.saveContactList(users);
        
     

        // 获取群聊列表(群聊里只有groupid和groupname等简单信息，不包含members),sdk会把群组存入到内存和db中
        EMClient.getInstance().groupManager().getAllGroups();


    }
    
    /**
     * Sets a one-letter index header from the nickname, or the username when the nickname is
     * empty. item_new_friends gets an empty header and a leading digit gives "#", so "7up" becomes
     * "#". Otherwise the first character goes through HanziToPinyin and the uppercased first
     * letter of its result is kept, falling back to "#" when that letter is not a to z.
     */
    protected void setUserHearder(String username, User user) {
        String headerName = null;
        if (!TextUtils.isEmpty(user.getNick())) {
            headerName = user.getNick();
        } else {
            headerName = user.getUsername();
        }
        if ( username.equals("item_new_friends")) {
            user.setHeader("");
        } else if (Character.isDigit(headerName.charAt(0))) {
            user.setHeader("#");
        } else {
            user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
                    .toUpperCase());
            // The range test runs on the lowercased header, so an uppercase result is checked
            // against a to z as well.
            char header = user.getHeader().toLowerCase().charAt(0);
            if (header < 'a' || header > 'z') {
                user.setHeader("#");
            }
        }
    }
}
