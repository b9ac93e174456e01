/*
 * Drives the home-screen timetable widget through Robolectric's shadow AppWidgetManager once a
 * timetable has been imported, checking which day it opens on, how its buttons page through days
 * and courses, and that a new login resets it. shown() reads the texts of the widget's current
 * view. press() clicks a button on that view and then lets the app run for 100 ms, so each
 * assertion sees the view after the widget has updated.
 */
package com.renvarel.piaoshu.curriculum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;

import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.curriculum.widget.CurriculumWidget;
import com.renvarel.piaoshu.manage.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.List;

public class CurriculumWidgetTest extends AppTest {

	/**
	 * Set inside the test; shown() and press() both reach the widget's view through it, so neither
	 * may be called before it is assigned.
	 */
	private ShadowAppWidgetManager widgets;
	private int widget;

	private List<String> shown() {
		return visibleTexts(widgets.getViewFor(widget));
	}

	private void press(int button) {
		widgets.getViewFor(widget).findViewById(button).performClick();
		idleFor(100);
	}

	@Test
	public void showsTheDaysCoursesTwoAtATimeAndPagesOnItsButtons() throws Exception {
		TimetableTest.openImportedTimetable(server);
		// the user puts the widget on the home screen: today's courses
		widgets = shadowOf(AppWidgetManager.getInstance(PiaoshuApplication.getInstance()));
		widget = widgets.createWidget(CurriculumWidget.class, R.layout.curriculum_widget_layout);
		String[] days = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };
		// Index 1 of the widget's texts is the day name and index 0 the user's name, as the lists
		// below show; the array is indexed so that getCurrentDayOfWeek() of 1 gives 星期一 and 7
		// gives 星期日.
		assertEquals(days[com.renvarel.piaoshu.common.util.CalendarUtil.getInstance().getCurrentDayOfWeek() - 1], shown().get(1));
		// Steps forward one day at a time, at most seven presses, until Monday shows, so the rest
		// of the test starts from Monday whatever day it runs on.
		for (int i = 0; i < 7 && !shown().contains("星期一"); i++) {
			press(R.id.curriculum_widget_right_iv);
		}
		assertEquals(Arrays.asList("小林", "星期一", "1-2", "高等数学", "教一101", "3-4", "大学英语", "教二203"), shown());
		// Next moves the shown pair down by one course: 1-2 and 3-4 become 3-4 and 5-6, and index
		// 3 is always the top course's name.
		press(R.id.curiculum_widget_next);
		assertEquals(Arrays.asList("小林", "星期一", "3-4", "大学英语", "教二203", "5-6", "数据结构", "实验楼305"), shown());
		// A further next still leaves 大学英语 on top, so here the page goes no further than the pair
		// shown before.
		press(R.id.curiculum_widget_next);
		assertEquals("大学英语", shown().get(3));
		press(R.id.curiculum_widget_prev);
		assertEquals("高等数学", shown().get(3));
		// Left from Monday goes round to Sunday, which has no course and shows only the name, the
		// day and a notice.
		press(R.id.curriculum_widget_left_iv);
		assertEquals(Arrays.asList("小林", "星期日", "今天好像没课ฅ(´・ω・´)ฅ"), shown());

		// logging in again sends the widget back to the first course
		press(R.id.curriculum_widget_right_iv);
		press(R.id.curiculum_widget_next);
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.login_phone_num_et, "13800000001");
		type(login, R.id.login_password_et, "123456");
		click(login, R.id.login_btn);
		// The widget updates some time after the login, so the test polls instead of asserting at
		// once.
		waitFor("the widget's update", () -> "高等数学".equals(shown().get(3)));
	}
}
