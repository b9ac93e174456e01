/*
 * Shows a paged list of books for sale, first filled from the local database and then refreshed
 * from the server. A pull-down refresh or the first time the fragment becomes visible resets the
 * page and calls loadData. loadData starts GetAllAssoArticleRunnable on a background thread, and
 * handler takes its result on the main thread, merges it into articleList, and stores the first 20
 * books and the counts for the next start. onResume copies basket quantities from the shared
 * BookOrder onto the listed books and updates the static cart badge. direction and pageNum must be
 * set before each loadData call, because the thread and handler both read them.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.BookOutBuyAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.domain.BookOrder;
import com.renvarel.piaoshu.bookdrift.thread.GetAllAssoArticleRunnable;
import com.renvarel.piaoshu.bookdrift.util.TimeUtil;
import com.renvarel.piaoshu.bookdrift.widget.BookBasketView;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.widget.SwipeRefreshLayoutWithFooter;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Deprecated
 */
@Deprecated
public class BookOutBuy extends Fragment {
	/** 请求书籍数据的页码 */
	private int pageNum = 1;
	/** 书籍总数量 */
	private int totalNum = 0;
	/** 刷新方向(0表示往前刷新,1表示往后加载) */
	private int direction = 0;

	/**
	 * Static, so these hold the views of the most recently created instance of this fragment.
	 */
	public static BookBasketView buyNumView;
	private ArrayList<Book> articleList;
	public static ImageView shopCart;
	/**
	 * Copied from mOrder.totalNum in onResume; the cart click opens the basket only when this is
	 * non-zero.
	 */
	public static int buyNum = 0;
	private String lastRefreshTime;

	/**
	 * 下拉listView
	 */
	private SwipeRefreshLayoutWithFooter layout;
	private ListView lvActual;

	private BookOutBuyAdapter adapter;

	/** 提示视图 */
	private View vTip;
	/** 是否有消息提示 */
	private boolean hasMessageTip = false;
	/** 是否显示提示信息 */
	private boolean isShowToast = true;

	private Context context;
	private String source;
	// 用户学校专业ID
	private String associationID;
	// 用户唯一标识
	private String userNo;
	private AssoDBManager mDBManager;
	private Thread mThread;

	private SharedPreferences sharedPreference;
	private SharedPreferences.Editor editor;
	/**
	 * Kept as a reference so onResume can tell, by identity, whether BookOrder.getTheSameOrder()
	 * now returns a different order object.
	 */
	BookOrder mOrder;
	DecimalFormat mDecimalFormat;
	Button btn_basket;
	TextView tv_totalPrice, tv_totalNum;
	View rlyt_toBasket;

