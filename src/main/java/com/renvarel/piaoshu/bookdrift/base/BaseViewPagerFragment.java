/*
 * Base fragment for screens built around a tab strip and view pager. It inflates a shared layout,
 * shows the user's school in the title bar and opens the book search screen from the more button.
 * It then creates the pager adapter from the child fragment manager. Subclasses add their tabs in
 * onSetupTabAdapter and may override setScreenPageLimit.
 */
package com.renvarel.piaoshu.bookdrift.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.BookSearchActivity;
import com.renvarel.piaoshu.bookdrift.adapter.ViewPageFragmentAdapter;
import com.renvarel.piaoshu.bookdrift.widget.PagerSlidingTabStrip;

/**
 * BaseViewPagerFragment主要用于包含TabStrip的Fragment的基类
 * 
 */
public abstract class BaseViewPagerFragment extends BaseFragment{

	protected PagerSlidingTabStrip mTabStrip;
	protected ViewPageFragmentAdapter mTabsAdapter;
	protected ViewPager mViewPager;
	protected RelativeLayout rlytMore;
	protected TextView tv_titlebar_module_school;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root's layout_ attributes are not applied against
		// the container.
		return inflater.inflate(R.layout.outbook_base_viewpage_fragment, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.pager_tabstrip);
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		rlytMore = (RelativeLayout) view.findViewById(R.id.rlyt_book_out_more);
		tv_titlebar_module_school = (TextView) view.findViewById(R.id.tv_titlebar_module_school);
		// 在titlebar上显示用户当前登陆学校
		tv_titlebar_module_school.setText(PiaoshuApplication.getInstance().getUserInfo().getSchool());
		
		rlytMore.setOnClickListener(new View.OnClickListener() {
			
			@Override //点击目标是书搜索页面
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),BookSearchActivity.class);
				startActivity(intent);
			}
		});
		//初始化ViewPager
		mTabsAdapter = new ViewPageFragmentAdapter(getChildFragmentManager(), mTabStrip, mViewPager);
		// Runs before onSetupTabAdapter so a subclass can set the page limit before tabs are
		// added; the default body does nothing.
		setScreenPageLimit();
		onSetupTabAdapter(mTabsAdapter);
		// Runs only after the adapter is built and the tabs are added, so initView and initData
		// can use mTabsAdapter and mViewPager.
		initView(view);
		initData();
	}

	protected void setScreenPageLimit() {

	}
	
	protected abstract void onSetupTabAdapter(ViewPageFragmentAdapter adapter);
	
}
