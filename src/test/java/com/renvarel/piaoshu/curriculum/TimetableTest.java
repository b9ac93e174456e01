package com.renvarel.piaoshu.curriculum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.common.LoginTeachManage;
import com.renvarel.piaoshu.curriculum.activity.CurriculumActivity;
import com.renvarel.piaoshu.curriculum.data.DataManager;
import com.renvarel.piaoshu.manage.LoginTest;

import org.junit.Test;

import stubserver.StubServer;

public class TimetableTest extends AppTest {

	/** Logs in to the school's system on the LoginTeachManage screen `from` opened, and hands its result back. */
	public static void logInToSchool(StubServer server, Activity from, String stuNo, String psw) {
		Intent intent = nextStarted(from);
		LoginTeachManage login = org.robolectric.Robolectric.buildActivity(LoginTeachManage.class, intent).setup().get();
		waitFor("the captcha", () -> server.store.find("school_captchas", "user_no", "13800000001") != null);
		type(login, R.id.dialog_number, stuNo);
		type(login, R.id.dialog_password, psw);
		type(login, R.id.dialog_Verification, server.store.find("school_captchas", "user_no", "13800000001").optString("code"));
		click(login, R.id.btn_commit);
		waitFor("the school login", login::isFinishing);
		shadowOf(from).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	/** Logs in, opens the timetable from the discover tab and imports it from the school's system. */
	public static CurriculumActivity openImportedTimetable(StubServer server) throws Exception {
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		click(main, R.id.tab_discover);
		click(main, R.id.curriculm_schedule);
		CurriculumActivity timetable = follow(main, CurriculumActivity.class);
		click(timetable, R.id.curriculum_input_btn);
		logInToSchool(server, timetable, "2016001", "jw2016");
		waitFor("the week grid", () -> visibleTexts(timetable.findViewById(R.id.curriculum_frame)).contains("高等数学@教一101"));
		return timetable;
	}

	@Test
	public void importsTheTimetableFromTheSchoolSystem() throws Exception {
		CurriculumActivity timetable = openImportedTimetable(server);
		assertEquals(8, DataManager.getDataManager(timetable).getAllCourse().size());
		assertEquals("12", timetable.getSharedPreferences("curriculum", 0).getString("OneDayCourseCount", ""));
		assertEquals("第1周", text(timetable, R.id.curriculum_week_set_tv));
		assertTrue(visibleTexts(timetable.findViewById(R.id.curriculum_frame)).contains("大学物理@理科楼112"));
	}
}
