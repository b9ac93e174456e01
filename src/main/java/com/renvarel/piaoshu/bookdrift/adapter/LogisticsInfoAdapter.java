/*
 * Shows a list of LogisticsInfo entries in list order, one row each with the content text and the
 * update time. The list is held by reference and has no setter. Changes the caller makes to it
 * show only after notifyDataSetChanged is called on this adapter.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.domain.LogisticsInfo;

import java.util.List;

/**
 * 订单物流信息：内容和更新时间
 */
public class LogisticsInfoAdapter extends BaseAdapter {
	private Context context;
	private List<LogisticsInfo> list;

	static class ViewHolder {
		TextView tv_logistics_content;
		TextView tv_logistics_time;
	}

	public LogisticsInfoAdapter(Context context, List<LogisticsInfo> list) {
		this.context = context;
		this.list = list;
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
		// A row is inflated only when the ListView has none to recycle. The ViewHolder stored in
		// the tag saves the findViewById lookups when a row is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_logistics_info, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tv_logistics_content = (TextView) convertView.findViewById(R.id.tv_logistics_content);
			viewHolder.tv_logistics_time = (TextView) convertView.findViewById(R.id.tv_logistics_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both text fields are rebound on every call, because a reused row still shows the
		// previous entry until they are set.
		LogisticsInfo info = list.get(position);
		viewHolder.tv_logistics_content.setText(info.getOgistics_content());
		viewHolder.tv_logistics_time.setText(info.getUpdate_time());
		return convertView;
	}
}
