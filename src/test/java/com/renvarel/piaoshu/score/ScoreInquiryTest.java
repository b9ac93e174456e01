/*
 * Tests the score inquiry screen reached from the discover tab, which needs a login to the school
 * system first. One test logs in through TimetableTest.logInToSchool and checks the listed scores.
 * The other fills in the school login screen itself, checks its refusals and cancels it.
 */
package com.renvarel.piaoshu.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.common.LoginTeachManage;
import com.renvarel.piaoshu.curriculum.TimetableTest;
import com.renvarel.piaoshu.manage.LoginTest;
import com.renvarel.piaoshu.score.activity.ScoreInquiryActivity;

import org.junit.Test;

import java.util.List;

public class ScoreInquiryTest extends AppTest {

	private static ScoreInquiryActivity openScores() throws Exception {
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		click(main, R.id.tab_discover);
		click(main, R.id.inquire_score);
		return follow(main, ScoreInquiryActivity.class);
	}

	@Test
	public void logsInToTheSchoolSystemAndShowsTheScores() throws Exception {
		ScoreInquiryActivity scores = openScores();
		TimetableTest.logInToSchool(server, scores, "2016001", "jw2016");
		ListView list = (ListView) scores.findViewById(R.id.lv_score);
		// Three rows are expected. The texts checked are a course name, its term and credit line,
		// and its score.
		waitFor("the scores", () -> list.getChildCount() == 3);
		List<String> texts = visibleTexts(list);
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("C语言程序设计", "2016-2017-1  学分 4", "92")));
	}

	@Test
	public void theSchoolLoginRefusesAWrongCaptchaOrPasswordAndLeavingItLeavesTheScores() throws Exception {
		ScoreInquiryActivity scores = openScores();
		// The inquiry screen starts the school login when it opens, and the intent is kept so the
		// login's result can be sent back.
		Intent intent = nextStarted(scores);
		LoginTeachManage login = TimetableTest.openSchoolLogin(server, intent);
		click(login, R.id.btn_commit);
		// An empty student number is refused before any request.
		assertEquals("学号不能为空", latestToast());
		type(login, R.id.dialog_number, "2016001");
		type(login, R.id.dialog_password, "jw2016");
		type(login, R.id.dialog_Verification, "0000");
		click(login, R.id.btn_commit);
		waitForToast(login.getString(R.string.CHKCODE_app));
		// After the refused captcha, the test waits for a new one in the server's store and uses
		// it, so the next refusal is for the password.
		waitFor("a new captcha", () -> server.store.codes.containsKey("captcha:13800000001"));
		type(login, R.id.dialog_password, "wrong");
		type(login, R.id.dialog_Verification, server.store.codes.get("captcha:13800000001"));
		click(login, R.id.btn_commit);
		waitForToast(login.getString(R.string.teachmamage_psw_error));
		click(login, R.id.cancel_operate);
		// The login's result is delivered to the inquiry screen by hand; a cancelled login makes
		// that screen finish.
		shadowOf(scores).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
		assertTrue(scores.isFinishing());
	}
}
