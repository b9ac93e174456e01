/*
 * Callback invoked when a tab that is already selected is chosen again.
 */
package com.renvarel.piaoshu.bookdrift.base;

public interface OnTabReselectListener {

	public void onTabReselect();
}
