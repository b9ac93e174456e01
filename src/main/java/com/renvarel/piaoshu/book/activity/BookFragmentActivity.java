/*
 * Hosts three book-list fragments in a ViewPager under a tab row, with an underline marker one
 * third of the screen wide, a drop-down menu for publishing and the personal page, and a basket
 * bar. The steps in onCreate depend on each other. The tabs exist before the pager wires their
 * clicks and colours the first one, and the pager adapter exists before fragments are added.
 * initMorePopup also finds the buttons and popup content that initPopup wraps and registers. Page
 * changes go to a BookPageChangeListener given this activity, and static getters expose the
 * private marker fields. The basket views are static, and onDestroy clears them only if they still
 * belong to this instance.
 */
package com.renvarel.piaoshu.book.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import unnamed.ScreenUtils;
import unnamed.BookPageChangeListener;
import unnamed.HotBookFragment;
import unnamed.MajorBookFragment;
import unnamed.SeniorBookFragment;
import unnamed.BookPagerAdapter;

public class BookFragmentActivity extends FragmentActivity implements
		View.OnClickListener {

	int currentTab;

	float markerOffset;

	float lastOffset;

	ImageButton searchButton;

	ImageButton extraButton;

	ImageButton moreButton;

	ImageButton backButton;

	Button releaseButton;

	Button myselfButton;

	private ImageView tabMarker;

	ViewPager viewPager;

	/**
	 * Must match the length of tabIds and the number of fragments added in addFragments.
	 */
	private final static int TAB_COUNT = 3;

	List<Fragment> fragments;

	BookPagerAdapter pagerAdapter;

	public TextView[] tabViews;

	/**
	 * The order sets each tab's index: 0 hot, 1 major, 2 senior, matching the fragment order and
	 * the setCurrentItem calls in onClick.
	 */
	int[] tabIds = { R.id.tv_book_fragment_hot,
			R.id.tv_book_fragment_major, R.id.tv_book_fragment_senior };

	PopupWindow morePopup;

	View morePopupView;

	/** 存储偏好 */
	SharedPreferences prefs;

	SharedPreferences.Editor prefsEditor;

	/** 购物篮按钮 */
	public static View basketLayout;

	/** 购物篮中商品的数量 */
	public static TextView totalNumView;

	/** 购物篮中商品的价格 */
	public static TextView sumView;

	Button toBasketButton;

	TextView titleView;

	/** tab栏的下划线指示 */
	private RelativeLayout.LayoutParams markerParams;

	private int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.book_fragment);
		initViews();
		initMarker();
		initTabs();
		initPager();
		addFragments();
		initMorePopup();
		initPopup();
	}

	/**
	 * 加载控件视图
	 */
	private void initViews() {
		// Assigns the static basket views, so the most recently created instance overwrites those
		// of any earlier one.
		toBasketButton = (Button) findViewById(R.id.btn_book_fragment_to_basket);
		basketLayout = findViewById(R.id.rlyt_book_fragment_to_basket);
		totalNumView = (TextView) findViewById(R.id.tv_book_fragment_totalnum);
		sumView = (TextView) findViewById(R.id.tv_book_fragment_sum);
	}

	private void initMorePopup() {
		moreButton = (ImageButton) findViewById(R.id.ib_book_fragment_more);
		searchButton = (ImageButton) findViewById(R.id.ib_book_fragment_search);
		backButton = (ImageButton) findViewById(R.id.ibtn_title_bar_back);
		morePopupView = LayoutInflater.from(this).inflate(
				R.layout.book_fragment_more, null);
		releaseButton = (Button) morePopupView
				.findViewById(R.id.btn_book_fragment_release);
		myselfButton = (Button) morePopupView
				.findViewById(R.id.btn_book_fragment_myself);
	}

	private void initMarker() {
		tabMarker = (ImageView) findViewById(R.id.tab_marker);
		screenWidth = ScreenUtils.getScreenWidth((Context) this);
		markerParams = (RelativeLayout.LayoutParams) tabMarker
				.getLayoutParams();
		// The marker width is one tab's share of the screen, e.g. 1080 px / 3 = 360 px.
		markerParams.width = screenWidth / TAB_COUNT;
		tabMarker.setLayoutParams(markerParams);
	}

	private void initTabs() {
		tabViews = new TextView[TAB_COUNT];
		for (int i = 0; i < TAB_COUNT; i++) {
			tabViews[i] = (TextView) findViewById(tabIds[i]);
		}
	}

	private void initPager() {
		// 设置ViewPager的适配器
		for (int i = 0; i < TAB_COUNT; i++) {
			tabViews[i].setOnClickListener(this);
		}
		viewPager = (ViewPager) findViewById(R.id.vp_book);
		fragments = new ArrayList<Fragment>();
		// The adapter holds the fragments list itself, still empty here; addFragments fills it and
		// notifies.
		pagerAdapter = new BookPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		// 将第一个tab设为绿色
		tabViews[viewPager.getCurrentItem()].setTextColor(getResources()
				.getColor(R.color.green));
		// A limit of 3 covers both neighbours any of the three pages can have, so every fragment
		// stays alive while switching.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(new BookPageChangeListener(this));
	}

	/**
	 * 添加fragment
	 */
	private void addFragments() {
		fragments.add(new HotBookFragment()); // 热门
		fragments.add(new MajorBookFragment()); // 专业
		fragments.add(new SeniorBookFragment()); // 高年级
		// Needed because the adapter was set while the list was still empty.
		pagerAdapter.notifyDataSetChanged();
	}

	private void initPopup() {
		morePopup = new PopupWindow(morePopupView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable lets the focusable popup close on outside touches and on back in
		// older Android versions.
		morePopup.setBackgroundDrawable(new BitmapDrawable());
		morePopup.setFocusable(true);
		morePopup.setOutsideTouchable(true);
		morePopup.setAnimationStyle(android.R.style.Animation_Dialog);
		morePopup.setTouchable(true);
		morePopup.update();
		searchButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		releaseButton.setOnClickListener(this);
		myselfButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_title_bar_back:
			this.finish();
			break;
		case R.id.ib_book_fragment_search:
			// Intent to search
			startActivity(new Intent(BookFragmentActivity.this,
					BookSearchActivity.class));
			break;
		case R.id.ib_book_fragment_more:
			// show more popup
			if (!morePopup.isShowing()) {
				// Shown only when not already visible, 3 px right of and below the button.
				morePopup.showAsDropDown(v, 3, 3);
			}
			break;
		// 点击顶部tab,切换
		case R.id.tv_book_fragment_hot:
			this.viewPager.setCurrentItem(0);
			break;
		case R.id.tv_book_fragment_major:
			this.viewPager.setCurrentItem(1);
			break;
		case R.id.tv_book_fragment_senior:
			this.viewPager.setCurrentItem(2);
			break;
		case R.id.btn_book_fragment_to_basket:
			// Compared as text, so the basket screen opens only when the count view does not read
			// "0"; request code 107 comes back through onActivityResult.
			if (BookFragmentActivity.totalNumView.getText().equals("0")) {
				Toast.makeText(BookFragmentActivity.this, "购物篮还是空的...先挑一下吧",
						Toast.LENGTH_SHORT).show();
				break;
			}
			this.startActivityForResult(new Intent(BookFragmentActivity.this,
					BookBasketActivity.class), 107);
			break;
		case R.id.btn_book_fragment_release:
			morePopup.dismiss();
			// intent to publish book
			this.startActivity(new Intent(BookFragmentActivity.this,
					BookPublishActivity.class));
			break;
		case R.id.btn_book_fragment_myself:
			morePopup.dismiss();
			this.startActivity(new Intent(BookFragmentActivity.this,
					BookPersonalActivity.class));
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Results are only logged; no request code gets special handling.
		System.out.println("requestCode:" + requestCode + " resultCode:"
				+ resultCode);
		switch (requestCode) {
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drop the static views only if they still belong to this instance.
		if (basketLayout == findViewById(R.id.rlyt_book_fragment_to_basket)) {
			basketLayout = null;
			totalNumView = null;
			sumView = null;
		}
	}

	/**
	 * Static accessor so code outside the class can read the private marker layout params.
	 */
	public static RelativeLayout.LayoutParams getMarkerParams(
			BookFragmentActivity sMarketFragementActivity) {
		return sMarketFragementActivity.markerParams;
	}

	public static int getScreenWidth(BookFragmentActivity sMarketFragementActivity) {
		return sMarketFragementActivity.screenWidth;
	}

	public static ImageView getTabMarker(BookFragmentActivity sMarketFragementActivity) {
		return sMarketFragementActivity.tabMarker;
	}
}
