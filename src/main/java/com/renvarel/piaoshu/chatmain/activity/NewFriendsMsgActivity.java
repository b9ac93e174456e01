/*
 * Lists the friend invitations kept by InviteMessgeDao and lets the user accept or decline each
 * one. A row's buttons call answer, which makes the SDK call on a new thread, then deletes the
 * stored invitation and goes back to the UI thread. On accept, the UI thread adds the sender to
 * the in-memory contacts; in every successful case it shows a toast and reloads the list from the
 * DAO. If the SDK call fails, the deletion is skipped, so the invitation stays listed.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.chatmain.db.InviteMessgeDao;
import com.renvarel.piaoshu.chatmain.db.NickAvatarDao;
import com.renvarel.piaoshu.chatmain.domain.NickAvatar;
import com.renvarel.piaoshu.chatmain.domain.User;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 新朋友：别人发来的好友申请，可以同意或拒绝
 */
public class NewFriendsMsgActivity extends BaseActivity {

	private ListView listView;
	private TextView tvEmpty;
	/** 申请人与理由 */
	private List<String[]> invitations = new ArrayList<String[]>();
	private InviteAdapter adapter;
	private NickAvatarDao nickAvatarDao;
	private InviteMessgeDao inviteMessgeDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_new_friends_msg);
		setTitle("新朋友");
		// 找人加好友
		setRightTextView("添加");

		nickAvatarDao = new NickAvatarDao(this);
		inviteMessgeDao = new InviteMessgeDao(this);
		listView = (ListView) findViewById(R.id.list);
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		adapter = new InviteAdapter();
		listView.setAdapter(adapter);
		loadInvitations();
	}

	@Override
	protected void onTitleRightTvClicked(View view) {
		// The right-hand title text opens the screen for finding people to add.
		startActivity(new Intent(this, AddContact2Activity.class));
	}

	/**
	 * 当前用户收到的、还没处理的好友申请
	 */
	private void loadInvitations() {
		// Replaces the whole list from the DAO rather than removing single rows, so the screen
		// always shows what is stored.
		invitations.clear();
		invitations.addAll(inviteMessgeDao.getMessagesList());
		adapter.notifyDataSetChanged();
		// The empty text shows only when no invitations remain.
		tvEmpty.setVisibility(invitations.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * 同意或拒绝，在子线程调用环信
	 */
	private void answer(final String from, final boolean accept) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Runs off the UI thread; the SDK contact calls can throw HyphenateException,
					// which is caught below.
					if (accept) {
						EMClient.getInstance().contactManager().acceptInvitation(from);
					} else {
						EMClient.getInstance().contactManager().declineInvitation(from);
					}
					// Reached only when the SDK call did not throw, so a failed answer keeps the
					// invitation for another try.
					inviteMessgeDao.deleteMessage(from);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (accept) {
								addContact(from);
								ToastUtil.showShort(NewFriendsMsgActivity.this, "已同意");
							} else {
								ToastUtil.showShort(NewFriendsMsgActivity.this, "已拒绝");
							}
							// Reloading after the delete makes the answered row disappear.
							loadInvitations();
						}
					});
				} catch (final HyphenateException e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The exception's message is shown after the failure prefix; the list
							// is left as it was.
							ToastUtil.showShort(NewFriendsMsgActivity.this, "操作失败：" + e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 加入内存中的好友列表
	 */
	private void addContact(String username) {
		Map<String, User> contacts = PiaoshuApplication.getInstance().getContactList();
		// If the application has no contact map, nothing is added.
		if (contacts != null) {
			User user = new User(username);
			// The whole nickname table is read for one lookup. Without an entry the user keeps
			// only the user id.
			NickAvatar nickAvatar = nickAvatarDao.getNickAvatarsList().get(username);
			if (nickAvatar != null) {
				user.setNick(nickAvatar.getUserNickname());
				user.setAvatar(nickAvatar.getUserAvatar());
			}
			// put replaces an existing contact with the same id instead of adding a duplicate.
			contacts.put(username, user);
		}
	}

	private class InviteAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return invitations.size();
		}

		@Override
		public Object getItem(int position) {
			return invitations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(NewFriendsMsgActivity.this).inflate(R.layout.row_invite_msg, parent,
						false);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.message = (TextView) convertView.findViewById(R.id.message);
				holder.agree = (Button) convertView.findViewById(R.id.btn_agree);
				holder.refuse = (Button) convertView.findViewById(R.id.btn_refuse);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String from = invitations.get(position)[0];
			String reason = invitations.get(position)[1];
			holder.name.setText(from);
			// Rows are recycled, so the default avatar is set first to clear the one left by a
			// previous row before the DAO fills in this sender's name and avatar.
			holder.avatar.setImageResource(R.drawable.default_avatar);
			nickAvatarDao.getOneNickAvatar(from, holder.name, holder.avatar);
			// A blank reason falls back to the default request text.
			holder.message.setText(TextUtils.isEmpty(reason) ? "请求加你为好友" : reason);
			// Listeners are bound again on every getView so a recycled row answers for the sender
			// it now shows, captured in from.
			holder.agree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					answer(from, true);
				}
			});
			holder.refuse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					answer(from, false);
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView message;
		Button agree;
		Button refuse;
	}
}
