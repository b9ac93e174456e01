/*
 * Takes a filled basket through checkout and order submission to the payment choice, checking the
 * orders and charges written to server.store and the basket held by AssoDBManager. submitOrder
 * chains Shopping.basketWith, chooseAddress and the two commit screens and returns the payment
 * screen. The address-less test instead stops at commit. Payment succeeds only in the test whose
 * @Config installs PaidPayTask; the other payment test leaves the order unpaid and the basket
 * intact.
 */
package com.renvarel.piaoshu.bookdrift;

import static org.junit.Assert.assertEquals;

import com.alipay.sdk.app.PayTask;
import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.BookBasketActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookOrderCommitActivity;
import com.renvarel.piaoshu.bookdrift.activity.OnLinePayChoose;
import com.renvarel.piaoshu.bookdrift.activity.OrderAfterPayActiviy;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.common.util.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

public class OrderPayTest extends AppTest {

	/** Alipay answering "paid": only this test's code can make a payment succeed. */
	@Implements(PayTask.class)
	public static class PaidPayTask {
		@Implementation
		protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
			Map<String, String> result = new HashMap<String, String>();
			result.put("resultStatus", "9000");
			return result;
		}
	}

	@Before
	public void newProcess() throws Exception {
		Shopping.newProcess();
	}

	/** The delivery address the user saved and chose earlier (the address screens are the profile's). */
	private void chooseAddress() throws Exception {
		// Saves address 77 for LIN on the server and writes the app's address choice under
		// "choose_address" plus the user number with the same id, so checkout finds a chosen
		// address.
		server.store.table("addresses").add(new JSONObject().put("uda_id", "77").put("user_no", "13800000001")
				.put("user_name", "小林").put("user_tel", "13800000001").put("school_district", "示例大学(东校区)")
				.put("addr_one", "东区").put("addr_two", "3栋").put("addr_three", "302"));
		SharedPreferencesUtils choice = new SharedPreferencesUtils(org.robolectric.RuntimeEnvironment.getApplication(),
				"choose_address13800000001");
		choice.put("address_id", "77");
		choice.put("address_user_name", "小林");
		choice.put("address_phone", "13800000001");
		choice.put("address_school_district", "示例大学(东校区)");
	}

	/** Buys the store's first book twice and its second once, checks out and submits the order. */
	private OnLinePayChoose submitOrder() throws Exception {
		// Taps row 0 twice and row 1 once, making two order lines that total 104.0.
		BookBasketActivity basket = Shopping.basketWith(0, 0, 1);
		chooseAddress();
		click(basket, R.id.btn_supermarket_basket_ack);
		BookOrderCommitActivity commit = follow(basket, BookOrderCommitActivity.class);
		assertEquals("小林", text(commit, R.id.tv_supermarket_order_committer));
		assertEquals("￥104.0", text(commit, R.id.tv_price));
		waitFor("the delivery tip", () -> text(commit, R.id.tv_supermarket_order_commit_tip).startsWith("校内配送"));
		click(commit, R.id.btn_supermarket_order_commit);
		OnLinePayChoose pay = follow(commit, OnLinePayChoose.class);
		assertEquals("订单提交成功", latestToast());
		return pay;
	}

	@Test
	public void anOrderIsSubmittedToTheChosenAddressAndStaysUnpaid() throws Exception {
		OnLinePayChoose pay = submitOrder();
		assertEquals("书单总价￥104.0", text(pay, R.id.online_pay_total_tv));
		// One order row per basket entry, so 2 rows; the first is the book bought twice.
		assertEquals(2, server.store.table("orders").size());
		JSONObject order = server.store.table("orders").get(0);
		assertEquals("2", order.getString("order_quantity"));
		assertEquals("0", order.getString("order_status"));
		assertEquals("示例大学(东校区)东区3栋302", order.getString("user_addr"));
		// The charge amount is the total times 100: 104.0 is stored as 10400.
		assertEquals(10400, server.store.find("charges", "pay_sn", order.getString("pay_sn")).getInt("amount"));
	}

	@Test
	public void anOrderWithoutAddressIsRefused() throws Exception {
		BookBasketActivity basket = Shopping.basketWith(0);
		click(basket, R.id.btn_supermarket_basket_ack);
		BookOrderCommitActivity commit = follow(basket, BookOrderCommitActivity.class);
		click(commit, R.id.btn_supermarket_order_commit);
		assertEquals("请先选择配送信息", latestToast());
		// Commit is refused before any order is written.
		assertEquals(0, server.store.table("orders").size());
	}

	@Test
	public void paymentThroughAlipayOrWeChatStaysUnpaidAndTheBasketKeepsItsBooks() throws Exception {
		OnLinePayChoose pay = submitOrder();
		click(pay, R.id.pay_ali_rl);
		click(pay, R.id.pay_commit_btn);
		// Without PaidPayTask the Alipay path ends in this toast, and the charge is left marked
		// alipay and unpaid.
		waitForToast("User canceled");
		JSONObject charge = server.store.table("charges").get(0);
		assertEquals("alipay", charge.getString("channel"));
		assertEquals("0", charge.getString("paid"));
		click(pay, R.id.pay_wx_rl);
		click(pay, R.id.pay_commit_btn);
		// The WeChat path stops at the install check and the screen stays open.
		waitForToast("请先安装微信");
		assertEquals(false, pay.isFinishing());
		assertEquals("0", server.store.table("orders").get(0).getString("order_status"));
		assertEquals(2, AssoDBManager.getInstance(pay).queryBuyCar().size());
	}

	@Test
	@Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay")
	public void aPaidOrderEmptiesTheBasketAndShowsTheAmount() throws Exception {
		OnLinePayChoose pay = submitOrder();
		click(pay, R.id.pay_ali_rl);
		click(pay, R.id.pay_commit_btn);
		OrderAfterPayActiviy after = follow(pay, OrderAfterPayActiviy.class);
		assertEquals("￥104.0", text(after, R.id.order_money));
		// After a paid order, queryBuyCar returns null rather than an empty list.
		assertEquals(null, AssoDBManager.getInstance(pay).queryBuyCar());
	}
}
