/*
 * Shows and sends text messages for one conversation, picked by the intent's chatType extra.
 * onCreate finds the target id, the title and the SDK conversation, then hands the id to a
 * MessageAdapter that re-reads that conversation each time it is refreshed. Sending builds a text
 * message tagged with the matching chat type. Incoming messages arrive through the listener that
 * is registered in onResume and removed in onStop. Both paths end in an adapter refresh.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.adapter.MessageAdapter;
import com.renvarel.piaoshu.common.BaseActivity;

import java.util.List;

/**
 * 聊天页面
 * chatType：1 单聊（userId、userNick），2 群聊（groupId），3 聊天室（group_id、title）
 */
public class ChatActivity extends BaseActivity implements EMMessageListener, View.OnClickListener {

	/**
	 * Values of the chatType extra. Any value other than 2 or 3 takes the single-chat branch, and
	 * 1 is also the default when the extra is missing.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	public static final int CHATTYPE_CHATROOM = 3;

	private int chatType;
	/**
	 * The peer's user id in single chat, or the group or chat room id otherwise; onMessageReceived
	 * matches incoming messages against it.
	 */
	private String toChatUsername;
	private String userNick;

	private ListView listView;
	private EditText mEditTextContent;
	private MessageAdapter adapter;
	private EMConversation conversation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_chat);

		listView = (ListView) findViewById(R.id.list);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(this);

		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		if (chatType == CHATTYPE_GROUP) {
			toChatUsername = getIntent().getStringExtra("groupId");
			setTitle(getGroupName(toChatUsername));
			// The trailing true lets the SDK create the conversation when none exists yet, so
			// every branch leaves a conversation for the markAllMessagesAsRead call below.
			conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
					EMConversation.EMConversationType.GroupChat, true);
		} else if (chatType == CHATTYPE_CHATROOM) {
			toChatUsername = getIntent().getStringExtra("group_id");
			setTitle(getIntent().getStringExtra("title"));
			conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
					EMConversation.EMConversationType.ChatRoom, true);
		} else {
			toChatUsername = getIntent().getStringExtra("userId");
			userNick = getIntent().getStringExtra("userNick");
			// Falls back to the raw user id when no nickname was passed.
			setTitle(TextUtils.isEmpty(userNick) ? toChatUsername : userNick);
			// 单聊可以给对方发短信通知
			setRightTextView("短信通知");
			conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
					EMConversation.EMConversationType.Chat, true);
		}
		// Opening the chat clears its unread count, which the main screen's badge reads from the
		// SDK.
		conversation.markAllMessagesAsRead();

		adapter = new MessageAdapter(this, toChatUsername, listView);
		listView.setAdapter(adapter);
		// refreshSelectLast posts to the main thread, so the list fills and scrolls to the newest
		// message after onCreate returns.
		adapter.refreshSelectLast();
	}

	/**
	 * Linear scan of the groups the SDK knows locally; returns the generic label 群聊 when no group
	 * id matches.
	 */
	private String getGroupName(String groupId) {
		for (EMGroup group : EMClient.getInstance().groupManager().getAllGroups()) {
			if (group.getGroupId().equals(groupId)) {
				return group.getGroupName();
			}
		}
		return "群聊";
	}

	@Override
	protected void onTitleRightTvClicked(View view) {
		// 发送短信通知对方
		Intent intent = new Intent(this, SendSmsActivity.class);
		// Only the single-chat branch sets this right-hand text. userNick stays null when the
		// intent carried no userNick extra.
		intent.putExtra("user_nick", userNick);
		intent.putExtra("to_user_no", toChatUsername);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_send) {
			String content = mEditTextContent.getText().toString();
			// Input that is only whitespace is ignored and left in the box. Any other text is sent
			// exactly as typed, surrounding spaces included.
			if (content.trim().length() > 0) {
				sendText(content);
			}
		}
	}

	private void sendText(String content) {
		EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
		// Single chat keeps the message's default chat type; only group and chat room need it set
		// before sending.
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		} else if (chatType == CHATTYPE_CHATROOM) {
			message.setChatType(EMMessage.ChatType.ChatRoom);
		}
		EMClient.getInstance().chatManager().sendMessage(message);
		// Clears the input after handing the message to the SDK, then scrolls the list to its
		// newest entry.
		mEditTextContent.setText("");
		adapter.refreshSelectLast();
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.refreshSelectLast();
		// Paired with the removal in onStop, so this screen reacts to incoming messages only
		// between onResume and onStop.
		EMClient.getInstance().chatManager().addMessageListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EMClient.getInstance().chatManager().removeMessageListener(this);
	}

	@Override
	public void onMessageReceived(List<EMMessage> messages) {
		for (EMMessage message : messages) {
			// 单聊看发送人，群聊和聊天室看接收方
			String id = message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
			if (toChatUsername.equals(id)) {
				// Each matching message marks the whole conversation read again, so the open
				// chat's unread count is cleared as messages arrive.
				conversation.markAllMessagesAsRead();
				adapter.refreshSelectLast();
			}
		}
	}

	@Override
	public void onCmdMessageReceived(List<EMMessage> messages) {
	}

	@Override
	public void onMessageRead(List<EMMessage> messages) {
	}

	@Override
	public void onMessageDelivered(List<EMMessage> messages) {
	}

	@Override
	public void onMessageChanged(EMMessage message, Object change) {
		// Refreshes without scrolling, so a changed message updates in place.
		adapter.refresh();
	}
}
