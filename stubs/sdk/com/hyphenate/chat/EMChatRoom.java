// Stand-in for the Hyphenate chat SDK 3.x (the SDK and its server can't be had here): a chat room, kept in ChatCloud.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatRoom {
	final String id;
	final String name;
	final String owner;
	final List<String> admins = new ArrayList<String>();
	/** Joined users other than the owner and the admins. */
	final List<String> members = new ArrayList<String>();
	/** Muted user -> end of the mute (ms). */
	final Map<String, Long> mutes = new HashMap<String, Long>();

	EMChatRoom(String id, String name, String owner) {
		this.id = id;
		this.name = name;
		this.owner = owner;
	}

	public List<String> getAdminList() {
		synchronized (ChatCloud.class) {
			return new ArrayList<String>(admins);
		}
	}

	public List<String> getMemberList() {
		synchronized (ChatCloud.class) {
			return new ArrayList<String>(members);
		}
	}

	// The helpers below are called with the ChatCloud lock held.
	List<String> everyone() {
		List<String> all = new ArrayList<String>();
		all.add(owner);
		all.addAll(admins);
		all.addAll(members);
		return all;
	}

	boolean has(String user) {
		return user != null && everyone().contains(user);
	}

	boolean isMuted(String user) {
		Long until = mutes.get(user);
		return until != null && until > System.currentTimeMillis();
	}
}
