/*
 * Runs the timetable screens end to end against the stub server. openImportedTimetable logs in,
 * reaches the timetable from the discover tab and imports the courses through the school-system
 * login, and each test starts from the screen it returns. Robolectric does not start activities by
 * itself, so the helpers take the intent the current screen started, build the next activity from
 * it, and pass results back with receiveResult. backTo then replays the lifecycle so that the
 * earlier screen shows the changes. Assertions compare the grid's visible texts, in the form
 * name@place, with the server's store and with the local DataManager.
 */
package com.renvarel.piaoshu.curriculum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.util.ObjectSavingHelper;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.common.LoginTeachManage;
import com.renvarel.piaoshu.common.util.CalendarUtil;
import com.renvarel.piaoshu.curriculum.activity.CourseActivity;
import com.renvarel.piaoshu.curriculum.activity.CurriculumActivity;
import com.renvarel.piaoshu.curriculum.activity.CurriculumChooseBgActivity;
import com.renvarel.piaoshu.curriculum.activity.CurriculumChooseWeekNumActivity;
import com.renvarel.piaoshu.curriculum.activity.CurriculumSettings;
import com.renvarel.piaoshu.curriculum.data.DataManager;
import com.renvarel.piaoshu.manage.LoginTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

public class TimetableTest extends AppTest {


