/*
 * Shows week strings as rows. A row is highlighted when its string appears inside the given
 * TextView's current text. The entry equal to CalendarUtil's current week gets a suffix.
 * getItemViewType makes the highlight choice per position, so the list keeps the two kinds of rows
 * in separate recycle pools.
 */
package com.renvarel.piaoshu.curriculum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.util.CalendarUtil;

public class WeekSettingAdapterV2 extends BaseAdapter
{
	private Context context;
	private LayoutInflater layoutInflater;
	private String[] arrs;
	private TextView tv;

	public WeekSettingAdapterV2(Context context, String[] arrs, TextView weekSettingTv)
	{
		this.arrs = arrs;
		this.context = context;
		tv = weekSettingTv;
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

	/**
	 * 返回有几种Item
	 */
	@Override
	public int getViewTypeCount()
	{
		// Must be larger than every value getItemViewType returns, which is 0 or 1.
		return 2;
	}

	/**
	 * 告诉我你使用的哪种Item
	 */
	@Override
	public int getItemViewType(int position)
	{
		// This is a substring test: if the TextView reads "12", the entries "1", "2" and "12" all
		// count as type 0 and are highlighted.
		return tv.getText().toString().contains(arrs[position]) ? 0:1;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup)
	{
		ViewHolder viewHolder = null;

		if(view == null)
		{
			viewHolder = new ViewHolder();
			layoutInflater = LayoutInflater.from(this.context);
			view = layoutInflater.inflate(R.layout.course_week_setting_item_v2, null);

			viewHolder.weekSettingTv = (TextView) view.findViewById(R.id.week_setting_item_tv);
			view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) view.getTag();
		}
		// Only type 0 rows are styled. Recycled views come from the same type, so a highlighted
		// view is reused only for another highlighted row.
		if(getItemViewType(i) == 0)
		{
			viewHolder.weekSettingTv.setTextColor(context.getResources().getColor(R.color.my_white));
			viewHolder.weekSettingTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.blue_corner_rec));
		}
		// The text is set in both branches, so a recycled view drops a suffix it showed for
		// another position.
		if(arrs[i].equals(CalendarUtil.getInstance().getWeekNumNow(context)))
		{
			viewHolder.weekSettingTv.setText(arrs[i] + "(本周)");
		}
		else
		{
			viewHolder.weekSettingTv.setText(arrs[i]);
		}

		return view;
	}

}
