/*
 * Lists week numbers as rows and keeps one checked row, which gets a background. Each row is a map
 * with weekNum and isChecked, where isChecked is "1" or "0". A tap clears the row whose index
 * PiaoshuApplication holds, checks the tapped row, stores its index there and redraws. The checked
 * state therefore lives both in the maps and in that shared field.
 */
package com.renvarel.piaoshu.curriculum.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;

import java.util.List;
import java.util.Map;

public class WeekNumSetAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Changed in place by row taps. Every map needs a non-null isChecked, because getView compares
     * it with equals.
     */
    private List<Map<String, String>> list;

    public WeekNumSetAdapter(Context context, List<Map<String, String>> list)
    {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return this.list.size();
    }

    @Override
    public Object getItem(int i)
    {
        return this.list.get(i);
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
    public View getView(final  int i, View view, ViewGroup viewGroup)
    {
        ViewHolder viewHolder = null;
        if (view == null)
        {
            viewHolder = new ViewHolder();
            // Re-created for each new row and used only in this method.
            layoutInflater = LayoutInflater.from(this.context);
            view = layoutInflater.inflate(R.layout.course_week_setting_item_v2, null);

            viewHolder.weekSettingTv = (TextView) view.findViewById(R.id.week_setting_item_tv);
            view.setTag(viewHolder);

        }
        else
        {
            viewHolder = (ViewHolder)view.getTag();
        }

        viewHolder.weekSettingTv.setText(String.valueOf(this.list.get(i).get("weekNum")));
        // The background is set only for "1" or "0"; any other value leaves whatever background
        // the recycled view last had.
        if ((this.list.get(i).get("isChecked")).equals("1"))
        {
            view.setBackgroundResource(R.drawable.btn_login_n);
        }
        if ((this.list.get(i).get("isChecked")).equals("0"))
        {
            view.setBackgroundDrawable(null);
        }

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Unchecks the row whose index is held in the application-wide field
                // checkedWeekPosition before checking this one. -1 means nothing to uncheck. The
                // field outlives this adapter, so it must index into the current list.
                if (PiaoshuApplication.getInstance().checkedWeekPosition != -1)
                {
                    list.get(PiaoshuApplication.getInstance().checkedWeekPosition).put("isChecked", "0");
                }
                // Marks the tapped row in its map before its index replaces the old one in the
                // shared field.
                list.get(i).put("isChecked", "1");
                PiaoshuApplication.getInstance().checkedWeekPosition = i;
                // Redraws every row, so the previously checked one loses its background.
                notifyDataSetChanged();
            }
        });

        return view;
    }
}
