/*
 * Loads the user's collected books page by page into a list with pull-to-refresh and load-more. A
 * refresh resets page to 0 and replaces the list, while a load-more increments page and appends
 * the results. A failed load-more steps page back, so the same page is requested again next time.
 * totalNum from the last good response decides when load-more stops. After each response, the
 * indicator that is showing is turned off.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.MyCollectionAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.widget.SwipeRefreshLayoutWithFooter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏：分页列出收藏的书籍，下拉刷新，滑到底部加载下一页；取消收藏在MyCollectionAdapter中完成
 */
public class MyCollectionActivity extends BaseActivity {
	private ListView listView;
	private SwipeRefreshLayoutWithFooter layout;
	private MyCollectionAdapter adapter;
	private ArrayList<Book> list = new ArrayList<Book>();
	/**
	 * Zero-based index of the page most recently requested.
	 */
	private int page;
	/**
	 * Shared by the refresh and load paths; onPostExecute reads it to choose between replacing and
	 * appending.
	 */
	private boolean isRefresh;
	/**
	 * Stays 0 until the first successful response, so a load-more before then reports that there
	 * are no more items.
	 */
	private int totalNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_my_collection);
		setTitle("我的收藏");
		listView = (ListView) findViewById(R.id.list);
		layout = (SwipeRefreshLayoutWithFooter) findViewById(R.id.layout);
		adapter = new MyCollectionAdapter(this, list);
		// The footer is added before setAdapter and removed right after it. On older Android
		// versions, a ListView accepts later footers only if one was present when the adapter was
		// set.
		listView.addFooterView(layout.getFooter());
		listView.setAdapter(adapter);
		listView.removeFooterView(layout.getFooter());
		layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				page = 0;
				new GetCollectionTask().execute(page + "");
			}
		});
		layout.setOnLoadListener(new SwipeRefreshLayoutWithFooter.OnLoadListener() {
			@Override
			public void onLoad() {
				// For example, with 20 rows loaded and totalNum 20, this stops here without
				// sending a request.
				if (list.size() >= totalNum) {
					ToastUtil.showShort(MyCollectionActivity.this, "没有更多的收藏了");
					layout.setLoading(false);
				} else {
					isRefresh = false;
					page++;
					new GetCollectionTask().execute(page + "");
				}
			}
		});
		// Posted so that the first refresh and its indicator start after the view has been laid
		// out.
		layout.post(new Runnable() {
			@Override
			public void run() {
				layout.setRefreshing(true);
				isRefresh = true;
				page = 0;
				new GetCollectionTask().execute(page + "");
			}
		});
	}

	class GetCollectionTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return new HttpUtil().requestByPostEncode(new String[] { "user_no", "page" },
					new String[] { HXSDKHelper.getInstance().getHXId(), params[0] },
					AssociationConstant.GET_BOOK_COLLECTION_URL);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			boolean loaded = false;
			if (result.contains("status")) {
				try {
					JSONObject resultJson = new JSONObject(result);
					if ("RIGHT".equals(resultJson.getString("status"))) {
						totalNum = resultJson.getInt("totalNum");
						ArrayList<Book> tempList = new ArrayList<Book>();
						JSONArray listJson = resultJson.getJSONArray("list");
						for (int i = 0; i < listJson.length(); i++) {
							tempList.add(toBook(listJson.getJSONObject(i)));
						}
						// tempList is filled completely before the old rows are cleared, so a
						// parse error leaves the shown list unchanged.
						if (isRefresh) {
							list.clear();
						}
						list.addAll(tempList);
						loaded = true;
						adapter.notifyDataSetChanged();
						if (list.isEmpty()) {
							ToastUtil.showShort(MyCollectionActivity.this, "暂时没有收藏");
						}
					} else {
						ToastUtil.showShort(MyCollectionActivity.this, "获取收藏失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showShort(MyCollectionActivity.this, "获取收藏失败");
				}
			} else {
				ToastUtil.showShort(MyCollectionActivity.this, R.string.net_error);
			}
			// Only a failed load-more rolls back; a failed refresh is already at page 0.
			if (!loaded && !isRefresh) {
				page--;
			}
			// Only one indicator is turned off: loading if it is set, otherwise refreshing.
			if (layout.isLoading) {
				layout.setLoading(false);
			} else if (layout.isRefreshing()) {
				layout.setRefreshing(false);
			}
		}
	}

	/**
	 * One row of the collection list. Rows of offered or requested books (book_type 0/1) carry
	 * scope and lending days; official books (2) carry the stock text and the class-buy price.
	 */
	private Book toBook(JSONObject item) {
		// optString, optInt and optDouble fall back to "", 0 and the given 0 when a key is
		// missing, so absent fields don't throw.
		Book book = new Book();
		book.setBookID(item.optString("book_id"));
		book.setBookType(item.optInt("book_type"));
		book.setFeeType(item.optInt("fee_type"));
		book.setBookName(item.optString("book_name"));
		book.setBookAuthor(item.optString("book_author"));
		book.setBookPublisher(item.optString("book_publisher"));
		book.setBookIsbn(item.optString("book_isbn"));
		book.setBookImageURL(item.optString("book_image_url"));
		book.setCollection_time(item.optString("collection_time"));
		book.setDriftScope(item.optString("drift_scope"));
		book.setTimeLength(item.optString("time_length"));
		book.setBookOriginalPrice((float) item.optDouble("book_original_price", 0));
		book.setBookCurrentPrice((float) item.optDouble("book_current_price", 0));
		book.setExist_text(item.optString("exist_text"));
		book.setBook_group_price((float) item.optDouble("book_group_price", 0));
		book.setIs_group_buy(item.optInt("is_group_buy"));
		return book;
	}
}
