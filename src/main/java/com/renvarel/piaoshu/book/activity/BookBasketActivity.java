/*
 * Shows the contents of the shared OrderCommitData basket with its total price, and hands
 * confirmation to BasketAckClickListener. Books whose count is zero are purged from the shared
 * basket when the screen opens and again when it is destroyed. A RESULT_OK from a child started
 * with request code 100 is passed up and closes this screen, while pressing back reports
 * RESULT_CANCELED.
 */
package com.renvarel.piaoshu.book.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.umeng.analytics.MobclickAgent;

import unnamed.BasketBackClickListener;
import unnamed.BasketAckClickListener;
import unnamed.BasketAdapter;
import unnamed.OrderCommitData;

public class BookBasketActivity extends Activity {

	View backButton;

	Button ackButton;

	TextView totalPriceView;

	ListView basketList;

	BasketAdapter basketAdapter;

	/**
	 * Singleton instance, so removals here change the basket every other screen sees.
	 */
	public OrderCommitData basket;

	int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_basket_aty);
		initViews();
		initData();
	}

	private void initViews() {
		totalPriceView = (TextView) findViewById(R.id.tv_supermarket_basket_total_price);
		ackButton = (Button) findViewById(R.id.btn_supermarket_basket_ack);
		basketList = (ListView) findViewById(R.id.lv_supermarket_basket_shopping_list);
		backButton = findViewById(R.id.ibtn_title_bar_back);
	}

	private void initData() {
		Intent intent = getIntent();
		basket = OrderCommitData.getInstance();
		for (int i=0; i<basket.books.size(); i++) {
			// The i-- keeps the loop on the element that shifted into the removed slot; counts [0,
			// 0, 2] become [2] with no zero left behind.
			if (basket.books.get(i).getCount() == 0) {//0本，删除
				basket.books.remove(i);
				i--;
			}
		}
		backButton.setOnClickListener(new BasketBackClickListener(this));
		// The adapter also gets the total price view.
		basketAdapter = new BasketAdapter(BookBasketActivity.this,
				basket,totalPriceView);
		basketList.setAdapter(basketAdapter);
		
		//为确认按钮设置listener
		totalPriceView.setText(basket.totalPrice+"");
		ackButton.setOnClickListener(new BasketAckClickListener(this));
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Purges again at destroy time, so zero-count books do not stay in the shared basket for
		// the next screen.
		for (int i=0; i<basket.books.size(); i++) {
			if (basket.books.get(i).getCount() == 0) {//0本，删除
				basket.books.remove(i);
				i--;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Action 0 is KeyEvent.ACTION_DOWN; the result is set before the default handling finishes
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == 0) {
			setResult(Activity.RESULT_CANCELED);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case 100:
			 // Only request code 100 is handled; other codes and non-OK results are ignored.
			 if (resultCode==RESULT_OK) {
				setResult(Activity.RESULT_OK);
				BookBasketActivity.this.finish();
			}
			break;
		default:
			break;
		}
	}
}
