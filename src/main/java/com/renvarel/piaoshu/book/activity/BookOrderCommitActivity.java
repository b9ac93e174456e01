/*
 * Builds the order-commit screen. It fills the shared OrderCommitData with a fresh Distribution,
 * the device id and the current user id. It then looks in a per-user cache file for an entry
 * marked default and, if there is one, shows that entry's address and phone and copies them into
 * the shared data. Clicks go to separate listener classes that receive this activity. Results from
 * child screens either replace the shown entry (request 99) or close this screen (request 100),
 * and every resume starts a DistributionLoadThread with this activity's handler while the wait
 * dialog shows.
 */
package com.renvarel.piaoshu.book.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import unnamed.ActionClickListener;
import unnamed.BackClickListener;
import unnamed.CacheDirs;
import unnamed.CommitClickListener;
import unnamed.Distribution;
import unnamed.DistributionLoadThread;
import unnamed.LoadingDialog;
import unnamed.ObjectFileStore;
import unnamed.OrderCommitData;
import unnamed.OrderCommitHandler;
import unnamed.UserSession;

public class BookOrderCommitActivity extends Activity {
	
	static int REQUEST_CODE_BASE = 1;
	public Thread loadThread;
	public Distribution distribution;
	public OrderCommitData orderCommitData;
	public LoadingDialog submittingDialog;
	public LoadingDialog waitDialog;
	public TextView tipText;

	String deviceId;
	Thread submitThread;

	View titleBarBackButton, tipLayout, distributionLayout, commitButton;
	TextView toAddressText, toTelephoneText, changeButton;

	boolean committed = false;
	private Handler handler = new OrderCommitHandler(this);

	/**
	 * Static accessor through which code outside this class, given the instance, reaches its
	 * OrderCommitHandler.
	 */
	public static Handler getHandler(BookOrderCommitActivity instance) {
		return instance.handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_order_commit_aty);
		// initViews must run first, since initData attaches listeners to the views it looks up.
		initViews();
		initData();
	}

	private void initViews() {
		titleBarBackButton = findViewById(R.id.ibtn_title_bar_back);
		tipLayout = findViewById(R.id.llyt_supermarket_order_commit_tip);
		distributionLayout = findViewById(R.id.rlyt_supermarket_order_commit_distribution);
		toAddressText = (TextView) findViewById(R.id.tv_supermarket_order_commit_to_address);
		toTelephoneText = (TextView) findViewById(R.id.tv_supermarket_order_commit_to_telephone);
		changeButton = (TextView) findViewById(R.id.btn_supermarket_order_commit_change);
		tipText = (TextView) findViewById(R.id.tv_supermarket_order_commit_tip);
		commitButton = findViewById(R.id.btn_supermarket_order_commit);
	}

	private void initData() {

		submittingDialog = new LoadingDialog(this, "正在提交...");
		waitDialog = new LoadingDialog(BookOrderCommitActivity.this);

		deviceId = ((TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE)).getDeviceId();
		orderCommitData = OrderCommitData.getInstance();
		// A fresh Distribution goes into the shared singleton before loadDistribution runs,
		// because showDistribution writes address and phone into it and would fail on null.
		orderCommitData.distribution = new Distribution();
		orderCommitData.deviceId = deviceId;
		orderCommitData.userId = UserSession.getInstance().getUserId();

		loadDistribution();

		titleBarBackButton.setOnClickListener(new BackClickListener(this));
		ActionClickListener actionClickListener = new ActionClickListener( this);
		tipLayout.setOnClickListener(actionClickListener);
		changeButton.setOnClickListener(actionClickListener);
		commitButton.setOnClickListener(new CommitClickListener(this));
	}

	private void loadDistribution() {
		// 验证数据缓存文件
		String supermarketDir = CacheDirs.getCachePath(this, "book");
		File f = new File(supermarketDir);
		if (!f.exists()) {
			f.mkdirs();
		}
		// One cache file per user: the user id with "distribution" appended, inside the "book"
		// cache directory created above.
		File distributionFile = new File(supermarketDir, UserSession.getInstance().getUserId()	+ "distribution");
		// A missing file is first written as an empty list, so the read below always has a file to
		// read.
		if(!distributionFile.exists()) {
			ArrayList<Distribution> l = new ArrayList<Distribution>();
			ObjectFileStore.writeObject(distributionFile, l);
		}
		ArrayList<Distribution> distributionList = (ArrayList<Distribution>)ObjectFileStore.readObject(distributionFile);
		// Only the first entry flagged isDefault is shown; on a null or empty list, or with none
		// flagged, the distribution field stays null and the views keep their layout state.
		if (distributionList != null && distributionList.size() > 0) {
			// 显示默认的配送信息
			for (Distribution d : distributionList) {
				if (d.isDefault == true) {
					this.distribution = d;
					showDistribution(distribution);
					break;
				}
			}
		}
	}

	private void showDistribution(Distribution distribution) {
		distributionLayout.setVisibility(View.VISIBLE);
		tipLayout.setVisibility(View.GONE);
		// Region and address are joined with no separator; only address and phone, not region, are
		// copied into the shared order data.
		toAddressText.setText(distribution.region + distribution.address);
		toTelephoneText.setText(distribution.phone);
		orderCommitData.distribution.address = distribution.address;
		orderCommitData.distribution.phone = distribution.phone;
	}

	@Override
	public void onResume() {
		super.onResume();
		waitDialog.show();
		// Runs on every resume, including the first one after onCreate and each return from a
		// child screen, so the entries are reloaded each time.
		new DistributionLoadThread(this,this.handler).start();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request and result code must both be 99; the returned entry then replaces the shown one
		// through showDistribution.
		if(requestCode == 99 && resultCode == 99) {
			distribution = (Distribution)data.getSerializableExtra("distribution");
			showDistribution(distribution);
		} else if(requestCode == 100) {
			// For request 100 this screen always finishes, and it passes RESULT_OK back to its
			// caller only when the child returned it.
			if(resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
			}
			finish();
		}
	}
}
