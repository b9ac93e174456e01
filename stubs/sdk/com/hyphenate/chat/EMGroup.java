// Stand-in for the Hyphenate chat SDK 3.x (the SDK and its server can't be had here): a group, kept in ChatCloud.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
	final String id;
	final String name;
	final String owner;
	final List<String> members = new ArrayList<String>();

	EMGroup(String id, String name, String owner) {
		this.id = id;
		this.name = name;
		this.owner = owner;
	}

	public String getGroupId() {
		return id;
	}

	public String getGroupName() {
		return name;
	}

	/** Owner and members; callers hold the ChatCloud lock. */
	List<String> everyone() {
		List<String> all = new ArrayList<String>();
		all.add(owner);
		all.addAll(members);
		return all;
	}
}
