/*
 * Drives the book discovery screens end to end and checks both the views and the rows in the test
 * server's store after each action. openFirstBook goes from the main screen's discover tab into
 * the first recommended book's page, and two tests start from it. recommendedBy reads the store's
 * recommendations for book id "1", so a test can check what tapping recommend saved on the server.
 * The third test takes another user and another book to cover the short-comment case and a
 * recommendation that is already the user's own.
 */
package com.renvarel.piaoshu.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.common.widget.SwipeRefreshLayoutWithFooter;
import com.renvarel.piaoshu.discovery.activity.AllBookCommentActivity;
import com.renvarel.piaoshu.discovery.activity.AllRecommendBookAct;
import com.renvarel.piaoshu.discovery.activity.AuthorBriefActivity;
import com.renvarel.piaoshu.discovery.activity.CommentBookActivity;
import com.renvarel.piaoshu.discovery.activity.GoodBookDiscoverAct;
import com.renvarel.piaoshu.discovery.domain.RecBookComment;
import com.renvarel.piaoshu.discovery.view.SwipeRecyclerView;
import com.renvarel.piaoshu.expertshare.activity.ShowBigImageV2;
import com.renvarel.piaoshu.manage.LoginTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BookDiscoveryTest extends AppTest {

	/** From the start: log in, open the discover tab and the first recommended book. */
	private GoodBookDiscoverAct openFirstBook(MainActivity main) {
		click(main, R.id.tab_discover);
		// Waiting for the expected first title confirms the discover data has arrived before the
		// row is tapped.
		waitFor("the recommended books", () -> "平凡的世界".equals(text(main, R.id.first_book_name)));
		click(main, R.id.first_recommend_book);
		GoodBookDiscoverAct book = follow(main, GoodBookDiscoverAct.class);
		// The author label is the sign that the book's details have loaded, so the assertions that
		// follow read filled views.
		waitFor("the book's page", () -> "路遥".equals(text(book, R.id.book_author)));
		return book;
	}

	private boolean recommendedBy(String user) {
		// True when any recommendation row for br_id "1" carries this user number; the id is
		// fixed, so it only answers for the first recommended book.
		return server.store.where("recommendations", "br_id", "1").stream().anyMatch(r -> user.equals(r.optString("user_no")));
	}

	@Test
	public void readsABookRecommendsItAndBrowsesAllRecommendedBooks() throws Exception {
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		GoodBookDiscoverAct book = openFirstBook(main);
		// The count starts at 12; this user's recommend makes it 13 and a second tap withdraws it
		// back to 12, checked in the label and in the store each time.
		assertEquals("12人推荐", text(book, R.id.book_recommend_num));
		assertEquals("小周", text(book, R.id.recommend_user_name));
		click(book, R.id.show_more_brief);
		// Tapping the expand link flips its own label to the collapse text, which is what is read
		// back here.
		assertEquals("收起", text(book, R.id.show_more_brief));
		click(book, R.id.ll_show_brief);
		// The brief row opens a popup window rather than an activity, so its contents are read
		// from the application's latest popup.
		assertTrue(visibleTexts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
				.contains("汉语言文学"));

		click(book, R.id.rl_author_brief);
		AuthorBriefActivity author = follow(book, AuthorBriefActivity.class);
		assertTrue(text(author, R.id.author_brief).startsWith("路遥，陕西作家"));
		// The taps still go to the book page: the author page was followed from it but is not the
		// one being tapped.
		click(book, R.id.book_img);
		follow(book, ShowBigImageV2.class);

		click(book, R.id.ll_recommend);
		waitFor("the recommendation", () -> "13人推荐".equals(text(book, R.id.book_recommend_num)));
		// The stored row and the selected state of the button must both agree after the first tap.
		assertTrue(recommendedBy("13800000001") && book.findViewById(R.id.btn_recommend).isSelected());
		click(book, R.id.ll_recommend);
		waitFor("the withdrawal", () -> "12人推荐".equals(text(book, R.id.book_recommend_num)));
		assertTrue(!recommendedBy("13800000001"));

		click(book, R.id.rl_more_book);
		AllRecommendBookAct all = follow(book, AllRecommendBookAct.class);
		// Paging is driven by scrolling the RecyclerView inside SwipeRecyclerView.
		RecyclerView grid = ((SwipeRecyclerView) all.findViewById(R.id.swipe_recyclerview)).getRecyclerView();
		// 6 items on the first page and 7 after one scroll means the second page holds a single
		// book, so a further scroll loads nothing and shows the toast instead.
		waitFor("the first page", () -> grid.getAdapter().getItemCount() == 6);
		grid.scrollBy(0, 5000);
		waitFor("the second page", () -> grid.getAdapter().getItemCount() == 7);
		grid.scrollBy(0, 5000);
		waitForToast("没有更多消息了");

		click(book, R.id.back_to_main);
		// One tap on back_to_main must finish every screen of this flow, including the author and
		// all-books pages opened from the book page.
		assertTrue(book.isFinishing() && author.isFinishing() && all.isFinishing());
	}

	@Test
	public void likesCommentsReadsThemAllAndWritesOne() throws Exception {
		GoodBookDiscoverAct book = openFirstBook(LoginTest.openMain("13800000001", "123456"));
		// The footer offers more because this book has more comments than the page shows; the
		// third test covers the opposite case.
		assertEquals("加载更多", text(book, R.id.list_footer));
		ListView comments = (ListView) book.findViewById(R.id.recommend_book_comment);
		View newest = comments.getChildAt(0);
		// The first child is the newest comment, stored as id 16 with 5 likes: one tap makes 6 and
		// a second tap brings it back to 5.
		assertEquals("推荐给室友了，她也很喜欢。", ((TextView) newest.findViewById(R.id.comment_content)).getText().toString());
		newest.findViewById(R.id.agree_comment).performClick();
		waitFor("the like", () -> "6".equals(((TextView) comments.getChildAt(0).findViewById(R.id.comment_agree_num)).getText().toString()));
		assertEquals(1, server.store.where("recommend_comment_ups", "brc_id", "16").size());
		comments.getChildAt(0).findViewById(R.id.agree_comment).performClick();
		waitFor("the unlike", () -> "5".equals(((TextView) comments.getChildAt(0).findViewById(R.id.comment_agree_num)).getText().toString()));

		click(book, R.id.list_footer);
		AllBookCommentActivity all = follow(book, AllBookCommentActivity.class);
		ListView list = (ListView) all.findViewById(R.id.comment_list);
		SwipeRefreshLayoutWithFooter refresh = (SwipeRefreshLayoutWithFooter) all.findViewById(R.id.refresh_layout);
		// The full list shows 5 comments per page, and 6 once the next page is in, so the second
		// page holds one.
		waitFor("the first page", () -> list.getAdapter().getCount() == 5);
		// Selecting the last row and then reporting an idle scroll state to
		// SwipeRefreshLayoutWithFooter imitates reaching the bottom, which is what loads the next
		// page; the idle lets the selection settle first.
		list.setSelection(4);
		idleFor(300);
		refresh.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("the second page", () -> list.getCount() == 6);

		click(all, R.id.ll_to_comment);
		Intent write = nextStarted(all);
		// The comment screen is built from the very intent the list started, so the result sent
		// back later matches that request.
		CommentBookActivity comment = Robolectric.buildActivity(CommentBookActivity.class, write).setup().get();
		click(comment, R.id.commit_comment);
		// Committing with no text only shows a prompt and keeps the screen open.
		assertEquals("请输入评论", latestToast());
		// tv_reading picks the reading state, which comes back below as the new comment's type.
		click(comment, R.id.tv_reading);
		type(comment, R.id.comment_content, "读到第二部了");
		click(comment, R.id.commit_comment);
		waitForToast("评论成功");
		assertTrue(comment.isFinishing());
		// Even a canceled result with no data makes the list reload from its first page: the count
		// drops back to 5 with the new comment on top.
		shadowOf(all).receiveResult(write, Activity.RESULT_CANCELED, null);
		waitFor("the new comment on top", () -> list.getCount() == 5
				&& "读到第二部了".equals(((RecBookComment) list.getItemAtPosition(0)).getBrc_content()));
		assertEquals("在读", ((RecBookComment) list.getItemAtPosition(0)).getComment_type());
	}

	@Test
	public void fewerThanFiveCommentsAreShownAsAllAndOwnRecommendationIsMarked() throws Exception {
		MainActivity main = LoginTest.openMain("13800000002", "654321");
		click(main, R.id.tab_discover);
		waitFor("the recommended books", () -> "人类简史".equals(text(main, R.id.second_book_name)));
		click(main, R.id.second_book_recommend);
		GoodBookDiscoverAct book = follow(main, GoodBookDiscoverAct.class);
		// With fewer than five comments the footer says all are shown and is disabled, so it
		// cannot open the full list.
		waitFor("the comments", () -> "已显示全部".equals(text(book, R.id.list_footer)));
		assertTrue(!book.findViewById(R.id.list_footer).isEnabled() && book.findViewById(R.id.btn_recommend).isSelected());
	}
}
