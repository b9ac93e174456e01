/*
 * Shows a class group-buying screen: a book list under a header with an ad pager and a basket
 * summary bar, or an intro web page when the class has no group buy. A status check
 * (checkClassBuy) runs on creation, on every resume, on pull-to-refresh and after the class is
 * modified. Its result picks which views show and starts the ad and book loads. Both loads post
 * their results to mHandler, which fills the shared list and pagerList and, together with the
 * page-change callbacks, keeps the ad pager rotating. Basket totals are read from the shared
 * BookOrder instance on each resume and when the add-to-basket animation ends.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.ClassbuyAdapter;
import com.renvarel.piaoshu.bookdrift.adapter.MyPagerAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.AdPager;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.domain.BookOrder;
import com.renvarel.piaoshu.bookdrift.interf.OrderListener;
import com.renvarel.piaoshu.bookdrift.thread.ApplyGroupBuyTask;
import com.renvarel.piaoshu.bookdrift.thread.CheckIsGroupTask;
import com.renvarel.piaoshu.bookdrift.thread.GetAllAssoArticleRunnable;
import com.renvarel.piaoshu.bookdrift.thread.PagerThread;
import com.renvarel.piaoshu.chatmain.widget.ViewPagerScroller;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.BeziserAnimationUtil;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ScreenUtils;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.widget.SwipeRefreshLayoutWithFooter;
import com.renvarel.piaoshu.manage.activity.ApplyClassBuyActivity;
import com.renvarel.piaoshu.manage.activity.ModifyClassActivity;
import com.renvarel.piaoshu.manage.widget.CertificateDialog;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OrderListener so ClassbuyAdapter, which is given this activity in initView, can call
 * refreshBasketView, and listens to its own ad pager to update dots and time the auto-rotation.
 */
@SuppressLint("InflateParams")
public class ClassBuyActivity extends AppCompatActivity implements OnClickListener, OrderListener, ViewPager.OnPageChangeListener {
	
	private ImageButton back;

	private TextView btn_manage;
	private ListView list_view;
	private List<Book> list = new ArrayList<>();
	private SwipeRefreshLayoutWithFooter layout;
	private ClassbuyAdapter adapter;
	/**
	 * The single background book load; loadData and onRefresh both check isAlive, so a new load
	 * never starts while one is still running.
	 */
	private Thread mThread;
	private MyPagerAdapter pagerAdapter;
	/**
	 * 0 means the next page that arrives replaces the list (refresh), 1 means it is appended (load
	 * more); mHandler reads it when a result arrives.
	 */
	private int direction = 0;
	/**
	 * pageNum is the next page to request; totalNum is the server's book count from msg.arg1, used
	 * to decide whether more pages remain.
	 */
	private int pageNum, totalNum;
	private LinearLayout ll_after_loading ,show_loading;
	private View mHeaderView;
	private ImageView basketIV;
	private Button btn_basket;
	public RelativeLayout rlyt_toBasket;
	public TextView tvTextNum;
	public TextView tvTextSum;

