/*
 * Sets up the class-buy statistics tabs, one listed by book and one by student, each told which
 * view to show through a "type" argument.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.os.Bundle;

import com.renvarel.piaoshu.bookdrift.adapter.ViewPageFragmentAdapter;

/**
 * 班级购统计：按书本和按同学两个标签页
 */
public class ClassBuyStatisticsActivity extends DriftBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("班级购统计");
	}

	@Override
	protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
		// "type" chooses the list header and the detail page: 0 by book, 1 by student.
		Bundle bookArgs = new Bundle();
		bookArgs.putInt("type", 0);
		Bundle studentArgs = new Bundle();
		studentArgs.putInt("type", 1);
		adapter.addTab("按书本", "tag_book", StatisticsBookFragment.class, bookArgs);
		adapter.addTab("按同学", "tag_student", StatisticsStudentFragment.class, studentArgs);
	}

	@Override
	protected void setScreenPageLimit() {
		// A limit of two keeps both statistics tabs in memory while the user switches between
		// them.
		pager.setOffscreenPageLimit(2);
	}
}
