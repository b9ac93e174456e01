/*
 * Exercises the book search screen from three entry points: the main screen's two search buttons
 * and the official store's search button. The static search helper types a keyword and taps
 * search, then returns the same screen so calls chain; results reads the result list. Tests check
 * result rows, the saved history, a scanned ISBN and the refusals for an empty query, a bad scan
 * and a query with no results.
 */
package com.renvarel.piaoshu.bookdrift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.BookInfoActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookOfficicalSellAct;
import com.renvarel.piaoshu.bookdrift.activity.BookSearchActivity;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.common.zxing.activity.CaptureActivity;
import com.renvarel.piaoshu.manage.LoginTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SearchBooksTest extends AppTest {

	static BookSearchActivity search(BookSearchActivity screen, String keyword) {
		type(screen, R.id.et_book_search_input, keyword);
		// Tapping search only starts the query; results arrive asynchronously, so callers wait on
		// the list.
		click(screen, R.id.tv_start_search_book);
		return screen;
	}

	static ListView results(Activity screen) {
		return (ListView) screen.findViewById(R.id.lv_book_search_list);
	}

	@Test
	public void searchesMySchoolAndKeepsTheHistory() throws Exception {
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		click(main, R.id.right_search);
		BookSearchActivity screen = search(follow(main, BookSearchActivity.class), "同济");
		// The keyword matches three rows; the first two are checked by title, and tapping the
		// first opens the book page.
		waitFor("the books found", () -> Books.rows(results(screen)).size() == 3);
		assertTrue(Books.rows(results(screen)).get(0).contains("线性代数"));
		assertTrue(Books.rows(results(screen)).get(1).contains("高等数学（上册）"));
		Books.tap(results(screen), "线性代数");
		assertEquals(BookInfoActivity.class.getName(), nextStarted(screen).getComponent().getClassName());

		// Reopening search from the other button shows the earlier keyword as the only history
		// entry.
		click(main, R.id.long_search);
		BookSearchActivity again = follow(main, BookSearchActivity.class);
		assertEquals(java.util.Arrays.asList("同济"), Books.rows((ListView) again.findViewById(R.id.lv_search_books_history)));
	}

	@Test
	public void searchesTheOfficialStore() throws Exception {
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		click(main, R.id.book_official);
		BookOfficicalSellAct store = follow(main, BookOfficicalSellAct.class);
		click(store, R.id.search);
		BookSearchActivity screen = search(follow(store, BookSearchActivity.class), "大学");
		waitFor("the store's books", () -> Books.rows(results(screen)).size() == 3);
		// Opened from the store, the screen is titled 官方出售 and its rows show the list price and
		// the sale price, or a stock note.
		assertEquals("官方出售", text(screen, R.id.tv_titlebar_module_name));
		assertTrue(Books.rows(results(screen)).get(0).contains("高等数学（上册） 同济大学数学系|高等教育出版社 价格:￥47.6 38.0"));
		assertTrue(Books.rows(results(screen)).get(1).contains("大学英语精读 暂时缺货"));
	}

	@Test
	public void searchesByAScannedIsbn() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		MainActivity main = LoginTest.openMain("13800000002", "654321");
		click(main, R.id.right_search);
		BookSearchActivity screen = follow(main, BookSearchActivity.class);
		click(screen, R.id.iv_isbn_scan);
		// The scan is started for result, so it is read from that queue and answered with an ISBN
		// in the "result" extra; the screen searches by it and copies it into the input field.
		Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "9787302147510"));
		waitFor("the scanned book", () -> Books.rows(results(screen)).size() == 2);
		assertTrue(Books.rows(results(screen)).get(0).contains("数据结构"));
		assertEquals("9787302147510", text(screen, R.id.et_book_search_input));
	}

	@Test
	public void refusesAnEmptyQueryAndABadScan() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		click(main, R.id.right_search);
		// A query of only spaces counts as empty.
		BookSearchActivity screen = search(follow(main, BookSearchActivity.class), "   ");
		assertEquals("搜索内容不能为空", latestToast());
		click(screen, R.id.iv_isbn_scan);
		Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
		// This scanned value is refused right away with 扫描出错, without waiting for any request.
		shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "1234567890123"));
		assertEquals("扫描出错", latestToast());
		search(screen, "没有这本书");
		waitForToast("没有查找到相应的书籍");
	}
}
