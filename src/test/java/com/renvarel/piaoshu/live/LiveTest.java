/*
 * Exercises live streaming from the discover tab: the paged room list, a room's details, watching
 * with room chat and private messages, broadcasting with mute-all and its summary, and the cases
 * that are refused. openLiveList, rooms and openRoom form the entry chain the tests use, while
 * roomMessages, shownDialog and toggleMuteAll read or drive the lists and dialogs inside the
 * player and broadcast screens. Results are checked in the views, the test server's store and
 * ChatCloud's rooms and conversations, where chat room lr201 goes with live room 201 and lr205
 * with 205.
 */
package com.renvarel.piaoshu.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.hyphenate.chat.ChatCloud;
import com.hyphenate.chat.EMTextMessageBody;
import com.renvarel.piaoshu.AppTest;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.OthersInfoActivity;
import com.renvarel.piaoshu.chatmain.activity.MainActivity;
import com.renvarel.piaoshu.common.widget.SwipeRefreshLayoutWithFooter;
import com.renvarel.piaoshu.live.activity.LiveDetailActivity;
import com.renvarel.piaoshu.live.activity.LiveListActivity;
import com.renvarel.piaoshu.live.activity.LiveOverActivity;
import com.renvarel.piaoshu.live.activity.LivePlayerActivity;
import com.renvarel.piaoshu.live.activity.LiveStartActivity;
import com.renvarel.piaoshu.manage.LoginTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LiveTest extends AppTest {

	/** Logs in as the user and opens the live rooms from the discover tab. */
	static LiveListActivity openLiveList(String phone, String password) throws Exception {
		MainActivity main = LoginTest.openMain(phone, password);
		click(main, R.id.tab_discover);
		click(main, R.id.live_streaming);
		return follow(main, LiveListActivity.class);
	}

	static ListView rooms(LiveListActivity list) {
		ListView rooms = (ListView) list.findViewById(R.id.list_view);
		// Waits until the adapter exists and has at least one row, so callers can index into it.
		waitFor("the live rooms", () -> rooms.getAdapter() != null && rooms.getAdapter().getCount() > 0);
		return rooms;
	}

	/** Taps the room at this position of the list (live first, then those to come, then the ended ones). */
	static void openRoom(LiveListActivity list, int position) {
		ListView rooms = rooms(list);
		// The row view passed to the click is built fresh from the adapter rather than taken from
		// the list's children.
		rooms.performItemClick(rooms.getAdapter().getView(position, null, rooms), position, position);
	}

	@Test
	public void browsesTheLiveRoomsOfTheSchoolPageByPage() throws Exception {
		LiveListActivity list = openLiveList("13800000001", "123456");
		ListView rooms = rooms(list);
		// The first page holds 4 rooms; reaching the end adds one more for 5, and a second time
		// finds nothing left and shows the no-more-data toast.
		assertEquals(4, rooms.getAdapter().getCount());
		assertEquals(Arrays.asList("小周", "0", "直播中", "考研英语经验分享", "一起来聊聊考研英语"),
				visibleTexts(rooms.getAdapter().getView(0, null, rooms)));
		// the list scrolled to its end loads the next page
		rooms.setSelection(3);
		idleFor(200);
		((SwipeRefreshLayoutWithFooter) list.findViewById(R.id.refresh_layout)).onScrollStateChanged(rooms, 0);
		waitFor("the second page", () -> rooms.getAdapter().getCount() == 5);
		rooms.setSelection(4);
		idleFor(200);
		((SwipeRefreshLayoutWithFooter) list.findViewById(R.id.refresh_layout)).onScrollStateChanged(rooms, 0);
		assertEquals("没有更多数据了", latestToast());
	}

	@Test
	public void aRoomsDetailsFollowShareAndTheAnchorsPage() throws Exception {
		LiveListActivity list = openLiveList("13800000001", "123456");
		// Position 2 opens room 202, which has not begun.
		openRoom(list, 2);
		LiveDetailActivity detail = follow(list, LiveDetailActivity.class);
		waitFor("the details", () -> "四六级听力技巧".equals(text(detail, R.id.live_title)));
		assertEquals("小周", text(detail, R.id.anchor_name));
		assertEquals("0", text(detail, R.id.tv_follow_num));
		click(detail, R.id.btn_follow);
		// Follow and unfollow move the count from 0 to 1 and back, adding and then removing a
		// live_followers row for 202.
		waitFor("the follow", () -> "已关注".equals(text(detail, R.id.btn_follow)));
		assertEquals("1", text(detail, R.id.tv_follow_num));
		assertEquals(1, server.store.where("live_followers", "ls_id", "202").size());
		click(detail, R.id.btn_follow);
		waitFor("the unfollow", () -> "关注".equals(text(detail, R.id.btn_follow)));
		assertEquals("0", text(detail, R.id.tv_follow_num));
		assertEquals(0, server.store.where("live_followers", "ls_id", "202").size());

		click(detail, R.id.btn_share);
		idleFor(500);
		// The share sheet is a fragment found by its tag after a short idle, not an activity.
		View share = detail.getSupportFragmentManager().findFragmentByTag("LiveShareFragment").getView();
		share.findViewById(R.id.img_share_wechat).performClick();
		waitForToast("分享失败");

		click(detail, R.id.ll_anchor_info);
		Intent profile = nextStarted(detail);
		assertEquals(OthersInfoActivity.class.getName(), profile.getComponent().getClassName());
		// The anchor row opens OthersInfoActivity for the anchor's user number, which differs from
		// the logged-in viewer's.
		assertEquals("13800000002", profile.getStringExtra("user_no"));

		// the room has not begun: its player says so
		click(detail, R.id.fl_watch_live);
		LivePlayerActivity player = follow(detail, LivePlayerActivity.class);
		assertEquals("主播暂时不在直播哦", text(player, R.id.tv_live_tips));
		click(player, R.id.live_close);
	}

	/** The lines of a room's message list ("nick:" and text of each message). */
	static List<String> roomMessages(View messageView) {
		ListView lines = (ListView) messageView.findViewById(R.id.listview);
		List<String> texts = new ArrayList<>();
		ListAdapter adapter = lines.getAdapter();
		// Before any message the adapter can be null and the loop yields an empty list; each row
		// is built fresh from the adapter, so rows off screen count too.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			texts.addAll(visibleTexts(adapter.getView(i, null, lines)));
		}
		return texts;
	}

	@Test
	public void watchesARoomChatsAndTalksPrivatelyToTheAnchor() throws Exception {
		LiveListActivity list = openLiveList("13800000001", "123456");
		openRoom(list, 0);
		LivePlayerActivity player = follow(list, LivePlayerActivity.class);
		// Room 201 is live: the player plays its pull address, and the viewer joins chat room
		// lr201 and is stored as an audience row.
		assertEquals("rtmp://pull.live.example/live/201",
				shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
		waitFor("the audience bar", () -> "1人".equals(text(player, R.id.tv_audience_num)));
		assertTrue(ChatCloud.chatRoom("lr201").getMemberList().contains("13800000001"));
		waitFor("the viewer to be counted", () -> server.store.where("live_audiences", "ls_id", "201").size() == 1);
		// The audience strip holds one avatar, the only viewer.
		assertEquals(1, ((ViewGroup) player.findViewById(R.id.horizontal_recycle_view)).getChildCount());
		// hearts float up one after another (each ends at once here: Robolectric runs animations to their end)
		AtomicInteger hearts = new AtomicInteger();
		((ViewGroup) player.findViewById(R.id.periscope_layout)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				hearts.incrementAndGet();
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		// Additions are counted rather than children because each heart leaves the layout again;
		// two additions show they repeat.
		waitFor("hearts", () -> hearts.get() >= 2);

		click(player, R.id.live_email);
		// Tapping live_email here follows the room and adds a live_followers row for 201.
		waitForToast("关注成功");
		assertEquals(1, server.store.where("live_followers", "ls_id", "201").size());

		View messages = player.findViewById(R.id.message_view);
		ChatCloud.sendRoomText("13800000002", "lr201", "欢迎来到直播间");
		// A message sent from the anchor's account into lr201 shows up as the anchor's nick line;
		// the viewer's own text then becomes the last message of the anchor's lr201 conversation.
		waitFor("the anchor's message", () -> roomMessages(messages).contains("小周:"));
		click(player, R.id.live_message);
		((TextView) messages.findViewById(R.id.edit_text)).setText("老师好");
		messages.findViewById(R.id.btn_send).performClick();
		waitFor("my message", () -> roomMessages(messages).contains("老师好"));
		assertEquals("老师好", ((EMTextMessageBody) ChatCloud.conversation("13800000002", "lr201").getLastMessage()
				.getBody()).getMessage());

		// the anchor's name in the messages opens his card; from there a private chat
		ListView lines = (ListView) messages.findViewById(R.id.listview);
		lines.getAdapter().getView(1, null, lines).findViewById(R.id.name).performClick();
		// The card is found by its connect button and shows the anchor's school and college;
		// connecting opens LiveChatFragment over the player.
		Dialog card = shownDialog(R.id.btn_connect);
		assertTrue(visibleTexts(card.getWindow().getDecorView()).containsAll(Arrays.asList("小周", "示例大学", "文学院")));
		card.findViewById(R.id.btn_connect).performClick();
		idleFor(300);
		View chat = player.getSupportFragmentManager().findFragmentByTag("LiveChatFragment").getView();
		assertEquals("小周", ((TextView) chat.findViewById(R.id.tv_titlebar_module_name)).getText().toString());
		((TextView) chat.findViewById(R.id.edit_text)).setText("可以加个好友吗");
		chat.findViewById(R.id.btn_send).performClick();
		// The private text lands in the anchor's conversation with the viewer.
		assertEquals("可以加个好友吗", ((EMTextMessageBody) ChatCloud.conversation("13800000002", "13800000001")
				.getLastMessage().getBody()).getMessage());
		// back from the chat: the room's private conversations
		chat.findViewById(R.id.ibtn_title_bar_back).performClick();
		idleFor(300);
		View conversations = player.getSupportFragmentManager().findFragmentByTag("ConversationListFragment").getView();
		ListView rows = (ListView) conversations.findViewById(R.id.list);
		// Going back shows ConversationListFragment, whose first row previews the text just sent.
		assertTrue(visibleTexts(rows.getAdapter().getView(0, null, rows)).contains("可以加个好友吗"));

		click(player, R.id.live_close);
		assertTrue(player.isFinishing());
	}

	/** The dialog that comes up with this view in it. */
	static Dialog shownDialog(int viewId) {
		waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(viewId) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The anchor opens his own card, then 管理, and taps the mute button. */
	static void toggleMuteAll(LiveStartActivity start, String label) {
		click(start, R.id.anchor_info);
		shownDialog(R.id.btn_anchor_manage).findViewById(R.id.btn_anchor_manage).performClick();
		idleFor(300);
		TextView confirm = (TextView) start.getSupportFragmentManager().findFragmentByTag("BanSpeakDialog").getView()
				.findViewById(R.id.btn_confirm);
		// The confirm label tells which way the toggle will go (mute all when talk is open, unmute
		// when muted), so it is checked before the tap.
		assertEquals(label, confirm.getText().toString());
		confirm.performClick();
	}

	@Test
	public void broadcastsMutesEveryoneAndEndsWithASummary() throws Exception {
		LiveListActivity list = openLiveList("13800000001", "123456");
		click(list, R.id.btn_live);
		LiveStartActivity start = follow(list, LiveStartActivity.class);
		// btn_live starts room 205; in the store ls_status 2 marks the broadcast running and 3
		// marks it ended.
		waitFor("the broadcast to start", () -> server.store.find("live_rooms", "ls_id", "205").optInt("ls_status") == 2);
		// With nobody in the room the audience request answers with a toast that there is no one
		// more.
		waitFor("the empty audience", () -> ShadowToast.showedToast("只有这么多人了"));

		// A viewer joining lr205 is expected to appear in the anchor's audience bar.
		ChatCloud.joinChatRoom("13800000002", "lr205");
		waitFor("the viewer in the audience bar", () -> "1人".equals(text(start, R.id.tv_audience_num)));

		toggleMuteAll(start, "全部禁言");
		waitFor("everyone muted", () -> ChatCloud.isMuted("lr205", "13800000002"));
		// Muting all mutes the viewer in ChatCloud and sets is_notalk to 1 on the room; unmuting
		// lifts the viewer's mute.
		waitFor("the room marked no-talk", () -> server.store.find("live_rooms", "ls_id", "205").optInt("is_notalk") == 1);
		toggleMuteAll(start, "取消禁言");
		waitFor("everyone unmuted", () -> !ChatCloud.isMuted("lr205", "13800000002"));

		click(start, R.id.live_close);
		// Closing asks for confirmation; confirming ends the broadcast and opens the summary with
		// the anchor's nickname and one viewer.
		shownDialog(R.id.message_dialog_confirm).findViewById(R.id.message_dialog_confirm).performClick();
		LiveOverActivity over = follow(start, LiveOverActivity.class);
		assertEquals("小林", text(over, R.id.tv_anchor_name));
		assertEquals("1", text(over, R.id.tv_audience_num));
		assertEquals(3, server.store.find("live_rooms", "ls_id", "205").getInt("ls_status"));
		click(over, R.id.btn_back_home);
		// Back home starts MainActivity.
		assertEquals(MainActivity.class.getName(), nextStarted(over).getComponent().getClassName());
	}

	@Test
	public void noBroadcastWithoutPermissionAndNoEntryIntoAFullRoom() throws Exception {
		// Clearing live_authors removes every broadcast permission, and max_num 0 makes room 201
		// full before anyone joins.
		server.store.table("live_authors").clear();
		server.store.find("live_rooms", "ls_id", "201").put("max_num", 0);
		LiveListActivity list = openLiveList("13800000001", "123456");
		click(list, R.id.btn_live);
		waitForToast("抱歉，你没有直播权限");
		openRoom(list, 0);
		waitForToast("抱歉，由于直播室太多人，请稍后再试");
		// Neither refusal starts an activity.
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void aViewerCannotTalkWhenTheAnchorMutesAllOrWithAnEmptyText() throws Exception {
		LiveListActivity list = openLiveList("13800000001", "123456");
		openRoom(list, 0);
		LivePlayerActivity player = follow(list, LivePlayerActivity.class);
		waitFor("the audience bar", () -> "1人".equals(text(player, R.id.tv_audience_num)));
		click(player, R.id.live_message);
		player.findViewById(R.id.message_view).findViewById(R.id.btn_send).performClick();
		// An empty text is refused with a toast before anything is sent.
		assertEquals("文字内容不能为空！", latestToast());

		// The anchor mutes this viewer for 60000 ms, which disables the message button while the
		// viewer stays in the room.
		ChatCloud.muteChatRoomMembers("13800000002", "lr201", Collections.singletonList("13800000001"), 60000);
		waitFor("the send button disabled", () -> !player.findViewById(R.id.live_message).isEnabled());
		click(player, R.id.live_close);

		// coming back into a room where everyone is muted
		server.store.find("live_rooms", "ls_id", "201").put("is_notalk", 1);
		openRoom(list, 0);
		LivePlayerActivity again = follow(list, LivePlayerActivity.class);
		// With is_notalk set on the room, a fresh entry starts with the message button already
		// disabled.
		assertFalse(again.findViewById(R.id.live_message).isEnabled());
		click(again, R.id.live_close);
	}

	@Test
	public void theLiveEntryIsClosedWhereTheCampusHasNoLive() throws Exception {
		MainActivity main = LoginTest.openMain("13800000002", "654321");
		click(main, R.id.tab_discover);
		click(main, R.id.live_streaming);
		// The second user's campus has no live rooms, so the entry only shows a toast and opens
		// nothing.
		assertEquals("你的校区暂未开通直播分享呢~", latestToast());
	}
}
