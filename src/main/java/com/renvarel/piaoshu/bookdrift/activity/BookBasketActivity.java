/*
 * Shows the basket from BookOrder.getTheSameOrder in a list and lets the user clear it or confirm
 * it. Confirming opens BookOrderCommitActivity with request code 100, and a RESULT_OK from that
 * screen finishes this activity with RESULT_OK. On start, two checks run in the background. A
 * stock check runs on its own thread, reports through the handler and shows a progress dialog. A
 * group-buy check decides the adapter's pricing and may show a notice. If the user confirms before
 * the group-buy check answers, isConfirmBtnClick records the tap, and the commit screen opens from
 * that check's callback.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.BookBasketAdapter;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.domain.BookOrder;
import com.renvarel.piaoshu.bookdrift.thread.ApplyGroupBuyTask;
import com.renvarel.piaoshu.bookdrift.thread.CheckIsGroupTask;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.manage.activity.ApplyClassBuyActivity;
import com.renvarel.piaoshu.manage.thread.CheckIsExistGoodsRunnable;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.Random;

/**
 * 书篓
 */
public class BookBasketActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Set by the handler on any message; the progress thread polls it to close the dialog, so it
	 * is volatile.
	 */
	private volatile boolean mCheckStatus = false;									//多线程判断标识
	/**
	 * Milliseconds between progress steps; each handler message divides it by 4, e.g. 100 becomes
	 * 25.
	 */
	private int Speed = 100;												//进度条刷新速度
	private View ll_buy_cart_header;
	View v_back;
	TextView tv_price;
	BookOrder mOrder;
	BookBasketAdapter basketAdapter;
	ListView lv_goods;
	Button btn_ack; 
	private TextView btn_clear_all;
	private UserInfoSharedPreferences preferences;
	private Dialog loadingDialog;//加载等待条
	private Dialog mUpdataDialog;
	private String mClassBuyContent; //班级购活动说明
	/**
	 * True after either callback of the group-buy check, so a confirm tap can open the commit
	 * screen at once.
	 */
	private boolean isCheckGroupBuy; //是否拉取了是否是班级购的请求数据
	private ProgressBar mProgressBar;
	/**
	 * Records a confirm tap made before the group-buy answer arrived.
	 */
	private boolean isConfirmBtnClick;
	private Thread mCheckExistGoodThread; //判断是否缺货的多线程
	private boolean isTaskComeback = false;
	private Dialog ProgressBardialog;
	private boolean isLackGoods;
	
	/**
	 * Created on the main thread, so the stock thread's messages run here, where list and toast
	 * updates are allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mCheckStatus = true;
			Speed = Speed / 4;
			
			switch (msg.what) {
			case 203:
				// Matches each basket book to the reply by book ID; the first match copies its
				// stock flag and saves it to the database, and books missing from the reply keep
				// their old flag.
				ArrayList<Book> temp = (ArrayList<Book>)msg.obj;
				for(int i = 0; i < mOrder.goodsList.size(); i++)
				{
					for(int j = 0; j < temp.size(); j++)
					{
						if(mOrder.goodsList.get(i).getBookID().equals(temp.get(j).getBookID()))
						{
							mOrder.goodsList.get(i).setIsExsitGoods(temp.get(j).getIsExsitGoods());
							AssoDBManager.getInstance(BookBasketActivity.this).modifyIsExistGood(mOrder.goodsList.get(i));
							break;
						}
					}
				}
				basketAdapter.notifyDataSetChanged();
				break;
			case 204:
			case 205:
			case 404:
				// All three codes show the same toast and leave the stock flags unchanged.
				ToastUtil.showShort(BookBasketActivity.this, "服务器出错");
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_basket_aty);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Inflated with no parent; init adds it as the list header before setting the adapter.
		ll_buy_cart_header = LayoutInflater.from(this).inflate(R.layout.header_buy_car, null);
		preferences = new UserInfoSharedPreferences(this);
		// Views are found before listeners are set and before init, which needs tv_price and
		// lv_goods.
		findViews();
		doViews();
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_title_bar_back:
			// Sends the current order back in the launching intent with RESULT_CANCELED.
			Intent data = getIntent();
			data.putExtra("order", mOrder);
			setResult(RESULT_CANCELED, data);
			finish();
			break;
		case R.id.btn_clear_all:
			if(mOrder.goodsList.size() > 0){
				new AlertDialog.Builder(this)
				.setTitle("确认清空购物车？")
		        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	AssoDBManager assoDBManager = AssoDBManager.getInstance(BookBasketActivity.this);
		            	// Clears the stored cart rows as well as the in-memory list, so both stay
		            	// empty together.
		            	assoDBManager.deleteAllBuyCar();
		            	mOrder.goodsList.clear();
		            	// Ends the cleared order, so getTheSameOrder starts a new one without the
		            	// old totals (the lists' bottom bars show its count and sum).
		            	mOrder.status = -1;
		            	mOrder = null;
		            	mOrder = BookOrder.getTheSameOrder();
		            	basketAdapter.notifyDataSetChanged();
		            	tv_price.setText("￥0.0");
		            }
		        })
		        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {}
		        })
		        .show();
			}else{
				ToastUtil.showLong(this, "购物车已空");
			}
			break;
		case R.id.btn_supermarket_basket_ack:
			// Stays true unless some book is selected (status 1) with a nonzero count; e.g. one
			// selected book with count 0 still counts as empty.
			boolean empty = true;
			for(int i = 0; i < mOrder.goodsList.size(); i++)
			{
				if(mOrder.goodsList.get(i).getSelect_status() == 1 
						&& mOrder.goodsList.get(i).getOrderNum() != 0)
				{
					empty = false;
					break;
				}
			}
			if(empty){
				Toast.makeText(this, "还没挑选东西喔，赶紧去挑选哦~~", Toast.LENGTH_SHORT).show();
				break;
			}

			// The list is non-empty here, so the flag is always assigned: true at the first
			// selected book whose stock flag is 0, false otherwise.
			for(Book goods:mOrder.goodsList)
			{
				if(goods.getIsExsitGoods() == 0 && goods.getSelect_status() == 1)																//选择提交订单时如果存在缺货的
				{
					 isLackGoods = true;
					 break;
				}
				isLackGoods = false;
			}
			if(isLackGoods)
			{
				MessageDialog dialog = new MessageDialog(this);
				dialog.setDialogMessage("您的购物车中存在缺货书籍，需要删除缺货书籍才能正常下单");
				dialog.setDialogTitle("提示");
				dialog.setCancelBtnGone();
				dialog.showDialog();
				break;
			}
			
			//生成随机订单号
			Random ran = new Random();
			StringBuilder sb = new StringBuilder();
			// Builds 17 random decimal digits, leading zeros kept, as the order's sn.
			for(int j = 0; j < 17; j++)
			{
				int temp = ran.nextInt(10);
				sb.append(temp);
			}
			mOrder.sn= sb.toString();
			Intent intent = new Intent(this,BookOrderCommitActivity.class);
			// If the group-buy answer has not arrived, only the tap is recorded; the commit screen
			// opens when the answer arrives without a notice, or from the negative button of the
			// invitation dialog.
			if(isCheckGroupBuy) startActivityForResult(intent, 100); //如果已经知道了是否是班级购
			else{
				isConfirmBtnClick = true;//点击事件标识
				loadingDialog = CommonDialog.LoadingDialogWithLogo(this);
				loadingDialog.show();//加载等待对话框
			}
			break;
		}
	}

	private void findViews() {
		tv_price = (TextView)findViewById(R.id.tv_supermarket_basket_total_price);
		btn_ack = (Button)findViewById(R.id.btn_supermarket_basket_ack);
		lv_goods = (ListView)findViewById(R.id.lv_supermarket_basket_shopping_list);
		v_back = findViewById(R.id.ibtn_title_bar_back);
		btn_clear_all = (TextView) findViewById(R.id.btn_clear_all);
		
	}
	

	private void doViews() {
		btn_clear_all.setOnClickListener(this);
		v_back.setOnClickListener(this);
		btn_ack.setOnClickListener(this);
	}
	
	//隐藏软键盘
	private void HideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the window of the view that has focus.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
	
	private void init() {
		mOrder = BookOrder.getTheSameOrder();
		// Starts the adapter in group-buy pricing only if the last stored group-buy answer was
		// "1"; the live check may change it later.
		if(preferences.getUserInfoFromLocalPreference("AGklajgJIG32","").equals("1")){
			basketAdapter = new BookBasketAdapter(this, mOrder, tv_price,true);
		}else{
			basketAdapter = new BookBasketAdapter(this, mOrder, tv_price,false);
		}
		// The adapter is handed a reference to itself.
		basketAdapter.setmAdapter(basketAdapter);
		lv_goods.addHeaderView(ll_buy_cart_header);
		lv_goods.setAdapter(basketAdapter);	
		// Both checks start here; the stock check also opens the progress dialog.
		checkIsExistGoods();
		checkIsGroupBuy();
	}

	/**
	 * 数据初始化完成后查询是否缺货
	 */
	private void checkIsExistGoods()
	{
		// With an empty basket no dialog or thread is started, so the progress dialog never
		// appears.
		if(mOrder.goodsList.size() > 0)
		{
			initProgessDialog();
			// Avoids starting a second stock thread while one is still running.
			if(mCheckExistGoodThread == null || !mCheckExistGoodThread.isAlive())
			{
				mCheckExistGoodThread = new Thread(new CheckIsExistGoodsRunnable(mOrder, handler));
				mCheckExistGoodThread.start();
			}
		}
	}
	
	/**
	 * 查询是否属于班级购
	 */
	private void checkIsGroupBuy() {
		new CheckIsGroupTask(this, new CheckIsGroupTask.OnTaskReturn(){

			@Override
			public void onSuccess(String is_group_buy, String content, String contact_name, String major_class) {
				// Dismisses the wait dialog that a confirm tap may have opened.
				if(loadingDialog!=null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				String lastIsGroupBuy = preferences.getUserInfoFromLocalPreference("AGklajgJIG32", "");
				MessageDialog dialog = new MessageDialog(BookBasketActivity.this);
				boolean noticeShown = false;
				switch (is_group_buy)
				{
				case "0":
					// For "0", the invitation shows only if the previous answer was also "0" and
					// the other preference is not "1"; its text is fetched once, then reused from
					// mClassBuyContent.
					if(lastIsGroupBuy.equals("0") && !"1".equals(preferences.getUserInfoFromLocalPreference("ag6AGga335", "")))
					{
						noticeShown = true;
						if(mClassBuyContent == null)
						{
							getGroupContent();
						}else{
							initMessageDialog();
						}
					}
					basketAdapter.setIsGroupBuy(false);
					break;
				case "1":
					// For "1", the notice shows only on a change from "0"; an empty previous value
					// shows nothing, and group-buy pricing is turned on either way.
					if(lastIsGroupBuy.equals("0"))
					{
						noticeShown = true;
						dialog.setDialogTitle("提示");
						dialog.setDialogMessage("我们发现您有资格参与班级购活动，购买图书有优惠，请确认价格");
						dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
							
							@Override
							public void onClick() {
								basketAdapter.setIsGroupBuy(true);
							}
						});
						dialog.showDialog();
					}
					basketAdapter.setIsGroupBuy(true);
					break;
				case "2":
				case "3":
					// For "2" or "3", the notice shows only after a previous "1", and pricing
					// switches off only when either button is pressed. Any other value changes
					// nothing.
					if(lastIsGroupBuy.equals("1"))
					{
						noticeShown = true;
						dialog.setDialogTitle("提示");
						dialog.setDialogMessage("班级购”优惠活动已经结束，请再次确认图书价格");
						dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
							
							@Override
							public void onClick() {
								basketAdapter.setIsGroupBuy(false);
							}
						});
						dialog.setDialogNegClick(new MessageDialog.onDialogBtnNegClick() {
							
							@Override
							public void onClick() {
								basketAdapter.setIsGroupBuy(false);
							}
						});
						dialog.showDialog();
					}		
					break;
			}
				preferences.putUserInfoToLocalPreference("AGklajgJIG32", is_group_buy);
				preferences.putUserInfoToLocalPreference("JGG73832giAG", content);
				isCheckGroupBuy = true;
				// A pending confirm opens the commit screen here only when no notice was shown.
				if(isConfirmBtnClick && !noticeShown) {
					startActivityForResult(new Intent(BookBasketActivity.this, BookOrderCommitActivity.class), 100);
				}
			}

			@Override
			public void onError(String errorStr) {
				if(loadingDialog!=null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// A failed check still counts as answered, so a pending confirm goes on; pricing
				// and stored values stay as they were.
				isCheckGroupBuy = true;
				if(isConfirmBtnClick) {
					startActivityForResult(new Intent(BookBasketActivity.this, BookOrderCommitActivity.class), 100);
				}
			}
		}).execute();
	}

	private void initMessageDialog() {
		
		MessageDialog dialog = new MessageDialog(this);
		dialog.setDialogMessage(mClassBuyContent);
		// The positive button opens the group-buy application; the negative one continues to a
		// pending order commit.
		dialog.setPosText("申请");
		dialog.setDialogTitle("提示");
		dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
			
			@Override
			public void onClick() {
				Intent intent = new Intent(BookBasketActivity.this, ApplyClassBuyActivity.class);
				startActivity(intent);
			}
		});
		dialog.setDialogNegClick(new MessageDialog.onDialogBtnNegClick() {
			
			@Override
			public void onClick() {
				if(isConfirmBtnClick) {
					Intent intent = new Intent(BookBasketActivity.this, BookOrderCommitActivity.class);
					startActivityForResult(intent, 100);
				}
			}
		});
		dialog.showDialog();
	
	}


	private void getGroupContent() {
		// Requests the group-buy description; onFail does nothing, so no invitation appears in
		// that case.
		new ApplyGroupBuyTask(HXSDKHelper.getInstance().getHXId(), 1, this, new ApplyGroupBuyTask.OnApplyGroupBuyResponse() {

			@Override
			public void onSuccess(String result) {
			mClassBuyContent = result;
			initMessageDialog();
			}

			@Override
			public void onFail(String result) {
			}	
		}).execute();		//拉取班级购的活动说明
	}

	@Override
	public void onResume() {
	
		super.onResume();
		// Analytics page tracking is paired here and in onPause under the page name
		// "SplashScreen".
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen"); 
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Removes books with a zero count; i-- rechecks the slot the next book moved into. E.g.
		// counts [0,0,2] become [0,2], then [2].
		for(int i = 0; i < mOrder.goodsList.size(); i++)
		{
			if(mOrder.goodsList.get(i).getOrderNum() == 0)
			{
				mOrder.goodsList.remove(i);
				i--;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key returns RESULT_CANCELED without the order extra that the title-bar
		// back adds.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
			setResult(RESULT_CANCELED);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case 100:
			// -1 is RESULT_OK, so a completed commit finishes the basket too.
			if(resultCode == -1){
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	
	private void initProgessDialog() {
		View v = LayoutInflater.from(this).inflate(R.layout.loading_dialog_with_progressbar, null);
		LinearLayout llayout = (LinearLayout) v.findViewById(R.id.loading_dialog_with_pro);
		// A new dialog is built on each call, and the dialog can't be closed by touching outside
		// it.
		ProgressBardialog = new Dialog(this, R.style.loading_dialog);
		ProgressBardialog.setCanceledOnTouchOutside(false);
		ProgressBardialog.setContentView(llayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		ProgressBardialog.show();
		mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar2);
		/**
		 * 进度条线程
		 */
		new Thread(new Runnable() {
			public void run() {
				int i = 0;
				if (mProgressBar != null) {
					// Advances one percent per step at the current Speed, e.g. 40 steps at 100 ms
					// (4 s) and then 60 at 25 ms (1.5 s) once the stock answer arrives.
					while (mProgressBar.getProgress() != 100) {
						try {
							Thread.sleep(Speed); // 每次刷新间隔
						} catch (Exception e) {
							Log.e("BookBasketActivity", e.getMessage());
						}
						mProgressBar.setProgress(++i);
					}
					// Waits until the handler sets mCheckStatus, so the dialog stays up after the
					// bar reaches 100 until the stock check has answered.
					while (true) { /* 等到缺货查询返回后才关闭进度条 */
						if (mCheckStatus == true) {
							if (ProgressBardialog != null && ProgressBardialog.isShowing()) {
								ProgressBardialog.dismiss();
							}
							break;
						}
						// Polls the flag every 10 ms.
						android.os.SystemClock.sleep(10);
					}
				}
			}
		}).start();
	}

}
