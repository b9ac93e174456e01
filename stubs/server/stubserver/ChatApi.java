// Part of the stand-in backend (see StubServer): the endpoints of issue 5: chat users, tip messages, SMS notices, finding users, friends, rankings.
package stubserver;

import org.json.JSONObject;

class ChatApi {

	static void register(StubServer server) {
		Store store = server.store;

		// another user's profile (the live room's member card reads these fields)
		server.on("users_c/user_getinfodetail", r -> {
			JSONObject user = store.find("users", "user_no", r.param("other_user_no"));
			if (user == null) {
				return StubServer.status("ERROR").put("detail", "用户不存在");
			}
			JSONObject school = store.find("schools", "school_sn", user.getString("school_sn"));
			return StubServer.right().put("user_no", user.getString("user_no"))
					.put("user_name", user.getString("user_nickname")).put("user_avatar", user.getString("user_avatar"))
					.put("gender", user.getString("gender")).put("school_name", school == null ? "" : school.getString("school_name"))
					.put("institute", user.getString("institute"));
		});
	}
}
