/*
 * Shows a pull-to-refresh, load-more list of books, fetched a page at a time by
 * GetAllAssoArticleRunnable on a background thread that reports back through handler. direction
 * decides whether a result replaces the list (refresh) or is appended to it (load more). A refresh
 * also caches up to 20 books through AssoDBManager and saves the time and total in the "book_hot"
 * preferences, and init seeds the list from that cache so something shows before the network
 * answers. Only one loading thread runs at a time.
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
import android.view.GestureDetector;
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
import com.renvarel.piaoshu.bookdrift.adapter.BookInBorrowAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.thread.GetAllAssoArticleRunnable;
import com.renvarel.piaoshu.bookdrift.util.TimeUtil;
import com.renvarel.piaoshu.common.widget.SwipeRefreshLayoutWithFooter;

import java.util.ArrayList;

/**
 * Serves as the second page of BookFragmentActivity's pager.
 */
@Deprecated
public class BookInBorrow extends Fragment {
	private Context context;

	// 1.0view初始化
	private SwipeRefreshLayoutWithFooter layout;
	private ListView lvActual;
	private BaseAdapter adapter;
	private GestureDetector gestureDetector;

	// 2.0v4.0变量定义
	private View vPopup;// 底部弹出popupwindow
	private PopupWindow popupWindow;// 弹出的popup
	private View vTip;// 刷新提示
	private Button btnAddInterested;// 加入兴趣圈
	private Button btnManageInterested;// 管理兴趣圈

	// 3.0线程定义
	private Thread mThread;// 加载数据的线程
	private ArrayList<Book> articleList; // 获取数据类的列表
	private String associationID;// 兴趣圈编号

	// 4.0全局变量定义
	private int pageNum = 1;// 初始化页面下标
	private int visibleLastIndex = 0;// 最后的可视项索引
	/**
	 * Total item count, taken from msg.arg1 or restored from preferences; load-more runs only
	 * while fewer items than this are loaded.
	 */
	private int totalNum = 0;// 总条目
	/**
	 * Read by handler when a result arrives, so it must be set before loadData starts a thread.
	 */
	private int direction = 0;// 控制方向：0为刷新；1为更多

	private View vMessage;// 信息视图
	private boolean hasMessageTip = false;// 消息提示，判断是否有信息提示

	// 5.0上下文变量
	private String userNo; // 登录用户编号
	private Intent mIntent;

	// 6.0全局时间变量
	private String lastRefreshTime;// 最后一次刷新时间

	// 7.0读取存储变量
	private SharedPreferences sharedPreference;
	private SharedPreferences.Editor editor;

	// 10.0数据库管理器定义
	private AssoDBManager mDBManager;

	// 11.0判断是否应该显示toast
	private boolean isShowToast = true;

	private String source; //来源

	/**
	 * Message what 1 carries the page list in obj and the total in arg1; 2, 3 and JSON_EXCEPTION
	 * show a toast and stop the refresh spinner. Every message ends any load-more footer spinner.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 有内容
				ArrayList<Book> tempArticleList = (ArrayList<Book>) msg.obj; // 得到新数组
				totalNum = msg.arg1;

				if (direction == 0) {
					lastRefreshTime = TimeUtil.getCurrentTime();
					sharedPreference = context.getSharedPreferences("book_hot",
							Context.MODE_PRIVATE);
					editor = sharedPreference.edit();
					editor.putString("allLastRefreshTime", lastRefreshTime);
					editor.putInt("allTotalNum", totalNum);
					editor.apply();
					articleList.clear(); // 清空数组
					articleList.addAll(tempArticleList); // 获取数据，并存储
					// A refresh requests page 0 and then sets pageNum to 1, and each appended page
					// increments it; after a refresh and two more loads, the next request is for
					// page 3.
					pageNum = 1;
					layout.setRefreshing(false);
					saveInDB();
					isShowToast = true;
				} else if (direction == 1) { // 更多
					articleList.addAll(tempArticleList); // 获取数据，并存储
					pageNum++;
				}
				adapter.notifyDataSetChanged();
				break;
			case 2:// 获取失败
				if (context != null) {
					Toast.makeText(context, "获取数据失败", Toast.LENGTH_LONG).show();
					layout.setRefreshing(false);
				}
				break;
			case 3:
				Toast.makeText(context, "没有更多内容", Toast.LENGTH_LONG).show();
				layout.setRefreshing(false);
				break;
			case AssociationConstant.JSON_EXCEPTION:
				Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
				layout.setRefreshing(false);
				break;
			}
			if (layout.isLoading) {
				layout.setLoading(false);
			}

		}
	};

	public BookInBorrow() {
		super();
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getActivity(); // 得到上下文
		// On first creation articleList is still null, so a load starts here; the load posted from
		// onCreateView is then skipped by loadData while this thread is alive.
		if (articleList == null || articleList.size() == 0) {
			direction = 0;
			pageNum = 0;
			loadData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.book_hot, container, false);
		findViews(view); // 找到视图
		init(); // 初始化
		direction = 0;
		pageNum = 0;
		// Posting defers setRefreshing and the load until the view has been laid out, so the
		// spinner shows while the first page loads.
		layout.post(new Runnable() {
			@Override
			public void run() {
				layout.setRefreshing(true);
				loadData();
			}
		});
		return view;
	}

	/**
	 * 找到所有的view
	 */
	void findViews(View view) {
		layout = (SwipeRefreshLayoutWithFooter) view
				.findViewById(R.id.refreshable_view);
		layout.setColorSchemeResources(R.color.blue, R.color.green); // 动画颜色
		lvActual = (ListView) view
				.findViewById(R.id.lv_association_brief_all); // 列表

	}

