// Part of the stand-in backend (see StubServer): the endpoints of publishing a book.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/*
 * A published book goes into BookApi's "books" table (see the drift-book model there) with every field its
 * parsers read, plus b_sn (the app's serial of the post, which ties a photo uploaded later to it),
 * driftbook_remark and, for an answer to a request, to_bp_id and to_user_no.
 */
class PublishApi {

	static void register(StubServer server) {
		Store store = server.store;

		// what is known of a book by its ISBN: the store's copy, else a drift book's
		server.on("book_c/book_searchISBN", r -> {
			JSONObject book = store.find("store_books", "book_isbn", r.param("book_isbn").trim());
			if (book == null) {
				book = store.find("books", "book_isbn", r.param("book_isbn").trim());
			}
			if (book == null) {
				return StubServer.status("EMPTY");
			}
			return StubServer.right().put("book_name", book.getString("book_name"))
					.put("book_author", book.getString("book_author")).put("book_publisher", book.getString("book_publisher"))
					.put("book_pubdate", book.getString("book_pubdate"))
					.put("book_image_tip_url", book.getString("book_image_url"))
					.put("book_original_price", book.getString("book_original_price"));
		});

		// how far a book may drift: one of the school's campuses, or the whole school
		server.on("book_c/book_getDriftScope", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject campus : store.where("campuses", "school_sn", r.param("school_sn"))) {
				list.put(new JSONObject().put("drift_scope", campus.getString("school_district")));
			}
			if (list.length() == 0) {
				return StubServer.status("ERROR");
			}
			return StubServer.right().put("list", list.put(new JSONObject().put("drift_scope", "全校")));
		});

		// an upload token for the photo of the post b_sn; the photo becomes that book's image
		server.on("book_c/book_getImgtoken", r -> {
			String bSn = r.param("b_sn");
			String token = FileApi.token(store, (url, upload) -> {
				JSONObject book = store.find("books", "b_sn", bSn);
				if (book != null) {
					book.put("is_exsit_image", "1").put("book_image_url", url);
				}
			});
			return StubServer.right().put("file_name", "book_" + bSn + "_" + store.randomKey(6)).put("file_token", token);
		});

		server.on("book_c/book_addV3", r -> {
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			String bookType = r.param("book_type"), feeType = r.param("fee_type");
			if (user == null || r.param("book_name").trim().isEmpty() || r.param("drift_scope").isEmpty()
					|| !bookType.matches("[01]") || !feeType.matches("[01]")) {
				return StubServer.status("ERROR");
			}
			JSONObject wanted = null;
			if (!r.param("to_bp_id").isEmpty()) {
				wanted = store.find("books", "book_id", r.param("to_bp_id"));
				if (wanted == null || !BookApi.listed(wanted) || !"1".equals(wanted.getString("book_type"))
						|| !wanted.getString("user_no").equals(r.param("to_user_no")) || !"0".equals(bookType)) {
					return StubServer.status("INVALID");
				}
			}
			JSONObject book = new JSONObject().put("book_id", store.nextId()).put("b_sn", r.param("b_sn"))
					.put("book_type", bookType).put("fee_type", feeType);
			for (String field : new String[] { "book_name", "book_author", "book_isbn", "book_publisher", "book_pubdate",
					"book_image_url", "drift_scope", "book_newold", "driftbook_remark", "to_bp_id", "to_user_no" }) {
				book.put(field, r.param(field).trim());
			}
			book.put("is_exsit_image", "1".equals(r.param("is_exsit_image")) ? "1" : "0")
					.put("user_no", user.getString("user_no")).put("user_name", user.getString("user_nickname"))
					.put("user_avatar", user.getString("user_avatar")).put("user_rank", user.getString("user_rank"))
					.put("user_gender", user.getString("gender")).put("school_sn", user.getString("school_sn"))
					.put("school_district", user.getString("school_district")).put("know_distance", "0")
					.put("time_length", number(r.param("time_length"))).put("drift_status", "0".equals(bookType) ? "1" : "5")
					.put("owner_status", "1").put("drift_time", String.valueOf(System.currentTimeMillis()))
					.put("book_original_price", number(r.param("book_original_price")))
					.put("book_current_price", number(r.param("book_current_price"))).put("is_exsit_goods", "1")
					.put("book_group_price", "0").put("is_group_buy", "0").put("is_tips", "0");
			BookApi.holder(book, user);
			store.table("books").add(book);
			if (wanted != null) {
				BookApi.tip(store, book, user, store.find("users", "user_no", wanted.getString("user_no")),
						"有你想" + ("1".equals(feeType) ? "买" : "借") + "的《" + book.getString("book_name") + "》", "2");
			}
			return StubServer.right().put("bp_id", book.getString("book_id"));
		});

		// BookPublishActivity: the school's listed drift books to publish one like them (all when no keyword)
		server.on("book_c/book_publishSearch", r -> {
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject book : store.table("books")) {
				if (user != null && BookApi.listed(book) && user.getString("school_sn").equals(book.optString("school_sn"))
						&& (r.param("book_info").trim().isEmpty() || BookApi.matches(book, r.param("book_info")))) {
					rows.add(book);
				}
			}
			return BookApi.page(BookApi.sorted(rows, ""), r.intParam("page", 0), BookApi.PAGE_SIZE);
		});
	}

	/** A price or a number of days as the parsers read it: "0" when none was given. */
	private static String number(String value) {
		return value.trim().matches("\\d+(\\.\\d+)?") ? value.trim() : "0";
	}
}
