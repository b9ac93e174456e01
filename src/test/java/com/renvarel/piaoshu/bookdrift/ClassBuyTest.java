/*
 * Covers the class-buy screens reached from the main screen: the status shown for users with and
 * without a running class-buy, and adding a class textbook to the basket. It also covers the
 * manager's textbook list with its search, scan and submit, and the per-book and per-student order
 * statistics. Tests change the stub server's users and classbuy_groups rows and then reopen the
 * screen, and they seed class orders by cloning store book rows.
 */
package com.renvarel.piaoshu.bookdrift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.BookClassBuyPublishActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookClassBuyPublishAddActivity;
import com.renvarel.piaoshu.bookdrift.activity.ClassBuyActivity;
import com.renvarel.piaoshu.bookdrift.activity.ClassBuyOrderDetailActivity;
import com.renvarel.piaoshu.bookdrift.activity.ClassBuyStatisticsActivity;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.common.zxing.activity.CaptureActivity;
import com.renvarel.piaoshu.manage.LoginTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class ClassBuyTest extends AppTest {

	private static final String CLASS = "2016级软件工程2班"; // class-buy running, manager 小王, books 901 and 902

	/** 首页 → 班级购, once the class-buy's status is shown. */
	static ClassBuyActivity openClassBuy(MainActivity main) {
		click(main, R.id.book_classbuy);
		ClassBuyActivity classBuy = follow(main, ClassBuyActivity.class);
		// Waits until ll_after_loading is visible, so callers can read the status views without
		// polling them.
		waitFor("the class-buy status", () -> classBuy.findViewById(R.id.ll_after_loading).getVisibility() == View.VISIBLE);
		return classBuy;
	}

	private JSONObject inClass(String userNo) throws Exception {
		// Moves the stored user into CLASS and returns that row, so the next status load sees the
		// running class-buy.
		return server.store.find("users", "user_no", userNo).put("major_class", CLASS);
	}

	private static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The texts of a list's row as the adapter makes it. */
	private static List<String> row(ListView list, int position) {
		// Builds the row fresh from the adapter instead of reading a laid-out child, so any
		// position works and headers and footers count as positions.
		return visibleTexts(list.getAdapter().getView(position, null, list));
	}

	@Test
	public void showsTheClassBuyAndPutsItsTextbooksInTheBasket() throws Exception {
		inClass("13800000001");
		ClassBuyActivity classBuy = openClassBuy(LoginTest.openMain("13800000001", "123456"));
		assertEquals("小王 " + CLASS + " 2017-02-20 前下单", text(classBuy, R.id.classbuy_manager) + " "
				+ text(classBuy, R.id.classbuy_class) + " " + text(classBuy, R.id.classbuy_time));
		ListView books = (ListView) classBuy.findViewById(R.id.list_view);
		waitFor("the class's textbooks", () -> books.getAdapter().getCount() == 3); // the header and two books
		// Position 1 is the first book because the header takes position 0.
		View first = books.getAdapter().getView(1, null, books);
		assertTrue(visibleTexts(first).containsAll(List.of("高等数学（上册）", "班级购：￥33.5")));
		first.findViewById(R.id.btn_buy).performClick();
		// The buy tap gets 1.3 seconds before the basket counter and the local basket table are
		// checked for book 901.
		idleFor(1300);
		assertEquals("1", text(classBuy, R.id.tv_book_search_totalnum));
		assertEquals("901", AssoDBManager.getInstance(classBuy).queryBuyCar().get(0).getBookID());
	}

	@Test
	public void showsEachStatusAndSendsTheUncertifiedToCertification() throws Exception {
		MainActivity main = LoginTest.openMain("13800000002", "654321"); // not certified, no class
		ClassBuyActivity classBuy = openClassBuy(main);
		assertTrue(shown(classBuy, R.id.rl_no_manager) && !shown(classBuy, R.id.ll_with_manager));
		assertEquals("你的班级", text(classBuy, R.id.tv_my_unopen_class));
		click(classBuy, R.id.btn_manage);
		waitFor("the certification page", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.wv_certificate) != null);
		ShadowDialog.getLatestDialog().dismiss();
		classBuy.finish();

		// In a class whose group has ended, the manager line shows 小赵 and the time line reads 已结束.
		JSONObject user = server.store.find("users", "user_no", "13800000002").put("major_class", "2016级网络工程1班");
		classBuy = openClassBuy(main);
		assertEquals("小赵 已结束", text(classBuy, R.id.classbuy_manager) + " " + text(classBuy, R.id.classbuy_time));
		classBuy.finish();

		// Setting is_group_buy to "3" on the class's group row switches the screen to its
		// no-class-buy view, which loads the intro page from the stub server's base URL.
		server.store.find("classbuy_groups", "major_class", user.getString("major_class")).put("is_group_buy", "3");
		classBuy = openClassBuy(main);
		assertTrue(shown(classBuy, R.id.ll_no_classbuy) && !shown(classBuy, R.id.refresh_layout));
		assertEquals(server.base() + "/app1/web/classbuy_intro.html",
				shadowOf((WebView) classBuy.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void theManagerBuildsAndSubmitsTheClassTextbookList() throws Exception {
		inClass("13800000001");
		// Making this user the group's contact number gives them the editable list. Without it,
		// the same button leads to the permission toast checked in
		// onlyTheManagerOfAClassBuyEditsTheList.
		server.store.find("classbuy_groups", "major_class", CLASS).put("contact_no", "13800000001");
		ClassBuyActivity classBuy = openClassBuy(LoginTest.openMain("13800000001", "123456"));
		click(classBuy, R.id.btn_manage);
		BookClassBuyPublishAddActivity manage = follow(classBuy, BookClassBuyPublishAddActivity.class);
		ListView list = (ListView) manage.findViewById(R.id.lv_book_publish_list);
		waitFor("the class's list", () -> list.getAdapter().getCount() == 3); // two books and the footer

		click(manage, R.id.tv_new_book_classbuy);
		BookClassBuyPublishActivity search = follow(manage, BookClassBuyPublishActivity.class);
		ListView found = (ListView) search.findViewById(R.id.lv_book_publish_list);
		// The search screen first lists four adapter rows, and searching 英语 narrows it to two.
		waitFor("the store's books", () -> found.getAdapter().getCount() == 4);
		type(search, R.id.et_book_publish_input, "英语");
		click(search, R.id.btn_book_publish_search);
		waitFor("the book found", () -> found.getAdapter().getCount() == 2);
		found.getAdapter().getView(0, null, found).findViewById(R.id.btn_book_publish_addto).performClick();
		assertEquals("添加成功，可继续添加", latestToast());
		click(search, R.id.ibtn_title_bar_back);
		// Returning from the search hands its result to the manage screen, which adds the chosen
		// book as a third row marked 未提交.
		returnResult(manage, search);
		assertTrue(row(list, 2).containsAll(List.of("大学英语精读", "未提交")));

		// Leaving with unsubmitted books raises a prompt, and its confirm button dismisses it
		// without finishing the screen.
		manage.onBackPressed();
		Dialog leave = ShadowDialog.getLatestDialog();
		assertTrue(visibleTexts(leave.getWindow().getDecorView()).contains("你还有教材未提交"));
		clickInDialog(R.id.message_dialog_confirm); // 再想想
		assertTrue(!leave.isShowing() && !manage.isFinishing());
		click(manage, R.id.btn_book_classbuy_publish_commit);
		waitForToast("提交成功");
		// After submission the list reloads to four rows with none marked 未提交, and the server
		// holds three classbuy_books rows for the class.
		waitFor("the list reloaded", () -> list.getAdapter().getCount() == 4 && !row(list, 2).contains("未提交"));
		assertEquals(3, server.store.where("classbuy_books", "major_class", CLASS).size());
	}

	@Test
	public void onlyTheManagerOfAClassBuyEditsTheList() throws Exception {
		// Camera permission is granted up front so the scan button can start the capture screen.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		ClassBuyActivity classBuy = openClassBuy(main); // no class yet
		// With no class, the manage screen toasts that the class hasn't applied, and submitting
		// the empty list is refused.
		click(classBuy, R.id.btn_manage);
		BookClassBuyPublishAddActivity manage = follow(classBuy, BookClassBuyPublishAddActivity.class);
		// the class-buy screen behind may still report its empty list
		waitForToastShown("你的班级还没申请班级购");
		click(manage, R.id.btn_book_classbuy_publish_commit);
		waitForToastShown("教材清单不能为空");
		manage.finish();
		classBuy.finish();

		inClass("13800000001");
		classBuy = openClassBuy(main);
		click(classBuy, R.id.btn_manage);
		manage = follow(classBuy, BookClassBuyPublishAddActivity.class);
		// In the class but not its contact, the user is told they lack permission, yet can still
		// open the book search.
		waitForToast("你不是班级购负责人，没有权限操作");
		click(manage, R.id.tv_new_book_classbuy);
		BookClassBuyPublishActivity search = follow(manage, BookClassBuyPublishActivity.class);
		ListView found = (ListView) search.findViewById(R.id.lv_book_publish_list);
		waitFor("the store's books", () -> found.getAdapter().getCount() == 4);
		// The five-digit code is rejected with a toast, while the 13-digit ISBN narrows the
		// results to 数据结构.
		scan(search, "12345");
		assertEquals("扫描出错，请重新扫描或手工输入", latestToast());
		scan(search, "9787302147510");
		waitFor("the scanned book", () -> found.getAdapter().getCount() == 2 && row(found, 0).contains("数据结构"));
	}

	/** The scanner (the camera is the device) reads this code. */
	private static void scan(BookClassBuyPublishActivity search, String code) {
		// Instead of running the capture screen, the helper checks that it was started and feeds
		// its result straight back with the code in the "result" extra.
		click(search, R.id.btn_book_publish_scan);
		Intent scan = nextStarted(search);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(search).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code));
	}

	/** A class-buy order of a store book, as the basket's order would write it. */
	private void order(String userNo, String bookId, int quantity, String status) throws Exception {
		// Clones the store book row so the order carries that book's fields. It then adds a fresh
		// id, the buyer, the quantity as a string, is_group_buy "1" and the given status.
		JSONObject order = new JSONObject(server.store.find("store_books", "book_id", bookId).toString());
		server.store.table("orders").add(order.put("bo_id", server.store.nextId()).put("user_no", userNo)
				.put("order_quantity", String.valueOf(quantity)).put("is_group_buy", "1").put("order_status", status));
	}

	@Test
	public void countsTheClassOrdersByBookAndByStudent() throws Exception {
		inClass("13800000001");
		inClass("13800000002");
		// The status "5" order is left out of the totals. The counted orders are one 901 for user
		// 1, and two 901 plus one 902 for user 2. That gives 1 + 2 + 1 = 4 books from 2 students,
		// with 901 counting 3.
		order("13800000001", "901", 1, "1");
		order("13800000002", "901", 2, "1");
		order("13800000002", "902", 1, "6");
		order("13800000002", "902", 1, "5"); // cancelled
		ClassBuyActivity classBuy = openClassBuy(LoginTest.openMain("13800000001", "123456"));
		click(classBuy, R.id.all_classmate);
		ClassBuyStatisticsActivity statistics = follow(classBuy, ClassBuyStatisticsActivity.class);
		// Both statistics tabs are fragments, so the test first waits for both to exist and then
		// waits for their totals to load.
		waitFor("both tabs", () -> statistics.getSupportFragmentManager().getFragments().size() == 2);
		List<Fragment> tabs = statistics.getSupportFragmentManager().getFragments();
		ListView byBook = (ListView) tabs.get(0).getView().findViewById(R.id.book_drift_listview);
		ListView byStudent = (ListView) tabs.get(1).getView().findViewById(R.id.book_drift_listview);
		waitFor("the totals", () -> row(byBook, 0).contains("书本总数:4本") && row(byStudent, 0).contains("下单人数:2人"));
		assertTrue(row(byBook, 1).containsAll(List.of("高等数学（上册）", "数量：3本")));

		clickRow(byBook, "高等数学（上册）");
		ClassBuyOrderDetailActivity book = follow(statistics, ClassBuyOrderDetailActivity.class);
		ListView students = (ListView) book.findViewById(R.id.list_view);
		waitFor("who ordered it", () -> students.getAdapter().getCount() == 2);
		// Position 0 is a header, so row 1 is the second user with two copies. That user's own
		// detail then lists a single 数据结构.
		assertTrue(row(students, 1).containsAll(List.of("小周", "数量：2本")));

		clickRow(byStudent, "小周");
		ClassBuyOrderDetailActivity student = follow(statistics, ClassBuyOrderDetailActivity.class);
		ListView ordered = (ListView) student.findViewById(R.id.list_view);
		waitFor("what 小周 ordered", () -> ordered.getAdapter().getCount() == 2);
		assertTrue(row(ordered, 1).containsAll(List.of("数据结构", "数量：1本")));
	}
}
