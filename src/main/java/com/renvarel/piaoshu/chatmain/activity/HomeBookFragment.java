/*
 * Shows the home screen: a swipe-to-refresh book list whose header holds an endlessly rotating ad
 * pager with indicator dots and shortcut buttons. onActivityCreated runs setup in order: initView
 * binds views and sizes the pager, loadData starts a background book fetch, checkNetChange
 * registers a connectivity receiver, and init requests ads, attaches the header, fills the list
 * from the local database and wires clicks. Worker threads report back through the single handler,
 * which updates listData, pagerList and the dots and drives auto-rotation with delayed
 * SWTICH_PAGER messages. The receiver is unregistered in onDestroyView, and pending handler
 * messages are dropped in onDestroy.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.activity.BookDriftDivideActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookInfoActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookOfficicalSellAct;
import com.renvarel.piaoshu.bookdrift.activity.BookSearchActivity;
import com.renvarel.piaoshu.bookdrift.activity.ClassBuyActivity;
import com.renvarel.piaoshu.bookdrift.adapter.NewBookAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.bookdrift.domain.AdPager;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.thread.GetNewBookRunnable;
import com.renvarel.piaoshu.bookdrift.thread.PagerThread;
import com.renvarel.piaoshu.bookdrift.view.HomeSwipeRereshLayout;
import com.renvarel.piaoshu.chatmain.receiver.NetReciver;
import com.renvarel.piaoshu.chatmain.widget.ViewPagerScroller;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ScreenUtils;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.daysentence.activity.DailyDetailActivity;
import com.renvarel.piaoshu.daysentence.activity.DailyMainActivity;
import com.renvarel.piaoshu.daysentence.model.DayDetail;
import com.renvarel.piaoshu.daysentence.utils.DayDetailRunnable;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 用于展示首页书籍
 */
