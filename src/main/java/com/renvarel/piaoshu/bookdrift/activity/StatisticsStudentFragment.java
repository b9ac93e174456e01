/*
 * Statistics page that groups orders by person. It supplies a StatisticsStudentAdapter over the
 * inherited articleList and loads data with ClassbuyOrderByPersonRunable, which reports to the
 * inherited handler.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.os.Bundle;

import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.StatisticsStudentAdapter;
import com.renvarel.piaoshu.bookdrift.thread.ClassbuyOrderByPersonRunable;

/**
 * @description 统计类型，根据人分组的展示页
 */
public class StatisticsStudentFragment extends StatisticsClassBuyFragment {
	// 加载数据的线程
	private Thread mThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must be set before the base onCreateView binds the adapter to the list.
		adapter = new StatisticsStudentAdapter(getActivity(), articleList);
	}

	/**
	 * 加载数据
	 */
	@Override
	protected void loadData() {
		// A new thread starts only when no previous load is still running.
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread(new ClassbuyOrderByPersonRunable(HXSDKHelper.getInstance().getHXId(), handler));
			mThread.start();
		}
	}
}
