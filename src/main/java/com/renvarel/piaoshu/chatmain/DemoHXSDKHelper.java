/*
 * Extends HXSDKHelper for this app: it supplies the preferences-backed model and, after the base
 * init, installs a contact listener on the chat SDK. The listener stores each incoming friend
 * request and keeps a per-account count and time of unread requests.
 */
package com.renvarel.piaoshu.chatmain;

import android.content.Context;

import com.hyphenate.EMContactListener;
import com.hyphenate.chat.EMClient;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.applib.model.HXSDKModel;
import com.renvarel.piaoshu.chatmain.db.InviteMessgeDao;
import com.renvarel.piaoshu.common.util.SharedPreferencesUtils;

/**
 * 本应用的环信帮助类
 */
public class DemoHXSDKHelper extends HXSDKHelper {

	public static DemoHXSDKHelper getInstance() {
		// The cast throws ClassCastException if the instance held by HXSDKHelper is not a
		// DemoHXSDKHelper.
		return (DemoHXSDKHelper) HXSDKHelper.getInstance();
	}

	@Override
	public synchronized boolean onInit(Context context) {
		// The base result is not checked; this method returns true regardless.
		super.onInit(context);
		EMClient.getInstance().contactManager().setContactListener(new MyContactListener());
		return true;
	}

	@Override
	protected HXSDKModel createModel() {
		// appContext is supplied by HXSDKHelper.
		return new DemoHXSDKModel(appContext);
	}

	/**
	 * 收到好友申请时保存，并记下"新朋友"的未读数和时间
	 */
	private class MyContactListener implements EMContactListener {

		@Override
		public void onContactInvited(String username, String reason) {
			long time = System.currentTimeMillis();
			new InviteMessgeDao(appContext).saveMessage(username, reason, time);
			// The file name includes the chat id, so each account keeps its own counter.
			SharedPreferencesUtils newFriends = new SharedPreferencesUtils(appContext, "item_new_friends" + getHXId());
			// Reads the count with default 0 and adds one, e.g. 2 becomes 3.
			newFriends.put("count", (Integer) newFriends.get("count", 0) + 1);
			newFriends.put("timestamp", time);
		}

		/**
		 * Other contact events need no local action here.
		 */
		@Override
		public void onContactAdded(String username) {
		}

		@Override
		public void onContactDeleted(String username) {
		}

		@Override
		public void onFriendRequestAccepted(String username) {
		}

		@Override
		public void onFriendRequestDeclined(String username) {
		}
	}
}
