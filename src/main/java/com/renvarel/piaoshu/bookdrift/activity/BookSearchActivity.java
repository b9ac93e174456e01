/*
 * Runs a paged book search over one of three catalogues, chosen by the launching intent, and lets
 * the user put results into a shared basket. Typing filters a saved search history from the local
 * database. Starting a search saves the keyword, clears the results and starts a background thread
 * that posts one form request and parses the JSON reply into Book objects. The reply returns to
 * the UI thread through a Handler, tagged with a generation number so that only the newest
 * request's reply is applied. Scrolling to the footer loads the next page while fewer than
 * totalNum books are shown, and onResume and refreshBasketView keep per-book counts and basket
 * totals in step with the shared BookOrder.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.adapter.OfficialBookAdapter;
import com.renvarel.piaoshu.bookdrift.adapter.SearchListAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.custom.CheckBarCode;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.domain.BookOrder;
import com.renvarel.piaoshu.bookdrift.interf.OrderListener;
import com.renvarel.piaoshu.common.util.BeziserAnimationUtil;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.PermissionUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.zxing.activity.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部书和学校书共同的搜索页面
 *
 */
public class BookSearchActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		AbsListView.OnScrollListener, OrderListener{

	/* 跳转进来的type */
	public static final String SEARCH_CONTENT = "SEARCH_CONTENT";
	/**
	 * The int under this extra must be one of the three TYPE_ values. It picks both the adapter
	 * built in initViews and the request made in getData.
	 */
	public static final String SEARCH_TYPE = "TYPE";
	public static final int TYPE_SELF_SCHOOL = 0;// 本校书
	public static final int TYPE_OTHER_SCHOOL = 1;// 非本校书
	public static final int TYPE_OFFICIAL_BOOK = 2;// 官方出售的书
	/**
	 * Used only for the camera permission request. The scanner itself is started with request code
	 * 1, which is the case onActivityResult matches.
	 */
	private static final int REQUEST_CAMERA_SCAN_CODE = 101;
	private int type;

	
	/* 开始搜索之前的View */
	private LinearLayout show_book_searching, ll_default_layout,
			ll_serach_book_record;// 默认布局（包含“搜索历史”标题），搜索历史布局（总布局）
	/**
	 * Holds the most recent fetch thread. onScrollStateChanged checks isAlive so that it doesn't
	 * start a second page load while one is still running.
	 */
	private Thread mThread;
	/**
	 * Increased on the UI thread by each getDataThread call, and compared with msg.arg1 in the
	 * handler. For example, a search for "java" gets 3 and a later "python" gets 4, so a slow
	 * reply stamped 3 is dropped.
	 */
	private int fetchGen = 0;// 当前搜索请求的序号
	/**
	 * Each fetch thread stores its own generation here, so getData, which runs on that thread, can
	 * stamp its message without taking an extra parameter.
	 */
	private final ThreadLocal<Integer> threadGen = new ThreadLocal<Integer>();
	private TextView tv_start_search_book;// 开始搜索
	private TextView tv_delete_all_his;// 清空所有历史记录
	private ListView lv_search_books_history;// 搜索历史
	private ArrayAdapter historyAdapter;// 历史记录的Adapter
	private ImageButton backBtn;// 返回
	private ImageView iv_isbn_scan;// 条形码按钮
	private AssoDBManager assoDBManager;

	/**
	 * 开始搜索之后
	 */
	int totalNum = 0; // 搜索数据的总数目
	int eachDataCount = 0;// 每次加载数据条目数
	private View footer;// 自定义footer
	ListView mListView;// listView
	/**
	 * One past the index of the last visible row, footer included, as updated in onScroll.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Results gathered across pages. The adapter is built on this same list, so changes here show
	 * after notifyDataSetChanged. A new search clears it.
	 */
	private List<Book> list = new ArrayList<Book>();
	ImageView ivDeleteText;// 清空输入
	public TextView tvTextNum, tvTextSum;
	private TextView tv_title;// 标题
	private ImageView basketIV;//购物车
	/**
	 * Zero-based page number sent to the server. The text watcher and the clear button reset it to
	 * 0, and scrolling to the end raises it. Only page 0 shows the full-screen loading bar.
	 */
	int page = 0;// 第几页
	String keyword="";
	/**
	 * Read once when the activity object is created, then sent with every search request.
	 */
	String user_no = PiaoshuApplication.getInstance().getUserName();
	/**
	 * An OfficialBookAdapter or a SearchListAdapter, depending on type. No other type value
	 * assigns it.
	 */
	BaseAdapter adapter;

