// Stand-in for the Hyphenate chat SDK 3.x (the SDK and its server can't be had here): contact events of the logged-in user.
package com.hyphenate;

public interface EMContactListener {
	void onContactAdded(String username);

	void onContactDeleted(String username);

	void onContactInvited(String username, String reason);

	void onFriendRequestAccepted(String username);

	void onFriendRequestDeclined(String username);
}
