/*
 * Drives the chat screens end to end with Robolectric, against the test server and ChatCloud. Each
 * test logs in as ME, reaches a screen by clicking rows and buttons from the messages tab, a
 * profile or a launched activity, and then checks two things: what the lists show, and what was
 * stored in server.store, ChatCloud or the local DAOs. Rows are found by their text rather than
 * their position, using rows and rowWith, so the checks do not depend on list order. Much of the
 * data arrives after the screen opens, so the tests wait on a condition instead of asserting at
 * once.
 */
package com.renvarel.piaoshu.chatmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.hyphenate.chat.ChatCloud;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.BookRemarkActivity;
import com.renvarel.piaoshu.bookdrift.activity.OthersBookDetailActivity;
import com.renvarel.piaoshu.bookdrift.activity.OthersInfoActivity;
import com.renvarel.piaoshu.chatmain.activity.AboutSmsActivity;
import com.renvarel.piaoshu.chatmain.activity.AddContact2Activity;
import com.renvarel.piaoshu.chatmain.activity.ChatActivity;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.chatmain.activity.NewFriendsMsgActivity;
import com.renvarel.piaoshu.chatmain.activity.RankingActivity;
import com.renvarel.piaoshu.chatmain.activity.SendSmsActivity;
import com.renvarel.piaoshu.chatmain.activity.SmsHistoryActivity;
import com.renvarel.piaoshu.chatmain.activity.TipsMsgActivity;
import com.renvarel.piaoshu.chatmain.activity.UserRankDetailActivity;
import com.renvarel.piaoshu.chatmain.db.NickAvatarDao;
import com.renvarel.piaoshu.chatmain.db.TipsMsgDao;
import com.renvarel.piaoshu.manage.LoginTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Chat, tip messages, SMS notices, finding users and friends, rankings and others' profiles. */
public class ChatTest extends AppTest {

	/**
	 * Phone number of the user that every test here logs in as, with password 123456.
	 */
	private static final String ME = "13800000001";
	/**
	 * Phone number of the other user, whose nick name shows as 小周 in lists, titles and profiles.
	 */
	private static final String ZHOU = "13800000002";

	@Test
	public void chatsWithAnotherUserFromTheirProfile() throws Exception {
		MainActivity main = openMessages();
		clickRow(messages(main), "新朋友");
		NewFriendsMsgActivity friends = follow(main, NewFriendsMsgActivity.class);
		click(friends, R.id.base_right_tv);
		AddContact2Activity find = follow(friends, AddContact2Activity.class);
		ListView users = (ListView) find.findViewById(R.id.mListView);
		// The recommended users load after the screen opens, so the test waits for 小周's row before
		// clicking it.
		waitFor("the recommended users", () -> rowWith(users, "小周") >= 0);
		clickRow(users, "小周");
		OthersInfoActivity profile = follow(find, OthersInfoActivity.class);
		waitFor("the profile", () -> "小周".equals(text(profile, R.id.tv_name)));
		click(profile, R.id.btn_send_message);

		// The send-message button only records an intent. Building ChatActivity from that intent
		// with setup() runs create, start and resume, so its views exist before the test types
		// into them.
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, nextStarted(profile)).setup();
		assertEquals("小周", text(chat.get(), R.id.base_title));
		type(chat.get(), R.id.et_sendmessage, "你好，数据结构还在吗？");
		click(chat.get(), R.id.btn_send);
		ListView talk = (ListView) chat.get().findViewById(R.id.list);
		waitFor("the sent message", () -> rowWith(talk, "你好，数据结构还在吗？") >= 0);
		// lastText(ZHOU, ME) reads the conversation held for ZHOU with ME. This checks that the
		// text reached the other side, not only the local list.
		assertEquals("你好，数据结构还在吗？", lastText(ZHOU, ME));
		// The chat is torn down before the reply, so the reply arrives while only the main screen
		// is live and has to be counted as unread there.
		chat.pause().stop().destroy();

