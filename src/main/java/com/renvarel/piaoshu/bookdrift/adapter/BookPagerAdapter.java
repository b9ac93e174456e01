/*
 * Serves pages straight from the caller's list, one fragment per position, in list order.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 按列表顺序显示Fragment的ViewPager适配器（持有调用者的列表引用）
 */
public class BookPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragmentList;

	public BookPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only for a position whose fragment it doesn't already
		// hold, so later edits to the list don't replace pages that were already created.
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
