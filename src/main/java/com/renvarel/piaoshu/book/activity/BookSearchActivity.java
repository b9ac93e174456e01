/*
 * Shows a searchable list of books with a loading footer and a bar that sums up the shared basket.
 * startSearch copies the input text into keyword and starts a BookSearchThread unless one is still
 * running. searchRequest, reachable through requestSearch, posts user_no, book_info and page to
 * book_search and reports back to the handler with one Message: 4 with a list of parsed
 * BookDriftItems, 50 when totalNum is 0 or less, 5 for a missing or non-RIGHT status, and 15 on a
 * JSON error. onResume resyncs each listed book's basket count with the OrderCommitData singleton
 * and redraws the bar, and the static accessors give helper classes reach to private state.
 */
package com.renvarel.piaoshu.book.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BookDriftItem;
import unnamed.BookListAdapter;
import unnamed.BookSearchBackListener;
import unnamed.BookSearchBasketListener;
import unnamed.BookSearchDeleteListener;
import unnamed.BookSearchHandler;
import unnamed.BookSearchItemClickListener;
import unnamed.BookSearchScrollListener;
import unnamed.BookSearchTextWatcher;
import unnamed.BookSearchThread;
import unnamed.HttpHelper;
import unnamed.OrderCommitData;

/**
 * 图书搜索和列表
 */

public class BookSearchActivity extends Activity {
	/**
	 * Page index, 0 at start; outside classes read and change it only through getCurrentPage and
	 * setCurrentPage.
	 */
	private int currentPage = 0;
	public String keyword = "";
	/**
	 * Read once when the instance is built, so a later change in the application object is not
	 * seen here.
	 */
	public String userNo = PiaoshuApplication.getInstance().getUserNo();
	
	public int pageCount = 0;
	/**
	 * Set from the response's totalNum in searchRequest, even when that response carries no items.
	 */
	public int totalNum = 0;
	int lastItemIndex = 0;
	
	public EditText searchInput;
	public ImageView deleteButton;
	ListView resultList;
	public BookListAdapter adapter;
	/**
	 * The adapter is built on this same list object, so changes to it show up once the adapter is
	 * notified.
	 */
	private List<BookDriftItem> bookList = new ArrayList<BookDriftItem>();
	/**
	 * Compared by identity with OrderCommitData.getInstance() in onResume to notice that the
	 * shared basket was replaced.
	 */
	OrderCommitData basket;
	
	private ImageButton backButton;
	
	/**
	 * Static, so these hold the views of whichever instance last ran initBasketViews.
	 */
	public static TextView totalNumText, sumText;
	Button toBasketButton;
	public static View basketLayout;
	private View footerView;
	
	/**
	 * Built with the activity, so messages sent from searchRequest are handled on the thread that
	 * created the activity.
	 */
	private Handler handler = new BookSearchHandler(this);
	
	public static View getFooterView(BookSearchActivity activity) {
		return activity.footerView;
	}
	
	public static List<BookDriftItem> getBookList(BookSearchActivity activity) {
		return activity.bookList;
	}
	
	public static void setCurrentPage(BookSearchActivity activity, int page) {
		activity.currentPage = page;
	}
	
