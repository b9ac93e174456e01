/*
 * Exercises resetting a forgotten password from the login screen. forgotPassword asks for an SMS
 * code for a phone number, and reset fills in the code and the new password twice, then confirms.
 * The tests check that the new password logs in and the old one fails, and that a number starting
 * with 19 is sent a code. They also check that a wrong code or unequal passwords leave the stored
 * password as it was.
 */
package com.renvarel.piaoshu.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.StartApp;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.manage.activity.ChangePswActivity;
import com.renvarel.piaoshu.manage.activity.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;

public class ForgotPasswordTest extends AppTest {

	private ChangePswActivity forgotPassword(String phone) throws Exception {
		LoginActivity login = (LoginActivity) StartApp.startFromLauncher();
		click(login, R.id.forget_psw);
		ChangePswActivity change = follow(login, ChangePswActivity.class);
		type(change, R.id.register_phonenum, phone);
		click(change, R.id.get_identify_num_btn);
		// The code request is confirmed in a message dialog before it is sent.
		clickInDialog(R.id.message_dialog_confirm);
		waitForToast("获取验证码成功");
		return change;
	}

	private void reset(ChangePswActivity change, String code, String password) {
		type(change, R.id.identify_num_et, code);
		type(change, R.id.new_psw, password);
		type(change, R.id.confirm_new_psw, password);
		click(change, R.id.confirm_new_psw_btn);
	}

	@Test
	public void resetsThePasswordWithTheSmsCode() throws Exception {
		ChangePswActivity change = forgotPassword("13800000001");
		// The code comes straight from the stub server's code store, keyed by phone number.
		reset(change, server.store.codes.get("13800000001"), "newpass1");
		waitForToast("修改密码成功");
		LoginActivity login = (LoginActivity) StartApp.startFromLauncher();
		type(login, R.id.login_phone_num_et, "13800000001");
		type(login, R.id.login_password_et, "123456");
		click(login, R.id.login_btn);
		waitForToast("密码错误");
		type(login, R.id.login_password_et, "newpass1");
		click(login, R.id.login_btn);
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	@Test
	public void aNumberStartingWith19GetsItsCodeToo() throws Exception {
		// The new user is a copy of user 13800000001 made through its JSON text, so changing
		// user_no leaves the original record alone.
		server.store.table("users").add(new JSONObject(server.store.find("users", "user_no", "13800000001").toString())
				.put("user_no", "19912345678"));
		forgotPassword("19912345678");
		assertTrue(server.store.codes.containsKey("19912345678"));
	}

	@Test
	public void refusesAWrongCodeAndUnequalPasswords() throws Exception {
		ChangePswActivity change = forgotPassword("13800000001");
		// This gives 1111 when the sent code is 0000, otherwise 0000, so the code is always wrong.
		String wrong = "0000".equals(server.store.codes.get("13800000001")) ? "1111" : "0000";
		type(change, R.id.confirm_new_psw, "other");
		type(change, R.id.identify_num_et, wrong);
		type(change, R.id.new_psw, "newpass1");
		click(change, R.id.confirm_new_psw_btn);
		// Unequal passwords are refused by the screen before the code is checked, so the toast is
		// read at once.
		assertEquals("新密码与确认新密码要一致", latestToast());
		reset(change, wrong, "newpass1");
		waitForToast("验证码错误");
		assertEquals("123456", server.store.find("users", "user_no", "13800000001").getString("user_psw"));
	}
}
