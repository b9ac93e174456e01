/*
 * A portrait-only screen whose back button finishes it and whose distribution row opens the
 * delivery address chooser. Any click other than back first goes through PiaoshuApplication's
 * chkVerifi check. Page and duration events are sent to the Umeng analytics agent in onResume and
 * onPause.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.umeng.analytics.MobclickAgent;

@Deprecated
public class BookPersonalActivity extends Activity implements View.OnClickListener {
	/** 返回按钮 */
	View ibtn_back;
	/** 发放方式 */
	View llyt_distribution;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_personal_aty);
		// Locks the screen to portrait whatever the device orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		findViews();
		init();
	}

	/**
	 * 获取控件
	 */
	private void findViews() {
		ibtn_back = findViewById(R.id.ibtn_title_bar_back);
		llyt_distribution = findViewById(R.id.llyt_book_personal_distribute);
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		ibtn_back.setOnClickListener(this);
		llyt_distribution.setOnClickListener(this);
	}

	/**
	 * 统计页面打开数据
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen"); // 保证 onPageEnd 在onPause
													// 之前调用,因为 onPause 中会保存信息
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ibtn_title_bar_back) { // 点击返回按钮
			finish();
		} else {
			// Any click other than back goes on only if chkVerifi passes for this activity;
			// otherwise this method does nothing more.
			if (PiaoshuApplication.getInstance().chkVerifi(this)) {
				switch (v.getId()) {
				case R.id.llyt_book_personal_distribute:
					// 发货地址
					Intent addressIntent = new Intent(this, BookAddrChooseActivity.class);
					startActivity(addressIntent);
					break;
				}
			}
		}
	}

}
