/*
 * Covers the expert share feature reached through the messages tab: the share list and its local
 * cache, an article page and its share sheet, joining its chat room, a closed room's history with
 * voice playback, a deep link and the certification gate. Tests chain openShares, openArticle and
 * joinAndConfirm: the first logs in and waits for the list, the second taps a row, and the third
 * taps the chat button and confirms whichever dialog the server's answer brings up. Results are
 * read from the views, the test server's store and ChatCloud's rooms.
 */
package com.renvarel.piaoshu.expertshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.hyphenate.chat.ChatCloud;
import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.activity.ChatActivity;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.chatmain.activity.SplashActivity;
import com.renvarel.piaoshu.common.LoginTeachManage;
import com.renvarel.piaoshu.expertshare.activity.ExpertShareActivity;
import com.renvarel.piaoshu.expertshare.activity.ExpertShareChatHistroyAcivity;
import com.renvarel.piaoshu.expertshare.activity.ExpertShareContentActivity;
import com.renvarel.piaoshu.expertshare.adapter.VoicePlayClickListenerV2;
import com.renvarel.piaoshu.expertshare.db.ExpertShareDao;
import com.renvarel.piaoshu.manage.LoginTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashMap;

public class ExpertShareTest extends AppTest {

	/** Logs in, opens the messages tab and the conversation of the system account 10006: the share list. */
	private static ExpertShareActivity openShares(String phone, String password) throws Exception {
		MainActivity main = LoginTest.openMain(phone, password);
		click(main, R.id.tab_message);
		ListView conversations = (ListView) main.getSupportFragmentManager()
				.findFragmentByTag("LiveConversationListFragment").getView().findViewById(R.id.list);
		// The conversation is found by its visible title rather than a fixed position, and the
		// loop does not stop, so every row showing that title is clicked.
		for (int i = 0; i < conversations.getChildCount(); i++) {
			if (visibleTexts(conversations.getChildAt(i)).contains("达人分享")) {
				conversations.performItemClick(conversations.getChildAt(i), i, i);
			}
		}
		ExpertShareActivity shares = follow(main, ExpertShareActivity.class);
		ListView list = (ListView) shares.findViewById(R.id.list);
		// Two shares are expected, matching the two titles and the two cached rows the first test
		// checks.
		waitFor("the shares", () -> list.getAdapter().getCount() == 2);
		return shares;
	}

	/** Opens the article in the row of the list. */
	private static ExpertShareContentActivity openArticle(ExpertShareActivity shares, int row) {
		ListView list = (ListView) shares.findViewById(R.id.list);
		// Only the row position reaches the click; no row view is passed.
		list.performItemClick(null, row, row);
		return follow(shares, ExpertShareContentActivity.class);
	}

	/** Taps the chat button and confirms the dialog its answer brings up. */
	private static void joinAndConfirm(Activity article, String message) {
		click(article, R.id.to_chat_btn);
		// The dialog text shows which answer came back (open room, closed room or uncertified
		// user), and waiting on that text keeps an earlier dialog from being confirmed.
		waitFor("the dialog \"" + message + "\"", () -> ShadowDialog.getLatestDialog() != null
				&& visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(message));
		ShadowDialog.getLatestDialog().findViewById(R.id.message_dialog_confirm).performClick();
	}

	@Test
	public void theShareListComesFromTheSystemAccountAndIsCached() throws Exception {
		ExpertShareActivity shares = openShares("13800000001", "123456");
		assertTrue(visibleTexts(shares.findViewById(R.id.list)).containsAll(java.util.Arrays.asList(
				"考研经验分享：一年上岸的复习计划", "四六级听力怎么练")));
		// Two rows read through ExpertShareDao show that the list was also written to the local
		// database, not only displayed.
		assertEquals(2, new ExpertShareDao(shares).getExpertShareList().size());
	}

	@Test
	public void anArticleOpensAndIsSharedThroughTheShareService() throws Exception {
		ExpertShareContentActivity article = openArticle(openShares("13800000001", "123456"), 0);
		// The article loads the share's file with myself=1 appended to its address.
		assertEquals(server.base() + "/files/expert_share_1.html?myself=1",
				shadowOf((WebView) article.findViewById(R.id.wv_content)).getLastLoadedUrl());
		click(article, R.id.base_right_tv);
		waitFor("the share dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_lv) != null);
		ListView platforms = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_lv);
		// Position 3 of the platform list is tapped, and the test expects a failure toast from
		// that share.
		platforms.performItemClick(null, 3, 3);
		waitForToast("分享失败");
	}

