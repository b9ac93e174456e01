/*
 * Drives the book basket screen through Shopping's helpers against the stub server. Each test
 * starts a fresh process and fills the basket with store rows. It then taps rows, dialogs and
 * buttons, and checks the shown texts, the local basket table read through AssoDBManager, and the
 * screen that checkout starts. Row helpers find a view inside a basket row by position and id, and
 * each tap idles briefly so the click's handlers and any dialog they raise have run before the
 * next assertion.
 */
package com.renvarel.piaoshu.bookdrift;

import static com.renvarel.piaoshu.bookdrift.Shopping.row;
import static org.junit.Assert.assertEquals;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.BookBasketActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookOfficicalSellAct;
import com.renvarel.piaoshu.bookdrift.activity.BookOrderCommitActivity;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.manage.activity.ApplyClassBuyActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BasketTest extends AppTest {

	/**
	 * Runs before every test so baskets and stored rows from one test don't carry into the next.
	 */
	@Before
	public void newProcess() throws Exception {
		Shopping.newProcess();
	}

	private static String rowText(BookBasketActivity basket, int i, int id) {
		return ((TextView) row(basket, i).findViewById(id)).getText().toString();
	}

	private static void tap(BookBasketActivity basket, int i, int id) {
		row(basket, i).findViewById(id).performClick();
		idleFor(100);
	}

	/** Types a quantity into the number dialog of a row and confirms it. */
	private static void typeQuantity(BookBasketActivity basket, int i, String quantity) {
		// The quantity text itself opens the number dialog, so the latest dialog read next is the
		// one this tap raised.
		tap(basket, i, R.id.tv_supermarket_basket_item_num);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_num)).setText(quantity);
		clickInDialog(R.id.btn_yes);
	}

	@Test
	public void changesQuantitiesSelectsRemovesAndChecksOut() throws Exception {
		BookBasketActivity basket = Shopping.basketWith(0, 1);
		assertEquals("高等数学（上册）", rowText(basket, 0, R.id.tv_supermarket_basket_item_name));
		// The two row prices work out to 38 and 28. At one copy each the total is 38 + 28 = 66.
		// After two adds and one sub, row 0 holds 2, and typing sets row 1 to 3, so the total
		// becomes 2×38 + 3×28 = 160.
		assertEquals("￥66.0", text(basket, R.id.tv_supermarket_basket_total_price));
		tap(basket, 0, R.id.iv_supermarket_basket_item_add);
		tap(basket, 0, R.id.iv_supermarket_basket_item_add);
		tap(basket, 0, R.id.iv_supermarket_basket_item_sub);
		assertEquals("2", rowText(basket, 0, R.id.tv_supermarket_basket_item_num));
		typeQuantity(basket, 1, "3");
		assertEquals("3", rowText(basket, 1, R.id.tv_supermarket_basket_item_num));
		assertEquals("￥160.0", text(basket, R.id.tv_supermarket_basket_total_price));
		tap(basket, 0, R.id.ll_select_book);
		// Deselecting row 0 drops it from the total, leaving 3×28 = 84.
		assertEquals("￥84.0", text(basket, R.id.tv_supermarket_basket_total_price));
		tap(basket, 0, R.id.tv_delete_item);
		clickInDialog(R.id.message_dialog_confirm);
		// Deleting a row needs the confirm dialog, and it removes the row from the local basket
		// table, not only from the list.
		assertEquals(1, AssoDBManager.getInstance(basket).queryBuyCar().size());
		assertEquals("数据结构", rowText(basket, 0, R.id.tv_supermarket_basket_item_name));
		click(basket, R.id.btn_supermarket_basket_ack);
		assertEquals(BookOrderCommitActivity.class.getName(), nextStarted(basket).getComponent().getClassName());
	}

	@Test
	public void quantitiesMustBePositiveAndNothingSelectedOrAnEmptyBasketIsNotCheckedOut() throws Exception {
		BookBasketActivity basket = Shopping.basketWith(0);
		typeQuantity(basket, 0, "0");
		assertEquals("数量只能是正整数", latestToast());
		// After the rejected 0 the quantity is still 1, and sub at 1 leaves it at 1, so a quantity
		// never falls below one here.
		tap(basket, 0, R.id.iv_supermarket_basket_item_sub);
		assertEquals("1", rowText(basket, 0, R.id.tv_supermarket_basket_item_num));
		tap(basket, 0, R.id.ll_select_book);
		click(basket, R.id.btn_supermarket_basket_ack);
		assertEquals("还没挑选东西喔，赶紧去挑选哦~~", latestToast());
		tap(basket, 0, R.id.ll_select_book);
		click(basket, R.id.btn_clear_all);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(100);
		// Once cleared, the basket table query returns null rather than an empty list, and the
		// store screen's count and sum read zero as well.
		assertEquals(null, AssoDBManager.getInstance(basket).queryBuyCar());
		assertEquals("￥0.0", text(basket, R.id.tv_supermarket_basket_total_price));
		BookOfficicalSellAct store = Shopping.openStore(Shopping.main);
		assertEquals("0", text(store, R.id.tv_book_search_totalnum));
		assertEquals("￥0.0", text(store, R.id.tv_book_search_sum));
		click(basket, R.id.btn_clear_all);
		assertEquals("购物车已空", latestToast());
		click(basket, R.id.btn_supermarket_basket_ack);
		assertEquals("还没挑选东西喔，赶紧去挑选哦~~", latestToast());
	}

	@Test
	public void aBookSoldOutMeanwhileIsMarkedAndStopsTheCheckOut() throws Exception {
		// Book 902, the second row, is marked on the server with is_exsit_goods "0". Only that row
		// shows tip1, and checkout is refused with a notice until the row is deselected.
		server.store.find("store_books", "book_id", "902").put("is_exsit_goods", "0");
		BookBasketActivity basket = Shopping.basketWith(0, 1);
		assertEquals(View.GONE, row(basket, 0).findViewById(R.id.tip1).getVisibility());
		assertEquals(View.VISIBLE, row(basket, 1).findViewById(R.id.tip1).getVisibility());
		click(basket, R.id.btn_supermarket_basket_ack);
		assertEquals("您的购物车中存在缺货书籍，需要删除缺货书籍才能正常下单", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.message_dialog_tv)).getText().toString());
		tap(basket, 1, R.id.ll_select_book);
		click(basket, R.id.btn_supermarket_basket_ack);
		assertEquals(BookOrderCommitActivity.class.getName(), nextStarted(basket).getComponent().getClassName());
	}

	/** Waits for the basket's notice dialog saying this. */
	private static void waitForNotice(String message) {
		// Polls until the latest dialog is showing and its visible texts include the message,
		// since the notice appears after the basket opens rather than during setup.
		waitFor("the notice \"" + message + "\"", () -> ShadowDialog.getLatestDialog().isShowing()
				&& visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
	}

	@Test
	public void theBasketInvitesToClassBuyAndGivesItsMembersTheGroupPrice() throws Exception {
		// The basket is opened and finished once first, and the class-buy invitation is awaited
		// only on the second opening.
		Shopping.basketWith(0).finish();
		BookBasketActivity again = Shopping.openBasket();
		waitForNotice("班级购：全班一起订教材，书价按班级购价计算。请班长申请开通。");
		clickInDialog(R.id.message_dialog_confirm);
		assertEquals(ApplyClassBuyActivity.class.getName(), nextStarted(again).getComponent().getClassName());
		again.finish();
		// Moving the user into a class switches the notice to the member's offer. Confirming it
		// prices the row at ￥33.5 instead of ￥38.0, shows tip2, and carries that price into the
		// order commit screen.
		server.store.find("users", "user_no", "13800000001").put("major_class", "2016级软件工程2班");
		BookBasketActivity member = Shopping.openBasket();
		waitForNotice("我们发现您有资格参与班级购活动，购买图书有优惠，请确认价格");
		clickInDialog(R.id.message_dialog_confirm);
		assertEquals("￥33.5", rowText(member, 0, R.id.tv_supermarket_basket_item_price));
		assertEquals(View.VISIBLE, row(member, 0).findViewById(R.id.tip2).getVisibility());
		assertEquals("￥33.5", text(member, R.id.tv_supermarket_basket_total_price));
		click(member, R.id.btn_supermarket_basket_ack);
		assertEquals("￥33.5", text(follow(member, BookOrderCommitActivity.class), R.id.tv_price));
	}
}
