/*
 * Lets the user top up account cash through one of two payment channels: it posts an order to a
 * server and hands the reply to PayUtil. The amount arrives as the intent extra "pay_price" in
 * fen, and it is shown and sent in yuan. The commit click fills paramsName and paramsValue and
 * then starts payThread on a background thread. Alipay outcomes and errors come back as mHandler
 * messages, and WeChat outcomes come back as a broadcast caught by MessageReceiver. Both paths end
 * in onActivityResult, which on success adds the amount to a locally stored balance and finishes.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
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
import com.renvarel.piaoshu.bookdrift.util.PayUtil;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class BookCashInActivity extends Activity implements View.OnClickListener {

	/**
	 * Created and registered in onCreate, then handed to PayUtil.startWXPay.
	 */
	private IWXAPI api;

	private ImageButton backBtn;
	private RelativeLayout weChatRL, ailRL;
	private CheckBox weChatCB, ailCB;
	private Button commitBtn;
	private TextView totalPayTv2;
	/**
	 * Raw price extra in fen, kept as a string and parsed again on success to credit the local
	 * balance.
	 */
	private String totalPay;

	/**
	 * Parallel arrays for the POST body, where name i pairs with value i. They are rebuilt on each
	 * commit click and read by payThread on another thread.
	 */
	private String[] paramsName, paramsValue;
	private Intent intent;
	private MessageReceiver messageReceiver;
	/**
	 * Both mHandler and MessageReceiver pass this code to onActivityResult, which acts only on it.
	 */
	private static int REQUEST_CODE_PAYMENT = 1;
	private Context mContext;
	private float totalPayFloat;
	Runnable payThread;

	/**
	 * Loading dialog shown on commit and dismissed by mHandler, onActivityResult or onResume.
	 */
	private Dialog dl;

	/**
	 * msg.what codes handled by mHandler; only PAY_FLAG carries a payload, the Alipay result map
	 * in msg.obj.
	 */
	private final int ERROR = 2;

	// aip payment series
	private final int PAY_FLAG = 3;

	private final int WX_UNISTALL = 4;
	private final int WX_UNSUPPORT = 5;

	/**
	 * Built on the main thread during construction, so the no-arg Handler binds to its looper.
	 * Every message first dismisses the loading dialog and re-enables commit, so any outcome
	 * allows a retry.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (null != dl && dl.isShowing()) {
				dl.dismiss();
			}
			commitBtn.setClickable(true);
			switch (msg.what) {

			case ERROR:
				commitBtn.setClickable(true);
				ToastUtil.showShort(mContext, "充值失败");
				break;

			// alipament series
			case PAY_FLAG: {
				// The map is copied and read by the keys "result" and "resultStatus".
				Map<String, String> map = (Map<String, String>) msg.obj;
				HashMap<String, String> result = new HashMap<String, String>(
						map);
				String resultInfo = result.get("result");
				String resultStatus = result.get("resultStatus");
				Log.i("Alipay", resultInfo);

				// Only status "9000" counts as paid. It becomes a RESULT_OK intent with pay_result
				// "success", so crediting shares the WeChat path. Any other status becomes
				// RESULT_CANCELED.
				if (TextUtils.equals(resultStatus, "9000")) {// 9000--支付成功
					Intent intent = new Intent();
					intent.putExtra("pay_result", "success");
					onActivityResult(REQUEST_CODE_PAYMENT, Activity.RESULT_OK,
							intent);
				} else {
					Intent intent = new Intent();
					onActivityResult(REQUEST_CODE_PAYMENT,
							Activity.RESULT_CANCELED, intent);
				}
				break;
			}

				// wechatpayment series
			case WX_UNISTALL: {
				Toast.makeText(mContext, "请先安装微信", Toast.LENGTH_SHORT).show();
				if (dl.isShowing()) {
					dl.dismiss();
				}
				break;
			}
			case WX_UNSUPPORT: {
				Toast.makeText(mContext, "当前版本不支持微信支付，请先更新微信", Toast.LENGTH_SHORT)
						.show();
				if (dl.isShowing()) {
					dl.dismiss();
				}
				break;
			}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_cash_in);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		api = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID");
		// Registers with WeChat before any startWXPay call uses api.
		api.registerApp("YOUR_WECHAT_APP_ID");

		mContext = this;
		intent = this.getIntent();

		// initView reads the launch extras, so intent must be set first.
		initView();
	}

	private void initView() {

		payThread = new Runnable() {

			@Override
			public void run() {
				// Channel comes from the checkboxes, matching the channel value already placed in
				// paramsValue; the Alipay box is tested first.
				if (ailCB.isChecked()) {
					String result = new HttpUtil()
							.requestByPostEncode(
									paramsName,
									paramsValue,
									"http://payments.example/index.php/users_c/user_getCashChargeV3");
					Log.i("AliPay>>>", result);
					PayUtil.startAliPay(BookCashInActivity.this, result,
							mHandler);
				} else if (weChatCB.isChecked()) {
					try {
						String result = new HttpUtil()
								.requestByPostEncode(
										paramsName,
										paramsValue,
										"http://payments.example/index.php/users_c/user_getCashChargeV3");
						Log.i("WXPay>>>", result);
						// An empty reply or one containing "ERROR" is posted as ERROR, which shows
						// a failure toast.
						if ("".equals(result) || result.contains("ERROR")) {
							// 错误；
							Message msg = new Message();
							msg.what = ERROR;
							mHandler.sendMessage(msg);
						} else {
							// The receiver is registered before WeChat is launched so its result
							// broadcast can be caught; repeat calls do nothing.
							registerMessageReceiver();
							PayUtil.startWXPay(mHandler, result, api);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

		};

		weChatCB = (CheckBox) findViewById(R.id.pay_wx_cb);
		weChatRL = (RelativeLayout) findViewById(R.id.pay_wx_rl);

		ailCB = (CheckBox) findViewById(R.id.pay_ali_cb);
		ailRL = (RelativeLayout) findViewById(R.id.pay_ali_rl);

		totalPayTv2 = (TextView) findViewById(R.id.online_pay_total_tv2);
		totalPayTv2.getPaint().setFakeBoldText(true);

		backBtn = (ImageButton) findViewById(R.id.ibtn_title_bar_back);
		commitBtn = (Button) findViewById(R.id.pay_commit_btn);

		// 金额以分传入，显示为元
		totalPay = intent.getExtras().getString("pay_price");

		// Converts fen to yuan, e.g. "1250" becomes 12.5 and displays as "￥12.5".
		totalPayFloat = Float.parseFloat(totalPay) / 100;
		totalPayTv2.setText("￥" + totalPayFloat);
		String totalPayStr = totalPayTv2.getText().toString();
		SpannableString span = new SpannableString(totalPayStr);
		// Stretches the whole price text to twice its normal width.
		span.setSpan(new ScaleXSpan(2.0f), 0, totalPayStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		totalPayTv2.setText(span);

		// 点击事件设置和处理。
		weChatRL.setOnClickListener(this);
		ailRL.setOnClickListener(this);

		// Taps go to the row listeners instead, which keep at most one box checked.
		weChatCB.setClickable(false);
		ailCB.setClickable(false);

		commitBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ibtn_title_bar_back:

			// Confirming finishes with RESULT_OK, the same as the back-key dialog.
			final MessageDialog dialog = new MessageDialog(mContext);
			dialog.setDialogMessage("确定要取消充值吗？");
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
			// Radio-button behaviour: checking this box clears the other, and tapping an already
			// checked row changes nothing.
			if (weChatCB.isChecked() == false) {
				weChatCB.setChecked(true);
				ailCB.setChecked(false);
			}
			break;

		case R.id.pay_wx_cb:
			if (weChatCB.isChecked() == false) {
				weChatCB.setChecked(true);
				ailCB.setChecked(false);
			}
			break;

		case R.id.pay_ali_rl:
			if (ailCB.isChecked() == false) {
				ailCB.setChecked(true);
				weChatCB.setChecked(false);
			}
			break;

		case R.id.pay_ali_cb:
			if (ailCB.isChecked() == false) {
				ailCB.setChecked(true);
				weChatCB.setChecked(false);
			}
			break;

		case R.id.pay_commit_btn:

			// Commit stays disabled until a handler message or onActivityResult re-enables it,
			// which blocks double submission.
			dl = CommonDialog.LoadingDialogWithLogo(mContext);
			dl.show();
			commitBtn.setClickable(false);
			paramsName = new String[4];
			paramsName[0] = "user_no";// 用户key
			paramsName[1] = "channel";
			paramsName[2] = "pay_price";
			paramsName[3] = "pay_sn";

			UserInfoSharedPreferences sp = new UserInfoSharedPreferences(
					mContext);
			String user_no = sp
					.getUserInfoFromLocalPreference(
							"21F76EoHv5tKWSMW",
							"");
			String channel = null;

			if (weChatCB.isChecked()) {
				channel = "wx";
			} else {
				channel = "alipay";
			}
			Log.i("L", "amount>>" + totalPay);
			// Sent in yuan as a float string, e.g. 1000 fen gives "10.0".
			String price = String.valueOf(totalPayFloat);
			paramsValue = new String[4];
			paramsValue[0] = user_no;
			paramsValue[1] = channel;
			paramsValue[2] = price;
			paramsValue[3] = intent.getExtras().getString(
					"pay_sn");// 订单号

			// Runs the network call off the main thread; that thread then calls PayUtil with
			// mHandler.
			new Thread(payThread).start();

			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Registration happens only on the WeChat path, so the receiver may be null.
		if (messageReceiver != null) {
			// 取消注册消息接收器
			unregisterReceiver(messageReceiver);
		}
	}

	/**
	 * Reads the "resultCode" extra, defaulting to 0 (RESULT_CANCELED), and passes the broadcast
	 * intent on as data so its "pay_result" extra is checked.
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int result = intent.getIntExtra("resultCode", 0);
			onActivityResult(REQUEST_CODE_PAYMENT, result, intent);
		}
	}

	public void registerMessageReceiver() {
		// 只注册一次，避免重复回调
		if (messageReceiver != null) {
			return;
		}
		messageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.piaoshu.wx.msg.send");
		registerReceiver(messageReceiver, filter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null != dl && dl.isShowing()) {
			dl.dismiss();
		}
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				Log.i("L", "result>>> " + result);
				if ("success".equals(result)) {
					setResult(RESULT_OK);
					final UserInfoSharedPreferences sp = new UserInfoSharedPreferences(
							this);
					final String KEY = "gG2AGjgEiaJA";
					String local_cash = sp.getUserInfoFromLocalPreference(KEY,
							"0");

					// Worked example: a stored "3.40" plus 1250 fen gives 3.4 + 12.5 = 15.9, which
					// is saved as "15.90".
					float cash = Float.parseFloat(local_cash)
							+ Float.parseFloat(totalPay) / 100;
					DecimalFormat decimalFormat = new DecimalFormat(
							"0.00");// 格式化小数，不足的补0
					sp.putUserInfoToLocalPreference(KEY,
							String.valueOf(decimalFormat.format(cash)));
					Toast.makeText(this, "交易成功", Toast.LENGTH_SHORT).show();
					this.finish();
				} else if ("cancel".equals(result)) {
					commitBtn.setClickable(true);
				}
			} else if (resultCode == 0) {
				Toast.makeText(this, "User canceled", Toast.LENGTH_SHORT).show();
				commitBtn.setClickable(true);
			}
		}
	}

	// 返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is not passed to super, so the default close does not happen; the activity closes
		// only when the dialog is confirmed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			final MessageDialog dialog = new MessageDialog(mContext);
			dialog.setDialogMessage("确定要取消充值吗？");
			dialog.setDialogTitle("提示");
			dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
				@Override
				public void onClick() {
					setResult(RESULT_OK);
					finish();
				}
			});
			dialog.showDialog();

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page tracking is paired with onPageEnd and onPause in onPause.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);

		// Clears a loading dialog still showing on return from a payment app.
		if (null != dl && dl.isShowing()) {
			dl.dismiss();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

}
