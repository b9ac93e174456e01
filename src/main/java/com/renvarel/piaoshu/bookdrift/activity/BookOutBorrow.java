/*
 * Fragment that lists books from a paged network source, with pull-to-refresh and load-more at the
 * end of the list. It first shows the copy cached through AssoDBManager.getBookDB(11).
 * GetAllAssoArticleRunnable then fetches a page on a background thread and posts the result to the
 * handler. The direction field tells the handler how to merge it. With 0 it replaces the list,
 * stores the refresh time and total count in the book_hot preferences and rewrites the cache with
 * up to 20 books. With 1 it appends the page. Only one fetch thread runs at a time.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.BookOutBorrowAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.thread.GetAllAssoArticleRunnable;
import com.renvarel.piaoshu.bookdrift.util.TimeUtil;
import com.renvarel.piaoshu.common.widget.SwipeRefreshLayoutWithFooter;

import java.util.ArrayList;

/**
 * 书籍、文章热区
 */

@Deprecated
public class BookOutBorrow extends Fragment {

	/**
	 * Page index sent with the next request. A refresh sends 0, a successful refresh sets it to 1
	 * so the first load-more asks for page 1, and each appended page moves it on by one.
	 */
	private int pageNum = 1;
	private String userNo;
	private String associationID;
	private String source;

	private Context context;
	private Button btnAddInterested;
	// 管理/批量操作
	private Button btnManageInterested;

	private SwipeRefreshLayoutWithFooter layout;
	private ListView lvActual;
	private BaseAdapter adapter;

	private ArrayList<Book> articleList;

	private SharedPreferences sharedPreference;

	private SharedPreferences.Editor editor;
	private Thread mThread;

	private Intent mIntent;

	private PopupWindow popupWindow;

	private View vPopup;
	private View vMore;

	private View vTip;
	private View vMessage;

	private int visibleLastIndex = 0; // 最后的可视项索引
	/**
	 * Total item count from msg.arg1, persisted between sessions; load-more fetches only while
	 * fewer items than this are held.
	 */
	private int totalNum = 0;
	/**
	 * 0 means refresh and 1 means load-more; it is set before loadData and read by the handler
	 * when the page arrives.
	 */
	private int direction = 0;

	private String lastRefreshTime;

	private boolean hasMessageTip = false;

	private AssoDBManager mDBManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();
		
		// On a fresh instance articleList is still null, because init assigns it, so a first page
		// is requested before the view exists.
		if(articleList == null || articleList.size() == 0){
			direction = 0;
			pageNum = 0;
			loadData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.book_hot, container, false);
		findViews(view);
		init();
		direction = 0;
		pageNum = 0;
		// Posting defers the spinner and the fetch until the layout is attached; if the fetch from
		// onCreate is still alive, loadData does nothing.
		layout.post(new Runnable() {

			@Override
			public void run() {
				layout.setRefreshing(true);
				loadData();
			}
		});