	public static int getCurrentPage(BookSearchActivity activity) {
		return activity.currentPage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_search);
		basket = OrderCommitData.getInstance();
		backButton = (ImageButton) findViewById(R.id.ibtn_title_bar_back);
		backButton.setOnClickListener(new BookSearchBackListener(this));
		// Must run before initListView, because its startSearch reads searchInput; basket is set
		// first because the adapter takes it.
		initSearchInput();
		initDeleteButton();
		initListView();
		initBasketViews();
	}
	
	private void initListView() {
		footerView = getLayoutInflater().inflate(R.layout.footer_with_progressbar, null);
		resultList = (ListView) findViewById(R.id.lv_book_search_list);
		// Passing false makes the footer unselectable, and it is added before setAdapter so the
		// list wraps the adapter with it.
		resultList.addFooterView(footerView, null, false);
		adapter = new BookListAdapter(BookSearchActivity.this, bookList, basket);
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(new BookSearchItemClickListener(this));
		
		resultList.setOnScrollListener(new BookSearchScrollListener(this));
		// Runs the first search on creation, using the input's current text.
		startSearch();
	}

	private void initSearchInput() {
		searchInput = (EditText) findViewById(R.id.et_book_search_input);
		searchInput.addTextChangedListener(new BookSearchTextWatcher(this));
	}
	
	public static void searchBooks(BookSearchActivity activity) {
		activity.startSearch();
	}
	
	private Thread searchThread;
	
	private void startSearch() {
        // keyword is updated on every call, even when no new thread is started.
        keyword = searchInput.getText().toString();
        // At most one search thread runs at a time; while the last one is alive, this call starts
        // nothing.
        if (searchThread == null || !searchThread.isAlive()) {
        	searchThread = new BookSearchThread(this);
        	searchThread.start();
        }
	}
	
	private void initBasketViews() {
		toBasketButton = (Button) findViewById(R.id.btn_book_search_to_basket);
		basketLayout = findViewById(R.id.rlyt_book_search_to_basket);
		totalNumText = (TextView) findViewById(R.id.tv_book_search_totalnum);
		sumText = (TextView) findViewById(R.id.tv_book_search_sum);
		toBasketButton.setOnClickListener(new BookSearchBasketListener(this));
	}
	
	public static void requestSearch(BookSearchActivity activity, String userId, String keyword, String page) {
		activity.searchRequest(userId, keyword, page);
	}
	
	private void searchRequest(String userId, String keyword, String page) {
		String keys[] = new String[]{"user_no", "book_info", "page"};
		String values[] = new String[]{userId, keyword, page};
		HttpHelper nh = new HttpHelper();
		String result = nh.post(keys, values, "http://203.0.113.10/piaoshu1/index.php/book_c/book_search");
		// The branches below fill in this one message, and it is sent once at the end whatever the
		// outcome.
		Message message = handler.obtainMessage();
		try {
			// Both words must appear in the raw text before any parsing; otherwise the outcome is
			// 5.
			if((result.indexOf("status") != -1) && (result.indexOf("list") != -1)) {
				
				JSONObject jsonObject = new JSONObject(result);
				if ("RIGHT".equals(jsonObject.getString("status"))) {
					totalNum = jsonObject.getInt("totalNum");
					List<BookDriftItem> bookDatas = new ArrayList<BookDriftItem>();
					JSONArray data = jsonObject.getJSONArray("list");
					// A totalNum of 0 or less gives 50 even if the list holds entries.
					if((data != null) && (totalNum > 0)) {
						for (int i = 0; i < data.length(); i++) {
							JSONObject opt = (JSONObject) data.opt(i);
							BookDriftItem bookItem = new BookDriftItem();
							bookItem.setBookId(opt.getString("book_id"));
							bookItem.setBookType(opt.getInt("book_type"));
							bookItem.setFeeType(opt.getInt("fee_type"));
							bookItem.setBookName(opt.getString("book_name"));
							bookItem.setBookAuthor(opt.getString("book_author"));
							bookItem.setBookIsbn(opt.getString("book_isbn"));
							bookItem.setBookPublisher(opt.getString("book_publisher"));
							bookItem.setBookPubdate(opt.getString("book_pubdate"));
							bookItem.setIsExistImage(opt.getInt("is_exsit_image"));
							bookItem.setBookImageUrl(opt.getString("book_image_url"));
							bookItem.setUserNo(opt.getString("user_no"));
							bookItem.setUserName(opt.getString("user_name"));
							bookItem.setSchoolDistrict(opt.getString("school_district"));
							bookItem.setDriftScope(opt.getString("drift_scope"));
							bookItem.setTimeLength(opt.getString("time_length"));
							bookItem.setDriftTime(opt.getString("drift_time"));
							bookItem.setCurUserNo(opt.getString("cur_user_no"));
							bookItem.setCurUserName(opt.getString("cur_user_name"));
							// book_original_price goes to originalPrice and book_current_price
							// goes to currentPrice, whatever the local names say.
							float currentPrice = (float) opt.getDouble("book_original_price");
							float shopPrice = (float) opt.getDouble("book_current_price");
							bookItem.setOriginalPrice(currentPrice);
							bookItem.setCurrentPrice(shopPrice);
							
							String bookImage = opt.getString("is_exsit_goods");
							String label = opt.getString("drift_status");
							String ifCreate = opt.getString("owner_status");
							
							// These three fields arrive as strings and are parsed only when
							// non-empty: a drift_status of "2" sets 2, while "" leaves the item's
							// default.
							if((bookImage != null) && (bookImage.length() > 0)) {
								bookItem.setIsExistGoods(Integer.parseInt(bookImage));
							}
							if((label != null) && (label.length() > 0)) {
								bookItem.setDriftStatus(Integer.parseInt(label));
							}
							if((ifCreate != null) && (ifCreate.length() > 0)) {
								bookItem.setOwnerStatus(Integer.parseInt(ifCreate));
							}
							bookDatas.add(bookItem);
						}
						message.what = 4;
						message.obj = bookDatas;
					} else {
						message.what = 50;
					}
				} else {
					message.what = 5;
				}
			} else {
				message.what = 5;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			message.what = 15;
		}
		handler.sendMessage(message);
	}
	
	private void initDeleteButton() {
		deleteButton = (ImageView) findViewById(R.id.iv_book_search_delete);
		deleteButton.setOnClickListener(new BookSearchDeleteListener(this));
	}
	
    @Override
    public void onResume() {
        super.onResume();
    	MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);
        // When the singleton has been replaced, every listed count is zeroed first and the adapter
        // gets the new basket.
        if(basket != OrderCommitData.getInstance()) {
        	basket = OrderCommitData.getInstance();
        	for(BookDriftItem book : bookList) {
        		book.setBasketNum(0);
        	}
        	adapter.setOrderCommitData(basket);
        }
        // The basket bar is shown only when the basket holds at least one item.
        if(basket.totalNum == 0) {
    		basketLayout.setVisibility(View.GONE);
    	} else {
    		basketLayout.setVisibility(View.VISIBLE);
    	}
        // Each listed book takes its count from the basket entry with the same id; books with no
        // entry keep their current count.
        for(BookDriftItem book : bookList) {
        	int index = indexOfBook(book);
        	if(index != -1) {
        		book.setBasketNum(basket.books.get(index).getBasketNum());
        	}
        }
        totalNumText.setText("" + basket.totalNum);
 	     // One decimal place: 12.34 shows as ￥12.3 and 5 as ￥5.0.
 	     DecimalFormat df = new DecimalFormat("##0.0");
 	     sumText.setText("￥" + df.format(basket.totalPrice));	
 	     adapter.notifyDataSetChanged();
    }
    
	/**
	 * Linear scan by book id that returns the first match, or -1 when the basket has none.
	 */
	private int indexOfBook(BookDriftItem book) {
		for (int i = 0; i < basket.books.size(); i++) {
			if (basket.books.get(i).getBookId().equals(book.getBookId())) {
				return i;
			}
		}
		return -1;
	}
	
    @Override
    public void onPause() {
        super.onPause();
    	// Ends the same page name that onResume started, so the two calls pair up.
    	MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }
    
}
