/*
 * Checks the amount the user typed, then posts a withdrawal for the current chat id and the open
 * id passed in. On success it subtracts the amount from the balance kept in shared preferences and
 * closes the screen. CashOutTask shows a loading dialog for the length of the request and maps the
 * server's status field to a toast: RIGHT means success, ERROR shows the server's detail text, and
 * anything else, including output that isn't valid JSON, shows a generic failure.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.constant.URLConstant;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.CheckCashAmountUtil;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额提现到微信：open_id由BookCashActivity通过微信授权取得后传入
 */
public class CashWithdrawActivity extends BaseActivity {
	private EditText edit_cash;
	private Button btn_commit;
	private String openId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_cash_withdraw);
		setTitle("余额提现");
		// Read once; it is null when the extra is absent.
		openId = getIntent().getStringExtra(BookCashActivity.OPEN_ID);
		edit_cash = (EditText) findViewById(R.id.edit_cash);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String cashAmount = edit_cash.getText().toString().trim();
				// Only return codes 0 to 3 are handled; any other value shows no message and sends
				// no request.
				switch (CheckCashAmountUtil.checkCashAmountIsRight(cashAmount)) {
				case 0:
					ToastUtil.showShort(CashWithdrawActivity.this, "请输入提现金额");
					break;
				case 1: // 输入的不是数字
					ToastUtil.showShort(CashWithdrawActivity.this, "请输入规范的数字");
					break;
				case 2:
					ToastUtil.showShort(CashWithdrawActivity.this, "金额不得大于999.99");
					break;
				case 3:
					// The trimmed text is sent unchanged, so the server receives the same string
					// that passed the check.
					new CashOutTask().execute(cashAmount);
					break;
				}
			}
		});
	}

	class CashOutTask extends AsyncTask<String, Void, String> {
		/**
		 * Built when the task is created, which happens on the UI thread inside the click handler.
		 */
		Dialog dl = CommonDialog.LoadingDialogWithLogo(CashWithdrawActivity.this);
		String amount;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dl.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Kept in a field because onPostExecute needs it to adjust the stored balance.
			amount = params[0];
			String[] paramName = { "user_no", "open_id", "amount" };
			String[] paramValue = { HXSDKHelper.getInstance().getHXId(), openId, amount };
			return new HttpUtil().requestByPostEncode(paramName, paramValue, URLConstant.BOOK_WX_CASH_OUT);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dl.dismiss();
			if (result.contains("status")) {
				try {
					JSONObject resultJson = new JSONObject(result);
					String status = resultJson.getString("status");
					if ("RIGHT".equals(status)) {
						// The wallet screen shows the locally kept balance, so it is lowered here as
						// BookCashInActivity raises it after a top-up.
						UserInfoSharedPreferences sp = new UserInfoSharedPreferences(CashWithdrawActivity.this);
						// A missing stored value counts as 0. For example, a stored "20.00" minus
						// an amount of "5.5" leaves 14.5, which is saved as "14.50".
						float cash = Float.parseFloat(sp.getUserInfoFromLocalPreference("gG2AGjgEiaJA", "0"))
								- Float.parseFloat(amount);
						sp.putUserInfoToLocalPreference("gG2AGjgEiaJA", new DecimalFormat("0.00").format(cash));
						ToastUtil.showShort(CashWithdrawActivity.this, "提现成功");
						finish();
					} else if ("ERROR".equals(status)) {
						ToastUtil.showShort(CashWithdrawActivity.this, resultJson.getString("detail"));
					} else {
						ToastUtil.showShort(CashWithdrawActivity.this, "提现失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showShort(CashWithdrawActivity.this, "提现失败");
				}
			} else {
				ToastUtil.showShort(CashWithdrawActivity.this, "提现失败");
			}
		}
	}
}
