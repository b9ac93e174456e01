/*
 * Contract for fragments to set up views from a root view and then load their data.
 */
package com.renvarel.piaoshu.bookdrift.base;

import android.view.View;

public interface BaseFragmentInterface {
	public void initView(View view);
	public void initData();
}
