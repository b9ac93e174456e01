// Stand-in for the Hyphenate chat server (the SDK and its server can't be had here): the shared chat state of all users, in memory; tests act as other users through it.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import com.hyphenate.chat.EMConversation.EMConversationType;
import com.hyphenate.exceptions.HyphenateException;

public final class ChatCloud {
	// Hyphenate error codes
	static final int GENERAL_ERROR = 1;
	static final int INVALID_USER_NAME = 101;
	static final int INVALID_PASSWORD = 102;
	static final int USER_NOT_LOGIN = 201;
	static final int USER_ILLEGAL_ARGUMENT = 205;
	static final int USER_MUTED = 215;
	static final int GROUP_INVALID_ID = 600;
	static final int GROUP_NOT_JOINED = 602;
	static final int CHATROOM_INVALID_ID = 700;
	static final int CHATROOM_NOT_JOINED = 702;
	static final int CHATROOM_PERMISSION_DENIED = 703;

	/** A contact invitation waiting for the invitee's answer. */
	public static final class Invitation {
		public final String from;
		public final String to;
		public final String reason;
		boolean delivered;

		Invitation(String from, String to, String reason) {
			this.from = from;
			this.to = to;
			this.reason = reason;
		}
	}

	private static final Set<String> accounts = new LinkedHashSet<String>();
	private static final Map<String, String> nicks = new HashMap<String, String>();
	private static final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();
	private static final Map<String, Set<String>> blacklists = new HashMap<String, Set<String>>();
	private static final List<Invitation> invitations = new ArrayList<Invitation>();
	private static final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private static final Map<String, EMChatRoom> rooms = new LinkedHashMap<String, EMChatRoom>();
	private static final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();

