/*
 * Lists the books the user borrowed (fee_type 0) by starting a GetPersonalDataRunnable for the
 * current page, which reports its results to the base fragment's handler.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.os.Bundle;

import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.MyInDriftAdapter;
import com.renvarel.piaoshu.bookdrift.thread.GetPersonalDataRunnable;

/**
 * 个人借入的书单
 */
public class MyInBorrowFragment extends BaseDriftFragment {
	private int fee_type = 0;
	private Thread mThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity is the adapter's OnConfirmBookListener; bookListCallBack was set in onAttach.
		adapter = new MyInDriftAdapter(getActivity(), articleList, fee_type, bookListCallBack);
	}

	@Override
	protected void loadData() {
		// A new request starts only when no earlier one is still running, so calls made during a
		// load are dropped rather than queued.
		if(mThread == null || !mThread.isAlive()){
			mThread = new Thread(new GetPersonalDataRunnable(getActivity(), handler, String.valueOf(pageNum),
					HXSDKHelper.getInstance().getHXId(), 2, String.valueOf(fee_type)));
			mThread.start();
		}
	}
}
