/*
 * Reads a recharge amount typed through a custom soft input board and checks it with
 * CheckCashAmountUtil. A valid amount starts GetPaySnTask, which posts a generated serial, the
 * user number and the amount to the server. A RIGHT reply opens BookCashInActivity for a result
 * with the returned pay_sn and pay_price, and this screen finishes when that activity comes back
 * with RESULT_OK. Other statuses and non-JSON replies are shown as toasts.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.widget.AutoPopLayout;
import com.renvarel.piaoshu.bookdrift.widget.BaseInputBoard;
import com.renvarel.piaoshu.bookdrift.widget.SoftInputBoard;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.CheckCashAmountUtil;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额充值界面
 * 
 */
public class CashRechargeActivity extends BaseActivity {
	private EditText edit_cash;
	private Button btn_commit;
	
	private AutoPopLayout autoPopLayout;// 软键盘父容器

	/**
	 * Request code for BookCashInActivity; onActivityResult closes this screen only when that
	 * activity returns RESULT_OK under this code.
	 */
	public static final int CASH_RECHARGE_SUCCESS = 123;

	String cashAmount;
	int firstPort;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_cash_recharge);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 固定竖屏
		setTitle("余额充值");
		
		initSoftBoard();

		initEvent();

	}

	private void initEvent() {
		btn_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cashAmount = edit_cash.getText().toString().trim();
				firstPort = cashAmount.indexOf(".");
				cashAmount = edit_cash.getText().toString().trim();
				// A result of 3 means a valid amount and starts the server request; 1 and 2 show a
				// message, and 0 only disables the button.
				switch (CheckCashAmountUtil
						.checkCashAmountIsRight(cashAmount)) {
				case 0:
					btn_commit.setEnabled(false);
					break;
				case 1: // 输入的不是数字
					ToastUtil.showShort(CashRechargeActivity.this, "请输入规范的数字");
					break;
				case 2:
					ToastUtil.showShort(CashRechargeActivity.this, "金额不得大于1000");
					break;
				case 3:
					getPaySn(cashAmount);
					break;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CASH_RECHARGE_SUCCESS && resultCode == RESULT_OK) {
			CashRechargeActivity.this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getPaySn(String amount) {
		GetPaySnTask task = new GetPaySnTask();
		task.execute(amount);
	}

	class GetPaySnTask extends AsyncTask<String, Void, String> {
		/**
		 * Built together with the task, then shown in onPreExecute and dismissed in onPostExecute
		 * whatever the reply.
		 */
		Dialog dl = CommonDialog.LoadingDialogWithLogo(CashRechargeActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dl.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// 取用户信息
			UserInfoSharedPreferences preferences = new UserInfoSharedPreferences(
					CashRechargeActivity.this);
			UserInfo userInfo = preferences
					.getUserEntityFromLocalPreference();
			String user_no = userInfo.getUserNo();

			String[] paramName = { "uc_sn", "user_no", "amount" };
			// Names and values pair by index: the generated serial, the user number, and the
			// amount as typed after trimming.
			String[] paramValue = { get30RandomDigital(user_no), user_no,
					params[0] };
			return new HttpUtil()
					.requestByPostEncode(
							paramName,
							paramValue,
							"http://server.example/app/index.php/users_c/user_payCash");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dl.dismiss();
			// A reply containing "status" is parsed as JSON; any other text is shown to the user
			// as it is.
			if (result.contains("status")) {
				try {
					JSONObject resultJson = new JSONObject(result);
					String status = resultJson.getString("status");
					// Only RIGHT continues to payment and passes the server's pay_sn and pay_price
					// on; a status not listed here does nothing.
					if ("RIGHT".equals(status)) {
						String pay_sn = resultJson.getString("pay_sn");
						String pay_price = resultJson.getString("pay_price");
						Intent intent = new Intent(CashRechargeActivity.this,
								BookCashInActivity.class);
						intent.putExtra("pay_price", pay_price); // 充值金额
						intent.putExtra("pay_sn", pay_sn); // 充值流水号
						startActivityForResult(intent, CASH_RECHARGE_SUCCESS);
					} else if ("ERROR".equals(status)) {
						ToastUtil.showShort(CashRechargeActivity.this,
								resultJson.getString("detail"));
					} else if ("EXIST".equals(status)) {
						ToastUtil.showShort(CashRechargeActivity.this, "充值订单已存在");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showShort(CashRechargeActivity.this, "充值请求失败，请稍后重试");
				}
			} else {
				ToastUtil.showShort(CashRechargeActivity.this, result);
			}
		}
	}

	/*
	 * 生成充值流水号：用户号拼接六位随机数和当前时间戳
	 */
	private String get30RandomDigital(String user_no) {
		Random random = new Random();
		// nextInt(899999) yields 0 to 899998, so x lies between 100000 and 999998 and always has
		// six digits.
		int x = random.nextInt(899999) + 100000;// 六位随机数
		// The parts are joined as decimal text with no separator, so the serial's length depends
		// on the user number.
		String uc_sn = user_no + x + System.currentTimeMillis();
		return uc_sn;
	}
	
	/**
	 * 初始化软键盘布局
	 */
	public void initSoftBoard() {
		autoPopLayout = (AutoPopLayout) findViewById(R.id.autoPopLayout);
		edit_cash = (EditText) findViewById(R.id.edit_cash);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		
		List<EditText> ets = new ArrayList<EditText>();
		ets.add(edit_cash);
		
		BaseInputBoard baseInputBoard = new SoftInputBoard(this);
		// The activity is passed in a WeakReference, so the layout does not hold a strong
		// reference to it.
		autoPopLayout.hideSoftInputMethod(ets,new WeakReference<Activity>(this));
		autoPopLayout.initSoftInputBoard(baseInputBoard);
		
		// Starts disabled until the text watcher sees input.
		btn_commit.setEnabled(false);
		
		edit_cash.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null && s != "") {
					btn_commit.setEnabled(true);
				} else {
					btn_commit.setEnabled(false);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if ("".equals(s) || s == null) {
					btn_commit.setEnabled(false);
				} else {
					btn_commit.setEnabled(true);
				}
			}

			// Runs after the other two callbacks and decides from the trimmed text, so input of
			// only spaces leaves the button disabled.
			public void afterTextChanged(Editable s) {
				String cash = s.toString().trim();
				if ("".equals(cash) || cash == null) {
					btn_commit.setEnabled(false);
				} else {
					btn_commit.setEnabled(true);
				}
			}
		});
	}
}
