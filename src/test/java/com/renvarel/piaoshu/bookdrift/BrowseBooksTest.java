/*
 * Exercises the lend list of student books. It covers filtering by campus, type and order through
 * the drop-down menus, paging and pull-to-refresh, the empty view, and picking another school and
 * searching there. Tests seed the stub server's books table by cloning existing rows with new ids,
 * names and drift times, open the list from the main screen, and poll the rendered rows through
 * Books until they match.
 */
package com.renvarel.piaoshu.bookdrift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.BookDriftDivideActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookSearchActivity;
import com.renvarel.piaoshu.bookdrift.activity.ChooseSchoolActivity;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.common.widget.SwipeRefreshLayoutWithFooter;
import com.renvarel.piaoshu.manage.LoginTest;

import org.json.JSONObject;
import org.junit.Test;

public class BrowseBooksTest extends AppTest {

	private BookDriftDivideActivity openLendList() throws Exception {
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		click(main, R.id.book_borrow);
		return follow(main, BookDriftDivideActivity.class);
	}

	@Test
	public void browsesByTypeCampusAndOrder() throws Exception {
		// The clone keeps every other field of book 102, so it appears in the same campus and type
		// lists as that book, here the home campus's for-sale list.
		server.store.table("books").add(new JSONObject(server.store.find("books", "book_id", "102").toString())
				.put("book_id", "120").put("book_name", "大学物理").put("book_current_price", "20.0")
				.put("drift_time", "1487000000000"));
		BookDriftDivideActivity screen = openLendList();
		ListView list = (ListView) screen.findViewById(R.id.book_list);
		waitFor("my campus's books to lend", () -> Books.rows(list).size() == 1);
		assertTrue(Books.rows(list).get(0).contains("数据结构"));

		Books.choose(screen, R.id.ll_school_district, "示例大学(西校区)");
		waitFor("the other campus's books to lend", () -> Books.rows(list).get(0).contains("大学英语精读 董亚芬"));
		assertEquals(1, Books.rows(list).size());
		Books.choose(screen, R.id.ll_school_district, "示例大学(东校区)");
		Books.choose(screen, R.id.ll_book_drift, "出售");
		waitFor("my campus's books for sale", () -> Books.rows(list).size() == 2);
		assertTrue(Books.rows(list).get(0).contains("大学物理"));
		// With the new book at ￥20.0, the low-to-high price order puts the 高等数学 row first, and the
		// order menu's label turns to 价格.
		Books.choose(screen, R.id.ll_order_update, "价格从低到高");
		waitFor("cheapest first", () -> Books.rows(list).get(0).contains("高等数学（上册） 同济大学数学系"));
		assertEquals("价格", text(screen, R.id.order_update));
	}

	@Test
	public void pagesRefreshesAndShowsAnEmptyList() throws Exception {
		JSONObject seeded = server.store.find("books", "book_id", "101");
		// Adds twelve clones of book 101, ids 200 to 2011 and names 旧书0 to 旧书11, each with a later
		// drift time. Together with book 101 itself that makes 13 rows.
		for (int i = 0; i < 12; i++) {
			server.store.table("books").add(new JSONObject(seeded.toString()).put("book_id", "20" + i)
					.put("book_name", "旧书" + i).put("drift_time", String.valueOf(1490000000000L + i)));
		}
		BookDriftDivideActivity screen = openLendList();
		ListView list = (ListView) screen.findViewById(R.id.book_list);
		// The first page holds 10 rows, with 旧书11, the latest drift time, on top.
		waitFor("the first page", () -> Books.rows(list).size() == 10);
		assertTrue(Books.rows(list).get(0).contains("旧书11"));
		SwipeRefreshLayoutWithFooter layout = (SwipeRefreshLayoutWithFooter) screen.findViewById(R.id.refresh_layout);
		// Scrolling to the last row and reporting the idle scroll state loads the next page. Three
		// more rows make 13, and a further load finds nothing and toasts.
		list.setSelection(list.getCount() - 1);
		idleFor(200);
		layout.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("the second page", () -> Books.rows(list).size() == 13);
		list.setSelection(list.getCount() - 1);
		idleFor(200);
		layout.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForToast("没有更多数据了");

		// Book 2011 is 旧书11. After it is renamed on the server, pull-to-refresh reloads a single
		// page of 10 rows with the new name on top.
		server.store.find("books", "book_id", "2011").put("book_name", "改过名的书");
		list.setSelection(0);
		idleFor(200);
		Books.pullToRefresh(layout);
		waitFor("the refreshed list", () -> Books.rows(list).get(0).contains("改过名的书"));
		assertEquals(10, Books.rows(list).size());

		// The 求借 type shows the empty view with no rows here, and changing the type resets the
		// order label to 更新时间.
		Books.choose(screen, R.id.ll_book_drift, "求借");
		waitFor("no requests on this campus", () -> screen.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
		assertEquals(0, Books.rows(list).size());
		assertEquals("更新时间", text(screen, R.id.order_update));
	}

	@Test
	public void picksAnotherSchoolAndSearchesThere() throws Exception {
		BookDriftDivideActivity screen = openLendList();
		click(screen, R.id.school_choose);
		// The request is peeked rather than taken, so the chooser can still be followed and the
		// intent stays at hand for receiveResult.
		Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
		ChooseSchoolActivity chooser = follow(screen, ChooseSchoolActivity.class);
		ListView schools = (ListView) chooser.findViewById(R.id.list_school);
		waitFor("my school", () -> Books.rows(schools).equals(java.util.Arrays.asList("示例大学")));
		((EditText) chooser.findViewById(R.id.edit_search)).setText("理工");
		waitFor("the schools found", () -> Books.rows(schools).equals(java.util.Arrays.asList("理工学院")));
		Books.tap(schools, "理工学院");
		// Tapping a school finishes the chooser, and its result is delivered by hand. The list
		// then reloads with that school's single book and its 本部 district.
		assertTrue(chooser.isFinishing());
		shadowOf(screen).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

		ListView list = (ListView) screen.findViewById(R.id.book_list);
		waitFor("that school's books", () -> Books.rows(list).size() == 1 && Books.rows(list).get(0).contains("机械设计"));
		assertEquals("理工学院", text(screen, R.id.school_choose));
		assertEquals("本部", text(screen, R.id.school_district));

		click(screen, R.id.tv_search);
		BookSearchActivity search = SearchBooksTest.search(follow(screen, BookSearchActivity.class), "濮良贵");
		waitFor("that school's book found", () -> Books.rows(SearchBooksTest.results(search)).get(0).contains("机械设计"));
		assertEquals(2, Books.rows(SearchBooksTest.results(search)).size());
	}
}
