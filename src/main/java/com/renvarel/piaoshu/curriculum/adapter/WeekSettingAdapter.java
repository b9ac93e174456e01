/*
 * Shows each string of the given array as a row of plain text, with no click handling or selection
 * state. getItem returns the string, and the item id is the position.
 */
package com.renvarel.piaoshu.curriculum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvarel.piaoshu.R;

public class WeekSettingAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater layoutInflater;
	private String[] arrs;

	public WeekSettingAdapter(Context context, String[] arrs)
	{
		this.arrs = arrs;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return arrs.length;
	}

	@Override
	public Object getItem(int i)
	{
		return arrs[i];
	}

	@Override
	public long getItemId(int i)
	{
		return i;
	}

	class ViewHolder
	{
		private TextView weekSettingTv;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup)
	{
		ViewHolder viewHolder = null;

		if(view == null)
		{
			viewHolder = new ViewHolder();
			layoutInflater = LayoutInflater.from(this.context);
			// Only new rows are inflated. Recycled rows reuse the TextView found once and kept in
			// the view's tag.
			view = layoutInflater.inflate(R.layout.course_week_setting_item, null);

			viewHolder.weekSettingTv = (TextView) view.findViewById(R.id.week_setting_item_tv);
			view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) view.getTag();
		}
		// Every call sets the text, so a recycled row never shows the string from its last
		// position.
		viewHolder.weekSettingTv.setText(arrs[i]);

		return view;
	}

}
