/*
 * Draws the timetable for weekShown from scratch on every update. onResume resets weekShown to the
 * current week and applies the saved background, while updateFragment, called through the
 * activity's CallBacks, changes weeks without touching the background. drawTable rebuilds the
 * weekday and date header, the period column and seven day columns, each with a clickable blank
 * cell per period beneath the course views. Courses from DataManager are grouped per day by start
 * period, and each group becomes one view that opens CourseActivity or, for several courses, a
 * Gallery dialog.
 */
package com.renvarel.piaoshu.curriculum.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.common.util.CalendarUtil;
import com.renvarel.piaoshu.common.util.SDCardUtils;
import com.renvarel.piaoshu.common.util.ScreenUtils;
import com.renvarel.piaoshu.curriculum.activity.CourseActivity;
import com.renvarel.piaoshu.curriculum.activity.CurriculumActivity;
import com.renvarel.piaoshu.curriculum.adapter.CourseInfoAdapter;
import com.renvarel.piaoshu.curriculum.data.DataManager;
import com.renvarel.piaoshu.curriculum.data.bean.Course;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 课程表：所显示周（"第N周"）的一周七天 × 每天 OneDayCourseCount 节的格子。
 * 点空格子添加课程，点课程查看/修改；同一时间段有两门课时弹出 CourseInfoAdapter 的列表
 */