	/**
	 * As the seeded user 13800000001, logs in to the school's system on the LoginTeachManage screen `from` opened
	 * (the captcha read back from the server), and hands its result back to `from`.
	 */
	public static void logInToSchool(StubServer server, Activity from, String stuNo, String psw) {
		// The intent is taken from `from` before the login screen is built, because the same
		// intent builds that screen and later addresses its result back to `from`.
		Intent intent = nextStarted(from);
		LoginTeachManage login = openSchoolLogin(server, intent);
		type(login, R.id.dialog_number, stuNo);
		type(login, R.id.dialog_password, psw);
		// The stub server records the captcha it issued under this key, so the test types the
		// expected code without reading the image.
		type(login, R.id.dialog_Verification, server.store.codes.get("captcha:13800000001"));
		click(login, R.id.btn_commit);
		// The login screen's result code and intent are read only after it has finished itself,
		// when both are set.
		waitFor("the school login", login::isFinishing);
		// Delivers the login's result to `from` the way a returning activity's result would
		// arrive.
		shadowOf(from).receiveResult(intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	/** Brings up the school system's login screen; once its pre-check is in (it fills the saved student number). */
	public static LoginTeachManage openSchoolLogin(StubServer server, Intent intent) {
		// setup() takes the screen through create, start and resume before the polling below
		// begins.
		LoginTeachManage login = Robolectric.buildActivity(LoginTeachManage.class, intent).setup().get();
		// Focus moving to the verification field is the sign used here that the pre-check is done
		// and the saved student number is filled in.
		waitFor("the pre-check", () -> login.findViewById(R.id.dialog_Verification).isFocused());
		// Also waits for the captcha to be issued, since logInToSchool reads it from the store
		// right after this returns.
		waitFor("the captcha", () -> server.store.codes.containsKey("captcha:13800000001"));
		return login;
	}

	/** Logs in, opens the timetable from the discover tab and imports it from the school's system. */
	public static ActivityController<CurriculumActivity> openImportedTimetable(StubServer server) throws Exception {
		// The captcha key that logInToSchool reads is tied to this user's number, so these two
		// values go together.
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		click(main, R.id.tab_discover);
		click(main, R.id.curriculm_schedule);
		// The controller, not only the activity, is returned so that tests can drive its lifecycle
		// later with backTo.
		ActivityController<CurriculumActivity> timetable = Robolectric.buildActivity(CurriculumActivity.class,
				nextStarted(main)).setup();
		click(timetable.get(), R.id.curriculum_input_btn);
		logInToSchool(server, timetable.get(), "2016001", "jw2016");
		// The grid fills only after the import's result has been handled, so a known course
		// appearing marks the import as finished.
		waitFor("the week grid", () -> grid(timetable.get()).contains("高等数学@教一101"));
		return timetable;
	}

	/** The texts of the timetable's grid. */
	public static List<String> grid(CurriculumActivity timetable) {
		return visibleTexts(timetable.findViewById(R.id.curriculum_frame));
	}

	/** Comes back to a screen after the one started on top of it has finished. */
	public static void backTo(ActivityController<?> screen) {
		// These are the callbacks an activity gets when it is covered and then uncovered; idling
		// the main looper afterwards runs the work they post.
		screen.pause().stop().restart().start().resume();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The first view under `root` of that class whose text (if any is given) is `text`. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T find(View root, Class<T> type, String text) {
		// The text is compared only when one is given, and then root is cast to TextView, so a
		// non-null text needs a TextView type. The search is depth first: the root is checked
		// before its children, and the children in index order, so the first match in that order
		// wins.
		if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void importsTheTimetableFromTheSchoolSystem() throws Exception {
		CurriculumActivity timetable = openImportedTimetable(server).get();
		// After the import the local store holds 8 courses, the "curriculum" preferences record 12
		// classes a day, and the header shows week 1.
		assertEquals(8, DataManager.getDataManager(timetable).getAllCourse().size());
		assertEquals("12", timetable.getSharedPreferences("curriculum", 0).getString("OneDayCourseCount", ""));
		assertEquals("第1周", text(timetable, R.id.curriculum_week_set_tv));
		assertTrue(grid(timetable).contains("大学物理@理科楼112"));
	}

	@Test
	public void showsAnotherWeekAndSetsTheCurrentWeek() throws Exception {
		ActivityController<CurriculumActivity> controller = openImportedTimetable(server);
		CurriculumActivity timetable = controller.get();
		click(timetable, R.id.curriculum_week_set_tv);
		// The week selector is a popup window, and the shadow application keeps the latest one
		// shown.
		PopupWindow popup = shadowOf(timetable.getApplication()).getLatestPopupWindow();
		ListView weeks = (ListView) popup.getContentView().findViewById(R.id.curriculum_drop_popup_lv);
		// Position 1 is week 2; performItemClick needs an item view, so one is built from the
		// adapter.
		weeks.performItemClick(weeks.getAdapter().getView(1, null, weeks), 1, 1);
		assertEquals("第2周(非本周)", text(timetable, R.id.curriculum_week_set_tv));
		// the odd weeks' course is greyed out in week 2, next week's dates head the columns
		assertEquals(timetable.getResources().getColor(R.color.curriculum_course_no),
				find(timetable.findViewById(R.id.curriculum_frame), TextView.class, "大学物理@理科楼112").getCurrentTextColor());
		// The column headers show the part of each date after the first dash, so the header text
		// is built the same way from the first of getDaysOfWeek(1).
		String monday = CalendarUtil.getInstance().getDaysOfWeek(1)[0];
		assertTrue(grid(timetable).contains("周一\n" + monday.substring(monday.indexOf('-') + 1)));

		click(timetable, R.id.curriculum_week_set_tv);
		// The same popup's alter_now_week entry opens the screen for setting the current week.
		popup.getContentView().findViewById(R.id.alter_now_week).performClick();
		CurriculumChooseWeekNumActivity choose = follow(timetable, CurriculumChooseWeekNumActivity.class);
		click(choose, R.id.setting_now_week_rl);
		Dialog wheel = ShadowDialog.getLatestDialog();
		// A picker value of 4 ends up as 第5周 after backTo, so the picker's value sits one below
		// the week it shows.
		find(wheel.getWindow().getDecorView(), NumberPicker.class, null).setValue(4);
		find(wheel.getWindow().getDecorView(), TextView.class, "确定").performClick();
		waitFor("the week to be set", choose::isFinishing);
		// Replaying the lifecycle is what lets the timetable show the week that was just set.
		backTo(controller);
		assertEquals("第5周", text(timetable, R.id.curriculum_week_set_tv));
		assertTrue(grid(timetable).contains("大学物理@理科楼112"));
	}

	/** Fills in a course on the CourseActivity screen; `weeks` is the week dialog's button to use. */
	private static void fillCourse(CourseActivity course, String title, String place, String classes, int weeks) {
		type(course, R.id.course_name, title);
		type(course, R.id.et_course_place, place);
		type(course, R.id.course_classes, classes);
		click(course, R.id.course_weeknum_ll);
		// course_weeknum_ll opens the week dialog; `weeks` picks one of its choices and the
		// confirm button closes it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(weeks).performClick();
		dialog.findViewById(R.id.curriculum_choose_weeknum_certain_btn).performClick();
	}

	@Test
	public void addsTwoCoursesInOneSlotEditsOneAndDeletesOne() throws Exception {
		ActivityController<CurriculumActivity> controller = openImportedTimetable(server);
		CurriculumActivity timetable = controller.get();
		// an empty slot: Saturday, 1st class
		ViewGroup table = (ViewGroup) timetable.findViewById(R.id.curriculum_table);
		((ViewGroup) table.getChildAt(6)).getChildAt(0).performClick();
		CourseActivity first = follow(timetable, CourseActivity.class);
		fillCourse(first, "算法设计", "教三301", "2", R.id.curriculum_choose_weeknum_single_btn);
		click(first, R.id.btn_add_course);
		// The first course is confirmed by a toast; backTo then redraws the grid with it.
		waitForToast("添加课表成功");
		backTo(controller);
		assertTrue(grid(timetable).contains("算法设计@教三301"));

		// a second course in the same slot, from the first one's screen
		find(timetable.findViewById(R.id.curriculum_frame), TextView.class, "算法设计@教三301").performClick();
		CourseActivity shown = follow(timetable, CourseActivity.class);
		// A long press on the add button of a course being shown, confirmed in the dialog, opens a
		// fresh course screen for the same slot, started from that screen rather than from the
		// timetable.
		shown.findViewById(R.id.btn_add_course).performLongClick();
		clickInDialog(R.id.message_dialog_confirm);
		CourseActivity second = follow(shown, CourseActivity.class);
		fillCourse(second, "软件工程导论", "教三302", "3", R.id.curriculum_choose_weeknum_double_btn);
		click(second, R.id.btn_add_course);
		waitFor("the second course", second::isFinishing);
		// The 8 imported rows plus the two added give 10 rows for this user on the server.
		assertEquals(10, server.store.where("timetables", "user_no", "13800000001").size());
		backTo(controller);

		// edit a course's place
		find(timetable.findViewById(R.id.curriculum_frame), TextView.class, "高等数学@教一101").performClick();
		CourseActivity edit = follow(timetable, CourseActivity.class);
		// The same add button saves the changed place of a course opened from the grid.
		type(edit, R.id.et_course_place, "教一102");
		click(edit, R.id.btn_add_course);
		waitFor("the edit", edit::isFinishing);
		backTo(controller);
		assertTrue(grid(timetable).contains("高等数学@教一102"));

		// delete the second course: the slot shows both, the second one opens from there
		find(timetable.findViewById(R.id.curriculum_frame), TextView.class, "算法设计@教三301").performClick();
		// A slot holding two courses opens a dialog that lists them in a Gallery, where position 1
		// is the second course added.
		android.widget.Gallery both = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				android.widget.Gallery.class, null);
		both.getAdapter().getView(1, null, both).performClick();
		CourseActivity delete = follow(timetable, CourseActivity.class);
		assertEquals("软件工程导论", text(delete, R.id.course_name));
		// base_right_button on a course's screen deletes it once the dialog is confirmed.
		click(delete, R.id.base_right_button);
		clickInDialog(R.id.message_dialog_confirm);
		waitForToast("删除课表成功");
		// Both the server and the local store are back to 9 after the deletion.
		assertEquals(9, server.store.where("timetables", "user_no", "13800000001").size());
		assertEquals(9, DataManager.getDataManager(timetable).getAllCourse().size());
	}

	/** The phone's gallery: one picture, its file path in the DATA column. */
	public static class Gallery extends MediaScanner {
		/**
		 * Static so the test can set the path before the app queries the provider.
		 */
		static String picture;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Every query gets the same one-row cursor whatever the URI, projection or selection,
			// so any image URI the app resolves points to this one file.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { picture });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Any URI is reported as a PNG.
			return "image/png";
		}
	}

	private static void writePicture(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes a real 60 by 90 PNG so that code decoding the file gets a valid image.
			Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void settingsOnlyThisWeekBackgroundsAndReset() throws Exception {
		ActivityController<CurriculumActivity> controller = openImportedTimetable(server);
		CurriculumActivity timetable = controller.get();
		click(timetable, R.id.curriculum_right_tv);
		Intent settingsIntent = nextStarted(timetable);
		ActivityController<CurriculumSettings> settings = Robolectric.buildActivity(CurriculumSettings.class,
				settingsIntent).setup();
		// Turning re_switch here is what makes week 2 leave out the odd weeks' course in the check
		// near the end.
		click(settings.get(), R.id.re_switch);

		// a background from the server's set: downloaded, then chosen
		click(settings.get(), R.id.re_choose_bg);
		CurriculumChooseBgActivity backgrounds = follow(settings.get(), CurriculumChooseBgActivity.class);
		GridView grid = (GridView) backgrounds.findViewById(R.id.recommend_bg_gv);
		// The server offers three backgrounds, so the grid is ready once it has three children.
		waitFor("the backgrounds", () -> grid.getChildCount() == 3);
		grid.getChildAt(1).findViewById(R.id.item_download_btn).performClick();
		// The chooser keeps its list in this cache file through ObjectSavingHelper; the download
		// is done when entry 1's isLoaded reads "true".
		File saved = new File(backgrounds.getCacheDir(), "DASagGKJAL");
		waitFor("the download", () -> "true".equals(((List<Map<String, String>>) ObjectSavingHelper.readObject(saved))
				.get(1).get("isLoaded")));
		grid.getChildAt(1).performClick();
		SharedPreferences prefs = timetable.getSharedPreferences("curriculum", 0);
		// The chosen background is stored under the HashCodeFileNameGenerator name of its big
		// image's URL, the naming Universal Image Loader uses for its disk cache.
		assertEquals(new HashCodeFileNameGenerator().generate(server.base() + "/files/timetable_bg/big_2.png"),
				prefs.getString("bg", ""));
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.bg_choosed).getVisibility());

		// one from the gallery, cropped by the phone's crop screen
		Gallery.picture = new File(backgrounds.getExternalFilesDir(null), "photo.png").getPath();
		writePicture(new File(Gallery.picture));
		// Registered under MediaStore's authority, so the app's media queries reach Gallery
		// instead of a real provider.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Gallery());
		click(backgrounds, R.id.curriculum_choose_from_gallery);
		// Answers the picker intent with a content URI, which Gallery resolves to the written
		// picture.
		shadowOf(backgrounds).receiveResult(nextStarted(backgrounds), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// After a pick, the screen starts a crop intent carrying an EXTRA_OUTPUT file URI; writing
		// a picture there does the crop screen's part.
		Intent crop = nextStarted(backgrounds);
		writePicture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(backgrounds).receiveResult(crop, Activity.RESULT_OK, null);
		// A background from the gallery is stored under the hashed fixed key "locationImage" and
		// flagged with bgFromLocation.
		assertEquals(new HashCodeFileNameGenerator().generate("locationImage"), prefs.getString("bg", ""));
		assertTrue(prefs.getBoolean("bgFromLocation", false));
		// Each screen is finished and the one beneath brought back in turn, so settings and then
		// the timetable show the new background.
		backgrounds.finish();
		backTo(settings);
		assertNotNull(((ImageView) settings.get().findViewById(R.id.curriculum_bg_current)).getDrawable());
		settings.get().finish();
		backTo(controller);
		assertNotNull(((ViewGroup) timetable.findViewById(R.id.curriculum_frame)).getChildAt(0).getBackground());

		// only this week: week 2 leaves out the odd weeks' course
		click(timetable, R.id.curriculum_week_set_tv);
		ListView weeks = (ListView) shadowOf(timetable.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.curriculum_drop_popup_lv);
		// Position 1 is week 2 again.
		weeks.performItemClick(weeks.getAdapter().getView(1, null, weeks), 1, 1);
		assertTrue(grid(timetable).contains("线性代数@教一205"));
		assertFalse(grid(timetable).contains("大学物理@理科楼112"));

		// reset: the courses are gone and the import screen is back
		click(timetable, R.id.curriculum_right_tv);
		// Settings is built from the intent the timetable started, so its result can be addressed
		// back to the timetable below.
		settingsIntent = nextStarted(timetable);
		CurriculumSettings again = Robolectric.buildActivity(CurriculumSettings.class, settingsIntent).setup().get();
		click(again, R.id.curriculum_res);
		clickInDialog(R.id.message_dialog_confirm);
		// The settings' result code is passed back by hand, since nothing delivers it to the
		// timetable otherwise.
		shadowOf(timetable).receiveResult(settingsIntent, shadowOf(again).getResultCode(), null);
		backTo(controller);
		assertEquals(0, DataManager.getDataManager(timetable).getAllCourse().size());
		// With no courses left, the header shows the plain title and the import button is visible
		// again.
		assertEquals("课程表", text(timetable, R.id.curriculum_week_set_tv));
		assertEquals(View.VISIBLE, timetable.findViewById(R.id.curriculum_input_btn).getVisibility());
	}

	@Test
	public void refusesIncompleteTooLongUnscheduledOrConflictingCourses() throws Exception {
		CurriculumActivity timetable = openImportedTimetable(server).get();
		// Wednesday's 1st class is free, its 3rd and 4th hold 数据结构
		((ViewGroup) ((ViewGroup) timetable.findViewById(R.id.curriculum_table)).getChildAt(3)).getChildAt(0).performClick();
		CourseActivity course = follow(timetable, CourseActivity.class);
		// Each press tests one rule in order: name, place, a valid class count, the count against
		// the 12 classes a day, zero, the weeks, then a clash.
		click(course, R.id.btn_add_course);
		assertEquals("请输入课程名称", latestToast());
		type(course, R.id.course_name, "编译原理");
		click(course, R.id.btn_add_course);
		assertEquals("请输入上课地点", latestToast());
		type(course, R.id.et_course_place, "教三301");
		click(course, R.id.btn_add_course);
		assertEquals("请输入正确的节数", latestToast());
		// 13 is above the 12 classes a day that the import set.
		type(course, R.id.course_classes, "13");
		click(course, R.id.btn_add_course);
		assertEquals("课程节数超出了每天的课程节数", latestToast());
		type(course, R.id.course_classes, "0");
		click(course, R.id.btn_add_course);
		assertEquals("课程节数不能为0", latestToast());
		type(course, R.id.course_classes, "3");
		click(course, R.id.btn_add_course);
		assertEquals("请选择上课周数！", latestToast());
		// Three classes from the first run into the third, where 数据结构 sits, and all weeks include
		// that course's weeks, so the clash rule applies.
		fillCourse(course, "编译原理", "教三301", "3", R.id.curriculum_choose_weeknum_all_btn);
		click(course, R.id.btn_add_course);
		assertEquals("该时间段已有课程，与其他课程冲突", latestToast());
		// Nothing reached the server: it still holds only the 8 imported rows.
		assertEquals(8, server.store.where("timetables", "user_no", "13800000001").size());
	}
}
