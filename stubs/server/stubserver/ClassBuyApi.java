// Part of the stand-in backend (see StubServer): the endpoints of class group-buy.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables: "classbuy_groups" (a class's group-buy by major_class: contact_no is its manager, is_group_buy "1"
 * running, "2" ended, "3" shows the intro page); "classbuy_books" (the class's textbook list: major_class,
 * you_book_id of a "store_books" row, and the fields the manager submitted); "classbuy_ads" (banners by
 * school_sn). The statistics count the class-buy orders (OrderApi's "orders" with is_group_buy "1") of the
 * class's students that are placed: not failed or unpaid ("0"), refunded ("3") or cancelled ("5").
 */
class ClassBuyApi {

	static final int PAGE_SIZE = 10;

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

		// the invitation to apply for class-buy that the basket shows
		server.on("book_c/book_getApplyContent", r -> StubServer.right()
				.put("content", "班级购：全班一起订教材，书价按班级购价计算。请班长申请开通。"));

		server.on("classbuy_c/classbuy_getADURL", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject ad : store.where("classbuy_ads", "school_sn", r.param("school_sn"))) {
				list.put(ad);
			}
			return StubServer.right().put("list", list);
		});

		server.on("app1/web/classbuy_intro.html", r -> "<html><head><meta charset=\"utf-8\"><title>班级购</title></head><body>"
				+ "<h3>班级购</h3><p>班委申请开通后，由班级购负责人发布全班的教材清单，同学们在截止时间前按班级购价下单，"
				+ "教材统一配送到班。</p></body></html>");

		// the class's textbook list as store book rows; the group price applies while the class-buy runs
		server.on("classbuy_c/book_getClassGroupBuy", r -> {
			JSONObject group = groupOf(store, r.param("user_no"));
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject book : classBooks(store, group)) {
				rows.add(new JSONObject(book.toString()).put("is_tips", 0).put("know_distance", "0")
						.put("cur_user_gender", "").put("cur_user_avatar", "").put("cur_user_school", "")
						.put("is_group_buy", "1".equals(group.getString("is_group_buy")) ? "1" : "0"));
			}
			return StubServer.page(rows, r.intParam("page", 0), PAGE_SIZE);
		});

		// ---- the manager's textbook list ----

		server.on("classbuy_c/classbuy_prepublish", r -> {
			JSONObject refusal = refusal(store, r.param("user_no"));
			if (refusal != null) {
				return refusal;
			}
			return StubServer.page(classBooks(store, groupOf(store, r.param("user_no"))), r.intParam("page", 0), PAGE_SIZE);
		});

		// the store's books by name, author, ISBN or publisher (all of them for no keyword)
		server.on("classbuy_c/classbuy_publishSearch", r -> {
			String keyword = r.param("book_info").trim();
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject book : store.table("store_books")) {
				for (String field : new String[] { "book_name", "book_author", "book_isbn", "book_publisher" }) {
					if (book.optString(field).contains(keyword)) {
						found.add(book);
						break;
					}
				}
			}
			return StubServer.page(found, r.intParam("page", 0), PAGE_SIZE);
		});

		// the manager's whole list replaces the class's list (a book listed twice is kept once)
		server.on("classbuy_c/classbuy_submit", r -> {
			JSONArray books = new JSONArray(r.param("arr_booktext"));
			String userNo = books.length() == 0 ? "" : books.getJSONObject(0).optString("user_no");
			JSONObject refusal = refusal(store, userNo);
			if (refusal != null) {
				return refusal;
			}
			String majorClass = groupOf(store, userNo).getString("major_class");
			store.table("classbuy_books").removeAll(store.where("classbuy_books", "major_class", majorClass));
			for (int i = 0; i < books.length(); i++) {
				JSONObject book = books.getJSONObject(i);
				if (store.where("classbuy_books", "major_class", majorClass).stream()
						.noneMatch(row -> row.optString("you_book_id").equals(book.optString("you_book_id")))) {
					store.table("classbuy_books").add(new JSONObject(book.toString()).put("major_class", majorClass));
				}
			}
			return StubServer.right();
		});

		// ---- statistics of the class's orders ----

		server.on("classbuy_c/classbuy_getOrderBybook", r -> {
			JSONObject group = groupOf(store, r.param("user_no"));
			return group == null ? StubServer.status("NOTAPPLY") : byBook(classOrders(store, group, null));
		});

		server.on("classbuy_c/classbuy_getOrderByperson", r -> {
			JSONObject group = groupOf(store, r.param("user_no"));
			return group == null ? StubServer.status("NOTAPPLY") : byPerson(store, classOrders(store, group, null));
		});

		// the classmates who ordered one book
		server.on("classbuy_c/classbuy_orderBybookDetail", r -> {
			JSONObject group = groupOf(store, r.param("user_no"));
			if (group == null) {
				return StubServer.status("NOTAPPLY");
			}
			List<JSONObject> orders = new ArrayList<>();
			for (JSONObject order : classOrders(store, group, null)) {
				if (order.getString("book_id").equals(r.param("book_id"))) {
					orders.add(order);
				}
			}
			return byPerson(store, orders);
		});

		// the books one classmate ordered
		server.on("classbuy_c/classbuy_orderBypersonDetail", r -> {
			JSONObject group = groupOf(store, r.param("user_no"));
			return group == null ? StubServer.status("NOTAPPLY") : byBook(classOrders(store, group, r.param("to_user_no")));
		});
	}

	/** The class-buy of the user's class, or null. */
	static JSONObject groupOf(Store store, String userNo) {
		JSONObject user = store.find("users", "user_no", userNo);
		return user == null ? null : store.find("classbuy_groups", "major_class", user.optString("major_class", "-"));
	}

	/** NOTAPPLY when the user's class has no class-buy, NOTALLOW when the user is not its manager. */
	private static JSONObject refusal(Store store, String userNo) throws Exception {
		JSONObject group = groupOf(store, userNo);
		if (group == null) {
			return StubServer.status("NOTAPPLY").put("list", new JSONArray());
		}
		if (!userNo.equals(group.optString("contact_no"))) {
			return StubServer.status("NOTALLOW").put("detail", "班级购负责人是" + group.getString("contact_name"))
					.put("list", new JSONArray());
		}
		return null;
	}

	/** The store rows of the class's textbook list. */
	private static List<JSONObject> classBooks(Store store, JSONObject group) {
		List<JSONObject> books = new ArrayList<>();
		if (group != null) {
			for (JSONObject item : store.where("classbuy_books", "major_class", group.optString("major_class"))) {
				JSONObject book = store.find("store_books", "book_id", item.optString("you_book_id"));
				if (book != null) {
					books.add(book);
				}
			}
		}
		return books;
	}

	/** The placed class-buy orders of the class's students (of one student when userNo is given). */
	private static List<JSONObject> classOrders(Store store, JSONObject group, String userNo) throws Exception {
		List<JSONObject> orders = new ArrayList<>();
		for (JSONObject order : store.table("orders")) {
			JSONObject buyer = store.find("users", "user_no", order.optString("user_no"));
			if ("1".equals(order.optString("is_group_buy")) && !Arrays.asList("0", "3", "5").contains(order.optString("order_status"))
					&& buyer != null && group.getString("major_class").equals(buyer.optString("major_class"))
					&& (userNo == null || userNo.equals(order.optString("user_no")))) {
				orders.add(order);
			}
		}
		return orders;
	}

	private static JSONObject byBook(List<JSONObject> orders) throws Exception {
		Map<String, JSONObject> books = new LinkedHashMap<>();
		for (JSONObject order : orders) {
			JSONObject book = books.get(order.getString("book_id"));
			if (book == null) {
				book = new JSONObject().put("book_id", order.getString("book_id")).put("book_name", order.getString("book_name"))
						.put("book_image_url", order.getString("book_image_url"))
						.put("book_group_price", order.getString("book_group_price")).put("total_quantity", 0);
				books.put(order.getString("book_id"), book);
			}
			book.put("total_quantity", book.getInt("total_quantity") + order.getInt("order_quantity"));
		}
		return StubServer.right().put("list", new JSONArray(books.values()));
	}

	private static JSONObject byPerson(Store store, List<JSONObject> orders) throws Exception {
		Map<String, JSONObject> people = new LinkedHashMap<>();
		for (JSONObject order : orders) {
			JSONObject person = people.get(order.getString("user_no"));
			if (person == null) {
				JSONObject user = store.find("users", "user_no", order.getString("user_no"));
				person = new JSONObject().put("user_no", user.getString("user_no")).put("user_name", user.getString("user_nickname"))
						.put("user_avatar", user.getString("user_avatar")).put("total_quantity", 0);
				people.put(user.getString("user_no"), person);
			}
			person.put("total_quantity", person.getInt("total_quantity") + order.getInt("order_quantity"));
		}
		return StubServer.right().put("list", new JSONArray(people.values()));
	}
}
