// Part of the stand-in backend (see StubServer): the endpoints of issue 9: class group-buy.
package stubserver;

import org.json.JSONObject;

class ClassBuyApi {

	static void register(StubServer server) {
		Store store = server.store;

		// the class-buy of the user's class (major_class, set when the user changes class): "0" none yet
		server.on("book_c/book_getGroupBuy", r -> {
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			if (user == null) {
				return StubServer.status("ERROR").put("detail", "用户不存在");
			}
			JSONObject group = store.find("classbuy_groups", "major_class", user.optString("major_class", "-"));
			return StubServer.right().put("is_group_buy", group == null ? "0" : group.getString("is_group_buy"))
					.put("content", group == null ? "" : group.getString("content"))
					.put("contact_name", group == null ? "" : group.getString("contact_name"))
					.put("major_class", user.optString("major_class"));
		});

		// the invitation to apply for class-buy that the basket shows (added with issue 8's basket)
		server.on("book_c/book_getApplyContent", r -> StubServer.right()
				.put("content", "班级购：全班一起订教材，书价按班级购价计算。请班长申请开通。"));
	}
}
