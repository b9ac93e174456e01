/*
 * Runs the drift-book detail screen for a logged-in student. The helpers pick campus and type in
 * the lend list and open a book by name. Each test then borrows or buys, comments, collects,
 * chats, or meets a refusal, checking toasts, dialogs and the stub server's books, users,
 * coin_records, tips, remarks and collections rows.
 */
package com.renvarel.piaoshu.bookdrift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.hyphenate.chat.EMClient;
import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.BookCashActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookDriftDivideActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookInfoActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookMoreDetailAct;
import com.renvarel.piaoshu.chatmain.activity.ChatActivity;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.manage.LoginTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DriftBookTest extends AppTest {

	/** Logs in as user 1 and brings up the lend list. */
	static BookDriftDivideActivity lendList() throws Exception {
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		click(main, R.id.book_borrow);
		return follow(main, BookDriftDivideActivity.class);
	}

	/** Picks the campus and type in the list and opens the book shown with this name. */
	static BookInfoActivity open(BookDriftDivideActivity list, String campus, String type, String name) {
		// Campus is chosen before type, and each choice waits for the list to finish loading, so
		// the name is sought only in the list filtered by both.
		Books.choose(list, R.id.ll_school_district, campus);
		Books.choose(list, R.id.ll_book_drift, type);
		ListView books = (ListView) list.findViewById(R.id.book_list);
		waitFor(name + " in the list", () -> String.join("", Books.rows(books)).contains(name));
		Books.tap(books, name);
		BookInfoActivity info = follow(list, BookInfoActivity.class);
		// The page counts as open only once its title shows the book's name, meaning its data has
		// loaded.
		waitFor("the book's page", () -> name.equals(text(info, R.id.tv_book_drift_detail_book)));
		return info;
	}

	@Test
	public void borrowsABookAfterReadingItsDetails() throws Exception {
		BookDriftDivideActivity list = lendList();
		BookInfoActivity info = open(list, "示例大学(西校区)", "出借", "大学英语精读");
		assertEquals("可借", text(info, R.id.tv_book_drift_detail_status));
		assertEquals("60天", text(info, R.id.price_or_day));
		// The owner's counts are awaited because they arrive after the page opens. The info_detail
		// tap then loads the book's own data, such as the page count.
		waitFor("the owner's books", () -> text(info, R.id.tv_book_out_drift_amount).equals("2本"));
		assertEquals("1本", text(info, R.id.tv_book_req_drift_amount));
		click(info, R.id.info_detail);
		waitFor("the book's details", () -> text(info, R.id.book_page).equals("页数:210"));

		// Borrowing takes the confirm dialog and finishes the page on success. The server then
		// shows book 103 with drift_status "2" and the borrower's book_currency "9", plus a coin
		// record for the borrow and a tip to the owner.
		click(info, R.id.book_drift_detail_btn_borrow);
		clickInDialog(R.id.message_dialog_confirm);
		waitForToast("操作成功");
		assertTrue(info.isFinishing());
		assertEquals("2", server.store.find("books", "book_id", "103").getString("drift_status"));
		assertEquals("9", server.store.find("users", "user_no", "13800000001").getString("book_currency"));
		assertEquals("借入《大学英语精读》", server.store.find("coin_records", "user_no", "13800000001").getString("content"));
		assertEquals("小林想借你的《大学英语精读》", server.store.where("tips", "to_user", "13800000002").get(0).getString("msg"));

		// Reopened, the same book reads 可预约, and its drift record lists the pending request and
		// the application.
		BookInfoActivity again = open(list, "示例大学(西校区)", "出借", "大学英语精读");
		assertEquals("可预约", text(again, R.id.tv_book_drift_detail_status));
		click(again, R.id.info_drift);
		ListView record = (ListView) again.findViewById(R.id.list_view);
		waitFor("the drift record", () -> Books.rows(record).size() == 2);
		assertTrue(Books.rows(record).get(0).contains("小林"));
		assertTrue(Books.rows(record).get(0).contains("等待书主同意"));
		assertTrue(Books.rows(record).get(1).contains("申请借入"));
	}

	@Test
	public void commentsCollectsAndChatsWithTheOwner() throws Exception {
		BookInfoActivity info = open(lendList(), "示例大学(西校区)", "出借", "大学英语精读");
		ListView comments = (ListView) info.findViewById(R.id.book_drift_detail_listview);
		// Before commenting, the no-comment view is shown. The new comment lands at position 1 of
		// the list and as a remarks row for book 103 by this user.
		waitFor("no comments yet", () -> info.findViewById(R.id.has_no_comment).getVisibility() == View.VISIBLE);
		click(info, R.id.layout_message);
		type(info, R.id.edit_leave_message, "这本书还有笔记吗？");
		click(info, R.id.leave_message_commit);
		waitForToast("评论成功");
		assertTrue(Books.rows(comments).get(1).contains("这本书还有笔记吗？"));
		assertEquals("13800000001", server.store.find("remarks", "bp_id", "103").getString("user_no"));

		click(info, R.id.layout_collection);
		waitFor("the collection", () -> server.store.find("collections", "book_id", "103") != null);
		waitFor("the label", () -> text(info, R.id.tv_collection).equals("已收藏"));

		click(info, R.id.tv_book_drift_detail_more);
		BookMoreDetailAct more = follow(info, BookMoreDetailAct.class);
		waitFor("the book's data", () -> text(more, R.id.book_name).equals("书名:大学英语精读"));

		// Opening the chat passes the owner's number, and that conversation's last message is the
		// book's name.
		click(info, R.id.layout_personal_chat);
		ChatActivity chat = follow(info, ChatActivity.class);
		assertEquals("13800000002", chat.getIntent().getStringExtra("userId"));
		assertEquals("大学英语精读", ((com.hyphenate.chat.EMTextMessageBody) EMClient.getInstance().chatManager()
				.getConversation("13800000002").getLastMessage().getBody()).getMessage());
	}

	@Test
	public void refusesOwnBooksTakenBooksAndShortWallets() throws Exception {
		// With cash and book currency at zero, both the borrow and the buy fail on funds, while
		// the user's own book is refused before any dialog.
		server.store.find("users", "user_no", "13800000001").put("user_cash", "0").put("book_currency", "0");
		BookDriftDivideActivity list = lendList();
		BookInfoActivity own = open(list, "示例大学(东校区)", "出借", "数据结构");
		click(own, R.id.book_drift_detail_btn_borrow);
		assertEquals("这本书是您自己的", latestToast());
		click(own, R.id.layout_personal_chat);
		assertEquals("不能与自己聊天", latestToast());

		BookInfoActivity borrow = open(list, "示例大学(西校区)", "出借", "大学英语精读");
		click(borrow, R.id.book_drift_detail_btn_borrow);
		clickInDialog(R.id.message_dialog_confirm);
		waitForToast("您的书币不够哦，赶快发布几本书吧~");

		// Buying book 104 offers the wallet top-up, whose confirm starts BookCashActivity, and the
		// book's drift_status stays "1".
		BookInfoActivity buy = open(list, "示例大学(西校区)", "出售", "线性代数");
		click(buy, R.id.book_drift_detail_btn_borrow);
		clickInDialog(R.id.message_dialog_confirm);
		waitFor("the wallet offer", () -> visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains("您的钱包余额不足，是否前往充值？"));
		clickInDialog(R.id.message_dialog_confirm);
		assertEquals(BookCashActivity.class.getName(), nextStarted(buy).getComponent().getClassName());
		assertEquals("1", server.store.find("books", "book_id", "104").getString("drift_status"));

		// With 104 marked "2" on the server behind the open page, the next buy attempt is answered
		// with 操作无效.
		server.store.find("books", "book_id", "104").put("drift_status", "2");
		click(buy, R.id.book_drift_detail_btn_borrow);
		clickInDialog(R.id.message_dialog_confirm);
		waitForToast("操作无效");
	}
}
