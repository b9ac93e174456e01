/*
 * Drives the signed-in user's own-book screens (lent out and sold, borrowed and bought, requested,
 * orders, collection, and the hub reached from the system chat) against the test server. It checks
 * both the rows each list shows and the records left in server.store. Each test first seeds the
 * server state it needs, through act, order or a direct HTTP post, then opens the profile tab and
 * taps into a screen. The static helpers find a fragment's ListView, wait until a named book's row
 * shows an expected text, and tap a button in that row. Because row waits before it reads, callers
 * use it both as an assertion and as the point where the test waits for the screen to catch up.
 */
package com.renvarel.piaoshu.bookdrift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.hyphenate.chat.ChatCloud;
import com.hyphenate.chat.EMConversation;
import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.BookFragmentActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookInDriftActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookOutBorrow;
import com.renvarel.piaoshu.bookdrift.activity.BookOutBuy;
import com.renvarel.piaoshu.bookdrift.activity.BookOutDriftActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookPersonalOrderAct;
import com.renvarel.piaoshu.bookdrift.activity.OrderDetailActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookRemarkActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookReqDriftActivity;
import com.renvarel.piaoshu.bookdrift.activity.MyReqBuyFragment;
import com.renvarel.piaoshu.bookdrift.activity.MyInBorrowFragment;
import com.renvarel.piaoshu.bookdrift.activity.MyCollectionActivity;
import com.renvarel.piaoshu.bookdrift.activity.MyInBuyFragment;
import com.renvarel.piaoshu.bookdrift.activity.MyOutBorrowFragment;
import com.renvarel.piaoshu.bookdrift.activity.MyOutSellFragment;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.manage.LoginTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The profile tab's own books: lent out and sold, borrowed and bought, requested; orders; collection. */
public class MyBooksTest extends AppTest {

	/**
	 * LIN is the account the screens are opened for; WANG and ZHOU only ever change books through
	 * act, never through a screen.
	 */
	static final String LIN = "13800000001", ZHOU = "13800000002", WANG = "13800000003";

	/** Another user's app acting on a drift book (book_operateProduct). */
	private String act(String user, String book, String status) {
		// Posts straight to the server with a fresh HttpUtil and no screen involved, so the change
		// is already stored when a screen next loads; no caller here reads the returned string.
		return new HttpUtil().requestByPostEncode(new String[] { "user_no", "bp_id", "drift_status" },
				new String[] { user, book, status }, server.base() + "/index.php/book_c/book_operateProductV3");
	}

	/** An order of 小林's for a store book, as book_submitOrderV2 makes it, in the shop's state. */
	private JSONObject order(String bookId, int quantity, String status) throws Exception {
		// The order starts as a copy of the whole store book, so the order list can show its name,
		// publisher and price from the order row alone.
		JSONObject book = server.store.find("store_books", "book_id", bookId);
		// Copying through toString keeps these puts off the store_books row. bo_id is "7" plus the
		// book id, so book 902 becomes "7902", the key later tests look up. The total is quantity
		// times current price: 2 copies of 901 give the 76.0 the detail screen later shows, so
		// that book costs 38.0.
		JSONObject order = new JSONObject(book.toString()).put("bo_id", "7" + bookId).put("user_no", LIN)
				.put("order_quantity", String.valueOf(quantity)).put("order_status", status).put("is_group_buy", "0")
				.put("order_totalprice", String.valueOf(quantity * book.getDouble("book_current_price")))
				.put("add_time", "2017-03-01 10:00").put("user_tel", LIN).put("user_addr", "示例大学(东校区)东区3栋302");
		// The stored row is the same object that is returned, so a caller's further put (the
		// logistics added to 901) changes what the server serves.
		server.store.table("orders").add(order);
		return order;
	}

	/** 小林's profile tab, from the app's start. */
	private static MainActivity profile() throws Exception {
		MainActivity main = LoginTest.openMain(LIN, "123456");
		click(main, R.id.tab_profile);
		return main;
	}

