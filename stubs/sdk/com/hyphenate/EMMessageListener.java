// Stand-in for the Hyphenate chat SDK 3.x (the SDK and its server can't be had here): message events of the logged-in user.
package com.hyphenate;

import java.util.List;

import com.hyphenate.chat.EMMessage;

public interface EMMessageListener {
	void onMessageReceived(List<EMMessage> messages);

	void onCmdMessageReceived(List<EMMessage> messages);

	void onMessageRead(List<EMMessage> messages);

	void onMessageDelivered(List<EMMessage> messages);

	void onMessageChanged(EMMessage message, Object change);
}
