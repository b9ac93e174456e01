/*
 * Drives the publish flows end to end against the stub server. Each test opens the main screen's
 * publish menu and enters a publish screen through one of its entries, or reaches a release form
 * from a request or the book market. It fills the form by ISBN lookup, keyword search, scan or
 * auto-fill, submits, and reads the stored row back from the server's "books" table. Helpers find
 * the mode visible inside the publish screen and wait for the asynchronous lookups (book data,
 * drift scopes) before any submit. Two tests walk the sell and lend forms' checks in the order the
 * form applies them.
 */
package com.renvarel.piaoshu.bookdrift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.hyphenate.chat.ChatCloud;
import com.hyphenate.chat.EMConversation;
import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.BookDriftDivideActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookFragmentActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookInfoActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookPublishActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookReleaseActivity;
import com.renvarel.piaoshu.bookdrift.activity.InputBookPublishFragment;
import com.renvarel.piaoshu.bookdrift.activity.VariousBookPublishActivity;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.common.zxing.activity.CaptureActivity;
import com.renvarel.piaoshu.daysentence.activity.DailyDetailActivity;
import com.renvarel.piaoshu.manage.LoginTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/** Publishing a book: the publish menu, the three ways to fill the form, answering a request, the market's search. */
public class PublishBookTest extends AppTest {

	/** Taps the main screen's centre tab and returns the menu it shows. */
	private static PopupWindow openMenu(MainActivity main) {
		click(main, R.id.tab_publish);
		// The menu is taken as the application's most recent popup window, so this lookup must
		// come right after the tab tap; the assertion fails early if the tap showed nothing.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		return menu;
	}

	/** Logs in as user 1 and picks this entry of the publish menu. */
	private static VariousBookPublishActivity publish(MainActivity main, int entry) {
		// The entry id is searched in the popup's content view, not in the activity, because the
		// menu's buttons belong to the popup window.
		openMenu(main).getContentView().findViewById(entry).performClick();
		return follow(main, VariousBookPublishActivity.class);
	}

