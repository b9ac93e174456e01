/*
 * Covers class buy membership reached from the home screen: changing the user's class, applying to
 * open class buy for a class, and the refusals the server sends back. openModifyClass reaches the
 * modify-class screen whether or not the user already has class buy. messageDialog finds the
 * dialog that carries the server's answers. Results are read from the stub server's users and
 * classbuy_applications tables.
 */
package com.renvarel.piaoshu.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.ClassBuyActivity;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.manage.activity.ApplyClassBuyActivity;
import com.renvarel.piaoshu.manage.activity.ModifyClassActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ClassBuyMembershipTest extends AppTest {

	/** 首页 → 班级购 → 修改班级 (the class-buy screen behind may still report its empty list). */
	static ModifyClassActivity openModifyClass(String phone, String psw) throws Exception {
		MainActivity main = LoginTest.openMain(phone, psw);
		click(main, R.id.book_classbuy);
		ClassBuyActivity classBuy = follow(main, ClassBuyActivity.class);
		// ll_after_loading showing means the status has loaded. If rl_no_manager is then showing,
		// the user has no class buy, and that layout has its own button, modify_class_ instead of
		// modify_class.
		waitFor("the class-buy status", () -> classBuy.findViewById(R.id.ll_after_loading).getVisibility() == View.VISIBLE);
		boolean noClassBuy = classBuy.findViewById(R.id.rl_no_manager).getVisibility() == View.VISIBLE;
		click(classBuy, noClassBuy ? R.id.modify_class_ : R.id.modify_class);
		return follow(classBuy, ModifyClassActivity.class);
	}

	@Test
	public void changesTheClassForClassBuy() throws Exception {
		ModifyClassActivity modify = openModifyClass("13800000001", "123456");
		clickRow(modify.findViewById(R.id.lv_class), "2016级网络工程1班");
		click(modify, R.id.base_right_tv); // 保存
		// Saving first asks for confirmation in a message dialog.
		messageDialog().findViewById(R.id.message_dialog_confirm).performClick();
		waitForToastShown("修改成功");
		assertTrue(modify.isFinishing());
		JSONObject user = server.store.find("users", "user_no", "13800000001");
		// The new class and a change_num of 2 are joined into one string for a single comparison.
		assertEquals("2016级网络工程1班 2", user.getString("major_class") + " " + user.getInt("change_num"));
	}

	@Test
	public void appliesToOpenClassBuyForAClassWithoutOne() throws Exception {
		ModifyClassActivity modify = openModifyClass("13800000001", "123456");
		click(modify, R.id.btn_apply_classbuy);
		ApplyClassBuyActivity apply = follow(modify, ApplyClassBuyActivity.class);
		click(apply, R.id.btn_apply_commit);
		// Committing before choosing a class is refused with a toast.
		waitForToastShown("你还有个人信息未选择");
		CertificationTest.chooseClass(apply, "2016", "计算机学院", "软件工程", "2");
		click(apply, R.id.btn_apply_commit);
		// The server refuses class 2 because it already takes part in class buy. Only the class
		// row is reopened and changed to 3, so the other choices stay.
		waitForToastShown("你的班级已经参与了班级购");
		click(apply, R.id.ll_select_class);
		clickRow(((DialogFragment) apply.getSupportFragmentManager().findFragmentByTag("ChooseFragment")).getView(), "3");
		click(apply, R.id.btn_identity2); // 班委
		click(apply, R.id.btn_apply_commit);
		waitForToastShown("申请成功，请耐心等待。");
		assertTrue(apply.isFinishing());
		// The application is the first row of classbuy_applications.
		JSONObject application = server.store.table("classbuy_applications").get(0);
		assertEquals("2016 计算机学院 软件工程 3 班委", application.getString("apply_grade") + " "
				+ application.getString("apply_institute") + " " + application.getString("apply_major") + " "
				+ application.getString("apply_class") + " " + application.getString("apply_usertype"));
	}

	@Test
	public void showsTheServersRefusals() throws Exception {
		// The server's user record is given a class before the screen opens, which brings the
		// refusal checked below.
		JSONObject user = server.store.find("users", "user_no", "13800000001");
		user.put("major_class", "2016级软件工程2班");
		ModifyClassActivity modify = openModifyClass("13800000001", "123456");
		clickRow(modify.findViewById(R.id.lv_class), "2016级网络工程1班");
		click(modify, R.id.base_right_tv);
		Dialog refusal = messageDialog();
		assertTrue(visibleTexts(refusal.getWindow().getDecorView()).contains("班级购书籍已经在准备阶段，暂时不能更改认证班级。"));
		refusal.findViewById(R.id.message_dialog_confirm).performClick();

		// With no class and change_num 0, the server refuses for too many changes.
		user.put("major_class", "").put("change_num", 0);
		click(modify, R.id.base_right_tv);
		messageDialog().findViewById(R.id.message_dialog_confirm).performClick();
		waitForToast("你已经超过修改次数，请联系客服");

		// Marking the user uncertified makes the class buy application fail.
		user.put("is_certificated", "0");
		click(modify, R.id.btn_apply_classbuy);
		ApplyClassBuyActivity apply = follow(modify, ApplyClassBuyActivity.class);
		CertificationTest.chooseClass(apply, "2016", "计算机学院", "网络工程", "1");
		click(apply, R.id.btn_apply_commit);
		waitForToast("你还未认证，请先进行认证");
	}

	/** The message dialog the server's answer brings up. */
	static Dialog messageDialog() {
		// Only the latest dialog is checked. It must both be showing and hold
		// message_dialog_confirm, which tells the message dialog apart from other dialogs.
		waitFor("the message dialog", () -> ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_confirm) != null);
		return ShadowDialog.getLatestDialog();
	}
}