	@Test
	public void joiningAShareOpensItsChatRoom() throws Exception {
		ExpertShareContentActivity article = openArticle(openShares("13800000001", "123456"), 0);
		joinAndConfirm(article, "退出软件将不会保存聊天室的会话记录喔");
		Intent chat = nextStarted(article);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// chatType 3 and the group id send ChatActivity into the share's room; joining also adds
		// this user to the room's members and sets attend_count to 1 in the store.
		assertEquals(3, chat.getIntExtra("chatType", 0));
		assertEquals("cs_room_1", chat.getStringExtra("group_id"));
		assertTrue(ChatCloud.chatRoom("cs_room_1").getMemberList().contains("13800000001"));
		assertEquals("1", server.store.find("expert_shares", "cs_id", "1").getString("attend_count"));
	}

	@Test
	public void aClosedRoomShowsItsHistoryAndPlaysItsVoice() throws Exception {
		ExpertShareContentActivity article = openArticle(openShares("13800000001", "123456"), 1);
		joinAndConfirm(article, "该聊天室已经关闭，是否打开历史聊天记录页");
		ExpertShareChatHistroyAcivity history = follow(article, ExpertShareChatHistroyAcivity.class);
		ListView list = (ListView) history.findViewById(R.id.chat_history_list);
		// The closed room's history has four entries, and entry 2 is a voice message whose map
		// carries isLoaded and pathName.
		waitFor("the history", () -> list.getAdapter().getCount() == 4);
		@SuppressWarnings("unchecked")
		HashMap<String, String> voice = (HashMap<String, String>) list.getAdapter().getItem(2);
		waitFor("the voice download", () -> "true".equals(voice.get("isLoaded")));
		// The downloaded file must be as long as the bytes the server holds for the room's voice
		// file, so a partial download fails here.
		assertEquals(server.store.files.get("cs_room_2_voice.amr").length, new File(voice.get("pathName")).length());
		// ShadowMediaPlayer needs media info registered for the data source before it can play,
		// here 3000 ms long with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.get("pathName")),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		View row = list.getChildAt(2);
		// One tap starts playback and the voice animation; a second tap on the same row stops it,
		// which the static isPlaying flag reflects.
		row.findViewById(R.id.ll_voice).performClick();
		assertTrue(VoicePlayClickListenerV2.isPlaying);
		assertTrue(((AnimationDrawable) ((ImageView) row.findViewById(R.id.iv_voice)).getDrawable()).isRunning());
		row.findViewById(R.id.ll_voice).performClick();
		assertFalse(VoicePlayClickListenerV2.isPlaying);
	}

	@Test
	public void theDeepLinkOpensTheArticleOnlyForALoggedInUser() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, new Uri.Builder().scheme("piaoshu").authority("expertshare")
				.appendQueryParameter("content_url", server.base() + "/files/expert_share_1.html")
				.appendQueryParameter("group_id", "cs_room_1").appendQueryParameter("title", "考研经验分享：一年上岸的复习计划")
				.appendQueryParameter("digest", "").appendQueryParameter("title_image", "").build());
		assertEquals(ExpertShareContentActivity.class.getName(), RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		// The class is then set on the same intent so it can be launched directly with all its
		// query parameters.
		link.setClass(RuntimeEnvironment.getApplication(), ExpertShareContentActivity.class);
		ExpertShareContentActivity loggedOut = launch(ExpertShareContentActivity.class, link);
		// Without a login the page hands over to SplashActivity and finishes itself.
		assertEquals(SplashActivity.class.getName(), nextStarted(loggedOut).getComponent().getClassName());
		assertTrue(loggedOut.isFinishing());

		LoginTest.logIn("13800000001", "123456");
		ExpertShareContentActivity article = launch(ExpertShareContentActivity.class, link);
		// Once logged in, the same link supplies the title from its query and loads the content
		// address with myself=1, as the list path does.
		assertEquals("考研经验分享：一年上岸的复习计划", text(article, R.id.base_title));
		assertEquals(server.base() + "/files/expert_share_1.html?myself=1",
				shadowOf((WebView) article.findViewById(R.id.wv_content)).getLastLoadedUrl());
	}

	@Test
	public void anUncertifiedUserIsSentToCertificationInsteadOfTheRoom() throws Exception {
		ExpertShareContentActivity article = openArticle(openShares("13800000002", "654321"), 0);
		// This user is not certified, so confirming opens LoginTeachManage and the room gains no
		// member.
		joinAndConfirm(article, "没有认证用户不能加入聊天室，是否打开认证页");
		assertEquals(LoginTeachManage.class.getName(), nextStarted(article).getComponent().getClassName());
		assertTrue(ChatCloud.chatRoom("cs_room_1").getMemberList().isEmpty());
	}
}