	private TextView tv_my_unopen_class, classbuy_manager, classbuy_class, classbuy_time, modify_class, modify_class_, all_classmate, tv_tips, text_tips, tv_open_classbuy_tip;
	private LinearLayout ll_with_list, ll_with_manager, ll_no_classbuy;
	private WebView mWebView;
	private ImageView img_no_classbuy;
	private RelativeLayout rl_no_manager;
	private RelativeLayout header_title;
	private LinearLayout activity_class_buy;
	private LinearLayout ll_dot;
	private ViewPager pager;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_buy);
		findView();
		initView();
	}

	private void findView() {
		back = (ImageButton) findViewById(R.id.back);
		btn_manage = (TextView) findViewById(R.id.btn_manage);
		header_title = (RelativeLayout) findViewById(R.id.header_title);
		// Inflated without a parent and added to the list in initView, so most header widgets are
		// found through mHeaderView rather than the activity.
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.classbuy_list_header, null, false);
		classbuy_manager = ((TextView) mHeaderView.findViewById(R.id.classbuy_manager));
		tv_tips = ((TextView) mHeaderView.findViewById(R.id.tv_tips));
		classbuy_class = ((TextView) mHeaderView.findViewById(R.id.classbuy_class));
		classbuy_time = ((TextView) mHeaderView.findViewById(R.id.classbuy_time));
		img_no_classbuy = (ImageView) mHeaderView.findViewById(R.id.img_no_classbuy);
		text_tips = (TextView) mHeaderView.findViewById(R.id.text_tips);
		list_view = (ListView) findViewById(R.id.list_view);
		ll_with_list = (LinearLayout) mHeaderView.findViewById(R.id.ll_with_list);
		ll_no_classbuy = (LinearLayout) findViewById(R.id.ll_no_classbuy);
		mWebView = (WebView) ll_no_classbuy.findViewById(R.id.webView);
		ll_with_manager = (LinearLayout) mHeaderView.findViewById(R.id.ll_with_manager);
		rl_no_manager = (RelativeLayout) mHeaderView.findViewById(R.id.rl_no_manager);
		modify_class = (TextView) mHeaderView.findViewById(R.id.modify_class);
		modify_class_ = (TextView) mHeaderView.findViewById(R.id.modify_class_);
		all_classmate = (TextView) mHeaderView.findViewById(R.id.all_classmate);
		tv_my_unopen_class = (TextView) mHeaderView.findViewById(R.id.tv_my_unopen_class);
		tv_open_classbuy_tip = ((TextView) mHeaderView.findViewById(R.id.tv_open_classbuy_tip));
		layout = (SwipeRefreshLayoutWithFooter) findViewById(R.id.refresh_layout);
		basketIV = (ImageView) findViewById(R.id.iv_book_search_basket);
		btn_basket = (Button) findViewById(R.id.btn_book_search_to_basket);
		rlyt_toBasket = (RelativeLayout) findViewById(R.id.rlyt_book_search_to_basket);
		tvTextNum = (TextView) findViewById(R.id.tv_book_search_totalnum);
		tvTextSum = (TextView) findViewById(R.id.tv_book_search_sum);
		ll_after_loading = ((LinearLayout) findViewById(R.id.ll_after_loading));
		show_loading = (LinearLayout) findViewById(R.id.show_loading);
		// The loading panel stays up until the first status check succeeds.
		ll_after_loading.setVisibility(View.GONE);
		show_loading.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		btn_manage.setOnClickListener(this);
		basketIV.setOnClickListener(this);
		btn_basket.setOnClickListener(this);
		modify_class.setOnClickListener(this);
		modify_class_.setOnClickListener(this);
		all_classmate.setOnClickListener(this);
		list_view.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Taps past the last book, such as on a footer, are ignored.
				if (position - 1 >= list.size()) {
					return;
				}
				// position 0 is the list header
				if (position != 0) {
					// The header takes position 0, so the book index is position - 1; tapping
					// position 3 opens list.get(2).
					Book book = list.get(position - 1);
					int book_type = book.getBookType();
					Intent openBookDetail = new Intent(ClassBuyActivity.this,
							BookMoreDetailAct.class);
					String isbn = book.getBookIsbn();
					int is_exist_goods = book.getIsExsitGoods();
					String bp_id = book.getBookID();
					openBookDetail.putExtra("bp_id", bp_id);
					openBookDetail.putExtra("book_isbn", isbn);
					openBookDetail.putExtra("is_exist_goods", is_exist_goods);
					openBookDetail.putExtra("book_type", book_type);
					startActivity(openBookDetail);
				}
			}
		});
	}

	private void initView() {
		SpannableString spanableInfo = new SpannableString(
				"你们班还未开通班级购噢，点击这里可以申请噢～");
		// The certification flag is read once here from preferences; every gated action later
		// compares it with "1".
		isCertificated = preferences
				.getUserInfoFromLocalPreference("s0GF8NNFYp", "");
		// Span indexes 12 to 16 cover only the four characters "点击这里" of the message, so only
		// those characters can be tapped.
		spanableInfo.setSpan(new Clickable(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isCertificated != null && "1".equals(isCertificated)) {
					Intent intent = new Intent(ClassBuyActivity.this, ApplyClassBuyActivity.class);
					startActivity(intent);

				} else {
					CertificateDialog dialog = new CertificateDialog(ClassBuyActivity.this);
					dialog.showDialog();
				}
			}
		}), 12, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text_tips.setText(spanableInfo);
		// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
		text_tips.setMovementMethod(LinkMovementMethod.getInstance());

		// The header is added before setAdapter, which older ListView versions require.
		list_view.addHeaderView(mHeaderView);
		// The adapter gets the shared order instance; onResume hands it a new one if the shared
		// instance has been replaced.
		mOrder = BookOrder.getTheSameOrder();
		adapter = new ClassbuyAdapter(this, list, mOrder);
		adapter.setOrderListener(this);
		list_view.setAdapter(adapter);

		layout.setColorSchemeResources(R.color.blue, R.color.green);
		layout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A load is already running, so the spinner is dropped instead of starting a
				// second one.
				if (mThread != null && mThread.isAlive()) {
					layout.setRefreshing(false);
					return;
				}
				// Refresh restarts from page 0 and re-runs the status check, which ends in
				// loadData with direction 0.
				direction = 0;
				pageNum = 0;
				checkClassBuy();
			}
		});

		layout.setOnLoadListener(new SwipeRefreshLayoutWithFooter.OnLoadListener() {

			@Override
			public void onLoad() {
				// More is loaded only while fewer books are shown than the server total; with 10
				// of 25 shown a page is requested, with 25 of 25 the footer stops and the toast
				// shows once until a refresh sets isShowToast again.
				if (list.size() < totalNum) {
					direction = 1;
					loadData();
				} else {
					layout.setLoading(false);
					if (isShowToast) {
						Toast.makeText(ClassBuyActivity.this, "恭喜你看完了数据！", Toast.LENGTH_SHORT).show();
						isShowToast = false;
					}
				}
			}
		});



		checkClassBuy();
	}

	/**
	 * The ad list comes back to mHandler as PagerThread.GET_PAGER_SUCCESS.
	 */
	private void loadPagerData() {
			new PagerThread(mHandler, HXSDKHelper.getInstance().getHXId(), preferences
					.getUserInfoFromLocalPreference("jdkaHFDe25", ""), preferences
					.getUserInfoFromLocalPreference("mDLoTeiZHz", ""),
					"http://books.example/app1/index.php/classbuy_c/classbuy_getADURL")
					.start();
	}

	private void showApplyDialog() {
		MessageDialog dialog = new MessageDialog(this);
		dialog.setDialogMessage(ApplyGroupBuyTask.groupContent);
		dialog.setPosText("申请");
		dialog.setDialogTitle("提示");
		dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {

			@Override
			public void onClick() {
				// On success the result text is shown and "1" is stored under a preference key; on
				// failure only the text is shown.
				new ApplyGroupBuyTask(HXSDKHelper.getInstance().getHXId(), 2, ClassBuyActivity.this, new ApplyGroupBuyTask.OnApplyGroupBuyResponse() {

					@Override
					public void onSuccess(String result) {
						ToastUtil.showShort(ClassBuyActivity.this, result);
						new UserInfoSharedPreferences(
								ClassBuyActivity.this).putUserInfoToLocalPreference(
								"ag6AGga335", "1");
					}

					@Override
					public void onFail(String result) {
						ToastUtil.showShort(ClassBuyActivity.this, result);
					}
				}).execute();
			}
		});
		dialog.showDialog();
	}

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	private void initWebView(String url2Load) {
		mWebView.loadUrl(url2Load);
		// Returning true after loading the URL keeps followed links inside this WebView.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				mWebView.loadUrl(url);
				return true;
			}
		});
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		// A cached copy is used when one exists, and the network otherwise.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		settings.setAppCacheMaxSize(1024 * 1024 * 8);
		settings.setAllowFileAccess(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.btn_manage:
			// Each gated action opens its screen only when the flag is "1", and shows the
			// certification dialog otherwise.
			if ("1".equals(isCertificated)) {
				Intent intent = new Intent(this, BookClassBuyPublishAddActivity.class);
				startActivityForResult(intent, 1);
			} else {
				CertificateDialog dialog = new CertificateDialog(this);
				dialog.showDialog();
			}
			break;
		case R.id.iv_book_search_basket:

			Intent intent2 = new Intent(this, BookBasketActivity.class);
			startActivityForResult(intent2, AssociationConstant.REQUESTCODE_BASKET_EDIT);
			break;
		case R.id.btn_book_search_to_basket:
			// An empty basket (count text "0") gives a toast instead of opening the basket screen.
			if(tvTextNum.getText().equals("0")){
				Toast.makeText(this,"购物篮还是空的...先挑一下吧", Toast.LENGTH_SHORT).show();
				break;
			}else{

				Intent intent3 = new Intent(this, BookBasketActivity.class);
				startActivityForResult(intent3, AssociationConstant.REQUESTCODE_BASKET_EDIT);
			}
			break;
		case R.id.modify_class:
		case R.id.modify_class_:
			if ("1".equals(isCertificated)) {
				Intent intent1 = new Intent(this, ModifyClassActivity.class);
				intent1.putExtra("my_class", my_class);
				// Request code 11 is the one onActivityResult answers with a reload.
				startActivityForResult(intent1, 11);
			} else {
				CertificateDialog dialog = new CertificateDialog(this);
				dialog.showDialog();
			}
			break;
		case R.id.all_classmate:
			if ("1".equals(isCertificated)) {
				Intent intent5 = new Intent(this, ClassBuyStatisticsActivity.class);
				startActivity(intent5);
			} else {
				CertificateDialog dialog = new CertificateDialog(this);
				dialog.showDialog();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the server status check; all view switching and data loading start from its callbacks.
	 */
	private void checkClassBuy() {
		new CheckIsGroupTask(this, new CheckIsGroupTask.OnTaskReturn() {

			@Override
			public void onSuccess(String is_group_buy, String content, String contact_name, String major_class) {
				ll_after_loading.setVisibility(View.VISIBLE);
				show_loading.setVisibility(View.GONE);

				// initViewPager must run before loadPagerData, because the handler's ad branch
				// uses pagerAdapter and ll_dot, which are set there.
				initViewPager(is_group_buy);
				layout.setPager(pager);
				loadPagerData();

				my_class = major_class;
				showViewByGroupBuyStatus(is_group_buy, content, contact_name, major_class);
			}

			@Override
			public void onError(String errorStr) {
				// On error the loading panel hides but ll_after_loading stays hidden, so the
				// screen stays empty.
				show_loading.setVisibility(View.GONE);
				ToastUtil.showShort(ClassBuyActivity.this, "加载数据失败");
			}
		}).execute();
	}

	private void showViewByGroupBuyStatus(String is_group_buy, String content,
										  String contact_name, String major_class) {
		// The status string picks the layout: "0" no manager, "1" and "2" a manager with class
		// details, "3" the intro page with the list hidden.
		switch (is_group_buy) {
			case "0":
				rl_no_manager.setVisibility(View.VISIBLE);
				ll_with_manager.setVisibility(View.GONE);
				rlyt_toBasket.setVisibility(View.VISIBLE);
				tv_tips.setVisibility(View.GONE);
				// An empty or null class name falls back to "你的班级".
				String s = (major_class == null || "".equals(major_class)) ? "你的班级" : major_class;
				tv_my_unopen_class.setText(s);
				layout.setRefreshing(false);
				direction = 0;
				pageNum = 0;
				loadData();
				break;
			case "1":
				classbuy_time.setText(content);
				classbuy_manager.setText(contact_name);
				classbuy_class.setText(major_class);
				ll_with_manager.setVisibility(View.VISIBLE);
				rl_no_manager.setVisibility(View.GONE);
				rlyt_toBasket.setVisibility(View.VISIBLE);
				direction = 0;
				pageNum = 0;
				// Posting defers showing the spinner and the load to a later pass of the UI
				// thread's message queue.
				layout.post(new Runnable() {
					@Override
					public void run() {
						layout.setRefreshing(true);
						loadData();
					}
				});
				break;
			case "2":
				classbuy_time.setText(content);
				classbuy_manager.setText(contact_name);
				classbuy_class.setText(major_class);
				ll_with_manager.setVisibility(View.VISIBLE);
				rl_no_manager.setVisibility(View.GONE);
				rlyt_toBasket.setVisibility(View.VISIBLE);
				direction = 0;
				pageNum = 0;
				loadData();
				break;
			case "3":
				layout.setVisibility(View.GONE);
				ll_no_classbuy.setVisibility(View.VISIBLE);
				btn_manage.setVisibility(View.INVISIBLE);
				rlyt_toBasket.setVisibility(View.GONE);
				// Status "3" has no book list, so it shows the intro page and hides the manage
				// button and basket bar.
				initWebView(HttpUtil.toServer("http://books.example/app1/web/classbuy_intro.html"));
				break;
			default:
				break;
		}
	}

	// Swaps the ViewPager's private scroller via reflection to change the page switch duration
	private void changeViewPagerDuration(int duration) {
		try {
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(pager.getContext());
			mScroller.set(pager, scroller);
			scroller.setmScrollDuration(duration);
			
		} catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
		}
	}

	private void loadData() {
		if (mThread == null || !mThread.isAlive()) {
			// The page number is sent as a string; the first load requests "0", after which
			// mHandler sets pageNum to 1.
			mThread = new Thread(new GetAllAssoArticleRunnable(
					ClassBuyActivity.this, mHandler, pageNum + "",
					HXSDKHelper.getInstance().getHXId(), 3, 1));
			mThread.start();
		}
	}

	private void initViewPager(String is_group_buy) {
		// Status "3" uses the pager and dots inside the intro panel; other statuses use the ones
		// in the list header.
		if (is_group_buy.equals("3")) {
			ll_dot = (LinearLayout) ll_no_classbuy.findViewById(R.id.ll_dot);
			pager = (ViewPager) ll_no_classbuy.findViewById(R.id.ad_pager);
		} else {
			ll_dot = (LinearLayout) mHeaderView.findViewById(R.id.ll_dot);
			pager = (ViewPager) mHeaderView.findViewById(R.id.ad_pager);
		}
		int screenHeight = ScreenUtils.getScreenHeight(this);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pager.getLayoutParams();
        // The pager height is 17/67 of the screen height with integer division; a 1920 px screen
        // gives 1920 * 17 / 67 = 487 px.
        lp.height = screenHeight * 17 / 67;
        pager.setLayoutParams(lp);
		pagerAdapter = new MyPagerAdapter(this, pager, pagerList);
		pager.setAdapter(pagerAdapter);
		// The status check runs on every resume, so removing first keeps this activity registered
		// only once as a listener.
		pager.removeOnPageChangeListener(this);
		pager.addOnPageChangeListener(this);

		// Page switches animate over 800 ms instead of the default.
		changeViewPagerDuration(800);
	}

	/**
	 * isShowToast limits the "end of data" toast to once per refresh.
	 */
	private boolean isShowToast = true, isClassGroupOpen = false;
	private int prePosition = 0;
	/**
	 * Message code for one timed ad-page advance; only one is kept pending at a time.
	 */
	private final int SWTICH_PAGER = 100;
	private ArrayList<AdPager> pagerList = new ArrayList<AdPager>();
	private UserInfoSharedPreferences preferences =
			new UserInfoSharedPreferences(ClassBuyActivity.this);
	private String isCertificated;
	private String my_class;

	@Override
	public void onResume() {
		super.onResume();
		checkClassBuy();

		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);

		// If the shared order instance was replaced, all counts are cleared and the adapter is
		// given the new order.
		if (mOrder != BookOrder.getTheSameOrder()) {
			mOrder = BookOrder.getTheSameOrder();
			for (Book book : list) {
				book.setOrderNum(0);
			}
			adapter.setNewBookOrder(mOrder);
		}
		// Each book that is also in the order takes the order's count, so list counts match the
		// basket after returning from other screens.
		for (Book goods : list) {
			int positionInOrder = positionInBookOrder(goods);
			if (positionInOrder != -1) {
				goods.setOrderNum(mOrder.goodsList.get(positionInOrder).getOrderNum());
			}
		}
		tvTextNum.setText("" + mOrder.totalNum);
		DecimalFormat mDecimalFormat = new DecimalFormat("##0.0");
		// The total is shown with one decimal place, for example 5 as "￥5.0" and 12.34 as "￥12.3".
		tvTextSum.setText("￥" + mDecimalFormat.format(mOrder.totalPrice));
		adapter.notifyDataSetChanged();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

				// a page of books was loaded
				case 1:

					ArrayList<Book> tempArticleList = (ArrayList<Book>) msg.obj;
					totalNum = msg.arg1;

					// A refresh replaces the list and a load-more appends to it.
					if (direction == 0) {
						list.clear();
						list.addAll(tempArticleList);
						// Page 0 was just fetched, so the next load-more asks for page 1.
						pageNum = 1;

						layout.setRefreshing(false);
						isShowToast = true;
					} else if (direction == 1) {
						list.addAll(tempArticleList);
						pageNum++;
					}

					break;
				case 2:
					layout.setRefreshing(false);
					break;
				// no (more) books
				case 3:

					// With an empty list or during a load-more this reports no more items; only a
					// refresh over a non-empty list clears it and reports no class-buy list.
					if (list.size() == 0 || direction != 0) {
						Toast.makeText(ClassBuyActivity.this, "没有更多的信息", Toast.LENGTH_SHORT).show();

					} else if (direction == 0) {
						list.clear();
						Toast.makeText(ClassBuyActivity.this, "暂时没有班级购清单", Toast.LENGTH_SHORT).show();
					}
					layout.setRefreshing(false);
					break;

				case AssociationConstant.JSON_EXCEPTION:
					ToastUtil.showShort(ClassBuyActivity.this, "程序异常");
					layout.setRefreshing(false);
					break;


				// ad pages were loaded
				case PagerThread.GET_PAGER_SUCCESS:

					ArrayList<AdPager> temp_pager = (ArrayList<AdPager>) msg.obj;
					pagerList.clear();
					pagerList.addAll(temp_pager);
					pagerAdapter.notifyDataSetChanged();

					// Dots and auto-rotation are set up only for two or more ads.
					if (pagerList.size() > 1) {
						ll_dot.removeAllViews();
						for (int i = 0; i < pagerList.size(); i++) {
							View dot_view = new View(ClassBuyActivity.this);
							dot_view.setBackgroundResource(R.drawable.dot_selector);

							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
							if (i != 0) {
								params.leftMargin = 15;
							}
							dot_view.setLayoutParams(params);
							dot_view.setEnabled(false);
							ll_dot.addView(dot_view);
						}

						// The first dot starts selected, matching prePosition 0.
						ll_dot.getChildAt(0).setEnabled(true);
						prePosition = 0;

						// Any pending advance is removed before a new one is scheduled, so
						// repeated ad loads do not stack timers.
						mHandler.removeMessages(SWTICH_PAGER);
						mHandler.sendEmptyMessageDelayed(SWTICH_PAGER, 3000);
					}

					break;
				case 66:

					pager.setCurrentItem(pager.getCurrentItem() + 1, true);
					mHandler.sendEmptyMessageDelayed(66, 3000);
					break;

				// This advances one page only; the next advance is scheduled when the scroll
				// settles to idle in onPageScrollStateChanged.
				case SWTICH_PAGER:
					pager.setCurrentItem(pager.getCurrentItem() + 1, true);
					break;
				default:
					break;
			}
			// Every message ends the footer loading state and redraws the list.
			if (layout.isLoading)
				layout.setLoading(false);
			adapter.notifyDataSetChanged();
		}
	};

	
	private BookOrder mOrder;
	/**
	 * Linear search by book ID through the order's goods; returns the index, or -1 when the book
	 * is not in the order.
	 */
	private int positionInBookOrder(Book outBook) {
		int i = -1;
		for (i = 0; i < mOrder.goodsList.size(); i++) {
			if (mOrder.goodsList.get(i).getBookID()
					.equals(outBook.getBookID())) {
				return i;
			}
		}
		return -1;
	}

	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Of the request codes used here (1, 11, REQUESTCODE_BASKET_EDIT), only 11 with result 11 triggers a reload.
		// pageNum is reset so the list starts again from page 0.
		if (requestCode == 11 && resultCode == 11) {
			pageNum = 0;
			checkClassBuy();
			tv_open_classbuy_tip.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Dropping pending messages stops timed page advances from firing after the activity is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void refreshBasketView(BookOrder bookOrder, Point pos) {

		// The flying image is added to the window's decor view so it can move over any part of the
		// layout.
		final ImageView iv = new ImageView(getApplicationContext());
		iv.setImageResource(R.drawable.sign2);
		final ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(50, 50);
		iv.setLayoutParams(lp);
		rootView.addView(iv);

		int[] end_location = new int[2];
		// The animation ends at the window position of the basket count text.
		tvTextNum.getLocationInWindow(end_location);
		Point endPos = new Point(end_location[0], end_location[1]);

		// The Bezier evaluator is built from the end x and the start y and moves the image from
		// pos to endPos over 1000 ms.
		ValueAnimator animator = ValueAnimator.ofObject(BeziserAnimationUtil.getBeziserEvaluator(endPos.x, pos.y), pos, endPos);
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
				// The basket totals update only after the image reaches the basket.
				tvTextNum.setText("" + BookOrder.getTheSameOrder().totalNum);
				tvTextSum.setText("￥" + new DecimalFormat("##0.0").format(BookOrder.getTheSameOrder().totalPrice));
			}
		});
		animator.start();
	}



	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {   }

	@Override
	public void onPageSelected(int position) {
		// The dot index is the page position modulo the ad count; with 3 ads, page 7 selects dot
		// 1.
		int relativePosition = position % pagerList.size();
		if (pagerList.size() > 1) {
			ll_dot.getChildAt(relativePosition).setEnabled(true);
			ll_dot.getChildAt(prePosition).setEnabled(false);
		}
		prePosition = relativePosition;
	}


	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:
				Log.d("ViewPager_status", "SCROLL_STATE_IDLE");
				// Reaching idle after any scroll, including an automatic advance, schedules the
				// next advance in 3 seconds.
				if (pagerList.size() > 1) {
					mHandler.sendEmptyMessageDelayed(SWTICH_PAGER, 3000);
				}
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				Log.d("ViewPager_status", "SCROLL_STATE_DRAGGING");
				// A user drag cancels the pending advance, so the pager does not move under the
				// finger.
				mHandler.removeMessages(SWTICH_PAGER);
				break;
			default:
				break;
		}
	}

	/**
	 * A span that forwards its click to the wrapped listener.
	 */
	class Clickable extends ClickableSpan {
		private final View.OnClickListener mListener;
		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			mListener.onClick(v);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Sets only the text color; by not calling the superclass it leaves out the default
			// link underline.
			ds.setColor(getResources().getColor(R.color.blue));
		}
	}




}
