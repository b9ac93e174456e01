// Part of the stand-in backend (see StubServer): the endpoints of my lent, borrowed and requested books, my orders, my collection.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * Built on BookApi's drift-book model ("books", "drifts", "collections") and OrderApi's "orders". The lists are
 * the user's view of them: the books they lend or sell with the open drift record's applicant (bd_user_*),
 * their drift records as applicant, their want-books (book_type 1), their collections and orders.
 * Orders: order_status 0 unpaid, 1 paid, 2 confirmed by the shop, 3 out of stock (refunded), 4 received,
 * 5 cancelled, 6 being delivered, 7 cancelling (refund pending); the shop's steps are the shop's, the user
 * cancels a paid order (1 -> 7) and confirms a delivered one (6 -> 4). "logistics" on an order: its events
 * [key_time, value_content] after the submission.
 */
class MyBooksApi {

	static final int PAGE_SIZE = 10;

	static void register(StubServer server) {
		Store store = server.store;

		// the owner's lent (fee_type 0) or sold (1) books, newest first
		server.on("book_c/book_getOutBorrowBuy", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject book : BookApi.sorted(store.where("books", "user_no", r.param("user_no")), "")) {
				if (BookApi.listed(book) && "0".equals(book.optString("book_type"))
						&& r.param("fee_type").equals(book.optString("fee_type"))) {
					JSONObject deal = openDeal(store, book.getString("book_id"));
					rows.add(new JSONObject(book.toString()).put("bd_user_no", deal == null ? "" : deal.getString("bd_user_no"))
							.put("bd_user_name", deal == null ? "" : deal.getString("bd_user_name"))
							.put("borrowed_length", borrowedDays(deal)));
				}
			}
			return StubServer.page(rows, r.intParam("page", 0), PAGE_SIZE);
		});

		// the user's drift records as applicant (fee_type 0 borrowed, 1 bought), newest first; an ended record
		// is drift_status 1 (nothing more to do but chat)
		server.on("book_c/book_getBorrowBuyIn", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject deal : store.where("drifts", "bd_user_no", r.param("user_no"))) {
				JSONObject book = store.find("books", "book_id", deal.getString("bp_id"));
				if (deal.optBoolean("hidden") || book == null || !r.param("fee_type").equals(deal.optString("fee_type"))) {
					continue;
				}
				boolean open = "1".equals(deal.getString("drift_result"));
				rows.add(0, new JSONObject(book.toString()).put("drift_status", open ? deal.getString("status") : "1")
						.put("drift_result", deal.getString("drift_result")).put("msg_type", deal.optString("msg_type"))
						.put("driftbook_remark", deal.optString("driftbook_remark")).put("borrowed_length", borrowedDays(deal)));
			}
			return StubServer.page(rows, r.intParam("page", 0), PAGE_SIZE);
		});

		// the user's want-books (fee_type 0 borrow, 1 buy), with how many listed books of others match them
		server.on("book_c/book_getNeedDriftV3", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject want : BookApi.sorted(store.where("books", "user_no", r.param("user_no")), "")) {
				if (BookApi.listed(want) && "1".equals(want.optString("book_type"))
						&& r.param("fee_type").equals(want.optString("fee_type"))) {
					int matches = 0;
					for (JSONObject book : store.where("books", "book_isbn", want.getString("book_isbn"))) {
						if (BookApi.listed(book) && "0".equals(book.optString("book_type")) && "1".equals(book.optString("drift_status"))
								&& want.getString("fee_type").equals(book.optString("fee_type"))) {
							matches++;
						}
					}
					rows.add(new JSONObject(want.toString()).put("match_num", matches).put("push_num", matches)
							.put("add_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date(want.getLong("drift_time")))));
				}
			}
			return StubServer.page(rows, r.intParam("page", 0), PAGE_SIZE);
		});

		// stop (4) or ask again (5): the want-book's step of BookApi's model
		server.on("book_c/book_operateNeedDriftV3", r -> BookApi.operate(server, r));

		// a want-book is deleted once stopped
		server.on("book_c/book_delNeedDrift", r -> {
			JSONObject want = store.find("books", "book_id", r.param("bp_id"));
			if (want == null || !BookApi.listed(want) || !"1".equals(want.optString("book_type"))
					|| !r.param("user_no").equals(want.optString("user_no"))) {
				return StubServer.status("NOTEXIST");
			}
			if ("5".equals(want.getString("drift_status"))) {
				return StubServer.status("NOTALLOW");
			}
			want.put("owner_status", "0");
			return StubServer.right();
		});

		// the photo of a confirmation remark: its key and upload token (BookApi takes the key as driftbook_img)
		server.on("book_c/book_getRemarktoken", r -> {
			if (store.find("users", "user_no", r.param("user_no")) == null || store.find("books", "book_id", r.param("bp_id")) == null) {
				return StubServer.status("ERROR");
			}
			return StubServer.right().put("file_name", "remark_" + store.randomKey(16))
					.put("file_token", FileApi.token(store, (url, upload) -> { }));
		});

		// the user's collections, newest first: drift books by book_id, store books by ISBN
		server.on("users_c/user_getCollect", r -> {
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject collected : store.where("collections", "user_no", r.param("user_no"))) {
				boolean official = "2".equals(collected.optString("collect_type"));
				JSONObject book = official ? store.find("store_books", "book_isbn", collected.optString("book_isbn"))
						: store.find("books", "book_id", collected.optString("book_id"));
				if (book != null) {
					JSONObject row = new JSONObject(book.toString()).put("collection_time",
							new SimpleDateFormat("yyyy-MM-dd").format(new Date(collected.getLong("add_time"))));
					if (official) {
						row.put("exist_text", "1".equals(book.optString("is_exsit_goods")) ? "有货" : "缺货")
								.put("is_group_buy", user != null && OrderApi.groupBuyRunning(store, user) ? 1 : 0);
					}
					rows.add(0, row);
				}
			}
			return StubServer.page(rows, r.intParam("page", 0), PAGE_SIZE);
		});

		// ---- the old book hub ----

		// books others in the user's school lend or sell (book_getOutBook), or want (book_getInBook), newest first
		server.on("book_c/book_getOutBook", r -> hubList(store, r, "0"));
		server.on("book_c/book_getInBook", r -> hubList(store, r, "1"));

		// applying for the class-buy of the user's own class (book_applyGroupBuyV2 is the form with a class)
		server.on("book_c/book_applyGroupBuy", r -> {
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			if (user == null) {
				return StubServer.status("FAIL").put("detail", "用户不存在");
			}
			if (!"1".equals(user.optString("is_certificated"))) {
				return StubServer.status("NOTCERT");
			}
			JSONObject application = new JSONObject().put("school_sn", user.getString("school_sn"))
					.put("user_no", user.getString("user_no")).put("apply_grade", user.optString("grade"))
					.put("apply_institute", user.optString("institute")).put("apply_major", user.optString("major"))
					.put("apply_class", user.optString("user_class"));
			for (JSONObject row : store.where("classbuy_applications", "school_sn", user.getString("school_sn"))) {
				if (row.optString("apply_grade").equals(application.getString("apply_grade"))
						&& row.optString("apply_major").equals(application.getString("apply_major"))
						&& row.optString("apply_class").equals(application.getString("apply_class"))) {
					return StubServer.status("EXIST").put("detail", "你的班级已经申请过了");
				}
			}
			store.table("classbuy_applications").add(application);
			return StubServer.right();
		});

		// ---- orders ----

		// the return rules that returning a borrowed book links to
		server.on("piaoshu1/web/return_rules.html", r -> HomeApi.page("还书攻略",
				"<p>和书主约好时间地点当面还书，点“还书”后等书主确认收到。</p>"));

		server.on("book_c/book_getOrder", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject order : store.where("orders", "user_no", r.param("user_no"))) {
				rows.add(0, new JSONObject(order.toString()).put("book_pubdate", order.optString("book_pubdate")));
			}
			return StubServer.page(rows, r.intParam("page", 0), PAGE_SIZE);
		});

		server.on("book_c/book_getOrderDetail", r -> {
			JSONObject order = order(store, r);
			if (order == null) {
				return StubServer.status("NOTEXIST");
			}
			JSONArray list = new JSONArray().put(new JSONObject().put("key_time", order.getString("add_time"))
					.put("value_content", "订单已提交"));
			JSONArray logistics = order.optJSONArray("logistics");
			for (int i = 0; logistics != null && i < logistics.length(); i++) {
				list.put(logistics.get(i));
			}
			JSONObject reply = StubServer.right().put("list", list);
			for (String field : new String[] { "add_time", "book_name", "order_totalprice", "order_quantity", "book_image_url",
					"user_addr" }) {
				reply.put(field, order.getString(field));
			}
			return reply;
		});

		server.on("book_c/book_cancelOrder", r -> {
			JSONObject reply = step(store, r, "1", "7", "申请取消订单，书款将退回钱包");
			return "RIGHT".equals(reply.getString("status"))
					? reply.put("refund_content", "取消申请已提交，书款将在3个工作日内退回你的钱包") : reply;
		});
		server.on("book_c/book_confirmReceive", r -> step(store, r, "6", "4", "已确认收货"));
	}

	/** Others' listed books of this book_type and fee_type in the user's school (want-books while asking). */
	static JSONObject hubList(Store store, StubServer.Request r, String bookType) throws JSONException {
		JSONObject user = store.find("users", "user_no", r.param("user_no"));
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject book : store.table("books")) {
			if (user != null && BookApi.listed(book) && bookType.equals(book.optString("book_type"))
					&& r.param("fee_type").equals(book.optString("fee_type"))
					&& user.getString("school_sn").equals(book.optString("school_sn"))
					&& !user.getString("user_no").equals(book.optString("user_no"))
					&& ("0".equals(bookType) || "5".equals(book.optString("drift_status")))) {
				rows.add(book);
			}
		}
		return BookApi.page(BookApi.sorted(rows, ""), r.intParam("page", 0), PAGE_SIZE);
	}

	/** The book's open drift record, or null. */
	static JSONObject openDeal(Store store, String bpId) {
		for (JSONObject deal : store.where("drifts", "bp_id", bpId)) {
			if ("1".equals(deal.optString("drift_result"))) {
				return deal;
			}
		}
		return null;
	}

	/** Whole days the applicant has had the book, while the record is open. */
	static int borrowedDays(JSONObject deal) {
		if (deal == null || !deal.has("received_time") || !"1".equals(deal.optString("drift_result"))) {
			return 0;
		}
		return (int) ((System.currentTimeMillis() - Long.parseLong(deal.optString("received_time"))) / 86400000L);
	}

	static JSONObject order(Store store, StubServer.Request r) {
		JSONObject order = store.find("orders", "bo_id", r.param("bo_id"));
		return order != null && r.param("user_no").equals(order.optString("user_no")) ? order : null;
	}

	/** The user's order goes from one status to the next, noted in its logistics. */
	static synchronized JSONObject step(Store store, StubServer.Request r, String from, String to, String event)
			throws JSONException {
		JSONObject order = order(store, r);
		if (order == null) {
			return StubServer.status("NOTEXIST");
		}
		if (!from.equals(order.optString("order_status"))) {
			return StubServer.status("INVALID");
		}
		if (!order.has("logistics")) {
			order.put("logistics", new JSONArray());
		}
		order.put("order_status", to).getJSONArray("logistics").put(new JSONObject()
				.put("key_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())).put("value_content", event));
		return StubServer.right();
	}
}
