/*
 * Launches the two older drift-book detail screens directly, each fed a Book taken from the lend
 * list's adapter, and checks their status text, their lists, the borrow action and the private
 * message button. listed picks a campus and returns the Book behind a named row. V2 receives that
 * Book serialized under "book", while the first screen receives each field as a separate extra, as
 * their callers build them.
 */
package com.renvarel.piaoshu.bookdrift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.BookDriftDetailAct;
import com.renvarel.piaoshu.bookdrift.activity.BookDriftDetailActV2;
import com.renvarel.piaoshu.bookdrift.activity.BookDriftDivideActivity;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.chatmain.activity.ChatActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The older detail screens, started with the intents their callers build (BookInBorrow, BookInBuy and
 * BookOutBuy for V2; BookPersonalEveluateAct for the first) from a book as the lists hand it over.
 */
public class OldDetailScreensTest extends AppTest {

	/**
	 * Picks the campus in the list's district selector, waits until a row contains the name, and
	 * returns the adapter's Book for that row rather than its text.
	 */
	static Book listed(BookDriftDivideActivity list, String campus, String name) {
		Books.choose(list, R.id.ll_school_district, campus);
		ListView books = (ListView) list.findViewById(R.id.book_list);
		waitFor(name + " in the list", () -> String.join("", Books.rows(books)).contains(name));
		return (Book) books.getAdapter().getItem(Books.rowOf(books, name));
	}

	@Test
	public void borrowsFromTheSingleScreenDetail() throws Exception {
		Book book = listed(DriftBookTest.lendList(), "示例大学(西校区)", "大学英语精读");
		Bundle bundle = new Bundle();
		bundle.putSerializable("book", book);
		BookDriftDetailActV2 detail = launch(BookDriftDetailActV2.class, new Intent().putExtras(bundle));
		assertEquals("可借", text(detail, R.id.tv_book_drift_detail_status));
		// The amount reads "2本" once the owner's other books have loaded.
		waitFor("the owner's books", () -> text(detail, R.id.tv_book_out_drift_amount).equals("2本"));

		click(detail, R.id.book_drift_detail_btn_borrow);
		clickInDialog(R.id.message_dialog_confirm);
		waitForToast("操作成功");
		// After 操作成功 the screen finishes itself, and book 103's drift_status on the server is "2".
		assertTrue(detail.isFinishing());
		assertEquals("2", server.store.find("books", "book_id", "103").getString("drift_status"));
	}

	@Test
	public void showsWhoHadTheBookAndMessagesTheOwner() throws Exception {
		// Points LIN's avatar at a file served by the test server.
		server.store.find("users", "user_no", "13800000001").put("user_avatar", server.base() + "/files/avatar");
		// A drift record for book 103 with LIN as the borrower and a remark, so the count reads 1
		// and row 1 of the detail list carries the remark.
		server.store.table("drifts").add(new JSONObject().put("bt_id", "501").put("bp_id", "103")
				.put("bd_user_no", "13800000001").put("bd_user_name", "小林").put("fee_type", "0")
				.put("drift_result", "2").put("msg_type", "1").put("events", new JSONArray())
				.put("received_time", "1483000000000").put("driftbook_remark", "书很新，笔记很清楚"));
		Book book = listed(DriftBookTest.lendList(), "示例大学(西校区)", "大学英语精读");
		// Each field travels as its own extra, and "user_no" is taken from getCurUserNo, the
		// book's current holder.
		Intent intent = new Intent().putExtra("bp_id", book.getBookID()).putExtra("book_name", book.getBookName())
				.putExtra("drift_username", book.getUserName()).putExtra("school_district", book.getSchoolDistrict())
				.putExtra("drift_scope", book.getDriftScope()).putExtra("drift_num", book.getDriftNum())
				.putExtra("drift_time", book.getDriftTime()).putExtra("time_length", book.getTimeLength())
				.putExtra("img_url", book.getBookImageURL()).putExtra("drift_status", book.getDriftStatus())
				.putExtra("book_author", book.getBookAuthor()).putExtra("user_no", book.getCurUserNo())
				.putExtra("user_rank", book.getUser_rank()).putExtra("user_avatar", book.getUser_avatar())
				.putExtra("book_isbn", book.getBookIsbn()).putExtra("book_publisher", book.getBookPublisher());
		BookDriftDetailAct detail = launch(BookDriftDetailAct.class, intent);
		waitFor("the borrowers", () -> text(detail, R.id.tv_book_drift_detail_count).equals("借阅评价 ( 1 )"));
		assertEquals("漂流中(可以借/买入，赶紧吧)", text(detail, R.id.tv_book_drift_detail_status));
		assertTrue(Books.rows((ListView) detail.findViewById(R.id.book_drift_detail_listview)).get(1).contains("书很新，笔记很清楚"));

		click(detail, R.id.btn_book_drift_detail_private_letter);
		// The private letter opens ChatActivity with the current holder's number as userId, the
		// same number as MyBooksTest.ZHOU.
		assertEquals("13800000002", follow(detail, ChatActivity.class).getIntent().getStringExtra("userId"));
	}
}
