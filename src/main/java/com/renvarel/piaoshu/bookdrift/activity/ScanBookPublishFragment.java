/*
 * Reuses the manual publishing form and opens the barcode scanner whenever this fragment is shown
 * again.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.content.Intent;

import com.renvarel.piaoshu.common.zxing.activity.CaptureActivity;

/**
 * 扫码发布：与手动输入相同的发布表单（参数book_from、book_type、fee_type），
 * 每次切换到此页时打开条码扫描，扫到的ISBN填入表单并自动查找书籍资料，然后照常发布。
 */
public class ScanBookPublishFragment extends InputBookPublishFragment {
	// InputBookPublishFragment.onActivityResult takes the scanner's "result" extra under this code.
	private static final int START_SCAN_ISBN = 8;

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// onHiddenChanged fires on show and hide transactions, not when the fragment is first
		// added.
		if (!hidden) {
			startActivityForResult(new Intent(getActivity(), CaptureActivity.class), START_SCAN_ISBN);
		}
	}
}