	/** The SDK's callback thread: listeners and callbacks of this device run here, one after another. */
	private static final ExecutorService callbacks = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "hyphenate-callbacks");
			t.setDaemon(true);
			return t;
		}
	});
	private static final AtomicInteger pending = new AtomicInteger();

	private ChatCloud() {
	}

	/** Forgets all chat state and the device's chat room listeners (the device's login is kept by EMClient). */
	public static synchronized void reset() {
		EMClient.getInstance().chatroomManager().reset();
		accounts.clear();
		nicks.clear();
		contacts.clear();
		blacklists.clear();
		invitations.clear();
		conversations.clear();
		rooms.clear();
		groups.clear();
	}

	/** Waits (at most 10 s) until every callback queued so far, and any it queued, has run. */
	public static void flush() {
		long end = System.currentTimeMillis() + 10000;
		while (pending.get() > 0 && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	static void post(final Runnable r) {
		pending.incrementAndGet();
		callbacks.execute(new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (RuntimeException e) {
					e.printStackTrace();
				} finally {
					pending.decrementAndGet();
				}
			}
		});
	}

	private static String device() {
		return EMClient.getInstance().getCurrentUser();
	}

	private static <T> Set<T> setOf(Map<String, Set<T>> map, String user) {
		Set<T> set = map.get(user);
		if (set == null) {
			set = new LinkedHashSet<T>();
			map.put(user, set);
		}
		return set;
	}

	// ---- accounts ----

	static synchronized void addAccount(String user) {
		accounts.add(user);
	}

	/** Users who have logged in. */
	public static synchronized List<String> accounts() {
		return new ArrayList<String>(accounts);
	}

	static synchronized void setNick(String user, String nick) {
		nicks.put(user, nick);
	}

	/** The nick name a user last set with updateCurrentUserNick, or null. */
	public static synchronized String nickOf(String user) {
		return nicks.get(user);
	}

	// ---- contacts ----

	public static synchronized List<String> contactsOf(String user) {
		return new ArrayList<String>(setOf(contacts, user));
	}

	/** Makes the two users contacts of each other. */
	public static synchronized void addContacts(String a, String b) {
		setOf(contacts, a).add(b);
		setOf(contacts, b).add(a);
	}

	public static synchronized List<String> blackListOf(String user) {
		return new ArrayList<String>(setOf(blacklists, user));
	}

	/** user puts target on his blacklist: target's messages are no longer delivered to user. */
	public static synchronized void addToBlackList(String user, String target) {
		setOf(blacklists, user).add(target);
	}

	/** Records from's invitation to to (a new one replaces an older one). */
	public static synchronized void invite(String from, String to, String reason) {
		invitations.remove(find(from, to));
		invitations.add(new Invitation(from, to, reason));
		if (to.equals(device())) {
			deliverInvitations(to);
		}
	}

	/** Hands user's invitations not yet delivered to this device's contact listener (at login, as the server does). */
	static synchronized void deliverInvitations(String user) {
		for (Invitation invitation : invitations) {
			if (invitation.to.equals(user) && !invitation.delivered) {
				invitation.delivered = true;
				EMClient.getInstance().contactManager().invited(invitation.from, invitation.reason);
			}
		}
	}

	public static synchronized List<Invitation> invitationsTo(String user) {
		List<Invitation> list = new ArrayList<Invitation>();
		for (Invitation invitation : invitations) {
			if (invitation.to.equals(user)) {
				list.add(invitation);
			}
		}
		return list;
	}

	/** user accepts inviter's invitation; false when there is none. */
	public static synchronized boolean acceptInvitation(String user, String inviter) {
		Invitation invitation = find(inviter, user);
		if (invitation == null) {
			return false;
		}
		invitations.remove(invitation);
		addContacts(user, inviter);
		return true;
	}

	/** user refuses inviter's invitation; false when there is none. */
	public static synchronized boolean declineInvitation(String user, String inviter) {
		return invitations.remove(find(inviter, user));
	}

	private static Invitation find(String from, String to) {
		for (Invitation invitation : invitations) {
			if (invitation.from.equals(from) && invitation.to.equals(to)) {
				return invitation;
			}
		}
		return null;
	}

	// ---- conversations and messages ----

	/** user's conversation with id (a user, group or chat room), or null. */
	public static synchronized EMConversation conversation(String user, String id) {
		Map<String, EMConversation> map = conversations.get(user);
		return map == null ? null : map.get(id);
	}

	public static synchronized Map<String, EMConversation> conversationsOf(String user) {
		Map<String, EMConversation> map = conversations.get(user);
		return map == null ? new LinkedHashMap<String, EMConversation>() : new LinkedHashMap<String, EMConversation>(map);
	}

	static synchronized EMConversation conversation(String user, String id, EMConversationType type, boolean create) {
		Map<String, EMConversation> map = conversations.get(user);
		if (map == null) {
			map = new LinkedHashMap<String, EMConversation>();
			conversations.put(user, map);
		}
		EMConversation conversation = map.get(id);
		if (conversation == null && create) {
			conversation = new EMConversation(id, type);
			map.put(id, conversation);
		}
		return conversation;
	}

	/** Sends a text from one user to another, as if from's device sent it. */
	public static EMMessage sendText(String from, String to, String text) throws HyphenateException {
		EMMessage message = EMMessage.createTxtSendMessage(text, to);
		message.setFrom(from);
		send(message);
		return message;
	}

	/** Sends a text from a user into a chat room he is in. */
	public static EMMessage sendRoomText(String from, String roomId, String text) throws HyphenateException {
		EMMessage message = EMMessage.createTxtSendMessage(text, roomId);
		message.setFrom(from);
		message.setChatType(EMMessage.ChatType.ChatRoom);
		send(message);
		return message;
	}

	/**
	 * Stores the message in the sender's conversation and an unread copy in each receiver's; the
	 * device's message listeners hear of it when the logged-in user is a receiver.
	 */
	public static void send(EMMessage message) throws HyphenateException {
		String from = message.getFrom();
		String to = message.getTo();
		String device = device();
		EMMessage forDevice = null;
		synchronized (ChatCloud.class) {
			if (from == null || from.length() == 0) {
				throw new HyphenateException(USER_NOT_LOGIN, "User is not logged in");
			}
			if (to == null || to.length() == 0) {
				throw new HyphenateException(USER_ILLEGAL_ARGUMENT, "No receiver");
			}
			List<String> receivers;
			EMConversationType type;
			if (message.getChatType() == EMMessage.ChatType.ChatRoom) {
				EMChatRoom room = rooms.get(to);
				if (room == null) {
					throw new HyphenateException(CHATROOM_INVALID_ID, "Chat room " + to + " does not exist");
				}
				if (!room.has(from)) {
					throw new HyphenateException(CHATROOM_NOT_JOINED, from + " is not in chat room " + to);
				}
				if (room.isMuted(from)) {
					throw new HyphenateException(USER_MUTED, from + " is muted in chat room " + to);
				}
				receivers = room.everyone();
				type = EMConversationType.ChatRoom;
			} else if (message.getChatType() == EMMessage.ChatType.GroupChat) {
				EMGroup group = groups.get(to);
				if (group == null) {
					throw new HyphenateException(GROUP_INVALID_ID, "Group " + to + " does not exist");
				}
				if (!group.everyone().contains(from)) {
					throw new HyphenateException(GROUP_NOT_JOINED, from + " is not in group " + to);
				}
				receivers = group.everyone();
				type = EMConversationType.GroupChat;
			} else {
				receivers = setOf(blacklists, to).contains(from) ? Collections.<String>emptyList()
						: Collections.singletonList(to);
				type = EMConversationType.Chat;
			}
			conversation(from, to, type, true).appendMessage(message);
			for (String receiver : receivers) {
				if (receiver.equals(from)) {
					continue;
				}
				EMMessage copy = message.receivedCopy();
				conversation(receiver, type == EMConversationType.Chat ? from : to, type, true).appendMessage(copy);
				if (receiver.equals(device)) {
					forDevice = copy;
				}
			}
		}
		if (forDevice != null) {
			final List<EMMessage> list = Collections.singletonList(forDevice);
			post(new Runnable() {
				public void run() {
					EMClient.getInstance().chatManager().messagesReceived(list);
				}
			});
		}
	}

	// ---- groups ----

	public static synchronized EMGroup createGroup(String id, String name, String owner, String... members) {
		EMGroup group = new EMGroup(id, name, owner);
		for (String member : members) {
			group.members.add(member);
		}
		groups.put(id, group);
		return group;
	}

	static synchronized List<EMGroup> groupsOf(String user) {
		List<EMGroup> list = new ArrayList<EMGroup>();
		for (EMGroup group : groups.values()) {
			if (group.everyone().contains(user)) {
				list.add(group);
			}
		}
		return list;
	}

	// ---- chat rooms ----

	public static synchronized EMChatRoom createChatRoom(String id, String name, String owner, String... admins) {
		EMChatRoom room = new EMChatRoom(id, name, owner);
		for (String admin : admins) {
			room.admins.add(admin);
		}
		rooms.put(id, room);
		return room;
	}

	/** The chat room, or null. */
	public static synchronized EMChatRoom chatRoom(String id) {
		return rooms.get(id);
	}

	public static void joinChatRoom(final String user, final String roomId) throws HyphenateException {
		boolean tell;
		synchronized (ChatCloud.class) {
			EMChatRoom room = rooms.get(roomId);
			if (room == null) {
				throw new HyphenateException(CHATROOM_INVALID_ID, "Chat room " + roomId + " does not exist");
			}
			if (room.has(user)) {
				return;
			}
			room.members.add(user);
			String device = device();
			tell = !user.equals(device) && room.has(device);
		}
		if (tell) {
			post(new Runnable() {
				public void run() {
					EMClient.getInstance().chatroomManager().memberJoined(roomId, user);
				}
			});
		}
	}

	/** The user leaves the room; his conversation of the room is deleted. */
	public static void leaveChatRoom(final String user, final String roomId) {
		final EMChatRoom room;
		boolean tell;
		synchronized (ChatCloud.class) {
			room = rooms.get(roomId);
			if (room == null || !room.members.remove(user)) {
				return;
			}
			Map<String, EMConversation> map = conversations.get(user);
			if (map != null) {
				map.remove(roomId);
			}
			String device = device();
			tell = !user.equals(device) && room.has(device);
		}
		if (tell) {
			post(new Runnable() {
				public void run() {
					EMClient.getInstance().chatroomManager().memberExited(roomId, room.name, user);
				}
			});
		}
	}

	public static synchronized List<String> chatRoomMembers(String roomId) throws HyphenateException {
		return room(roomId).getMemberList();
	}

	/** by (the owner or an admin) mutes members for duration ms; the muted device hears of it. */
	public static void muteChatRoomMembers(String by, final String roomId, final List<String> members, long duration)
			throws HyphenateException {
		final long until;
		boolean tell;
		synchronized (ChatCloud.class) {
			EMChatRoom room = adminRoom(by, roomId);
			long now = System.currentTimeMillis();
			until = duration > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + duration;
			for (String member : members) {
				room.mutes.put(member, until);
			}
			tell = members.contains(device());
		}
		if (tell) {
			final List<String> list = new ArrayList<String>(members);
			post(new Runnable() {
				public void run() {
					EMClient.getInstance().chatroomManager().muteListAdded(roomId, list, until);
				}
			});
		}
	}

	/** by (the owner or an admin) lifts the mute of members; the unmuted device hears of it. */
	public static void unMuteChatRoomMembers(String by, final String roomId, List<String> members)
			throws HyphenateException {
		boolean tell;
		synchronized (ChatCloud.class) {
			EMChatRoom room = adminRoom(by, roomId);
			for (String member : members) {
				room.mutes.remove(member);
			}
			tell = members.contains(device());
		}
		if (tell) {
			final List<String> list = new ArrayList<String>(members);
			post(new Runnable() {
				public void run() {
					EMClient.getInstance().chatroomManager().muteListRemoved(roomId, list);
				}
			});
		}
	}

	public static synchronized boolean isMuted(String roomId, String user) {
		EMChatRoom room = rooms.get(roomId);
		return room != null && room.isMuted(user);
	}

	private static EMChatRoom room(String roomId) throws HyphenateException {
		EMChatRoom room = rooms.get(roomId);
		if (room == null) {
			throw new HyphenateException(CHATROOM_INVALID_ID, "Chat room " + roomId + " does not exist");
		}
		return room;
	}

	private static EMChatRoom adminRoom(String by, String roomId) throws HyphenateException {
		EMChatRoom room = room(roomId);
		if (!room.owner.equals(by) && !room.admins.contains(by)) {
			throw new HyphenateException(CHATROOM_PERMISSION_DENIED, by + " is not the owner or an admin of " + roomId);
		}
		return room;
	}
}
