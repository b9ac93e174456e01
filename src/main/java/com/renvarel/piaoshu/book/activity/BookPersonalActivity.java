/*
 * Menu screen whose rows open the user's orders, the outgoing-drift list, the wanted-drift list
 * and the address chooser; one click handler serves the back button and all of the rows.
 */
package com.renvarel.piaoshu.book.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.umeng.analytics.MobclickAgent;

public class BookPersonalActivity extends Activity implements View.OnClickListener {

	View myOrdersLayout, distributeLayout, outDriftLayout, needDriftLayout, titleBarBackButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_personal_aty);
		initViews();
		initListeners();
	}

	private void initViews() {
		titleBarBackButton = findViewById(R.id.ibtn_title_bar_back);
		myOrdersLayout = findViewById(R.id.llyt_book_personal_my_orders);
		distributeLayout = findViewById(R.id.llyt_book_personal_distribute);
		outDriftLayout = findViewById(R.id.llyt_book_personal_out_drift);
		needDriftLayout = findViewById(R.id.llyt_book_personal_need_drift);
	}

	private void initListeners() {
		titleBarBackButton.setOnClickListener(this);
		myOrdersLayout.setOnClickListener(this);
		distributeLayout.setOnClickListener(this);
		outDriftLayout.setOnClickListener(this);
		needDriftLayout.setOnClickListener(this);
	}

	/**
	 * Page and duration statistics are reported to the analytics SDK on resume and ended on pause
	 * under the same page name.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		// Back closes the screen without a login check; every other row first goes through
		// checkLogin and does nothing more when that returns false.
		if(v.getId()==R.id.ibtn_title_bar_back){
			finish();
		}else{
			if(!PiaoshuApplication.getInstance().checkLogin(this)) return;
			Intent intent=null;
			switch (v.getId()) {
			case R.id.llyt_book_personal_my_orders:
				intent=new Intent(this,BookPersonalOrderAct.class);
				break;
			case R.id.llyt_book_personal_out_drift:
				intent=new Intent(this,BookPersonalOutDriftAct.class);
				break;
			case R.id.llyt_book_personal_need_drift:
				intent=new Intent(this,BookPersonalNeedDriftAct.class);
				break;
			case R.id.llyt_book_personal_distribute:
				intent=new Intent(this,BookAddrChooseActivity.class);
				break;
			}
			// An id the switch does not match leaves intent null, so nothing is started.
			if(intent!=null)startActivity(intent);
		}
	}
}
