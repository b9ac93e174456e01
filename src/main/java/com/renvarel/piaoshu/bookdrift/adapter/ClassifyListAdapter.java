/*
 * Feeds a ListView of plain strings for a filter menu and colors the row at selectPosition
 * differently from the rest. Callers swap the whole list with setData and move the highlight with
 * setSelectPosition. Both calls trigger a redraw, and getView reads selectPosition on every bind.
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
 * 筛选菜单列表（漂流类型、校区、排序），选中项高亮
 */
public class ClassifyListAdapter extends BaseAdapter {
	private List<String> data;
	private Context context;
	/**
	 * Starts at 0, so the first row shows as selected before any call to setSelectPosition.
	 */
	private int selectPosition = 0;

	static class ViewHolder {
		TextView tv_classify_name;
	}

	public ClassifyListAdapter(List<String> data, Context context) {
		this.data = data;
		this.context = context;
	}

	public void setData(List<String> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
		notifyDataSetChanged();
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_classify_list, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tv_classify_name = (TextView) convertView.findViewById(R.id.tv_classify_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_classify_name.setText(data.get(position));
		// The color is set on every bind, not only on inflate, because a recycled row still
		// carries the color of the item it showed before.
		viewHolder.tv_classify_name.setTextColor(position == selectPosition ? 0xFF2196F3 : 0xFF333333);
		return convertView;
	}
}
