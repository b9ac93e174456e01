/*
 * Starts the app through login into MainActivity and checks each of its tabs: the home tab's ad
 * carousel, newest-book list, cache and refresh; the discover tab's recommended books and
 * campus-gated entries; the messages tab; and the profile tab's daily sign-in. It also covers the
 * popup shown after login. Tests steer what the screens receive by editing server.store tables or
 * swapping server routes, then check views, started intents and stored rows. Some tests read
 * private fields by name through ReflectionHelpers, such as mListener, ll_dot and mThread, so
 * renaming those fields breaks these tests.
 */
package com.renvarel.piaoshu.chatmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.hyphenate.chat.ChatCloud;
import com.hyphenate.chat.EMConversation;
import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import stubserver.StubServer;
import com.renvarel.piaoshu.bookdrift.activity.BookDriftDivideActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookFragmentActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookInfoActivity;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.chatmain.activity.WebViewActivity;
import com.renvarel.piaoshu.curriculum.activity.CurriculumActivity;
import com.renvarel.piaoshu.discovery.activity.GoodBookDiscoverAct;
import com.renvarel.piaoshu.manage.LoginTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The main screen's tabs, from the app's start. */
public class MainTabsTest extends AppTest {

	@Test
	public void homeTabShowsAdsAndTheNewestBooksCachesRefreshesAndOpensOne() throws Exception {
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		ListView list = (ListView) main.findViewById(R.id.book_list);
		// books() counts only the wrapped adapter's items, so the header is not counted. Six
		// newest books are expected.
		waitFor("the newest books", () -> books(list) == 6);
		// The same six books are expected in the local store read through getBookDB(33).
		assertEquals(6, AssoDBManager.getInstance(main).getBookDB(33).size());
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.ll_dot);
		// The carousel shows one dot per ad, so two dots mean both ads have arrived.
		waitFor("the two ads", () -> dots.getChildCount() == 2);
		ViewPager ads = (ViewPager) main.findViewById(R.id.pager_home);
		waitFor("the first ad's page", () -> ads.getChildCount() > 0);
		ads.getChildAt(0).performClick();
		Intent ad = nextStarted(main);
		assertEquals(WebViewActivity.class.getName(), ad.getComponent().getClassName());
		// The ad's page address is built from the server base and the ad's id, ad1.
		assertEquals(server.base() + "/index.php/homepage_c/homepage_page?id=ad1", ad.getStringExtra("content"));
		// pages the carousel has passed are taken out of it
		for (int i = 0; i < 4; i++) {
			ads.setCurrentItem(ads.getCurrentItem() + 1, false);
		}
		// Four steps forward would leave more than three children if passed pages stayed attached.
		// With ViewPager's default offscreen limit of one, only the current page and one neighbour
		// on each side remain.
		assertTrue(ads.getChildCount() <= 3);

