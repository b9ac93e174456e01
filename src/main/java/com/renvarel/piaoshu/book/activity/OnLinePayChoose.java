/*
 * Lets the user pay a book order online with WeChat or Alipay. The price and pay_sn arrive as
 * intent extras, and a row tap checks one channel and clears the other. Commit shows a loading
 * dialog, disables the button, fills requestKeys and requestValues, and runs OnLinePayRunnable on
 * a new thread. A result for payRequestCode closes the screen with RESULT_OK on success and
 * re-enables commit on cancel. The back button and the back key both ask for confirmation first.
 */
package com.renvarel.piaoshu.book.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.umeng.analytics.MobclickAgent;

import unnamed.ConfirmDialog;
import unnamed.DialogFactory;
import unnamed.OnLinePayHandler;
import unnamed.OnLinePayRunnable;
import unnamed.PayChooseBackListener;
import unnamed.PayChooseKeyBackListener;
import unnamed.PreferenceHelper;

public class OnLinePayChoose extends Activity implements View.OnClickListener {
	private RelativeLayout wxLayout;
	private RelativeLayout aliLayout;
	private CheckBox wxCheckBox;
	private CheckBox aliCheckBox;
	private TextView totalPriceText;
	private TextView totalPriceText2;
	private ImageButton backButton;
	private Button commitButton;
	private final int payWeixinType = 1;
	private final int payAlipayType = 2;
	private String price;
	private Intent payIntent;
	/**
	 * The request code the payment result must come back with; other classes read it through
	 * getPayRequestCode.
	 */
	private static int payRequestCode = 1;
	/**
	 * Null until the first commit fills both arrays; keys and values match by position.
	 */
	private String requestKeys[];
	private String requestValues[];
	private Context context;
	private Dialog progressDialog;
	
	public static String[] getRequestKeys(OnLinePayChoose choose) {
		return choose.requestKeys;
	}
	
	public static String[] getRequestValues(OnLinePayChoose choose) {
		return choose.requestValues;
	}
	
	public static int getPayRequestCode() {
		return payRequestCode;
	}
	
	public static Context getPayContext(OnLinePayChoose choose) {
		return choose.context;
	}
	
	public static Dialog getProgressDialog(OnLinePayChoose choose) {
		return choose.progressDialog;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_pay_choose);
		context = this;
		payIntent = getIntent();
		initViews();
	}

	private void initViews() {
		wxCheckBox = (CheckBox) findViewById(R.id.pay_wx_cb);
		wxLayout = (RelativeLayout) findViewById(R.id.pay_wx_rl);
		aliCheckBox = (CheckBox) findViewById(R.id.pay_ali_cb);
		aliLayout = (RelativeLayout) findViewById(R.id.pay_ali_rl);
		totalPriceText = (TextView) findViewById(R.id.online_pay_total_tv);
		totalPriceText2 = (TextView) findViewById(R.id.online_pay_total_tv2);
		totalPriceText2.getPaint().setFakeBoldText(true);
		backButton = (ImageButton) findViewById(R.id.ibtn_title_bar_back);
		commitButton = (Button) findViewById(R.id.pay_commit_btn);
		
		// The intent must carry a pay_price string that Float.parseFloat can read, since commit
		// converts it to cents.
		price = payIntent.getExtras().getString("pay_price");
		
		totalPriceText.setText("书单总价" + "￥" + price);
		totalPriceText2.setText("￥" + price);
		
		String text = totalPriceText2.getText().toString();
        SpannableString spannableString = new SpannableString(text);
        // ScaleXSpan(2f) doubles the width of every character of the price, for example all five
        // characters of "￥12.5".
        spannableString.setSpan(new ScaleXSpan(2f), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalPriceText2.setText(spannableString);
		
		wxLayout.setOnClickListener(this);
		aliLayout.setOnClickListener(this);
		
		// The boxes ignore taps; only the row listeners change them, each checking its own box and
		// clearing the other.
		wxCheckBox.setClickable(false);
		aliCheckBox.setClickable(false);
		
		commitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_title_bar_back:
			ConfirmDialog builder = new ConfirmDialog(context);
			builder.setMessage("确定要取消订单吗？");
			builder.setTitle("提示");
			builder.setPositiveListener(new PayChooseBackListener(this));
			builder.show();
			break;
		case R.id.pay_wx_rl :
		case R.id.pay_wx_cb :
			// Tapping a row that is already checked changes nothing, so a channel cannot be
			// unchecked by tapping it.
			if(!wxCheckBox.isChecked()) {
				wxCheckBox.setChecked(true);
				aliCheckBox.setChecked(false);
			}
			break;
		case R.id.pay_ali_rl :
		case R.id.pay_ali_cb :
			if(!aliCheckBox.isChecked()) {
				aliCheckBox.setChecked(true);
				wxCheckBox.setChecked(false);
			}
			break;
		case R.id.pay_commit_btn :
			progressDialog  = DialogFactory.createLoadingDialog(context);
			progressDialog.show();
			// Stops a second commit while one is running; setOnClickListener makes a view
			// clickable again, which is how onActivityResult re-enables this button.
			commitButton.setClickable(false);
			requestKeys = new String[]{"user_no", "channel", "pay_price", "pay_sn"};
			String userNo = new PreferenceHelper(context).getString("21F76EoHv5tKWSMW", "");
			// Alipay is the fallback, including when neither box is checked.
			String ifWeixin = "alipay";
			if(wxCheckBox.isChecked()) {
				ifWeixin = "wx";
			}
			Log.i("L", "amount>>" + price);
			// amount is sent in cents
			requestValues = new String[]{userNo, ifWeixin, "" + Math.round(100 * Float.parseFloat(price)), payIntent.getExtras().getString("pay_sn")};
			// Each commit starts a new thread with the same payTask instance.
			new Thread(payTask).start();
			
			break;
		}
	}
	
	/**
	 * Created at field initialisation, before onCreate runs, and holds this activity.
	 */
	Runnable payTask = new OnLinePayRunnable(this);
	
	public Handler handler = new OnLinePayHandler(this);
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == payRequestCode) {
	        if (resultCode == Activity.RESULT_OK) {
	            String result = data.getExtras().getString("pay_result");
	            Log.i("L", "result>>> " + result);
	            // Any other pay_result string runs neither branch, so the commit button stays as
	            // commit left it.
	            if("success".equals(result)) {
	            	setResult(RESULT_OK);
	            	Toast.makeText(this, "交易成功", Toast.LENGTH_SHORT).show();
	            	finish();
	            } else if("cancel".equals(result)) {
	            	commitButton.setOnClickListener(this);
	            }
	        } else if (resultCode == Activity.RESULT_CANCELED) {
	            Toast.makeText(this, "User canceled", Toast.LENGTH_SHORT).show();
	            commitButton.setOnClickListener(this);
	        }
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      if (keyCode == KeyEvent.KEYCODE_BACK) {
    	  ConfirmDialog builder = new ConfirmDialog(context);
    	  builder.setMessage("确定要取消订单吗？");
    	  builder.setTitle("提示");
    	  builder.setPositiveListener(new PayChooseKeyBackListener(this));
    	  builder.show();
          // The back key does not reach super.onKeyDown; the confirm dialog's positive listener
          // decides what happens next.
          return false;
      }
      return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    	MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
    	MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }

}
