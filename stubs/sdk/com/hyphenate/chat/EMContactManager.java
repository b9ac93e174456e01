// Stand-in for the Hyphenate chat SDK 3.x (the SDK and its server can't be had here): contacts of the logged-in user, kept in ChatCloud.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

import com.hyphenate.EMContactListener;

import com.hyphenate.exceptions.HyphenateException;

public class EMContactManager {
	private volatile EMContactListener listener;

	EMContactManager() {
	}

	public void setContactListener(EMContactListener listener) {
		this.listener = listener;
	}

	/** Tells this device's listener of an invitation to the logged-in user. */
	void invited(final String from, final String reason) {
		final EMContactListener l = listener;
		if (l != null) {
			ChatCloud.post(new Runnable() {
				public void run() {
					l.onContactInvited(from, reason);
				}
			});
		}
	}

	/** Records an invitation to username; it becomes a contact when he accepts. */
	public void addContact(String username, String reason) throws HyphenateException {
		ChatCloud.invite(loggedIn(), username, reason);
	}

	public void acceptInvitation(String username) throws HyphenateException {
		if (!ChatCloud.acceptInvitation(loggedIn(), username)) {
			throw new HyphenateException(ChatCloud.USER_ILLEGAL_ARGUMENT, "No invitation from " + username);
		}
	}

	public void declineInvitation(String username) throws HyphenateException {
		if (!ChatCloud.declineInvitation(loggedIn(), username)) {
			throw new HyphenateException(ChatCloud.USER_ILLEGAL_ARGUMENT, "No invitation from " + username);
		}
	}

	public List<String> getAllContactsFromServer() throws HyphenateException {
		return ChatCloud.contactsOf(loggedIn());
	}

	public List<String> getBlackListUsernames() {
		String user = EMClient.getInstance().getCurrentUser();
		return user == null ? new ArrayList<String>() : ChatCloud.blackListOf(user);
	}

	private static String loggedIn() throws HyphenateException {
		String user = EMClient.getInstance().getCurrentUser();
		if (user == null) {
			throw new HyphenateException(ChatCloud.USER_NOT_LOGIN, "User is not logged in");
		}
		return user;
	}
}
