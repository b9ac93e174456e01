/*
 * Shows the signed-in user's books under an evaluation title in a list that loads one page at a
 * time on a background thread and appends more as the user scrolls to the end. loadData starts a
 * GetPersonalDataRunnable for the current pageNum. The handler appends each page, records the
 * server's total and advances pageNum. onScrollStateChanged then asks for the next page until that
 * total is reached. Tapping a row opens a detail screen or offers a private chat, and the
 * adapter's confirm callback opens a remark screen whose result updates the matching book in
 * place.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.BookOutDriftAdapter;
import com.renvarel.piaoshu.bookdrift.adapter.BookOutDriftAdapter.OnConfirmBookListener;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.thread.GetPersonalDataRunnable;
import com.renvarel.piaoshu.chatmain.activity.ChatActivity;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.MessageDialog.onDialogBtnPosClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class BookPersonalEveluateAct extends Activity implements OnScrollListener, OnClickListener, OnItemSelectedListener,
		OnConfirmBookListener {

	BookOutDriftAdapter adapter;

	ImageButton backButton;

	/**
	 * Zero-based page to request next; it is read when a load starts and advanced only when a page
	 * arrives with code 1, so a failed load retries the same page.
	 */
	private int pageNum = 0;
	/**
	 * One past the index of the last visible row, set on every scroll event; it equals
	 * adapter.getCount() only when the last book row is on screen.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Total row count reported with the last page; it stays 0 until the first page arrives, so an
	 * idle-at-bottom event before then never starts a load.
	 */
	private int totalNum = 0;

	private ArrayList<Book> articleList = new ArrayList<Book>();

	RelativeLayout rlytWarn;
	private Dialog mdl;
	// ListView
	ListView lvActual;
	// progressbar
	View mFooter;
	/**
	 * Tracks whether mFooter is attached, so a repeated idle-at-bottom event doesn't add it twice
	 * and the handler knows to remove it.
	 */
	private boolean hasFooterView = false;

	/**
	 * Worker for the current load; loadData replaces it only when it is null or finished, so at
	 * most one page request runs at a time.
	 */
	private Thread mThread;

	private TextView tv_null_personal_outdrift;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_personal_outdrift);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.findViews();
		this.init();
	}

	private void findViews() {
		// Inflated with no parent; it is attached to the list only while a further page is
		// loading.
		mFooter = this.getLayoutInflater().inflate(R.layout.footer_with_progressbar, null);
		lvActual = (ListView) findViewById(R.id.book_personal_outdrift_listview);
		backButton = (ImageButton) findViewById(R.id.ibtn_title_bar_back);
		TextView tvTitle = (TextView) findViewById(R.id.tv_titlebar_module_name);
		tvTitle.setText("评价");
		tv_null_personal_outdrift = (TextView) findViewById(R.id.tv_null_personal_outdrift);
	}

	private void init() {
		// Adding a footer before setAdapter makes the ListView wrap the adapter so footers can be
		// added later, which older platform versions require; it is removed at once so it shows
		// only during later loads.
		lvActual.addFooterView(mFooter);
		adapter = new BookOutDriftAdapter(this, articleList);
		lvActual.setAdapter(adapter);
		lvActual.removeFooterView(mFooter);
		lvActual.setOnScrollListener(this);
		backButton.setOnClickListener(this);
		lvActual.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past the data size belong to the footer, which has no book
				// behind it.
				if (position >= articleList.size()) {
					return;
				}
				final Book temp = articleList.get(position);

				int feeType = temp.getFeeType();
				int bookType = temp.getBookType();

				// Both type codes 0 lead to the detail screen with the book's fields copied as
				// extras; any other combination offers a chat with the book's user instead.
				if (bookType == 0 && feeType == 0) { // 界面跳转

					Intent intent = new Intent(BookPersonalEveluateAct.this, BookDriftDetailAct.class);
					intent.putExtra("bp_id", temp.getBookID());
					intent.putExtra("book_name", temp.getBookName());
					intent.putExtra("drift_username", temp.getUserName());
					intent.putExtra("school_district", temp.getSchoolDistrict());
					intent.putExtra("drift_scope", temp.getDriftScope());
					intent.putExtra("drift_num", temp.getDriftNum());
					intent.putExtra("drift_time", temp.getDriftTime());
					intent.putExtra("time_length", temp.getTimeLength());
					intent.putExtra("img_url", temp.getBookImageURL());
					intent.putExtra("drift_status", temp.getDriftStatus());
					intent.putExtra("book_author", temp.getBookAuthor());
					intent.putExtra("user_no", temp.getCurUserNo());
					intent.putExtra("user_rank", temp.getUser_rank());
					intent.putExtra("user_avatar", temp.getUser_avatar());
					intent.putExtra("book_isbn", temp.getBookIsbn());
					intent.putExtra("book_publisher", temp.getBookPublisher());

					startActivity(intent);
				} else { // 朋友私聊
					// The book's user number is compared by value with the signed-in chat ID, so a
					// user can't open a chat with themselves.
					if (temp.getCurUserNo().equals(HXSDKHelper.getInstance().getHXId())) {
						Toast.makeText(BookPersonalEveluateAct.this, "不能与自己私聊", Toast.LENGTH_SHORT).show();
					} else {
						MessageDialog dialog = new MessageDialog(BookPersonalEveluateAct.this);
						dialog.setDialogTitle("提示");
						dialog.setDialogMessage("想和童鞋私聊？");
						dialog.setDialogPosClick(new onDialogBtnPosClick() {

							@Override
							public void onClick() {
								Intent intent = new Intent(BookPersonalEveluateAct.this, ChatActivity.class);
								intent.putExtra("userId", temp.getCurUserNo());
								intent.putExtra("userNick", temp.getCurUserName());
								startActivity(intent);
							}
						});
						dialog.showDialog();
					}
				}
			}
		});

		// The loading dialog stays up until the handler receives its first message, whatever its
		// code.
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

		// A call while a load is running is dropped rather than queued; pageNum is read now, so
		// the request is for the page after the last one received.
		if (mThread == null || !mThread.isAlive()) {

			// The signed-in user's ID and the constant 3 are passed with the page number;
			// BookPersonalNeedDriftAct passes 2 in the same position.
			mThread = new Thread(new GetPersonalDataRunnable(this, handler, String.valueOf(pageNum), HXSDKHelper.getInstance().getHXId(), 3, ""));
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

		// adapter.getCount() leaves out the footer: with 20 books, first visible 14 and 6 visible,
		// 14 + 6 equals 20 and the next page is requested once scrolling stops.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == adapter.getCount()) { // SCROLL_STATE_IDLE:滚动停止

			// 如果articleList数据没有达到总数，则执行下面操作
			if (articleList.size() < totalNum) {

				if (!hasFooterView) {
					lvActual.addFooterView(mFooter);
				}
				hasFooterView = true;
				loadData();

			} else {
				// Reached when every reported row is loaded, and also before any page has arrived,
				// because totalNum is still 0.
				Toast.makeText(this, "恭喜你看完了评价数据！", Toast.LENGTH_SHORT).show();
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

	// 操作确认
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// BOOK_REMARK_PUBLISH is the request code used in onConfirmBook; any other result is
		// ignored.
		if (requestCode == AssociationConstant.BOOK_REMARK_PUBLISH && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();

			String bp_id = bundle.getString("bp_id");
			// Integer.parseInt throws NumberFormatException if the operate_status extra isn't a
			// decimal integer.
			int operate_status = Integer.parseInt(bundle.getString("operate_status"));

			boolean flag = false;

			// Linear search by book ID; only the first matching book is updated.
			for (int i = 0; i < articleList.size(); i++) {
				if (articleList.get(i).getBookID().equals(bp_id)) { // 符合条件

					articleList.get(i).setDriftStatus(operate_status);

					// For a book with both type codes 0, status 4 also sets its owner status to 1;
					// other combinations change only the drift status.
					if (articleList.get(i).getBookType() == 0 && articleList.get(i).getFeeType() == 0 && operate_status == 4) {
						articleList.get(i).setDriftOwnerStatus(1);
					}

					flag = true;
					break;
				}
			}

			// The failure toast appears when no listed book has the returned ID, even though the
			// remark screen returned OK.
			if (flag) {
				adapter.notifyDataSetChanged();
				Toast.makeText(BookPersonalEveluateAct.this, "操作成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(BookPersonalEveluateAct.this, "操作失败", Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	public void onConfirmBook(String bp_id, String operate_temp) {
		// The result returns to onActivityResult under code BOOK_REMARK_PUBLISH, which updates the
		// matching book in place.
		Intent intent = new Intent(BookPersonalEveluateAct.this, BookRemarkActivity.class);
		intent.putExtra("bp_id", bp_id);
		intent.putExtra("bt_id", "");
		// Concatenating with empty text turns a null operate_temp into the string "null".
		intent.putExtra("operate_temp", "" + operate_temp);

		startActivityForResult(intent, AssociationConstant.BOOK_REMARK_PUBLISH);

	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. Code 1 carries
	 * the page in obj and the total in arg1; codes 2, 3 and 15 show the empty hint while no rows are
	 * listed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message, success or failure, closes the first-load dialog.
			if (mdl != null && mdl.isShowing())
				mdl.dismiss();
			switch (msg.what) {
			// 获取网络数据成功
			case 1:
				tv_null_personal_outdrift.setVisibility(View.GONE);
				// The page is appended, not swapped in, so articleList keeps every page received
				// so far in request order.
				ArrayList<Book> tempArticleList = (ArrayList<Book>) msg.obj;
				totalNum = msg.arg1;
				articleList.addAll(tempArticleList);
				adapter.notifyDataSetChanged();
				pageNum++;
				break;
			// 获取网络数据失败
			case 2:
				Toast.makeText(BookPersonalEveluateAct.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				tv_null_personal_outdrift.setVisibility(articleList.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			case 3:
				Toast.makeText(BookPersonalEveluateAct.this, "没有更多内容", Toast.LENGTH_SHORT).show();
				tv_null_personal_outdrift.setVisibility(articleList.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			case AssociationConstant.JSON_EXCEPTION:
				Toast.makeText(BookPersonalEveluateAct.this, "程序异常", Toast.LENGTH_SHORT).show();
				tv_null_personal_outdrift.setVisibility(articleList.isEmpty() ? View.VISIBLE : View.GONE);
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
		// Paired with onPageEnd in onPause under the same page name, so the analytics library can
		// time the visit.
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