		return view;
	}

	void findViews(View view) {

		layout = (SwipeRefreshLayoutWithFooter) view
				.findViewById(R.id.refreshable_view);
		layout.setColorSchemeResources(R.color.blue, R.color.green);

		lvActual = (ListView) view.findViewById(R.id.lv_association_brief_all);
	}

	void init() {

		userNo = HXSDKHelper.getInstance().getHXId();
		mDBManager = AssoDBManager.getInstance(context);

		layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull during a running fetch only stops the spinner, so refresh and load-more
				// never start a second thread.
				if (mThread != null && mThread.isAlive()) {
					layout.setRefreshing(false);
					return;
				}
				direction = 0;
				pageNum = 0;
				loadData();
			}
		});

		layout.setOnLoadListener(new SwipeRefreshLayoutWithFooter.OnLoadListener() {

			@Override
			public void onLoad() {
				// Example: with 40 items held and totalNum 45, another page is requested. At 45
				// the end is reached, and the toast shows once until a successful refresh resets
				// isShowToast.
				if (articleList.size() < totalNum) {
					direction = 1;
					loadData();
				} else {
					layout.setLoading(false);
					if (isShowToast) {
						Toast.makeText(context, "恭喜你看完了热门数据！", Toast.LENGTH_SHORT)
								.show();
						isShowToast = false;
					}
				}
			}
		});

		sharedPreference = context.getSharedPreferences(
				"book_hot", Context.MODE_PRIVATE);
		editor = sharedPreference.edit();
		
		//如果没有存储上次刷新时间，刷新时间使用当前时间
		lastRefreshTime = sharedPreference.getString(
				"allLastRefreshTime", TimeUtil.getCurrentTime());

		// Values stored at the last refresh let load-more judge the list end before the first
		// network reply arrives.
		totalNum = sharedPreference.getInt(
				"allTotalNum", 0);
		hasMessageTip = sharedPreference.getBoolean(
				"hasMessageTip", false);
		if (hasMessageTip) {
			vTip.setVisibility(View.VISIBLE);
		}

		// 从DB中得到数据
		articleList = mDBManager.getBookDB(11);
		adapter = new BookOutBorrowAdapter(context, articleList);
		// Adding the footer before setAdapter makes ListView wrap the adapter so a footer can be
		// added later. It is removed at once so that it shows only while loading.
		lvActual.addFooterView(layout.getFooter());
		lvActual.setAdapter(adapter);
		lvActual.removeFooterView(layout.getFooter());

		lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past the list size belong to the footer and are ignored.
				if (position >= articleList.size()) {
					return;
				}
				Book temp = articleList.get(position);
				Intent intent = new Intent(context,
						BookInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("book_info", temp);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	/**
	 * Limits the end-of-list toast to once per refresh cycle.
	 */
	private boolean isShowToast = true;
	
	/**
	 * Runs on the main thread. For what 1, obj holds the page list and arg1 the total; 2 and
	 * JSON_EXCEPTION report failure, and 3 means no more content. Every message ends a running
	 * load-more footer.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				ArrayList<Book> tempArticleList;
				tempArticleList = (ArrayList<Book>) msg.obj;
				totalNum = msg.arg1;

				// The refresh time and total are stored only when a refresh succeeds, and the
				// cache is rewritten from the new list.
				if (direction == 0) {
					lastRefreshTime = TimeUtil.getCurrentTime();

					sharedPreference = context.getSharedPreferences(
							"book_hot",
							Context.MODE_PRIVATE);

					editor = sharedPreference.edit();
					editor.putString(
							"allLastRefreshTime",
							lastRefreshTime);

					editor.putInt(
							"allTotalNum",
							totalNum);
					editor.apply();
					
					articleList.clear();

					articleList.addAll(tempArticleList);

					pageNum = 1;
					layout.setRefreshing(false);
					
					saveInDB();
					
					isShowToast = true;
				} else if (direction == 1) {
					// Appended pages are not written to the cache, which keeps only the books of
					// the last refresh.
					articleList.addAll(tempArticleList);
					pageNum++;
				}

				adapter.notifyDataSetChanged();
				break;

			case 2:
				if (context != null) {
					Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT)
							.show();
					layout.setRefreshing(false);
				}
				break;
			case 3:

				Toast.makeText(context, "没有更多内容", Toast.LENGTH_SHORT).show();
				layout.setRefreshing(false);
				break;
			case AssociationConstant.JSON_EXCEPTION:
				Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
				layout.setRefreshing(false);
				break;
			default:
				break;
			}
			if (layout.isLoading) {
				layout.setLoading(false);
			}
		}

	};

	/**
	 * Starts a fetch only when none is running; a call during a running fetch is dropped, not
	 * queued. The request carries pageNum as text, the current HX id and the fixed arguments 1 and
	 * 0.
	 */
	private void loadData() {
		if (mThread == null || !mThread.isAlive()) {
			if (direction == 0) {
				lastRefreshTime = TimeUtil.getCurrentTime();
			}
			mThread = new Thread(
					new GetAllAssoArticleRunnable(context, handler, String
							.valueOf(pageNum), HXSDKHelper.getInstance()
							.getHXId(), 1, 0));
			mThread.start();
		}
	}
	
	/**
	 * Clears the cached list 11 and writes the first books in order, at most MAX_BOOK_HOT_NUMBER
	 * of them: a 35-book list stores 20, a 12-book list all 12.
	 */
	private void saveInDB(){
		final int MAX_BOOK_HOT_NUMBER = 20;
		mDBManager.delBookDB(11);
		// 本地添加到数据库
		
		int listSize = articleList.size();
		if(listSize > MAX_BOOK_HOT_NUMBER){
			listSize = MAX_BOOK_HOT_NUMBER;
		}
		for (int i = 0; i < listSize; i++) {
			mDBManager.setBookDB(articleList.get(i));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
