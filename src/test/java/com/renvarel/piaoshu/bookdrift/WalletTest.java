/*
 * Tests the profile tab's wallet and book-coin screens against the stub server. openWallet logs
 * in, opens the wallet and waits until two history rows are laid out, so each wallet test starts
 * from a loaded balance. The top-up test follows a recharge through payment and then reads the
 * stored cash record and charge: the balance is untouched and the charge stays unpaid. Other tests
 * cover the top-up limits, withdrawal without WeChat, and the coin history with its help page.
 */
package com.renvarel.piaoshu.bookdrift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.BookCashActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookCashInActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookCurrencyActivity;
import com.renvarel.piaoshu.bookdrift.activity.CashRechargeActivity;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.chatmain.activity.WebViewActivity;
import com.renvarel.piaoshu.manage.LoginTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class WalletTest extends AppTest {

	private static MainActivity profile() throws Exception {
		MainActivity main = LoginTest.openMain("13800000001", "123456");
		click(main, R.id.tab_profile);
		return main;
	}

	private static BookCashActivity openWallet() throws Exception {
		MainActivity main = profile();
		click(main, R.id.re_wallet);
		BookCashActivity wallet = follow(main, BookCashActivity.class);
		ListView history = (ListView) wallet.findViewById(R.id.list);
		// Two laid-out children mean the history has loaded.
		waitFor("the wallet's history", () -> history.getChildCount() == 2);
		return wallet;
	}

	@Test
	public void theWalletShowsTheBalanceAndItsHistory() throws Exception {
		BookCashActivity wallet = openWallet();
		assertEquals("¥50", text(wallet, R.id.user_cash));
		assertEquals(Arrays.asList("余额充值", "2016-11-25 10:00", "¥60.00"),
				visibleTexts(((ListView) wallet.findViewById(R.id.list)).getChildAt(0)));
	}

	@Test
	public void aTopUpIsChargedThroughThePaymentStandInAndStaysUnpaid() throws Exception {
		BookCashActivity wallet = openWallet();
		click(wallet, R.id.cash_in_btn);
		CashRechargeActivity recharge = follow(wallet, CashRechargeActivity.class);
		type(recharge, R.id.edit_cash, "20.5");
		click(recharge, R.id.btn_commit);
		BookCashInActivity cashIn = follow(recharge, BookCashInActivity.class);
		// The typed 20.5 is shown as typed but stored with two decimals.
		assertEquals("￥20.5", text(cashIn, R.id.online_pay_total_tv2));
		click(cashIn, R.id.pay_ali_rl);
		click(cashIn, R.id.pay_commit_btn);
		// The payment ends with a User canceled toast, so the cash record stays at uc_status 0,
		// the alipay charge at paid 0, and the balance at 50.
		waitForToast("User canceled");
		JSONObject record = server.store.table("cash_records").get(0);
		assertEquals("20.50", record.getString("amount"));
		assertEquals("0", record.getString("uc_status"));
		JSONObject charge = server.store.find("charges", "pay_sn", record.getString("pay_sn"));
		assertEquals("alipay", charge.getString("channel"));
		assertEquals("0", charge.getString("paid"));
		assertEquals("50", server.store.find("users", "user_no", "13800000001").getString("user_cash"));
	}

	@Test
	public void aTopUpOfAThousandOrMoreIsRefused() throws Exception {
		BookCashActivity wallet = openWallet();
		click(wallet, R.id.cash_in_btn);
		CashRechargeActivity recharge = follow(wallet, CashRechargeActivity.class);
		// 1000 itself is refused, and three decimals fail the number format check.
		type(recharge, R.id.edit_cash, "1000");
		click(recharge, R.id.btn_commit);
		assertEquals("金额不得大于1000", latestToast());
		type(recharge, R.id.edit_cash, "1.234");
		click(recharge, R.id.btn_commit);
		assertEquals("请输入规范的数字", latestToast());
	}

	@Test
	public void withdrawingNeedsWeChatWhichIsNotInstalled() throws Exception {
		BookCashActivity wallet = openWallet();
		click(wallet, R.id.cash_out_btn);
		assertEquals("请先安装微信应用", latestToast());
		// Withdrawal stops at the toast, and the latest dialog is not left showing.
		assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theBookCoinsHistoryAndItsHelp() throws Exception {
		MainActivity main = profile();
		click(main, R.id.ll_integral);
		BookCurrencyActivity coins = follow(main, BookCurrencyActivity.class);
		ListView history = (ListView) coins.findViewById(R.id.list);
		waitFor("the coins' history", () -> history.getChildCount() == 2);
		// Row 1 of the coin history must show a +8 entry; the help icon opens a web page titled
		// 书币说明.
		assertTrue(visibleTexts(history.getChildAt(1)).containsAll(Arrays.asList("漂出《数据结构》", "+8")));
		click(coins, R.id.iv_help);
		Intent help = nextStarted(coins);
		assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
		assertEquals("书币说明", help.getStringExtra("title"));
	}
}
