/*
 * Builds one TextView per course up front and hands those same views to a Gallery, so the row
 * count and the rows themselves are fixed at construction. Each view shows title and place and is
 * coloured by whether the course runs in the given current week. Tapping a view opens
 * CourseActivity with that course. getScale gives a size factor that halves with each step away
 * from offset 0.
 */
package com.renvarel.piaoshu.curriculum.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.util.ScreenUtils;
import com.renvarel.piaoshu.curriculum.activity.CourseActivity;
import com.renvarel.piaoshu.curriculum.data.bean.Course;

import java.util.List;

public class CourseInfoAdapter extends BaseAdapter
{
	private Context context;
	private String weekNumNow;
	/**
	 * Filled once by createGalleryWithCourseList; index i holds the view built for
	 * courseList.get(i).
	 */
	private TextView[] courseTextViewList;

	public CourseInfoAdapter(Context context, List<Course> courseList, String weekNumNow)
	{
		this.context = context;
		this.weekNumNow = weekNumNow;
		createGalleryWithCourseList(courseList);
	}

	private void createGalleryWithCourseList(List<Course> courseList)
	{
		courseTextViewList = new TextView[courseList.size()];

		for (int i = 0; i < courseList.size(); i++)
		{
			final Course course = courseList.get(i);
			TextView textView = new TextView(this.context);
			textView.setText(course.getTitle() + "@" + course.getPlace());
			int screenWidth = ScreenUtils.getScreenWidth(this.context);
			// Integer division happens before the multiply: a 1080-pixel screen gives 1080/6*3 =
			// 540, while 1079 gives 179*3 = 537.
			textView.setLayoutParams(new Gallery.LayoutParams(screenWidth/6*3, screenWidth/6*3));
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(10, 0,0,0);

			// Drops the first and last characters of weekNumNow and wraps the rest in commas, so
			// "W7W" becomes ",7," and matches a weekNum string holding 7 as a whole comma-bounded
			// entry, but not one holding only 17. weekNumNow must be at least two characters long.
			if(course.getWeekNum().contains("," + weekNumNow.substring(1, weekNumNow.length()-1) + ","))
			{
				textView.setBackgroundResource(course.getCourseBackground(weekNumNow, true));
				textView.setTextColor(Color.WHITE);
			}
			else
			{
				textView.setBackgroundResource(R.drawable.ic_course_bg_hui);
				textView.setTextColor(context.getResources().getColor(R.color.curriculum_course_no));
			}

			// Alpha 222 of 255 makes the background slightly see-through; it runs after either
			// branch has set a background.
			textView.getBackground().setAlpha(222);
			textView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(context, CourseActivity.class);
					Bundle mBundle = new Bundle();
					mBundle.putSerializable("course", course);
					intent.putExtras(mBundle);
					context.startActivity(intent);
				}
			});
			courseTextViewList[i] = textView;
		}
	}

	@Override
	public int getCount()
	{
		return courseTextViewList.length;
	}

	@Override
	public Object getItem(int index)
	{
		return courseTextViewList[index];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored, so each position always returns its own prebuilt view.
		return courseTextViewList[position];
	}

	public float getScale(boolean focused, int offset)
	{
		// Offset 0 gives 1, offset ±1 gives 0.5 and offset ±2 gives 0.25.
		return Math.max(0, 1.0f/ (float)Math.pow(2, Math.abs(offset)));
	}
}
