/*
 * Fills the search-result rows of the add-contact screen from a list of UserAddEntity, using a row
 * layout chosen by the caller. Each row shows the nickname, school district, institute, a sex icon
 * and the avatar. The add button's state is worked out from the signed-in user name, the
 * application's contact map and the Hyphenate blacklist. Tapping the button opens an
 * AddNewFreindDialog for that row's user. addList adds more results to the same list that getView
 * reads.
 */
package com.renvarel.piaoshu.chatmain.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.db.NickAvatarDao;
import com.renvarel.piaoshu.chatmain.dialog.AddNewFreindDialog;
import com.renvarel.piaoshu.chatmain.domain.UserAddEntity;
import com.renvarel.piaoshu.common.util.LoadImageUpdateUI;
import com.hyphenate.chat.EMClient;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 添加联系人界面的适配器
 */
public class AddContactAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	List<UserAddEntity> list;
	private ProgressDialog progressDialog;
	private Dialog dl;
	private String add_user_no = "";
	private String reason = "";
	private int res;
	Context context;
	NickAvatarDao nickavatarDao;

	/**
	 * res is the layout resource inflated for every row. It must contain each view id that getView
	 * looks up.
	 */
	public AddContactAdapter(Context ctx, List<UserAddEntity> list, int res) {
		inflater = LayoutInflater.from(ctx);
		context = ctx;
		this.list = list;
		this.res = res;
		progressDialog = new ProgressDialog(context);
		nickavatarDao = new NickAvatarDao(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	/**
	 * Null entries are skipped. The adapter is not notified here, so the caller must call
	 * notifyDataSetChanged for the new rows to appear.
	 */
	public void addList(List<UserAddEntity> mlist) {
		for (UserAddEntity userAddEntity : mlist) {
			if (userAddEntity != null)
				list.add(userAddEntity);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The child views are looked up only once per inflated row and kept in its tag. Recycled
		// rows then reuse those references.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(res, null);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.add_contact_avatar);

			holder.nickname = (TextView) convertView
					.findViewById(R.id.add_contact_nickname);
			holder.btnAdd = (Button) convertView
					.findViewById(R.id.add_contact_addfriend);
			holder.school = (TextView) convertView
					.findViewById(R.id.add_contact_school);
			holder.tv_institute = (TextView) convertView
					.findViewById(R.id.tv_institude);
			holder.iv_sex = (ImageView) convertView.findViewById(R.id.iv_sex);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// This guard leaves a recycled row unchanged if the position is past the end of the list.
		if (list.size() > position) {
			UserAddEntity user = (UserAddEntity) getItem(position);
			final String user_no = user.getUserNo();

			holder.nickname.setText(user.getNickname());
			holder.school.setText(user.getSchoolDistrict());
			holder.tv_institute.setText("" + user.getInstitute());
			String sex = user.getSex();
			// Comparing against the literals is null-safe. Any sex value other than the two known
			// strings, including null, hides the icon.
			if ("男".equals(sex)) {
				holder.iv_sex.setImageResource(R.drawable.ic_sex_boy);
				holder.iv_sex.setVisibility(View.VISIBLE);
			} else if ("女".equals(sex)) {
				holder.iv_sex.setImageResource(R.drawable.ic_sex_girl);
				holder.iv_sex.setVisibility(View.VISIBLE);
			} else {
				holder.iv_sex.setVisibility(View.GONE);
			}
			// 加载头像
			if (user.getAvatar() != null && !"".equals(user.getAvatar()))
				new LoadImageUpdateUI().loadAvatarLoaclOrWeb(holder.avatar, null, user.getAvatar());
            else
                Picasso.with(context).load(R.drawable.default_avatar).into(holder.avatar);

			// Visibility and text are reset on every bind, because a recycled row may still show
			// an earlier user's button state.
			holder.btnAdd.setVisibility(View.VISIBLE);
			holder.btnAdd.setText("添加");

			// 判断是否是本人，本人不显示添加按钮
			if (PiaoshuApplication.getInstance().getUserName().equals(user_no)) {
				holder.btnAdd.setVisibility(View.INVISIBLE);
			}

			// The contact check comes before the blacklist check. A user who is already a friend
			// loses the button completely (GONE), while a blacklisted user gets a disabled button
			// with changed text.
			if (PiaoshuApplication.getInstance().getContactList()
					.containsKey(user_no)) {
				// 已经是好友
				holder.btnAdd.setVisibility(View.GONE);
			} else if (EMClient.getInstance().contactManager()
					.getBlackListUsernames().contains(user_no)) {
				// 该用户在黑名单中
				holder.btnAdd.setText("已拉黑");
				holder.btnAdd.setEnabled(false);
			} else {
				// 可以添加好友
				holder.btnAdd.setEnabled(true);
			}
			// The entity is stored on the button itself. The click handler reads it back from the
			// clicked view, so it always acts on the user the button currently shows.
			holder.btnAdd.setTag(R.id.tag_add, user);
			holder.btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserAddEntity userTemp = (UserAddEntity) v.getTag(R.id.tag_add);
                    AddNewFreindDialog addNewFreindDialog = new AddNewFreindDialog(context, userTemp);
                    addNewFreindDialog.createDialog();
                }
            });
        }
		return convertView;
	}

	public static class ViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView tv_institute;
		TextView school;
		ImageView iv_sex;
		Button btnAdd;
	}
}
