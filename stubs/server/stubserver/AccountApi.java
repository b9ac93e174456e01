// Part of the stand-in backend (see StubServer): the server key, log in, registration with SMS codes,
// forgotten password, nearby schools, feature flags and chat users' nick names and avatars.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each handler that register installs reads and changes the server's one shared Store. Codes made
 * by store.newCode when an account is checked or a password reset is asked for are removed by
 * checkCode on the first right match, so each code works once. codeRequests lives as long as the
 * server and counts code requests per phone: from the sixth on, TOO_MANY is answered.
 */
class AccountApi {

	private static final String[] FLAGS = { "exsit_book", "exsit_curr", "exsit_score", "exsit_share",
			"exsit_video", "exsit_classbuy" };

	static void register(StubServer server) {
		Store store = server.store;
		Map<String, Integer> codeRequests = new ConcurrentHashMap<>();

		server.on("firstlogin_c", r -> store.randomKey(34));

		server.on("users_c/user_loginV3", r -> {
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			if (user == null) {
				return StubServer.status("NOTEXIST");
			}
			if ("1".equals(user.optString("is_black"))) {
				return StubServer.status("BLACK");
			}
			if (!user.getString("user_psw").equals(r.param("user_psw"))) {
				return StubServer.status("PSWWRONG");
			}
			// the app reads a reply only when "status" comes first
			JSONObject reply = StubServer.right();
			for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
				String key = keys.next();
				reply.put(key, user.get(key));
			}
			reply.remove("is_black");
			return reply.put("arr_school_district", districts(store, user.getString("school_sn")));
		});

		server.on("users_c/user_getfunction", r -> {
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			if (user == null) {
				return StubServer.status("ERROR");
			}
			JSONObject group = ClassBuyApi.groupOf(store, user.getString("user_no"));
			JSONObject reply = StubServer.right().put("is_certificated", user.getString("is_certificated"))
					.put("is_group_buy", group == null ? "0" : group.getString("is_group_buy"));
			for (String flag : FLAGS) {
				reply.put(flag, user.getString(flag));
			}
			return reply.put("arr_school_district", districts(store, user.getString("school_sn")));
		});

		server.on("users_c/user_getnearschool_V2", r -> {
			double lat, lon;
			try {
				lat = Double.parseDouble(r.param("gps_lat"));
				lon = Double.parseDouble(r.param("gps_lon"));
			} catch (NumberFormatException e) {
				return StubServer.status("ERROR");
			}
			List<JSONObject> near = new ArrayList<>();
			for (JSONObject campus : store.table("campuses")) {
				double d = distanceKm(lat, lon, campus.getDouble("lat"), campus.getDouble("lon"));
				if (d <= 50) {
					near.add(new JSONObject().put("school_sn", campus.getString("school_sn"))
							.put("school_district", campus.getString("school_district"))
							.put("sa_id", campus.getString("sa_id")).put("distance", d));
				}
			}
			near.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
			return StubServer.right().put("near_school", new JSONArray(near));
		});

		// sends a registration code unless the number is taken
		server.on("users_c/user_chkexsitV2", r -> {
			String phone = r.param("user_no");
			if (store.find("users", "user_no", phone) != null) {
				return StubServer.status("EXIST");
			}
			if (codeRequests.merge(phone, 1, Integer::sum) > 5) {
				return StubServer.status("TOO_MANY");
			}
			store.newCode(phone);
			return StubServer.status("NOTEXIST");
		});

		server.on("users_c/user_registV2", r -> {
			String phone = r.param("user_no");
			if (store.find("users", "user_no", phone) != null) {
				return StubServer.status("EXIST");
			}
			String checked = checkCode(store, phone, r.param("code_num"));
			if (checked != null) {
				return StubServer.status(checked);
			}
			JSONObject user = newUser(phone, r.param("user_psw"), r.param("sa_id"), r.param("school_sn"),
					r.param("school_district"));
			store.table("users").add(user);
			return StubServer.right().put("user_no", phone).put("user_psw", user.getString("user_psw"))
					.put("user_nickname", user.getString("user_nickname")).put("user_avatar", "")
					.put("gender", user.getString("gender")).put("user_province", "").put("user_city", "")
					.put("is_certificated", "0");
		});

		// the user agreement that registration links to
		server.on("app1/web/app_protocol.html", r -> HomeApi.page("用户使用协议",
				"<p>注册即表示你同意：只发布本人拥有的教材，如实描述书况，按约定归还借阅的书，"
				+ "不在平台上发布与教材无关的内容。</p>"));

		server.on("users_c/user_sendBackpswChkcode", r -> {
			if (store.find("users", "user_no", r.param("user_no")) == null) {
				return StubServer.status("NOTEXIST");
			}
			store.newCode(r.param("user_no"));
			return StubServer.right();
		});

		server.on("users_c/user_getbackpswV4", r -> {
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			if (user == null) {
				return StubServer.status("NOTEXIST");
			}
			String checked = checkCode(store, r.param("user_no"), r.param("msg_code"));
			if (checked != null) {
				return StubServer.status(checked);
			}
			user.put("user_psw", r.param("new_psw"));
			return StubServer.right();
		});

		// the nick names and avatars of chat users; arr_user_no is a JSON array or one bare id
		server.on("chat_c/chat_usersInfo", r -> {
			String ids = r.param("arr_user_no").trim();
			JSONArray wanted = ids.startsWith("[") ? new JSONArray(ids) : new JSONArray().put(ids);
			JSONArray list = new JSONArray();
			for (int i = 0; i < wanted.length(); i++) {
				JSONObject user = store.find("users", "user_no", wanted.getString(i));
				if (user != null) {
					list.put(new JSONObject().put("user_no", user.getString("user_no"))
							.put("user_nickname", user.getString("user_nickname"))
							.put("user_avatar", user.getString("user_avatar"))
							.put("add_time", user.optString("add_time")));
				}
			}
			return StubServer.right().put("list", list);
		});
	}

	/** null when the code is right (and it is used up), else TIME_OUT (none sent) or CODE_ERROR. */
	static String checkCode(Store store, String phone, String code) {
		String sent = store.codes.get(phone);
		if (sent == null) {
			return "TIME_OUT";
		}
		if (!sent.equals(code)) {
			return "CODE_ERROR";
		}
		store.codes.remove(phone);
		return null;
	}

	/** The campuses of a school, as arr_school_district. */
	static JSONArray districts(Store store, String schoolSn) throws JSONException {
		JSONArray array = new JSONArray();
		for (JSONObject campus : store.where("campuses", "school_sn", schoolSn)) {
			array.put(new JSONObject().put("school_district", campus.getString("school_district")));
		}
		return array;
	}

	/** A new account with every field the login reply carries; its school's features are on. */
	static JSONObject newUser(String phone, String psw, String saId, String schoolSn, String district)
			throws JSONException {
		JSONObject user = new JSONObject().put("user_no", phone).put("user_psw", psw)
				.put("user_nickname", "书友" + phone.substring(Math.max(0, phone.length() - 4)))
				.put("user_avatar", "").put("gender", "男").put("sa_id", saId).put("stu_no", "").put("stu_psw", "")
				.put("school_sn", schoolSn).put("school_district", district).put("institute", "").put("major", "")
				.put("grade", "").put("user_class", "").put("midschool", "").put("dormitory", "").put("province", "")
				.put("city", "").put("is_certificated", "0").put("user_cash", "0").put("user_rank", "书童")
				.put("book_currency", "0").put("add_time", String.valueOf(System.currentTimeMillis() / 1000));
		for (String flag : FLAGS) {
			user.put(flag, "1");
		}
		return user;
	}

	static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
