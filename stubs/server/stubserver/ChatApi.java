// Part of the stand-in backend (see StubServer): the endpoints of chat users, tip messages, SMS notices, finding users, friends, rankings.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ChatApi {

	/** What one SMS notice costs, taken from the sender's wallet (user_cash). */
	static final String SMS_PRICE = "1";

	static void register(StubServer server) {
		Store store = server.store;

		// tip messages (drift requests and their steps) addressed to the user, newest first
		server.on("book_c/book_getTipsMsg", r -> {
			List<JSONObject> tips = new ArrayList<>(store.where("tips", "to_user", r.param("user_no")));
			tips.sort((a, b) -> Long.compare(b.optLong("time_stamp"), a.optLong("time_stamp")));
			return StubServer.page(tips, r.intParam("page", 0), 20);
		});

		server.on("message_c/message_getMsgModel", r -> StubServer.right()
				.put("list", new JSONArray(store.table("sms_templates"))));

		server.on("message_c/message_chkMsg", r -> StubServer.right().put("pay_price", SMS_PRICE));

		// sends a template with the book's name as an SMS to another user, paid from the wallet
		server.on("message_c/message_sendMsg", r -> {
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			JSONObject to = store.find("users", "user_no", r.param("to_user_no"));
			if (user == null || to == null) {
				return StubServer.status("NOTEXIST");
			}
			if (!"1".equals(user.optString("is_certificated"))) {
				return StubServer.status("NOTCERT");
			}
			JSONObject template = store.find("sms_templates", "mm_id", r.param("mm_id"));
			if (template == null || r.param("book_name").trim().isEmpty()) {
				return StubServer.status("WRONG");
			}
			synchronized (user) {
				BigDecimal cash = new BigDecimal(user.optString("user_cash", "0"));
				BigDecimal price = new BigDecimal(SMS_PRICE);
				if (cash.compareTo(price) < 0) {
					return StubServer.status("NOTENOUGH");
				}
				user.put("user_cash", cash.subtract(price).stripTrailingZeros().toPlainString());
			}
			String content = template.getString("mm_content").replace("《》", "《" + r.param("book_name") + "》");
			System.out.println("[stub server] SMS to " + to.getString("user_no") + ": " + content);
			store.table("sms_history").add(0, new JSONObject().put("user_no", user.getString("user_no"))
					.put("to_user_no", to.getString("user_no")).put("to_user_name", r.param("to_user_name"))
					.put("msg_content", content).put("msg_status", "已发送").put("pay_price", SMS_PRICE)
					.put("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
			return StubServer.right().put("pay_price", SMS_PRICE);
		});

		server.on("message_c/message_getMsgHistory", r -> StubServer
				.page(store.where("sms_history", "user_no", r.param("user_no")), r.intParam("page", 0), 10));

		// other users, those of the user's own school first
		server.on("chat_c/chat_recommend", r -> {
			JSONObject me = store.find("users", "user_no", r.param("user_no"));
			String school = me == null ? "" : me.optString("school_sn");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject user : store.table("users")) {
				if (!user.getString("user_no").equals(r.param("user_no"))) {
					rows.add(user);
				}
			}
			rows.sort((a, b) -> Boolean.compare(!school.equals(a.optString("school_sn")),
					!school.equals(b.optString("school_sn"))));
			return userPage(rows, r.intParam("page", 0));
		});

		// users whose nick name or number contains the keyword
		server.on("chat_c/chat_search", r -> {
			String keyword = r.param("keyword").trim();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject user : store.table("users")) {
				if (!keyword.isEmpty() && !user.getString("user_no").equals(r.param("user_no"))
						&& (user.optString("user_nickname").contains(keyword)
								|| user.getString("user_no").contains(keyword))) {
					rows.add(user);
				}
			}
			return userPage(rows, r.intParam("page", 0));
		});

		// the users of the user's school by how many books they have published
		server.on("users_c/user_getrank", r -> {
			JSONObject me = store.find("users", "user_no", r.param("user_no"));
			if (me == null) {
				return StubServer.status("NOTEXIST");
			}
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject user : store.where("users", "school_sn", me.getString("school_sn"))) {
				int count = booksOf(store, user.getString("user_no")).size();
				if (count > 0) {
					rows.add(new JSONObject().put("user_no", user.getString("user_no"))
							.put("user_name", user.getString("user_nickname"))
							.put("user_avatar", user.getString("user_avatar")).put("gender", user.getString("gender"))
							.put("school_district", user.getString("school_district")).put("count", count));
				}
			}
			rows.sort((a, b) -> b.optInt("count") - a.optInt("count"));
			JSONArray list = new JSONArray();
			for (int i = 0; i < rows.size(); i++) {
				JSONObject row = rows.get(i);
				// rank_num counts from 0: the app shows a badge for the first three
				list.put(row.put("count_num", String.valueOf(row.remove("count"))).put("rank_num", String.valueOf(i)));
			}
			return StubServer.right().put("list", list);
		});

		// another user's profile with his newest four books (also the live room's member card)
		server.on("users_c/user_getinfodetail", r -> {
			JSONObject user = store.find("users", "user_no", r.param("other_user_no"));
			if (user == null) {
				return StubServer.status("ERROR").put("detail", "用户不存在");
			}
			JSONObject school = store.find("schools", "school_sn", user.getString("school_sn"));
			List<JSONObject> books = booksOf(store, user.getString("user_no"));
			JSONArray list = new JSONArray();
			for (JSONObject book : books.subList(0, Math.min(4, books.size()))) {
				list.put(new JSONObject().put("book_name", book.getString("book_name"))
						.put("book_image_url", book.optString("book_image_url")));
			}
			return StubServer.right().put("user_no", user.getString("user_no"))
					.put("user_name", user.getString("user_nickname"))
					.put("school_name", school == null ? "" : school.getString("school_name"))
					.put("user_rank", user.getString("user_rank")).put("user_avatar", user.getString("user_avatar"))
					.put("school_district", user.getString("school_district"))
					.put("institute", user.getString("institute")).put("midschool", user.getString("midschool"))
					.put("home_town", user.optString("province") + user.optString("city"))
					.put("gender", user.getString("gender")).put("is_certificated", user.getString("is_certificated"))
					.put("list", list);
		});

		// the books another user has published
		server.on("users_c/user_getOutDriftV3",
				r -> StubServer.page(booksOf(store, r.param("other_user_no")), r.intParam("page", 0), 10));
	}

	/**
	 * The receiver of a tip answers it (drift_status is the step the tip asks for: 2 reply, 3 agree, 4 book
	 * received); null when the request names no open tip of his.
	 */
	static JSONObject operateTip(Store store, StubServer.Request r) throws JSONException {
		JSONObject tip = store.find("tips", "bt_id", r.param("bt_id"));
		if (tip == null || !tip.getString("to_user").equals(r.param("user_no"))
				|| !tip.getString("bp_id").equals(r.param("bp_id"))) {
			return null;
		}
		synchronized (tip) {
			if (!"0".equals(tip.getString("is_do")) || !tip.getString("operate_status").equals(r.param("drift_status"))) {
				return null;
			}
			tip.put("is_do", "1");
		}
		return StubServer.right().put("bt_id", tip.getString("bt_id")).put("drift_status", tip.getString("operate_status"));
	}

	/** The books a user has published and not deleted, newest first. */
	private static List<JSONObject> booksOf(Store store, String userNo) {
		List<JSONObject> books = new ArrayList<>();
		for (JSONObject book : store.where("books", "user_no", userNo)) {
			if (!"0".equals(book.optString("owner_status"))) {
				books.add(0, book);
			}
		}
		return books;
	}

	private static JSONObject userPage(List<JSONObject> users, int page) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject user : users) {
			rows.add(new JSONObject().put("user_no", user.getString("user_no"))
					.put("user_name", user.getString("user_nickname")).put("user_avatar", user.getString("user_avatar"))
					.put("school_district", user.getString("school_district")).put("major", user.getString("major"))
					.put("grade", user.getString("grade")).put("institute", user.getString("institute"))
					.put("gender", user.getString("gender")));
		}
		return StubServer.page(rows, page, 10);
	}
}
