// Stand-in for the Hyphenate chat SDK 3.x (the SDK and its server can't be had here): a text message body.
package com.hyphenate.chat;

public class EMTextMessageBody extends EMMessageBody {
	private final String message;

	public EMTextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "txt:\"" + message + "\"";
	}
}
