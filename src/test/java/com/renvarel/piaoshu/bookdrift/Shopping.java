package com.renvarel.piaoshu.bookdrift;

import static com.renvarel.piaoshu.AppTest.click;
import static com.renvarel.piaoshu.AppTest.follow;
import static com.renvarel.piaoshu.AppTest.idleFor;
import static com.renvarel.piaoshu.AppTest.waitFor;

import android.widget.ListView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.BookBasketActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookOfficicalSellAct;
import com.renvarel.piaoshu.bookdrift.domain.BookOrder;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.manage.LoginTest;

/** Shared steps of the basket, order and store tests: the official store, buying from it, the basket. */
class Shopping {

	/** The main screen basketWith logged in to. */
	static MainActivity main;

	/** The app keeps one order for the whole process; each test starts with none, as a new process would. */
	static void newProcess() throws Exception {
		java.lang.reflect.Field order = BookOrder.class.getDeclaredField("mOrder");
		order.setAccessible(true);
		order.set(null, null);
	}

	/** Logs in and opens the official store from the home tab, once its books are shown. */
	static BookOfficicalSellAct openStore(MainActivity main) {
		click(main, R.id.book_official);
		BookOfficicalSellAct store = follow(main, BookOfficicalSellAct.class);
		ListView books = (ListView) store.findViewById(R.id.list_view);
		waitFor("the store's books", () -> books.getAdapter().getCount() == 3 && books.getChildCount() == 3);
		return store;
	}

	/** Taps the buy button of a store row and lets the book fly into the basket. */
	static void buy(BookOfficicalSellAct store, int row) {
		ListView books = (ListView) store.findViewById(R.id.list_view);
		books.getChildAt(row).findViewById(R.id.btn_buy).performClick();
		idleFor(1300);
	}

	/** Logs in, buys these store rows and opens the basket from the profile tab. */
	static BookBasketActivity basketWith(int... rows) throws Exception {
		main = LoginTest.openMain("13800000001", "123456");
		BookOfficicalSellAct store = openStore(main);
		for (int row : rows) {
			buy(store, row);
		}
		store.finish();
		click(main, R.id.tab_profile);
		return openBasket();
	}

	/** Opens the basket from the profile tab and waits for its stock check. */
	static BookBasketActivity openBasket() {
		click(main, R.id.re_shopping_car);
		BookBasketActivity basket = follow(main, BookBasketActivity.class);
		waitFor("the stock check", () -> {
			for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
				if (dialog.findViewById(R.id.progressBar2) != null && dialog.isShowing()) {
					return false;
				}
			}
			return true;
		});
		return basket;
	}

	/** A row of the basket (the list's first child is its header). */
	static android.view.View row(BookBasketActivity basket, int row) {
		return ((ListView) basket.findViewById(R.id.lv_supermarket_basket_shopping_list)).getChildAt(row + 1);
	}

}
