/*
 * Fills the shared tab page with two request lists, one for borrowing and one for buying.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.os.Bundle;

import com.renvarel.piaoshu.bookdrift.adapter.ViewPageFragmentAdapter;

/**
 * 求漂管理：求借和求购两个标签页
 */
public class BookReqDriftActivity extends DriftBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("求漂管理");
	}

	@Override
	protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
		String[] title = { "求借", "求购" };
		adapter.addTab(title[0], "tag_2", MyReqBorrowFragment.class, null);
		adapter.addTab(title[1], "tag_3", MyReqBuyFragment.class, null);
	}

	@Override
	protected void setScreenPageLimit() {
		// A limit of two keeps both tabs' fragments alive while the user switches between them.
		pager.setOffscreenPageLimit(2);
	}
}
