/*
 * Shows one row per Book with the user's avatar, name and order count. Rows are recycled through a
 * cached ViewHolder, and avatars load through Picasso with a default image as fallback.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StatisticsStudentAdapter extends BaseAdapter {
	private List<Book> data;
	private Context context;
	
    /**
     * Holds the row's three views so a recycled row needs no new lookups; it is stored as the
     * view's tag.
     */
    static class ViewHolder {
    	ImageView  iv_student_avatar;
    	TextView   tv_student_name;
    	TextView   tv_book_count;
    }

    public StatisticsStudentAdapter(Context context, List<Book> data) {
    	this.context = context;
		this.data = data;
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflating against parent with attach false applies the parent's layout params
			// without adding the row twice.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_statistics_student, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.iv_student_avatar = (ImageView)convertView.findViewById(R.id.iv_student_avatar);
			viewHolder.tv_student_name = (TextView)convertView.findViewById(R.id.tv_student_name);
			viewHolder.tv_book_count = (TextView)convertView.findViewById(R.id.tv_book_count);
			convertView.setTag(viewHolder);
	      } else {
	    	  viewHolder =(ViewHolder)convertView.getTag();
	      }
		final Book student = (Book) getItem(position);
		viewHolder.tv_student_name.setText(student.getUserName());
		String img_url = student.getUser_avatar();
		// Non-empty URLs load asynchronously, using the default avatar while loading and on error.
		if (img_url!=null&&!"".equals(img_url)) {
			Picasso.with(context)
			.load(img_url)
			.placeholder(R.drawable.default_avatar)
			.error(R.drawable.default_avatar)
			.into(viewHolder.iv_student_avatar);;
		} else {
			// Cancels a load left from an earlier item on this recycled view before showing the
			// default avatar.
			Picasso.with(context).cancelRequest(viewHolder.iv_student_avatar);
			viewHolder.iv_student_avatar.setImageResource(R.drawable.default_avatar);
		}
		// The count is wrapped in a label and unit, e.g. an order count of 3 gives "数量：3本".
		viewHolder.tv_book_count.setText("数量："+student.getOrderNum()+"本");
		return convertView;
	}
}
