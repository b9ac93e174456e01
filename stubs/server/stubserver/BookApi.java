// Part of the stand-in backend (see StubServer): the endpoints of drift books by type and campus, search, book detail, borrowing and buying.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/*
 * The drift-book model. Table "books": every published book, in the fields the app's Book parsers read
 * (see GetClassifyDriftRunnable). book_type 0: the owner (user_no) lends it (fee_type 0) or sells it (fee_type 1);
 * book_type 1: the owner wants to borrow (0) or buy (1) one. owner_status "1" listed, "0" deleted.
 * cur_user_* is who holds the book. drift_status (what book_operateProduct[V3] sends is the state wanted):
 *   1  available: anyone but the owner may apply with "2" (a drift record in "drifts" names them, bd_user_no).
 *   2  applied. A buy takes the price from the buyer's user_cash (NOTCASH when short), a borrow one
 *      book_currency (NOTCURRENCY). The owner agrees with "3", or refuses with "4" (docked, see 4).
 *   3  agreed. The owner may still cancel ("4"); the applicant may cancel ("1": available again) or, once
 *      the book is in hand, confirm with "4" (optionally a remark and photo): the owner is paid, and the
 *      applicant holds the book (cur_user_no): lent out, or sold.
 *   4  cur_user_no == user_no: docked with the owner (stopped from 1, refused, or given back); "1" lists
 *      it again, "0" deletes it. cur_user_no == the applicant: lent out (the borrower returns it with "6")
 *      or sold (the deal is over).
 *   5  a want-book (book_type 1) is asking; its owner stops it with "4" and asks again with "5".
 *   6  the borrower is giving it back; the owner confirms with "4" (docked with the owner again).
 * Cancelling or refusing refunds the applicant. Anything else is INVALID; "0" from a former applicant hides
 * their ended records. Drift records: bt_id, bp_id, bd_user_no/name, fee_type, status (the book's while
 * open), drift_result "1" open / "2" ended with msg_type "1" done, "3" refused, "4" cancelled; events
 * [key_time, value_content]; received_time once the applicant had the book; driftbook_remark the reason or
 * remark given when it ended or the book was received. "remarks": comments (msg_type
 * "2"); refusals, cancellations and confirmations with a remark add one with their msg_type.
 * Applying sends the owner a tip (ChatApi's "tips") asking for "3", agreeing sends the applicant one asking
 * for "4"; a request with a tip's bt_id marks that tip done.
 * "store_books": the official store (book_type 2); "collections": user_no, collect_type ("1" a drift book
 * by book_id, "2" a store book by book_isbn), book_id, book_isbn.
 */
class BookApi {

	static final int PAGE_SIZE = 10;
	static final int RECOMMEND_SIZE = 5;

	static void register(StubServer server) {
		Store store = server.store;

		// book_type, fee_type, school_sn, school_district (a campus); order_type is the menu label
		server.on("book_c/book_getClassifyDrift", r -> {
			String bookType = r.param("book_type"), order = r.param("order_type");
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject book : store.table("books")) {
				if (listed(book) && bookType.equals(book.optString("book_type"))
						&& r.param("fee_type").equals(book.optString("fee_type"))
						&& r.param("school_sn").equals(book.optString("school_sn"))
						&& r.param("school_district").equals(book.optString("school_district"))
						&& ("0".equals(bookType) || "5".equals(book.optString("drift_status")))
						&& (!order.startsWith("可") || "1".equals(book.optString("drift_status")))) {
					rows.add(book);
				}
			}
			return page(sorted(rows, order), r.intParam("page", 0), PAGE_SIZE);
		});

		// school_province is a group ("常用的": the user's own school) or "" (all); keyword filters by name
		server.on("homepage_c/homepage_getSchool", r -> {
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			String group = r.param("school_province");
			Set<String> provinces = new LinkedHashSet<>();
			provinces.add("常用的");
			JSONArray schools = new JSONArray();
			for (JSONObject school : store.table("schools")) {
				provinces.add(school.getString("school_province"));
				boolean inGroup = group.isEmpty() || group.equals(school.getString("school_province"))
						|| "常用的".equals(group) && user != null && user.getString("school_sn").equals(school.getString("school_sn"));
				if (inGroup && school.getString("school_name").contains(r.param("keyword"))) {
					schools.put(new JSONObject().put("school_name", school.getString("school_name"))
							.put("school_sn", school.getString("school_sn"))
							.put("arr_school_district", AccountApi.districts(store, school.getString("school_sn"))));
				}
			}
			JSONArray keys = new JSONArray();
			for (String province : provinces) {
				keys.put(new JSONObject().put("school_province", province));
			}
			return StubServer.right().put("list_key", keys).put("list_value", schools);
		});

		// book_info: a keyword matched against name, author and ISBN
		server.on("book_c/book_searchV3", r -> {
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			return search(store, r, user == null ? "" : user.getString("school_sn"));
		});
		server.on("book_c/book_classifySearchV2", r -> search(store, r, r.param("school_sn")));
		server.on("book_c/book_officialSearchV2", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject book : store.table("store_books")) {
				if (matches(book, r.param("book_info"))) {
					rows.add(book);
				}
			}
			return page(rows, r.intParam("page", 0), PAGE_SIZE);
		});

		// a book's full data by ISBN: the store's copy, else a drift book's
		server.on("book_c/book_getBookDetailV5", r -> {
			JSONObject book = store.find("store_books", "book_isbn", r.param("book_isbn"));
			boolean sold = book != null;
			if (book == null) {
				book = store.find("books", "book_isbn", r.param("book_isbn"));
			}
			if (book == null) {
				return StubServer.status("WRONG");
			}
			JSONObject reply = StubServer.right();
			for (String field : new String[] { "book_id", "book_name", "book_author", "book_isbn", "book_publisher",
					"book_original_price", "book_current_price", "book_group_price" }) {
				reply.put(field, book.getString(field));
			}
			return reply.put("page_count", book.optString("page_count")).put("book_brief", book.optString("book_brief"))
					.put("book_weight", book.optString("book_weight"))
					.put("book_image_tip_url", book.getString("book_image_url"))
					.put("is_exsit_goods", sold ? book.getString("is_exsit_goods") : "0");
		});

		server.on("users_c/user_chkCollect", r -> StubServer.right().put("is_collect", collection(store, r) == null ? 0 : 1));
		// uc_status 1 collects, 0 un-collects
		server.on("users_c/user_collectBook", r -> {
			JSONObject row = collection(store, r);
			if ("1".equals(r.param("collect_type")) ? store.find("books", "book_id", r.param("book_id")) == null
					: r.param("book_isbn").isEmpty()) {
				return StubServer.status("ERROR");
			}
			if ("1".equals(r.param("uc_status")) && row == null) {
				store.table("collections").add(new JSONObject().put("user_no", r.param("user_no"))
						.put("collect_type", r.param("collect_type")).put("book_id", r.param("book_id"))
						.put("book_isbn", r.param("book_isbn")).put("add_time", String.valueOf(System.currentTimeMillis())));
			} else if ("0".equals(r.param("uc_status")) && row != null) {
				store.table("collections").remove(row);
			}
			return StubServer.right();
		});

		server.on("book_c/book_getRemarkV3", r -> {
			List<JSONObject> rows = store.where("remarks", "bp_id", r.param("bp_id"));
			rows.sort(Comparator.comparingLong((JSONObject row) -> Long.parseLong(row.optString("drift_time"))).reversed());
			return StubServer.right().put("list", new JSONArray(rows));
		});
		server.on("book_c/book_doRemarkV3", r -> {
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			if (user == null || store.find("books", "book_id", r.param("bp_id")) == null
					|| r.param("driftbook_remark").trim().isEmpty()) {
				return StubServer.status("ERROR");
			}
			addRemark(store, r.param("bp_id"), user, "2", r.param("driftbook_remark"), "");
			return StubServer.right();
		});

		// a tip (bt_id, see ChatApi) is answered once; a seeded tip with no step of its book answers alone
		StubServer.Handler operate = r -> {
			if (store.find("tips", "bt_id", r.param("bt_id")) == null) {
				return operate(server, r);
			}
			JSONObject tip = ChatApi.operateTip(store, r);
			if (tip == null) {
				return StubServer.status("INVALID");
			}
			JSONObject reply = operate(server, r);
			return "RIGHT".equals(reply.getString("status")) ? reply : tip;
		};
		server.on("book_c/book_operateProductV3", operate);
		server.on("book_c/book_operateProduct", operate);

		// the owner's listed books: lent or sold, and wanted
		server.on("book_c/book_getOwnerDetail", r -> {
			int out = 0, need = 0;
			for (JSONObject book : store.where("books", "user_no", r.param("user_no"))) {
				if (listed(book)) {
					if ("0".equals(book.getString("book_type"))) {
						out++;
					} else {
						need++;
					}
				}
			}
			return StubServer.right().put("outdrift_num", String.valueOf(out)).put("needdrift_num", String.valueOf(need));
		});

		server.on("book_c/book_getRecommendUser", r -> StubServer.right().put("list",
				pageOf(related(store, r.param("user_no"), r.param("book_isbn")), r.intParam("page", 0))));
		server.on("book_c/book_getRecommendClass", r -> {
			List<JSONObject> classes = new ArrayList<>();
			Set<String> seen = new LinkedHashSet<>();
			for (JSONObject row : related(store, r.param("user_no"), r.param("book_isbn"))) {
				JSONObject user = store.find("users", "user_no", row.getString("user_no"));
				JSONObject school = store.find("schools", "school_sn", user.getString("school_sn"));
				String key = user.getString("school_sn") + user.getString("institute") + user.getString("major") + user.getString("grade");
				if (!user.getString("institute").isEmpty() && school != null && seen.add(key)) {
					classes.add(new JSONObject().put("school_name", school.getString("school_name"))
							.put("institute", user.getString("institute")).put("major", user.getString("major"))
							.put("stu_grade", user.getString("grade")));
				}
			}
			return StubServer.right().put("list", pageOf(classes, r.intParam("page", 0)));
		});

		// the book's drift records, newest first, each with its events
		server.on("book_c/book_getDriftProgress", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject deal : deals(store, r.param("bp_id"))) {
				list.put(new JSONObject().put("bd_user_no", deal.getString("bd_user_no"))
						.put("bd_user_name", deal.getString("bd_user_name")).put("bd_str_status", dealText(deal))
						.put("drift_list", deal.getJSONArray("events")));
			}
			return StubServer.right().put("list", list);
		});

		// who had the book, with what they said on receiving it
		server.on("book_c/book_getDriftDetail", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject deal : deals(store, r.param("bp_id"))) {
				JSONObject user = store.find("users", "user_no", deal.getString("bd_user_no"));
				if (deal.has("received_time") && user != null) {
					list.put(new JSONObject().put("user_no", user.getString("user_no"))
							.put("user_name", user.getString("user_nickname")).put("school_district", user.getString("school_district"))
							.put("major", user.getString("major")).put("user_avatar", user.getString("user_avatar"))
							.put("user_rank", user.getString("user_rank")).put("driftbook_remark", deal.optString("driftbook_remark"))
							.put("driftbook_img_url", deal.optString("driftbook_img_url"))
							.put("is_doing", "1".equals(deal.getString("drift_result")) ? 1 : 0)
							.put("drift_time", deal.getString("received_time")));
				}
			}
			return StubServer.right().put("list", list);
		});
	}

	static boolean listed(JSONObject book) {
		return "1".equals(book.optString("owner_status")) && !"0".equals(book.optString("drift_status"));
	}

	static boolean matches(JSONObject book, String keyword) {
		String word = keyword.trim().toLowerCase();
		return !word.isEmpty() && (book.optString("book_name").toLowerCase().contains(word)
				|| book.optString("book_author").toLowerCase().contains(word) || book.optString("book_isbn").contains(word));
	}

	static JSONObject search(Store store, StubServer.Request r, String schoolSn) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject book : store.table("books")) {
			if (listed(book) && schoolSn.equals(book.optString("school_sn")) && matches(book, r.param("book_info"))) {
				rows.add(book);
			}
		}
		return page(sorted(rows, ""), r.intParam("page", 0), PAGE_SIZE);
	}

	/** Newest first, or as the order label says. */
	static List<JSONObject> sorted(List<JSONObject> rows, String order) {
		Comparator<JSONObject> by = Comparator.comparingLong((JSONObject b) -> Long.parseLong(b.optString("drift_time", "0"))).reversed();
		if (order.contains("时间从短到长")) {
			by = Comparator.comparingInt((JSONObject b) -> Integer.parseInt(b.optString("time_length", "0")));
		} else if (order.contains("价格")) {
			by = Comparator.comparingDouble((JSONObject b) -> Double.parseDouble(b.optString("book_current_price", "0")));
		}
		rows.sort(by);
		return rows;
	}

	/** A page of book rows, each marked as no tip. */
	static JSONObject page(List<JSONObject> rows, int page, int size) throws JSONException {
		List<JSONObject> copies = new ArrayList<>();
		for (JSONObject row : rows) {
			copies.add(new JSONObject(row.toString()).put("is_tips", row.optString("is_tips", "0")));
		}
		return StubServer.page(copies, page, size);
	}

	static JSONArray pageOf(List<JSONObject> rows, int page) {
		JSONArray list = new JSONArray();
		for (int i = page * RECOMMEND_SIZE; i < Math.min(rows.size(), (page + 1) * RECOMMEND_SIZE); i++) {
			list.put(rows.get(i));
		}
		return list;
	}

	static JSONObject collection(Store store, StubServer.Request r) {
		boolean byIsbn = "2".equals(r.param("collect_type"));
		for (JSONObject row : store.where("collections", "user_no", r.param("user_no"))) {
			if (row.optString("collect_type").equals(r.param("collect_type")) && (byIsbn
					? row.optString("book_isbn").equals(r.param("book_isbn")) : row.optString("book_id").equals(r.param("book_id")))) {
				return row;
			}
		}
		return null;
	}

	/** Users who publish this ISBN (with their book), then users who collected it; not the asker. */
	static List<JSONObject> related(Store store, String me, String isbn) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		Set<String> seen = new LinkedHashSet<>();
		seen.add(me);
		for (JSONObject book : store.where("books", "book_isbn", isbn)) {
			JSONObject user = store.find("users", "user_no", book.getString("user_no"));
			if (listed(book) && user != null && seen.add(user.getString("user_no"))) {
				JSONObject row = userRow(user, isbn, book.getString("book_id"), (book.getString("book_type").equals("0")
						? (book.getString("fee_type").equals("0") ? "出借" : "出售") : (book.getString("fee_type").equals("0") ? "求借" : "求售")) + "这本书");
				for (String field : new String[] { "book_name", "book_author", "book_publisher", "book_image_url",
						"book_current_price", "drift_scope", "time_length", "drift_time", "fee_type", "drift_status" }) {
					row.put(field, book.getString(field));
				}
				rows.add(row);
			}
		}
		for (JSONObject collected : store.where("collections", "book_isbn", isbn)) {
			JSONObject user = store.find("users", "user_no", collected.getString("user_no"));
			if (user != null && seen.add(user.getString("user_no"))) {
				rows.add(userRow(user, isbn, "", "收藏了这本书"));
			}
		}
		return rows;
	}

	static JSONObject userRow(JSONObject user, String isbn, String bpId, String status) throws JSONException {
		return new JSONObject().put("bp_id", bpId).put("user_no", user.getString("user_no")).put("book_status", status)
				.put("user_name", user.getString("user_nickname")).put("user_avatar", user.getString("user_avatar"))
				.put("school_district", user.getString("school_district")).put("book_isbn", isbn);
	}

	static void addRemark(Store store, String bpId, JSONObject user, String msgType, String text, String imgUrl)
			throws JSONException {
		store.table("remarks").add(new JSONObject().put("bp_id", bpId).put("user_no", user.getString("user_no"))
				.put("user_name", user.getString("user_nickname")).put("user_avatar", user.getString("user_avatar"))
				.put("school_district", user.getString("school_district")).put("driftbook_remark", text)
				.put("msg_type", msgType).put("driftbook_img_url", imgUrl)
				.put("drift_time", String.valueOf(System.currentTimeMillis())));
	}

	/** The book's drift records not hidden, newest first. */
	static List<JSONObject> deals(Store store, String bpId) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject deal : store.where("drifts", "bp_id", bpId)) {
			if (!deal.optBoolean("hidden")) {
				rows.add(0, deal);
			}
		}
		return rows;
	}

	static String dealText(JSONObject deal) {
		boolean buy = "1".equals(deal.optString("fee_type"));
		if ("2".equals(deal.optString("drift_result"))) {
			switch (deal.optString("msg_type")) {
			case "1":
				return buy ? "已买入" : "已还书";
			case "3":
				return "书主拒绝";
			default:
				return "已取消";
			}
		}
		switch (deal.optString("status")) {
		case "2":
			return "等待书主同意";
		case "3":
			return "书主已同意";
		case "6":
			return "还书中";
		default:
			return buy ? "已买入" : "借阅中";
		}
	}

	static void event(JSONObject deal, String text) throws JSONException {
		deal.getJSONArray("events").put(new JSONObject()
				.put("key_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())).put("value_content", text));
	}

	/**
	 * Moves an amount of a user's user_cash or book_currency, noted in the wallet's or the coins' history
	 * (see OrderApi); false when it would go below 0.
	 */
	static boolean pay(Store store, JSONObject user, String field, double amount, String what) throws JSONException {
		double left = Double.parseDouble(user.optString(field, "0")) + amount;
		if (left < 0) {
			return false;
		}
		user.put(field, new BigDecimal(String.valueOf(left)).stripTrailingZeros().toPlainString());
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		if ("user_cash".equals(field)) {
			store.table("cash_records").add(0, new JSONObject().put("user_no", user.getString("user_no")).put("uc_sn", "")
					.put("uc_type", "2").put("pay_sn", "").put("amount", String.format("%.2f", amount)).put("remark", what)
					.put("uc_status", "1").put("add_time", time).put("comfirm_time", time));
		} else {
			store.table("coin_records").add(0, new JSONObject().put("user_no", user.getString("user_no")).put("content", what)
					.put("currency_num", String.format("%+d", (int) amount)).put("add_time", time));
		}
		return true;
	}

	static void holder(JSONObject book, JSONObject user) throws JSONException {
		book.put("cur_user_no", user.getString("user_no")).put("cur_user_name", user.getString("user_nickname"))
				.put("cur_user_gender", user.getString("gender")).put("cur_user_avatar", user.getString("user_avatar"))
				.put("cur_user_school", user.getString("school_district"));
	}

	/** The drift states above; one operation at a time. */
	static synchronized JSONObject operate(StubServer server, StubServer.Request r) throws Exception {
		Store store = server.store;
		JSONObject book = store.find("books", "book_id", r.param("bp_id"));
		JSONObject user = store.find("users", "user_no", r.param("user_no"));
		if (book == null || user == null || !listed(book)) {
			return StubServer.status("INVALID");
		}
		String me = user.getString("user_no"), status = book.getString("drift_status"), want = r.param("drift_status");
		String reason = r.param("driftbook_remark");
		JSONObject owner = store.find("users", "user_no", book.getString("user_no"));
		boolean docked = book.getString("cur_user_no").equals(owner.getString("user_no"));
		JSONObject deal = null;
		for (JSONObject row : store.where("drifts", "bp_id", book.getString("book_id"))) {
			if ("1".equals(row.getString("drift_result"))) {
				deal = row;
			}
		}
		JSONObject applicant = deal == null ? null : store.find("users", "user_no", deal.getString("bd_user_no"));
		String next = null;
		if (me.equals(owner.getString("user_no"))) {
			if ("1".equals(book.getString("book_type"))) {
				if ("5".equals(status) && "4".equals(want) || "4".equals(status) && "5".equals(want)) {
					next = want;
				}
			} else if ("1".equals(status) && "4".equals(want)) {
				next = "4";
			} else if ("2".equals(status) && "3".equals(want)) {
				next = "3";
				event(deal, "书主同意了");
				tip(store, book, owner, applicant, "同意" + (buy(book) ? "卖" : "借") + "给你《" + book.getString("book_name")
						+ "》，取书后请拍照确认", "4");
			} else if (("2".equals(status) || "3".equals(status)) && "4".equals(want)) {
				next = "4";
				pay(store, applicant, deal.getString("pay_field"), deal.getDouble("pay_amount"),
						"退回《" + book.getString("book_name") + "》");
				end(store, deal, "3", reason, owner, "书主拒绝");
			} else if ("6".equals(status) && "4".equals(want)) {
				next = "4";
				holder(book, owner);
				end(store, deal, "1", "", owner, "书主确认收到还书");
			} else if ("4".equals(status) && docked && ("1".equals(want) || "0".equals(want))) {
				next = want;
				if ("0".equals(want)) {
					book.put("owner_status", "0");
				}
			}
		} else if (deal != null && me.equals(deal.getString("bd_user_no"))) {
			if (("2".equals(status) || "3".equals(status)) && "1".equals(want)) {
				next = "1";
				pay(store, user, deal.getString("pay_field"), deal.getDouble("pay_amount"),
						"退回《" + book.getString("book_name") + "》");
				end(store, deal, "4", reason, user, "取消");
			} else if ("3".equals(status) && "4".equals(want)) {
				next = "4";
				pay(store, owner, deal.getString("pay_field"), deal.getDouble("pay_amount"),
						(buy(book) ? "卖出《" : "漂出《") + book.getString("book_name") + "》");
				holder(book, user);
				deal.put("received_time", String.valueOf(System.currentTimeMillis())).put("driftbook_remark", reason)
						.put("driftbook_img_url", image(server, r.param("driftbook_img")));
				event(deal, "确认收到书");
				if (!reason.isEmpty() || !deal.getString("driftbook_img_url").isEmpty()) {
					addRemark(store, book.getString("book_id"), user, "1", reason, deal.getString("driftbook_img_url"));
				}
				if ("1".equals(book.getString("fee_type"))) {
					deal.put("drift_result", "2").put("msg_type", "1");
				}
			} else if ("4".equals(status) && !docked && "0".equals(book.getString("fee_type")) && "6".equals(want)) {
				next = "6";
				event(deal, "申请还书");
			}
		} else if (deal == null && "0".equals(book.getString("book_type")) && "1".equals(status) && "2".equals(want)) {
			boolean buy = "1".equals(book.getString("fee_type"));
			double amount = buy ? book.getDouble("book_current_price") : 1;
			String what = (buy ? "购买《" : "借入《") + book.getString("book_name") + "》";
			if (!pay(store, user, buy ? "user_cash" : "book_currency", -amount, what)) {
				return StubServer.status(buy ? "NOTCASH" : "NOTCURRENCY");
			}
			next = "2";
			deal = new JSONObject().put("bt_id", store.nextId()).put("bp_id", book.getString("book_id"))
					.put("bd_user_no", me).put("bd_user_name", user.getString("user_nickname"))
					.put("fee_type", book.getString("fee_type")).put("pay_field", buy ? "user_cash" : "book_currency")
					.put("pay_amount", amount).put("drift_result", "1").put("msg_type", "")
					.put("add_time", String.valueOf(System.currentTimeMillis())).put("events", new JSONArray());
			event(deal, buy ? "申请买入" : "申请借入");
			store.table("drifts").add(deal);
			tip(store, book, user, owner, (buy ? "想买你的《" : "想借你的《") + book.getString("book_name") + "》", "3");
		} else if ("0".equals(want)) {
			for (JSONObject row : store.where("drifts", "bp_id", book.getString("book_id"))) {
				if (me.equals(row.getString("bd_user_no")) && "2".equals(row.getString("drift_result"))) {
					row.put("hidden", true);
					next = "0";
				}
			}
			if (next != null) {
				return StubServer.right().put("bp_id", book.getString("book_id")).put("bt_id", "").put("drift_status", next)
						.put("cur_user_no", book.getString("cur_user_no"));
			}
		}
		if (next == null) {
			return StubServer.status("INVALID");
		}
		book.put("drift_status", next);
		if (deal != null && "1".equals(deal.getString("drift_result"))) {
			deal.put("status", next);
		}
		String btId = !r.param("bt_id").isEmpty() ? r.param("bt_id") : deal == null ? "" : deal.getString("bt_id");
		return StubServer.right().put("bp_id", book.getString("book_id")).put("bt_id", btId)
				.put("drift_status", next).put("cur_user_no", book.getString("cur_user_no"));
	}

	static boolean buy(JSONObject book) {
		return "1".equals(book.optString("fee_type"));
	}

	/** A tip message (see ChatApi) to the other side, asking for the step operate_status. */
	static void tip(Store store, JSONObject book, JSONObject from, JSONObject to, String text, String step)
			throws JSONException {
		store.table("tips").add(new JSONObject().put("bt_id", store.nextId()).put("bp_id", book.getString("book_id"))
				.put("from_hx", from.getString("user_no")).put("from_user_no", from.getString("user_no"))
				.put("from_user_name", from.getString("user_nickname")).put("to_user", to.getString("user_no"))
				.put("msg", from.getString("user_nickname") + text).put("book_name", book.getString("book_name"))
				.put("book_image_url", book.getString("book_image_url")).put("operate_status", step).put("is_do", "0")
				.put("time_stamp", String.valueOf(System.currentTimeMillis())));
	}

	/** Ends the open record: msg_type 1 done, 3 refused, 4 cancelled; a reason becomes a remark. */
	static void end(Store store, JSONObject deal, String msgType, String reason, JSONObject by, String text)
			throws JSONException {
		deal.put("drift_result", "2").put("msg_type", msgType).put("status", "");
		event(deal, reason.isEmpty() ? text : text + "：" + reason);
		if (!reason.isEmpty()) {
			deal.put("driftbook_remark", reason);
			addRemark(store, deal.getString("bp_id"), by, msgType, reason, "");
		}
	}

	/**
	 * A confirmation photo (the app sends it as Base64 text, or the key it uploaded it under with a remark
	 * token, see MyBooksApi), stored and served back; "" when none.
	 */
	static String image(StubServer server, String data) {
		if (data.isEmpty()) {
			return "";
		}
		if (server.store.files.containsKey(data)) {
			return server.base() + "/files/" + data;
		}
		String key = server.store.randomKey(16);
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			bytes = data.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
		}
		server.store.files.put(key, bytes);
		return server.base() + "/files/" + key;
	}
}
