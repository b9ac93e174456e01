/*
 * Shows the grouped drift records of one book in an expandable list. When the fragment becomes
 * visible and nothing has loaded yet, loadData starts GetDriftInfoThread with the handler, the
 * user id, the BP_ID argument and the fee type. The thread reports back through the handler, which
 * appends the groups and expands them, shows the empty panel, or shows an error toast. The adapter
 * holds the same data list that the handler fills.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.DriftInfoAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.GroupDriftInfo;
import com.renvarel.piaoshu.bookdrift.thread.GetDriftInfoThread;
import com.renvarel.piaoshu.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class BookInfoDriftFragment extends Fragment{
	public static final String BP_ID="bp_id";
	public static final String FEE_TYPE="fee_type";
	private boolean isLoaded;
	private ExpandableListView listView;
	private DriftInfoAdapter adapter;
	private List<GroupDriftInfo> data;
	private Thread mThread;
	private int fee_type;
	private LinearLayout ll_no_info;
	/**
	 * The Handler is bound to the looper of the thread that builds the fragment, so handleMessage
	 * runs there and can change the views.
	 */
	private Handler handler=new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://求书信息获取正常
				isLoaded=true;
				ArrayList<GroupDriftInfo> temp=(ArrayList<GroupDriftInfo>) msg.obj;
				// data is the list the adapter holds, so appending to it and then notifying is
				// enough to refresh the list.
				data.addAll(temp);
				adapter.notifyDataSetChanged();
				// Each group is expanded only after the notify call, so getGroupCount already
				// includes the new groups.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					listView.expandGroup(i);
				}
				break;
			case 2://获取失败
				ToastUtil.showShort(getActivity(), "获取数据失败");
				break;
			case 3://无信息
				// With no records, the list is hidden and the empty panel is shown in its place.
				ll_no_info.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				break;
			case AssociationConstant.JSON_EXCEPTION://解析数据错误
				ToastUtil.showShort(getActivity(), "解析数据出错");
				break;
			default:
				break;
			}
		}
	};
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_book_info_detail, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		listView=(ExpandableListView) view.findViewById(R.id.list_view);
		ll_no_info=(LinearLayout) view.findViewById(R.id.ll_no_info);
		data=new ArrayList<>();
		// getInt returns 0 when FEE_TYPE is absent, and the adapter and the thread both receive
		// that value.
		fee_type=getArguments().getInt(FEE_TYPE);
		adapter=new DriftInfoAdapter(getActivity(), data, fee_type);
		listView.setAdapter(adapter);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	private void loadData() {
		// A new thread starts only if none exists yet or the last one has finished, so repeated
		// visible hints during a request do not start a second one.
		if(mThread==null||!mThread.isAlive()){
			mThread=new GetDriftInfoThread(handler, HXSDKHelper.getInstance().getHXId(), getArguments().getString(BP_ID), fee_type);
			mThread.start();
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(isVisibleToUser&&!isLoaded){
			loadData();
		}
	}
	
}
