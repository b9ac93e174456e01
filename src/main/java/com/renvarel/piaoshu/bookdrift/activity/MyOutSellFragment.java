/*
 * Backs a book-drift list with fee type 1: onCreate binds a MyOutDriftAdapter to the inherited
 * articleList, and loadData fetches page pageNum through GetPersonalDataRunnable (HXSDKHelper id,
 * kind 1) on a worker thread that reports to the inherited handler.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.os.Bundle;

import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.MyOutDriftAdapter;
import com.renvarel.piaoshu.bookdrift.thread.GetPersonalDataRunnable;

/**
 * 个人发布的出售书单
 */
public class MyOutSellFragment extends BaseDriftFragment {
	private int fee_type = 1;
	private Thread mThread;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new MyOutDriftAdapter(getActivity(), articleList, fee_type);
	}
	
	@Override
	protected void loadData() {
		// A new fetch starts only when no earlier thread is alive, so calls made while a page is
		// loading are dropped, not queued.
		if(mThread == null || !mThread.isAlive()){
			mThread = new Thread(new GetPersonalDataRunnable(getActivity(), handler, String.valueOf(pageNum), 
					HXSDKHelper.getInstance().getHXId(), 1, String.valueOf(fee_type)));
			mThread.start();
		}
	}
}
