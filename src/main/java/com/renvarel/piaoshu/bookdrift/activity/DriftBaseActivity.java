/*
 * Builds the tab strip and the pager, then lets subclasses set the off-screen page limit and add
 * their tabs, in that order.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.adapter.ViewPageFragmentAdapter;
import com.renvarel.piaoshu.bookdrift.widget.PagerSlidingTabStrip;
import com.renvarel.piaoshu.common.BaseActivity;

/**
 * 带标签页的管理页面基类：标题栏（setTitle），标签条和ViewPager。
 * 子类在onSetupTabAdapter中添加标签页，在setScreenPageLimit中设置缓存页数。
 */
public abstract class DriftBaseActivity extends BaseActivity {
	protected PagerSlidingTabStrip tabStrip;
	protected ViewPager pager;
	protected ViewPageFragmentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_drift_base);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip);
		pager = (ViewPager) findViewById(R.id.pager);
		// The adapter sets itself on the pager and the tab strip.
		adapter = new ViewPageFragmentAdapter(getSupportFragmentManager(), tabStrip, pager);
		// Runs before any tab is added; the default implementation does nothing and leaves
		// ViewPager's own limit in place.
		setScreenPageLimit();
		onSetupTabAdapter(adapter);
	}

	protected void setScreenPageLimit() {
	}

	protected abstract void onSetupTabAdapter(ViewPageFragmentAdapter adapter);
}
