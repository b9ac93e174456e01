package com.renvarel.piaoshu.book.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BackClickListener;
import unnamed.BookDriftItem;
import unnamed.BookPublishAdapter;
import unnamed.DeleteClickListener;
import unnamed.HttpPoster;
import unnamed.IsbnValidator;
import unnamed.ListScrollListener;
import unnamed.PublishHandler;
import unnamed.ScanClickListener;
import unnamed.SearchTextWatcher;
import unnamed.SearchThread;
import unnamed.UserSession;

public class BookPublishActivity extends Activity {

	private static final int SCAN_REQUEST_CODE = 8;

	public EditText bookInput;

	public ImageView deleteImage;

	Button scanButton;

	ListView publishList;

	private List<BookDriftItem> books = new ArrayList<BookDriftItem>();

	public int pageNo = 0;// 当前页数
	public int totalNum = 0;// 根据条件查询到的图书总个数

	int index = 0;

	public BookPublishAdapter adapter;// 图书列表数据适配器

	private View footerView; // 列表底部视图
	private int loadState = 0;// 列表是否处于加载状态

	ImageButton backButton;

	private Thread searchThread;

	private String scanResult = "";

	public String keyword = "";

	public String userNo = UserSession.getInstance().getUserNo();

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
		initSearchInput();
		initDeleteButton();
		initList();
		initScanButton();
	}
	
	private void initList() {
		//加载列表底部视图
		footerView = getLayoutInflater().inflate(R.layout.footer_with_progressbar, null);
		publishList = (ListView) findViewById(R.id.lv_book_publish_list);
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
		keyword = bookInput.getText().toString();
		if (searchThread == null || (!searchThread.isAlive())) {
			searchThread = new SearchThread(this);
			searchThread.start();
		}
	}
	
	public static void fetchBookListFor(BookPublishActivity activity, String userNo, String bookInfo, String page) {
		activity.fetchBookList(userNo, bookInfo, page);
	}

	private void fetchBookList(String userNo, String bookInfo, String page) {
		HttpPoster httpPoster = new HttpPoster();

		String[] keys = { "user_no", "book_info", "page" };
		String[] params = { userNo, bookInfo, page };
		String url = "http://203.0.113.10/piaoshu1/index.php/book_c/book_publishSearch";
		String result = httpPoster.post(keys, params, url);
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
					if ("0".equals(page)) {
						books.clear();
					}
					List<BookDriftItem> newBooks = new ArrayList<BookDriftItem>();
					JSONArray list = json.getJSONArray("list");
					if (list != null && totalNum > 0) {
						for (int i = 0; i < list.length(); i++) {
							JSONObject bookObj = (JSONObject) list.opt(i);
							BookDriftItem bdi = new BookDriftItem();
							bdi.setBookId(bookObj.getString("book_id"));
							bdi.setBookType(bookObj.getInt("book_type"));
							bdi.setFeeType(bookObj.getInt("fee_type"));
							bdi.setBookName(bookObj.getString("book_name"));
							bdi.setAuthor(bookObj.getString("book_author"));
							bdi.setIsbn(bookObj.getString("book_isbn"));
							bdi.setPress(bookObj.getString("book_publisher"));
							bdi.setPubDate(bookObj.getString("book_pubdate"));
							bdi.setExistImage(bookObj.getInt("is_exsit_image"));
							bdi.setImageUrl(bookObj.getString("book_image_url"));
							bdi.setCurUserName(bookObj.getString("cur_user_name"));
							bdi.setCurUserNo(bookObj.getString("cur_user_no"));
							bdi.setSchoolDistrict(bookObj.getString("school_district"));
							bdi.setDriftScope(bookObj.getString("drift_scope"));
							bdi.setTimeLength(bookObj.getString("time_length"));

							float originalPrice = (float) bookObj.getDouble("book_original_price");
							float currentPrice = (float) bookObj.getDouble("book_current_price");
							bdi.setOriginalPrice(originalPrice);
							bdi.setCurrentPrice(currentPrice);

							String existGoods = bookObj.getString("is_exsit_goods");
							String driftStatus = bookObj.getString("drift_status");
							String ownerStatus = bookObj.getString("owner_status");
							if (existGoods != null && existGoods.length() > 0) {
								bdi.setExistGoods(Integer.parseInt(existGoods));
							}
							if (driftStatus != null && driftStatus.length() > 0) {
								bdi.setDriftStatus(Integer.parseInt(driftStatus));
							}
							if (ownerStatus != null && ownerStatus.length() > 0) {
								bdi.setOwnerStatus(Integer.parseInt(ownerStatus));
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
			message.what = 15;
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
		if (requestCode == SCAN_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				scanResult = extras.getString("result");
				if (scanResult != null && scanResult.length() > 0 && new IsbnValidator().isValid(scanResult)) {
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

}
