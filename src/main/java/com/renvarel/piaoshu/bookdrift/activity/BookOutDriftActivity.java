/*
 * Hosts a two-tab pager for managing outgoing books, with one tab for lending
 * (MyOutBorrowFragment) and one for selling (MyOutSellFragment).
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.renvarel.piaoshu.bookdrift.adapter.ViewPageFragmentAdapter;
import com.renvarel.piaoshu.bookdrift.widget.PagerSlidingTabStrip;

public class BookOutDriftActivity extends DriftBaseActivity {
	private FragmentPagerAdapter fragmentPagerAdapter;
	private ViewPager out_drift_viewpager;
	private PagerSlidingTabStrip out_drift_tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("出漂管理");
	}
	
	@Override
	protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
		String[] title = { "出借", "出售" };
		// Each tab gets a display title, a tag string and the fragment class, with no arguments.
		adapter.addTab(title[0], "tag_2", MyOutBorrowFragment.class, null);
		adapter.addTab(title[1], "tag_3", MyOutSellFragment.class, null);
	}

	@Override
	protected void setScreenPageLimit() {
		// With only two tabs, a limit of 2 keeps both fragments alive while switching.
		pager.setOffscreenPageLimit(2);
	}

}
