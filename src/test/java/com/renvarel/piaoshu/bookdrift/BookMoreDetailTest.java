/*
 * Follows a store book from the main screen through the store's search into its detail screen and
 * checks the fields the detail shows once loaded. It then toggles the collection twice, checking
 * the stub server's collections table after each tap and the result code the screen ends with.
 */
package com.renvarel.piaoshu.bookdrift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.BookMoreDetailAct;
import com.renvarel.piaoshu.bookdrift.activity.BookOfficicalSellAct;
import com.renvarel.piaoshu.bookdrift.activity.BookSearchActivity;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.manage.LoginTest;

import org.junit.Test;

public class BookMoreDetailTest extends AppTest {

	@Test
	public void showsAStoreBookAndCollectsIt() throws Exception {
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		click(main, R.id.book_official);
		BookOfficicalSellAct store = follow(main, BookOfficicalSellAct.class);
		click(store, R.id.search);
		BookSearchActivity search = SearchBooksTest.search(follow(store, BookSearchActivity.class), "高等数学");
		waitFor("the store's book", () -> Books.rows(SearchBooksTest.results(search)).get(0).contains("高等数学"));
		Books.tap(SearchBooksTest.results(search), "高等数学");
		BookMoreDetailAct detail = follow(search, BookMoreDetailAct.class);
		// Waiting on the page count first ensures the book's data has arrived before the other
		// fields are read.
		waitFor("the book's data", () -> text(detail, R.id.book_page).equals("页数:402"));
		assertEquals("书名:高等数学（上册）", text(detail, R.id.book_name));
		assertEquals("现价：￥38.0", text(detail, R.id.current_price));
		assertEquals("工科高等数学经典教材。", text(detail, R.id.book_recommendation));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_buy).getVisibility());

		idleFor(500);
		click(detail, R.id.layout_collection);
		// The first tap adds a collections row keyed by the book's ISBN with collect_type "2". The
		// second tap removes it, after which the screen's result code is 1001.
		waitFor("the collection", () -> server.store.find("collections", "book_isbn", "9787040396638") != null);
		assertEquals("2", server.store.find("collections", "book_isbn", "9787040396638").getString("collect_type"));
		click(detail, R.id.layout_collection);
		waitFor("the un-collection", () -> server.store.find("collections", "book_isbn", "9787040396638") == null);
		assertEquals(1001, shadowOf(detail).getResultCode());
	}
}
