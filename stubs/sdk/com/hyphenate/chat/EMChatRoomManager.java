// Stand-in for the Hyphenate chat SDK 3.x (the SDK and its server can't be had here): chat rooms, kept in ChatCloud.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.hyphenate.EMChatRoomChangeListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

public class EMChatRoomManager {
	private final List<EMChatRoomChangeListener> listeners = new CopyOnWriteArrayList<EMChatRoomChangeListener>();

	EMChatRoomManager() {
	}

	public void addChatRoomChangeListener(EMChatRoomChangeListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Asynchronous like the SDK: the callback runs on the SDK's callback thread. */
	public void joinChatRoom(final String roomId, final EMValueCallBack<EMChatRoom> callback) {
		ChatCloud.post(new Runnable() {
			public void run() {
				String user = EMClient.getInstance().getCurrentUser();
				if (user == null) {
					callback.onError(ChatCloud.USER_NOT_LOGIN, "User is not logged in");
					return;
				}
				try {
					ChatCloud.joinChatRoom(user, roomId);
				} catch (HyphenateException e) {
					callback.onError(e.getErrorCode(), e.getMessage());
					return;
				}
				callback.onSuccess(ChatCloud.chatRoom(roomId));
			}
		});
	}

	public void leaveChatRoom(String roomId) {
		String user = EMClient.getInstance().getCurrentUser();
		if (user != null) {
			ChatCloud.leaveChatRoom(user, roomId);
		}
	}

	/** null when the room does not exist. */
	public EMChatRoom getChatRoom(String roomId) {
		return ChatCloud.chatRoom(roomId);
	}

	/** Page pageNum (from 1; 0 is taken as 1) of pageSize members, without owner and admins. */
	public List<String> fetchChatRoomMembers(String roomId, int pageNum, int pageSize) throws HyphenateException {
		List<String> members = ChatCloud.chatRoomMembers(roomId);
		long from = (long) (Math.max(pageNum, 1) - 1) * pageSize;
		long to = Math.min(members.size(), from + pageSize);
		return from >= to ? new ArrayList<String>() : new ArrayList<String>(members.subList((int) from, (int) to));
	}

	/** Only the owner or an admin may mute; duration in ms. */
	public EMChatRoom muteChatRoomMembers(String roomId, List<String> members, long duration) throws HyphenateException {
		ChatCloud.muteChatRoomMembers(loggedIn(), roomId, members, duration);
		return ChatCloud.chatRoom(roomId);
	}

	public EMChatRoom unMuteChatRoomMembers(String roomId, List<String> members) throws HyphenateException {
		ChatCloud.unMuteChatRoomMembers(loggedIn(), roomId, members);
		return ChatCloud.chatRoom(roomId);
	}

	private static String loggedIn() throws HyphenateException {
		String user = EMClient.getInstance().getCurrentUser();
		if (user == null) {
			throw new HyphenateException(ChatCloud.USER_NOT_LOGIN, "User is not logged in");
		}
		return user;
	}

	/** Forgets the listeners (ChatCloud.reset: the screens that added them are gone). */
	void reset() {
		listeners.clear();
	}

	void memberJoined(String roomId, String user) {
		for (EMChatRoomChangeListener listener : listeners) {
			listener.onMemberJoined(roomId, user);
		}
	}

	void memberExited(String roomId, String roomName, String user) {
		for (EMChatRoomChangeListener listener : listeners) {
			listener.onMemberExited(roomId, roomName, user);
		}
	}

	void muteListAdded(String roomId, List<String> mutes, long expireTime) {
		for (EMChatRoomChangeListener listener : listeners) {
			listener.onMuteListAdded(roomId, mutes, expireTime);
		}
	}

	void muteListRemoved(String roomId, List<String> mutes) {
		for (EMChatRoomChangeListener listener : listeners) {
			listener.onMuteListRemoved(roomId, mutes);
		}
	}
}
