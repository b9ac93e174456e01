// Stand-in for the Hyphenate chat SDK 3.x (the SDK and its server can't be had here): a command message body.
package com.hyphenate.chat;

public class EMCmdMessageBody extends EMMessageBody {
	private final String action;

	public EMCmdMessageBody(String action) {
		this.action = action;
	}

	public String action() {
		return action;
	}
}
