/*
 * Tests the daily question against the stub server. openTodaysQuestion logs in, opens the publish
 * tab's popup, waits for the question entry to load and follows whichever screen the tap starts.
 * Which screen that is depends on the user: 13800000001 gets the answer form, DailyDetailActivity,
 * while 13800000002 lands on the result page, DailyMainActivity, as each test's expected class
 * shows. The tests check answering, votes, comments, sharing, history and the empty case through
 * the views and the server's store.
 */
package com.renvarel.piaoshu.daysentence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.daysentence.activity.DailyDetailActivity;
import com.renvarel.piaoshu.daysentence.activity.DailyHistoryActivity;
import com.renvarel.piaoshu.daysentence.activity.DailyMainActivity;
import com.renvarel.piaoshu.daysentence.activity.DailyMySignActivity;
import com.renvarel.piaoshu.daysentence.model.DayCommentContent;
import com.renvarel.piaoshu.manage.LoginTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class DailyQuestionTest extends AppTest {

	/** From the start: log in, open the publish menu and tap today's question on it. */
	private static <T extends Activity> T openTodaysQuestion(String phone, String password, Class<T> screen) throws Exception {
		MainActivity main = LoginTest.openMain(phone, password);
		click(main, R.id.tab_publish);
		View menu = latestPopup().getContentView();
		// The tap waits until the entry shows the loaded question's label, so it is not pressed
		// before there is a question to open.
		waitFor("today's question", () -> "文学常识".equals(text(menu, R.id.tl_meiri)));
		menu.findViewById(R.id.tl_meiri).performClick();
		return follow(main, screen);
	}

	private static PopupWindow latestPopup() {
		// Popups are reached through the shadow application, which records the latest one shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps an entry of the question's menu. */
	private static void menu(DailyMainActivity daily, int entry) {
		// The action bar's right icon opens the menu popup that holds the entries.
		click(daily, R.id.action_bar_right_iv);
		latestPopup().getContentView().findViewById(entry).performClick();
	}

	private JSONObject user(String userNo) {
		return server.store.find("users", "user_no", userNo);
	}

	@Test
	public void answersTodaysQuestionAndSeesTheResult() throws Exception {
		DailyDetailActivity detail = openTodaysQuestion("13800000001", "123456", DailyDetailActivity.class);
		assertEquals("B、曹雪芹", text(detail, R.id.rb_b));
		click(detail, R.id.btn_answer);
		// Submitting with no choice made only shows a toast and stays on the form.
		assertEquals("请选择一个答案", latestToast());
		click(detail, R.id.rb_b);
		click(detail, R.id.btn_answer);
		DailyMainActivity daily = follow(detail, DailyMainActivity.class);
		assertEquals("回答正确 书币: +1", text(daily, R.id.resulttv_main));
		assertTrue(text(daily, R.id.btv_main).endsWith("答案正确"));
		// The correct answer raises the user's book_currency in the store to 11.
		assertEquals("11", user("13800000001").getString("book_currency"));
		assertEquals(View.GONE, daily.findViewById(R.id.answer_layout_main).getVisibility());
		click(daily, R.id.answer_btn_main);
		// The answer's explanation stays hidden until answer_btn_main is pressed.
		assertEquals(View.VISIBLE, daily.findViewById(R.id.answer_layout_main).getVisibility());
		assertTrue(text(daily, R.id.answercon_tv).contains("曹雪芹"));
	}

	@Test
	public void votesOnTheQuestionAndReadsAndPostsComments() throws Exception {
		DailyMainActivity daily = openTodaysQuestion("13800000002", "654321", DailyMainActivity.class);
		// This user has already answered A, so the tap opens the result page directly.
		assertEquals("回答错误，正确答案：B 书币: +0", text(daily, R.id.resulttv_main));
		assertTrue(text(daily, R.id.atv_main).endsWith("你的答案"));
		JSONObject question = server.store.find("daily_questions", "dq_id", "3");
		click(daily, R.id.zanbtn_meiri_ll);
		waitFor("the like", () -> "4".equals(text(daily, R.id.zanbtn_meiri)));
		click(daily, R.id.lkbtn_meiri_ll);
		// Disliking after a like moves the vote: the likes go back from 4 to 3, the dislikes rise
		// to 2, and the stored vote's updown becomes "2".
		waitFor("the dislike", () -> "2".equals(text(daily, R.id.lkbtn_meiri)) && "3".equals(text(daily, R.id.zanbtn_meiri)));
		assertEquals("2", server.store.where("daily_votes", "dq_id", "3").get(0).getString("updown"));
		click(daily, R.id.lkbtn_meiri_ll);
		// Pressing dislike again withdraws the vote, leaving no vote row and a down_count of 1.
		waitFor("the vote withdrawn", () -> "1".equals(text(daily, R.id.lkbtn_meiri)));
		assertEquals(0, server.store.where("daily_votes", "dq_id", "3").size());
		assertEquals(1, question.getInt("down_count"));

		ListView comments = (ListView) daily.findViewById(R.id.lv);
		waitFor("the comments", () -> comments.getCount() == 2);
		// Scrolling to the bottom asks for more comments; with only two there, a toast reports
		// none left.
		daily.findViewById(R.id.sv).scrollTo(0, 10000);
		waitForToast("哥，这回真没了");
		click(daily, R.id.daily_comment_ll);
		// Sending with nothing typed closes the input area without posting.
		click(daily, R.id.send_main);
		assertEquals(View.GONE, daily.findViewById(R.id.tk_layout).getVisibility());
		for (String comment : new String[] { "原来是曹雪芹", "记住了" }) {
			click(daily, R.id.daily_comment_ll);
			type(daily, R.id.tk_et_main, comment);
			click(daily, R.id.send_main);
			// Each new comment appears at position 0, so after both the count reads 4 on screen
			// and on the server.
			waitFor("the new comment", () -> comments.getCount() > 0 && comment.equals(
					((DayCommentContent) comments.getItemAtPosition(0)).getDc_content()));
		}
		assertEquals("4", text(daily, R.id.daily_comment));
		assertEquals(4, server.store.where("daily_comments", "dq_id", "3").size());
	}

	@Test
	public void sharesTheQuestionAsAnImage() throws Exception {
		DailyMainActivity daily = openTodaysQuestion("13800000002", "654321", DailyMainActivity.class);
		menu(daily, R.id.sharedtv);
		idleFor(600);
		waitFor("the share dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("微信朋友圈"));
		List<JSONObject> shares = server.store.table("daily_shares");
		assertEquals(1, shares.size());
		// Drops everything up to "/files/" to get the key of the server's files map, so
		// ".../files/a.png" gives "a.png".
		String key = shares.get(0).getString("file_url").replaceAll(".*/files/", "");
		assertTrue(server.store.files.get(key).length > 0);
	}

	@Test
	public void listsPastQuestionsAndMyAnswers() throws Exception {
		DailyMainActivity daily = openTodaysQuestion("13800000002", "654321", DailyMainActivity.class);
		menu(daily, R.id.histv);
		DailyHistoryActivity history = follow(daily, DailyHistoryActivity.class);
		ListView past = (ListView) history.findViewById(R.id.list);
		// The history holds three past questions; the menu is opened again from the question page
		// for the user's own answers.
		waitFor("the past questions", () -> past.getAdapter().getCount() == 3);
		menu(daily, R.id.myanstv);
		DailyMySignActivity mine = follow(daily, DailyMySignActivity.class);
		ListView answered = (ListView) mine.findViewById(R.id.list);
		waitFor("my answers", () -> answered.getAdapter().getCount() == 1);
		assertTrue(visibleTexts(answered).contains("我的答案：A（错误）"));
		idleFor(300);
		// Tapping a past question opens its answer form.
		past.performItemClick(past.getChildAt(1), 1, 1);
		follow(history, DailyDetailActivity.class);
	}

	@Test
	public void thePublishMenuSaysWhenThereIsNoQuestion() throws Exception {
		// With the questions table empty, the entry shows 暂时没有题目 and tapping it starts no screen.
		server.store.table("daily_questions").clear();
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		click(main, R.id.tab_publish);
		View menu = latestPopup().getContentView();
		waitFor("the notice", () -> "暂时没有题目".equals(text(menu, R.id.tl_meiri)));
		menu.findViewById(R.id.tl_meiri).performClick();
		idleFor(300);
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}
}
