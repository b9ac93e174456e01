// Stand-in for the Hyphenate chat SDK 3.x (the SDK and its server can't be had here): messages and conversations of the logged-in user, kept in ChatCloud.
package com.hyphenate.chat;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

public class EMChatManager {
	private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

	EMChatManager() {
	}

	public void addMessageListener(EMMessageListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeMessageListener(EMMessageListener listener) {
		listeners.remove(listener);
	}

	/** Stores and delivers the message at once; its status callback runs on the SDK's callback thread. */
	public void sendMessage(EMMessage message) {
		int code = 0;
		String error = null;
		try {
			ChatCloud.send(message);
		} catch (HyphenateException e) {
			code = e.getErrorCode();
			error = e.getMessage();
		}
		final EMCallBack callback = message.statusCallback;
		if (callback != null) {
			final int errorCode = code;
			final String errorText = error;
			ChatCloud.post(new Runnable() {
				public void run() {
					if (errorCode == 0) {
						callback.onSuccess();
					} else {
						callback.onError(errorCode, errorText);
					}
				}
			});
		}
	}

	/** null when there is none. */
	public EMConversation getConversation(String id) {
		return ChatCloud.conversation(user(), id);
	}

	public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
		return ChatCloud.conversation(user(), id, type, createIfNotExists);
	}

	public Map<String, EMConversation> getAllConversations() {
		return ChatCloud.conversationsOf(user());
	}

	/** Unread messages of all conversations except chat rooms. */
	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : getAllConversations().values()) {
			if (conversation.getType() != EMConversation.EMConversationType.ChatRoom) {
				count += conversation.getUnreadMsgCount();
			}
		}
		return count;
	}

	/** The conversations are always in memory. */
	public void loadAllConversations() {
	}

	void messagesReceived(List<EMMessage> messages) {
		for (EMMessageListener listener : listeners) {
			listener.onMessageReceived(messages);
		}
	}

	private static String user() {
		String user = EMClient.getInstance().getCurrentUser();
		return user == null ? "" : user;
	}
}
