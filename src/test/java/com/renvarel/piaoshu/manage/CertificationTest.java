/*
 * Drives the app's certification flows end to end against the stub server. The flows are choosing
 * a method on the web choice page, certifying with a student card photo that is taken or picked,
 * and certifying through the school system's web page or its login screen. They also cover the
 * teaching evaluation that login may ask for first, and removing the certification in the
 * settings. Each test logs in through LoginTest.openMain, steps through the screens with the
 * helpers inherited from AppTest, then checks what the server's store and the local user
 * preferences hold. ClassBuyMembershipTest reuses chooseClass.
 */
package com.renvarel.piaoshu.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.chatmain.activity.SettingActivity;
import com.renvarel.piaoshu.common.LoginTeachManage;
import com.renvarel.piaoshu.common.RelieveCertificationActivity;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.manage.activity.CertificateByCardActivity;
import com.renvarel.piaoshu.manage.activity.CertificateWebActivity;
import com.renvarel.piaoshu.evaluate.TeachManageEvaluate;
import com.renvarel.piaoshu.manage.activity.UploadStuCardActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import stubserver.StubServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CertificationTest extends AppTest {

	/** 我的 → 去认证: the choice page comes up; taps the link with this text in it. */
	static void chooseInCertificatePage(MainActivity main, String link) throws Exception {
		click(main, R.id.tab_profile);
		click(main, R.id.tv_user_doverifi);
		// A one-slot array lets the lambda below hand out the dialog it found, because a lambda
		// cannot assign a local variable.
		final Dialog[] page = new Dialog[1];
		// the home popup may come up over it, so the page is looked for among all dialogs shown
		waitFor("the certification page", () -> ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> d.isShowing() && (page[0] = d).findViewById(R.id.wv_certificate) != null));
		// page[0] is set for each dialog tried, and anyMatch stops at the first one holding
		// wv_certificate, so page[0] ends as the choice page.
		tapLink((WebView) page[0].findViewById(R.id.wv_certificate), link);
	}

	/** Taps a link of the page the web view shows: the page is fetched as the web view would. */
	static void tapLink(WebView web, String link) throws Exception {
		// Robolectric's web view renders nothing, so the HTML is fetched again from the last
		// loaded address and the link's target is handed to the web view client, as a real tap
		// would.
		waitFor("a page", () -> shadowOf(web).getLastLoadedUrl() != null);
		String html;
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The pattern only matches an anchor written exactly as <a href="...">text</a>, and the
		// link text is quoted so its characters count literally; an anchor with other attributes
		// or inner markup is not found.
		Matcher a = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(link) + "</a>").matcher(html);
		// On no match the failure message is the whole page, which shows which links it had.
		assertTrue(html, a.find());
		// The href goes to the client as the page wrote it, unresolved.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, a.group(1));
	}

	/** Chooses grade, institute, major and class in the bottom sheet a row of the form opens. */
	static void chooseClass(AppCompatActivity form, String... choices) {
		// One click on the row opens the sheet, which is found by its fragment tag. Each choice is
		// then clicked in the sheet's current view, so the choices must come in the order the
		// sheet asks for them.
		click(form, R.id.ll_select_grade);
		DialogFragment sheet = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("ChooseFragment");
		for (String choice : choices) {
			clickRow(sheet.getView(), choice);
		}
	}

	@Test
	public void certifiesByStudentCardPhoto() throws Exception {
		// Camera and storage permissions are granted up front so the upload screen does not stop
		// for a request, and external storage is marked mounted so the photo file can be made
		// there.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaScanner.install();
		MainActivity main = LoginTest.openMain("13800000002", "654321");
		chooseInCertificatePage(main, "学生证拍照认证");
		CertificateByCardActivity card = follow(main, CertificateByCardActivity.class);

		type(card, R.id.edt_name, "周小雨");
		click(card, R.id.radioFemale);
		chooseClass(card, "2017", "文学院", "汉语言文学", "1");
		// The four picked values show in separate rows and are joined here with spaces for a
		// single comparison.
		assertEquals("2017 文学院 汉语言文学 1", text(card, R.id.tv_grade) + " " + text(card, R.id.tv_institute) + " "
				+ text(card, R.id.tv_major) + " " + text(card, R.id.tv_class));

		click(card, R.id.ll_select_photo);
		UploadStuCardActivity upload = follow(card, UploadStuCardActivity.class);
		click(upload, R.id.btn_camera);
		// The camera intent is never run; the test writes the picture itself to the file the
		// screen named in EXTRA_OUTPUT.
		Intent camera = nextStarted(upload);
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A blank 400×300 bitmap saved as JPEG at quality 90 gives the screen a real,
			// non-empty image file.
			Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data intent, so the screen must read the photo from the path it
		// chose itself.
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
		returnResult(card, upload);

		click(card, R.id.btn_certificate_commit);
		waitForToast("你的认证申请已提交，等待人工审核中");
		assertTrue(card.isFinishing());
		// The request is read back from the server's certifications table by phone number; the
		// institute and major numbers are checked next to their names.
		JSONObject request = server.store.find("certifications", "user_no", "13800000002");
		assertEquals("周小雨 女 2017 文学院 1002 汉语言文学 100201 1", request.getString("user_name") + " "
				+ request.getString("gender") + " " + request.getString("grade") + " " + request.getString("institute")
				+ " " + request.getString("institute_sn") + " " + request.getString("major") + " "
				+ request.getString("major_sn") + " " + request.getString("stu_class"));
		String url = request.getString("file_url");
		// The upload is stored under the last segment of file_url, so an address ending in /a.jpg
		// is looked up as a.jpg, and it must hold at least one byte.
		assertTrue(server.store.files.get(url.substring(url.lastIndexOf('/') + 1)).length > 0);
	}

	@Test
	public void aStudentCardPictureWithoutAFilePathIsCopiedFromTheGallery() throws Exception {
		// Only storage reading is granted, since no camera is used.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		MainActivity main = LoginTest.openMain("13800000002", "654321");
		chooseInCertificatePage(main, "学生证拍照认证");
		CertificateByCardActivity card = follow(main, CertificateByCardActivity.class);
		click(card, R.id.ll_select_photo);
		UploadStuCardActivity upload = follow(card, UploadStuCardActivity.class);
		click(upload, R.id.btn_album);
		Intent pick = nextStarted(upload);
		// a photos app's picture: its provider opens it but names no file path
		Uri picked = Uri.parse("content://photos.example/picture/1");
		// A 400×300 PNG is served by the shadow content resolver for the content URI, so the
		// screen can only open it as a stream.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(upload.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		returnResult(card, upload);
		// The card image showing proves the screen built an image from the stream, even without a
		// file path.
		assertEquals(View.VISIBLE, card.findViewById(R.id.img_stu_card).getVisibility());
	}

	@Test
	public void certifiesThroughTheSchoolSystemPage() throws Exception {
		MainActivity main = LoginTest.openMain("13800000002", "654321");
		chooseInCertificatePage(main, "教务系统认证");
		CertificateWebActivity page = follow(main, CertificateWebActivity.class);
		WebView web = (WebView) page.findViewById(R.id.webView_content);
		// The web activity's first load is the school's form page, and its address is kept to
		// build the login address.
		waitFor("the school's page", () -> shadowOf(web).getLastLoadedUrl() != null);
		String form = shadowOf(web).getLastLoadedUrl();
		// Robolectric fires no page callbacks, so onPageFinished is called by hand; the activity
		// must then load a javascript: call that passes a hex token of at least 32 characters.
		shadowOf(web).getWebViewClient().onPageFinished(web, form);
		String script = shadowOf(web).getLastLoadedUrl();
		assertTrue(script, script.matches("javascript:getCertificateParam\\('[0-9a-f]{32,}'\\)"));

		// the student logs in on the page; the page then goes to the result address
		String next = new HttpUtil().requestByPost(new String[] { "user_no", "school_sn", "stu_no", "stu_psw" },
				new String[] { "13800000002", "10001", "2017030101", "zhou2017" },
				form.replace("teachCertificatePage", "teachCertificateLogin"));
		// Handing that address to the client is what finishes the activity and stores the result.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
		assertTrue(page.isFinishing());
		UserInfoSharedPreferences prefs = new UserInfoSharedPreferences(page);
		// Five preference values, under keys used as the app stores them, are joined with spaces
		// and compared in one go.
		assertEquals("1 2017030101 文学院 汉语言文学 1", prefs.getUserInfoFromLocalPreference("s0GF8NNFYp", "") + " "
				+ prefs.getUserInfoFromLocalPreference("tHMqevmHrb", "") + " "
				+ prefs.getUserInfoFromLocalPreference("ikuoDLy5mD", "") + " "
				+ prefs.getUserInfoFromLocalPreference("ZOyHB23yWD", "") + " "
				+ prefs.getUserInfoFromLocalPreference("Tgfsgrgn7", ""));
		assertEquals("1", server.store.find("users", "user_no", "13800000002").getString("is_certificated"));
		// the gated jobs now let the user through
		assertTrue(PiaoshuApplication.getInstance().chkVerifi(main));
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	/** A gated job sends the uncertified user to the school system's login; logs in there with the captcha. */
	LoginTeachManage logInToSchoolSystem(MainActivity main, String stuNo, String psw) {
		// The user must still be uncertified here, so that chkVerifi starts the school system
		// login instead of letting the job go on.
		assertFalse(PiaoshuApplication.getInstance().chkVerifi(main));
		LoginTeachManage login = follow(main, LoginTeachManage.class);
		waitFor("the certify choice", () -> login.findViewById(R.id.ll_checkbox).getVisibility() == View.VISIBLE);
		// The captcha is read from the server's code store under a key fixed to user 13800000002,
		// so this helper only serves that user.
		waitFor("a captcha", () -> server.store.codes.containsKey("captcha:13800000002"));
		type(login, R.id.dialog_number, stuNo);
		type(login, R.id.dialog_password, psw);
		type(login, R.id.dialog_Verification, server.store.codes.get("captcha:13800000002"));
		// Ticking is_certificate asks for certification along with the login. The method returns
		// without waiting for the reply, leaving each test to wait for the outcome it expects.
		click(login, R.id.is_certificate);
		click(login, R.id.btn_commit);
		return login;
	}

	@Test
	public void certifiesThroughTheSchoolSystemLogin() throws Exception {
		MainActivity main = LoginTest.openMain("13800000002", "654321");
		LoginTeachManage login = logInToSchoolSystem(main, "2017030101", "zhou2017");
		waitForToast("认证成功");
		assertTrue(login.isFinishing());
		// After the success toast, the preference under s0GF8NNFYp reads 1 and the server's user
		// record holds the student number.
		assertEquals("1", new UserInfoSharedPreferences(main).getUserInfoFromLocalPreference("s0GF8NNFYp", ""));
		assertEquals("2017030101", server.store.find("users", "user_no", "13800000002").getString("stu_no"));
		assertTrue(PiaoshuApplication.getInstance().chkVerifi(main));
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void evaluatesTheTeachingTheSchoolAsksForFirst() throws Exception {
		MainActivity main = LoginTest.openMain("13800000002", "654321");
		LoginTeachManage login = logInToSchoolSystem(main, "2017030102", "chen2017");
		// Student 2017030102 has evaluations pending, so an alert asks for them instead of the
		// success toast; its positive button leads to the evaluation screen.
		waitFor("the evaluation prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		confirmAlert();
		TeachManageEvaluate evaluate = follow(login, TeachManageEvaluate.class);
		Spinner courses = (Spinner) evaluate.findViewById(R.id.teachmanage_evaluate_course_spinner);
		courses.setSelection(1); // 大学英语
		// Picks the fourth rating and saves it for the selected course.
		click(evaluate, R.id.teachmanage_evaluate_radiobutton_four);
		click(evaluate, R.id.teachmanage_evaluate_save_button);
		waitForToast("保存成功");
		courses.setSelection(1); // 中国古代文学
		// Saving the last pending course brings up the submit prompt instead of a toast;
		// confirming it leads to the success alert, which is confirmed too.
		click(evaluate, R.id.teachmanage_evaluate_save_button);
		waitFor("the submit prompt", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "已完成评价，点击确定提交".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		confirmAlert();
		waitFor("提交成功！", () -> "提交成功！".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		confirmAlert();
		assertTrue(evaluate.isFinishing());
		// An empty evaluate list on the server shows the pending evaluations were submitted.
		assertEquals(0, server.store.find("school_students", "stu_no", "2017030102").getJSONArray("evaluate").length());

		// A second login, with nothing left pending, ends in plain certification.
		logInToSchoolSystem(main, "2017030102", "chen2017");
		waitForToast("认证成功");
	}

	@Test
	public void removesTheCertificationFromTheSettings() throws Exception {
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		click(main, R.id.tab_profile);
		click(main, R.id.re_setting);
		SettingActivity settings = follow(main, SettingActivity.class);
		click(settings, R.id.tv_relieve_certification);
		RelieveCertificationActivity relieve = follow(settings, RelieveCertificationActivity.class);
		click(relieve, R.id.relieve_get_identify_num_btn);
		waitForToast("获取验证码成功");
		// A two-digit code is refused by the screen itself, because the toast is read right after
		// the click without waiting for the server.
		type(relieve, R.id.relieve_identify_num_et, "12");
		click(relieve, R.id.confirm_relieve_btn);
		assertEquals("请输入正确的验证码", latestToast());
		String code = server.store.codes.get("13800000001");
		// This picks a code unlike the sent one: 1111 when the sent code is 0000, otherwise 0000.
		type(relieve, R.id.relieve_identify_num_et, code.equals("0000") ? "1111" : "0000");
		click(relieve, R.id.confirm_relieve_btn);
		waitForToast("验证码错误");
		// a reply that can't be read closes the loading dialog and says so
		StubServer.Handler relieveRoute = ReflectionHelpers.<java.util.Map<String, StubServer.Handler>>getField(server, "routes")
				.get("users_c/user_freeCertificatedV4");
		server.on("users_c/user_freeCertificatedV4", r -> "");
		click(relieve, R.id.confirm_relieve_btn);
		waitForToast("解除认证失败");
		// Restoring the route lets the later removal reach the real handler.
		server.on("users_c/user_freeCertificatedV4", relieveRoute);

		// after the countdown the button sends a new code
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重发", text(relieve, R.id.relieve_get_identify_num_btn));
		// Clearing the codes means the lookup below can only find a code sent by this second
		// request.
		server.store.codes.clear();
		click(relieve, R.id.relieve_get_identify_num_btn);
		waitForToast("获取验证码成功");
		type(relieve, R.id.relieve_identify_num_et, server.store.codes.get("13800000001"));
		click(relieve, R.id.confirm_relieve_btn);
		waitForToast("解除认证成功");
		assertTrue(relieve.isFinishing());
		assertEquals("0", new UserInfoSharedPreferences(main).getUserInfoFromLocalPreference("s0GF8NNFYp", ""));
		JSONObject user = server.store.find("users", "user_no", "13800000001");
		// The flag and the institute are concatenated, so "0" needs is_certificated to be 0 and
		// institute to be empty.
		assertEquals("0", user.getString("is_certificated") + user.getString("institute"));
	}

	/** Taps the positive button of the latest alert. */
	static void confirmAlert() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted, so the next alert or activity is there when the
		// caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
