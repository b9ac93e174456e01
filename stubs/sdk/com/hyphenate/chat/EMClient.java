// Stand-in for the Hyphenate chat SDK 3.x (the SDK and its server can't be had here): the device's chat client; the state lives in ChatCloud.
package com.hyphenate.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.hyphenate.EMCallBack;

/**
 * Keeps the logged-in user in memory and in the SharedPreferences named "hyphenate", so init must
 * come before login or logout can save it; login and logout reach no server and only change that
 * state.
 */
public class EMClient {
	private static final EMClient instance = new EMClient();
	private static final String KEY_USER = "current_user";

	private final EMChatManager chatManager = new EMChatManager();
	private final EMContactManager contactManager = new EMContactManager();
	private final EMGroupManager groupManager = new EMGroupManager();
	private final EMChatRoomManager chatroomManager = new EMChatRoomManager();
	private volatile Context context;
	private volatile String currentUser;

	public static EMClient getInstance() {
		return instance;
	}

	/** Restores the login kept in the app's SharedPreferences "hyphenate". */
	public void init(Context context, EMOptions options) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		currentUser = prefs().getString(KEY_USER, null);
	}

	/** Asynchronous like the SDK: the callback runs on the SDK's callback thread. */
	public void login(final String username, final String password, final EMCallBack callback) {
		ChatCloud.post(new Runnable() {
			public void run() {
				if (username == null || username.length() == 0) {
					callback.onError(ChatCloud.INVALID_USER_NAME, "username is empty");
				} else if (password == null || password.length() == 0) {
					callback.onError(ChatCloud.INVALID_PASSWORD, "password is empty");
				} else {
					// Unlike the SDK, which checks the password with its server, any non-empty
					// password logs in here, and an unknown name simply becomes an account.
					ChatCloud.addAccount(username);
					setCurrentUser(username);
					callback.onSuccess();
					ChatCloud.deliverInvitations(username);
				}
			}
		});
	}

	public int logout(boolean unbindToken) {
		setCurrentUser(null);
		return 0;
	}

	public void logout(boolean unbindToken, final EMCallBack callback) {
		ChatCloud.post(new Runnable() {
			public void run() {
				setCurrentUser(null);
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}

	public boolean isLoggedInBefore() {
		return currentUser != null;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public boolean updateCurrentUserNick(String nickname) {
		String user = currentUser;
		if (user == null) {
			return false;
		}
		ChatCloud.setNick(user, nickname);
		return true;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public EMContactManager contactManager() {
		return contactManager;
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}

	public EMChatRoomManager chatroomManager() {
		return chatroomManager;
	}

	private void setCurrentUser(String user) {
		currentUser = user;
		if (context != null) {
			if (user == null) {
				prefs().edit().remove(KEY_USER).apply();
			} else {
				prefs().edit().putString(KEY_USER, user).apply();
			}
		}
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("hyphenate", Context.MODE_PRIVATE);
	}
}