public class CurriculumFragment extends Fragment implements CurriculumActivity.CallBacks {
	private static final String[] DAYS = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	private View layout;
	private LinearLayout weekHead;
	private LinearLayout table;
	/**
	 * Holds a week label such as "第5周". Only its digits are used for the date offset, while
	 * Course.getCourseBackground reads the whole label.
	 */
	private String weekShown;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.curriculum_fragment, container, false);
		weekHead = (LinearLayout) layout.findViewById(R.id.curriculum_week_head);
		table = (LinearLayout) layout.findViewById(R.id.curriculum_table);
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 回到课程表时（含添加、修改课程之后）显示本周
		weekShown = CalendarUtil.getInstance().getWeekNumNow(getActivity());
		setBackground();
		drawTable();
	}

	@Override
	public void updateFragment(String week) {
		weekShown = week;
		drawTable();
	}

	/** 设置中选的背景图（图片缓存目录中的文件 "bg"） */
	private void setBackground() {
		// The "bg" value names a file inside the image cache directory; an empty name or a missing
		// file clears the background.
		String bgStr = getActivity().getSharedPreferences("curriculum", Context.MODE_PRIVATE).getString("bg", "");
		File bgFile = new File(SDCardUtils.getImageCachePath(getActivity()), bgStr);
		if (!"".equals(bgStr) && bgFile.exists()) {
			layout.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(bgFile.getPath())));
		} else {
			layout.setBackgroundDrawable(null);
		}
	}

	private void drawTable() {
		Context context = getActivity();
		// The number of periods per day is stored as a string in the "curriculum" preferences, and
		// it sets both the row count and the column height.
		int count = Integer.parseInt(context.getSharedPreferences("curriculum", Context.MODE_PRIVATE)
				.getString("OneDayCourseCount", ""));
		int cellHeight = ScreenUtils.dip2px(context, 56);
		int leftWidth = ScreenUtils.dip2px(context, 30);
		int weekNow = Integer.parseInt(CalendarUtil.getInstance().getWeekNumNow(context).replaceAll("\\D", ""));
		// Passes the offset of the shown week from the current one, so "第7周" shown during week 5
		// gives 2; replaceAll("\\D", "") keeps only the digits.
		String[] dates = CalendarUtil.getInstance().getDaysOfWeek(Integer.parseInt(weekShown.replaceAll("\\D", "")) - weekNow);

		// 表头：星期和日期
		weekHead.removeAllViews();
		// A spacer 1px high and as wide as the period column keeps the seven day headers aligned
		// over the day columns.
		weekHead.addView(new View(context), new LinearLayout.LayoutParams(leftWidth, 1));
		for (int i = 0; i < 7; i++) {
			TextView day = new TextView(context);
			day.setGravity(Gravity.CENTER);
			// Each header shows the weekday and the part of its date after the first '-'.
			day.setText(DAYS[i] + "\n" + dates[i].substring(dates[i].indexOf('-') + 1));
			weekHead.addView(day, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}

		// 左边一列：节次
		table.removeAllViews();
		LinearLayout left = new LinearLayout(context);
		left.setOrientation(LinearLayout.VERTICAL);
		for (int i = 1; i <= count; i++) {
			TextView period = new TextView(context);
			period.setGravity(Gravity.CENTER);
			period.setText(String.valueOf(i));
			left.addView(period, new LinearLayout.LayoutParams(leftWidth, cellHeight));
		}
		table.addView(left);

		List<Course> allCourse = DataManager.getDataManager(context).getAllCourse();
		boolean onlyThisWeek = HXSDKHelper.getInstance().getModel().getCurriculumOnlyThisWeek();
		for (int day = 1; day <= 7; day++) {
			RelativeLayout column = new RelativeLayout(context);
			// The weight of 1 shares the row width equally among the days. The fixed height of
			// count cells makes every column equally tall, so 12 periods of 168px give 2016px.
			table.addView(column, new LinearLayout.LayoutParams(0, cellHeight * count, 1));
			// 空格子
			for (int period = 1; period <= count; period++) {
				// Blank cells are added before the course views, so a course view lies on top and
				// takes clicks in the rows it covers; only uncovered rows add a course.
				View cell = new View(context);
				cell.setOnClickListener(new BlankClick(day, period));
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight);
				lp.topMargin = (period - 1) * cellHeight;
				column.addView(cell, lp);
			}
			// 这一天的课程，按开始节次分组（同一时间段最多两门）
			Map<Integer, List<Course>> slots = new TreeMap<Integer, List<Course>>();
			for (Course course : allCourse) {
				// In only-this-week mode, a background of 0 means the course has no class in the
				// shown week, so it is left out.
				if (course.getWeekly() != day || course.getCourseBackground(weekShown, onlyThisWeek) == 0) {
					continue;
				}
				if (!slots.containsKey(course.getStartClass())) {
					slots.put(course.getStartClass(), new ArrayList<Course>());
				}
				slots.get(course.getStartClass()).add(course);
			}
			// The TreeMap yields groups in ascending start period, and courses with the same day
			// and start period share a group whatever their length.
			for (List<Course> courses : slots.values()) {
				column.addView(createCourseView(courses, cellHeight));
			}
		}
	}

	/** 一个时间段的课程格子：优先显示本周有课的那一门 */
	private TextView createCourseView(final List<Course> courses, int cellHeight) {
		// Starts from the first course, so a group with no class this week is still drawn, in
		// grey.
		Course course = courses.get(0);
		for (Course c : courses) {
			if (c.getCourseBackground(weekShown, true) != 0) {
				course = c;
				break;
			}
		}
		final Course shown = course;
		// Passing false gives an off-week course the grey drawable rather than 0, and that
		// drawable also selects the dimmer text color.
		int background = shown.getCourseBackground(weekShown, false);
		TextView tv = new TextView(getActivity());
		tv.setText(shown.getTitle() + "@" + shown.getPlace());
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(4, 4, 4, 4);
		tv.setBackgroundResource(background);
		tv.setTextColor(background == R.drawable.ic_course_bg_hui
				? getResources().getColor(R.color.curriculum_course_no) : Color.WHITE);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any group with more than one course opens the dialog listing all of them,
				// including those not chosen for display.
				if (courses.size() > 1) {
					showCourses(courses);
				} else {
					openCourse(shown);
				}
			}
		});
		// The height spans all of the course's periods minus 2px and the top is shifted down 1px,
		// leaving a 1px gap above and below. With start 3, 2 periods and 168px cells, the top is
		// 337 and the height is 334.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				shown.getClasses() * cellHeight - 2);
		lp.topMargin = (shown.getStartClass() - 1) * cellHeight + 1;
		tv.setLayoutParams(lp);
		return tv;
	}

	/** 同一时间段的两门课 */
	private void showCourses(List<Course> courses) {
		Gallery gallery = new Gallery(getActivity());
		gallery.setAdapter(new CourseInfoAdapter(getActivity(), courses, weekShown));
		new AlertDialog.Builder(getActivity()).setView(gallery).show();
	}

	private void openCourse(Course course) {
		Intent intent = new Intent(getActivity(), CourseActivity.class);
		Bundle bundle = new Bundle();
		// Course is Serializable, so it travels in the bundle under the key "course".
		bundle.putSerializable("course", course);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/** 点空格子：在这一天这一节添加新课程 */
	private class BlankClick implements View.OnClickListener {
		private int weekly;
		private int startClass;

		BlankClick(int weekly, int startClass) {
			this.weekly = weekly;
			this.startClass = startClass;
		}

		@Override
		public void onClick(View v) {
			// A new Course keeps id 0, so DataManager.addOrUpdateCourse would insert it; blank
			// marks that it came from an empty cell.
			Course course = new Course();
			course.setWeekly(weekly);
			course.setStartClass(startClass);
			course.setBlank(true);
			openCourse(course);
		}
	}
}
