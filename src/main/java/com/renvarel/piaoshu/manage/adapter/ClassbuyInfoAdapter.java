/*
 * ListView adapter over ClassbuyInfo items; each row shows the major_class and the contact name,
 * and a check image is visible only on the row at selectPosition. The list is held by reference,
 * so the caller changes it, or the selection, and then calls notifyDataSetChanged.
 */
package com.renvarel.piaoshu.manage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.manage.domain.ClassbuyInfo;

import java.util.ArrayList;

/**
 * 可转换的班购班级列表，选中的一行打勾
 */
public class ClassbuyInfoAdapter extends BaseAdapter {

	private ArrayList<ClassbuyInfo> list;
	private Context mContext;
	/**
	 * Starts at -1, so no row is checked until setSelectPosition is called.
	 */
	private int selectPosition = -1;

	public ClassbuyInfoAdapter(ArrayList<ClassbuyInfo> list, Context context) {
		this.list = list;
		this.mContext = context;
	}

	/**
	 * -1 表示没有选中
	 */
	public void setSelectPosition(int position) {
		this.selectPosition = position;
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
		// Recycled rows reuse the holder stored in their tag, so the view lookups run once per
		// inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_classbuy_info, parent, false);
			holder = new ViewHolder();
			holder.tvMajorClass = (TextView) convertView.findViewById(R.id.tv_major_class);
			holder.tvContact = (TextView) convertView.findViewById(R.id.tv_contact);
			holder.ivSelected = (ImageView) convertView.findViewById(R.id.iv_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClassbuyInfo info = list.get(position);
		holder.tvMajorClass.setText(info.getMajor_class());
		holder.tvContact.setText("联系人：" + info.getContact_name());
		// INVISIBLE keeps the check's space so row text does not shift; with selectPosition 2,
		// only the third row shows it.
		holder.ivSelected.setVisibility(position == selectPosition ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	static class ViewHolder {
		TextView tvMajorClass;
		TextView tvContact;
		ImageView ivSelected;
	}
}
