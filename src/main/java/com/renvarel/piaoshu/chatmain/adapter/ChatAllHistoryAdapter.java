/*
 * Binds each conversation row: a display name, avatar, unread count, last text and its time. Fixed
 * system ids get a built-in name. The id 10007 takes its unread count from the preference file
 * that MainActivity also opens ("item_new_friends" plus the current user id); every other id reads
 * it from the SDK and asks NickAvatarDao for name and avatar. Rows are recycled through
 * ViewHolder, so every field is set on each call.
 */
package com.renvarel.piaoshu.chatmain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.util.DateUtils;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.chatmain.db.NickAvatarDao;
import com.renvarel.piaoshu.common.util.SharedPreferencesUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话列表：昵称头像、最后一条消息、时间和未读数。列表就是调用方传入的list
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {

	// 系统账号没有昵称时显示的名字
	private static final Map<String, String> SYSTEM_NAMES = new HashMap<String, String>();
	static {
		// Keys are conversation ids, and values are the names shown when there is no nickname.
		SYSTEM_NAMES.put("10000", "在线客服");
		SYSTEM_NAMES.put("10001", "漂书消息");
		SYSTEM_NAMES.put("10002", "成绩消息");
		SYSTEM_NAMES.put("10003", "课表消息");
		SYSTEM_NAMES.put("10005", "提示消息");
		SYSTEM_NAMES.put("10006", "达人分享");
		SYSTEM_NAMES.put("10007", "新朋友");
	}

	private LayoutInflater inflater;
	private NickAvatarDao nickAvatarDao;

	/**
	 * resource不使用，行布局固定为row_chat_history
	 */
	public ChatAllHistoryAdapter(Context context, int resource, List<EMConversation> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		nickAvatarDao = new NickAvatarDao(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_chat_history, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.unreadLabel = (TextView) convertView.findViewById(R.id.unread_msg_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EMConversation conversation = getItem(position);
		String username = conversation.conversationId();

		String name = SYSTEM_NAMES.get(username);
		// Ids missing from the map show the raw id until NickAvatarDao fills in a nickname.
		holder.name.setText(name != null ? name : username);
		// The default avatar is reset first because a recycled row may still show another
		// conversation's avatar.
		holder.avatar.setImageResource(R.drawable.default_avatar);
		int unread = conversation.getUnreadMsgCount();
		// For this id the built-in name and default avatar stay, because the nickname lookup is
		// skipped.
		if ("10007".equals(username)) {
			// 新朋友的未读数记在"item_new_friends"+用户名的count里
			unread = (Integer) new SharedPreferencesUtils(getContext(),
					"item_new_friends" + HXSDKHelper.getInstance().getHXId()).get("count", 0);
		} else {
			// 昵称头像：本地没有时从服务器取
			nickAvatarDao.getOneNickAvatar(username, holder.name, holder.avatar);
		}

		// Unlike the main tab badge, the full count is shown here with no 99+ cap.
		if (unread > 0) {
			holder.unreadLabel.setText(String.valueOf(unread));
			holder.unreadLabel.setVisibility(View.VISIBLE);
		} else {
			holder.unreadLabel.setVisibility(View.INVISIBLE);
		}

		EMMessage lastMessage = conversation.getLastMessage();
		if (lastMessage != null) {
			// Only text bodies show a preview; any other message type leaves the preview empty but
			// still shows its time.
			holder.message.setText(lastMessage.getBody() instanceof EMTextMessageBody
					? ((EMTextMessageBody) lastMessage.getBody()).getMessage() : "");
			holder.time.setText(DateUtils.getTimestampString(new Date(lastMessage.getMsgTime())));
		} else {
			holder.message.setText("");
			holder.time.setText("");
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView message;
		TextView time;
		TextView unreadLabel;
	}
}
