/*
 * Contract for a ViewPager indicator that listens to page changes, binds to a pager, refreshes on
 * data changes, selects a page and accepts a further page change listener.
 */
package com.renvarel.piaoshu.bookdrift.view;

import android.support.v4.view.ViewPager;

/**
 * 用于viewpager的indicator接口
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	public void setViewPager(ViewPager vp);    
	
	public void setViewPager(ViewPager vp, int initCount);    
	public void notifyDataSetChanged();    
	public void setCurrentItem(int currentPage);    
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);    
	
}
