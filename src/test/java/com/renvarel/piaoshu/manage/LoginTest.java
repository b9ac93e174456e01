/*
 * Tests logging in and the saved login that the splash screen uses at later starts. logIn goes
 * through the launcher's login screen and returns the intent it starts, and openMain builds
 * MainActivity from that intent for the other test classes. The saved-login tests log in once,
 * then launch SplashActivity and check where it leads. Each steers the splash by changing the
 * loginCount in the curriculum preferences, the server's password or the login route.
 */
package com.renvarel.piaoshu.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.content.Intent;

import com.hyphenate.chat.EMClient;
import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.StartApp;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.chatmain.activity.SplashActivity;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.manage.activity.LoginActivity;

import org.junit.Test;

public class LoginTest extends AppTest {

	/** Logs in from the app's start as a user would; returns the screen the login starts. */
	public static Intent logIn(String phone, String password) throws Exception {
		LoginActivity login = (LoginActivity) StartApp.startFromLauncher();
		type(login, R.id.login_phone_num_et, phone);
		type(login, R.id.login_password_et, password);
		click(login, R.id.login_btn);
		// Returns the intent rather than a running activity; openMain builds the screen from it.
		return nextStarted(login);
	}

	@Test
	public void withoutASavedLoginTheAppRestsOnTheLoginScreen() throws Exception {
		assertTrue(StartApp.startFromLauncher() instanceof LoginActivity);
	}

	@Test
	public void logsInSavesTheUserAndLogsIntoChat() throws Exception {
		assertEquals(MainActivity.class.getName(), logIn("13800000001", "123456").getComponent().getClassName());
		assertEquals("13800000001", new UserInfoSharedPreferences(PiaoshuApplication.getInstance())
				.getUserInfoFromLocalPreference("21F76EoHv5tKWSMW", ""));
		// The chat client's user and the contact list are set after the login returns, so both are
		// waited for.
		waitFor("the chat login", () -> "13800000001".equals(EMClient.getInstance().getCurrentUser()));
		waitFor("the contacts", () -> PiaoshuApplication.getInstance().getContactList() != null);
		// The key the app keeps after login must be 34 characters long.
		assertEquals(34, PiaoshuApplication.getInstance().getKey().length());
	}

	/** Logs in from the app's start and brings up the main screen. */
	public static MainActivity openMain(String phone, String password) throws Exception {
		Intent main = logIn(phone, password);
		// setup runs MainActivity through create, start and resume with the login's intent.
		return org.robolectric.Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	@Test
	public void fromTheFourthStartItOpensTheMainScreenOnceWithoutLoggingInAgain() throws Exception {
		logIn("13800000001", "123456");
		// loginCount is set to 3 and committed synchronously before the splash starts, so this
		// start is the fourth.
		PiaoshuApplication.getInstance().getSharedPreferences("curriculum", 0).edit().putInt("loginCount", 3).commit();
		// With the server's password changed, a second login would fail, so reaching MainActivity
		// shows the splash opened it without logging in.
		server.store.find("users", "user_no", "13800000001").put("user_psw", "changed");
		SplashActivity splash = launch(SplashActivity.class);
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		idleFor(1000);
		// After a further second of idling nothing else has started, so MainActivity is opened
		// once.
		assertEquals(null, org.robolectric.Shadows.shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void refusesWrongPasswordUnknownUserAndEmptyFields() throws Exception {
		LoginActivity login = (LoginActivity) StartApp.startFromLauncher();
		click(login, R.id.login_btn);
		// Empty fields are refused before any request, so the toast is read at once.
		assertEquals("手机账号或密码不能为空", latestToast());
		type(login, R.id.login_phone_num_et, "13800000001");
		type(login, R.id.login_password_et, "wrong");
		click(login, R.id.login_btn);
		waitForToast("密码错误");
		type(login, R.id.login_phone_num_et, "13999999999");
		click(login, R.id.login_btn);
		waitForToast("用户不存在");
	}

	@Test
	public void aSavedLoginLogsInAgainAtTheNextStart() throws Exception {
		logIn("13800000001", "123456");
		SplashActivity splash = launch(SplashActivity.class);
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		// The second login raises loginCount to 2.
		waitFor("the second login", () -> splash.getSharedPreferences("curriculum", 0).getInt("loginCount", 0) == 2);
	}

	@Test
	public void aSavedLoginThatGetsNoAnswerLeadsToTheLoginScreen() throws Exception {
		logIn("13800000001", "123456");
		// An empty reply from the login route sends the splash back to the login screen.
		server.on("users_c/user_loginV3", r -> "");
		SplashActivity splash = launch(SplashActivity.class);
		assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}
}
