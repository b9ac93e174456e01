/*
 * Shows the confirmation screen for a bookstore order. It sums the selected books of the shared
 * BookOrder into a count and a total, shows the delivery address saved for the current user, and
 * submits the order. onCreate builds the views and the price once. Each onResume reloads the saved
 * address, shows the loading dialog and starts BookCommitInfoThread, whose reply reaches the
 * handler. Pressing commit copies the address and school code onto the order and starts
 * BookCommitOrderThread. The same handler closes the dialogs and, on success, opens
 * OnLinePayChoose for a result that decides whether this screen ends with RESULT_OK.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.SubmitOrderAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.domain.BookOrder;
import com.renvarel.piaoshu.bookdrift.thread.BookCommitInfoThread;
import com.renvarel.piaoshu.bookdrift.thread.BookCommitOrderThread;
import com.renvarel.piaoshu.chatmain.activity.WebViewActivity;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.PermissionUtil;
import com.renvarel.piaoshu.common.util.SharedPreferencesUtils;
import com.renvarel.piaoshu.manage.activity.OrderAddrChooseActivity;
import com.renvarel.piaoshu.manage.domain.Address;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BookOrderCommitActivity extends Activity {
	
	private TextView tv_supermarket_order_committer;
	/**
	 * Formats the total with at least one integer digit and exactly one decimal, so a total of 23
	 * shows as "23.0" and 0.5 as "0.5".
	 */
	private DecimalFormat decimalFormat;
	// 返回
	View v_back;
	View llyt_tip;
	View rlyt_distribution;
	TextView tv_toAddress;
	TextView tv_toTelephone;
	ImageView btn_change;
	
	// 提示信息
	TextView tv_tip;
	
	// 订单提交加载界面
	Dialog mCommitingDialog;
	/**
	 * Shown on every onResume while BookCommitInfoThread runs; the handler closes it, together
	 * with the commit dialog, on any message.
	 */
	Dialog mLoadingDialog;
	
	View btn_commit;
	boolean hasNightGoods = false;
	// 收货地址
	private Address mAddress;
	
	/**
	 * Kept so a tap on commit while a submission is still running starts no second thread.
	 */
	Thread orderCommitThread;
	Thread getCommitInfoThread;
	
	String mIMEI;

	static int REQUEST_CODE_PAYMENT = 1;
	
	/**
	 * The shared order from BookOrder.getTheSameOrder(). Its goodsList feeds the list and price,
	 * and user_no, address and school_sn are filled in on this screen before submission.
	 */
	BookOrder mOrder;
	// 用户选择地址
	private SharedPreferencesUtils choose_address;
	
	
	/**
	 *  书店商品订单提交
	 */
	private ListView lv_buy_order;

	private List<Book> orderLists;
	private SubmitOrderAdapter submitOrderAdapter;
	private TextView tv_order_num;
	private TextView tv_price;
	private TextView tv_order_declare;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_order_commit_aty);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Address choices are kept per user: the preferences file name ends with the current HX
		// id, so initAddressInfo reads only this user's saved address.
		choose_address = new SharedPreferencesUtils(this,"choose_address"+HXSDKHelper.getInstance().getHXId());
		findViews();
		init();
	}
	
	private void findViews(){
				
		// 收货人
		tv_supermarket_order_committer = (TextView) findViewById(R.id.tv_supermarket_order_committer);
		// 返回按钮
		v_back = findViewById(R.id.ibtn_title_bar_back);
		// 付款小提示
		llyt_tip = findViewById(R.id.llyt_supermarket_order_commit_tip);
		// 校内配送
		rlyt_distribution = findViewById(R.id.rlyt_supermarket_order_commit_distribution);
		tv_toAddress = (TextView) findViewById(R.id.tv_supermarket_order_commit_to_address);
		tv_toTelephone = (TextView) findViewById(R.id.tv_supermarket_order_commit_to_telephone);
		btn_change = (ImageView) findViewById(R.id.btn_supermarket_order_commit_change);
		// 校内配送提示信息
		tv_tip = (TextView) findViewById(R.id.tv_supermarket_order_commit_tip);
		
		btn_commit = findViewById(R.id.btn_supermarket_order_commit);
		/**
		 *  书店商品订单提交
		 */
		lv_buy_order = (ListView) findViewById(R.id.lv_buy_order);
		
		tv_order_num = (TextView) findViewById(R.id.tv_order_num);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_order_declare = (TextView) findViewById(R.id.tv_order_declare);
		
		orderLists = new ArrayList<Book>();
		
		// Only books with select_status 1 are listed and priced; the rest of goodsList stays off
		// this screen.
		mOrder = BookOrder.getTheSameOrder();
		double price = 0;
		for (Book book : mOrder.goodsList) {
			if (book.getSelect_status() == 1) {
				orderLists.add(book);
				UserInfoSharedPreferences mPreference = new UserInfoSharedPreferences(BookOrderCommitActivity.this);
				// A stored value of "1" under this key prices every line at the group price; any
				// other value, including the empty default, uses the current price. Example: a
				// book with group price 8.5 and order count 2 adds 17.0.
				String key = mPreference.getUserInfoFromLocalPreference("AGklajgJIG32", "");
				// 为"1"时按团购价计算
				if (key.equals("1")) {
					price += book.getBook_group_price()* book.getOrderNum();
				} else {
					price += book.getBookCurrentPrice()* book.getOrderNum();
				}
				
			}
		}
		
		submitOrderAdapter = new SubmitOrderAdapter(orderLists, BookOrderCommitActivity.this);
		lv_buy_order.setAdapter(submitOrderAdapter);
		// Counts list entries, not the sum of their order quantities, so three copies of one book
		// show as 1.
		tv_order_num.setText("共" + orderLists.size() + "件");
		
		decimalFormat = new DecimalFormat("#0.0");
		tv_price.setText("￥" + decimalFormat.format(price));
		
	}
	
	private void init() {
		
		// Two separate dialogs let the commit spinner and the info-loading spinner be shown
		// independently; the handler closes whichever is open.
		mCommitingDialog = CommonDialog.LoadingDialogWithLogo(this);
		mLoadingDialog = CommonDialog.LoadingDialogWithLogo(this);
		
		mOrder = BookOrder.getTheSameOrder();
		mOrder.user_no = HXSDKHelper.getInstance().getHXId();
	
		//返回按钮
		v_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 选择配送地址点击监听器
		View.OnClickListener chooseDistributionListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookOrderCommitActivity.this,
						OrderAddrChooseActivity.class);
				startActivity(intent);
			}
		};

		// The address row and the empty-address tip share this listener. The chooser is started
		// without a result, so a new choice is picked up by initAddressInfo in the next onResume.
		rlyt_distribution.setOnClickListener(chooseDistributionListener);
		
		llyt_tip.setOnClickListener(chooseDistributionListener);
		
		// 提交按钮监听
		btn_commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOrder.address = mAddress;

				// mAddress is rebuilt in onResume, and an empty address_id there means no address
				// has been saved yet, so nothing is sent.
				if("".equals(mAddress.getAddress_id())){
					Toast.makeText(BookOrderCommitActivity.this, "请先选择配送信息", Toast.LENGTH_SHORT).show();
				}else{
					// Submission is skipped while an earlier one is still alive, so repeated taps
					// send one order.
					if(orderCommitThread == null || !orderCommitThread.isAlive()){
						mCommitingDialog.show();
						UserInfoSharedPreferences sp = new UserInfoSharedPreferences(BookOrderCommitActivity.this);
						// The school code is read from local user preferences at the moment of
						// submission; if none is stored, the empty default goes out as school_sn.
						String thisSchoolCode = sp.getUserInfoFromLocalPreference("jdkaHFDe25", "");
						mOrder.school_sn = thisSchoolCode;
						orderCommitThread = new BookCommitOrderThread(mOrder,BookOrderCommitActivity.this,handler);
						orderCommitThread.start();
					}
				}
			}
		});
		
		// 查看订单声明
		tv_order_declare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookOrderCommitActivity.this,
						WebViewActivity.class);
				// WebViewActivity gets the page address in the "content" extra and the heading in
				// "title".
				intent.putExtra("title", "订单说明");
				intent.putExtra("content", "http://bookshop.example/web/order_detail_tips.html");
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Rebuilds mAddress from the per-user preferences, with every field defaulting to an empty
	 * string. With no address_id, the row is hidden and the tip prompting a choice is shown.
	 * Otherwise the row shows the name, school district and phone.
	 */
	private void initAddressInfo(){
		String phone_num = (String) choose_address.get("address_phone", "");
		String address_one = (String) choose_address.get("address_one","");
		String address_two = (String) choose_address.get("address_two","");
		String address_three = (String) choose_address.get("address_three","");
		String school_district = (String) choose_address.get("address_school_district","");
		String address_id = (String) choose_address.get("address_id","");
		String address_user_name = (String) choose_address.get("address_user_name","");
		
		mAddress = new Address();
		mAddress.setName(address_user_name);
		mAddress.setSchool_district(school_district);
		mAddress.setPhone_num(phone_num);
		mAddress.setAddress_id(address_id);
		mAddress.setAddress_one(address_one);
		mAddress.setAddress_two(address_two);
		mAddress.setAddress_three(address_three);
		
		if(address_id.equals("")){
			rlyt_distribution.setVisibility(View.GONE);
			llyt_tip.setVisibility(View.VISIBLE);
		}else{
			rlyt_distribution.setVisibility(View.VISIBLE);
			llyt_tip.setVisibility(View.GONE);
			tv_supermarket_order_committer.setText(address_user_name);
			tv_toAddress.setText(school_district);
			tv_toTelephone.setText(phone_num);
		}
	}
	
	/**
	 * Runs on the main thread and receives replies from both worker threads. Every message first
	 * closes any open dialog, then what picks the action: 41 carries HTML freight text for the
	 * tip, 43 a success text plus pay_price and pay_sn in its data bundle, and 44 a failure text.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			if(mCommitingDialog.isShowing() && BookOrderCommitActivity.this != null){
				mCommitingDialog.dismiss();
			}
			if(mLoadingDialog.isShowing() && BookOrderCommitActivity.this != null){
				mLoadingDialog.dismiss();
			}
			switch(msg.what){
			case AssociationConstant.JSON_EXCEPTION:
				Toast.makeText(BookOrderCommitActivity.this, "JSON_EXCEPTION", Toast.LENGTH_SHORT).show();
				break;
			// 获取提交信息成功
			case 41:
				String freight = (String) msg.obj;
				tv_tip.setText(Html.fromHtml(freight));
				break;
			// 订单提交成功，进入支付方式选择
			case 43:
				// Marks the shared order with status -1 before the payment screen opens.
				mOrder.status = -1;
				String info = (String) msg.obj;
				Toast.makeText(BookOrderCommitActivity.this, info, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(BookOrderCommitActivity.this,OnLinePayChoose.class);
				Bundle bundle = new Bundle();
				bundle.putString("pay_price",msg.getData().getString("pay_price"));
				bundle.putString("pay_sn",msg.getData().getString("pay_sn"));
				intent.putExtras(bundle);
				// Request code 100 is the one onActivityResult handles.
				startActivityForResult(intent, 100);
				break;
			// 订单提交失败
			case 44:
				info = (String) msg.obj;
				Toast.makeText(BookOrderCommitActivity.this, info, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate and on every return, including from the address chooser, so the
		// address and the submission info are refreshed each time; the dialog stays up until the
		// handler gets the thread's message.
		mLoadingDialog.show();
		initAddressInfo();
		new BookCommitInfoThread(this,handler).start();
		// Page tracking started here is ended in onPause, keeping the two calls paired.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from the payment screen closes this screen; RESULT_OK is passed back only
		// when the payment screen returned it.
		if(requestCode == 100){
			if(resultCode == RESULT_OK){
				setResult(RESULT_OK);
			}
			finish();
		}
	}
	
	public final static int READ_PHONE_STATE = 2;
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked. An empty array, which Android delivers when the
        // request is interrupted, counts as denied. The outcome is passed on to the PermissionUtil
        // singleton.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.getInstance().afterPermissionAllowed();
        } else {
            PermissionUtil.getInstance().afterPermissionDenied();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
	
}
