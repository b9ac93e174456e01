// Part of the stand-in backend (see StubServer): the endpoints of live rooms (tables live_rooms,
// live_authors: who may broadcast, live_followers, live_audiences). Each room that is not over has a chat room
// in the chat stand-in (ChatCloud), made by the server with the anchor as owner (the app only joins rooms).
package stubserver;

import com.hyphenate.chat.ChatCloud;
import com.hyphenate.chat.EMChatRoom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class LiveApi {

	static final int PAGE_SIZE = 4;
	static final int NOT_STARTED = 1, LIVE = 2, OVER = 3;

	static void register(StubServer server) {
		Store store = server.store;
		for (JSONObject room : store.table("live_rooms")) {
			if (room.optInt("ls_status") != OVER) {
				openChatRoom(room);
			}
		}

		// rooms of the user's school: live ones first, then those to come, then the ended ones
		server.on("liveshare_c/liveshare_getList", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject room : store.where("live_rooms", "school_sn", r.param("school_sn"))) {
				rows.add(card(store, room).put("follow_num", String.valueOf(followers(store, room))));
			}
			rows.sort((a, b) -> rank(a) != rank(b) ? rank(a) - rank(b)
					: b.optString("start_time").compareTo(a.optString("start_time")));
			return StubServer.page(rows, r.intParam("page", 0), PAGE_SIZE);
		});

		server.on("liveshare_c/liveshare_chkStatus", r -> {
			JSONObject room = store.find("live_rooms", "ls_id", r.param("ls_id"));
			if (room == null) {
				return StubServer.status("ERROR");
			}
			EMChatRoom chat = ChatCloud.chatRoom(room.getString("chatroom_id"));
			List<String> audience = chat == null ? new ArrayList<>() : chat.getMemberList();
			if (!audience.contains(r.param("user_no")) && audience.size() >= room.getInt("max_num")) {
				return StubServer.status("FULL");
			}
			return StubServer.right().put("ls_status", room.getInt("ls_status"))
					.put("is_notalk", room.optInt("is_notalk"));
		});

		server.on("liveshare_c/liveshare_getDetail", r -> {
			JSONObject room = store.find("live_rooms", "ls_id", r.param("ls_id"));
			if (room == null) {
				return StubServer.status("ERROR");
			}
			boolean followed = follow(store, room, r.param("user_no")) != null;
			JSONObject detail = card(store, room).put("follow_num", followers(store, room))
					.put("is_attention", followed ? "1" : "0").put("user_brief", room.optString("user_brief"));
			return StubServer.right().put("list", new JSONArray().put(detail));
		});

		// attention_type 1 follows the room, 2 unfollows it
		server.on("liveshare_c/liveshare_attention", r -> {
			JSONObject room = store.find("live_rooms", "ls_id", r.param("ls_id"));
			if (room == null || store.find("users", "user_no", r.param("user_no")) == null) {
				return StubServer.status("ERROR");
			}
			JSONObject follow = follow(store, room, r.param("user_no"));
			if ("1".equals(r.param("attention_type"))) {
				if (follow == null) {
					store.table("live_followers").add(new JSONObject().put("ls_id", room.getString("ls_id"))
							.put("user_no", r.param("user_no")));
				}
			} else if ("2".equals(r.param("attention_type"))) {
				store.table("live_followers").remove(follow);
			} else {
				return StubServer.status("ERROR");
			}
			return StubServer.right();
		});

		// the anchor's room that is not over yet, a new one when he has none
		server.on("liveshare_c/liveshare_chkAuthority", r -> {
			String user = r.param("user_no");
			JSONObject anchor = store.find("users", "user_no", user);
			if (anchor == null || store.find("live_authors", "user_no", user) == null) {
				return StubServer.status("NOT_ALLOW");
			}
			JSONObject room = null;
			for (JSONObject row : store.where("live_rooms", "user_no", user)) {
				if (row.getInt("ls_status") != OVER) {
					room = row;
				}
			}
			if (room == null) {
				String id = store.nextId();
				room = new JSONObject().put("ls_id", id).put("user_no", user)
						.put("school_sn", anchor.getString("school_sn"))
						.put("live_title", anchor.getString("user_nickname") + "的直播").put("one_word", "")
						.put("title_imgurl", "").put("user_brief", "").put("chatroom_id", "lr" + id)
						.put("start_time", now()).put("ls_status", NOT_STARTED).put("is_notalk", 0).put("max_num", 100);
				store.table("live_rooms").add(room);
				openChatRoom(room);
			}
			return StubServer.right().put("pushflow_url", "rtmp://push.live.example/live/" + room.getString("ls_id"))
					.put("chatroom_id", room.getString("chatroom_id")).put("ls_id", room.getString("ls_id"))
					.put("share_url", shareUrl(room)).put("live_title", room.getString("live_title"))
					.put("title_imgurl", room.getString("title_imgurl"));
		});

		server.on("liveshare_c/liveshare_start", r -> {
			JSONObject room = anchorsRoom(store, r);
			if (room == null) {
				return StubServer.status("ERROR");
			}
			if (room.getInt("ls_status") == OVER) {
				return StubServer.status("OVER");
			}
			if (room.getInt("ls_status") == NOT_STARTED) {
				room.put("ls_status", LIVE).put("start_time", now()).put("started", System.currentTimeMillis());
			}
			return StubServer.right();
		});

		// official notices of a room: msg_type 2 is a viewer coming in, 6 and 7 the anchor muting and unmuting all
		server.on("liveshare_c/liveshare_sendMSG", r -> {
			JSONObject room = store.find("live_rooms", "ls_id", r.param("ls_id"));
			if (room == null) {
				return StubServer.status("ERROR");
			}
			if ("2".equals(r.param("msg_type"))) {
				countViewer(store, room, r.param("from_user_no"));
			}
			return StubServer.right();
		});

		server.on("liveshare_c/liveshare_notalk", r -> {
			JSONObject room = anchorsRoom(store, r);
			if (room == null) {
				return StubServer.status("NOT_ALLOW");
			}
			room.put("is_notalk", "1".equals(r.param("is_notalk")) ? 1 : 0);
			return StubServer.right();
		});

		// the anchor ends his broadcast; answers its summary
		server.on("liveshare_c/liveshare_over", r -> {
			JSONObject room = anchorsRoom(store, r);
			if (room == null) {
				return StubServer.status("ERROR");
			}
			if (room.getInt("ls_status") != OVER) {
				room.put("ls_status", OVER).put("ended", System.currentTimeMillis());
				// those still in the room count as audience too
				EMChatRoom chat = ChatCloud.chatRoom(room.getString("chatroom_id"));
				for (String user : chat == null ? new ArrayList<String>() : chat.getMemberList()) {
					countViewer(store, room, user);
				}
			}
			JSONObject anchor = store.find("users", "user_no", room.getString("user_no"));
			long seconds = (room.optLong("ended") - room.optLong("started", room.optLong("ended"))) / 1000;
			return StubServer.right().put("user_no", anchor.getString("user_no"))
					.put("user_name", anchor.getString("user_nickname")).put("user_avatar", anchor.getString("user_avatar"))
					.put("time_length", String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60))
					.put("see_num", String.valueOf(audience(store, room).size()));
		});
	}

	/** The room ls_id when the user_no asking is its anchor, else null. */
	private static JSONObject anchorsRoom(Store store, StubServer.Request r) throws JSONException {
		JSONObject room = store.find("live_rooms", "ls_id", r.param("ls_id"));
		return room != null && room.getString("user_no").equals(r.param("user_no")) ? room : null;
	}

	private static void openChatRoom(JSONObject room) {
		ChatCloud.createChatRoom(room.optString("chatroom_id"), room.optString("live_title"), room.optString("user_no"));
	}

	/** The fields of a room that the list and the details page share. */
	private static JSONObject card(Store store, JSONObject room) throws JSONException {
		JSONObject anchor = store.find("users", "user_no", room.getString("user_no"));
		return new JSONObject().put("ls_id", room.getString("ls_id")).put("user_no", anchor.getString("user_no"))
				.put("user_name", anchor.getString("user_nickname")).put("user_avatar", anchor.getString("user_avatar"))
				.put("is_certificated", anchor.getInt("is_certificated")).put("live_title", room.getString("live_title"))
				.put("one_word", room.getString("one_word")).put("title_imgurl", room.getString("title_imgurl"))
				.put("share_url", shareUrl(room)).put("chatroom_id", room.getString("chatroom_id"))
				.put("start_time", room.getString("start_time"))
				.put("dragflow_url", "rtmp://pull.live.example/live/" + room.getString("ls_id"))
				.put("ls_status", room.getInt("ls_status"));
	}

	private static String shareUrl(JSONObject room) throws JSONException {
		return "http://live.example/share/" + room.getString("ls_id");
	}

	private static int rank(JSONObject card) {
		int status = card.optInt("ls_status");
		return status == LIVE ? 0 : status == NOT_STARTED ? 1 : 2;
	}

	private static int followers(Store store, JSONObject room) throws JSONException {
		return store.where("live_followers", "ls_id", room.getString("ls_id")).size();
	}

	private static JSONObject follow(Store store, JSONObject room, String user) throws JSONException {
		for (JSONObject row : store.where("live_followers", "ls_id", room.getString("ls_id"))) {
			if (row.getString("user_no").equals(user)) {
				return row;
			}
		}
		return null;
	}

	private static void countViewer(Store store, JSONObject room, String user) throws JSONException {
		if (store.find("users", "user_no", user) != null && audience(store, room).indexOf(user) < 0) {
			store.table("live_audiences").add(new JSONObject().put("ls_id", room.getString("ls_id")).put("user_no", user));
		}
	}

	/** The users who have come into the room. */
	private static List<String> audience(Store store, JSONObject room) throws JSONException {
		List<String> users = new ArrayList<>();
		for (JSONObject row : store.where("live_audiences", "ls_id", room.getString("ls_id"))) {
			users.add(row.getString("user_no"));
		}
		return users;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
