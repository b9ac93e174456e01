/*
 * Opens the official store from the main screen and checks its banners, its hot keywords, the
 * bottom bar that counts and sums the basket, and sold-out rows. Shopping.newProcess runs before
 * each test. Basket contents are checked both as the bar's text and as the rows
 * AssoDBManager.queryBuyCar returns.
 */
package com.renvarel.piaoshu.bookdrift;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.BookOfficicalSellAct;
import com.renvarel.piaoshu.bookdrift.activity.BookSearchActivity;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.manage.LoginTest;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class OfficialStoreTest extends AppTest {

	@Before
	public void newProcess() throws Exception {
		Shopping.newProcess();
	}

	@Test
	public void theStoreShowsBannersAndHotKeywordsThatSearchTheStore() throws Exception {
		BookOfficicalSellAct store = Shopping.openStore(LoginTest.openMain("13800000001", "123456"));
		LinearLayout dots = (LinearLayout) store.findViewById(R.id.ll_dot);
		// Each loaded banner adds one dot, so two dots mean two banners.
		waitFor("the banners", () -> dots.getChildCount() == 2);
		View keywords = store.findViewById(R.id.flow_layout);
		waitFor("the hot keywords", () -> visibleTexts(keywords).equals(Arrays.asList("高等数学", "数据结构", "大学英语")));
		((android.view.ViewGroup) keywords).getChildAt(1).performClick();
		Intent search = nextStarted(store);
		assertEquals(BookSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(2, search.getIntExtra("TYPE", 0));
		assertEquals("数据结构", search.getStringExtra("SEARCH_CONTENT"));
	}

	@Test
	public void recommendedBooksGoIntoTheBasketWithTheBottomBarsCountAndSum() throws Exception {
		BookOfficicalSellAct store = Shopping.openStore(LoginTest.openMain("13800000001", "123456"));
		assertEquals("0", text(store, R.id.tv_book_search_totalnum));
		// a running class-buy, as the basket stores it, leaves each book adding the price its row shows
		new UserInfoSharedPreferences(store).putUserInfoToLocalPreference("AGklajgJIG32", "1");
		// Arguments are store-list rows; two taps on row 0 merge into one basket entry with an
		// order count of 2, giving 3 books in 2 entries.
		Shopping.buy(store, 0);
		Shopping.buy(store, 0);
		Shopping.buy(store, 1);
		assertEquals("3", text(store, R.id.tv_book_search_totalnum));
		assertEquals("￥104.0", text(store, R.id.tv_book_search_sum));
		List<Book> basket = AssoDBManager.getInstance(store).queryBuyCar();
		assertEquals(2, basket.size());
		assertEquals("高等数学（上册）", basket.get(0).getBookName());
		assertEquals(2, basket.get(0).getOrderNum());
		assertEquals(1, basket.get(1).getOrderNum());
	}

	@Test
	public void anEmptyBasketIsNotOpenedAndASoldOutBookCannotBeBought() throws Exception {
		BookOfficicalSellAct store = Shopping.openStore(LoginTest.openMain("13800000001", "123456"));
		click(store, R.id.btn_book_search_to_basket);
		assertEquals("购物篮还是空的...先挑一下吧", latestToast());
		android.widget.ListView books = (android.widget.ListView) store.findViewById(R.id.list_view);
		// Row 2 is read through getChildAt, so it must be laid out; its buy button is disabled and
		// its tips view is visible.
		assertEquals(false, books.getChildAt(2).findViewById(R.id.btn_buy).isEnabled());
		assertEquals(View.VISIBLE, books.getChildAt(2).findViewById(R.id.tips).getVisibility());
	}
}
