/*
 * Tests registration, which means picking a school from the nearby list, asking for an SMS code
 * and registering with it. It also covers the form's refusals, the agreement page and the school
 * search. registerForm goes from the login screen to the school list, waits for the nearby
 * schools, picks the first and returns the SMS form. The stub server holds the sent codes and the
 * new users the tests read back.
 */
package com.renvarel.piaoshu.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.StartApp;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.chatmain.activity.WebViewActivity;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.manage.activity.LoginActivity;
import com.renvarel.piaoshu.manage.activity.RegisterChooseSchoolActivity;
import com.renvarel.piaoshu.manage.activity.SMSRegisterActiity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class RegisterTest extends AppTest {

	@Before
	public void atTheEastCampus() {
		System.setProperty("piaoshu.location", "23.06,113.38");
	}

	@After
	public void clearLocation() {
		// Clearing the property keeps it from carrying over into other tests run in the same JVM.
		System.clearProperty("piaoshu.location");
	}

	private SMSRegisterActiity registerForm() throws Exception {
		LoginActivity login = (LoginActivity) StartApp.startFromLauncher();
		click(login, R.id.to_register_tv);
		RegisterChooseSchoolActivity choose = follow(login, RegisterChooseSchoolActivity.class);
		ListView schools = (ListView) choose.findViewById(R.id.school_information_lv);
		// The first item carrying the 附近的学校 header shows the nearby schools have loaded; the first
		// school is then checked and clicked.
		waitFor("the nearby schools", () -> "附近的学校".equals(((UserInfo) schools.getAdapter().getItem(0)).getHotSchool()));
		assertEquals("示例大学(东校区)", ((UserInfo) schools.getAdapter().getItem(0)).getSchool());
		schools.performItemClick(null, 0, 0);
		return follow(choose, SMSRegisterActiity.class);
	}

	@Test
	public void registersWithTheSentCodeAndLogsIn() throws Exception {
		SMSRegisterActiity form = registerForm();
		type(form, R.id.edit_phone, "13712345678");
		click(form, R.id.btn_code);
		waitForToast("验证码已发送");
		type(form, R.id.edit_code, server.store.codes.get("13712345678"));
		type(form, R.id.edit_psw, "secret1");
		((CheckBox) form.findViewById(R.id.check_contract)).setChecked(true);
		click(form, R.id.btn_register);
		assertEquals(MainActivity.class.getName(), nextStarted(form).getComponent().getClassName());
		// The new user on the server must hold the chosen password and the school picked from the
		// list.
		assertEquals("secret1", server.store.find("users", "user_no", "13712345678").getString("user_psw"));
		assertEquals("示例大学(东校区)", server.store.find("users", "user_no", "13712345678").getString("school_district"));
	}

	@Test
	public void refusesBadPhoneUntickedAgreementShortPasswordAndWrongCode() throws Exception {
		SMSRegisterActiity form = registerForm();
		type(form, R.id.edit_phone, "1231");
		click(form, R.id.btn_code);
		// A four-digit number is refused locally, so no code is requested.
		assertEquals("请输入正确的手机号码", latestToast());
		type(form, R.id.edit_phone, "13712345678");
		click(form, R.id.btn_code);
		waitForToast("验证码已发送");
		type(form, R.id.edit_code, "0000".equals(server.store.codes.get("13712345678")) ? "1111" : "0000");
		type(form, R.id.edit_psw, "short");
		click(form, R.id.btn_register);
		// The agreement is checked before the password: with the box unticked and a short
		// password, the agreement message comes first.
		assertEquals("注册前需同意用户使用协议", latestToast());
		((CheckBox) form.findViewById(R.id.check_contract)).setChecked(true);
		click(form, R.id.btn_register);
		// secret1 has seven characters and passes the six-character minimum, so the wrong code
		// reaches the server and is refused.
		assertEquals("密码不得少于6位", latestToast());
		type(form, R.id.edit_psw, "secret1");
		click(form, R.id.btn_register);
		waitForToast("验证码错误");
		// find returns null, so no user was created.
		assertTrue(server.store.find("users", "user_no", "13712345678") == null);
	}

	@Test
	public void theAgreementOpensInAWebPage() throws Exception {
		SMSRegisterActiity form = registerForm();
		click(form, R.id.user_contract);
		WebViewActivity page = follow(form, WebViewActivity.class);
		String url = shadowOf((WebView) page.findViewById(R.id.webView_content)).getLastLoadedUrl();
		// The agreement page is served by the stub server, and its text is fetched to check it is
		// the agreement.
		assertEquals(server.base() + "/app1/web/app_protocol.html", url);
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("用户使用协议"));
		}
	}

	@Test
	public void schoolSearchMatchesPinyinInitialsAndWidensAgain() throws Exception {
		LoginActivity login = (LoginActivity) StartApp.startFromLauncher();
		click(login, R.id.to_register_tv);
		RegisterChooseSchoolActivity choose = follow(login, RegisterChooseSchoolActivity.class);
		ListView schools = (ListView) choose.findViewById(R.id.school_information_lv);
		// Five schools are listed before any search.
		waitFor("the nearby schools", () -> schools.getAdapter().getCount() == 5);
		type(choose, R.id.register_search_bar, "LG");
		// Each query filters the full list again: LG leaves 1, SLDX(D leaves 2, and the shorter
		// SLDX widens the list to 4.
		assertEquals(1, schools.getAdapter().getCount());
		type(choose, R.id.register_search_bar, "SLDX(D");
		assertEquals(2, schools.getAdapter().getCount());
		type(choose, R.id.register_search_bar, "SLDX");
		assertEquals(4, schools.getAdapter().getCount());
	}
}
