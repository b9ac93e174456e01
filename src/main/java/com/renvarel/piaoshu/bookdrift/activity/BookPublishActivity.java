/*
 * Searches the server for books that match the typed text or a scanned ISBN and shows them as a
 * list that loads one page at a time. Typing, clearing the field or scanning all call startSearch.
 * It runs fetchBookList on a background thread, and fetchBookList posts its reply to
 * PublishHandler on the UI thread. The handler adds the page to books, advances pageNo and resets
 * the footer and loadState. searchPending keeps to one running search: a request made during a
 * search makes the handler drop that reply and search again with the newest keyword.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.BookPublishAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.custom.CheckBarCode;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.zxing.activity.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookPublishActivity extends Activity {

	/**
	 * Request code for the barcode scanner, checked again in onActivityResult.
	 */
	private static final int SCAN_REQUEST_CODE = 8;

	public EditText bookInput;

	public ImageView deleteImage;

	Button scanButton;

	ListView publishList;

	private List<Book> books = new ArrayList<Book>();

	/**
	 * pageNo is the next page to fetch. It is reset to 0 by each new search and advanced only when
	 * a page of books arrives.
	 */
	public int pageNo = 0;// 当前页数
	/**
	 * Set from each successful reply and compared with the size of books to decide whether
	 * scrolling can load more.
	 */
	public int totalNum = 0;// 根据条件查询到的图书总个数

	int index = 0;

	public BookPublishAdapter adapter;// 图书列表数据适配器

	private View footerView; // 列表底部视图
	/**
	 * 1 while a page started by scrolling is loading and 0 once the handler has run. This stops a
	 * second scroll from starting a duplicate load.
	 */
	private int loadState = 0;// 列表是否处于加载状态

	ImageButton backButton;

	private Thread searchThread;

	/**
	 * Set when a search is asked for while a search thread is alive. The handler then drops that
	 * reply and runs the search again.
	 */
	private boolean searchPending = false;

	private String scanResult = "";

	public String keyword = "";

	/**
	 * Read once, when the activity is constructed, and sent as user_no with every search.
	 */
	public String userNo = HXSDKHelper.getInstance().getHXId();

	/**
	 * Built when the activity is constructed on the main thread, so messages from the search
	 * thread are handled on the UI thread.
	 */
	private Handler handler = new PublishHandler(this);

	public static List getBooks(BookPublishActivity activity) {
		return activity.books;
	}

	public static View getFooterView(BookPublishActivity activity) {
		return activity.footerView;
	}

	public static void setLoadState(BookPublishActivity activity, int loadState) {
		activity.loadState = loadState;
	}

	public static int getLoadState(BookPublishActivity activity) {
		return activity.loadState;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_publish);
		backButton = (ImageButton) findViewById(R.id.ibtn_title_bar_back);
		backButton.setOnClickListener(new BackClickListener(this));
		// initSearchInput must come before initList, because initList starts the first search and
		// startSearch reads bookInput.
		initSearchInput();
		initDeleteButton();
		initList();
		initScanButton();
	}
	
	private void initList() {
		//加载列表底部视图
		footerView = getLayoutInflater().inflate(R.layout.footer_with_progressbar, null);
		publishList = (ListView) findViewById(R.id.lv_book_publish_list);
		// The footer is added before the adapter is set, with isSelectable false, so it shows the
		// progress bar without acting as a list item.
		publishList.addFooterView(footerView, null, false);
		adapter = new BookPublishAdapter(this, books);
		publishList.setAdapter(adapter);
		publishList.setOnScrollListener(new ListScrollListener(this));
		startSearch();
	}

	private void initSearchInput() {
		bookInput = (EditText) findViewById(R.id.et_book_publish_input);
		bookInput.addTextChangedListener(new SearchTextWatcher(this));
	}

	public static void startSearchFor(BookPublishActivity activity) {
		activity.startSearch();
	}

	private void startSearch() {
		// The keyword is copied on the UI thread before the thread starts, so the thread searches
		// for the text as it was at this moment. If a search is already running, only the newer
		// keyword and the pending flag are stored.
		keyword = bookInput.getText().toString();
		if (searchThread == null || (!searchThread.isAlive())) {
			searchThread = new SearchThread(this);
			searchThread.start();
		} else {
			searchPending = true;
		}
	}
	
	public static void fetchBookListFor(BookPublishActivity activity, String userNo, String bookInfo, String page) {
		activity.fetchBookList(userNo, bookInfo, page);
	}

	/**
	 * Runs on the search thread and blocks on the POST. Every path ends in exactly one message: 5
	 * when the reply lacks "status" or "list" or its status is not "RIGHT", 50 when the list is
	 * empty or totalNum is 0, and 4 with the parsed books.
	 */
	private void fetchBookList(String userNo, String bookInfo, String page) {
		HttpUtil httpPoster = new HttpUtil();

		String[] keys = { "user_no", "book_info", "page" };
		String[] params = { userNo, bookInfo, page };
		String url = "http://203.0.113.10/piaoshu1/index.php/book_c/book_publishSearch";
		String result = httpPoster.requestByPostEncode(keys, params, url);
		Message message = handler.obtainMessage();
		try {
			if (result.indexOf("status") == -1 || result.indexOf("list") == -1) {
				message.what = 5;
			} else {
				JSONObject json = new JSONObject(result);
				String status = json.getString("status");
				if ("RIGHT".equals(status)) {

					// 获取总记录数目
					totalNum = json.getInt("totalNum");
					// A first page sets arg1 to 1, which tells the handler to clear the old
					// results before adding the new ones.
					if ("0".equals(page)) {
						message.arg1 = 1;
					}
					List<Book> newBooks = new ArrayList<Book>();
					JSONArray list = json.getJSONArray("list");
					// For example, totalNum 23 with a list of 10 gives what 4, with 10 books in
					// obj.
					if (list != null && totalNum > 0) {
						for (int i = 0; i < list.length(); i++) {
							JSONObject bookObj = (JSONObject) list.opt(i);
							Book bdi = new Book();
							bdi.setBookID(bookObj.getString("book_id"));
							bdi.setBookType(bookObj.getInt("book_type"));
							bdi.setFeeType(bookObj.getInt("fee_type"));
							bdi.setBookName(bookObj.getString("book_name"));
							bdi.setBookAuthor(bookObj.getString("book_author"));
							bdi.setBookIsbn(bookObj.getString("book_isbn"));
							bdi.setBookPublisher(bookObj.getString("book_publisher"));
							bdi.setBookPubdate(bookObj.getString("book_pubdate"));
							bdi.setIsExsitImage(bookObj.getInt("is_exsit_image"));
							bdi.setBookImageURL(bookObj.getString("book_image_url"));
							bdi.setCurUserName(bookObj.getString("cur_user_name"));
							bdi.setCurUserNo(bookObj.getString("cur_user_no"));
							bdi.setSchoolDistrict(bookObj.getString("school_district"));
							bdi.setDriftScope(bookObj.getString("drift_scope"));
							bdi.setTimeLength(bookObj.getString("time_length"));

							// JSON numbers are read as double and narrowed to float for Book.
							float originalPrice = (float) bookObj.getDouble("book_original_price");
							float currentPrice = (float) bookObj.getDouble("book_current_price");
							bdi.setBookOriginalPrice(originalPrice);
							bdi.setBookCurrentPrice(currentPrice);

							String existGoods = bookObj.getString("is_exsit_goods");
							String driftStatus = bookObj.getString("drift_status");
							String ownerStatus = bookObj.getString("owner_status");
							// The three status fields are parsed only when they are non-empty. An
							// empty string leaves Book's default value.
							if (existGoods != null && existGoods.length() > 0) {
								bdi.setIsExsitGoods(Integer.parseInt(existGoods));
							}
							if (driftStatus != null && driftStatus.length() > 0) {
								bdi.setDriftStatus(Integer.parseInt(driftStatus));
							}
							if (ownerStatus != null && ownerStatus.length() > 0) {
								bdi.setDriftOwnerStatus(Integer.parseInt(ownerStatus));
							}
							newBooks.add(bdi);
						}
						message.what = 4;
						message.obj = newBooks;

					} else {
						message.what = 50;
					}
				} else {
					message.what = 5;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A missing key or a wrong type anywhere discards the books already parsed and reports
			// the JSON error code instead.
			message.what = AssociationConstant.JSON_EXCEPTION;
		}
		handler.sendMessage(message);
	}

	private void initDeleteButton() {
		// 删除按钮
		deleteImage = (ImageView) findViewById(R.id.iv_book_publish_delete);
		deleteImage.setOnClickListener(new DeleteClickListener(this));
	}

	private void initScanButton() {
		// 扫描按钮
		scanButton = (Button) findViewById(R.id.btn_book_publish_scan);
		scanButton.setOnClickListener(new ScanClickListener(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a non-empty scan that passes checkISBN is used. setText already fires
		// SearchTextWatcher, which starts a search. The explicit startSearch then usually finds
		// that thread alive and only sets searchPending, so the search runs once more with the
		// scanned text.
		if (requestCode == SCAN_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				// With RESULT_OK the scanner's reply Intent and its extras are used without a null
				// check.
				Bundle extras = data.getExtras();
				scanResult = extras.getString("result");
				if (scanResult != null && scanResult.length() > 0 && new CheckBarCode().checkISBN(scanResult)) {
					bookInput.setText(scanResult);
					pageNo = 0;
					startSearch();
				} else {
					Toast.makeText(BookPublishActivity.this, "扫描出错，请重新扫描或手工输入", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	private static class BackClickListener implements View.OnClickListener {
		private BookPublishActivity activity;

		BackClickListener(BookPublishActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** Empties the search field; the watcher then searches again from page 0. */
	private static class DeleteClickListener implements View.OnClickListener {
		private BookPublishActivity activity;

		DeleteClickListener(BookPublishActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.bookInput.setText("");
		}
	}

	/** Opens the barcode scanner; its "result" comes back in onActivityResult. */
	private static class ScanClickListener implements View.OnClickListener {
		private BookPublishActivity activity;

		ScanClickListener(BookPublishActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivityForResult(new Intent(activity, CaptureActivity.class), SCAN_REQUEST_CODE);
		}
	}

	/** Every change of the search text searches again from page 0. */
	private static class SearchTextWatcher implements TextWatcher {
		private BookPublishActivity activity;

		SearchTextWatcher(BookPublishActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The delete icon is shown only while the field has text.
			activity.deleteImage.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
			activity.pageNo = 0;
			startSearchFor(activity);
		}
	}

	/** Fetches page pageNo for the keyword read when the search started. */
	private static class SearchThread extends Thread {
		private BookPublishActivity activity;

		SearchThread(BookPublishActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			fetchBookListFor(activity, activity.userNo, activity.keyword, String.valueOf(activity.pageNo));
		}
	}

	/** Loads the next page when the list comes to rest on its footer and more books are left. */
	private static class ListScrollListener implements AbsListView.OnScrollListener {
		private BookPublishActivity activity;

		ListScrollListener(BookPublishActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// view.getCount includes the footer, so count-1 is the footer's position. For example,
			// with 10 books and totalNum 23, coming to rest on the footer while idle fetches the
			// page pageNo.
			if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
					&& getLoadState(activity) == 0 && getBooks(activity).size() < activity.totalNum) {
				setLoadState(activity, 1);
				getFooterView(activity).setVisibility(View.VISIBLE);
				startSearchFor(activity);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}

	/**
	 * Replies of fetchBookList: 4 a page of books in obj, 50 nothing found, 5 failure, 15 bad reply.
	 */
	private static class PublishHandler extends Handler {
		private BookPublishActivity activity;

		PublishHandler(BookPublishActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Clears the finished thread, so the next startSearch creates a new one instead of
			// waiting for it.
			activity.searchThread = null;
			// The stale reply is not applied. Returning here also skips resetting loadState and
			// the footer, which the next reply does.
			if (activity.searchPending) {
				activity.searchPending = false;
				startSearchFor(activity);
				return;
			}
			// arg1 is 1 only for page "0". Clearing here, on the UI thread, replaces old results
			// instead of appending to them.
			if (msg.arg1 == 1) {
				getBooks(activity).clear();
			}
			switch (msg.what) {
			case 4:
				getBooks(activity).addAll((List<Book>) msg.obj);
				// pageNo advances only when books arrive, so a failed page is asked for again on
				// the next scroll.
				activity.pageNo++;
				break;
			case 50:
				Toast.makeText(activity, "没有找到相关书籍", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(activity, "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			case AssociationConstant.JSON_EXCEPTION:
				Toast.makeText(activity, "程序异常", Toast.LENGTH_SHORT).show();
				break;
			}
			// A first page clears the list here on the UI thread, so the list is redrawn on every reply.
			activity.adapter.notifyDataSetChanged();
			// Reset after every reply that is applied, so scrolling can start the next page load.
			setLoadState(activity, 0);
			getFooterView(activity).setVisibility(View.GONE);
		}
	}
}
