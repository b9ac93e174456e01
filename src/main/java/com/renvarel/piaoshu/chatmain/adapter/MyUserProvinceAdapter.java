/*
 * Backs a list of profile choices in which each row is a string map and one TextView shows a
 * single entry of it. The type given at construction picks which key is shown for every row.
 * getView inflates a row only when no recycled view is offered; otherwise it reuses the holder
 * kept in the view's tag.
 */
package com.renvarel.piaoshu.chatmain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvarel.piaoshu.R;

import java.util.List;
import java.util.Map;

/**
 * 个人资料选择列表（班级、省、市、中学）
 * type：1 user_class，2 province_name，3 city_name，4 midschool
 */
public class MyUserProvinceAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> list;
	/**
	 * Fixed for the adapter's life: 1, 2 and 3 each pick a key, and any other value falls back to
	 * the midschool key.
	 */
	private int type;

	public MyUserProvinceAdapter(Context context, List<Map<String, String>> list, int type) {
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
			// Passing parent with false lets the row take its layout params from the list without
			// being attached to it twice.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_myuser_province, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = list.get(position);
		switch (type) {
		case 1:
			// A map with user_class "3" shows "3班"; a map lacking the key shows "null班", because
			// the null is concatenated.
			holder.tvName.setText(map.get("user_class") + "班");
			break;
		case 2:
			holder.tvName.setText(map.get("province_name"));
			break;
		case 3:
			holder.tvName.setText(map.get("city_name"));
			break;
		default:
			holder.tvName.setText(map.get("midschool"));
			break;
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tvName;
	}
}
