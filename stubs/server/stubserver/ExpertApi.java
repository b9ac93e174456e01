// Part of the stand-in backend (see StubServer): the endpoints of expert share. It keeps the
// shares (expert_shares), who joined their chat rooms (expert_share_members) and the history of closed
// rooms (expert_share_history, its images and voices in expert_share_files, served back as files/<key>).
// At start it does what the real service does on publishing: the rooms of open shares are created in the
// chat stand-in, and the system account 10006 sends each user a message about the newest share.
package stubserver;

import com.hyphenate.chat.ChatCloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

class ExpertApi {

	private static final int PAGE_SIZE = 10;

	static void register(StubServer server) {
		try {
			serve(server);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void serve(StubServer server) throws Exception {
		Store store = server.store;
		for (JSONObject file : store.table("expert_share_files")) {
			store.files.put(file.getString("key"), Base64.getDecoder().decode(file.getString("base64")));
		}
		List<JSONObject> shares = new ArrayList<>(store.table("expert_shares"));
		shares.sort(Comparator.comparing((JSONObject s) -> s.optString("publish_time")).reversed());
		for (JSONObject share : shares) {
			store.files.put(contentKey(share), share.getString("content").getBytes(StandardCharsets.UTF_8));
			if (!ended(share)) {
				ChatCloud.createChatRoom(share.getString("group_id"), share.getString("title"), "10006");
			}
		}
		if (!shares.isEmpty()) {
			for (JSONObject user : store.table("users")) {
				ChatCloud.sendText("10006", user.getString("user_no"), "达人分享：" + shares.get(0).getString("title"));
			}
		}

		server.on("campus_share_c/campus_share_getlist", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject share : shares) {
				if (share.getString("title").contains(r.param("keyword"))) {
					JSONObject row = new JSONObject(share.toString());
					row.remove("content");
					rows.add(row.put("content_url", server.base() + "/files/" + contentKey(share)));
				}
			}
			return StubServer.page(rows, r.intParam("page_num", 0), PAGE_SIZE);
		});

		server.on("campus_share_c/campus_share_join", r -> {
			JSONObject share = store.find("expert_shares", "group_id", r.param("group_id"));
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			if (share == null || user == null) {
				return StubServer.status("ERROR");
			}
			if (!"1".equals(user.optString("is_certificated"))) {
				return StubServer.status("NOTALLOW");
			}
			if (ended(share)) {
				return StubServer.status("END");
			}
			for (JSONObject member : store.where("expert_share_members", "group_id", r.param("group_id"))) {
				if (member.getString("user_no").equals(r.param("user_no"))) {
					return StubServer.status("ISEXSIT");
				}
			}
			store.table("expert_share_members").add(new JSONObject().put("group_id", r.param("group_id"))
					.put("user_no", r.param("user_no")));
			share.put("attend_count", String.valueOf(share.getInt("attend_count") + 1));
			return StubServer.right();
		});

		// A page of a closed room's messages, oldest first; cursor is where the next page starts ("" at the end).
		server.on("campus_share_c/campus_share_history", r -> {
			JSONObject share = store.find("expert_shares", "group_id", r.param("group_id"));
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			if (share == null || user == null) {
				return StubServer.status("ERROR");
			}
			if (!"1".equals(user.optString("is_certificated"))) {
				return StubServer.status("NOTALLOW");
			}
			List<JSONObject> rows = store.where("expert_share_history", "group_id", r.param("group_id"));
			rows.sort(Comparator.comparing(m -> m.optString("timestamp")));
			int start = r.param("cursor").isEmpty() ? 0 : Integer.parseInt(r.param("cursor"));
			int end = Math.min(rows.size(), start + PAGE_SIZE);
			JSONArray list = new JSONArray();
			for (JSONObject row : rows.subList(Math.min(start, end), end)) {
				JSONObject item = new JSONObject(row.toString());
				if (item.has("file")) {
					item.put("url", server.base() + "/files/" + item.remove("file"));
				}
				list.put(item);
			}
			return StubServer.right().put("cursor", end < rows.size() ? String.valueOf(end) : "").put("list", list);
		});
	}

	private static String contentKey(JSONObject share) throws Exception {
		return "expert_share_" + share.getString("cs_id") + ".html";
	}

	private static boolean ended(JSONObject share) throws Exception {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(share.getString("end_time")).getTime()
					< System.currentTimeMillis();
		} catch (ParseException e) {
			return false;
		}
	}
}
