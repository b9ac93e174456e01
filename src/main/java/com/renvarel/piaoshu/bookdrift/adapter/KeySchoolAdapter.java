/*
 * Backs a ListView of group names where the row at selectedPosition gets its own background and
 * text color. setSelectedPosition only stores the index and does not refresh the list. The new
 * highlight appears the next time rows are bound, for example after the caller invokes
 * notifyDataSetChanged.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvarel.piaoshu.R;

import java.util.List;

/**
 * 选择学校页左侧的省份（分组）列表，选中项为白底
 */
public class KeySchoolAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;
	/**
	 * Defaults to 0, so the first group is highlighted before any selection is made.
	 */
	private int selectedPosition = 0;

	static class ViewHolder {
		TextView tv_key_name;
	}

	public KeySchoolAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_key_school, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tv_key_name = (TextView) convertView.findViewById(R.id.tv_key_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_key_name.setText(list.get(position));
		// Both branches set the background and the text color, so a recycled row that was
		// highlighted is repainted to the normal look when it shows another position.
		if (position == selectedPosition) {
			convertView.setBackgroundColor(0xFFFFFFFF);
			viewHolder.tv_key_name.setTextColor(0xFF2196F3);
		} else {
			convertView.setBackgroundColor(0xFFF2F2F2);
			viewHolder.tv_key_name.setTextColor(0xFF333333);
		}
		return convertView;
	}
}
