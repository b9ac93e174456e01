/*
 * Lists the user's past questions page by page in a ListView with pull-to-refresh and load-more.
 * loadData fetches one page on a new thread, filters it through onlyAnswered and hands it to
 * handler. handler clears the list on page 0, appends the rows, and advances page only when the
 * server returned rows. Subclasses change the title and the filter by overriding getPageTitle and
 * onlyAnswered. Tapping a row sends unanswered questions to DailyDetailActivity and answered ones
 * to DailyMainActivity with the chosen letter.
 */
package com.renvarel.piaoshu.daysentence.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.constant.CommomConstant;
import com.renvarel.piaoshu.common.constant.URLConstant;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.widget.SwipeRefreshLayoutWithFooter;
import com.renvarel.piaoshu.daysentence.model.DayDetail;
import com.renvarel.piaoshu.daysentence.utils.DayDetailRunnable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 往期题目（答题记录 DAILY_GET_HISTORY，按页加载）。点击未答的题去答题，已答的题看答案解析
 */
public class DailyHistoryActivity extends BaseActivity {
	private SwipeRefreshLayoutWithFooter layout;
	private ArrayList<DayDetail> list = new ArrayList<DayDetail>();
	private HistoryAdapter adapter;
	/**
	 * The last page that returned rows; load-more asks for page + 1, and refresh asks for 0.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_daily_history);
		setTitle(getPageTitle());
		layout = (SwipeRefreshLayoutWithFooter) findViewById(R.id.layout);
		ListView listView = (ListView) findViewById(R.id.list);
		adapter = new HistoryAdapter();
		// Adding a footer before setAdapter makes the ListView wrap the adapter for footers, which
		// older Android versions need before footers can be added later; it is then removed so
		// that none shows at first.
		listView.addFooterView(layout.getFooter());
		listView.setAdapter(adapter);
		listView.removeFooterView(layout.getFooter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions past the data belong to footer rows and are ignored.
				if (position >= list.size()) {
					return;
				}
				DayDetail dayDetail = list.get(position);
				Intent intent;
				if ("0".equals(dayDetail.getIs_select())) {
					intent = new Intent(DailyHistoryActivity.this, DailyDetailActivity.class);
				} else {
					intent = new Intent(DailyHistoryActivity.this, DailyMainActivity.class);
					// Only answered questions carry the letter; DailyDetailActivity reads only
					// daydetail.
					intent.putExtra("answer", dayDetail.getSelect_option());
				}
				intent.putExtra("daydetail", dayDetail);
				startActivity(intent);
			}
		});
		layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData(0);
			}
		});
		layout.setOnLoadListener(new SwipeRefreshLayoutWithFooter.OnLoadListener() {
			@Override
			public void onLoad() {
				loadData(page + 1);
			}
		});
		// Shows the refresh spinner and starts loading page 0 directly.
		layout.setRefreshing(true);
		loadData(0);
	}

	protected String getPageTitle() {
		return "往期题目";
	}

	/** 是否只列出答过的题 */
	protected boolean onlyAnswered() {
		return false;
	}

	private void loadData(final int pageNum) {
		new Thread() {
			public void run() {
				String result = new HttpUtil().requestByPostEncode(new String[] { "user_no", "page" },
						new String[] { HXSDKHelper.getInstance().getHXId(), String.valueOf(pageNum) },
						URLConstant.DAILY_GET_HISTORY);
				Message msg = handler.obtainMessage();
				// arg1 carries the page, so handler knows whether to replace the list or append to
				// it.
				msg.arg1 = pageNum;
				if (!result.contains("status")) {
					msg.what = CommomConstant.HTTP_NET_ERROR;
					handler.sendMessage(msg);
					return;
				}
				ArrayList<DayDetail> temp = new ArrayList<DayDetail>();
				try {
					JSONObject object = new JSONObject(result);
					if ("RIGHT".equals(object.getString("status"))) {
						JSONArray array = object.getJSONArray("list");
						// arg2 is the server's row count before filtering. For example, 10
						// unanswered rows in DailyMySignActivity give arg2 10 with an empty temp,
						// so page still advances.
						msg.arg2 = array.length();
						for (int i = 0; i < array.length(); i++) {
							DayDetail dayDetail = DayDetailRunnable.parseDayDetail(array.getJSONObject(i));
							if (!onlyAnswered() || !"0".equals(dayDetail.getIs_select())) {
								temp.add(dayDetail);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				msg.what = 1;
				msg.obj = temp;
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * 1 一页数据（arg1 为页码，arg2 为服务器返回的条数，obj 为要显示的 ArrayList<DayDetail>），263 网络错误
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Both spinners stop on every reply, errors included.
			layout.setRefreshing(false);
			if (layout.isLoading)
				layout.setLoading(false);
			switch (msg.what) {
			case 1:
				ArrayList<DayDetail> temp = (ArrayList<DayDetail>) msg.obj;
				// Page 0 is a refresh, so the old rows are dropped before the new ones are
				// appended.
				if (msg.arg1 == 0) {
					list.clear();
				}
				// An empty page leaves page unchanged, so the next load-more asks for the same
				// number; if page 2 returns nothing, page stays 1 and the next request is again 2.
				if (msg.arg2 == 0) {
					ToastUtil.showShort(DailyHistoryActivity.this, msg.arg1 == 0 ? "暂时没有记录" : "没有更多了");
				} else {
					page = msg.arg1;
				}
				list.addAll(temp);
				adapter.notifyDataSetChanged();
				break;
			case CommomConstant.HTTP_NET_ERROR:
				ToastUtil.showShort(DailyHistoryActivity.this, getString(R.string.net_error));
				break;
			}
		}
	};

	class ViewHolder {
		TextView title;
		TextView content;
		TextView answer;
	}

	class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are reused, with their TextViews cached in a ViewHolder stored as the
			// view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(DailyHistoryActivity.this).inflate(
						R.layout.item_daily_history, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.tv_history_title);
				holder.content = (TextView) convertView.findViewById(R.id.tv_history_content);
				holder.answer = (TextView) convertView.findViewById(R.id.tv_history_answer);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			DayDetail dayDetail = list.get(position);
			holder.title.setText(dayDetail.dq_title);
			holder.content.setText(dayDetail.dq_content);
			if ("0".equals(dayDetail.getIs_select())) {
				holder.answer.setText("未作答");
			} else {
				// For example, select_option "B" with right_answer "B" shows B marked correct, and
				// with "C" shows B marked wrong.
				holder.answer.setText("我的答案：" + dayDetail.getSelect_option()
						+ (dayDetail.getRight_answer().equals(dayDetail.getSelect_option()) ? "（正确）" : "（错误）"));
			}
			return convertView;
		}
	}
}