		// The new book is a copy of book 101, made through a toString round trip so the stored row
		// 101 is not changed. It gets its own id, name and drift_time.
		server.store.table("books").add(new JSONObject(server.store.find("books", "book_id", "101").toString())
				.put("book_id", "107").put("book_name", "编译原理").put("drift_time", "1490000000000"));
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.refresh_layout);
		// Calls the SwipeRefreshLayout's private listener directly, which is what a pull-down
		// gesture would trigger.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
		// The refresh must load the seventh book, and the count goes from 6 to 7.
		waitFor("the refreshed list", () -> books(list) == 7);

		// Position 1 is the first book, because the list's header sits at 0. The new book 编译原理 is
		// expected there.
		list.performItemClick(null, 1, 0);
		Intent info = nextStarted(main);
		assertEquals(BookInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("编译原理", ((Book) info.getSerializableExtra("book_info")).getBookName());
		click(main, R.id.book_require);
		Intent divide = nextStarted(main);
		assertEquals(BookDriftDivideActivity.class.getName(), divide.getComponent().getClassName());
		// The default of -1 makes a missing extra fail the check instead of passing as 0.
		assertEquals(1, divide.getIntExtra("BOOK_TYPE", -1));
	}

	@Test
	public void theAdsAreShownOnceWhenTheHomeViewIsBuiltAgain() throws Exception {
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		Fragment home = main.getSupportFragmentManager().findFragmentByTag("HomeBookFragment");
		waitFor("the two ads", () -> ReflectionHelpers.<LinearLayout>getField(home, "ll_dot").getChildCount() == 2);
		// Detaching and attaching the fragment rebuilds its view, which also gives it a new
		// ll_dot.
		main.getSupportFragmentManager().beginTransaction().detach(home).commitNow();
		main.getSupportFragmentManager().beginTransaction().attach(home).commitNow();
		// ll_dot is read again because the view built after attach holds a new LinearLayout.
		LinearLayout dots = ReflectionHelpers.getField(home, "ll_dot");
		waitFor("the ads again", () -> dots.getChildCount() > 0);
		// Exactly 2 dots are expected. A count of 4 would mean the ads were added twice after the
		// view was built again.
		assertEquals(2, dots.getChildCount());
	}

	@Test
	public void leavingTheMainScreenBeforeTheBooksAndTheSignInStateArriveEndsQuietly() throws Exception {
		CountDownLatch left = new CountDownLatch(1);
		// The server's current handlers are taken before the routes are replaced, so the sign-in
		// route can still hand the request on to its original handler.
		Map<String, StubServer.Handler> routes = ReflectionHelpers.getField(server, "routes");
		for (String route : new String[] { "homepage_c/homepage_getNewList", "users_c/user_chksign" }) {
			StubServer.Handler given = routes.get(route);
			server.on(route, r -> {
				// Each reply is held until the activity has been destroyed, with a 10-second cap
				// on the wait. After that, the newest-list route answers with an empty body.
				left.await(10, TimeUnit.SECONDS);
				return "homepage_c/homepage_getNewList".equals(route) ? "" : given.handle(r);
			});
		}
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				LoginTest.logIn("13800000001", "123456")).setup();
		click(main.get(), R.id.tab_profile);
		// The home fragment's loading thread and the sign-in check thread are taken while they are
		// still waiting on the latch. The stream's get() fails if no running CheckSignThread is
		// found.
		Thread books = ReflectionHelpers.getField(main.get().getSupportFragmentManager().findFragmentByTag("HomeBookFragment"), "mThread");
		Thread check = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getSimpleName().equals("CheckSignThread")).findFirst().get();
		main.pause().stop().destroy();
		left.countDown();
		// Once both threads have ended, idling the main looper runs anything they posted to the
		// destroyed screen. The test passes if none of that throws.
		waitFor("both replies", () -> !books.isAlive() && !check.isAlive());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int books(ListView list) {
		// The cast assumes the list has a header or footer, so its adapter is a
		// HeaderViewListAdapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void discoverTabShowsTwoRecommendedBooksAndOpensTheEntries() throws Exception {
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		click(main, R.id.tab_discover);
		// The second book's name is awaited before the first is read, since both come from the
		// same reply.
		waitFor("the recommended books", () -> "人类简史".equals(text(main, R.id.second_book_name)));
		assertEquals("平凡的世界", text(main, R.id.first_book_name));
		click(main, R.id.first_recommend_book);
		assertEquals("1", nextStarted(main).getStringExtra("br_id"));
		click(main, R.id.curriculm_schedule);
		assertEquals(CurriculumActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void aSingleRecommendedBookIsShownAlone() throws Exception {
		List<JSONObject> books = server.store.table("recommend_books");
		// Clearing the sublist removes every stored recommendation but the first, because the list
		// from table() is edited in place.
		books.subList(1, books.size()).clear();
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		click(main, R.id.tab_discover);
		waitFor("the recommended book", () -> "平凡的世界".equals(text(main, R.id.first_book_name)));
		click(main, R.id.first_recommend_book);
		assertEquals("1", nextStarted(main).getStringExtra("br_id"));
	}

	@Test
	public void aFailedRefreshAndEntriesOfCampusesWithoutTheFeatureSaySo() throws Exception {
		// This user's campus lacks the live, curriculum and score features, which makes the three
		// entries below answer with toasts.
		MainActivity main = LoginTest.openMain("13800000002", "654321");
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.refresh_layout);
		ListView list = (ListView) main.findViewById(R.id.book_list);
		waitFor("the first load", () -> books(list) == 6);
		idleFor(200);
		server.on("homepage_c/homepage_getNewList", r -> "");
		// Marking the layout as refreshing first lets the test see that a failed refresh turns the
		// indicator off again.
		refresh.setRefreshing(true);
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
		waitForToast("获取热门书籍失败");
		assertTrue(!refresh.isRefreshing());
		click(main, R.id.tab_discover);
		click(main, R.id.live_streaming);
		assertEquals("你的校区暂未开通直播分享呢~", latestToast());
		click(main, R.id.curriculm_schedule);
		assertEquals("你的校区暂不支持查询课表~", latestToast());
		click(main, R.id.inquire_score);
		assertEquals("你的校区暂不支持查询成绩~", latestToast());
		// None of the three taps may leave a started intent queued.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void messagesTabListsConversationsAndOpensASystemAccount() throws Exception {
		ChatCloud.sendText("10001", "13800000001", "你的《数据结构》有人想借");
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		click(main, R.id.tab_message);
		ListView list = (ListView) main.findViewById(R.id.list);
		waitFor("the conversations", () -> visibleTexts(list).contains("你的《数据结构》有人想借"));
		assertTrue(visibleTexts(list).containsAll(java.util.Arrays.asList("漂书消息", "在线客服", "新朋友")));
		// The system account's row has no fixed position, so the list items are scanned for the
		// conversation with id 10001. The loop throws if that conversation is missing.
		int drift = 0;
		while (!"10001".equals(((EMConversation) list.getItemAtPosition(drift)).conversationId())) {
			drift++;
		}
		list.performItemClick(null, drift, 0);
		assertEquals(BookFragmentActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void profileTabShowsTheUserAndSignsInOncePerDay() throws Exception {
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		click(main, R.id.tab_profile);
		// The button reads 签到 only once the server's sign-in state has arrived.
		waitFor("the sign-in state", () -> "签到".equals(text(main, R.id.btn_sign)));
		assertTrue(visibleTexts(main.findViewById(R.id.re_myinfo)).containsAll(
				java.util.Arrays.asList("小林", "示例大学(东校区)", "书生", "10")));
		click(main, R.id.btn_sign);
		waitForToast("签到成功");
		// One sign-in adds 5, so the balance goes from 10 to 15, both on screen and in
		// book_currency.
		assertEquals("15", text(main, R.id.tv_integral));
		assertEquals("15", server.store.find("users", "user_no", "13800000001").getString("book_currency"));
		click(main, R.id.btn_sign);
		waitForToast("你今天已签到过，请明天再来。");
		// A second sign-in on the same day is refused and leaves book_currency at 15.
		assertEquals("15", server.store.find("users", "user_no", "13800000001").getString("book_currency"));
		// the next day's sign-in adds to the balance the first one left
		server.store.table("signs").clear();
		click(main, R.id.btn_sign);
		waitForToast("签到成功");
		// The second day's sign-in adds 5 again: 15 + 5 = 20.
		assertEquals("20", text(main, R.id.tv_integral));
	}

	@Test
	public void theHomePopupIsShownOnceAfterLoginAndOpensItsPage() throws Exception {
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		waitFor("the popup", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.img_content) != null);
		Dialog popup = ShadowDialog.getLatestDialog();
		// Exactly one shown dialog may contain the popup image, even though other dialogs may have
		// been shown.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.img_content) != null).count());
		popup.findViewById(R.id.img_content).performClick();
		Intent page = nextStarted(main);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(server.base() + "/index.php/homepage_c/homepage_page?id=popup1", page.getStringExtra("content"));
		// Opening the page also closes the popup.
		assertTrue(!popup.isShowing());
	}
}