	/**
	 * 购物栏
	 */
	public RelativeLayout rlyt_toBasket;//底部购物栏布局
	EditText eSearch;
	Button btn_basket;// 底部购物车
	/**
	 * The shared order that the adapters change when books are added. onResume swaps in the
	 * current shared instance if it has been replaced.
	 */
	BookOrder mOrder;// 订单

	/* 历史记录 */
	private List<String> historyList = new ArrayList<String>();

	/**
	 * Set only for TYPE_OTHER_SCHOOL and sent as an extra request field for that type.
	 */
	private String school_sn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_search);
		getWindow().setBackgroundDrawable(null);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置竖屏显示
		// The order must be fetched before initViews, because the adapters are built with it.
		mOrder = BookOrder.getTheSameOrder();
		assoDBManager = AssoDBManager.getInstance(this);
		// A missing type extra falls back to the own-school search.
		type = getIntent().getIntExtra(SEARCH_TYPE, TYPE_SELF_SCHOOL);
		if (type == TYPE_OTHER_SCHOOL) {
			school_sn = getIntent().getStringExtra("SCHOOL_SN");
		}
		// Views must exist before listeners are set, and set_eSearch_TextChanged may start a
		// search at once, which needs the adapter from initViews.
		initViews();
		doViews();
		set_eSearch_TextChanged();

	}

	/**
	 * Reacts to each edit of the search box by toggling the search button and the clear icon, and
	 * by switching between the filtered history and the default layout. It then runs any search
	 * passed in by the caller.
	 */
	private void set_eSearch_TextChanged() {
		eSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Only a length of exactly 30 shows this notice, so moving past 30 does not repeat
				// it.
				if (s.length() == 30) {
					Toast.makeText(BookSearchActivity.this, "字数不能超过30个字",
							Toast.LENGTH_SHORT).show();
				}
				if (s.length() > 0) {
					ivDeleteText.setVisibility(View.VISIBLE);
					page = 0;
					//查询历史
					tv_start_search_book.setClickable(true);
					tv_start_search_book.setTextColor(Color.BLUE);
					// The history is filtered by the trimmed text. A null or empty match list
					// hides the history panel and shows the default layout.
					List<String> dataList = assoDBManager.queryHisByName(eSearch.getText().toString().trim());
					historyList.clear();
					if (dataList != null&&dataList.size()>0) {
						historyList.addAll(dataList);
						historyAdapter.notifyDataSetChanged();
						ll_serach_book_record.setVisibility(View.VISIBLE);
						ll_default_layout.setVisibility(View.GONE);
					 }else {
						 ll_serach_book_record.setVisibility(View.GONE);
						 ll_default_layout.setVisibility(View.VISIBLE);
					}
				} else {
					// With empty input the search button is disabled. The full history, capped at
					// 10 by showView, is shown only while the input method reports active.
					tv_start_search_book.setTextColor(Color.GRAY);
					tv_start_search_book.setClickable(false);
					ivDeleteText.setVisibility(View.GONE);
					if (isSolfInputKeyShow()) {//软键盘弹出
						List<String> dataList = assoDBManager.queryAllHis();
						showView(dataList);
					}else {
						 ll_serach_book_record.setVisibility(View.GONE);
						 ll_default_layout.setVisibility(View.VISIBLE);
					}
				}
			}

		});

		// 判断是否有上一个界面传过来的搜索内容，如果有
		// 则直接搜索EditText中为内容
		String search_content = getIntent().getStringExtra(SEARCH_CONTENT);
		// setText runs afterTextChanged first, which resets page to 0 and filters history.
		// searchBook then hides the history and fetches.
		if (search_content != null && !search_content.equals("")) {
			eSearch.setText(search_content);
			searchBook();
		}
	}

	// 自定义handler类
	private Handler myhandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Replies from any search but the latest are ignored, so an older, slower response
			// cannot append stale books.
			if (msg.arg1 != fetchGen) {
				return;
			}
			// Both loading indicators are hidden for every current reply, whatever its outcome.
			show_book_searching.setVisibility(View.GONE);
			if (footer != null) {
				footer.setVisibility(View.GONE);
			}
			switch (msg.what) {
			case 4:// 搜索成功
				// Results are appended rather than replaced, so pages build up. Before page 0,
				// searchBook and the history click clear the list.
				list.addAll((List<Book>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 5:// 获取失败
				Toast.makeText(BookSearchActivity.this, "获取失败",
						Toast.LENGTH_SHORT).show();
				break;
			// Code 50 means the status was RIGHT but the array was null or totalNum was not above
			// zero.
			case 50:
				Toast.makeText(BookSearchActivity.this, "没有查找到相应的书籍",
						Toast.LENGTH_SHORT).show();
				break;
			case AssociationConstant.JSON_EXCEPTION:
				Toast.makeText(BookSearchActivity.this, "程序异常",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * 搜索线程
	 */
	private void getDataThread() {// 开始获取数据
		// Later pages show progress only through the list footer, not the full-screen loader.
		if (page == 0) {
			show_book_searching.setVisibility(View.VISIBLE);
		}
		ll_default_layout.setVisibility(View.GONE);
		ll_serach_book_record.setVisibility(View.GONE);
		keyword=eSearch.getText().toString().trim();
		// Each call starts a fetch thread. Replies from an earlier call are dropped by the handler.
		final int gen = ++fetchGen;
		mThread = new Thread() {
			public void run() {
				threadGen.set(gen);
				getData(user_no, keyword, page + "");
			};
		};
		mThread.start();
	}

	private void initViews() {
		tv_title = (TextView) findViewById(R.id.tv_titlebar_module_name);
		basketIV = (ImageView) findViewById(R.id.iv_book_search_basket);

		show_book_searching = (LinearLayout) findViewById(R.id.show_book_searching);// 加载条
		ll_default_layout = (LinearLayout) findViewById(R.id.ll_default_layout);// 默认布局
		iv_isbn_scan = (ImageView) findViewById(R.id.iv_isbn_scan);// 扫描按钮
		ll_serach_book_record =  (LinearLayout) findViewById(R.id.ll_serach_book_record);//搜索历史布局
		lv_search_books_history = (ListView) findViewById(R.id.lv_search_books_history);//历史记录
		tv_start_search_book = (TextView) findViewById(R.id.tv_start_search_book);//搜索键
		tv_delete_all_his = (TextView) findViewById(R.id.tv_delete_all_his);//清空历史记录
		eSearch = (EditText) findViewById(R.id.et_book_search_input);//编辑框
		btn_basket = (Button) findViewById(R.id.btn_book_search_to_basket);//购物车
		backBtn = (ImageButton) findViewById(R.id.ibtn_title_bar_back);//返回
		rlyt_toBasket = (RelativeLayout) findViewById(R.id.rlyt_book_search_to_basket);//底下购物车布局
		tvTextNum = (TextView) findViewById(R.id.tv_book_search_totalnum);//购物车数量
		tvTextSum = (TextView) findViewById(R.id.tv_book_search_sum);//购物车金额
		ivDeleteText = (ImageView) findViewById(R.id.iv_book_search_delete);//删除所有搜索内容
		mListView = (ListView) findViewById(R.id.lv_book_search_list);
		footer = getLayoutInflater().inflate(R.layout.footer_with_progressbar,
				null);
		// Added before setAdapter, which older platform versions require for footers. Passing
		// false makes the footer row unselectable.
		mListView.addFooterView(footer, null, false);
		// Official books and school books use different adapters. Both get this activity as their
		// OrderListener, so adding a book calls refreshBasketView.
		if (type == TYPE_OFFICIAL_BOOK) {
			tv_title.setText("官方出售");
			adapter = new OfficialBookAdapter(this, list, mOrder);
			((OfficialBookAdapter) adapter).setOrderListener(this);
		} else if (type == TYPE_SELF_SCHOOL || type == TYPE_OTHER_SCHOOL) {
			adapter = new SearchListAdapter(this, list, mOrder);
			((SearchListAdapter) adapter).setOrderListener(this);
		}
		mListView.setAdapter(adapter);
		// 历史记录有序addAll
		historyAdapter = new ArrayAdapter<String>(this,
				R.layout.item_serach_book_history,R.id.tv_book_name, historyList);
		lv_search_books_history.setAdapter(historyAdapter);
		// Fills the history panel before any typing.
		List<String> dataList = assoDBManager.queryAllHis();
		showView(dataList);
	}

	/**
	 * This activity is the single click, item-click and scroll listener. onItemClick tells the two
	 * lists apart by the parent's view id.
	 */
	private void doViews() {
		lv_search_books_history.setOnItemClickListener(this);
		tv_start_search_book.setOnClickListener(this);
		tv_delete_all_his.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		btn_basket.setOnClickListener(this);
		ivDeleteText.setOnClickListener(this);
		iv_isbn_scan.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		ll_default_layout.setOnClickListener(this);
		basketIV.setOnClickListener(this);
		mListView.setOnScrollListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_title_bar_back:// 返回
			// If a history or default panel is covering results that already exist, back first
			// hides the panels to show the results again. Otherwise it closes the screen.
			if ((ll_serach_book_record.getVisibility()==View.VISIBLE||ll_default_layout.getVisibility()==View.VISIBLE)&&list.size()>0) {
				ll_serach_book_record.setVisibility(View.GONE);
				ll_default_layout.setVisibility(View.GONE);
                }else {
				finish();
			}
			break;
		case R.id.iv_isbn_scan:// 扫码
			//动态权限
			PermissionUtil.getInstance().setPessmisionAllowedListner(new PermissionUtil.PessmisionAllowedListner() {
				@Override
				public void onPermissionAllowed() {
					Intent openCameraIntent = new Intent(BookSearchActivity.this,
							CaptureActivity.class);
					// Request code 1 is the one onActivityResult handles for scanned ISBNs.
					startActivityForResult(openCameraIntent, 1);
				}

				@Override
				public void onPermissionDenied() {
					ToastUtil.showLong(BookSearchActivity.this,"\"获取相机权限失败，请前往设置打开权限\"");
				}
			});
			PermissionUtil.getInstance().requestPermission(this, Manifest.permission.CAMERA, REQUEST_CAMERA_SCAN_CODE);

			break;
		// Clearing the text also runs the watcher's empty-input branch.
		case R.id.iv_book_search_delete:// 删除所有搜索内容
			tv_start_search_book.setTextColor(Color.GRAY);
			tv_start_search_book.setClickable(false);
			ll_default_layout.setVisibility(View.VISIBLE);
			eSearch.setText("");
			page = 0;
			break;
		case R.id.tv_start_search_book:// 开始搜索
			hideSolfInputKey();
			searchBook();
			break;
		case R.id.tv_delete_all_his:// 清除所有搜索历史
			assoDBManager.deleteAllHis();
			historyList.clear();
			historyAdapter.notifyDataSetChanged();
			Toast.makeText(BookSearchActivity.this, "已清空历史记录",
					Toast.LENGTH_SHORT).show();
			ll_serach_book_record.setVisibility(View.GONE);
			ll_default_layout.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_book_search_basket:// 购物篮
			Intent intent2 = new Intent(this, BookBasketActivity.class);
			startActivityForResult(intent2, AssociationConstant.REQUESTCODE_BASKET_EDIT);
			break;
		// An empty basket is detected from the count label, which onResume and refreshBasketView
		// keep set from the shared order.
		case R.id.btn_book_search_to_basket:// 购物篮
			if (tvTextNum.getText().equals("0")) {
				Toast.makeText(BookSearchActivity.this, "购物篮还是空的...先挑一下吧",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent3 = new Intent(this, BookBasketActivity.class);
			startActivityForResult(intent3, AssociationConstant.REQUESTCODE_BASKET_EDIT);
			break;

		default:
			break;
		}
	}

	/**
	 * 搜索操作
	 */
	private void searchBook() {
		// Blank or whitespace-only input is refused with a toast. Otherwise the old results are
		// cleared before the fetch, so new pages don't follow old ones.
		if (eSearch.getText().toString() != null
				&& !"".equals(eSearch.getText().toString().trim())) {
			if (!list.isEmpty()) {
				list.clear();
				adapter.notifyDataSetChanged();
			}

			footer.setVisibility(View.VISIBLE);
			tv_start_search_book.setTextColor(Color.GRAY);
			tv_start_search_book.setClickable(false);
			ll_serach_book_record.setVisibility(View.GONE);
			// The keyword is saved to history before the request, so it is recorded whether or not
			// the search succeeds.
			assoDBManager.addSearchBookHis(eSearch.getText().toString().trim());
			getDataThread();
		} else {
			ToastUtil.showShort(this, "搜索内容不能为空");
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lv_search_books_history:// 搜索历史

			hideSolfInputKey();
			// The chosen entry is saved again. setText runs the watcher, which resets page to 0
			// before getDataThread hides the panels and fetches.
			assoDBManager.addSearchBookHis(historyList.get(position));
			eSearch.setText(historyList.get(position));
			if (!list.isEmpty()) {
				list.clear();
				adapter.notifyDataSetChanged();
			}
			getDataThread();
			break;
		case R.id.lv_book_search_list:
			// The footer is unselectable and comes after all book rows, so position maps straight
			// onto list.
			Book book = list.get(position);
			int book_type = book.getBookType();
			// Books of type 2 open BookMoreDetailAct with their id, ISBN, stock flag and type as
			// separate extras. Every other type opens BookInfoActivity with only the Book.
			if (book_type == 2) {
				Intent openBookDetail = new Intent(this,
						BookMoreDetailAct.class);
				String isbn = book.getBookIsbn();
				int is_exist_goods = book.getIsExsitGoods();
				String bp_id = book.getBookID();
				openBookDetail.putExtra("book", book);
				openBookDetail.putExtra("bp_id", bp_id);
				openBookDetail.putExtra("book_isbn", isbn);
				openBookDetail.putExtra("is_exist_goods", is_exist_goods);
				openBookDetail.putExtra("book_type", book_type);
				startActivity(openBookDetail);
			} else {
				// 跳转至详情界面
				Intent intent = new Intent(this, BookInfoActivity.class);
				intent.putExtra("book_info", book);
				startActivity(intent);// 跳转至该书书详情界面
			}
			break;

		default:
			break;
		}
	}

	// 获取搜索结果列表
	private void getData(final String user_no, final String keyword,
			final String page) {
		String search_url = null;
		String result = null;
		if (type == TYPE_OFFICIAL_BOOK) {
			search_url = "http://api.example/app1/index.php/book_c/book_officialSearchV2";
			result = new HttpUtil().requestByPostEncode(new String[] {
					"user_no", "book_info", "page" }, new String[] { user_no,
					keyword, page }, search_url);
		} else if (type == TYPE_SELF_SCHOOL) {
			search_url = "http://api.example/app1/index.php/book_c/book_searchV3";
			result = new HttpUtil().requestByPostEncode(new String[] {
					"user_no", "book_info", "page" }, new String[] { user_no,
					keyword, page }, search_url);
		} else if (type == TYPE_OTHER_SCHOOL) {
			search_url = "http://api.example/app1/index.php/book_c/book_classifySearchV2";
			result = new HttpUtil().requestByPostEncode(new String[] {
					"user_no", "book_info", "page", "school_sn" }, new String[] {
					user_no, keyword, page, school_sn }, search_url);
		}

		Message msg = myhandler.obtainMessage();
		// The message carries the generation the calling thread stored, which is how the handler
		// recognises stale replies.
		msg.arg1 = threadGen.get();

		try {
			// A cheap substring check comes first. A reply lacking either "status" or "list" is
			// reported as failure code 5 without JSON parsing.
			if (result.indexOf("status") != -1 && result.indexOf("list") != -1) {
				JSONObject jsonObject = new JSONObject(result);

				if ("RIGHT".equals(jsonObject.getString("status"))) { // 状态正确
					// totalNum is the count across all pages, not the size of this page.
					totalNum = jsonObject.getInt("totalNum");
					List<Book> listTemp = new ArrayList<Book>();
					JSONArray jsonArray = jsonObject.getJSONArray("list");// 得到对象数组
					// 如果有数据的话开始判断,进行列表项的添加
					if (jsonArray != null && totalNum > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObject = (JSONObject) jsonArray.opt(i);
							Book article = new Book();
							article.setBookID(jObject.getString("book_id"));// 书编号BookID
							article.setBookType(jObject.getInt("book_type"));// 书类型
							article.setFeeType(jObject.getInt("fee_type"));
							article.setBookName(jObject.getString("book_name"));// 书名
							article.setBookAuthor(jObject.getString("book_author"));// 作者
							article.setBookIsbn(jObject.getString("book_isbn"));// isbn
							article.setBookPublisher(jObject
									.getString("book_publisher"));// 出版社
							article.setBookPubdate(jObject
									.getString("book_pubdate"));// 出版年份
							article.setIsExsitImage(jObject
									.getInt("is_exsit_image"));// 是否存在图片
							article.setBookImageURL(jObject
									.getString("book_image_url"));// 图片下载地址
							article.setUserNo(jObject.getString("user_no"));// 书的主人编号
							article.setUserName(jObject.getString("user_name"));// 书的主人的昵称
							article.setSchoolDistrict(jObject
									.getString("school_district"));// 学校校区
							article.setDriftScope(jObject
									.getString("drift_scope"));// 投递范围
							article.setTimeLength(jObject
									.getString("time_length"));// 投递时长
							article.setDriftTime(jObject
									.getString("drift_time"));// 最近的一次漂流次数
							article.setCurUserNo(jObject
									.getString("cur_user_no"));// 最近的一次漂流使用编号
							article.setCurUserName(jObject
									.getString("cur_user_name"));// 最近的一次漂流使用者
							// Prices arrive as JSON numbers and are narrowed to float for Book.
							float book_original_price = (float) jObject
									.getDouble("book_original_price");
							float book_current_price = (float) jObject
									.getDouble("book_current_price");
							article.setBookOriginalPrice(book_original_price);
							article.setBookCurrentPrice(book_current_price);
							String exsit = jObject.getString("is_exsit_goods");
							String drift_status = jObject
									.getString("drift_status");
							String owner_status = jObject
									.getString("owner_status");
							// These three fields come as strings. An empty string leaves the
							// Book's default value instead of parsing.
							if (exsit != null && exsit.length() > 0) {
								article.setIsExsitGoods(Integer
										.parseInt(exsit));
							}
							if (drift_status != null
									&& drift_status.length() > 0) {
								article.setDriftStatus(Integer
										.parseInt(drift_status));
							}
							if (owner_status != null
									&& owner_status.length() > 0) {
								article.setDriftOwnerStatus(Integer
										.parseInt(owner_status));
							}
							// Type 2 books carry group-buy fields, and all other types carry owner
							// profile and condition fields. A missing key in either set throws
							// JSONException.
							if (article.getBookType() == 2) {
								article.setBook_group_price((float) jObject
										.getDouble("book_group_price"));
								article.setIs_group_buy(jObject
										.getInt("is_group_buy"));
							}
							if (article.getBookType() != 2) {
								article.setUser_rank(jObject
										.getString("user_rank"));
								article.setUser_avatar(jObject
										.getString("user_avatar"));
								article.setNew_old(jObject
										.getString("book_newold"));
							}
							listTemp.add(article);
						}
						msg.what = 4;// 条目大于零，获取数据成功
						msg.obj = listTemp;

					} else {
						msg.what = 50;// 没有条目，没有找到书籍
					}
				} else {
					msg.what = 5;// 状态信息错误，获取失败
				}
			} else {
				msg.what = 5;// 状态信息错误，获取失败
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Any missing key or wrong type fails the whole page. Books already parsed into
			// listTemp are discarded, and the user sees only the error toast.
			msg.what = AssociationConstant.JSON_EXCEPTION;
		}
		myhandler.sendMessage(msg);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// visibleLastIndex counts the footer row, so reaching the bottom means it equals
		// adapter.getCount() + 1. For example, with 20 books, rows 0 to 20 include the footer and
		// the last visible index is 21.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == adapter.getCount() + 1) {// +1要看到footer中的view
			// Another page is requested only while fewer books are held than the server total. For
			// example, with totalNum 45 and 20 books loaded, page rises to 1.
			if (list.size() < totalNum) {
				if (mThread == null || !mThread.isAlive()) {
					footer.setVisibility(View.VISIBLE);
					page++;
					getDataThread();
				}
			} else {
				Toast.makeText(this, "恭喜你看完了搜索数据！", Toast.LENGTH_SHORT)
						.show();

			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The sum is one past the last visible position, and it is read when scrolling stops.
		visibleLastIndex = firstVisibleItem + visibleItemCount;

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长

		// If the shared order was replaced while this screen was hidden, the old counts on the
		// shown books are zeroed and the adapter is pointed at the new order.
		if (mOrder != BookOrder.getTheSameOrder()) {
			mOrder = BookOrder.getTheSameOrder();
			for (Book book : list) {
				book.setOrderNum(0);
			}
			if (adapter instanceof SearchListAdapter) {
				((SearchListAdapter) adapter).setNewBookOrder(mOrder);
			} else if (adapter instanceof OfficialBookAdapter) {
				((OfficialBookAdapter) adapter).setNewBookOrder(mOrder);
			}
		}

		// 判断当前订单中的书籍
		for (Book goods : list) {
			// Each shown book takes its count from the order entry with the same book ID, so
			// counts changed on other screens appear here.
			int positionInOrder = positionInBookOrder(goods);
			if (positionInOrder != -1) {
				goods.setOrderNum(mOrder.goodsList.get(positionInOrder)
						.getOrderNum());
			}
		}
		tvTextNum.setText(mOrder.totalNum + "");
		// The pattern gives one decimal place: 12.34 shows as 12.3 and 0 shows as 0.0.
		DecimalFormat mDecimalFormat = new DecimalFormat("##0.0");
		tvTextSum.setText("￥" + mDecimalFormat.format(mOrder.totalPrice));

		adapter.notifyDataSetChanged();// 订单信息有更新

	}


	/**
	 * 确定一本书在mOrder里的位置
	 * 
	 * @param outBook
	 * @return
	 */
	private int positionInBookOrder(Book outBook) {
		// A linear scan by book ID string. The first match wins, and -1 means the book is not in
		// the order.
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
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				// 这里进行isbn格式检查，防止出错
				if (result != null && result.length() > 0
						&& new CheckBarCode().checkISBN(result)) {
					eSearch.setText(result.trim());
					hideSolfInputKey();
					searchBook();
				} else {
					Toast.makeText(BookSearchActivity.this, "扫描出错",
							Toast.LENGTH_SHORT).show();
				}
			}

			break;

		default:
			break;
		}
		
	}

	/**
	 * 动态权限回调
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only one permission is requested, so only the first result is checked. An empty result
		// array, as on a cancelled request, counts as denied.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			PermissionUtil.getInstance().afterPermissionAllowed();
		} else {
			PermissionUtil.getInstance().afterPermissionDenied();
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	// 判断软件盘是否显示
	private boolean isSolfInputKeyShow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// InputMethodManager.isActive() is treated here as meaning the soft keyboard is showing.
		return imm.isActive();
	}
	
	private void hideSolfInputKey() {
		if (isSolfInputKeyShow()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}
	
	// 显示查询历史布局
	private void showView(List<String> dataList) {
		// Shows at most the first 10 entries in the order the database returns them. A non-null
		// but empty list still shows the history panel, just with no rows.
		historyList.clear();
		if (dataList != null) {
			ll_serach_book_record.setVisibility(View.VISIBLE);
			// 添加切实的条目数
			int count = dataList.size();
			// 截取最新搜索的10个记录
			if (count <= 10) {
				historyList.addAll(dataList);
			} else {
				for (int i = 0; i < 10; i++) {
					historyList.add(dataList.get(i));
				}
			}
			historyAdapter.notifyDataSetChanged();

		} else {// 没有数据隐藏搜索布局
			ll_serach_book_record.setVisibility(View.GONE);
			// With no history, the clear-all control is hidden along with the panel.
			tv_delete_all_his.setVisibility(View.GONE);
			ll_default_layout.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * 购物篮处理
	 */
	@Override
	public void refreshBasketView(BookOrder bookOrder, Point pos) {
		// Called by the adapters through OrderListener when a book is added. A 50x50 marker is
		// added to the window's decor view and flown from pos to the basket count label over 1000
		// ms, then removed.
		final ImageView iv;
		iv = new ImageView(getApplicationContext());
		iv.setImageResource(R.drawable.sign2);
		final ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(50, 50);
		iv.setLayoutParams(lp);
		rootView.addView(iv);
		int[] end_location = new int[2];
		tvTextNum.getLocationInWindow(end_location);
		// getLocationInWindow gives the label's position in window coordinates, the same space the
		// marker's setX and setY use inside the decor view.
		final Point endPos = new Point(end_location[0], end_location[1]);
		ValueAnimator animator = ValueAnimator.ofObject(
				BeziserAnimationUtil.getBeziserEvaluator(endPos.x, pos.y), pos,
				endPos);
		animator.setTarget(iv);
		animator.setDuration(1000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Point point = (Point) animation.getAnimatedValue();
				iv.setX(point.x);
				iv.setY(point.y);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				rootView.removeView(iv);
				// The labels are refreshed from the shared order when the flight ends, not from
				// the bookOrder argument, so they show the latest totals.
				tvTextNum.setText(BookOrder.getTheSameOrder().totalNum + "");
				tvTextSum.setText("￥"
						+ new DecimalFormat("##0.0")
								.format(BookOrder.getTheSameOrder().totalPrice));
			}
		});
		animator.start();
		
	}
}
