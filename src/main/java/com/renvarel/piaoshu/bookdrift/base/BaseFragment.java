/*
 * Gives fragments no-op defaults for initView, initData and onClick, so subclasses override only
 * what they need; this class itself never calls them.
 */
package com.renvarel.piaoshu.bookdrift.base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment基类：子类在initView中查找控件，在initData中加载数据，并处理点击事件
 */
public class BaseFragment extends Fragment implements BaseFragmentInterface, View.OnClickListener {

	@Override
	public void initView(View view) {
	}

	@Override
	public void initData() {
	}

	@Override
	public void onClick(View v) {
	}
}
