// Stand-in for the Hyphenate chat SDK 3.x (the SDK and its server can't be had here): a chat message.
package com.hyphenate.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

/**
 * Holds sender, receiver, body and attributes in memory; the receiver gets its own receivedCopy,
 * marked unread.
 */
public class EMMessage {
	public enum Type {
		/**
		 * Only TXT here, while the SDK's Type also has image, voice, video, file, location and
		 * command kinds.
		 */
		TXT
	}

	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	private static final AtomicLong SEQ = new AtomicLong();

	private String msgId;
	private String from;
	private String to;
	private long msgTime;
	private Type type;
	private ChatType chatType = ChatType.Chat;
	private EMMessageBody body;
	private Map<String, Object> attributes = new HashMap<String, Object>();
	EMCallBack statusCallback;
	boolean unread;

	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage();
		message.msgId = System.currentTimeMillis() + "-" + SEQ.incrementAndGet();
		message.type = type;
		message.from = EMClient.getInstance().getCurrentUser();
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	public static EMMessage createTxtSendMessage(String content, String username) {
		EMMessage message = createSendMessage(Type.TXT);
		message.addBody(new EMTextMessageBody(content));
		message.setTo(username);
		return message;
	}

	/** The receiver's copy: same id, body and attributes, unread. */
	EMMessage receivedCopy() {
		EMMessage copy = new EMMessage();
		copy.msgId = msgId;
		copy.from = from;
		copy.to = to;
		copy.msgTime = msgTime;
		copy.type = type;
		copy.chatType = chatType;
		copy.body = body;
		copy.attributes = new HashMap<String, Object>(attributes);
		copy.unread = true;
		return copy;
	}

	public void addBody(EMMessageBody body) {
		this.body = body;
	}

	public EMMessageBody getBody() {
		return body;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setAttribute(String attribute, String value) {
		attributes.put(attribute, value);
	}

	public void setAttribute(String attribute, boolean value) {
		attributes.put(attribute, value);
	}

	public String getStringAttribute(String attribute) throws HyphenateException {
		Object value = attributes.get(attribute);
		if (!(value instanceof String)) {
			throw new HyphenateException(ChatCloud.GENERAL_ERROR, "attribute " + attribute + " not found");
		}
		return (String) value;
	}

	public String getStringAttribute(String attribute, String defaultValue) {
		Object value = attributes.get(attribute);
		return value instanceof String ? (String) value : defaultValue;
	}

	public boolean getBooleanAttribute(String attribute, boolean defaultValue) {
		Object value = attributes.get(attribute);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	/** Called on the SDK's callback thread once the send has succeeded or failed. */
	public void setMessageStatusCallback(EMCallBack callback) {
		this.statusCallback = callback;
	}
}