	/** The publish mode on screen (the tab's fragment shown). */
	private static View shown(VariousBookPublishActivity publish) {
		// A zero-length idle runs pending main-looper work, such as a fragment switch posted by a
		// tab click, before the container is searched.
		idleFor(0);
		ViewGroup container = (ViewGroup) publish.findViewById(R.id.fragment_container);
		// Several mode views can sit in the container, so visibility, not position, picks the one
		// on screen; with none visible the test fails with the error below.
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
				return container.getChildAt(i);
			}
		}
		throw new AssertionError("no mode shown");
	}

	/**
	 * setText fires the field's text watchers just as typing would, which is what lets lookUp
	 * start the form's ISBN lookup.
	 */
	private static void type(View form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	private static String text(View form, int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks, then drains posted main-thread work, so a toast raised by the form's checks can be
	 * read right after this returns.
	 */
	private static void submit(View form, int id) {
		form.findViewById(id).performClick();
		idleFor(0);
	}

	/** Types an ISBN and waits for the book's data the form looks up. */
	private static void lookUp(View form, String isbn, String name) {
		type(form, R.id.book_publish_isbn, isbn);
		// The lookup answers asynchronously; the name field reaching the expected title is the
		// signal to go on, after which callers read the other filled fields.
		waitFor(name + " looked up", () -> name.equals(text(form, R.id.book_publish_name)));
	}

	private static void waitForScopes(View form) {
		Spinner scopes = (Spinner) form.findViewById(R.id.book_publish_drift_scope);
		// A null selection means the scope list has not arrived yet; submitting then draws the
		// empty-scope toast checked in the sell form test.
		waitFor("the drift scopes", () -> scopes.getSelectedItem() != null);
	}

	private static JSONObject lastBook(StubServer server) {
		List<JSONObject> books = server.store.table("books");
		// The newest row is the last one added; on an empty table get(-1) throws, so this is only
		// called after a successful submit.
		return books.get(books.size() - 1);
	}

	@Test
	public void theMenuOffersTheFourKindsAndTodaysQuestion() throws Exception {
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		PopupWindow menu = openMenu(main);
		View window = menu.getContentView();
		// Today's question loads asynchronously: its title is awaited first, then 400 ms more idle
		// time passes before the body text is checked.
		waitFor("today's question", () -> "文学常识".equals(text(window, R.id.tl_meiri)));
		idleFor(400);
		assertTrue(text(window, R.id.con_meiri).contains("《红楼梦》前八十回的作者是谁？"));
		assertTrue(visibleTexts(window).containsAll(Arrays.asList("出借我的书", "出售我的书", "求借一本书", "求购一本书")));
		assertEquals("2", text(window, R.id.daily_comment));
		// The ask-to-buy entry must start the publish screen with book_from "in", book_type "1"
		// and fee_type "1"; the three extras are joined so one assertion compares them, and the
		// menu must be dismissed.
		window.findViewById(R.id.ll_in_book_buy).performClick();
		Intent ask = nextStarted(main);
		assertEquals(VariousBookPublishActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals("in 1 1", ask.getStringExtra("book_from") + " " + ask.getStringExtra("book_type") + " "
				+ ask.getStringExtra("fee_type"));
		assertFalse(menu.isShowing());

		// A fresh menu is opened because the entry tap above dismissed the first one.
		View again = openMenu(main).getContentView();
		waitFor("today's question", () -> "文学常识".equals(text(again, R.id.tl_meiri)));
		again.findViewById(R.id.con_meiri).performClick();
		assertEquals(DailyDetailActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		PopupWindow closing = openMenu(main);
		closing.getContentView().findViewById(R.id.center_music_window_close).performClick();
		// The close button's effect is checked only after 600 ms of idle time, so a dismissal
		// posted with a delay has already run.
		idleFor(600);
		assertFalse(closing.isShowing());
	}

	@Test
	public void lendsABookWithAPhotoThroughTheForm() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaScanner.install();
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		VariousBookPublishActivity publish = publish(main, R.id.ll_out_book_borrow);
		// The publish screen first shows its search mode; btn_input switches to the typed form,
		// whose title must then read 出借.
		click(publish, R.id.btn_input);
		View form = shown(publish);
		assertEquals("出借", text(form, R.id.tv_titlebar_module_name));
		lookUp(form, "9787040310320", "机械设计");
		assertEquals("濮良贵 高等教育出版社 2013-05", text(form, R.id.book_publish_author) + " "
				+ text(form, R.id.book_publish_press) + " " + text(form, R.id.book_publish_publishtime));
		waitForScopes(form);
		type(form, R.id.book_publish_time_length, "30");
		type(form, R.id.publish_out_message, "有少量笔记");
		// the camera takes the photo where the form asks
		form.findViewById(R.id.book_publish_img_iv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照上传
		Intent camera = nextStarted(publish);
		// The app hands the camera an output URI; the test plays the camera by writing a 300x400
		// JPEG at quality 90 to that path.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data intent, so the form must read the photo from the file it
		// asked the camera to write.
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
		submit(form, R.id.publish_submit);
		waitForToast("发送成功");
		// A successful send finishes the publish screen.
		assertTrue(publish.isFinishing());

		JSONObject book = lastBook(server);
		// Lend rows have book_type 0 and fee_type 0, time_length is the typed 30, and scope and
		// condition are the values the form had selected; the fields are joined with spaces for
		// one comparison.
		assertEquals("机械设计 13800000001 0 0 30 示例大学(东校区) 八成新 有少量笔记 2013-05", book.getString("book_name") + " "
				+ book.getString("user_no") + " " + book.getString("book_type") + " " + book.getString("fee_type") + " "
				+ book.getString("time_length") + " " + book.getString("drift_scope") + " " + book.getString("book_newold")
				+ " " + book.getString("driftbook_remark") + " " + book.getString("book_pubdate"));
		String url = book.getString("book_image_url");
		assertEquals("1", book.getString("is_exsit_image"));
		// The upload is matched by size: the stored file's key is the last path segment of
		// book_image_url, and its byte count must equal the written photo's.
		assertEquals(photo.length(), server.store.files.get(url.substring(url.lastIndexOf('/') + 1)).length);

		click(main, R.id.book_borrow);
		BookDriftDivideActivity lend = follow(main, BookDriftDivideActivity.class);
		ListView list = (ListView) lend.findViewById(R.id.book_list);
		// The lend list grows to two rows, with the new book expected first.
		waitFor("the new book in the lend list", () -> Books.rows(list).size() == 2);
		assertTrue(Books.rows(list).get(0).contains("机械设计"));
	}

	@Test
	public void searchOrScanFillsTheFormOfABookToSell() throws Exception {
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		VariousBookPublishActivity publish = publish(main, R.id.ll_out_book_buy);
		// Without btn_input the publish screen shows its search mode.
		View search = shown(publish);
		type(search, R.id.et_book_search_input, "数据结构");
		submit(search, R.id.tv_start_search_book);
		ListView found = (ListView) search.findViewById(R.id.lv_book_search_list);
		waitFor("the book found", () -> String.join("", Books.rows(found)).contains("ISBN:9787302147510"));
		// getView(0, null, found) builds a fresh row for the first result, so its auto-fill button
		// can be clicked whether or not the list has laid out children.
		found.getAdapter().getView(0, null, found).findViewById(R.id.auto_fill).performClick();
		BookReleaseActivity release = follow(publish, BookReleaseActivity.class);
		waitFor("the book's data", () -> "数据结构".equals(AppTest.text(release, R.id.book_publish_name)));
		// Auto-fill carries the found book's price 35.0 into the release form; it is stored as
		// book_original_price, while the typed 20 becomes book_current_price and fee_type 1 marks
		// a sale.
		assertEquals("出售 35.0", AppTest.text(release, R.id.tv_titlebar_module_name) + " "
				+ AppTest.text(release, R.id.book_publish_price));
		waitFor("the drift scopes", () -> ((Spinner) release.findViewById(R.id.book_publish_drift_scope)).getSelectedItem() != null);
		AppTest.type(release, R.id.book_publish_fee, "20");
		click(release, R.id.book_publish_commit);
		waitForToast("发送成功");
		assertEquals("数据结构 1 20 35.0", lastBook(server).getString("book_name") + " " + lastBook(server).getString("fee_type")
				+ " " + lastBook(server).getString("book_current_price") + " " + lastBook(server).getString("book_original_price"));

		// The publish screen is still open after the release form's send, so its scan button
		// starts the capture screen.
		click(publish, R.id.btn_scan);
		Intent scan = nextStarted(publish);
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// Delivering the ISBN in the "result" extra plays the scanner; the screen then shows a
		// form filled by that ISBN's lookup.
		shadowOf(publish).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "9787040396638"));
		View form = shown(publish);
		waitFor("the scanned book", () -> "高等数学（上册）".equals(text(form, R.id.book_publish_name)));
		waitForScopes(form);
		type(form, R.id.book_publish_fee, "30");
		submit(form, R.id.publish_submit);
		waitForToast("发送成功");
		assertEquals("高等数学（上册） 9787040396638 30", lastBook(server).getString("book_name") + " "
				+ lastBook(server).getString("book_isbn") + " " + lastBook(server).getString("book_current_price"));
	}

	@Test
	public void answersAWantToBorrowRequestWithMyBook() throws Exception {
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		click(main, R.id.book_require);
		BookDriftDivideActivity wanted = follow(main, BookDriftDivideActivity.class);
		// Opens the want-to-borrow entry for this title at that campus from the require list.
		BookInfoActivity info = DriftBookTest.open(wanted, "示例大学(西校区)", "求借", "概率论与数理统计");
		click(info, R.id.book_drift_detail_btn_borrow);
		BookReleaseActivity release = follow(info, BookReleaseActivity.class);
		// The release form is prefilled from the request; scope 全校 and 30 days are preset, so it
		// is submitted without typing.
		waitFor("the book's data", () -> "盛骤".equals(AppTest.text(release, R.id.book_publish_author)));
		assertEquals("全校 30", AppTest.text(release, R.id.book_publish_drift_scope_temp) + " "
				+ AppTest.text(release, R.id.book_publish_time_length));
		click(release, R.id.book_publish_commit);
		waitForToast("发送成功");
		assertTrue(release.isFinishing());

		JSONObject book = lastBook(server);
		// The new book records the request it answers: to_bp_id 105 and the asker as to_user_no.
		assertEquals("概率论与数理统计 13800000001 0 105 13800000002", book.getString("book_name") + " "
				+ book.getString("user_no") + " " + book.getString("book_type") + " " + book.getString("to_bp_id") + " "
				+ book.getString("to_user_no"));
		// The asker receives a tip with operate_status 2 whose bp_id points at the new book's id.
		JSONObject tip = server.store.where("tips", "to_user", "13800000002").get(0);
		assertEquals("小林有你想借的《概率论与数理统计》 2 " + book.getString("book_id"), tip.getString("msg") + " "
				+ tip.getString("operate_status") + " " + tip.getString("bp_id"));
	}

	@Test
	public void publishesABookLikeOneFoundInTheBookMarket() throws Exception {
		// A message from id 10001 is sent before login, so its conversation already exists when
		// the message tab loads.
		ChatCloud.sendText("10001", "13800000001", "你的《数据结构》有人想借");
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		click(main, R.id.tab_message);
		ListView conversations = (ListView) main.findViewById(R.id.list);
		waitFor("the conversations", () -> visibleTexts(conversations).contains("漂书消息"));
		int drift = 0;
		// Steps through positions until the conversation with id 10001; the loop has no bound and
		// depends on that conversation being listed.
		while (!"10001".equals(((EMConversation) conversations.getItemAtPosition(drift)).conversationId())) {
			drift++;
		}
		// Clicking that conversation opens the book market rather than a chat.
		conversations.performItemClick(null, drift, 0);
		BookFragmentActivity market = follow(main, BookFragmentActivity.class);
		click(market, R.id.ib_book_fragment_more);
		BookPublishActivity search = follow(market, BookPublishActivity.class);
		ListView books = (ListView) search.findViewById(R.id.lv_book_publish_list);
		// The market search first lists the school's six books; typing alone, with no submit,
		// narrows them to one.
		waitFor("the school's books", () -> search.adapter.getCount() == 6);
		AppTest.type(search, R.id.et_book_publish_input, "线性代数");
		waitFor("the book searched", () -> search.adapter.getCount() == 1);
		assertTrue(Books.rows(books).get(0).contains("线性代数"));
		// A freshly built first row's auto-set button copies that book into a release form titled
		// 出借.
		books.getAdapter().getView(0, null, books).findViewById(R.id.btn_book_publish_autoset).performClick();
		BookReleaseActivity release = follow(search, BookReleaseActivity.class);
		waitFor("the book's data", () -> "高等教育出版社".equals(AppTest.text(release, R.id.book_publish_press)));
		assertEquals("出借", AppTest.text(release, R.id.tv_titlebar_module_name));
		waitFor("the drift scopes", () -> ((Spinner) release.findViewById(R.id.book_publish_drift_scope)).getSelectedItem() != null);
		AppTest.type(release, R.id.book_publish_time_length, "20");
		click(release, R.id.book_publish_commit);
		waitForToastShown("发送成功"); // the market's lists may still report they have no more
		assertEquals("线性代数 13800000001 0 0 20", lastBook(server).getString("book_name") + " "
				+ lastBook(server).getString("user_no") + " " + lastBook(server).getString("book_type") + " "
				+ lastBook(server).getString("fee_type") + " " + lastBook(server).getString("time_length"));
	}

	@Test
	public void theSellFormChecksScopeTitlePriceAndIsbnAndReportsARefusal() throws Exception {
		// Counts scope requests, so the first two get an empty reply and every later one gets a
		// one-entry list.
		AtomicInteger asked = new AtomicInteger();
		// the scan and the input mode each ask once: both are answered with nothing
		server.on("book_c/book_getDriftScope", r -> asked.getAndIncrement() < 2 ? ""
				: StubServer.right().put("list", new JSONArray().put(new JSONObject().put("drift_scope", "全校"))));
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		VariousBookPublishActivity publish = publish(main, R.id.ll_out_book_buy);
		click(publish, R.id.btn_input);
		View form = shown(publish);
		// both modes' requests have ended, so that the tap below asks again
		waitFor("both scope requests", () -> asked.get() == 2 && publish.getFragmentManager().getFragments().stream()
				.filter(f -> f instanceof InputBookPublishFragment)
				.noneMatch(f -> ReflectionHelpers.<Thread>getField(f, "myGetScopeThread").isAlive()));
		// An empty reply surfaces as the network-error toast.
		waitForToast("网络异常,请检查网络设置后稍后再试");
		// With no scope loaded, the scope check fails before the title or price are looked at.
		submit(form, R.id.publish_submit);
		assertEquals("范围不能为空", latestToast());
		// tapping the empty scope box asks again
		long now = SystemClock.uptimeMillis();
		// This touch is the third scope request, so the stub answers it with the 全校 list.
		form.findViewById(R.id.book_publish_drift_scope).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		waitForScopes(form);

		// After the scope, the checks run in order: title, price empty, price numeric, price
		// limit; each fix below moves on to the next check, and 10000 itself is over the limit.
		submit(form, R.id.publish_submit);
		assertEquals("书名不能为空", latestToast());
		type(form, R.id.book_publish_name, "自编讲义");
		submit(form, R.id.publish_submit);
		assertEquals("出售价格不能为空", latestToast());
		type(form, R.id.book_publish_fee, ".");
		submit(form, R.id.publish_submit);
		assertEquals("出售价格只能输入数字", latestToast());
		type(form, R.id.book_publish_fee, "10000");
		submit(form, R.id.publish_submit);
		assertEquals("出售价格超过10000", latestToast());
		type(form, R.id.book_publish_fee, "15");
		// A five-digit ISBN fails the ISBN check, which asks for confirmation instead of refusing
		// outright.
		type(form, R.id.book_publish_isbn, "12345");
		int books = server.store.table("books").size();
		submit(form, R.id.publish_submit);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("亲,ISBN号码检查不合法"));
		// The negative button cancels the send, so the books table keeps its earlier size.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleFor(300);
		assertEquals(books, server.store.table("books").size());

		// Further adds are answered with status ERROR; confirming the same ISBN dialog with the
		// positive button sends anyway, and the failure toast leaves the screen open.
		server.on("book_c/book_addV3", r -> StubServer.status("ERROR"));
		submit(form, R.id.publish_submit);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("发送失败");
		assertFalse(publish.isFinishing());
	}

	@Test
	public void theLendFormChecksItsDaysAndKeepsWhatWasTypedForAnUnknownIsbn() throws Exception {
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		VariousBookPublishActivity publish = publish(main, R.id.ll_out_book_borrow);
		click(publish, R.id.btn_input);
		View form = shown(publish);
		// The name is typed before the ISBN, so the lookup of an ISBN the stub does not know must
		// leave it in place.
		type(form, R.id.book_publish_name, "自编讲义");
		type(form, R.id.book_publish_isbn, "9787111213826");
		waitForToast("找不到资料哦,请人工输入");
		assertEquals("自编讲义", text(form, R.id.book_publish_name));
		waitForScopes(form);
		// The lend form's day checks run in order: empty, non-numeric, zero; then 14 passes and is
		// stored with the typed name and ISBN.
		submit(form, R.id.publish_submit);
		assertEquals("出漂时间不能为空", latestToast());
		type(form, R.id.book_publish_time_length, "两周");
		submit(form, R.id.publish_submit);
		assertEquals("出漂时间只能输入数字", latestToast());
		type(form, R.id.book_publish_time_length, "0");
		submit(form, R.id.publish_submit);
		assertEquals("出漂时间不能是0天", latestToast());
		type(form, R.id.book_publish_time_length, "14");
		submit(form, R.id.publish_submit);
		waitForToast("发送成功");
		assertEquals("自编讲义 9787111213826 14", lastBook(server).getString("book_name") + " "
				+ lastBook(server).getString("book_isbn") + " " + lastBook(server).getString("time_length"));
	}
}