	/** The list of a screen's tab. */
	static ListView tab(FragmentActivity screen, Class<? extends Fragment> tab) {
		// Takes the first attached fragment of the tab's class; a tab whose fragment is not
		// attached is not found, and the test stops with an AssertionError naming the class.
		for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(fragment)) {
				return (ListView) fragment.getView().findViewById(R.id.book_drift_listview);
			}
		}
		throw new AssertionError("no tab " + tab.getSimpleName());
	}

	/** The list of a page of the book hub (the pages of its first page included). */
	static ListView page(Fragment parent, Class<? extends Fragment> page) {
		// Searches the parent's child fragment manager, because the hub's pages are nested
		// fragments, and reads a different list id from the profile tabs.
		for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
			if (page.isInstance(fragment)) {
				return (ListView) fragment.getView().findViewById(R.id.lv_association_brief_all);
			}
		}
		throw new AssertionError("no page " + page.getSimpleName());
	}

	/** The texts of the row showing this book, once it shows this. */
	static String row(ListView list, String name, String shows) {
		// Rows are joined with newlines and, under (?s), name must be followed by shows within the
		// same row, since [^\n]* cannot cross into the next one; so "数据结构 … 停泊中" matches only once
		// that row itself has changed.
		waitFor(name + " showing " + shows, () -> String.join("\n", Books.rows(list)).matches("(?s).*" + name + "[^\n]*" + shows + ".*"));
		// Reads the rows again after the wait and returns the text of the row Books.rowOf finds
		// for the name.
		return Books.rows(list).get(Books.rowOf(list, name));
	}

	/** Taps a button of the row showing this book. */
	static void press(ListView list, String name, int button) {
		// Builds a fresh view from the adapter, with no view to recycle, instead of using an
		// on-screen child, so the row need not be laid out; the click runs whatever listener the
		// adapter attached.
		View row = list.getAdapter().getView(Books.rowOf(list, name), null, list);
		row.findViewById(button).performClick();
		// idleFor(0) is called so that work posted by the click has run before the caller looks
		// for its dialog or result.
		idleFor(0);
	}

	/**
	 * LIN refuses a borrow request with a reason, agrees to a sale, switches a book between
	 * drifting and docked, and takes a returned book back.
	 */
	@Test
	public void theOwnerRefusesAgreesStopsAndTakesABookBack() throws Exception {
		// WANG sends the same status for both books before the profile opens, so both rows start
		// out waiting for the owner's answer.
		act(WANG, "101", "2");
		act(WANG, "102", "2");
		MainActivity main = profile();
		click(main, R.id.rl_out_drift);
		BookOutDriftActivity out = follow(main, BookOutDriftActivity.class);
		ListView lent = tab(out, MyOutBorrowFragment.class), sold = tab(out, MyOutSellFragment.class);
		assertTrue(row(lent, "数据结构", "等待同意").contains("小王 申请借入"));
		// On a waiting row the delete button opens a dialog whose spinner picks the reason;
		// position 1 is the text the server is then expected to hold as driftbook_remark.
		press(lent, "数据结构", R.id.btn_book_outdrift_delete);
		((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spinner)).setSelection(1);
		clickInDialog(R.id.dialog_positive);
		row(lent, "数据结构", "停泊中");
		assertEquals("5", server.store.find("users", "user_no", WANG).getString("book_currency"));
		assertEquals("这本书我还要用，不借了", server.store.find("drifts", "bp_id", "101").getString("driftbook_remark"));

		press(sold, "高等数学", R.id.btn_book_outdrift_operate);
		clickInDialog(R.id.message_dialog_confirm);
		row(sold, "高等数学", "您已同意");
		// With no request pending, each press of operate flips the row between 漂流中 and 停泊中 with no
		// dialog, so three presses end on 漂流中.
		press(lent, "数据结构", R.id.btn_book_outdrift_operate);
		row(lent, "数据结构", "漂流中");
		press(lent, "数据结构", R.id.btn_book_outdrift_operate);
		row(lent, "数据结构", "停泊中");
		press(lent, "数据结构", R.id.btn_book_outdrift_operate);
		row(lent, "数据结构", "漂流中");

		// These changes are made while the open screen cannot see them; it only reflects them
		// after it is opened again below.
		act(WANG, "102", "4");
		// Each step runs in order as the listed user on book 101, and the sequence leaves the lent
		// row showing that the borrower returned it.
		for (String[] step : new String[][] { { WANG, "2" }, { LIN, "3" }, { WANG, "4" }, { WANG, "6" } }) {
			act(step[0], "101", step[1]);
		}
		// Clicking again creates a new screen instance; the earlier one still holds its old lists.
		click(main, R.id.rl_out_drift);
		BookOutDriftActivity again = follow(main, BookOutDriftActivity.class);
		row(tab(again, MyOutSellFragment.class), "高等数学", "成功卖出");
		lent = tab(again, MyOutBorrowFragment.class);
		assertTrue(row(lent, "数据结构", "对方已还书").contains("小王 已还书"));
		press(lent, "数据结构", R.id.btn_book_outdrift_operate);
		clickInDialog(R.id.message_dialog_confirm);
		row(lent, "数据结构", "停泊中");
		// Confirming the return puts the book back in LIN's hands on the server.
		assertEquals(LIN, server.store.find("books", "book_id", "101").getString("cur_user_no"));
	}

	@Test
	public void theBorrowerConfirmsReceiptWithAPhotoAndGivesTheBookBack() throws Exception {
		// LIN requests both books and ZHOU answers both, so one shows up on the bought tab and the
		// other on the borrowed tab, each agreed.
		act(LIN, "103", "2");
		act(LIN, "104", "2");
		act(ZHOU, "103", "3");
		act(ZHOU, "104", "3");
		MainActivity main = profile();
		click(main, R.id.rl_book_in);
		BookInDriftActivity in = follow(main, BookInDriftActivity.class);
		row(tab(in, MyInBuyFragment.class), "线性代数", "对方已同意");
		ListView borrowed = tab(in, MyInBorrowFragment.class);
		assertTrue(row(borrowed, "大学英语精读", "对方已同意").contains("等待对方给书 拍照 取消"));
		press(borrowed, "大学英语精读", R.id.btn_book_outdrift_operate);
		BookRemarkActivity remark = follow(in, BookRemarkActivity.class);
		// Storage is set to mounted before the photo choice, because the camera intent that
		// follows carries a file Uri in EXTRA_OUTPUT that the test writes to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaScanner.install();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = nextStarted(remark);
		// Writes a real 300x400 JPEG where the screen asked the camera to save, then delivers
		// RESULT_OK, so the screen finds a non-empty photo to upload.
		try (FileOutputStream photo = new FileOutputStream(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()))) {
			Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
		}
		shadowOf(remark).receiveResult(camera, Activity.RESULT_OK, null);
		type(remark, R.id.book_remark_content, "书很新，谢谢小周");
		click(remark, R.id.book_remark_commit);
		// The remark screen finishes only once its commit is accepted; returnResult then hands its
		// result back to the borrowed list so it reloads.
		waitFor("the confirmation", remark::isFinishing);
		returnResult(in, remark);
		assertTrue(row(borrowed, "大学英语精读", "已借到书").endsWith("书本已在你手上 0 60天 还书"));
		JSONObject said = server.store.find("remarks", "bp_id", "103");
		assertEquals("书很新，谢谢小周", said.getString("driftbook_remark"));
		String url = said.getString("driftbook_img_url");
		// The upload is found in server.store.files under the last path segment of the stored
		// image URL and must not be empty.
		assertTrue(server.store.files.get(url.substring(url.lastIndexOf('/') + 1)).length > 0);
		assertEquals(LIN, server.store.find("books", "book_id", "103").getString("cur_user_no"));

		// Once the book is held, the same operate button starts the return, which the server
		// records as drift_status "6".
		press(borrowed, "大学英语精读", R.id.btn_book_outdrift_operate);
		clickInDialog(R.id.message_dialog_confirm);
		row(borrowed, "大学英语精读", "正在还书");
		assertEquals("6", server.store.find("books", "book_id", "103").getString("drift_status"));
	}

	@Test
	public void aRequestIsStoppedThenDeleted() throws Exception {
		MainActivity main = profile();
		click(main, R.id.rl_req_drift);
		BookReqDriftActivity requests = follow(main, BookReqDriftActivity.class);
		ListView buy = tab(requests, MyReqBuyFragment.class);
		// The whole row text is compared, so a change to any field of the request row fails this
		// assertion.
		assertEquals("C程序设计 2017-01-21 求漂中 作者:谭浩强 出版社:清华大学出版社 推荐用户:0个 停止", row(buy, "C程序设计", "求漂中"));
		press(buy, "C程序设计", R.id.btn_book_outdrift_operate);
		assertTrue(row(buy, "C程序设计", "停泊中").endsWith("求漂 删除"));
		// Delete is offered only after the request has been stopped; confirming removes the row
		// and resets owner_status to "0".
		press(buy, "C程序设计", R.id.btn_book_outdrift_delete);
		clickInDialog(R.id.message_dialog_confirm);
		waitFor("the request to go", () -> Books.rows(buy).isEmpty());
		assertEquals("0", server.store.find("books", "book_id", "106").getString("owner_status"));
	}

	@Test
	public void ordersAreCancelledOrReceivedFromTheListAndTheDetail() throws Exception {
		order("902", 1, "1");
		// The logistics list goes onto the stored order itself; the detail screen is expected to
		// show it after an entry built from add_time, making two entries.
		order("901", 2, "6").put("logistics", new JSONArray().put(new JSONObject().put("key_time", "2017-03-02 09:00")
				.put("value_content", "已发货，配送员小张")));
		MainActivity main = profile();
		click(main, R.id.rl_order);
		BookPersonalOrderAct orders = follow(main, BookPersonalOrderAct.class);
		ListView list = (ListView) orders.findViewById(R.id.book_personal_order_listview);
		assertEquals("数据结构 下单成功 清华大学出版社 价格:28.0元 数量:1本 2017-03-01 10:00 取消", row(list, "数据结构", "下单成功"));
		press(list, "数据结构", R.id.cancel_order_user);
		clickInDialog(R.id.message_dialog_confirm);
		row(list, "数据结构", "订单取消中");
		// The row shows the cancel as pending while the server holds order_status "7".
		assertEquals("7", server.store.find("orders", "bo_id", "7902").getString("order_status"));

		// In this state the row offers confirm receipt instead of cancel.
		assertTrue(row(list, "高等数学", "正在发货").endsWith("确认收货"));
		Books.tap(list, "高等数学");
		OrderDetailActivity detail = follow(orders, OrderDetailActivity.class);
		ListView logistics = (ListView) detail.findViewById(R.id.logistics_list);
		waitFor("the logistics", () -> Books.rows(logistics).size() == 2);
		assertEquals("[订单已提交 2017-03-01 10:00, 已发货，配送员小张 2017-03-02 09:00]", Books.rows(logistics).toString());
		// 76.0 is 2 × 38.0 as order() computed it, and the address is the order's user_addr.
		assertEquals("金额：76.0 数量:2本 示例大学(东校区)东区3栋302", text(detail, R.id.book_total_money) + " "
				+ text(detail, R.id.book_number) + " " + text(detail, R.id.order_address));
		click(detail, R.id.order_confirm);
		clickInDialog(R.id.message_dialog_confirm);
		waitFor("the receipt", () -> "已确认收货".equals(text(detail, R.id.order_confirm)));
		// The detail screen's result makes the list reload, so the row shows 交易成功 while the server
		// holds status "4".
		returnResult(orders, detail);
		row(list, "高等数学", "交易成功");
		assertEquals("4", server.store.find("orders", "bo_id", "7901").getString("order_status"));
	}

	@Test
	public void theCollectionListsDriftAndStoreBooksAndUncollects() throws Exception {
		// Each entry is {book id, ISBN, collect_type}: 103 is collected with type 1 and 901 with
		// type 2, both posted as LIN with uc_status "1".
		for (String[] book : new String[][] { { "103", "9787544600014", "1" }, { "901", "9787040396638", "2" } }) {
			new HttpUtil().requestByPostEncode(new String[] { "user_no", "book_id", "uc_status", "book_isbn", "collect_type" },
					new String[] { LIN, book[0], "1", book[1], book[2] }, server.base() + "/index.php/users_c/user_collectBook");
		}
		MainActivity main = profile();
		click(main, R.id.re_collection);
		MyCollectionActivity collection = follow(main, MyCollectionActivity.class);
		ListView list = (ListView) collection.findViewById(R.id.list);
		// A store-book row ends with its prices, and a drift-book row ends with its scope, author
		// and publisher, and lending period.
		assertTrue(row(list, "高等数学", "有货").endsWith("原价 ￥47.6 现价 ￥38.0 班级购价 ￥33.5（不符合）"));
		assertTrue(row(list, "大学英语精读", "出借").endsWith("范围:全校 董亚芬|上海外语教育出版社 出借 出借周期:60天"));
		press(list, "大学英语精读", R.id.tv_book_collection_dustbin);
		clickInDialog(R.id.message_dialog_confirm);
		// Only the type-2 entry for 901 is left, both on screen and in the collections table.
		waitFor("the book to go", () -> Books.rows(list).size() == 1);
		assertEquals(1, server.store.where("collections", "user_no", LIN).size());
		assertEquals("2", server.store.where("collections", "user_no", LIN).get(0).getString("collect_type"));
	}

	@Test
	public void theSystemAccountOpensTheOldBookHubWithItsListsAndClassBuyEntry() throws Exception {
		// A message from account 10001 creates that conversation; tapping its row opens
		// BookFragmentActivity instead of a chat.
		ChatCloud.sendText("10001", LIN, "你的《数据结构》有人想借");
		MainActivity main = LoginTest.openMain(LIN, "123456");
		click(main, R.id.tab_message);
		ListView chats = (ListView) main.findViewById(R.id.list);
		waitFor("the conversations", () -> visibleTexts(chats).contains("你的《数据结构》有人想借"));
		int drift = 0;
		// Walks the conversation list until it reaches the item with id 10001; this relies on the
		// wait above having seen the message first.
		while (!"10001".equals(((EMConversation) chats.getItemAtPosition(drift)).conversationId())) {
			drift++;
		}
		chats.performItemClick(null, drift, 0);
		BookFragmentActivity hub = follow(main, BookFragmentActivity.class);
		// Fragment 0 is the market with its own three-page pager; fragment 1 holds the wanted list
		// read below.
		Fragment market = hub.getSupportFragmentManager().getFragments().get(0);
		assertEquals("[班级购, 出借, 出售]", visibleTexts(market.getView().findViewById(R.id.pager_tabstrip)).toString());
		row(page(market, BookOutBorrow.class), "大学英语精读", "可借");
		((ViewPager) market.getView().findViewById(R.id.pager)).setCurrentItem(2);
		row(page(market, BookOutBuy.class), "线性代数", "可买");
		ListView wanted = (ListView) hub.getSupportFragmentManager().getFragments().get(1).getView()
				.findViewById(R.id.lv_association_brief_all);
		row(wanted, "概率论与数理统计", "求漂范围");
		click(hub, R.id.tv_book_fragment_senior);
		assertEquals(2, ((ViewPager) hub.findViewById(R.id.vp_book)).getCurrentItem());

		// The class-buy button is tapped only once the static groupBuyContent has been filled in.
		waitFor("the class-buy invitation", () -> BookFragmentActivity.groupBuyContent != null);
		click(hub, R.id.tv_book_fragment_is_groupprices);
		clickInDialog(R.id.message_dialog_confirm);
		waitForToastShown("申请成功，请耐心等待。"); // the hub's lists may still report they have no more
		assertEquals("软件工程", server.store.find("classbuy_applications", "user_no", LIN).getString("apply_major"));
	}

	@Test
	public void aConfirmationNeedsSomeWordsAndAPhoto() throws Exception {
		act(LIN, "103", "2");
		act(ZHOU, "103", "3");
		// Only logs in, without opening the main screen, and launches the remark screen directly
		// with the extras its caller would pass.
		LoginTest.logIn(LIN, "123456");
		BookRemarkActivity remark = launch(BookRemarkActivity.class, new Intent().putExtra("bp_id", "103")
				.putExtra("bt_id", "").putExtra("operate_temp", "4"));
		// The screen opens with its photo chooser showing; dismissing it leaves the screen with no
		// photo.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// "好" is one character, under the 2-character minimum; "书很新" then passes the length check
		// and fails only on the missing photo.
		type(remark, R.id.book_remark_content, "好");
		click(remark, R.id.book_remark_commit);
		waitForToast("评论不能为空或少于2字");
		type(remark, R.id.book_remark_content, "书很新");
		click(remark, R.id.book_remark_commit);
		waitForToast("图书照片不能为空");
		assertTrue(!ShadowDialog.getLatestDialog().isShowing() && !remark.isFinishing());
		// Neither refused commit reached the server, so drift_status is still "3".
		assertEquals("3", server.store.find("books", "book_id", "103").getString("drift_status"));
	}

	@Test
	public void changesMadeElsewhereMeanwhileAreRefused() throws Exception {
		order("902", 1, "1");
		MainActivity main = profile();
		click(main, R.id.rl_order);
		BookPersonalOrderAct orders = follow(main, BookPersonalOrderAct.class);
		ListView list = (ListView) orders.findViewById(R.id.book_personal_order_listview);
		row(list, "数据结构", "下单成功");
		// The stored status is changed after the list has loaded, so the cancel sent from the
		// screen is based on an out-of-date state.
		server.store.find("orders", "bo_id", "7902").put("order_status", "6");
		press(list, "数据结构", R.id.cancel_order_user);
		clickInDialog(R.id.message_dialog_confirm);
		waitForToast("此订单无效");
		assertEquals("6", server.store.find("orders", "bo_id", "7902").getString("order_status"));

		click(main, R.id.rl_req_drift);
		ListView wanted = tab(follow(main, BookReqDriftActivity.class), MyReqBuyFragment.class);
		row(wanted, "C程序设计", "求漂中");
		press(wanted, "C程序设计", R.id.btn_book_outdrift_operate);
		row(wanted, "C程序设计", "停泊中");
		// LIN changes book 106 on the server after the screen shows it stopped, so the delete that
		// follows is refused and owner_status stays "1".
		act(LIN, "106", "5");
		press(wanted, "C程序设计", R.id.btn_book_outdrift_delete);
		clickInDialog(R.id.message_dialog_confirm);
		waitForToastShown("不能删除，需要停止才能删除"); // the other tab may still report it has no more
		assertEquals("1", server.store.find("books", "book_id", "106").getString("owner_status"));
	}
}