	/**
	 * 进行变量初始化操作
	 */
	void init() {
		// 1.0初始化上下文变量
		userNo = HXSDKHelper.getInstance().getHXId();

		// 4.0初始化数据管理器
		mDBManager = AssoDBManager.getInstance(context);

		// 5.0刷新监听器
		layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull while a load is running only stops the spinner; the running thread's
				// result still arrives through handler.
				if (mThread != null && mThread.isAlive()) {
					layout.setRefreshing(false);
					return;
				}
				direction = 0;
				pageNum = 0;
				loadData();
			}
		});

		// 6.0加载更多监听器
		layout.setOnLoadListener(new SwipeRefreshLayoutWithFooter.OnLoadListener() {
			@Override
			public void onLoad() {
				// With 20 loaded and a total of 45, another page is requested; at 45 of 45 the
				// footer stops and the "finished" toast shows once, until a successful refresh
				// sets isShowToast again.
				if (articleList.size() < totalNum) {
					direction = 1;
					loadData();
				} else {
					layout.setLoading(false);
					if (isShowToast) {
						Toast.makeText(context, "恭喜你看完了热门数据！",
								Toast.LENGTH_SHORT).show();
						isShowToast = false;
					}
				}
			}
		});

		// 7.0读取存储参数
		sharedPreference = context.getSharedPreferences("book_hot",
				Context.MODE_PRIVATE);
		editor = sharedPreference.edit();
		lastRefreshTime = sharedPreference.getString("allLastRefreshTime",
				TimeUtil.getCurrentTime());
		totalNum = sharedPreference.getInt("allTotalNum", 0);
		hasMessageTip = sharedPreference.getBoolean("hasMessageTip", false);
		if (hasMessageTip) {
			vTip.setVisibility(View.VISIBLE);
		}

		// 8.0初始化数据
		articleList = mDBManager.getBookDB(21);
		// The list first holds books read from the cache that saveInDB writes under 21.
		adapter = new BookInBorrowAdapter(context, articleList);
		// Adding the footer before setAdapter makes the ListView wrap the adapter, so a footer can
		// be added again later; it is removed at once so the list starts without one.
		lvActual.addFooterView(layout.getFooter());// 添加脚布
		lvActual.setAdapter(adapter);
		lvActual.removeFooterView(layout.getFooter());

		// 9.0监听列表项点击，进入详情
		lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// Positions at or past the list size belong to a footer row and are ignored.
				if (pos >= articleList.size()) {
					return;
				}
				Book temp = articleList.get(pos);
				Intent intent = new Intent(context,
						BookDriftDetailActV2.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("book", temp);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// A new thread starts only when none is running; a call made during a load is dropped, not
		// queued.
		if (mThread == null || mThread.isAlive() == false) {
			// 1.0刷新时，更新刷新时间
			if (direction == 0) {
				lastRefreshTime = TimeUtil.getCurrentTime();
			}
			mThread = new Thread(new GetAllAssoArticleRunnable(context,
					handler, String.valueOf(pageNum),
					HXSDKHelper.getInstance().getHXId(), 0, 0));
			mThread.start();
		}
	}

	/**
	 * 循环存在数据库中
	 */
	private void saveInDB() {
		int saveSize = 20;
		// Clears the cache first, then writes the first min(size, 20) books: 35 loaded books store
		// 20, and 7 store 7.
		mDBManager.delBookDB(21);
		int listSize = articleList.size();
		if (listSize > 20)
			saveSize = 20;
		else
			saveSize = listSize;
		for (int i = 0; i < saveSize; i++) {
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
