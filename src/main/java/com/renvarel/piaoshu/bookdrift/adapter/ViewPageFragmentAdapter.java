/*
 * Builds a tabbed pager whose pages keep the order of addTab calls. The constructor attaches this
 * adapter to the ViewPager and binds the tab strip to it. Every addTab refreshes both the pager
 * and the strip, and fragments are created from the stored class name whenever the pager asks for
 * a position.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.renvarel.piaoshu.bookdrift.widget.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * 带标签条的Fragment页适配器：创建时把自己设给ViewPager并关联标签条，addTab按顺序添加页面
 */
public class ViewPageFragmentAdapter extends FragmentStatePagerAdapter {

	private final Context mContext;
	private final PagerSlidingTabStrip mPagerStrip;
	private final ArrayList<ViewPageInfo> mTabs = new ArrayList<ViewPageInfo>();

	public ViewPageFragmentAdapter(FragmentManager fm, PagerSlidingTabStrip pageStrip, ViewPager pager) {
		super(fm);
		mContext = pager.getContext();
		mPagerStrip = pageStrip;
		pager.setAdapter(this);
		mPagerStrip.setViewPager(pager);
	}

	/**
	 * 添加一页：标题显示在标签上，页面为clss的实例，args作为其参数
	 */
	public void addTab(String title, String tag, Class<?> clss, Bundle args) {
		mTabs.add(new ViewPageInfo(title, clss, args));
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// Both are notified so the strip's tabs follow the pages that addTab has appended.
		super.notifyDataSetChanged();
		mPagerStrip.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		ViewPageInfo info = mTabs.get(position);
		// FragmentStatePagerAdapter may call this again for a position whose fragment it
		// destroyed, so a new instance is built each time from the class name and args. The class
		// needs a public no-argument constructor.
		return Fragment.instantiate(mContext, info.clss.getName(), info.args);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTabs.get(position).title;
	}

	private static class ViewPageInfo {
		final String title;
		final Class<?> clss;
		final Bundle args;

		ViewPageInfo(String title, Class<?> clss, Bundle args) {
			this.title = title;
			this.clss = clss;
			this.args = args;
		}
	}
}
