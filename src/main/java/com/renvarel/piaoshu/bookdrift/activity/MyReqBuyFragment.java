/*
 * Backs a book-drift list with fee type 1: onCreate binds a MyReqDriftAdapter to the inherited
 * articleList, and loadData fetches page pageNum through GetPersonalDataRunnable (HXSDKHelper id,
 * kind 3) on a worker thread reporting to the inherited handler.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.os.Bundle;

import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.MyReqDriftAdapter;
import com.renvarel.piaoshu.bookdrift.thread.GetPersonalDataRunnable;

public class MyReqBuyFragment extends BaseDriftFragment {
	private int fee_type = 1;
	private Thread mThread;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new MyReqDriftAdapter(getActivity(), articleList, fee_type);
	}
	
	@Override
	protected void loadData() {
		// A new fetch starts only when no earlier thread is alive, so calls made while a page is
		// loading are dropped, not queued.
		if(mThread == null || !mThread.isAlive()){
			mThread = new Thread(new GetPersonalDataRunnable(getActivity(), handler, String.valueOf(pageNum), 
					HXSDKHelper.getInstance().getHXId(), 3, String.valueOf(fee_type)));
			mThread.start();
		}
	}
}
