/*
 * Statistics page that groups orders by book. It supplies a StatisticsBookAdapter over the
 * inherited articleList and loads data with ClassbuyOrderByBookRunnable, which reports to the
 * inherited handler.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.os.Bundle;

import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.StatisticsBookAdapter;
import com.renvarel.piaoshu.bookdrift.thread.ClassbuyOrderByBookRunnable;

/**
 * @description 统计类型，根据单品分组的展示页
 */
public class StatisticsBookFragment extends StatisticsClassBuyFragment {
	// 加载数据的线程
	private Thread mThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter must exist here, because the base class binds it to the list in
		// onCreateView, which runs after onCreate.
		adapter = new StatisticsBookAdapter(getActivity(), articleList);
	}

	/**
	 * 加载数据
	 */
	@Override
	protected void loadData() {
		// A new thread starts only if none exists or the last one has finished, so repeated calls
		// during a load are ignored.
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread(new ClassbuyOrderByBookRunnable(HXSDKHelper.getInstance().getHXId(), handler));
			mThread.start();
		}
	}
}
