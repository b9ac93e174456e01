/*
 * Shows a paged list of message-history entries fetched from the server, with pull-to-refresh at
 * the top and load-more at the footer. onCreate starts one refresh; the refresh listener resets
 * the paging fields, and the load listener moves to the next page. Both then call loadData, which
 * posts the user number and page on a background thread, parses the JSON reply into SmsHistory
 * items and sends them to mHandler. On the main thread, mHandler stops whichever spinner is
 * running, then replaces or appends to mList according to the direction carried in the message.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.adapter.SmsHistoryAdapter;
import com.renvarel.piaoshu.chatmain.domain.SmsHistory;
import com.renvarel.piaoshu.common.constant.CommomConstant;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.widget.SwipeRefreshLayoutWithFooter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsHistoryActivity extends com.renvarel.piaoshu.common.BaseActivity
{
	/**
	 * Backing list shared with mAdapter; it is changed only inside mHandler, on the main thread,
	 * each time followed by notifyDataSetChanged.
	 */
	private List<SmsHistory> mList;

	private SmsHistoryAdapter mAdapter;

	private ListView lvActual;

	/**
	 * 0 means refresh, which replaces the list; 1 means load more, which appends. The value
	 * travels to the handler as msg.arg1.
	 */
	private int direction = 0;

	/**
	 * Zero-based page index sent as the "page" parameter.
	 */
	private int pageNum;

	/**
	 * Total row count the server reports; 0 means not yet known since the last reset.
	 */
	private int totalNum;

	private SwipeRefreshLayoutWithFooter layout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle("历史信息");
		setContentLayout(R.layout.activity_sms_history);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		init();
		// Posting defers this until the layout is attached, then shows the refresh spinner and
		// fetches page 0.
		layout.post(new Runnable()
		{
			@Override
			public void run()
			{
				// 开始刷新
				layout.setRefreshing(true);
				// 加载数据
				loadData();
			}
		});
	}

	private void init()
	{
		layout = (SwipeRefreshLayoutWithFooter) findViewById(R.id.refreshable_view);
		layout.setColorSchemeResources(R.color.blue, R.color.green);
		lvActual = (ListView) findViewById(R.id.list);
		mList = new ArrayList<SmsHistory>();
		mAdapter = new SmsHistoryAdapter(this, mList);
		lvActual.setAdapter(mAdapter);
		// 刷新监听
		layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Resetting all three fields makes the next reply replace the list and take a
				// fresh totalNum.
				direction = 0;
				pageNum = 0;
				totalNum = 0;
				loadData();
			}
		});
		// 加载监听
		layout.setOnLoadListener(new SwipeRefreshLayoutWithFooter.OnLoadListener()
		{
			@Override
			public void onLoad()
			{
				// Example: totalNum 25 with 20 rows shown requests the next page; at 25 rows the
				// footer stops and a toast is shown instead.
				if (mList.size() < totalNum)
				{
					direction = 1;
					pageNum = pageNum + 1;
					loadData();
				}
				else
				{
					layout.setLoading(false);
					Toast.makeText(SmsHistoryActivity.this, "没有更多的短信历史数据！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Whatever the outcome, the active indicator is stopped first, so failures also end
			// the spinner.
			if (layout != null)
			{
				if (layout.isLoading)
					layout.setLoading(false);
				else if (layout.isRefreshing())
					layout.setRefreshing(false);
			}
			switch (msg.what)
			{
				case CommomConstant.HTTP_RESULT_RIGHT:
					if (msg.arg1 == 0)
						mList.clear();
					mList.addAll((List<SmsHistory>) msg.obj);
					mAdapter.notifyDataSetChanged();
					break;
				case CommomConstant.NO_DATA:
					// An empty page clears the list only on refresh; an empty load-more page
					// leaves the shown rows in place.
					if (msg.arg1 == 0)
					{
						mList.clear();
						mAdapter.notifyDataSetChanged();
					}
					break;
				case CommomConstant.HTTP_RESULT_NO_RIGHT:
					ToastUtil.showShort(SmsHistoryActivity.this, "获取短信历史失败");
					break;
			}
		}
	};

	public void loadData()
	{
		// Refresh always passes; load more passes only while the total is unknown or more rows
		// remain.
		if (direction == 0 || totalNum == 0 || totalNum > mList.size())
		{
			if (HttpUtil.isConnected(this))
			{
				// Snapshot of direction for the reply, so it is applied as replace or append based
				// on the request that produced it.
				final int dir = direction;
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// User number comes from local preferences with an empty default; the page
						// is sent as a decimal string.
						String result = new HttpUtil()
								.requestByPostEncode(
										new String[] { "user_no", "page" },
										new String[] {
												new UserInfoSharedPreferences(
														SmsHistoryActivity.this)
														.getUserInfoFromLocalPreference(
																"21F76EoHv5tKWSMW",
																""),
												pageNum + "" },
										"http://server.example/api1/index.php/message_c/message_getMsgHistory");
						// A reply without "status" in it is treated as a failure.
						if (result.contains("status"))
						{
							try
							{
								JSONObject jsonObj = new JSONObject(result);
								if ("RIGHT".equals(jsonObj.getString("status")))
								{
									// Only the first successful reply after a reset sets totalNum;
									// later pages keep it.
									if (totalNum == 0)
										totalNum = jsonObj.getInt("totalNum");
									JSONArray listJsonArr = jsonObj.getJSONArray("list");
									List<SmsHistory> listTemp = new ArrayList<SmsHistory>();
									if (listJsonArr.length() == 0)
										mHandler.sendMessage(mHandler.obtainMessage(CommomConstant.NO_DATA, dir, 0));
									else
									{
										for (int i = 0; i < listJsonArr.length(); i++)
										{
											SmsHistory s = new SmsHistory();
											JSONObject jsonItem = listJsonArr.getJSONObject(i);
											s.setAdd_time(jsonItem.getString("add_time"));
											s.setMsg_content(jsonItem.getString("msg_content"));
											s.setMsg_status(jsonItem.getString("msg_status"));
											s.setTo_user_name(jsonItem.getString("to_user_name"));
											s.setTo_user_no(jsonItem.getString("to_user_no"));
											listTemp.add(s);
										}
										Message msg = Message.obtain();
										msg.what = CommomConstant.HTTP_RESULT_RIGHT;
										msg.obj = listTemp;
										msg.arg1 = dir;
										mHandler.sendMessage(msg);
									}
								}
								else
								{
									mHandler.sendEmptyMessage(CommomConstant.HTTP_RESULT_NO_RIGHT);
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
								mHandler.sendEmptyMessage(CommomConstant.HTTP_RESULT_NO_RIGHT);
							}
						}
						else
						{
							mHandler.sendEmptyMessage(CommomConstant.HTTP_RESULT_NO_RIGHT);
						}
					}
				}).start();
			}
			else
			{
				// No network means no message reaches mHandler, so both indicators are stopped
				// here.
				ToastUtil.showShort(this, getString(R.string.net_error));
				layout.setRefreshing(false);
				layout.setLoading(false);
			}
		}
	}
}
