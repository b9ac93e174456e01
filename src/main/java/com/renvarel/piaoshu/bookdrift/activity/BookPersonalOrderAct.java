/*
 * Paged list of the user's orders that follows the same scroll-driven loading as the drift lists
 * but also edits orders in place. Pages come from GetPersonalDataRunnable on a background thread,
 * keyed by the HXSDKHelper id, and arrive at OrderListHandler, which appends them, advances page
 * and updates totalCount. Order operations reach the list from two sides. The adapter's operation
 * thread reports through the same handler, and the detail screen returns a row position and new
 * status through onActivityResult. Both paths change a Book's status and refresh the adapter.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.BookOrderAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.thread.GetPersonalDataRunnable;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Paged list of the user's orders, loaded by GetPersonalDataRunnable with list type 0.
 */
public class BookPersonalOrderAct extends Activity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemSelectedListener {

	public ListView listView;
	public View footerView;
	public BookOrderAdapter adapter;

	private Thread loadThread;
	private int page = 0;
	private int lastVisibleEnd = 0;
	private int totalCount = 0;
	private ArrayList<Book> dataList = new ArrayList<Book>();
	ImageButton backButton;
	RelativeLayout emptyLayout;
	private boolean loading = false;

	/**
	 * Handed to both the loader and the adapter, so page replies and row-operation replies share
	 * one handler.
	 */
	private Handler handler = new OrderListHandler(this);

	/**
	 * Static accessors that the nested handler uses to read and update the paging state and the
	 * list.
	 */
	public static int getPage(BookPersonalOrderAct instance) {
		return instance.page;
	}

	public static void setPage(BookPersonalOrderAct instance, int page) {
		instance.page = page;
	}

	public static void setTotalCount(BookPersonalOrderAct instance, int totalCount) {
		instance.totalCount = totalCount;
	}

	public static ArrayList getDataList(BookPersonalOrderAct instance) {
		return instance.dataList;
	}

	public static void setLoading(BookPersonalOrderAct instance, boolean b) {
		instance.loading = b;
	}

	public static boolean isLoading(BookPersonalOrderAct instance) {
		return instance.loading;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_personal_order);
		initViews();
		initListeners();
	}

	private void initViews() {
		this.footerView = getLayoutInflater().inflate(R.layout.footer_with_progressbar, null);
		this.listView = (ListView) findViewById(R.id.book_personal_order_listview);
		this.backButton = (ImageButton) findViewById(R.id.ibtn_title_bar_back);
	}

	private void initListeners() {
		// Adding the footer before setAdapter makes the ListView wrap the adapter so footers can
		// be added later; it is removed at once and comes back only during a page load.
		listView.addFooterView(footerView);
		adapter = new BookOrderAdapter(this, dataList, handler);
		listView.setAdapter(adapter);
		listView.removeFooterView(footerView);
		listView.setOnScrollListener(this);
		backButton.setOnClickListener(this);
		// A row opens its order's detail, which answers OPEARATE_ORDER with the row and its new status.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicking the footer row gives a position equal to dataList.size(), so such
				// clicks are ignored.
				if (position >= dataList.size()) {
					return;
				}
				Intent intent = new Intent(BookPersonalOrderAct.this, OrderDetailActivity.class);
				intent.putExtra(OrderDetailActivity.BOOK_ORDER, dataList.get(position));
				intent.putExtra(OrderDetailActivity.ORDER_POSITION, position);
				startActivityForResult(intent, OrderDetailActivity.OPEARATE_ORDER);
			}
		});
		loadData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches on the result code, not the request code, and needs data; a missing
		// ORDER_POSITION extra falls back to row 0 and a missing status falls back to 0.
		if (resultCode == OrderDetailActivity.OPEARATE_ORDER && data != null) {
			dataList.get(data.getIntExtra(OrderDetailActivity.ORDER_POSITION, 0))
					.setOrderStatus(data.getIntExtra(OrderDetailActivity.ORDER_STATUS, 0));
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	private void loadData() {
		// Starts a loader only when none is running. The page sent is the one OrderListHandler
		// last advanced, for example 0 at start and 1 after the first page arrives.
		if (loadThread == null || !loadThread.isAlive()) {
			loadThread = new Thread(new GetPersonalDataRunnable(this, handler, String.valueOf(page), HXSDKHelper.getInstance().getHXId(), 0, ""));
			loadThread.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_title_bar_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling stops with the visible range ending at the adapter's
		// count and fewer than totalCount orders held; otherwise only the end-of-list toast
		// appears.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleEnd == adapter.getCount()) {
			if (dataList.size() < totalCount) {
				listView.addFooterView(footerView);
				loading = true;
				loadData();
			} else {
				Toast.makeText(this, "恭喜你看完了订单数据！", 1000).show();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisibleEnd = firstVisibleItem + visibleItemCount;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	/**
	 * Replies of GetPersonalDataRunnable (1: a page in obj with the total in arg1, 2: failure,
	 * 3: nothing more, 15: bad reply) and of the OpearateOrderThrad started from a row of
	 * BookOrderAdapter (214: done, row in arg1 and its new status in arg2; 215, 216, 217: refused).
	 */
	private static class OrderListHandler extends Handler {
		/**
		 * Holds the activity strongly for as long as the handler lives.
		 */
		private BookPersonalOrderAct activity;

		OrderListHandler(BookPersonalOrderAct activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Page-load replies 1, 2, 3, JSON_EXCEPTION and any unknown code break out of the
			// switch and reach the footer cleanup below.
			switch (msg.what) {
			case 1:
				// Each page reply overwrites totalCount and appends rows rather than replacing
				// them; page then points at the next page to request.
				setTotalCount(activity, msg.arg1);
				getDataList(activity).addAll((ArrayList<Book>) msg.obj);
				setPage(activity, getPage(activity) + 1);
				activity.adapter.notifyDataSetChanged();
				break;
			case 2:
				Toast.makeText(activity, "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(activity, "没有更多订单", Toast.LENGTH_SHORT).show();
				break;
			case AssociationConstant.JSON_EXCEPTION:
				Toast.makeText(activity, "程序异常", Toast.LENGTH_SHORT).show();
				break;
			// Operation replies return early so they never touch the footer or the loading flag,
			// which belong to page loads; arg1 must be a valid row index.
			case AssociationConstant.OPERATE_ORDER_SUCCESS:
				activity.dataList.get(msg.arg1).setOrderStatus(msg.arg2);
				activity.adapter.notifyDataSetChanged();
				Toast.makeText(activity, "操作成功", Toast.LENGTH_SHORT).show();
				return;
			case AssociationConstant.OPERATE_ORDER_INVALID:
				Toast.makeText(activity, "此订单无效", Toast.LENGTH_SHORT).show();
				return;
			case AssociationConstant.OPERATE_ORDER_NOEXIST:
				Toast.makeText(activity, "此订单不存在", Toast.LENGTH_SHORT).show();
				return;
			case AssociationConstant.OPERATE_ORDER_ERROR:
				Toast.makeText(activity, "操作失败，请稍后再试", Toast.LENGTH_SHORT).show();
				return;
			}
			// A page load started from the list end shows the footer until its reply arrives.
			if (isLoading(activity)) {
				activity.listView.removeFooterView(activity.footerView);
				setLoading(activity, false);
			}
		}
	}
}
