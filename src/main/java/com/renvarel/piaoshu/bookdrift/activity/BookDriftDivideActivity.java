/*
 * Shows a paged list of drift books for one school, filtered by three tabs: drift type, campus
 * district and sort order. Each tab opens the same reusable popup list. Picking an item updates
 * the matching state fields and reloads from the first page. Each load runs on a background
 * GetClassifyDriftRunnable thread that posts to the handler. The handler replaces the list on
 * pull-down (direction 0) or appends to it on pull-up (direction 1). The pair mBookType/mFeeType
 * encodes the four drift types, and the drift_type text decides which sort options thirdMenuData
 * holds.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.BookClassifyDriftAdapter;
import com.renvarel.piaoshu.bookdrift.adapter.ClassifyListAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.thread.GetClassifyDriftRunnable;
import com.renvarel.piaoshu.common.shapedpreferences.ListDataSave;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.widget.SwipeRefreshLayoutWithFooter;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍漂流分类列表页面
 */
public class BookDriftDivideActivity extends AppCompatActivity implements View.OnClickListener{

	private ImageButton back;
	private TextView school_choose, book_drift, school_district, order_update, tv_search;
	private LinearLayout ll_book_drift, ll_school_district, ll_order_update, contentLayout, menu_to_choose,
			ll_no_data;
	private SwipeRefreshLayoutWithFooter refresh_layout;
	private ListView mListView;
	private BookClassifyDriftAdapter adapter;
	private List<Book> articleList;
	private List<String> tabList;
	/**
	 * Holds the single background load; loadData starts a new one only when this is null or has
	 * finished.
	 */
	private Thread mThread;
	/**
	 * Set from msg.arg1 on each successful load and compared with articleList's size to decide
	 * whether a pull-up should fetch more.
	 */
	private int totalNum = 0;		// 返回的总条数
	/**
	 * Set to 0 before a refresh request, to 1 once the first page arrives, and incremented for
	 * each appended page; it is the value sent with the next request.
	 */
	private int pageNum = 1;// 当前页数
	/**
	 * Read by the handler when the reply arrives, not when the request is sent, so it must keep
	 * its value until the reply is handled.
	 */
	private int direction = 0; // 区别下拉还是上拉
	/**
	 * Lets the "no more data" toast show once per refresh; a successful refresh sets it back to
	 * true.
	 */
	private boolean isShowToast = true; // 是否提示没有更多数据
	private List<String> firstMenuData, secondMenuData, thirdMenuData;
	private ClassifyListAdapter firstAdapter, secondAdapter, thirdAdapter;
	private List<String> schoolDistrictList;
	/**
	 * Holds the text of the chosen sort option itself, which is passed unchanged to the loading
	 * runnable.
	 */
	private String order_type;	//点击加载更多传入的参数，排序类型
	private UserInfoSharedPreferences sp;
	private String mSchoolSn;
	/**
	 * Full district name with a parenthesised part; only the part inside the parentheses is shown
	 * on the tab.
	 */
	private String mSchoolDistrcit;
	private PopupWindow window;
	private List<View> popupViews;
	private ListView contentList;
	private View contentView;
	private String drift_type;
	private AssoDBManager mDBManager;
	private Drawable drawable;
	/**
	 * These three fields track the last tab clicked: its highlight is cleared on the next click,
	 * and a second click on the same tab closes the open popup. -1 means no tab has been clicked
	 * yet.
	 */
	private boolean isFirstClick = true;
	private int lastPosition = -1;
	private View lastSelectedView;
	/**
	 * The pair maps to the tab text as (0,0) 出借, (0,1) 出售, (1,0) 求借, (1,1) 求售; initData and
	 * showPopupWindow both rely on this mapping.
	 */
	private int mBookType = 0;	//书籍是出借/出售还是求借/求售
	private int mFeeType = 0;	//书籍是免费的还是付费的
	public static final String BOOK_TYPE = "BOOK_TYPE";
	public static final String FEE_TYPE = "FEE_TYPE";
	/**
	 * Request code for the school chooser, matched again in onActivityResult.
	 */
	public static final int RETURN_SCHOOL_CODE = 666;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_drift_divide);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Order matters: initData writes to book_drift, so the views must be found first, and
		// initView reads thirdMenuData, mSchoolDistrcit and sp, which initData sets up.
		findView();
		initData();
		initView();
	}

	/**
	 * 刷新
	 */
	private void freshListView() {
		direction = 0;
		pageNum = 0;
		// Posting to the layout runs the spinner and the load on the UI thread after the view is
		// attached, so the refresh indicator also shows when this is called from onCreate.
		refresh_layout.post(new Runnable() {
			@Override
			public void run() {
				refresh_layout.setRefreshing(true);
				loadData();
			}
		});

	}

	/**
	 * 加载数据，包括start值和direction（0 下拉，1 上拉）
	 * 
	 */
	private void loadData() {
		// A request made while a load is still running is dropped, not queued.
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread(new GetClassifyDriftRunnable(handler,
				HXSDKHelper.getInstance().getHXId(), pageNum, mBookType, mFeeType, mSchoolSn, mSchoolDistrcit, order_type));
			mThread.start();
		}
	}

	/**
	 * Message codes: 1 carries the page list in obj and the total count in arg1. 2 and
	 * JSON_EXCEPTION both mean the fetch failed. 3 means no rows: this shows the empty view on a
	 * refresh, or a toast on a pull-up.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ll_no_data.setVisibility(View.GONE);
				ArrayList<Book> tempArticleList = (ArrayList<Book>) msg.obj;
				totalNum = msg.arg1;
				// Example: a refresh returns 10 books with total 25, so the list is replaced and
				// pageNum becomes 1; a later pull-up appends the next page and pageNum becomes 2.
				if (direction == 0) {
					articleList.clear();
					articleList.addAll(tempArticleList);
					pageNum = 1;
					refresh_layout.setRefreshing(false);
					isShowToast = true;
					adapter.notifyDataSetChanged();
					mListView.smoothScrollToPosition(0);

				} else if (direction == 1) {
					articleList.addAll(tempArticleList);
					pageNum++;
					adapter.notifyDataSetChanged();
				}

				break;
			case 2:
				if (BookDriftDivideActivity.this != null) {
					Toast.makeText(BookDriftDivideActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					refresh_layout.setRefreshing(false);
				}
				break;
			case 3:
				refresh_layout.setRefreshing(false);
				if (direction == 0) {
					articleList.clear();
					adapter.notifyDataSetChanged();
					ll_no_data.setVisibility(View.VISIBLE);
				} else {
					ToastUtil.showShort(BookDriftDivideActivity.this, "没有更多内容了");
				}
				break;
			case AssociationConstant.JSON_EXCEPTION:
				Toast.makeText(BookDriftDivideActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				refresh_layout.setRefreshing(false);
				break;
			default:
				break;
			}
			// The footer loading state is cleared after every message, whatever its code, so a
			// failed pull-up does not leave the footer spinning.
			if (refresh_layout.isLoading) {
				refresh_layout.setLoading(false);
			}
		};
	};

	private void findView() {
		back = (ImageButton) findViewById(R.id.ibtn_title_bar_back);
		refresh_layout = (SwipeRefreshLayoutWithFooter) findViewById(R.id.refresh_layout);
		mListView = (ListView) findViewById(R.id.book_list);
		school_choose = (TextView) findViewById(R.id.school_choose);
		book_drift = (TextView) findViewById(R.id.book_drift);
		school_district = (TextView) findViewById(R.id.school_district);
		order_update = (TextView) findViewById(R.id.order_update);
		ll_book_drift = (LinearLayout) findViewById(R.id.ll_book_drift);
		ll_school_district = (LinearLayout) findViewById(R.id.ll_school_district);
		ll_order_update = (LinearLayout) findViewById(R.id.ll_order_update);
		menu_to_choose = (LinearLayout) findViewById(R.id.menu_to_choose);
		tv_search = (TextView) findViewById(R.id.tv_search);
		ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
		
		tv_search.setOnClickListener(this);
		back.setOnClickListener(this);
		ll_book_drift.setOnClickListener(this);
		ll_school_district.setOnClickListener(this);
		ll_order_update.setOnClickListener(this);
		school_choose.setOnClickListener(this);

	}

	private void initData() {
		Intent intent = getIntent();
		mBookType = intent.getIntExtra(BOOK_TYPE, 0);
		mFeeType = intent.getIntExtra(FEE_TYPE, 0);
		sp = new UserInfoSharedPreferences(this);
		// The school serial defaults to an empty string when nothing is stored.
		mSchoolSn = sp.getUserInfoFromLocalPreference("jdkaHFDe25", "");
		//获取数据库单例
		mDBManager = AssoDBManager.getInstance(this);
		articleList = new ArrayList<>();
		firstMenuData = new ArrayList<>();
		firstMenuData.add("出借");
		firstMenuData.add("出售");
		firstMenuData.add("求借");
		firstMenuData.add("求售");
		secondMenuData = new ArrayList<>();
		ListDataSave dataSave = new ListDataSave(this, "SCHOOL_DISTRICT");
		List<String> schoolDistrict = dataSave.getDataList("SCHOOL_DISTRICT");
		// The districts come from locally saved data; mSchoolDistrcit takes the first entry, so
		// this list must hold at least one item.
		secondMenuData.addAll(schoolDistrict);
		thirdMenuData = new ArrayList<>();
		mSchoolDistrcit = secondMenuData.get(0);
		firstAdapter = new ClassifyListAdapter(firstMenuData, this);
		secondAdapter = new ClassifyListAdapter(secondMenuData, this);
		thirdAdapter = new ClassifyListAdapter(thirdMenuData, this);

		//初始化时根据传过来的int型的booktype和feetype判断应显示的书籍类型
		if (mBookType == 0 && mFeeType == 0) {
			book_drift.setText(firstMenuData.get(0));
		} else if (mBookType == 0 && mFeeType == 1) {
			book_drift.setText(firstMenuData.get(1));
		} else if (mBookType == 1 && mFeeType == 0) {
			book_drift.setText(firstMenuData.get(2));
		} else if (mBookType == 1 && mFeeType == 1) {
			book_drift.setText(firstMenuData.get(3));
		}
		// drift_type must be set before setThirdData, which picks its sort options by this text.
		drift_type = book_drift.getText().toString().trim();
		setThirdData();
	}

	private void initView() {
		refresh_layout.setColorSchemeResources(R.color.blue, R.color.green);
		//加载adapter
		adapter = new BookClassifyDriftAdapter(handler, this, articleList);
		mListView.setAdapter(adapter);
		//设置学校
		String my_schoolDisttict = sp.getUserInfoFromLocalPreference(
				"mDLoTeiZHz", "");
		// The stored value must contain "("; the school name is the text before it, for example
		// "A(B)" gives "A". Without "(", indexOf returns -1 and substring throws.
		school_choose.setText(my_schoolDisttict.substring(0,
				my_schoolDisttict.indexOf("(")));
		//初始化时设置校区tab的值
		setSecondTabText(mSchoolDistrcit);
		// The default sort is the first option of the current drift type.
		order_type = thirdMenuData.get(0);
		setThirdTabText(drift_type, 0);
		freshListView();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				// Ignores positions past the data, such as extra rows added by the list view.
				if (position >= articleList.size()) {
					return;
				}
				Book temp = articleList.get(position);
				Intent intent = new Intent(BookDriftDivideActivity.this, BookInfoActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("book_info", temp);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			public void onRefresh() {
				// While a load is in flight, the gesture only stops the spinner and starts
				// nothing.
				if (mThread != null && mThread.isAlive()) {
					refresh_layout.setRefreshing(false);
					return;
				}
				direction = 0;
				pageNum = 0;
				loadData();
			}
		});
		refresh_layout.setOnLoadListener(new SwipeRefreshLayoutWithFooter.OnLoadListener() {
			@Override
			public void onLoad() {

				// Example: 20 of 25 loaded means another page is fetched; 25 of 25 stops the
				// footer and toasts once until the next refresh.
				if (articleList.size() < totalNum) {
					direction = 1;
					loadData();
				} else {
					refresh_layout.setLoading(false);
					if (isShowToast) {
						Toast.makeText(BookDriftDivideActivity.this,
								"没有更多数据了", Toast.LENGTH_SHORT).show();
						isShowToast = false;
					}
				}
			}
		});
			
		
	}
	
	/**
	 * 显示三个筛选tab对应的弹出框
	 */
	private void showPopupWindow(final int position) {
		// One popup serves all three tabs. A background drawable is set so outside touches can
		// dismiss it.
		if (window == null) {
			window = new PopupWindow(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			window.setBackgroundDrawable(new BitmapDrawable());
			window.setOutsideTouchable(true);// 设置空白处点击关闭PopupWindow
			window.setFocusable(true);// 让PopupWindow获取焦点
		} else if (window.isShowing()) {
			//防止连续点击同一个item时，弹出框闪跳现象的发生。
			if(lastPosition == position){
				return;
			}else{
				window.dismiss();
			}
		}

		// The content view is inflated once; each call swaps in the tab's adapter and item
		// listener below.
		if (contentView == null) {
			contentView = LayoutInflater.from(BookDriftDivideActivity.this).inflate(
					R.layout.menu_window_first, null);
			contentLayout = (LinearLayout) contentView
					.findViewById(R.id.ll_background);
			contentList = (ListView) contentView
					.findViewById(R.id.drift_type_list);
			// Touching the area around the list closes the popup.
			contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					window.dismiss();
				}
			});
		}
		// The highlighted row is recomputed from mBookType/mFeeType using the same mapping as
		// initData.
		if (position == 0) {
			contentList.setAdapter(firstAdapter);
			//初始化的书籍漂流类型状态
			if (mBookType == 0 && mFeeType == 0) {
				firstAdapter.setSelectPosition(0);
			} else if (mBookType == 0 && mFeeType == 1) {
				firstAdapter.setSelectPosition(1);
			} else if (mBookType == 1 && mFeeType == 0) {
				firstAdapter.setSelectPosition(2);
			} else if (mBookType == 1 && mFeeType == 1) {
				firstAdapter.setSelectPosition(3);
			}
			contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// drift_type changes before setThirdData, so the sort options are rebuilt for
					// the newly chosen type.
					drift_type = firstMenuData.get(position);
					switch (position) {
					case 0:
						mBookType = 0;
						mFeeType = 0;
						break;
					case 1:
						mBookType = 0;
						mFeeType = 1;
						break;
					case 2:
						mBookType = 1;
						mFeeType = 0;
						break;
					case 3:
						mBookType = 1;
						mFeeType = 1;
						break;
					}
					setThirdData();
					// book_drift still shows the previous type at this point. For example, 出借 with
					// sort 2 switched to 求借 resets to option 0, because 求借 has only two options.
					// Picking the same type again keeps the current sort.
					String temp = book_drift.getText().toString().trim();
					//判断 漂流类型 切换到另一种时，按默认进行排序
					if (!temp.equals(drift_type)) {
						thirdAdapter.setSelectPosition(0);
						order_type = thirdMenuData.get(0);
					} else {
						order_type = thirdMenuData.get(thirdAdapter.getSelectPosition());
					}
					//更新第三个tab的数据
					setThirdTabText(drift_type, thirdAdapter.getSelectPosition());
					if (thirdAdapter != null) {
						thirdAdapter.setData(thirdMenuData);
					}
					book_drift.setText(drift_type);
					firstAdapter.setSelectPosition(position);
					window.dismiss();
					freshListView();
				}
			});

		}
		if (position == 1) {
			contentList.setAdapter(secondAdapter);
			contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// The full district name is stored for the request; setSecondTabText shows
					// only its parenthesised part.
					mSchoolDistrcit = secondMenuData.get(position);
					setSecondTabText(mSchoolDistrcit);

					window.dismiss();
					secondAdapter.setSelectPosition(position);
					freshListView();
				}
			});
		}

		if (position == 2) {
			contentList.setAdapter(thirdAdapter);
			contentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// 将选择的排序加入排序参数中，用于下拉刷新
					order_type = thirdMenuData.get(position);
					// The tab label comes from the type and position, not always from the option
					// text; see setThirdTabText.
					setThirdTabText(drift_type, position);

					window.dismiss();
					thirdAdapter.setSelectPosition(position);
					freshListView();
				}
			});
		}

		if (window != null) {
			// The listener is replaced on every show, so on dismissal it un-highlights the tab
			// that opened this popup.
			window.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					switch (position) {
						case 0:
							ll_book_drift.setSelected(false);
							break;
						case 1:
							ll_school_district.setSelected(false);
							break;
						case 2:
							ll_order_update.setSelected(false);
							break;
					}
				}
			});
		}

		window.setContentView(contentView);
		window.showAsDropDown(menu_to_choose);
	}
	
	/**
	 * 设置学校分区后的中间TAB的值
	 * @param district 带括号的校区全称，取括号内的部分显示
	 */
	private void setSecondTabText(String district){
		// Example: "A(B)" gives "B". The string must contain "(" before ")", or substring throws.
		int firstIndex = district.indexOf("(");
		int secondIndex = district.indexOf(")");
		district = district.substring(firstIndex + 1, secondIndex);
		school_district.setText(district);
	}
	
	/**
	 * 设置第三个tab的数据显示
	 * @param driftType
	 */
	private void setThirdTabText(String driftType, int position){
		// For 出借 and 出售, positions 0 and 1 show the option text and position 2 shows a short
		// label. For 求借 and 求售, position 0 shows "更新时间" and any other shows the type's own label.
		switch (driftType) {
		case "出借":
			if (position == 2) {
				order_update.setText("出借时间");
			} else {
				order_update.setText(thirdMenuData.get(position));
			}
			break;

		case "出售":
			if (position == 2) {
				order_update.setText("价格");
			} else {
				order_update.setText(thirdMenuData.get(position));
			}
			break;

		case "求借":
			if (position == 0) {
				order_update.setText("更新时间");
			} else {
				order_update.setText("求借时间");
			}
			break;

		case "求售":
			if (position == 0) {
				order_update.setText("更新时间");
			} else {
				order_update.setText("求售价格");
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ibtn_title_bar_back:

			finish();
			break;
		case R.id.tv_search:

			intent = new Intent(BookDriftDivideActivity.this,
					BookSearchActivity.class);
			// The search is scoped to the school currently chosen on this screen.
			intent.putExtra("TYPE", BookSearchActivity.TYPE_OTHER_SCHOOL);
			intent.putExtra("SCHOOL_SN", mSchoolSn);
			startActivity(intent);
			break;

		case R.id.school_choose:

			intent = new Intent(BookDriftDivideActivity.this,
					ChooseSchoolActivity.class);
			BookDriftDivideActivity.this.startActivityForResult(intent,
					RETURN_SCHOOL_CODE);
			break;

		case R.id.ll_book_drift:
			//判断是不是第一次点击，是的话不保存默认之前点击的页面
			if (!isFirstClick) {
				lastSelectedView.setSelected(false);
			}
			ll_book_drift.setSelected(true);
			lastSelectedView = ll_book_drift;
			isFirstClick = false;
			//点击时判断
			if(window != null && window.isShowing() && lastPosition == 0){
				window.dismiss();
			}else{
				showPopupWindow(0);
			}
			// Updated only after showPopupWindow, which needs the previous value to tell a repeat
			// click from a switch.
			lastPosition = 0;
			break;

		case R.id.ll_school_district:
			if (!isFirstClick) {
				lastSelectedView.setSelected(false);
			}
			ll_school_district.setSelected(true);
			lastSelectedView = ll_school_district;
			isFirstClick = false;
			if(window != null && window.isShowing() && lastPosition == 1){
				window.dismiss();
			}else{
				showPopupWindow(1);
			}
			lastPosition = 1;
			break;

		case R.id.ll_order_update:
			if (!isFirstClick) {
				lastSelectedView.setSelected(false);
			}
			ll_order_update.setSelected(true);
			lastSelectedView = ll_order_update;
			isFirstClick = false;
			if(window != null && window.isShowing() && lastPosition == 2){
				window.dismiss();
			}else{
				showPopupWindow(2);
			}
			lastPosition = 2;
			break;

		default:
			break;
		}
	}

	private void setThirdData() {
		// 出借 and 出售 get three options, 求借 and 求售 get two; any other text leaves the list empty.
		thirdMenuData.clear();
		if (drift_type.equals("出借")) {
			thirdMenuData.add("全部");
			thirdMenuData.add("可借入");
			thirdMenuData.add("出借时间从短到长");
		} else if (drift_type.equals("出售")) {
			thirdMenuData.add("全部");
			thirdMenuData.add("可买入");
			thirdMenuData.add("价格从低到高");
		} else if (drift_type.equals("求借")) {
			thirdMenuData.add("更新时间由新到旧");
			thirdMenuData.add("求借时间从短到长");
		} else if (drift_type.equals("求售")) {
			thirdMenuData.add("更新时间由新到旧");
			thirdMenuData.add("求售价格由低到高");
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of SCHOOL_CODE from the school chooser is applied. The returned district
		// list must be non-empty; the first district becomes the selection and the list is refreshed.
		if (requestCode == RETURN_SCHOOL_CODE
				&& resultCode == ChooseSchoolActivity.SCHOOL_CODE) {
			String school = data.getStringExtra("SCHOOL");
			school_choose.setText(school);
			schoolDistrictList = (List<String>) data
					.getSerializableExtra("SCHOOL_DISTRICT");
			secondMenuData.clear();
			secondMenuData.addAll(schoolDistrictList);
			secondAdapter.setSelectPosition(0);
			secondAdapter.notifyDataSetChanged();
			setSecondTabText(schoolDistrictList.get(0));
			// Later loads and searches use the new school serial and its first district.
			mSchoolSn = data.getStringExtra("SCHOOL_SN");
			mSchoolDistrcit = schoolDistrictList.get(0);
			freshListView();
		}
	}
	
	/**
	 * 将书籍列表的前20条数据保存到数据库。
	 */
	private void saveInDB() {
		// Stores at most 20 books: for example, 35 loaded books give 20 saved and 8 give 8. Old
		// entries are deleted first, so only this latest set remains.
		int saveSize = 20;
		mDBManager.delBookDB(11);
		int listSize = articleList.size();
		if (listSize <= 20) {
			saveSize = listSize;
		}
		for (int i = 0; i < saveSize; i++) {
			mDBManager.setBookDB(articleList.get(i));
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closes an open popup when the screen is paused, so it is not left showing over the next
		// screen.
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
	}
}
