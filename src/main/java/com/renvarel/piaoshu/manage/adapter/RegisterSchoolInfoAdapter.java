/*
 * Adapter for the registration pickers, where type selects the row text: school for 1, institute
 * for 2, major for 3, and grade for any other value. Only in school mode can a row show a group
 * title, taken from the item's hotSchool value.
 */
package com.renvarel.piaoshu.manage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.domain.UserInfo;

import java.util.List;

/**
 * 注册时的学校/学院/专业/年级列表
 * type：1 学校（带分组标题），2 学院，3 专业，4 年级
 */
public class RegisterSchoolInfoAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserInfo> list;
	private int type;

	public RegisterSchoolInfoAdapter(Context context, List<UserInfo> list, int type) {
		this.mContext = context;
		this.list = list;
		this.type = type;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_register_school_info, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_group_title);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserInfo info = list.get(position);
		// Outside type 1 the title is forced to null and so is hidden even when hotSchool is set;
		// in type 1 it shows only when non-empty, as on the first HotSchoolList entry.
		String title = type == 1 ? info.getHotSchool() : null;
		if (TextUtils.isEmpty(title)) {
			// The title is set in both branches because a recycled row may still carry a visible
			// title from an earlier position.
			holder.tvTitle.setVisibility(View.GONE);
		} else {
			holder.tvTitle.setVisibility(View.VISIBLE);
			holder.tvTitle.setText(title);
		}
		switch (type) {
		case 1:
			holder.tvName.setText(info.getSchool());
			break;
		case 2:
			holder.tvName.setText(info.getInstitute());
			break;
		case 3:
			holder.tvName.setText(info.getMajor());
			break;
		// Any type other than 1, 2 or 3, including 4, shows the grade.
		default:
			holder.tvName.setText(info.getGrade());
			break;
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tvTitle;
		TextView tvName;
	}
}
