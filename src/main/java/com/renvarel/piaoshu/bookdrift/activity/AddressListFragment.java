/*
 * Shows one level of a two-level address picker as a plain text list. Level 1 (address_type 1, the
 * default) fills its list from the LIST_ADDRESS argument. Level 2 reloads from GetAddrTwoRunnable
 * each time it becomes visible, using the level-one choice saved under ADDRESS_ONE in the
 * "save_address_preference" file. A tap saves the chosen item to that same file and passes it to
 * the first-level or second-level callback of the listener. The worker thread reports back through
 * the handler, which also starts any load that was queued while it ran.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.manage.thread.GetAddrTwoRunnable;

import java.util.ArrayList;
import java.util.List;

public class AddressListFragment extends Fragment{
	/**
	 * Argument keys; ADDRESS_ONE is also the preference key that links the two levels.
	 */
	public static final String ADDRESS_TYPE = "address_type";
	public static final String LIST_ADDRESS = "list_address";
	public static final String ADDRESS_ONE = "address_one";
	private ListItemClickListener listener;
	private View view;
	private ListView list_view;
	private ArrayAdapter<String> adapter;
	private List<String> data = new ArrayList<String>();
	private SharedPreferences sp;
	private Bundle bundle;
	/**
	 * 1 means first level and 2 means second level; other values make the list neither load nor
	 * save on tap.
	 */
	private int address_type = 1;
	private String address_one;
	private Thread mThread;
	/**
	 * Latest level-one address asked for while a load was running, or null when nothing is
	 * waiting.
	 */
	private String mPendingAddressOne;
	//加载对话框
	private Dialog mDl;
	/**
	 * Callbacks fire after the tapped item has been committed to preferences.
	 */
	public interface ListItemClickListener {
		public void onFirstListItemClick(String item);
		public void onSecondListItemClick(String item);
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_list_view, container, false);
		sp = getActivity().getSharedPreferences("save_address_preference", Context.MODE_PRIVATE);
		initView(view);
		// Runs after initView because it notifies the adapter built there.
		getData();
		return view;
	}

	private void getData() {
		bundle = getArguments();
		if(bundle!=null){
			// Bundle.getInt returns 0 when the key is absent, so the level must be passed
			// explicitly.
			address_type = bundle.getInt(ADDRESS_TYPE);
			if(address_type == 1){
				ArrayList<String>  temp = bundle.getStringArrayList(LIST_ADDRESS);
				// Level one appends the given list once; level two replaces its list on each
				// reply.
				data.addAll(temp);
				adapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.d("AddressListFragment", "setUserVisibleHint"+isVisibleToUser+address_type);
		if (isVisibleToUser&&address_type == 2) {
			// An empty string is passed on when no level-one choice has been saved yet.
			address_one = sp.getString(ADDRESS_ONE, "");
			loadData(address_one);
		}
	}

	private void loadData(String address_one) {
		UserInfoSharedPreferences sp = new UserInfoSharedPreferences(getActivity());
		String school_sn = sp.getUserInfoFromLocalPreference("jdkaHFDe25", "");
		String school_district = sp.getUserInfoFromLocalPreference("mDLoTeiZHz", "");
			// Only one request runs at a time, so a call made while one is still running is kept
			// and requested when that one replies.
			if (mThread == null || !mThread.isAlive()) {
				mThread = new Thread(new GetAddrTwoRunnable(
						HXSDKHelper.getInstance().getHXId(), school_sn,
						school_district, address_one, handler));
				mThread.start();
			} else {
				// Only the newest waiting address is kept; an earlier waiting one is overwritten.
				mPendingAddressOne = address_one;
			}
	}
	private void initView(View view) {
		list_view = (ListView) view.findViewById(R.id.list_view);
		adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, data);
		list_view.setAdapter(adapter);
		list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				SharedPreferences.Editor editor = sp.edit();
				if (address_type == 1) {
					editor.putString(ADDRESS_ONE, data.get(position));
					// commit writes synchronously, so a level-two page shown after this callback
					// already reads the new choice.
					editor.commit();
					if (listener!=null) {
						listener.onFirstListItemClick(data.get(position));
					}
				} else if (address_type == 2) {
					// The level-two choice is stored under its own key, separate from ADDRESS_ONE.
					editor.putString("address_two",
							data.get(position));
					editor.commit();
					if (listener!=null) {
						listener.onSecondListItemClick(data.get(position));
					}
				}

			}
		});
	}

	/**
	 * Receives the worker's reply on the looper of the thread that created the fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(mDl!=null&&mDl.isShowing()){
				mDl.dismiss();
			}
			if (mPendingAddressOne != null && getActivity() != null) {
				String next = mPendingAddressOne;
				mPendingAddressOne = null;
				// Cleared so loadData starts a fresh thread even if the finished worker has not
				// exited yet; the reply in hand is discarded.
				mThread = null;
				loadData(next);
				return;
			}
			switch (msg.what) {
				case 203:
					// Code 203 carries the full level-two list, which replaces what is shown.
					ArrayList<String> temp = (ArrayList<String>) msg.obj;
					data.clear();
					data.addAll(temp);
					adapter.notifyDataSetChanged();
					break;
				case 205:
					ToastUtil.showShort(getActivity(), "获取二级地址失败");
					break;
				case 404:
					ToastUtil.showShort(getActivity(), "服务器出错，获取二级地址失败");
					break;
			}
		}

	};
	/**
	 * With no listener set, taps are still saved to preferences.
	 */
	public void setListItemClickListener(ListItemClickListener listener){
		this.listener = listener;
	}
}
