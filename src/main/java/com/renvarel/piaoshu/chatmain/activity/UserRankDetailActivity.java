/*
 * Shows the signed-in user's rank and avatar, taken from the locally stored profile, above a paged
 * list of rank records fetched from the server. getUserRankList runs one request on a new thread
 * and always reports back to mHandler. mHandler replaces the list when isRefresh is true and
 * appends otherwise, then stops whichever indicator is active. page, isRefresh and totalNum are
 * shared by the listeners, the worker and the handler. page resets to 0 on refresh and is
 * incremented before each load-more.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.chatmain.adapter.UserRankDetailAdapter;
import com.renvarel.piaoshu.chatmain.utils.UserUtils;
import com.renvarel.piaoshu.common.constant.CommomConstant;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.widget.SwipeRefreshLayoutWithFooter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRankDetailActivity extends Activity {

	private ArrayList<HashMap<String, String>> list;
	private ListView listView;
	private UserRankDetailAdapter adapter;

	private SwipeRefreshLayoutWithFooter layout;
	/**
	 * Zero-based; a refresh resets it to 0 and load-more increments it before requesting.
	 */
	private int page;// 请求网络数据默认开始页码
	/**
	 * Written by the worker from each "RIGHT" reply; 0 until the first one arrives.
	 */
	private int totalNum;// 记录等级明细的总数
	/**
	 * Read by the handler when the reply arrives, so it must still match the request in flight.
	 */
	private boolean isRefresh;// 刷新还是加载数据的标志，true为刷新

	Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CommomConstant.HTTP_RESULT_RIGHT:
				// On refresh the old rows are cleared first; on load-more the new page is appended
				// after them.
				if (isRefresh) {
					list.clear();
				}
				list.addAll((ArrayList<HashMap<String, String>>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case CommomConstant.NO_MORE_DATA:
				ToastUtil.showShort(UserRankDetailActivity.this, "暂时没有更多数据");
				break;
			case CommomConstant.NO_DATA:
				ToastUtil.showShort(UserRankDetailActivity.this, "暂时没有数据");
				break;
			case CommomConstant.HTTP_RESULT_NO_RIGHT:
				ToastUtil.showShort(UserRankDetailActivity.this, msg.obj.toString());
				break;
			}

			// Only one indicator is cleared per reply, and loading is checked first.
			if (layout.isLoading) {
				layout.setLoading(false);
			} else if (layout.isRefreshing()) {
				layout.setRefreshing(false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_rank_detail);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		TextView userRank = (TextView) findViewById(R.id.user_rank);
		// 获取并设置头像
		ImageView avatar = (ImageView) findViewById(R.id.user_avatar);
		UserInfoSharedPreferences uisp = new UserInfoSharedPreferences(UserRankDetailActivity.this);
		UserInfo userInfo = uisp.getUserEntityFromLocalPreference();
		String user_avatar = userInfo.getUserAvatar();
		// Picasso is used only for a non-empty URL, showing the default avatar while loading and
		// on error; otherwise the layout's own image stays.
		if (user_avatar != null && !"".equals(user_avatar)) {
			Picasso.with(UserRankDetailActivity.this)
					.load(user_avatar)
					.error(R.drawable.default_avatar)
					.placeholder(R.drawable.default_avatar).into(avatar);
		}

		//设置等级
		String user_rank = userInfo.getUser_rank();
		userRank.setText(user_rank);
		//设置用户等级的颜色
		UserUtils.setUserRankTextColor(UserRankDetailActivity.this, user_rank, userRank);
		
		initListView();
		initLayout();

		// Posted so that setRefreshing(true) runs once the view is attached and the spinner is
		// visible for the first load.
		layout.post(new Runnable() {
			@Override
			public void run() {
				page = 0;
				getUserRankList(page);
				isRefresh = true;
				layout.setRefreshing(true);
			}
		});
		
		ImageView back = (ImageView) findViewById(R.id.ibtn_title_bar_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//帮助说明，查看等级评分规则
		ImageView iv_help = (ImageView) findViewById(R.id.iv_help);
		iv_help.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserRankDetailActivity.this, UserRankExplainActivity.class));
			}
		});

		// 排行榜
		findViewById(R.id.tv_ranking).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserRankDetailActivity.this, RankingActivity.class));
			}
		});
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.list);
		layout = (SwipeRefreshLayoutWithFooter) findViewById(R.id.layout);
		list = new ArrayList<HashMap<String, String>>();
		adapter = new UserRankDetailAdapter(UserRankDetailActivity.this, list);

		listView.addFooterView(layout.getFooter());// 添加页脚必须在设置适配器之前
		listView.setAdapter(adapter);
		listView.removeFooterView(layout.getFooter());// 设置适配器后需要移除
	}

	private void initLayout() {
		layout.setColorSchemeResources(R.color.blue, R.color.green);
		layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				page = 0;
				getUserRankList(page);
			}
		});
		layout.setOnLoadListener(new SwipeRefreshLayoutWithFooter.OnLoadListener() {

			@Override
			public void onLoad() {
				// Load-more stops only when the row count equals a nonzero totalNum: with totalNum
				// 30 and 30 rows it shows a toast. While totalNum is still 0 it keeps requesting
				// the next page.
				if (list.size() == totalNum && totalNum != 0) {
					mHandler.sendEmptyMessage(CommomConstant.NO_MORE_DATA);
					if (layout != null && layout.isLoading) {
						layout.setLoading(false);
					}
				} else {
					isRefresh = false;
					// page is incremented before the request and is not rolled back if the request
					// fails.
					page++;
					getUserRankList(page);
				}
			}

		});
	}

	// 获取用户评级的评级情况
	private void getUserRankList(final int page_num) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String[] paramName = { "user_no", "page_num" };
				String user_no = HXSDKHelper.getInstance().getHXId();
				String[] paramValue = { user_no, ""+page_num };
				String result = new HttpUtil().requestByPostEncode(paramName, paramValue,
						"http://books-server.example/api1/index.php/users_c/user_getUserRank");
				Message msg = mHandler.obtainMessage();
				// A reply without "status" counts as failure, and its raw text is shown in the
				// toast.
				if (result.contains("status")) {
					try {
						JSONObject resultJson = new JSONObject(result);
						String status = resultJson.getString("status");
						if ("RIGHT".equals(status)) {
							JSONArray listJson = resultJson.getJSONArray("list");
							// totalNum arrives as a string and is parsed to an int here.
							totalNum = Integer.parseInt(resultJson.getString("totalNum"));
							if (listJson.length() > 0) {
								ArrayList<HashMap<String, String>> tempList = new ArrayList<HashMap<String, String>>();
								for (int i = 0; i < listJson.length(); i++) {
									JSONObject item = listJson.getJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									map.put("content", item.getString("content"));
									map.put("rank_num", item.getString("rank_num"));
									map.put("add_time", item.getString("add_time"));
									tempList.add(map);
								}
								msg.what = CommomConstant.HTTP_RESULT_RIGHT;
								msg.obj = tempList;
								mHandler.sendMessage(msg);
							} else {
								// An empty "RIGHT" list reports NO_DATA for any page, including a
								// load-more past the end.
								mHandler.sendEmptyMessage(CommomConstant.NO_DATA);
							}

						} else {
							msg.obj = "获取数据失败";
							msg.what = CommomConstant.HTTP_RESULT_NO_RIGHT;
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						msg.obj = "获取数据失败";
						msg.what = CommomConstant.HTTP_RESULT_NO_RIGHT;
						mHandler.sendMessage(msg);
					}
				} else {
					// 数据查询失败
					msg.obj = result;
					msg.what = CommomConstant.HTTP_RESULT_NO_RIGHT;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
}
