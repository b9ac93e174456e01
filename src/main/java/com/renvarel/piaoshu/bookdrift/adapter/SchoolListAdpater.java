/*
 * Lists SchoolInfo entries by school name only. getItem returns the SchoolInfo itself, so a click
 * handler can read the full record at that position. The constructor takes the list before the
 * context, the reverse of KeySchoolAdapter.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.domain.SchoolInfo;

import java.util.List;

/**
 * 选择学校页右侧的学校列表
 */
public class SchoolListAdpater extends BaseAdapter {
	private List<SchoolInfo> list;
	private Context context;

	static class ViewHolder {
		TextView tv_school_name;
	}

	public SchoolListAdpater(List<SchoolInfo> list, Context context) {
		this.list = list;
		this.context = context;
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
		ViewHolder viewHolder;
		// A row is inflated only when none is recycled. Otherwise the ViewHolder from the tag is
		// reused and only the name is rebound.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_school_list, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tv_school_name = (TextView) convertView.findViewById(R.id.tv_school_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_school_name.setText(list.get(position).getSchool_name());
		return convertView;
	}
}
