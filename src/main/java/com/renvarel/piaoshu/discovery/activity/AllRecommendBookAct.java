/*
 * Shows all recommended books in a two-column grid that supports pull-to-refresh and load-more.
 * Loads run on a GetAllBookThread that reports back to mHandler. The handler replaces or appends
 * listData according to direction, updates totalNum and pageNum, and resets the refresh and footer
 * indicators. Tapping a book opens GoodBookDiscoverAct with that book's br_id.
 */
package com.renvarel.piaoshu.discovery.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.common.util.ScreenUtils;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.discovery.adapter.AllRecBookAdapter;
import com.renvarel.piaoshu.discovery.domain.RecommendBook;
import com.renvarel.piaoshu.discovery.thread.GetAllBookThread;
import com.renvarel.piaoshu.discovery.view.DividerGridItemDecoration;
import com.renvarel.piaoshu.discovery.view.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;

/** 所有推荐书的Activity
 */
public class AllRecommendBookAct extends ManageActivity implements
		View.OnClickListener {

	private ImageButton back;
	private SwipeRecyclerView swipeRecyclerView;
	private AllRecBookAdapter adapter;
	private List<RecommendBook> listData = new ArrayList<RecommendBook>();
	private GridLayoutManager layoutManager;
	private int mScreenWidth;// 手机屏幕的宽度
	private int mScreenHeight;// 手机屏幕的高度
	public final static String LIST_DATA = "data";
	private Thread mThread;
	// 点击加载时，direction = 1,listData就在原来的基础上加，
	// 下拉刷新时，direction = 0, listData清空后再加。
	private int direction;
	// 总共有多少条记录。
	private int totalNum;
	// 加载了多少页,用来区分每页加载的内容。
	private int pageNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_recommend_book);
		addActivity(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// init must run before initView because the adapter is built with the screen width and
		// height.
		init();
		initView();

	}

	private void init() {
		mScreenWidth = ScreenUtils.getScreenWidth(this);
		mScreenHeight = ScreenUtils.getScreenHeight(this);
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(this);
		swipeRecyclerView = (SwipeRecyclerView) findViewById(R.id.swipe_recyclerview);
		swipeRecyclerView.getSwipeRefreshLayout().setColorSchemeResources(R.color.blue,R.color.green);
		layoutManager = new GridLayoutManager(this, 2);
		swipeRecyclerView.getRecyclerView().setLayoutManager(layoutManager);
		adapter = new AllRecBookAdapter(this, listData, mScreenWidth,
				mScreenHeight);
		swipeRecyclerView.getRecyclerView().addItemDecoration(new DividerGridItemDecoration(this));
		swipeRecyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new AllRecBookAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int postion) {
				Intent firstIntent = new Intent(AllRecommendBookAct.this,
						GoodBookDiscoverAct.class);
				// The adapter position indexes listData directly, so the list and the adapter must
				// stay in step; mHandler calls notifyDataSetChanged after changing the list.
				firstIntent.putExtra("br_id", listData.get(postion).getBr_id());
				startActivity(firstIntent);
			}
		});
		swipeRecyclerView
				.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {

					@Override
					public void onRefresh() {
						// A refresh during a running load only hides the spinner, leaving
						// direction and pageNum as the running load expects them.
						if (mThread != null && mThread.isAlive()) {
							swipeRecyclerView.setRefreshing(false);
							return;
						}
						direction = 0;
						pageNum = 0;
						loadData();
					}

					@Override
					public void onLoadMore() {
						// More pages are requested only while fewer items are loaded than the
						// server's total. totalNum is 0 before the first reply, so a load-more
						// attempt then shows the no-more toast.
						if (listData.size() < totalNum) {
							direction = 1;
							loadData();
							// mHandler hides the footer shown here when an appended page or an
							// error arrives.
							swipeRecyclerView.showFooterView();
						} else {
							ToastUtil.showShort(AllRecommendBookAct.this, "没有更多消息了");
						}

					}

				});
		// Shows the refresh indicator as the screen opens.
		swipeRecyclerView.setRefreshing(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ArrayList<RecommendBook> tempArticleList = (ArrayList<RecommendBook>) msg.obj;

				totalNum = msg.arg1;
				// A refresh replaces the list and marks page 0 as loaded, so the next load asks for
				// page 1. An appended page increments pageNum.
				if (direction == 0) {
					listData.clear();
					listData.addAll(tempArticleList);
					pageNum = 1;
					swipeRecyclerView.setRefreshing(false);
				} else if (direction == 1) {
					listData.addAll(tempArticleList);
					// hideFooterView and stopLoadingMore end the load-more state that onLoadMore
					// began.
					swipeRecyclerView.hideFooterView();
					swipeRecyclerView.stopLoadingMore();
					pageNum++;
				}
				adapter.notifyDataSetChanged();
				break;
			// Each failure reply clears both the refresh spinner and the load-more footer, since
			// either kind of load may have been running.
			case AssociationConstant.JSON_EXCEPTION:
				Toast.makeText(AllRecommendBookAct.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				swipeRecyclerView.setRefreshing(false);
				swipeRecyclerView.hideFooterView();
				swipeRecyclerView.stopLoadingMore();
				break;
			case 2:
				Toast.makeText(AllRecommendBookAct.this, "获取数据失败", Toast.LENGTH_LONG).show();
				swipeRecyclerView.setRefreshing(false);
				swipeRecyclerView.hideFooterView();
				swipeRecyclerView.stopLoadingMore();
				break;
			case 3:
				Toast.makeText(AllRecommendBookAct.this, "没有更多了", Toast.LENGTH_LONG).show();
				swipeRecyclerView.setRefreshing(false);
				swipeRecyclerView.hideFooterView();
				swipeRecyclerView.stopLoadingMore();
				break;
			}

		};
	};

	/**
	 * Only one request runs at a time. pageNum is passed when the thread is built, so it names the
	 * page this load fetches.
	 */
	private void loadData() {
		if (mThread != null && mThread.isAlive()) {

		} else {
			mThread = new GetAllBookThread(mHandler, HXSDKHelper.getInstance()
					.getHXId(), pageNum);
			mThread.start();
		}
	}
}
