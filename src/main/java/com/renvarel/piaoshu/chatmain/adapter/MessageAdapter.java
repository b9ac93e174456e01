/*
 * Renders one conversation's messages as text rows from a snapshot of that conversation. refresh
 * and refreshSelectLast only post a message to a main-looper Handler, so they can be called from
 * SDK callback threads. The handler re-reads the messages and the nickname table, then notifies
 * the list on the main thread. getView decides per row whether to show a timestamp or the sender's
 * name, and puts the user's own messages on the right.
 */
package com.renvarel.piaoshu.chatmain.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.util.DateUtils;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.chatmain.db.NickAvatarDao;
import com.renvarel.piaoshu.chatmain.domain.NickAvatar;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * 一个会话的消息列表。刷新在主线程进行，可以从环信的回调线程调用
 */
public class MessageAdapter extends BaseAdapter {

	/**
	 * What codes for the handler: both reload the data, and only MESSAGE_SELECT_LAST also scrolls
	 * to the end.
	 */
	private static final int MESSAGE_REFRESH_LIST = 0;
	private static final int MESSAGE_SELECT_LAST = 1;
	// 相隔超过5分钟的消息显示时间
	private static final long TIME_GAP = 5 * 60 * 1000;

	private Activity context;
	private String username;
	private ListView listView;
	/**
	 * Replaced only on the main thread in handleMessage, so getCount and getView see the same list
	 * the last notification announced.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private Hashtable<String, NickAvatar> nickAvatars = new Hashtable<String, NickAvatar>();

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Looked up by id alone on every refresh. If the SDK has no such conversation, the
			// list is emptied rather than left stale.
			EMConversation conversation = EMClient.getInstance().chatManager().getConversation(username);
			messages = conversation == null ? new ArrayList<EMMessage>() : conversation.getAllMessages();
			// The nickname table is reloaded with the messages, so new senders get names on the
			// next refresh.
			nickAvatars = new NickAvatarDao(context).getNickAvatarsList();
			notifyDataSetChanged();
			if (msg.what == MESSAGE_SELECT_LAST && messages.size() > 0) {
				// Example: with 12 messages the list selects position 11, the newest; an empty
				// list is not scrolled.
				listView.setSelection(messages.size() - 1);
			}
		}
	};

	public MessageAdapter(Activity context, String username, ListView listView) {
		this.context = context;
		this.username = username;
		this.listView = listView;
	}

	/**
	 * 刷新列表
	 */
	public void refresh() {
		handler.sendEmptyMessage(MESSAGE_REFRESH_LIST);
	}

	/**
	 * 刷新列表并滚动到最后一条
	 */
	public void refreshSelectLast() {
		handler.sendEmptyMessage(MESSAGE_SELECT_LAST);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public EMMessage getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_message, parent, false);
			holder = new ViewHolder();
			holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			holder.tvUserId = (TextView) convertView.findViewById(R.id.tv_userid);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EMMessage message = messages.get(position);

		// The first row always shows its time; later rows show one only when more than TIME_GAP
		// passed since the row before.
		if (position == 0 || message.getMsgTime() - messages.get(position - 1).getMsgTime() > TIME_GAP) {
			holder.timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
			holder.timestamp.setVisibility(View.VISIBLE);
		} else {
			holder.timestamp.setVisibility(View.GONE);
		}

		// A message whose sender is null counts as received.
		boolean isSend = message.getFrom() != null && message.getFrom().equals(HXSDKHelper.getInstance().getHXId());
		// 群聊和聊天室里收到的消息显示发送人
		if (!isSend && message.getChatType() != EMMessage.ChatType.Chat) {
			NickAvatar nickAvatar = nickAvatars.get(message.getFrom());
			holder.tvUserId.setText(nickAvatar != null ? nickAvatar.getUserNickname() : message.getFrom());
			holder.tvUserId.setVisibility(View.VISIBLE);
		} else {
			holder.tvUserId.setVisibility(View.GONE);
		}

		// Only text bodies show content; other body types show an empty row.
		if (message.getBody() instanceof EMTextMessageBody) {
			holder.tvContent.setText(((EMTextMessageBody) message.getBody()).getMessage());
		} else {
			holder.tvContent.setText("");
		}
		// 自己发的在右边
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.tvContent.getLayoutParams();
		lp.gravity = isSend ? Gravity.RIGHT : Gravity.LEFT;
		holder.tvContent.setLayoutParams(lp);
		holder.tvContent.setBackgroundColor(isSend ? 0xFFA0E75A : 0xFFFFFFFF);
		return convertView;
	}

	static class ViewHolder {
		TextView timestamp;
		TextView tvUserId;
		TextView tvContent;
	}
}
