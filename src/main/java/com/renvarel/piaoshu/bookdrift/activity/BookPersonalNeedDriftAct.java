/*
 * Shows the signed-in user's books in a list that loads one page at a time on a background thread
 * and appends more as the user scrolls to the end. loadData starts a GetPersonalDataRunnable for
 * the current pageNum. The handler appends each page, records the server's total and advances
 * pageNum, and onScrollStateChanged asks for the next page until that total is reached. Rows have
 * no click handling on this screen.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.BookNeedDriftAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.thread.GetPersonalDataRunnable;
import com.renvarel.piaoshu.common.CommonDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BookPersonalNeedDriftAct extends Activity implements OnScrollListener, OnClickListener, OnItemSelectedListener

{

	BookNeedDriftAdapter adapter;

	ImageButton backButton;

	/**
	 * Next page to request; advanced only when a page arrives, so a failed load retries the same
	 * page.
	 */
	private int pageNum = 0;
	private int visibleLastIndex = 0;
	private int totalNum = 0;

	private ArrayList<Book> articleList = new ArrayList<Book>();

	RelativeLayout rlytWarn;
	private Dialog mdl;
	// ListView
	ListView lvActual;
	// progressbar
	View mFooter;
	/**
	 * Keeps the footer from being added twice and tells the handler to take it off after a load.
	 */
	private boolean hasFooterView = false;

	/**
	 * loadData starts a new thread only when none is running, so pages are requested one at a
	 * time.
	 */
	private Thread mThread;

	private TextView tv_null_personal_needdrift;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_personal_needdrift);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.findViews();
		this.init();
	}

	private void findViews() {
		mFooter = this.getLayoutInflater().inflate(R.layout.footer_with_progressbar, null);
		lvActual = (ListView) findViewById(R.id.book_personal_needdrift_listview);
		backButton = (ImageButton) findViewById(R.id.ibtn_title_bar_back);
		tv_null_personal_needdrift = (TextView) findViewById(R.id.tv_null_personal_needdrift);

	}

	private void init() {
		// The footer is added before setAdapter so the list can take a footer later, then removed
		// until a further page loads.
		lvActual.addFooterView(mFooter);
		adapter = new BookNeedDriftAdapter(this, articleList);
		lvActual.setAdapter(adapter);
		lvActual.removeFooterView(mFooter);
		lvActual.setOnScrollListener(this);
		backButton.setOnClickListener(this);

		mdl = CommonDialog.LoadingDialogWithLogo(this);
		mdl.show();
		// 获取数据
		this.loadData();

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	// 公用的数据获取
	private void loadData() {

		// Calls during a running load are ignored; pageNum is read when the thread is created.
		if (mThread == null || !mThread.isAlive()) {

			// Same runnable as the evaluation screen, but with 2 in place of 3.
			mThread = new Thread(new GetPersonalDataRunnable(this, handler, String.valueOf(pageNum), HXSDKHelper.getInstance().getHXId(), 2, ""));
			mThread.start();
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

		// With 12 books, first visible 7 and 5 visible, 7 + 5 equals getCount(), which leaves out
		// the footer, so the next page is requested once scrolling stops.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == adapter.getCount()) { // SCROLL_STATE_IDLE:滚动停止

			// 如果articleList数据没有达到总数，则执行下面操作
			if (articleList.size() < totalNum) {

				if (!hasFooterView) {
					lvActual.addFooterView(mFooter);
				}
				hasFooterView = true;
				loadData();

			} else {
				// Also shown before the first page arrives, since totalNum starts at 0 and the
				// size check fails.
				Toast.makeText(this, "恭喜你看完了求漂数据！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 滚动监听
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		visibleLastIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Created on the main thread, so it runs there. Code 1 carries the page in obj and the total
	 * in arg1; codes 2, 3 and 15 show the empty hint while no rows are listed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Any reply closes the loading dialog opened in init.
			if (mdl != null && mdl.isShowing())
				mdl.dismiss();
			switch (msg.what) {
			// 获取网络数据成功
			case 1:
				tv_null_personal_needdrift.setVisibility(View.GONE);
				ArrayList<Book> tempArticleList = (ArrayList<Book>) msg.obj;
				totalNum = msg.arg1;
				// Pages are appended in arrival order, never replaced.
				articleList.addAll(tempArticleList);
				adapter.notifyDataSetChanged();
				pageNum++;
				break;
			// 获取网络数据失败
			case 2:
				Toast.makeText(BookPersonalNeedDriftAct.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				tv_null_personal_needdrift.setVisibility(articleList.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			case 3:
				Toast.makeText(BookPersonalNeedDriftAct.this, "没有更多内容", Toast.LENGTH_SHORT).show();
				tv_null_personal_needdrift.setVisibility(articleList.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			case AssociationConstant.JSON_EXCEPTION:
				Toast.makeText(BookPersonalNeedDriftAct.this, "程序异常", Toast.LENGTH_SHORT).show();
				tv_null_personal_needdrift.setVisibility(articleList.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			}
			// 加载数据后，去除footerview
			if (hasFooterView) {
				lvActual.removeFooterView(mFooter);
				hasFooterView = false;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause use the same page name, so each visit is timed
		// as one span.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

}
