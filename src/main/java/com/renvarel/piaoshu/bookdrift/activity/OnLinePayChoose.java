/*
 * Lets the user pay the price passed in the "pay_price" extra by WeChat or Alipay. On commit,
 * payThread posts user, channel, price and the "pay_sn" extra to the charge endpoint, then hands
 * the reply to PayUtil. Replies come back two ways: mHandler receives messages, and for WeChat a
 * MessageReceiver catches a broadcast. Both paths call onActivityResult with REQUEST_CODE_PAYMENT.
 * On success it clears the bought books from the cart database and opens OrderAfterPayActiviy. The
 * loading dialog dl and commitBtn's clickability are shared UI state: commit sets them, and the
 * reply handlers reset them.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ScaleXSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.domain.BookOrder;
import com.renvarel.piaoshu.bookdrift.util.PayUtil;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnLinePayChoose extends Activity implements View.OnClickListener{
	
	/**
	 * The two boxes work as a radio pair; they are switched only from code in onClick, never by
	 * tapping the boxes themselves.
	 */
	private CheckBox weChatCB,ailCB;
	private RelativeLayout weChatRL,ailRL;
	private TextView totalPayTv1,totalPayTv2;
	private ImageButton backBtn;
	private Button commitBtn;
	private String totalPay;
	private Intent intent;
	private Context mContext;
	private Dialog dl;
	private IWXAPI iwxapi;
	
	private MessageReceiver messageReceiver;
	
	/**
	 * Parallel arrays filled on each commit and read by payThread; entry i of paramsName names the
	 * POST field whose value is entry i of paramsValue.
	 */
	private String paramsName[],paramsValue[];
	
	/**
	 * Tags payment results that this class passes to onActivityResult itself, from both mHandler
	 * and MessageReceiver.
	 */
	private static int REQUEST_CODE_PAYMENT = 1;
	
	private final int RIGHT = 1;
	/**
	 * ERROR equals 2, the literal that payThread sends for a failed WeChat charge request.
	 */
	private final int ERROR = 2;
	private final int PAY_FLAG = 3;
	private final int WX_UNISTALL = 4;
	private final int WX_UNSUPPORT = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_pay_choose);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		iwxapi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
		//将该app注册到微信
		iwxapi.registerApp("WX_APP_ID_PLACEHOLDER");
		mContext = this;
		// Kept for initView and the commit step, which both read extras from it; both assume
		// getExtras() is non-null.
		intent = getIntent();
		initView();
		
	}
	
	private void initView(){
		weChatCB = (CheckBox) findViewById(R.id.pay_wx_cb);
		weChatRL = (RelativeLayout) findViewById(R.id.pay_wx_rl);
		ailCB = (CheckBox) findViewById(R.id.pay_ali_cb);
		ailRL = (RelativeLayout) findViewById(R.id.pay_ali_rl);
		totalPayTv1 = (TextView) findViewById(R.id.online_pay_total_tv);
		totalPayTv2 = (TextView) findViewById(R.id.online_pay_total_tv2);
		totalPayTv2.getPaint().setFakeBoldText(true);
		backBtn = (ImageButton) findViewById(R.id.ibtn_title_bar_back);
		commitBtn = (Button) findViewById(R.id.pay_commit_btn);
		
		// The price string is never parsed; it is shown as-is and later sent unchanged as the
		// pay_price parameter.
		totalPay = (String) intent.getExtras().getString("pay_price");
		totalPayTv1.setText("书单总价￥" + totalPay);
		totalPayTv2.setText("￥" + totalPay);
		String totalPayStr = totalPayTv2.getText().toString();
		SpannableString span = new SpannableString(totalPayStr);
		// Stretches every character of the large label to double width; for "￥12.50", all six
		// characters are widened.
		span.setSpan(new ScaleXSpan(2), 0, totalPayStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		totalPayTv2.setText(span);
		
		weChatRL.setOnClickListener(this);
		ailRL.setOnClickListener(this);
		// With the boxes not clickable, taps fall through to the row listeners, which keep at most
		// one box checked.
		weChatCB.setClickable(false);
		ailCB.setClickable(false);
		commitBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_title_bar_back:
			// Cancelling needs confirmation; on confirm the caller gets RESULT_OK and this screen
			// closes.
			MessageDialog dialog = new MessageDialog(mContext);
			dialog.setDialogMessage("确定要取消订单吗？");
			dialog.setDialogTitle("提示");
			dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
				
				@Override
				public void onClick() {
					setResult(RESULT_OK);
		            finish();
				}
			});
			dialog.showDialog();
			
			break;
		case R.id.pay_wx_rl:
		case R.id.pay_wx_cb:
			// Tapping the row that is already selected changes nothing, so a choice can be
			// switched but never cleared.
			if (!weChatCB.isChecked()) {
				weChatCB.setChecked(true);
				ailCB.setChecked(false);
			}
			break;
		case R.id.pay_ali_rl:
		case R.id.pay_ali_cb:
			if (!ailCB.isChecked()) {
				ailCB.setChecked(true);
				weChatCB.setChecked(false);
			}
			break;
		case R.id.pay_commit_btn:
			 // The loading dialog and the disabled button block a second submit until mHandler
			 // handles a reply.
			 dl = CommonDialog.LoadingDialogWithLogo(mContext);
			dl.show();
			commitBtn.setClickable(false);
			paramsName = new String[] { "user_no", "channel", "pay_price",
					"pay_sn" };
			// user_no is read from local preferences under that key and defaults to an empty
			// string.
			String user_no = new UserInfoSharedPreferences(mContext)
					.getUserInfoFromLocalPreference("21F76EoHv5tKWSMW", "");
			// The channel is "wx" only when WeChat is checked; in every other case it is "alipay".
			String second_params = weChatCB.isChecked() ? "wx" : "alipay";
			Log.i("L","amount>>" + totalPay);
			// The order must match paramsName: user_no, channel, pay_price, pay_sn.
			paramsValue = new String[] { user_no, second_params, totalPay, intent.getExtras().getString("pay_sn")};  
			new Thread(payThread).start();
			break;

		default:
			break;
		}
	}
	

	/**
	 * Created on the main thread, so it handles messages on the UI thread. Every message first
	 * closes the loading dialog and re-enables commit, whatever its code.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dl != null && dl.isShowing()) {
				dl.dismiss();
			}
			commitBtn.setClickable(true);
		    switch (msg.what) {
	        case PAY_FLAG: {
				// msg.obj is expected to be a map holding the "result" and "resultStatus" keys.
				HashMap<String, String> payResult = new HashMap<>((Map) msg.obj);
	            // 同步返回需要验证的信息
	            String resultInfo = payResult.get("result");
	            String resultStatus = payResult.get("resultStatus");
	            // 判断resultStatus 为9000则代表支付成功
	            if (TextUtils.equals(resultStatus, "9000")) {
	            	Intent intent = new Intent();
	            	intent.putExtra("pay_result", "success");
	        		onActivityResult(REQUEST_CODE_PAYMENT, RESULT_OK, intent);
	            } else {
	            	Intent intent = new Intent();
	        		onActivityResult(REQUEST_CODE_PAYMENT, RESULT_CANCELED, intent);
	            }
	            break;
	        }
	        case ERROR:
	        	ToastUtil.showShort(mContext, "支付失败");
	        	break;
	        case WX_UNISTALL:
	        	Toast.makeText(mContext, "请先安装微信", Toast.LENGTH_SHORT).show();
	        	// The dialog was already dismissed at the top of handleMessage, so this check
	        	// normally finds it closed.
	        	if (dl.isShowing()) {
	        		dl.dismiss();
	        	}
	        	break;
	        case WX_UNSUPPORT:
	        	Toast.makeText(mContext, "当前版本不支持微信支付，请先更新微信", Toast.LENGTH_SHORT).show();
	        	if (dl.isShowing()) {
	        		dl.dismiss();
	        	}
	        	break;
	        default:
	            break;
	    }
		}
	};
	
	
	
	/**
	 * Runs on a worker thread and reads the checkbox state there. The Alipay branch passes the raw
	 * server reply and mHandler to PayUtil.startAliPay. The WeChat branch first screens the reply
	 * for failure.
	 */
	Runnable payThread = new Runnable() {
		
		@Override
		public void run() {
			if (ailCB.isChecked()) {
				String result = new HttpUtil()
				.requestByPostEncode(paramsName, paramsValue,
						"http://app.example/piaoshu1/index.php/book_c/book_getChargeV3");
				Log.i("AliPay>>>", result);
				PayUtil.startAliPay(OnLinePayChoose.this, result, mHandler);
			}else if (weChatCB.isChecked()) {
				try{
				String result = new HttpUtil()
						.requestByPostEncode(paramsName, paramsValue,
								"http://app.example/piaoshu1/index.php/book_c/book_getChargeV3");
				Log.i("WXPay>>>", result);
				// For example, an empty reply or "ERROR ..." becomes message 2, which shows the
				// 支付失败 toast.
				if ("".equals(result) || result.contains("ERROR")) {
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
				} else {
					// The receiver is registered before WeChat pay starts, so the result broadcast
					// is not missed.
					registerMessageReceiver();
					PayUtil.startWXPay(mHandler, result, iwxapi);
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
		
	public void registerMessageReceiver() {
		// Any earlier receiver is dropped first, so repeated commits leave exactly one registered.
		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);
		}
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.piaoshu.wx.msg.send");
		// From API 33 the receiver is registered as not exported, so only broadcasts from within
		// this app reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(messageReceiver, filter);
		}

	}
	
	protected void onDestroy() {
		super.onDestroy();
		if (messageReceiver!=null) {
			unregisterReceiver(messageReceiver);
		}
	}

	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing resultCode defaults to 0, which equals RESULT_CANCELED. On RESULT_OK, the
			// broadcast intent itself must carry the "pay_result" extra.
			int code = intent.getIntExtra("resultCode", 0);
			onActivityResult(REQUEST_CODE_PAYMENT, code, intent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    if(dl != null && dl.isShowing()){
	    	dl.dismiss();
	    }
	    // Any other request code is ignored after the dialog is dismissed.
	    if (requestCode == REQUEST_CODE_PAYMENT) {
	        if (resultCode == RESULT_OK) {
	            String result = data.getExtras().getString("pay_result");
	            Log.i("L","result>>> " + result);
	            /*
	             * 这里根据支付的结果给出响应的提示
	             */
	            if ("success".equals(result)) {
	            	setResult(RESULT_OK);
	                Toast.makeText(this, "交易成功", Toast.LENGTH_SHORT).show();
	            	AssoDBManager assoDBManager = AssoDBManager.getInstance(OnLinePayChoose.this);
	            	// Only books in the shared BookOrder whose select_status is 1 are removed from
	            	// the cart database; unselected cart items stay.
	            	BookOrder order = BookOrder.getTheSameOrder();
	            	List<Book> bookList = order.goodsList;
	            	for (Book book : bookList) {
						if (book.getSelect_status() == 1) {
							assoDBManager.deleteBuyCarItem(book.getBookID());
						}
					}
	            	// The paid amount is passed under PAY_MONEY. Finishing afterwards keeps Back
	            	// from returning to this payment screen.
	            	Intent intent = new Intent(OnLinePayChoose.this,OrderAfterPayActiviy.class);
	            	intent.putExtra(OrderAfterPayActiviy.PAY_MONEY, totalPay);
	            	startActivity(intent);
	            	finish();
	            }

	            else if ("cancel".equals(result)) {
	            	// A "cancel" result, like RESULT_CANCELED below, reattaches the commit
	            	// listener so the user can pay again.
	            	commitBtn.setOnClickListener(this);
	            }
	        }
	        else if (resultCode == RESULT_CANCELED) {
	            Toast.makeText(this, "User canceled", Toast.LENGTH_SHORT).show();
	            commitBtn.setOnClickListener(this);
	        }
	        
	    }

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key shows the same confirmation as the title-bar button. super.onKeyDown is
		// skipped, so the screen stays open until the user confirms.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MessageDialog dialog = new MessageDialog(mContext);
			dialog.setDialogMessage("确定要取消订单吗？");
			dialog.setDialogTitle("提示");
			dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
				
				@Override
				public void onClick() {
					setResult(RESULT_OK);
		            finish();
				}
			});
			dialog.showDialog();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void onResume() {
		super.onResume();
		// Umeng page tracking here reports the page name "SplashScreen".
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

}
