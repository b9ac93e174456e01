/*
 * Lists the delivery addresses stored for the current phone number and lets the user pick, edit or
 * delete them through listener objects that each receive this activity. The list lives in a
 * serialized file under the "book" cache directory. onResume copies that file into the same
 * ArrayList the adapter holds, and onPause writes the list back. Changes made in memory therefore
 * survive, and entries that the edit screen saves to the same file appear on return.
 */
package com.renvarel.piaoshu.book.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.renvarel.piaoshu.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import unnamed.AddrChooseBackClickListener;
import unnamed.AddrChooseDialogClickListener;
import unnamed.AddrChooseItemClickListener;
import unnamed.AddrChooseItemLongClickListener;
import unnamed.CacheDirs;
import unnamed.Distribution;
import unnamed.DistributionAdapter;
import unnamed.ObjectFileStore;
import unnamed.UserSession;

public class BookAddrChooseActivity extends Activity {

	View backButton;

	ListView distributionList;

	/**
	 * Wraps the distributions list itself, so changes to that list show after
	 * notifyDataSetChanged.
	 */
	public DistributionAdapter adapter;

	public ArrayList<Distribution> distributions;

	public File distributionFile;

	public int position;

	public Dialog optionsDialog;

	File bookDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_addr_choose_aty);
		initViews();
		initData();
	}

	private void initViews() {
		backButton = findViewById(R.id.ibtn_title_bar_back);
		distributionList = (ListView) findViewById(R.id.lv_supermarket_distribution_choose);
	}

	private void initData() {
		backButton.setOnClickListener(new AddrChooseBackClickListener(this));

		// The two-item dialog is built once and reused; item clicks go to
		// AddrChooseDialogClickListener.
		optionsDialog = new AlertDialog.Builder(BookAddrChooseActivity.this)
				.setItems(new String[] { "编辑", "删除" }, new AddrChooseDialogClickListener(this))
				.create();

		// initialize the distributions
		String dir = CacheDirs.getPath(BookAddrChooseActivity.this,
				"book");
		bookDir = new File(dir);
		if (!bookDir.exists()) {
			bookDir.mkdirs();
		}

		// The file name is the session phone number plus "distribution", the same path
		// BookAddrEditActivity writes, so each phone number keeps its own list.
		distributionFile = new File(dir, UserSession.getInstance()
				.getPhone() + "distribution");
		// Seeds an empty list so the read below finds a file on first use.
		if (!distributionFile.exists()) {
			ArrayList<Distribution> list = new ArrayList<Distribution>();
			ObjectFileStore.write(distributionFile, list);
		}
		// get distributions from file
		distributions = (ArrayList<Distribution>) ObjectFileStore
				.read(distributionFile);
		// A failed read falls back to an empty list so the adapter never gets null.
		if (distributions == null) {
			distributions = new ArrayList<Distribution>();
		}
		adapter = new DistributionAdapter(
				BookAddrChooseActivity.this, distributions);
		View footerView = LayoutInflater.from(BookAddrChooseActivity.this)
				.inflate(R.layout.book_addr_item_footerview, null);
		// The footer is added before setAdapter, which older ListView versions require.
		distributionList.addFooterView(footerView);
		distributionList.setAdapter(adapter);

		AddrChooseItemClickListener itemClickListener = new AddrChooseItemClickListener(
				this);

		AddrChooseItemLongClickListener itemLongClickListener = new AddrChooseItemLongClickListener(this);

		distributionList.setOnItemClickListener(itemClickListener);
		distributionList.setOnItemLongClickListener(itemLongClickListener);
	}

	@Override
	protected void onResume() {
		// Refills the existing list instead of replacing it, because the adapter keeps a reference
		// to this instance; a null or empty read leaves the list empty.
		distributions.clear();
		ArrayList<Distribution> list = (ArrayList<Distribution>) ObjectFileStore
				.read(distributionFile);
		if (list != null && list.size() > 0) {
			distributions.addAll(list);
		}
		adapter.notifyDataSetChanged();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * Saving here, as another screen opens, means BookAddrEditActivity reads a file that already
	 * holds any deletions made on this screen.
	 */
	@Override
	protected void onPause() {
		// store distributions into file
		ObjectFileStore.write(distributionFile, distributions);

		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