public class HomeBookFragment extends Fragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager pager;
	private TextView page_title;
	private LinearLayout ll_dot;
	private ListView listView;
	private LinearLayout search_with_district;
	private LinearLayout long_search;
	private LinearLayout right_search;
	private LinearLayout book_borrow;
	private LinearLayout book_require;
	private LinearLayout book_class_buy;
	private LinearLayout book_official;
	private LinearLayout ll_school_district;
	private TextView school_district;
	private View view;
	private Context mContext;
	private HomeSwipeRereshLayout refresh_layout;
	private View header;
	/**
	 * Ad index, from 0 to pagerList.size()-1, whose dot is currently enabled; onPageSelected
	 * disables that dot before storing the new index.
	 */
	private int prePosition = 0;
	/**
	 * Message code the handler treats as "advance the pager by one page"; it is posted with a 3000
	 * ms delay and removed while the user drags.
	 */
	private final int SWTICH_PAGER = 100;
	private HomeImgPagerAdapter pagerAdapter;
	private Thread mPagerThread;
	// 是否自动切换pager
	private boolean isSwitching = true;
	/**
	 * Becomes true once the ad request has answered with a list or an empty result; the network
	 * listener re-requests ads only while it is still false.
	 */
	private boolean isPagerLoaded;
	private View mListViewFooter;
	// 热门书籍data
	private ArrayList<Book> listData;
	/**
	 * Built in init over listData itself, so the handler refreshes the list by changing listData
	 * in place and calling notifyDataSetChanged.
	 */
	private NewBookAdapter adapter;
	/**
	 * Book-loading worker; loadData checks it so that a second fetch does not start while one is
	 * still running.
	 */
	private Thread mThread;
	private boolean isFreshing;
	private AssoDBManager mDBManager;
	private CallBack callBack;
	public NetReciver mrReciver; // 网络状态的广播接收者

	/**
	 * Backing list shared with HomeImgPagerAdapter; the handler refills it in place so the adapter
	 * sees the new ads.
	 */
	private ArrayList<AdPager> pagerList = new ArrayList<AdPager>();
	/**
	 * Created without an explicit Looper, so messages run on the thread that constructs the
	 * fragment, the main thread, which lets each case touch views. The getActivity check drops
	 * results that arrive after the fragment is detached.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case AssociationConstant.GET_NEW_BOOK_SUCCESS:
				@SuppressWarnings("unchecked")
				ArrayList<Book> temp = (ArrayList<Book>) msg.obj;
				// clear and addAll keep the same list object the adapter was built on; assigning a
				// new list would leave the adapter showing the old data.
				listData.clear();
				listData.addAll(temp);
				saveInDB();
				refresh_layout.setRefreshing(false);
				adapter.notifyDataSetChanged();

				break;
			case AssociationConstant.GET_NEW_BOOK_FAIL:
			case 21:
				ToastUtil.showShort(getActivity(), "获取热门书籍失败");
				refresh_layout.setRefreshing(false);
				break;
			case PagerThread.GET_PAGER_SUCCESS:
				// Marks the ads as fetched so a network reconnect does not request them again. The
				// GET_PAGER_EMPTY case sets the same flag without adding any pages.
				isPagerLoaded = true;
				@SuppressWarnings("unchecked")
				ArrayList<AdPager> temp_pager = (ArrayList<AdPager>) msg.obj;
				pagerList.clear();
				pagerList.addAll(temp_pager);
				pagerAdapter.notifyDataSetChanged();
				// Builds one 20x20 px dot per ad, each dot after the first spaced 15 px from the
				// previous one, and all start disabled.
				for (int i = 0; i < pagerList.size(); i++) {
					View dot_view = new View(mContext);
					dot_view.setBackgroundResource(R.drawable.dot_selector);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
					if (i != 0) {
						params.leftMargin = 15;
					}
					dot_view.setLayoutParams(params);
					dot_view.setEnabled(false);
					ll_dot.addView(dot_view);
				}
				// Rotation starts only with two or more ads; with a single ad, advancing would
				// only show a copy of the same image.
				if (pagerList.size() > 1) {
					handler.sendEmptyMessageDelayed(SWTICH_PAGER, 3000);

				}
				// Enables the first dot to match page 0, which the pager shows first.
				if (ll_dot.getChildCount() > 0) {
					ll_dot.getChildAt(0).setEnabled(true);
				}
				break;
			case PagerThread.GET_PAGER_EMPTY:
				isPagerLoaded = true;
				break;
			case AssociationConstant.GET_NEW_BOOK_EMPTY:
				Toast.makeText(getActivity(), "没有更多的信息",
						Toast.LENGTH_SHORT).show();
				refresh_layout.setRefreshing(false);
				break;
			case AssociationConstant.GET_NEW_BOOK_EXCEPTION:

				ToastUtil.showShort(getActivity(), "程序异常");
				refresh_layout.setRefreshing(false);
				listView.removeFooterView(mListViewFooter);
				break;
			case SWTICH_PAGER:
				// getCount returns Integer.MAX_VALUE when ads exist, so adding 1 keeps moving
				// forward; onPageSelected folds the index back with a modulo.
				pager.setCurrentItem(pager.getCurrentItem() + 1, true);
				break;
			case 1:
				DayDetail dayDetail = (DayDetail) msg.obj;
				if (dayDetail != null) {
					Intent intent = null;
					// An is_select of "0" opens the detail screen; any other value opens the main
					// screen with the chosen option passed as "answer".
					if ("0".equals(dayDetail.getIs_select())) {
						intent = new Intent(mContext, DailyDetailActivity.class);
						intent.putExtra("daydetail", dayDetail);
					} else {
						intent = new Intent(mContext, DailyMainActivity.class);
						intent.putExtra("answer", dayDetail.getSelect_option());
						intent.putExtra("daydetail", dayDetail);
					}
					mContext.startActivity(intent);
				}
				break;
			case 6:
				ToastUtil.showShort(mContext, "暂时没有题目");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Replaces the cached books: it deletes the rows for argument 33, then stores at most the
	 * first 24 items of listData. For example, 30 loaded books save items 0 to 23, while 10 books
	 * save all 10.
	 */
	private void saveInDB() {

		mDBManager.delBookDB(33);

		int listSize = listData.size();
		int saveSize = 0;
		if (listSize <= 24) {
			saveSize = listSize;
		} else {
			saveSize = 24;
		}
		for (int i = 0; i < saveSize; i++) {
			mDBManager.setBookDB(listData.get(i));
		}

	}

	/**
	 * Starts a GetNewBookRunnable on a new thread and gets its result back as a handler message.
	 * When an earlier thread exists, it first stops the spinner and returns if that thread is
	 * still running or there is no network. On the very first call mThread is null, so the fetch
	 * starts without the connectivity check.
	 */
	private void loadData() {
		if (mThread != null) {

			if (mThread.isAlive() == true) {

				refresh_layout.setRefreshing(false);
				return;
			}

			HttpUtil httpUtil = new HttpUtil();

			if (!httpUtil.isConnected(getActivity())) {
				refresh_layout.setRefreshing(false);
				return;
			}

		}
		// The school value is read from preferences on every call, so a changed school takes
		// effect on the next refresh.
		UserInfoSharedPreferences sp = new UserInfoSharedPreferences(mContext);
		String school_sn = sp.getUserInfoFromLocalPreference(
				"jdkaHFDe25", "");
		mThread = new Thread(new GetNewBookRunnable(handler, HXSDKHelper
				.getInstance().getHXId(), school_sn));

		mThread.start();

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_home_book, container, false);
		return view;
	}

	/**
	 * Order matters: initView must bind refresh_layout and the pager before loadData and the
	 * receiver use them. Worker results reach the handler only after this method returns, by which
	 * time init has built listData for the success case.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.mContext = getActivity();
		initView(view);
		loadData();
		checkNetChange();
		init();
	}

	/**
	 * 网络变化的广播接收者
	 */
	private void checkNetChange() {
		// Registers a NetReciver for connectivity changes. On connect it requests the ads if they
		// are not loaded yet and refreshes the book list; on disconnect it stops the spinner and
		// shows a Snackbar.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		mrReciver = new NetReciver();
		mrReciver
				.setOnNetChangeListener(new NetReciver.OnNetChangeListenner() {
					@Override
					public void onNetConnect() {
						if (!isPagerLoaded) {
							initPagerData();
						}
						// Posted to the refresh layout's queue so the spinner shows and loadData
						// runs on the UI thread after the current work; loadData stops the spinner
						// again if a fetch is already running or no network is found.
						refresh_layout.post(new Runnable() {
							@Override
							public void run() {
								refresh_layout.setRefreshing(true);
								loadData();
							}
						});

					}

					@Override
					public void onNetDisconnect() {
						refresh_layout.setRefreshing(false);
						// A duration of 0 equals Snackbar.LENGTH_LONG; the action has an empty
						// handler, so tapping it only dismisses the bar.
						Snackbar.make(view, "当前网络不可用，请检查网络设置", 0)
								.setAction("确定", new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								}).show();
					}
				});

		// Paired with unregisterReceiver in onDestroyView.
		getActivity().registerReceiver(mrReciver, filter);

	}

	private void initView(View view) {
		refresh_layout = (HomeSwipeRereshLayout) view
				.findViewById(R.id.refresh_layout);
		// The header is inflated without a parent and later added to listView in init, so it
		// scrolls with the list.
		header = LayoutInflater.from(mContext).inflate(
				R.layout.home_book_header, null);
		pager = (ViewPager) header.findViewById(R.id.pager_home);
		page_title = (TextView) header.findViewById(R.id.page_title);
		ll_dot = (LinearLayout) header.findViewById(R.id.ll_dot);
		listView = (ListView) view.findViewById(R.id.book_list);
		search_with_district = (LinearLayout) view
				.findViewById(R.id.search_with_district);
		long_search = (LinearLayout) view.findViewById(R.id.long_search);
		right_search = (LinearLayout) view.findViewById(R.id.right_search);
		ll_school_district = (LinearLayout) view
				.findViewById(R.id.ll_school_district);
		school_district = (TextView) view.findViewById(R.id.school_district);
		book_borrow = (LinearLayout) header.findViewById(R.id.book_borrow);
		book_require = (LinearLayout) header.findViewById(R.id.book_require);
		book_class_buy = (LinearLayout) header.findViewById(R.id.book_classbuy);
		book_official = (LinearLayout) header.findViewById(R.id.book_official);
		refresh_layout = (HomeSwipeRereshLayout) view
				.findViewById(R.id.refresh_layout);
		// The progress spinner ends 80 dp from the top, converted to pixels with the screen
		// density; at density 3 that is 240 px.
		refresh_layout.setProgressViewOffset(true, 0, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources()
						.getDisplayMetrics()));
		// 设置学校名称
		school_district.setText(new UserInfoSharedPreferences(mContext)
				.getUserInfoFromLocalPreference(
						"mDLoTeiZHz", ""));

		// 获取屏幕高度，用于动态获取ViewPager的高度
		int screenHeight = ScreenUtils.getScreenHeight(mContext);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pager.getLayoutParams();
		// Pager height is 17/67 of the screen height in integer math, multiplied first: a 1920 px
		// screen gives 32640 / 67 = 487 px.
		lp.height = screenHeight * 17 / 67;
		pager.setLayoutParams(lp);

		refresh_layout.setSearchBar(search_with_district, long_search,
				lp.height);

		// 设置ViewPager
		pagerAdapter = new HomeImgPagerAdapter(pagerList);
		pager.setAdapter(pagerAdapter);
		// Sets 800 ms for each page-scroll animation, both automatic and after a swipe.
		changeViewPagerDuration(800);

	}

	/**
	 * Runs after loadData has started. It requests the ads, adds the header before setAdapter
	 * (older Android versions require that order), wires the pager and refresh listeners, fills
	 * listData from the local database and builds the adapter on that list.
	 */
	private void init() {

		initPagerData();
		listView.addHeaderView(header);

		pager.addOnPageChangeListener(this);

		refresh_layout.setColorSchemeResources(R.color.blue, R.color.green);
		refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {

				loadData();

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// 跳过列表头部
				if (position < 1 || position > listData.size()) {
					return;
				}
				// Position 0 is the header, so list position n maps to listData index n-1;
				// positions past the data belong to the footer and are stopped by the check above.
				Book book = listData.get(position - 1);
				int is_tips = book.getIs_tips();
				// Tip rows, with is_tips of 1, open the drift list, and the tip id chooses
				// BOOK_TYPE and FEE_TYPE; an id outside tips_1 to tips_4 starts it with no extras.
				// Other rows open the book's detail page.
				if (is_tips == 1) {
					String tips_id = book.getBookID();
					Intent openDrift = new Intent(getActivity(),
							BookDriftDivideActivity.class);

					switch (tips_id) {
						case "tips_1":
							openDrift.putExtra("BOOK_TYPE", 0);
							openDrift.putExtra("FEE_TYPE", 0);
							break;
						case "tips_2":
							openDrift.putExtra("BOOK_TYPE", 0);
							openDrift.putExtra("FEE_TYPE", 1);
							break;
						case "tips_3":
							openDrift.putExtra("BOOK_TYPE", 1);
							openDrift.putExtra("FEE_TYPE", 0);
							break;
						case "tips_4":
							openDrift.putExtra("BOOK_TYPE", 1);
							openDrift.putExtra("FEE_TYPE", 1);
							break;
					}

					getActivity().startActivity(openDrift);

				} else {
					Intent intent = new Intent(mContext, BookInfoActivity.class);
					intent.putExtra("book_info", book);
					startActivity(intent);
				}

			}
		});

		// 读取本地数据库
		mDBManager = AssoDBManager.getInstance(mContext);

		listData = mDBManager.getBookDB(33);
		adapter = new NewBookAdapter(mContext, listData);
		listView.setAdapter(adapter);

		// The footer is added at most once, and only when the cached list already has books.
		if (mListViewFooter == null && listData.size() != 0) {
			mListViewFooter = LayoutInflater.from(mContext).inflate(
					R.layout.home_book_list_footer, null);
			listView.addFooterView(mListViewFooter);
			mListViewFooter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							BookDriftDivideActivity.class);
					intent.putExtra("BOOK_TYPE", 0);
					intent.putExtra("FEE_TYPE", 0);
					mContext.startActivity(intent);
				}
			});
		}

		ll_school_district.setOnClickListener(this);
		right_search.setOnClickListener(this);
		long_search.setOnClickListener(this);
		book_borrow.setOnClickListener(this);
		book_require.setOnClickListener(this);
		book_class_buy.setOnClickListener(this);
		book_official.setOnClickListener(this);
		// The callback receives the list only if setCallBack was called before this point.
		if (callBack != null) {
			callBack.setListView(listView);
		}

	}

	/**
	 * Uses reflection to replace ViewPager's private mScroller field with a ViewPagerScroller that
	 * has the given duration. If the field cannot be found or set, the exceptions are swallowed
	 * and the pager keeps its own scroller.
	 */
	private void changeViewPagerDuration(int duration) {
		try {
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(pager.getContext());
			mScroller.set(pager, scroller);
			scroller.setmScrollDuration(duration);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the registration made in checkNetChange, which runs on each onActivityCreated.
		getActivity().unregisterReceiver(mrReciver);
	}

	/**
	 * Reads the user id and two school values, then starts a PagerThread and hands it the handler,
	 * whose PagerThread cases take the result. A new thread starts only when none exists yet or
	 * the previous one has finished.
	 */
	private void initPagerData() {

		String user_no = HXSDKHelper.getInstance().getHXId();
		UserInfoSharedPreferences sp = new UserInfoSharedPreferences(mContext);
		String school_sn = sp.getUserInfoFromLocalPreference(
				"jdkaHFDe25", "");
		String school_distrct = sp.getUserInfoFromLocalPreference(
				"mDLoTeiZHz", "");
		if (mPagerThread == null || !mPagerThread.isAlive()) {

			mPagerThread = new PagerThread(
					handler,
					user_no,
					school_sn,
					school_distrct,
					"http://bookserver.example/api1/index.php/homepage_c/homepage_getADURL");
			mPagerThread = new PagerThread(
					handler,
					user_no,
					school_sn,
					school_distrct,
					"http://bookserver.example/api1/index.php/homepage_c/homepage_getADURL");
			mPagerThread.start();
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
							   int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {

		// Maps the endless position onto an ad index. For example, position 7 with 3 ads gives
		// index 1. The dots built in the GET_PAGER_SUCCESS case have one child per ad, so this
		// index is always a valid child of ll_dot.
		int relativePosition = position % pagerList.size();

		// With one ad, relativePosition always equals prePosition, so only enabling is done;
		// disabling as well would turn off the only dot.
		if (pagerList.size() != 1) {
			ll_dot.getChildAt(relativePosition).setEnabled(true);
			ll_dot.getChildAt(prePosition).setEnabled(false);
		} else {
			ll_dot.getChildAt(relativePosition).setEnabled(true);
		}
		// The title under the pager follows the selected ad.
		page_title.setText(pagerList.get(relativePosition).getTitle());
		prePosition = relativePosition;

	}

	@Override
	public void onPageScrollStateChanged(int state) {

		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:

			Log.d("ViewPager_status", "SCROLL_STATE_IDLE");
			// Each time the pager settles, the next auto-advance is queued 3 s later. An automatic
			// swipe also ends in the idle state, so this keeps the rotation going once the
			// GET_PAGER_SUCCESS case has started it.
			handler.sendEmptyMessageDelayed(SWTICH_PAGER, 3000);
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			Log.d("ViewPager_status", "SCROLL_STATE_DRAGGING");
			// A user drag cancels the pending auto-advance so the pager does not jump under the
			// finger; settling back to idle queues the next one.
			handler.removeMessages(SWTICH_PAGER);
			break;

		default:
			break;
		}
	}

	/**
	 * Endless image adapter over the shared pagerList: every position is folded into an ad index
	 * with a modulo, and each page is a new ImageView.
	 */
	public class HomeImgPagerAdapter extends PagerAdapter {

		private ArrayList<AdPager> list;

		public HomeImgPagerAdapter(ArrayList<AdPager> list) {
			this.list = list;
		}

		@Override
		public int getCount() {

			// Integer.MAX_VALUE pages make the pager appear endless; an empty list gives 0 pages,
			// so instantiateItem's modulo never divides by zero.
			return list.size() == 0 ? 0 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// instantiateItem returns the ImageView itself as the page key, so an identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Same folding as in onPageSelected: position 5 with 2 ads shows ad 1.
			final int relativePosition = position % list.size();
			ImageView iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			String img_url = list.get(relativePosition).getImage_url();
			// A null or empty URL shows the default image; otherwise Picasso loads the URL and
			// shows the same default image as placeholder and on error.
			if (img_url != null && !"".equals(img_url)) {
				Picasso.with(mContext)
						.load(list.get(relativePosition).getImage_url())
						.placeholder(R.drawable.viewpager_default)
						.error(R.drawable.viewpager_default).into(iv);
			} else {
				iv.setImageResource(R.drawable.viewpager_default);
			}

			ViewParent vp = iv.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(iv);
			}

			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					/**
					 * 1：日问跳转界面
					 * 其他：活动跳转界面
					 */
					if (list.get(relativePosition).getAd_type() == 1) {
						// Ad type 1 runs DayDetailRunnable on a background thread and gives it the
						// handler, instead of opening a screen here; other types open the ad's
						// content link in WebViewActivity.
						new Thread(new DayDetailRunnable(mContext, handler,
								HXSDKHelper.getInstance().getHXId())).start();
					} else {

						Intent intent = new Intent(mContext,
								WebViewActivity.class);
						intent.putExtra("type", "AD_PAGER");
						intent.putExtra("title", "活动");
						// The link is taken from the tapped ad page.
						String url = list.get(relativePosition)
								.getContent_utl();
						intent.putExtra("content", url);
						startActivity(intent);
					}
				}
			});

			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the ImageView that instantiateItem added and returned as the key.
			container.removeView((View) object);
		}
	}

	/**
	 * Must be called before onActivityCreated, or init will not pass the list view to the
	 * callback.
	 */
	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	public interface CallBack {
		public void setListView(ListView listview);
	}

	@Override
	public void onClick(View v) {
		// Prepared for the drift list and used only by the borrow and require cases; the search,
		// class-buy and official cases build their own intents.
		Intent intent = new Intent(mContext, BookDriftDivideActivity.class);
		switch (v.getId()) {
		case R.id.right_search:
		case R.id.long_search:
			Intent searchIntent = new Intent(mContext, BookSearchActivity.class);
			searchIntent.putExtra("TYPE", BookSearchActivity.TYPE_SELF_SCHOOL);
			startActivity(searchIntent);
			break;
		case R.id.book_borrow:
			intent.putExtra("BOOK_TYPE", 0);
			intent.putExtra("FEE_TYPE", 0);
			startActivity(intent);
			break;
		case R.id.book_require:
			intent.putExtra("BOOK_TYPE", 1);
			intent.putExtra("FEE_TYPE", 0);
			startActivity(intent);
			break;
		case R.id.book_classbuy:
			startActivity(new Intent(mContext, ClassBuyActivity.class));
			break;
		case R.id.book_official:
			startActivity(new Intent(mContext, BookOfficicalSellAct.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// removeCallbacksAndMessages(null) drops every pending message, including queued
		// SWTICH_PAGER advances, so the rotation stops with the fragment.
		isSwitching = false;
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