		// 小周 answers while the user is back on the messages tab
		ChatCloud.sendText(ZHOU, ME, "还在，明天给你");
		ChatCloud.flush();
		// The badge must read exactly 1, because only the single reply is unread.
		waitFor("the unread count on the tab", () -> "1".equals(text(main, R.id.unread_msg_number)));
		// The conversation row is located by the reply's text, and it must also carry the unread
		// count 1.
		List<String> row = rows(messages(main)).get(rowWith(messages(main), "还在，明天给你"));
		assertTrue(row.toString(), row.contains("1"));
	}

	@Test
	public void tipMessagesAreListedCachedAndAnswered() throws Exception {
		// Sent before logging in, so the tips entry already has something when the messages tab
		// first loads.
		ChatCloud.sendText("10005", ME, "你有新的漂书提示");
		MainActivity main = openMessages();
		clickRow(messages(main), "提示消息");
		TipsMsgActivity tips = follow(main, TipsMsgActivity.class);
		ListView list = (ListView) tips.findViewById(R.id.lv_tipsmsg_list);
		waitFor("the tips", () -> rowWith(list, "小周想借你的《数据结构》") >= 0);
		// What the screen loaded is also kept through TipsMsgDao, and four entries are expected
		// there.
		assertEquals(4, new TipsMsgDao(tips).getTipsMsgList().size());

		// row returns a view newly built by the adapter, not the one on screen, so the click goes
		// through whatever listener the adapter sets on that view.
		View borrow = row(list, "小周想借你的《数据结构》");
		assertEquals("同意", text(borrow, R.id.btn_tipsmsg_item_operate));
		borrow.findViewById(R.id.btn_tipsmsg_item_operate).performClick();
		// Agreeing to a borrow asks for confirmation first. The request is only sent once the
		// dialog is confirmed.
		confirmDialog();
		waitForToast("操作成功");
		// After success, the same tip's row is rebuilt with the text 已同意 in place of the button's
		// earlier text.
		assertTrue(rows(list).get(rowWith(list, "小周想借你的《数据结构》")).contains("已同意"));
		// The server row for bt_id 301 and the cached copy must both be marked done. If no cached
		// entry has bt_id 301, the loop below checks nothing.
		assertEquals("1", server.store.find("tips", "bt_id", "301").getString("is_do"));
		for (java.util.Map<String, Object> cached : new TipsMsgDao(tips).getTipsMsgList()) {
			if ("301".equals(cached.get("bt_id"))) {
				assertEquals("1", cached.get("is_do"));
			}
		}

		// The 大学英语精读 tip does not ask for confirmation. It starts BookRemarkActivity directly,
		// carrying that tip's bt_id 302 and an operate_temp of "4".
		row(list, "大学英语精读").findViewById(R.id.btn_tipsmsg_item_operate).performClick();
		Intent remark = nextStarted(tips);
		assertEquals(BookRemarkActivity.class.getName(), remark.getComponent().getClassName());
		assertEquals("302", remark.getStringExtra("bt_id"));
		assertEquals("4", remark.getStringExtra("operate_temp"));
	}

	@Test
	public void sendsAPaidSmsNoticeFromTheChat() throws Exception {
		ChatCloud.sendText(ZHOU, ME, "在吗？");
		MainActivity main = openMessages();
		rows(messages(main));
		waitFor("小周's nick name", () -> new NickAvatarDao(main).getNickAvatarsList().containsKey(ZHOU));
		clickRow(messages(main), "在吗？");
		ChatActivity chat = follow(main, ChatActivity.class);
		click(chat, R.id.base_right_tv);
		SendSmsActivity sms = follow(chat, SendSmsActivity.class);
		// The header is position 0 of the list's adapter. It is kept in a variable because
		// header() builds a new view on every call, and the book name, the send button and the
		// help link are all used through this one instance.
		View header = header(sms);
		// The price label is filled in only after the server answers, so the test waits for it
		// before going on.
		waitFor("the price", () -> "发送（1元）".equals(text(header, R.id.send_sms_btn)));
		((android.widget.EditText) header.findViewById(R.id.send_sms_book_name_et)).setText("线性代数");
		ListView list = (ListView) sms.findViewById(R.id.list);
		// The template row is looked up by its full text, which already includes the typed book
		// name.
		row(list, "同学你好，我想借你的《线性代数》，请上票书APP联系我。").performClick();
		header.findViewById(R.id.send_sms_btn).performClick();
		waitForToast("发送短信成功");
		// After one send at the price shown above, the stored balance must read 49.
		assertEquals("49", server.store.find("users", "user_no", ME).getString("user_cash"));
		// The notice text is also expected as the last message of the chat conversation with 小周.
		assertEquals("同学你好，我想借你的《线性代数》，请上票书APP联系我。", lastText(ZHOU, ME));

		// On the SMS screen, the left action bar text opens the send history.
		click(sms, R.id.action_bar_left_tv);
		SmsHistoryActivity history = follow(sms, SmsHistoryActivity.class);
		ListView sent = (ListView) history.findViewById(R.id.list);
		waitFor("the history", () -> rowWith(sent, "发给：小周") >= 0);
		// Row 0 of the history is expected to hold the message just sent.
		assertTrue(rows(sent).get(0).contains("同学你好，我想借你的《线性代数》，请上票书APP联系我。"));

		// The header built earlier is still used after the history screen opened. Its help link
		// starts the SMS explanation screen.
		header.findViewById(R.id.send_sms_help_tv).performClick();
		assertTrue(visibleTexts(follow(sms, AboutSmsActivity.class).getWindow().getDecorView()).toString()
				.contains("短信通知"));
	}

	@Test
	public void findsUsersSendsAndAcceptsFriendRequests() throws Exception {
		// The invitation exists before the tab opens, so the request row is present without any
		// wait below.
		ChatCloud.invite(ZHOU, ME, "小周 请求加你为好友");
		MainActivity main = openMessages();
		clickRow(messages(main), "新朋友");
		NewFriendsMsgActivity friends = follow(main, NewFriendsMsgActivity.class);
		ListView requests = (ListView) friends.findViewById(R.id.list);
		assertTrue(rowWith(requests, "小周 请求加你为好友") >= 0);

		click(friends, R.id.base_right_tv);
		AddContact2Activity find = follow(friends, AddContact2Activity.class);
		ListView users = (ListView) find.findViewById(R.id.mListView);
		// Waiting for a campus name confirms the recommended list has loaded before a search
		// replaces its contents.
		waitFor("the recommended users", () -> rowWith(users, "示例大学(西校区)") >= 0);
		type(find, R.id.etSearch, "周");
		click(find, R.id.tv_search);
		waitFor("the search result", () -> rowWith(users, "小周") >= 0);
		// The add-friend button sits on the row itself. It asks for confirmation before the
		// request goes out.
		row(users, "小周").findViewById(R.id.add_contact_addfriend).performClick();
		confirmDialog();
		waitForToast("发送请求成功,等待对方验证");
		// ChatCloud must now hold an invitation to ZHOU whose sender is ME.
		assertEquals(ME, ChatCloud.invitationsTo(ZHOU).get(0).from);

		// The requests list of NewFriendsMsgActivity, opened earlier, is still used here to accept
		// 小周's request.
		row(requests, "小周 请求加你为好友").findViewById(R.id.btn_agree).performClick();
		waitForToast("已同意");
		// Accepting must update both ChatCloud's contacts and the contact map the application
		// keeps.
		assertTrue(ChatCloud.contactsOf(ME).contains(ZHOU));
		assertTrue(PiaoshuApplication.getInstance().getContactList().containsKey(ZHOU));
	}

	@Test
	public void rankingsLeadToAnotherUsersProfileAndBooks() throws Exception {
		MainActivity main = LoginTest.openMain(ME, "123456");
		// The tabs are used only after the contact list has been set, as openMessages also does.
		waitFor("the contacts", () -> PiaoshuApplication.getInstance().getContactList() != null);
		click(main, R.id.tab_profile);
		click(main, R.id.ll_user_rank);
		UserRankDetailActivity rank = follow(main, UserRankDetailActivity.class);
		click(rank, R.id.tv_ranking);
		RankingActivity ranking = follow(rank, RankingActivity.class);
		ListView list = (ListView) ranking.findViewById(R.id.list);
		waitFor("the ranking", () -> rowWith(list, "小周") >= 0);
		// 小周's ranking row must contain the text "3" among its texts.
		assertTrue(rows(list).get(rowWith(list, "小周")).contains("3"));

		clickRow(list, "小周");
		OthersInfoActivity profile = follow(ranking, OthersInfoActivity.class);
		waitFor("the profile", () -> "小周".equals(text(profile, R.id.tv_name)));
		assertEquals("示例大学(西校区)", text(profile, R.id.tv_school));
		assertEquals("湖南长沙", text(profile, R.id.tv_hometown));
		assertEquals("概率论与数理统计", text(profile, R.id.tv_orders_book_first));

		click(profile, R.id.my_piaoshu_ly);
		OthersBookDetailActivity books = follow(profile, OthersBookDetailActivity.class);
		ListView published = (ListView) books.findViewById(R.id.list);
		// Exactly three published books are expected for 小周, one of them 线性代数.
		waitFor("the books", () -> rows(published).size() == 3);
		assertTrue(rowWith(published, "线性代数") >= 0);
	}

	@Test
	public void refusalsAndRefusedRequests() throws Exception {
		ChatCloud.invite(ZHOU, ME, "小周 请求加你为好友");
		// The user logs in without opening MainActivity. NewFriendsMsgActivity is then launched
		// directly, after the invitation has been flushed.
		LoginTest.logIn(ME, "123456");
		ChatCloud.flush();
		NewFriendsMsgActivity friends = launch(NewFriendsMsgActivity.class);
		row((ListView) friends.findViewById(R.id.list), "小周").findViewById(R.id.btn_refuse).performClick();
		waitForToast("已拒绝");
		// Refusing must drop the invitation and add no contact.
		assertTrue(ChatCloud.invitationsTo(ME).isEmpty());
		assertTrue(ChatCloud.contactsOf(ME).isEmpty());

		// A balance of 0.5 is below the 1 yuan price that the SMS screen showed in the earlier
		// test.
		server.store.find("users", "user_no", ME).put("user_cash", "0.5");
		SendSmsActivity sms = launch(SendSmsActivity.class, new Intent().putExtra("to_user_no", ZHOU).putExtra("user_nick", "小周"));
		View header = header(sms);
		// The count includes the header at position 0.
		waitFor("the templates", () -> ((ListView) sms.findViewById(R.id.list)).getAdapter().getCount() == 4);
		// Each check stops the send in turn: a missing book name is reported first, and a missing
		// template second.
		header.findViewById(R.id.send_sms_btn).performClick();
		assertEquals("请先输入书本名称", latestToast());
		((android.widget.EditText) header.findViewById(R.id.send_sms_book_name_et)).setText("线性代数");
		header.findViewById(R.id.send_sms_btn).performClick();
		assertEquals("请先选择要发送的短信模版", latestToast());
		row((ListView) sms.findViewById(R.id.list), "《线性代数》快到期了").performClick();
		header.findViewById(R.id.send_sms_btn).performClick();
		// With too little money, a dialog offers to top up the wallet instead of sending.
		waitFor("the wallet dialog", () -> ShadowDialog.getLatestDialog() != null && visibleTexts(
				ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您的钱包余额不足，是否前往充值？"));
		// A refused send must leave the balance and the sms_history table untouched.
		assertEquals("0.5", server.store.find("users", "user_no", ME).getString("user_cash"));
		assertTrue(server.store.table("sms_history").isEmpty());

		// a tip answered meanwhile elsewhere can't be answered again
		ChatCloud.sendText("10005", ME, "你有新的漂书提示");
		TipsMsgActivity tips = launch(TipsMsgActivity.class, new Intent().putExtra("userId", "10005"));
		ListView list = (ListView) tips.findViewById(R.id.lv_tipsmsg_list);
		waitFor("the tips", () -> rowWith(list, "大学英语精读") >= 0);
		// The change is made after the list is shown, so the row still offers its button, and only
		// the server answer tells the screen that the tip is done.
		server.store.find("tips", "bt_id", "303").put("is_do", "1");
		row(list, "概率论与数理统计").findViewById(R.id.btn_tipsmsg_item_operate).performClick();
		confirmDialog();
		waitForToast("操作无效");
	}

	// ---- helpers ----

	private static MainActivity openMessages() throws Exception {
		// Logs in as ME, waits until the application's contact list is set, then switches to the
		// messages tab. messages() can be read only after this.
		MainActivity main = LoginTest.openMain(ME, "123456");
		waitFor("the contacts", () -> PiaoshuApplication.getInstance().getContactList() != null);
		click(main, R.id.tab_message);
		return main;
	}

	/**
	 * The conversation list lives inside the fragment tagged LiveConversationListFragment.
	 * Fragment.getView is null until that fragment's view exists, so this only works once the
	 * messages tab has been shown.
	 */
	private static ListView messages(MainActivity main) {
		return (ListView) main.getSupportFragmentManager().findFragmentByTag("LiveConversationListFragment").getView()
				.findViewById(R.id.list);
	}

	private static String lastText(String user, String with) {
		// The last message is cast to a text body, so callers must only use this where the last
		// message is text.
		EMMessage message = ChatCloud.conversation(user, with).getLastMessage();
		return ((EMTextMessageBody) message.getBody()).getMessage();
	}

	/**
	 * The view found under id must be a TextView or a subclass of it, such as a Button.
	 */
	private static String text(View view, int id) {
		return ((android.widget.TextView) view.findViewById(id)).getText().toString();
	}

	/** The header view of the SMS screen's list. */
	private static View header(SendSmsActivity sms) {
		// getView is called with a null convertView, so each call builds a new header view from
		// the adapter's current state.
		ListView list = (ListView) sms.findViewById(R.id.list);
		return list.getAdapter().getView(0, null, list);
	}

	/** Presses the confirm button of the dialog shown last. */
	private static void confirmDialog() {
		// Dialogs use one of two layouts. The message_dialog_confirm button is tried first, then
		// btn_ok. If neither is present, the click throws.
		Dialog dialog = ShadowDialog.getLatestDialog();
		View confirm = dialog.findViewById(R.id.message_dialog_confirm);
		(confirm != null ? confirm : dialog.findViewById(R.id.btn_ok)).performClick();
		// Idling the main looper runs the work that the click posted before the caller checks
		// toasts or stored data.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The visible texts of each row of a list, as its adapter builds them. */
	private static List<List<String>> rows(ListView list) {
		// Each row is built anew with a null convertView. Rows that are scrolled off screen are
		// included, along with any header at position 0, and the texts reflect the adapter's data
		// at the moment of the call.
		List<List<String>> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(visibleTexts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	/** The position of the first row with a text containing this, or -1. */
	private static int rowWith(ListView list, String text) {
		// Matching is by substring, and the first row wins. For example, rowWith(list, "小周") also
		// matches a row reading "小周 请求加你为好友".
		List<List<String>> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			for (String t : rows.get(i)) {
				if (t.contains(text)) {
					return i;
				}
			}
		}
		return -1;
	}

	private static View row(ListView list, String text) {
		int position = rowWith(list, text);
		assertTrue("no row with " + text + " in " + rows(list), position >= 0);
		// The view is built once more here, so it is a different instance from the one the search
		// looked at.
		return list.getAdapter().getView(position, null, list);
	}

	private static void clickRow(ListView list, String text) {
		int position = rowWith(list, text);
		assertTrue("no row with " + text + " in " + rows(list), position >= 0);
		// The item click gets a freshly built row view together with the position and the
		// adapter's id for it. This is the same trio that a tap on the list would deliver.
		list.performItemClick(row(list, text), position, list.getAdapter().getItemId(position));
		// Idling lets the item listener's posted work run, so an activity it starts is recorded
		// before the caller follows it.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
