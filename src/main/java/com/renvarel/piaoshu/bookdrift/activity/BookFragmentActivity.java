/*
 * Hosts the book section: a three-page ViewPager with matching tab labels and a sliding marker,
 * plus a basket button, search and publish entries, a group-buy entry and a one-time certification
 * prompt. onCreate wires the views in a fixed order because later steps use fields set by earlier
 * ones. The group-buy state comes from CheckIsGroupTask, is written to UserInfoSharedPreferences,
 * and is read back by handleIsGroupBuy, both then and on every onResume. groupBuyContent caches
 * the text fetched by getGroupContent, so the apply dialog can be built without another request.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.BookPagerAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.thread.ApplyGroupBuyTask;
import com.renvarel.piaoshu.bookdrift.thread.CheckIsGroupTask;
import com.renvarel.piaoshu.bookdrift.viewpagerfragment.OutBookViewPagerFragment;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.ScreenUtils;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.manage.widget.CertificateDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书主类，有三个图书列表模块
 * 
 */

public class BookFragmentActivity extends FragmentActivity implements
		View.OnClickListener {
	// 0.0 fragment变量
	ViewPager vpLibrary;
	BookPagerAdapter adapter;
	/**
	 * Tab i in tagIds and page i in this list share an index, which onPageSelected and onClick
	 * rely on.
	 */
	List<Fragment> fragmentList;

	// 0.1 底部变量
	private static final int TAG_NUMBER = 3;// 3个tag
	int currIndex;
	float bmpW;
	float offset;
	TextView[] tvTag;// 底部tag数组
	int[] tagIds = { R.id.tv_book_fragment_hot,
			R.id.tv_book_fragment_major, R.id.tv_book_fragment_senior };

	// 0.2 图书筐
	public static View rlyt_toBasket;
	Button btn_basket;
	/**
	 * These are static, so the references can be reached without an instance, and each new
	 * onCreate replaces them with the newest activity's views; onClick reads tvTextNum to decide
	 * whether the basket is empty.
	 */
	public static TextView tvTextNum;
	public static TextView tvTextSum;

	// 0.3 顶部
	PopupWindow windowPopup;
	View managePopupView;
	Button btnRelease;
	private TextView tvPublish;
	
	ImageButton ibSearch;
	ImageButton backBtn;

	// 0.5 判断是否是团购
	private TextView tvGroupBuy;
	/**
	 * Set when the user taps the group-buy entry before the content is cached, so
	 * getGroupContent's callback knows to close the loading dialog and open the apply dialog.
	 */
	private boolean isClickGroupBuyTv;
	SharedPreferences shpfHitory;
	SharedPreferences.Editor editorShpfHistory;
	/**
	 * Static cache of the text returned by the ApplyGroupBuyTask call made with argument 1; while
	 * it is non-null, a tap shows the dialog at once and handleIsGroupBuy skips the prefetch.
	 */
	public static String groupBuyContent;
	private Dialog mdl;
	private MessageDialog dialog;
	
	//0.6 图像移动
    private ImageView tabMarker;
    private RelativeLayout.LayoutParams mTabMarkerParams;
    private int screenWidth;

	/**
	 * 功能：初始化所有信息
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.book_fragment);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The order matters: tvTag must exist before initViewPager attaches listeners to it, and
		// fragmentList is created in initViewPager before initFragment fills it. initPopwindow
		// finds the views that initListener wires, and getIsGroup sets tvGroupBuy before onResume
		// reads it in handleIsGroupBuy.
		initBasket();// 点击旁边的图书筐
		initTagImage();// 初始化底部导航图像
		initTagText();// 初始化底部导航文字
		initViewPager();// 初始化滑动列表,初始化相应事件
		initFragment();// 初始化fragment
		initPopwindow();// 初始化弹出窗口数据
		initListener();// 初始化弹出窗口与点击监听
		getIsGroup();// 获取是否有团购
		authenticateTeachMager();//检验是否进行过教务系统的认证
	}
	private void initBasket() {
		btn_basket = (Button) findViewById(R.id.btn_book_fragment_to_basket);
		btn_basket.setOnClickListener(this);
		rlyt_toBasket = findViewById(R.id.rlyt_book_fragment_to_basket);
		tvTextNum = (TextView) findViewById(R.id.tv_book_fragment_totalnum);
		tvTextSum = (TextView) findViewById(R.id.tv_book_fragment_sum);
	}
	private void initPopwindow()
	{
		// 1.5 左上角更多按钮
		tvPublish = (TextView) findViewById(R.id.ib_book_fragment_more);
		ibSearch = (ImageButton) findViewById(R.id.ib_book_fragment_search);
		backBtn = (ImageButton) findViewById(R.id.ibtn_title_bar_back);
		managePopupView = LayoutInflater.from(this).inflate(
				R.layout.book_fragment_more, null);
		btnRelease = (Button) managePopupView
				.findViewById(R.id.btn_book_fragment_release);
	}
	private void initTagImage() {
		tabMarker = (ImageView)findViewById(R.id.tab_marker);
		screenWidth = ScreenUtils.getScreenWidth(this);
		mTabMarkerParams = (RelativeLayout.LayoutParams)tabMarker.getLayoutParams();
		// The marker is one tab wide; on a 1080-pixel screen each of the three tabs, and the
		// marker, is 360 pixels.
		mTabMarkerParams.width = screenWidth / TAG_NUMBER;
		tabMarker.setLayoutParams(mTabMarkerParams);; 
	}	

	private void initTagText() {
		// 2.0.得到底部导航TextView数组并初始化
		tvTag = new TextView[TAG_NUMBER];
		for (int i = 0; i < TAG_NUMBER; i++) {
			tvTag[i] = (TextView) findViewById(tagIds[i]);
		}
	}

	private void initViewPager() {
		for (int i = 0; i < TAG_NUMBER; i++)
			tvTag[i].setOnClickListener(this); // 有3个标签
		vpLibrary = (ViewPager) findViewById(R.id.vp_book);
		// create the list of fragments
		fragmentList = new ArrayList<Fragment>();
		// The adapter starts with an empty list; initFragment fills it afterwards.
		adapter = new BookPagerAdapter(getSupportFragmentManager(), fragmentList);
		vpLibrary.setAdapter(adapter);
		vpLibrary.setCurrentItem(0);
		// Page 0 is shown first, so its tab starts green; onPageSelected recolours the tabs after
		// that.
		tvTag[vpLibrary.getCurrentItem()].setTextColor(this.getResources()
				.getColor(R.color.green));// 当前页面标签为绿色
		// 4.0 设置预加载界面
		vpLibrary.setOffscreenPageLimit(3);
		vpLibrary.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Position plus offset, scaled by one tab width, moves the marker continuously
				// with the swipe; on a 1080-pixel screen at position 1 with offset 0.5 the left
				// margin is 1.5 × 360 = 540.
				int newLeftMargin = (int)((arg0 + arg1) * screenWidth / TAG_NUMBER);
				mTabMarkerParams.leftMargin = newLeftMargin;
				tabMarker.setLayoutParams(mTabMarkerParams);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageSelected(int nextIndex) {
				// 4.1 当前是第i项的颜色变化
				Log.i("L", "nextIndex>>>" + nextIndex);
				// Only the tab whose index equals the selected page turns green; the other two get
				// the normal text colour.
				for (int i = 0; i < TAG_NUMBER; i++) {
					if (i == nextIndex) {
						tvTag[i].setTextColor(BookFragmentActivity.this
								.getResources().getColor(R.color.green));
					} else {
						tvTag[i].setTextColor(BookFragmentActivity.this
								.getResources()
								.getColor(R.color.common_text1));
					}
				}
			}
		});

	}

	private void initFragment() {
		// 数据初始化
		fragmentList.add(new OutBookViewPagerFragment());
		fragmentList.add(new BookInBorrow());
		fragmentList.add(new BookInBuy());
		// The three fragments take pages 0, 1 and 2 in the same order as tagIds, and
		// notifyDataSetChanged makes the adapter, already attached to the pager, pick them up.
		adapter.notifyDataSetChanged();
	}

	private void initListener() {
		windowPopup = new PopupWindow(managePopupView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		windowPopup.setBackgroundDrawable(new BitmapDrawable());
		windowPopup.setFocusable(true);
		windowPopup.setOutsideTouchable(true);
		windowPopup.setAnimationStyle(android.R.style.Animation_Dialog);

		windowPopup.setTouchable(true);
		windowPopup.update();
		
		ibSearch.setOnClickListener(this);
		tvPublish.setOnClickListener(this);
		btnRelease.setOnClickListener(this);
		
		backBtn.setOnClickListener(this);
	}
	
	/*
	 * 获取当前用户的团购状态，并据此设置团购入口
	 */
	private void getIsGroup()
	{
		// Declared final so the click listener and the task callback can capture it.
		final UserInfoSharedPreferences preferences = new UserInfoSharedPreferences(this);
		tvGroupBuy = (TextView) findViewById(R.id.tv_book_fragment_is_groupprices);
		dialog = new MessageDialog(this);
		dialog.setDialogTitle("提示");//设置对话框标题
		/*
		 * 设置点击事件，只有允许团购时点击才有效
		 */
		tvGroupBuy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap does anything only when the stored is_group_buy value is "0"; otherwise
				// the click is ignored.
				if(preferences.getUserInfoFromLocalPreference("AGklajgJIG32", "").equals("0"))//说明可以团购
				{
						if (groupBuyContent != null) {//内容不为空，那么就显示，不然的话就需要去取内容了
							initMessageDialog();
						} else {//内容为空，先去取内容
							getGroupContent();
							isClickGroupBuyTv =true;//说明是点了团购
							mdl = CommonDialog.LoadingDialogWithLogo(BookFragmentActivity.this);
							mdl.show();
						}
				}
			}
		});
		/*
		 * 检查团购状态
		 */
		new CheckIsGroupTask(this, new CheckIsGroupTask.OnTaskReturn() {
			
			@Override
			public void onSuccess(String is_group_buy, String content,
					String contact_name, String major_class) {
				// The task's is_group_buy and content are saved before handleIsGroupBuy runs,
				// because that method reads only from preferences; the contact and class values
				// are not used.
				preferences.putUserInfoToLocalPreference("AGklajgJIG32",is_group_buy);
				preferences.putUserInfoToLocalPreference("JGG73832giAG", content);
				/*
				 * 处理这些信息
				 */
				handleIsGroupBuy();
			}
			
			@Override
			public void onError(String errorStr) {
				ToastUtil.showShort(BookFragmentActivity.this, errorStr);
				// On error the entry is hidden, and handleIsGroupBuy never makes it visible again.
				tvGroupBuy.setVisibility(View.GONE);
			}
		}).execute();
	}
	
	private void initMessageDialog()
	{
		// The dialog created in getIsGroup is reused, so each call replaces its message and
		// positive-button handler before showing it.
		dialog.setDialogMessage(groupBuyContent);
		dialog.setPosText("申请");
		dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
			
			@Override
			public void onClick() {
				/*
				 * 去请求申请团购
				 */
				new ApplyGroupBuyTask(HXSDKHelper.getInstance().getHXId(),2,BookFragmentActivity.this,new ApplyGroupBuyTask.OnApplyGroupBuyResponse() {
					
					@Override
					public void onSuccess(String result) {
						// A result of "NOTCERT" sends the user to the application's verification
						// check instead of showing a message, and nothing is stored.
						if(result.equals("NOTCERT"))//说明自己没有认证
						{
							PiaoshuApplication.getInstance().chkVerifi(BookFragmentActivity.this);
							return;
						}
						ToastUtil.showShort(BookFragmentActivity.this, result);
						// Any other successful result is shown as a toast, and "1" is stored under
						// key ag6AGga335.
						new UserInfoSharedPreferences(BookFragmentActivity.this).putUserInfoToLocalPreference("ag6AGga335", "1");
					}
					
					@Override
					public void onFail(String result) {
						ToastUtil.showShort(BookFragmentActivity.this, result);
					}
				}).execute();
			}
		});
		dialog.showDialog();
	}
	
	/*
	 * 处理团购的事件
	 */
	private void handleIsGroupBuy()
	{
		// Reads the values that CheckIsGroupTask saved; when nothing is stored yet, the default ""
		// matches no case and only the entry text is set.
		String is_group_buy = new UserInfoSharedPreferences(this).getUserInfoFromLocalPreference("AGklajgJIG32", "");
		String content = new UserInfoSharedPreferences(this).getUserInfoFromLocalPreference("JGG73832giAG", "");
		tvGroupBuy.setText(content);
		switch (is_group_buy) {
		case "0"://说明可以团购
				//此时，去取得团购入口的内容
				if (groupBuyContent == null) {
					getGroupContent();
				}
			break;
		// "3" hides the entry; "1" and "2" leave it visible, but because taps require "0" it does
		// nothing when tapped.
		case "3"://隐藏入口，不让其他人点
			tvGroupBuy.setVisibility(View.GONE);
			break;
		case "1":
		case "2":
			break;
		}
	}
	
	/**
	 * 
	 * 取得group内容
	 */
	private void getGroupContent() {
		// The call with argument 1 returns the text cached in groupBuyContent; the apply button's
		// call passes 2 instead.
		new ApplyGroupBuyTask(HXSDKHelper.getInstance().getHXId(),1,this,new ApplyGroupBuyTask.OnApplyGroupBuyResponse() {
					
					@Override
					public void onSuccess(String result) {
						groupBuyContent = result;
						if(isClickGroupBuyTv)//如果是点了，说明加载这个
						{
							mdl.dismiss();
							initMessageDialog();
						}
						
					}
					
					@Override
					public void onFail(String result) {
						if(isClickGroupBuyTv)//如果是点了，说明加载这个
						{
							mdl.dismiss();
							// Clearing the flag on failure means a later successful prefetch won't
							// open the dialog unasked.
							isClickGroupBuyTv = false;
							ToastUtil.showShort(BookFragmentActivity.this, result);
						}
					}
				}).execute();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_title_bar_back:
			this.finish();
			break;
		case R.id.ib_book_fragment_search:
			startActivity(new Intent(this, BookSearchActivity.class));
			break;
		// 1.0左上角更多按钮
		case R.id.ib_book_fragment_more:
			/*
			 * 直接跳入发布信息界面
			 */		
			 startActivity(new Intent(BookFragmentActivity.this,BookPublishActivity.class));
			break;
		// 2.1 三个标签，更换当前界面
		case R.id.tv_book_fragment_hot:
			// 热门
			vpLibrary.setCurrentItem(0);
			break;
		case R.id.tv_book_fragment_major:
			// 专业
			vpLibrary.setCurrentItem(1);
			break;
		case R.id.tv_book_fragment_senior:
			// 学长
			vpLibrary.setCurrentItem(2);
			break;
		// 3.0点击图书筐
		case R.id.btn_book_fragment_to_basket:// 点击图书筐的事件在此实现
			// The basket opens only when the count label does not read "0"; otherwise a toast asks
			// the user to pick books first.
			if (tvTextNum.getText().equals("0")) {
				Toast.makeText(this, "购物篮还是空的...先挑一下吧", Toast.LENGTH_SHORT)
						.show();
			} else {
				Intent intent = new Intent(this, BookBasketActivity.class);
				// Launched with REQUESTCODE_BASKET_EDIT; onActivityResult only logs the codes it
				// receives.
				startActivityForResult(intent, AssociationConstant.REQUESTCODE_BASKET_EDIT);
			}
			break;
		case R.id.btn_book_fragment_release:
			windowPopup.dismiss();
			startActivity(new Intent(this, BookPublishActivity.class));
			break;
		}
	}
	
	/**
	 * 
	 * 去认证教务系统，一般是第一次的时候
	 */
	private void authenticateTeachMager()
	{
		final UserInfoSharedPreferences preferences = new UserInfoSharedPreferences(this);
		/*
		 * 检测是不是已经问过了，或者是已经认证过了，如果这两个都不存在，说明是第一次
		 */
		if(!"1".equals(new UserInfoSharedPreferences(this).getUserInfoFromLocalPreference("s0GF8NNFYp", ""))//认证过
				&&	!"1".equals(preferences.getUserInfoFromLocalPreference("DAGljagk9302", "")))//问过
		{
			MessageDialog msgDialog = new MessageDialog(this);
			msgDialog.setDialogTitle("提示");
			msgDialog.setDialogMessage("漂书提供与您的专业有关的教材信息，但是需要进行教务系统认证，现在就去认证吗？");
			msgDialog.setPosText("认证");
			
			msgDialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
				
				@Override
				public void onClick() {//去认证
					//存一下已问过，防止重复问
					preferences.putUserInfoToLocalPreference("DAGljagk9302", "1");
					CertificateDialog dialog = new CertificateDialog(BookFragmentActivity.this);
					dialog.showDialog();
				}

			});
			//不再认证
			msgDialog.setDialogNegClick(new MessageDialog.onDialogBtnNegClick() {
				@Override
				public void onClick() {
					//存一下已问过，防止重复问
					preferences.putUserInfoToLocalPreference("DAGljagk9302", "1");
				}

			});
			msgDialog.showDialog();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode:" + requestCode + " resultCode:"
				+ resultCode);
		switch (requestCode) {
		default:
			break;
		}
	}
	@Override
	public void onResume() {
		// Runs before super.onResume, so the entry text and visibility follow the latest stored
		// state each time the activity returns, including right after onCreate, when the check
		// task may not have finished yet.
		handleIsGroupBuy();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
