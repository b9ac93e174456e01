/*
 * Shows the amount just paid and offers three ways on: the user's order list, the main screen, or
 * a web page of order notes. The amount arrives as a string extra under PAY_MONEY, which the
 * paying screen sets.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.chatmain.activity.WebViewActivity;
import com.renvarel.piaoshu.common.BaseActivity;

public class OrderAfterPayActiviy extends BaseActivity implements View.OnClickListener{
	/**
	 * Extra key for the paid amount. The value is shown after ￥ with no formatting; if the extra
	 * is absent, the label reads "￥null".
	 */
	public final static String PAY_MONEY = "MONEY";
	private LinearLayout activity_order_after_pay_activiy;
	private TextView order_money,see_order,back_to_main,explain_about_order;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentLayout(R.layout.activity_order_after_pay_activiy);
		setTitle("订单");
		initView();
	}
	
	@Override
	protected void onTitleLeftButtonClicked(View v) {
		finish();
	}
	
	private void initView(){
		order_money = (TextView) findViewById(R.id.order_money);
		see_order = (TextView) findViewById(R.id.see_order);
		back_to_main = (TextView) findViewById(R.id.back_to_main);
		explain_about_order = (TextView) findViewById(R.id.explain_about_order);
		activity_order_after_pay_activiy = (LinearLayout) findViewById(R.id.activity_order_after_pay_activiy);
		
		order_money.setText("￥" + getIntent().getStringExtra(PAY_MONEY));
		
		see_order.setOnClickListener(this);
		back_to_main.setOnClickListener(this);
		explain_about_order.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opening the order list also finishes this screen, so Back from the list skips it.
		case R.id.see_order:
			Intent intent = new Intent(OrderAfterPayActiviy.this, BookPersonalOrderAct.class);
			startActivity(intent);
			finish();
			break;
		case R.id.back_to_main:
			// This screen is not finished and the intent sets no flags, so it stays below
			// MainActivity in the back stack.
			Intent intent2 = new Intent(OrderAfterPayActiviy.this, MainActivity.class);
			startActivity(intent2);
			break;
		case R.id.explain_about_order:
			// WebViewActivity receives a "title" extra and a "content" extra, and here content
			// carries the page URL.
			Intent intent3 = new Intent(OrderAfterPayActiviy.this, WebViewActivity.class);
			intent3.putExtra("title", "订单说明");
			intent3.putExtra("content", "http://app.example/piaoshu1/web/order_detail_tips.html");
			startActivity(intent3);
			break;
		default:
			break;
		}
	}

}
