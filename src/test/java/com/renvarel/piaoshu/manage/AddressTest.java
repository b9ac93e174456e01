/*
 * Tests the order address screens reached from the user's own info page: creating an address with
 * the dormitory picker, editing it, choosing it, deleting it, and the checks that keep a bad
 * address from being saved. pickDormitory and clickRowEdit are shared steps: the first fills the
 * dormitory through the two levels of ChooseDormitoryFragment, and the second taps the edit link
 * on the row showing a text. Each edit screen finishes itself, and returnResult hands its result
 * back to the list so the list reloads.
 */
package com.renvarel.piaoshu.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.ProfileEditTest;
import com.renvarel.piaoshu.chatmain.activity.MyUserInfoActivity;
import com.renvarel.piaoshu.manage.activity.EditOrderAddressActivity;
import com.renvarel.piaoshu.manage.activity.OrderAddrChooseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AddressTest extends AppTest {

	/** Picks a dormitory in the two-level picker the dormitory row opens. */
	static void pickDormitory(EditOrderAddressActivity edit, String area, String building) {
		click(edit, R.id.tv_user_dormitory);
		// A one-slot array lets the wait's lambda keep the fragment it finds, since a lambda
		// cannot assign a local variable.
		final DialogFragment[] picker = new DialogFragment[1];
		waitFor("the dormitory picker", () -> (picker[0] = (DialogFragment) edit.getSupportFragmentManager()
				.findFragmentByTag("ChooseDormitoryFragment")) != null && picker[0].getView() != null);
		// The area is picked before the building, following the picker's two levels.
		clickRow(picker[0].getView(), area);
		clickRow(picker[0].getView(), building);
		// The label joins area and building with no separator: 东区 and 东1栋 give 东区东1栋.
		waitFor("the dormitory label", () -> (area + building).equals(text(edit, R.id.tv_user_dormitory)));
	}

	@Test
	public void addsEditsChoosesAndDeletesAnAddress() throws Exception {
		MyUserInfoActivity info = ProfileEditTest.openMyInfo("13800000001", "123456");
		click(info, R.id.re_address);
		OrderAddrChooseActivity list = follow(info, OrderAddrChooseActivity.class);
		// With no address yet the list shows the empty-state toast.
		waitForToast("暂无地址，快去新建一个吧");

		click(list, R.id.btn_add_address);
		EditOrderAddressActivity add = follow(list, EditOrderAddressActivity.class);
		// A new address starts with the user's login phone filled in.
		assertEquals("13800000001", text(add, R.id.tv_user_phone));
		pickDormitory(add, "东区", "东1栋");
		type(add, R.id.edt_addr_three, "201室");
		click(add, R.id.tv_address_commit);
		waitFor("the new address to be saved", add::isFinishing);
		returnResult(list, add);
		ListView rows = (ListView) list.findViewById(R.id.lv_address);
		// The row text chains school and campus, dormitory and room: 示例大学(东校区), then 东区东1栋, then
		// 201室.
		clickRowEdit(rows, "示例大学(东校区)东区东1栋201室");

		EditOrderAddressActivity edit = follow(list, EditOrderAddressActivity.class);
		type(edit, R.id.tv_user_phone, "13912345678");
		click(edit, R.id.tv_address_commit);
		waitFor("the address to be changed", edit::isFinishing);
		returnResult(list, edit);
		JSONObject saved = server.store.find("addresses", "user_no", "13800000001");
		// The store keeps the phone, area and building in separate fields.
		assertEquals("13912345678 东区 东1栋", saved.getString("user_tel") + " " + saved.getString("addr_one") + " "
				+ saved.getString("addr_two"));

		clickRow(rows, "13912345678");
		// Tapping the row chooses it: its uda_id goes to the per-user prefs file named
		// choose_address plus the user number, and the list closes.
		SharedPreferences chosen = list.getSharedPreferences("choose_address13800000001", 0);
		assertEquals(saved.getString("uda_id"), chosen.getString("address_id", ""));
		assertTrue(list.isFinishing());

		click(info, R.id.re_address);
		list = follow(info, OrderAddrChooseActivity.class);
		clickRowEdit((ListView) list.findViewById(R.id.lv_address), "13912345678");
		EditOrderAddressActivity delete = follow(list, EditOrderAddressActivity.class);
		click(delete, R.id.base_right_tv); // 删除
		ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_confirm).performClick();
		waitFor("the address to be deleted", delete::isFinishing);
		returnResult(list, delete);
		waitForToast("暂无地址，快去新建一个吧");
		// Deleting the chosen address also clears address_id in those prefs and leaves the table
		// empty.
		assertEquals("", chosen.getString("address_id", ""));
		assertEquals(0, server.store.table("addresses").size());
	}

	@Test
	public void refusesAnEmptyPhoneOrDormitoryAndABadNumber() throws Exception {
		MyUserInfoActivity info = ProfileEditTest.openMyInfo("13800000001", "123456");
		click(info, R.id.re_address);
		OrderAddrChooseActivity list = follow(info, OrderAddrChooseActivity.class);
		waitForToast("暂无地址，快去新建一个吧");
		click(list, R.id.btn_add_address);
		EditOrderAddressActivity add = follow(list, EditOrderAddressActivity.class);
		// The phone comes prefilled, so it is cleared first; the checks then fire in order (empty
		// phone, missing dormitory, number format), and 12345678901 fails only the last.
		click(add, R.id.iv_clear_phone);
		click(add, R.id.tv_address_commit);
		assertEquals("你的手机号还未填写，请完善", latestToast());
		type(add, R.id.tv_user_phone, "12345678901");
		click(add, R.id.tv_address_commit);
		assertEquals("你还未选择宿舍位置，请完善", latestToast());
		pickDormitory(add, "北区", "北5栋");
		click(add, R.id.tv_address_commit);
		assertEquals("请填写正确的手机号码", latestToast());
		assertEquals(0, server.store.table("addresses").size());
	}

	/** Taps 编辑 on the row showing this text. */
	static void clickRowEdit(ListView rows, String text) {
		// Rows are built fresh from the adapter, so rows off screen are searched too; the wait
		// ends at the first matching row, after its edit link is tapped.
		waitFor("a row \"" + text + "\"", () -> {
			for (int i = 0; i < rows.getAdapter().getCount(); i++) {
				android.view.View row = rows.getAdapter().getView(i, null, rows);
				if (visibleTexts(row).contains(text)) {
					row.findViewById(R.id.tv_edit).performClick();
					return true;
				}
			}
			return false;
		});
	}
}
