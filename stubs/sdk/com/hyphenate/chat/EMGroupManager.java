// Stand-in for the Hyphenate chat SDK 3.x (the SDK and its server can't be had here): groups of the logged-in user, kept in ChatCloud.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroupManager {
	EMGroupManager() {
	}

	/** The groups are always in memory. */
	public void loadAllGroups() {
	}

	public List<EMGroup> getAllGroups() {
		String user = EMClient.getInstance().getCurrentUser();
		return user == null ? new ArrayList<EMGroup>() : ChatCloud.groupsOf(user);
	}
}