	/**
	 * Set once the lazy first load has been posted, so setUserVisibleHint triggers at most one
	 * automatic refresh per instance.
	 */
	private boolean isRefreshed;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.book_out_buy, container, false);
		// findViews must run before init, because init uses layout, shopCart and lvActual.
		findViews(view);
		init();
		return view;
	}

	void findViews(View view) {
		layout = (SwipeRefreshLayoutWithFooter) view.findViewById(R.id.refreshable_view);
		layout.setColorSchemeResources(R.color.blue, R.color.green);
		lvActual = (ListView) view.findViewById(R.id.lv_association_brief_all);
		shopCart = (ImageView) view.findViewById(R.id.shopping_img_cart);
		shopCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (buyNum == 0) {
					Toast.makeText(context, "购物篮还是空的...先挑一下吧", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent2 = new Intent(context, BookBasketActivity.class);
					startActivity(intent2);

				}
			}
		});

	}

	void init() {
		// The badge is attached to shopCart, which findViews has just assigned.
		buyNumView = new BookBasketView(context, shopCart);
		buyNumView.setTextColor(Color.WHITE);
		buyNumView.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_tips));
		buyNumView.setTextSize(12);
		mDecimalFormat = new DecimalFormat("##0.0");
		mOrder = BookOrder.getTheSameOrder();

		userNo = HXSDKHelper.getInstance().getHXId();

		mDBManager = AssoDBManager.getInstance(context);

		layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// While a load-more thread is still running, a pull-down refresh is dropped and
				// its spinner stopped, since loadData would not start a second thread anyway.
				if (direction == 1 && mThread != null && mThread.isAlive()) {
					layout.setRefreshing(false);
					return;
				}
				direction = 0;
				// A refresh asks for page 0; on success the handler sets pageNum to 1, so the next
				// load-more asks for page 1 and then moves to 2.
				pageNum = 0;
				loadData();
			}
		});

		layout.setOnLoadListener(new SwipeRefreshLayoutWithFooter.OnLoadListener() {
			@Override
			public void onLoad() {
				// 判断是否到最后一页
				if (articleList.size() < totalNum) {
					// More pages exist while fewer books are held than the server total, for
					// example 20 loaded of 35.
					direction = 1;
					loadData();
				} else {
					layout.setLoading(false);
					if (isShowToast) {
						Toast.makeText(context, "恭喜你看完了本专业数据！", Toast.LENGTH_SHORT).show();
						// The end-of-list toast shows once, until the next successful refresh sets
						// isShowToast back to true.
						isShowToast = false;
					}
				}
			}
		});

		sharedPreference = context.getSharedPreferences("book_major", Context.MODE_PRIVATE);
		editor = sharedPreference.edit();
		// 读取SharedPreferences中需要的数据
		lastRefreshTime = sharedPreference.getString("allLastRefreshTime", TimeUtil.getCurrentTime());
		// Uses the counts saved by the last successful refresh, so the load-more check works
		// before any network reply.
		totalNum = sharedPreference.getInt("allTotalNum", 0);
		hasMessageTip = sharedPreference.getBoolean("hasMessageTip", false);
		if (hasMessageTip) {
			vTip.setVisibility(View.VISIBLE);
		}
		// 从数据库中获取文章列表
		articleList = mDBManager.getBookDB(12);

		adapter = new BookOutBuyAdapter(context, articleList, mOrder);

		// Adding a footer before setAdapter makes older ListView versions wrap the adapter so a
		// footer can be added again later; it is removed at once so it does not show at first.
		lvActual.addFooterView(layout.getFooter());
		lvActual.setAdapter(adapter);
		lvActual.removeFooterView(layout.getFooter());
		lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// A position past the data is the footer row, which has no book.
				if (position >= articleList.size()) {
					return;
				}
				Book temp = articleList.get(position);
				temp.getFeeType();
				int bookType = temp.getBookType();

				// Book type 2 opens the detail screen with the book and its ISBN, goods and ID
				// fields as extras; every other type opens the drift detail screen with only the
				// serialized book.
				if (bookType == 2) {
					Intent intentBookMoreDetailAct = new Intent(getActivity(), BookMoreDetailAct.class);

					String isbn = temp.getBookIsbn();
					int is_exist_goods = temp.getIsExsitGoods();
					int book_type = temp.getBookType();
					String bp_id = temp.getBookID();

					intentBookMoreDetailAct.putExtra("book", temp);
					intentBookMoreDetailAct.putExtra("bp_id", bp_id);
					intentBookMoreDetailAct.putExtra("book_isbn", isbn);
					intentBookMoreDetailAct.putExtra("is_exist_goods", is_exist_goods);
					intentBookMoreDetailAct.putExtra("book_type", book_type);
					startActivity(intentBookMoreDetailAct);
				} else {
					// 其余类型进入漂书详情
					Intent intent = new Intent(context, BookDriftDetailActV2.class);
					Bundle data = new Bundle();
					data.putSerializable("book", temp);
					intent.putExtras(data);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 加载专业文章数据的方法
	 */
	private void loadData() {
		// Only one request runs at a time; a call made while the thread is alive is ignored.
		if (mThread == null || !mThread.isAlive()) { // 线程为空或者线程不在运行
			if (direction == 0) { // 是否往前刷新数据
				lastRefreshTime = TimeUtil.getCurrentTime(); // 获取当前时间
			}
			// 请求书籍数据
			mThread = new Thread(new GetAllAssoArticleRunnable(context, handler, String.valueOf(pageNum),
					HXSDKHelper.getInstance().getHXId(), 1, 1));
			mThread.start();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 碎片可见且尚未刷新过时，加载一次数据
		if (isVisibleToUser && articleList != null && !isRefreshed && layout != null) {
			// The load is posted to the layout because the fragment may become visible before the
			// view is ready; the null checks skip the call if onCreateView has not yet run.
			layout.post(new Runnable() {
				@Override
				public void run() {
					layout.setRefreshing(true);
					isRefreshed = true; // 表示已加载过一次
					direction = 0;
					pageNum = 0;
					loadData(); // 加载数据的操作
					Log.i("LOG:懒加载", System.currentTimeMillis() + "setUserVisibleHint");
				}
			});
		}
	}

	/**
     * 新请求回来的书本存入数据库
     */
    private void saveInDB() {
        // 保存之前先清空数据库中对应的数据
        mDBManager.delBookDB(12);
        // 将最新的数据对应的放入数据库中
        int listSize = articleList.size();
        // Caps the cache at 20 books, so a list of 35 saves only the first 20.
        int saveSize = listSize <= 20 ? listSize : 20;
        for (int i = 0; i < saveSize; i++) {
            mDBManager.setBookDB(articleList.get(i));
        }
    }

	/**
	 * 处理书籍数据请求的结果
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 刷新和加载成功
				// The runnable sends the page of books in obj and the server's total count in
				// arg1.
				ArrayList<Book> tempArticleList = (ArrayList<Book>) msg.obj;
				totalNum = msg.arg1;
				// A refresh replaces the whole list and saves the time, total and cache; a
				// load-more only appends and moves to the next page.
				if (direction == 0) { // 向上刷新
					lastRefreshTime = TimeUtil.getCurrentTime();
					editor.putString("allLastRefreshTime", lastRefreshTime);
					editor.putInt("allTotalNum", totalNum);
					editor.commit();
					articleList.clear();
					articleList.addAll(tempArticleList);
					pageNum = 1;
					layout.setRefreshing(false);
					// 保存在数据库中
					saveInDB();
					isShowToast = true;
				} else if (direction == 1) { // 往下加载
					articleList.addAll(tempArticleList);
					pageNum++;
				}
				break;
			case 2: // 刷新和加载失败
				layout.setRefreshing(false);
				break;
			case 3: // 没有更多的数据
				// An empty list or a load-more gives a "no more" toast; a refresh that returns
				// nothing while books are shown clears both the list and the cache.
				if (articleList.size() == 0 || direction != 0) {
					Toast.makeText(context, "没有更多的专业书籍", Toast.LENGTH_SHORT).show();
				} else {
					articleList.clear();
					saveInDB();
					Toast.makeText(context, "暂时没有本专业书籍", Toast.LENGTH_SHORT).show();
				}
				layout.setRefreshing(false);
				break;
			case AssociationConstant.JSON_EXCEPTION:
				ToastUtil.showShort(context, "程序异常");
				layout.setRefreshing(false);
				break;
			}
			// Each reply, success or failure, stops the load-more footer.
			if (layout.isLoading) {
				layout.setLoading(false);
			}

			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		// A new order object means the old quantities no longer apply, so every book is reset to 0
		// before the new order's quantities are copied back.
		if (mOrder != BookOrder.getTheSameOrder()) {
			mOrder = BookOrder.getTheSameOrder();

			// 订单已更换，全部数量置 0
			for (Book goods : articleList) {
				goods.setOrderNum(0);
			}
			adapter.setNewBookOrder(mOrder);
		}
		// When the order is empty, both the badge and the cart icon are hidden.
		if (mOrder.totalNum == 0) {
			buyNumView.hide();
			shopCart.setVisibility(View.INVISIBLE);
		} else {
			shopCart.setVisibility(View.VISIBLE);
			buyNumView.show();
		}

		// Matches by book ID; books not found in the order keep their current quantity.
		for (Book goods : articleList) {
			int position = positionInBookOrder(goods);
			if (position != -1) {
				goods.setOrderNum(mOrder.goodsList.get(position).getOrderNum());
			}
		}

		buyNum = mOrder.totalNum;

		buyNumView.setText(buyNum + "");
		buyNumView.setBadgePosition(BookBasketView.POSITION_TOP_RIGHT);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 返回书本在订单中的位置，不存在时返回 -1
	 */
	private int positionInBookOrder(Book outBook) {
		// Linear search of the order items by book ID, returning the first match.
		for (int i = 0; i < mOrder.goodsList.size(); i++) {
			if (mOrder.goodsList.get(i).getBookID().equals(outBook.getBookID())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

}
