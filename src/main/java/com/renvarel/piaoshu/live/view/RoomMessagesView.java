/*
 * Shows a chat room's text messages in a list two thirds of the screen wide, with an input bar for
 * sending new ones. The constructor only inflates the layout. init(String) must be called
 * afterwards to bind the room's conversation, create the adapter and wire the send button; until
 * then refresh does nothing because the adapter is null. The adapter holds an array copy of the
 * conversation's messages and replaces it on each refresh, on the UI thread, then scrolls to the
 * last row. Sending, hiding the input bar and taps on sender names are handed to a
 * MessageViewListener set by the owner.
 */
package com.renvarel.piaoshu.live.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.db.NickAvatarDao;
import com.renvarel.piaoshu.chatmain.domain.NickAvatar;
import com.renvarel.piaoshu.common.util.ScreenUtils;
import com.renvarel.piaoshu.live.thread.GetNickAvatarTask;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.Hashtable;

public class RoomMessagesView extends RelativeLayout {

	ListView listView;
	EditText editview;
	TextView sendBtn;
	View sendContainer;
	ImageView closeView;
	private EMConversation conversation;
	CommonChatAdapter adapter;

	/**
	 * Handles any Message sent to it by reloading the adapter. The adapter's refresh also posts
	 * its scroll-to-last Runnable here, so that Runnable runs on this handler's thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter.refresh();
		}
	};

	public RoomMessagesView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public RoomMessagesView(Context context) {
		super(context);
		init(context, null);
	}

	public RoomMessagesView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Inflates the layout into this view and looks up the child views. No conversation is bound
	 * here, so the list stays empty until init(String) runs.
	 */
	private void init(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.widget_room_messages,
				this);
		listView = (ListView) findViewById(R.id.listview);
		editview = (EditText) findViewById(R.id.edit_text);
		sendBtn = (TextView) findViewById(R.id.btn_send);
		sendContainer = findViewById(R.id.container_send);
	}

	public EditText getInputView() {
		return editview;
	}

	/**
	 * Binds the view to one chat room. It gets the room's conversation, created if absent because
	 * of the true flag, builds the adapter over it, narrows the list and loads the current
	 * messages. Call it once after construction, since refresh, refreshSelectLast and the send
	 * button all rely on what it sets up.
	 */
	public void init(String chatroomId) {
		conversation = EMClient.getInstance().chatManager()
				.getConversation(chatroomId, EMConversation.EMConversationType.ChatRoom, true);
		adapter = new CommonChatAdapter(getContext(), conversation);
		listView.setAdapter(adapter);
		// 设置宽度
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		// Integer math, so on a 1080-pixel-wide screen the list becomes 1080 * 2 / 3 = 720 pixels
		// wide.
		params.width = ScreenUtils.getScreenWidth(getContext()) * 2 / 3;
		listView.setLayoutParams(params);
		refreshSelectLast();

		sendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, the tap is ignored entirely, including the empty-text
				// check. Otherwise blank input shows a toast and leaves the bar open. Non-empty
				// text is passed to the listener, which does the actual sending, the bar is asked
				// to hide, and the field is cleared.
				if (messageViewListener != null) {
					if (TextUtils.isEmpty(editview.getText())) {
						Toast.makeText(getContext(), "文字内容不能为空！",
								Toast.LENGTH_SHORT).show();
					} else {
						messageViewListener.onMessageSend(editview.getText()
								.toString());
						messageViewListener.onHideSendContainer(v);
						editview.setText("");
					}

				}
			}
		});
	}

	/**
	 * Hiding uses INVISIBLE rather than GONE, so the bar keeps its space in the layout.
	 */
	public void setShowInputView(boolean showInputView) {
		if (showInputView) {
			sendContainer.setVisibility(View.VISIBLE);
		} else {
			sendContainer.setVisibility(View.INVISIBLE);
		}
	}

	public View getSendCotainer() {
		return sendContainer;
	}

	private MessageViewListener messageViewListener;

	public void setMessageViewListener(MessageViewListener messageViewListener) {

		this.messageViewListener = messageViewListener;
	}

	/**
	 * Callbacks through which this view hands user actions to its owner; the view itself sends
	 * nothing.
	 */
	public interface MessageViewListener {

		public void onHideSendContainer(View v);

		public void onMessageSend(String msg);

		public void onItemClickListener(View view, NickAvatar nickAvatars);

	}

	/**
	 * Does nothing before init(String) has created the adapter.
	 */
	public void refresh() {
		if (adapter != null) {
			adapter.refresh();
		}
	}

	public void refreshSelectLast() {
		if (adapter != null) {
			adapter.refresh();
		}
	}

	public boolean isBarrageShow = false;

	/**
	 * The list only changes when refresh runs, because the adapter shows an array copy of the
	 * conversation taken at construction and replaced by each refresh.
	 */
	private class CommonChatAdapter extends BaseAdapter {
		private Context context;
		EMMessage[] messages;


		public CommonChatAdapter(Context context, EMConversation conversation) {
			this.context = context;
			this.messages = conversation.getAllMessages().toArray(
					new EMMessage[0]);
		}

		@Override
		public int getCount() {

			return messages.length;
		}

		@Override
		public Object getItem(int position) {
			return messages[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.layout_room_msgs_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.content);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final EMMessage message = messages[position];
			final String user_id = message.getFrom();
			Log.d("ListAdapter",  user_id);

			// For every row the whole local NickAvatar table is read to look up the sender's
			// nickname. A sender missing from the table is fetched with GetNickAvatarTask instead.
			NickAvatarDao nickAvatarDao = new NickAvatarDao(context);
			final Hashtable<String, NickAvatar> hash = nickAvatarDao
					.getNickAvatarsList();
			final NickAvatar nickAvatar = hash.get(user_id);						
			// The sender id is stored as the name view's tag so the async callback can tell that
			// the recycled row now shows someone else and drop its late result.
			viewHolder.name.setTag(user_id);
			if (nickAvatar != null) {
				viewHolder.name.setText(nickAvatar.getUserNickname() + ":");
			} else {
				GetNickAvatarTask task = new GetNickAvatarTask(context);
				final ViewHolder finalViewHolder = viewHolder;
				task.setCallBack(new GetNickAvatarTask.CallBack() {

					@Override
					public void onCallBack(NickAvatar nickAvatar) {
						if (!user_id.equals(finalViewHolder.name.getTag())) {
							return;
						}
						finalViewHolder.name.setText(nickAvatar
								.getUserNickname() + ":");
					}
				});
				task.execute(user_id);
			}

			// The name color follows the parity of the text length. For example, "hello" (5
			// characters) gets #f899dd and "hi" (2) gets #4cd2dd. The body is cast to
			// EMTextMessageBody, so rows assume text messages.
			if (((EMTextMessageBody) message.getBody())
					.getMessage()
					.length() % 2 == 1) {
				viewHolder.name
						.setTextColor(Color.parseColor("#f899dd"));
			} else {
				viewHolder.name
						.setTextColor(Color.parseColor("#4cd2dd"));
			}
			viewHolder.content.setText(((EMTextMessageBody) message.getBody()).getMessage());
			viewHolder.name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps on sender id 10008 are not forwarded. For any other sender the listener
					// gets the sender's NickAvatar, re-read from the local table at click time,
					// which is null if the table still has no entry for that sender.
					if (messageViewListener != null && !user_id.equals("10008")) {
						messageViewListener.onItemClickListener(v, nickAvatarDao.getNickAvatarsList().get(user_id));
					}
				}
			});
			return convertView;
		}

		/**
		 * Hops to the UI thread through the view's context cast to Activity, so the view must live
		 * in an Activity. It reloads the array, notifies the list and then posts the selection of
		 * the last row, so the scroll runs in a later UI pass after the notify. With zero messages
		 * no selection is made.
		 */
		public void refresh() {
			((Activity) getContext()).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					messages = conversation.getAllMessages().toArray(
							new EMMessage[0]);
					notifyDataSetChanged();
					Log.d("adapter_count", (messages.length - 1) + "");
					if (messages.length > 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								listView.setSelection(messages.length - 1);
							}
						});
					}
				}
			});

		}
		
		class ViewHolder {
			TextView name;
			TextView content;
		}

	}
}
