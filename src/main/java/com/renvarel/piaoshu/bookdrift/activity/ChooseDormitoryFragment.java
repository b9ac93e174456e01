/*
 * Shows a two-page address picker in a bottom dialog and reports every dismissal to an optional
 * listener. The "address_one" list must hold at least two titles. Entries from index 2 onward fill
 * the first page, while the second page gets only its type and loads its own list. A first-level
 * pick switches the title and the page; a second-level pick closes the dialog.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvarel.piaoshu.R;

import java.util.ArrayList;

/**
 * 宿舍地址选择：参数"address_one"先是两级的标题，其后是一级地址；第一页列出一级地址，选中后翻到第二页
 * 加载二级地址，选中二级地址后关闭。选择结果由AddressListFragment写入"save_address_preference"。
 */
public class ChooseDormitoryFragment extends BottomBaseFragment implements AddressListFragment.ListItemClickListener {

	/**
	 * Called after the dialog is dismissed by any means, whether by a second-level choice or by a
	 * cancel.
	 */
	public interface onDismissListener {
		void onDismiss();
	}

	private onDismissListener dismissListener;
	private ViewPager vp_address;
	private TextView tv_title;
	private ArrayList<String> list;
	private AddressListFragment[] fragments = new AddressListFragment[2];

	public void setOnDismissListener(onDismissListener listener) {
		this.dismissListener = listener;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_choose_dormitory, container, false);
		vp_address = (ViewPager) view.findViewById(R.id.vp_address);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		list = getArguments().getStringArrayList("address_one");
		tv_title.setText(list.get(0));

		for (int i = 0; i < fragments.length; i++) {
			Bundle bundle = new Bundle();
			bundle.putInt(AddressListFragment.ADDRESS_TYPE, i + 1);
			if (i == 0) {
				// For ["T1", "T2", "A", "B"] the first page gets ["A", "B"]; with fewer than two
				// entries, subList throws.
				bundle.putStringArrayList(AddressListFragment.LIST_ADDRESS, new ArrayList<String>(list.subList(2, list.size())));
			}
			fragments[i] = new AddressListFragment();
			fragments[i].setArguments(bundle);
			fragments[i].setListItemClickListener(this);
		}
		// The second page loads its list when it becomes the visible page (setUserVisibleHint).
		vp_address.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter asks for a page only when the child manager doesn't already
				// hold it, so these prebuilt instances are handed out once per position.
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		return view;
	}

	@Override
	public void onFirstListItemClick(String item) {
		// The chosen item itself isn't used here; list index 1 holds the second-level title.
		tv_title.setText(list.get(1));
		vp_address.setCurrentItem(1);
	}

	@Override
	public void onSecondListItemClick(String item) {
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}
}
