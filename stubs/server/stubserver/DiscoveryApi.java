// Part of the stand-in backend (see StubServer): the endpoints of book discovery with comments, the daily question.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

class DiscoveryApi {

	static void register(StubServer server) {
		Store store = server.store;

		// ---- recommended books ("recommend_books"), their comments, likes and recommendations ----

		server.on("book_recommend_c/recommend_getBook", r -> {
			List<JSONObject> books = store.table("recommend_books");
			return StubServer.right().put("list", new JSONArray(summaries(store, books.subList(0, Math.min(2, books.size())))));
		});

		server.on("book_recommend_c/recommend_getMoreBook", r ->
				StubServer.page(summaries(store, store.table("recommend_books")), r.intParam("page", 0), 6));

		server.on("book_recommend_c/recommend_getBookDetail", r -> {
			JSONObject book = store.find("recommend_books", "br_id", r.param("br_id"));
			if (book == null) {
				return StubServer.status("ERROR");
			}
			JSONObject reply = StubServer.right();
			for (String key : new String[] { "book_name", "book_author", "book_image_url", "book_isbn", "book_brief",
					"author_brief", "recommend_word", "user_brief" }) {
				reply.put(key, book.optString(key));
			}
			JSONObject by = user(store, book.optString("user_no"));
			JSONObject school = store.find("schools", "school_sn", by.optString("school_sn"));
			reply.put("recommend_num", book.getInt("recommend_num")).put("user_name", by.optString("user_nickname"))
					.put("user_major", by.optString("major"))
					.put("school_name", school == null ? "" : school.optString("school_name"))
					.put("is_recommend", votedBy(store, "recommendations", "br_id", book.getString("br_id"), r.param("user_no")) ? 1 : 0);
			List<JSONObject> comments = bookComments(store, book.getString("br_id"), r.param("user_no"));
			reply.put("list_comment_num", comments.size())
					.put("list_comment", new JSONArray(comments.subList(0, Math.min(5, comments.size()))));
			JSONArray more = new JSONArray();
			for (JSONObject other : store.table("recommend_books")) {
				if (other != book) {
					more.put(new JSONObject().put("more_book_image_url", other.optString("book_image_url"))
							.put("more_book_name", other.optString("book_name")).put("more_br_id", other.getString("br_id")));
				}
			}
			return reply.put("list_more", more);
		});

		server.on("book_recommend_c/recommend_getComment", r -> {
			if (store.find("recommend_books", "br_id", r.param("br_id")) == null) {
				return StubServer.status("ERROR");
			}
			return StubServer.page(bookComments(store, r.param("br_id"), r.param("user_no")), r.intParam("page", 0), 5);
		});

		server.on("book_recommend_c/recommend_countQuantity", r -> {
			JSONObject book = store.find("recommend_books", "br_id", r.param("br_id"));
			if (book == null || store.find("users", "user_no", r.param("user_no")) == null) {
				return StubServer.status("ERROR");
			}
			int change = vote(store, "recommendations", "br_id", book.getString("br_id"), r.param("user_no"),
					"1".equals(r.param("is_recommend")));
			if (change == 0) {
				return StubServer.status("ERROR");
			}
			book.put("recommend_num", book.getInt("recommend_num") + change);
			return StubServer.right().put("recommend_num", book.getInt("recommend_num"));
		});

		server.on("book_recommend_c/recommend_doCommentUp", r -> {
			JSONObject comment = store.find("recommend_comments", "brc_id", r.param("brc_id"));
			if (comment == null || store.find("users", "user_no", r.param("user_no")) == null) {
				return StubServer.status("ERROR");
			}
			int change = vote(store, "recommend_comment_ups", "brc_id", comment.getString("brc_id"), r.param("user_no"),
					"1".equals(r.param("is_up")));
			if (change == 0) {
				return StubServer.status("ERROR");
			}
			comment.put("up_num", comment.getInt("up_num") + change);
			return StubServer.right().put("up_num", comment.getInt("up_num"));
		});

		server.on("book_recommend_c/recommend_doComment", r -> {
			if (store.find("recommend_books", "br_id", r.param("br_id")) == null
					|| store.find("users", "user_no", r.param("user_no")) == null || r.param("brc_content").trim().isEmpty()) {
				return StubServer.status("ERROR");
			}
			if (!r.param("brc_sn").isEmpty() && store.find("recommend_comments", "brc_sn", r.param("brc_sn")) != null) {
				return StubServer.status("ISEXSIT");
			}
			store.table("recommend_comments").add(new JSONObject().put("brc_id", store.nextId()).put("br_id", r.param("br_id"))
					.put("user_no", r.param("user_no")).put("comment_type", r.param("comment_type"))
					.put("brc_content", r.param("brc_content")).put("brc_sn", r.param("brc_sn")).put("add_time", now())
					.put("up_num", 0));
			return StubServer.right();
		});

		// ---- the daily question ("daily_questions"; the newest row is today's), answers, votes, comments ----

		server.on("daily_question_c/daily_getDetail", r -> {
			List<JSONObject> questions = store.table("daily_questions");
			if (questions.isEmpty() || store.find("users", "user_no", r.param("user_no")) == null) {
				return StubServer.status("EMPTY");
			}
			JSONObject reply = StubServer.right();
			JSONObject question = question(store, questions.get(questions.size() - 1), r.param("user_no"));
			for (Iterator<String> keys = question.keys(); keys.hasNext(); ) {
				String key = keys.next();
				reply.put(key, question.get(key));
			}
			return reply;
		});

		server.on("daily_question_c/daily_getHistory", r -> {
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject question : store.table("daily_questions")) {
				rows.add(question(store, question, r.param("user_no")));
			}
			Collections.reverse(rows);
			return StubServer.page(rows, r.intParam("page", 0), 10);
		});

		server.on("daily_question_c/daily_doAnswer", r -> {
			JSONObject question = store.find("daily_questions", "dq_id", r.param("dq_id"));
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			if (question == null || user == null || !r.param("select_option").matches("[ABCD]")) {
				return StubServer.status("ERROR");
			}
			if (answerOf(store, question.getString("dq_id"), user.getString("user_no")) != null) {
				return StubServer.status("ISEXSIT");
			}
			store.table("daily_answers").add(new JSONObject().put("dq_id", question.getString("dq_id"))
					.put("user_no", user.getString("user_no")).put("select_option", r.param("select_option")));
			// a right answer earns one book coin
			if (question.getString("right_answer").equals(r.param("select_option"))) {
				user.put("book_currency", String.valueOf(Integer.parseInt(user.optString("book_currency", "0")) + 1));
			}
			return StubServer.right();
		});

		server.on("daily_question_c/daily_doUpDown", r -> {
			JSONObject question = store.find("daily_questions", "dq_id", r.param("dq_id"));
			String updown = r.param("updown");
			if (question == null || store.find("users", "user_no", r.param("user_no")) == null || !updown.matches("[012]")) {
				return StubServer.status("ERROR");
			}
			String before = voteOf(store, question.getString("dq_id"), r.param("user_no"));
			if (before.equals(updown)) {
				return StubServer.status("ERROR");
			}
			for (JSONObject vote : store.where("daily_votes", "dq_id", question.getString("dq_id"))) {
				if (vote.getString("user_no").equals(r.param("user_no"))) {
					store.table("daily_votes").remove(vote);
				}
			}
			if (!"0".equals(updown)) {
				store.table("daily_votes").add(new JSONObject().put("dq_id", question.getString("dq_id"))
						.put("user_no", r.param("user_no")).put("updown", updown));
			}
			count(question, before, -1);
			count(question, updown, 1);
			return StubServer.right();
		});

		server.on("daily_question_c/daily_getComment", r -> {
			if (store.find("daily_questions", "dq_id", r.param("dq_id")) == null) {
				return StubServer.status("ERROR");
			}
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject comment : store.where("daily_comments", "dq_id", r.param("dq_id"))) {
				JSONObject by = user(store, comment.getString("user_no"));
				// the app loads every comment avatar as an address, so a user without one gets the default avatar's
				String avatar = by.optString("user_avatar").isEmpty() ? server.base() + "/files/default_avatar.png"
						: by.optString("user_avatar");
				rows.add(0, new JSONObject().put("dc_content", comment.getString("dc_content"))
						.put("user_name", by.optString("user_nickname")).put("user_avatar", avatar)
						.put("add_time", comment.getString("add_time")));
			}
			return StubServer.page(rows, r.intParam("page", 0), 20);
		});

		server.on("daily_question_c/daily_doComment", r -> {
			if (store.find("daily_questions", "dq_id", r.param("dq_id")) == null
					|| store.find("users", "user_no", r.param("user_no")) == null || r.param("dc_content").trim().isEmpty()) {
				return StubServer.status("ERROR");
			}
			if (!r.param("dc_sn").isEmpty() && store.find("daily_comments", "dc_sn", r.param("dc_sn")) != null) {
				return StubServer.status("ISEXSIT");
			}
			store.table("daily_comments").add(new JSONObject().put("dq_id", r.param("dq_id")).put("user_no", r.param("user_no"))
					.put("dc_content", r.param("dc_content")).put("dc_sn", r.param("dc_sn")).put("add_time", now()));
			return StubServer.right();
		});

		// the question shared as an image: a token for the upload cloud; the uploaded image is kept as a share
		server.on("daily_question_c/daily_shareToken", r -> {
			String userNo = r.param("user_no");
			if (store.find("users", "user_no", userNo) == null) {
				return StubServer.status("ERROR");
			}
			String token = FileApi.token(store, (url, upload) ->
					store.table("daily_shares").add(new JSONObject().put("user_no", userNo).put("file_url", url)));
			return StubServer.right().put("file_name", "daily_share_" + store.randomKey(12) + ".jpg").put("file_token", token)
					.put("domain_url", server.base() + "/files/");
		});
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	/** The user row, or an empty one for an unknown user. */
	private static JSONObject user(Store store, String userNo) {
		JSONObject user = store.find("users", "user_no", userNo);
		return user == null ? new JSONObject() : user;
	}

	/** Books as the lists show them: counts as strings. */
	private static List<JSONObject> summaries(Store store, List<JSONObject> books) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject book : books) {
			rows.add(new JSONObject().put("br_id", book.getString("br_id")).put("book_name", book.optString("book_name"))
					.put("book_image_url", book.optString("book_image_url"))
					.put("recommend_num", String.valueOf(book.getInt("recommend_num")))
					.put("comment_num", String.valueOf(store.where("recommend_comments", "br_id", book.getString("br_id")).size())));
		}
		return rows;
	}

	/** A book's comments, newest first, as the app reads them for this user. */
	private static List<JSONObject> bookComments(Store store, String brId, String userNo) throws Exception {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject comment : store.where("recommend_comments", "br_id", brId)) {
			JSONObject by = user(store, comment.getString("user_no"));
			rows.add(0, new JSONObject().put("brc_id", comment.getString("brc_id")).put("user_name", by.optString("user_nickname"))
					.put("user_avatar", by.optString("user_avatar")).put("school_district", by.optString("school_district"))
					.put("comment_type", comment.optString("comment_type")).put("brc_content", comment.getString("brc_content"))
					.put("add_time", comment.getString("add_time")).put("up_num", comment.getInt("up_num"))
					.put("is_updown", votedBy(store, "recommend_comment_ups", "brc_id", comment.getString("brc_id"), userNo) ? 1 : 0));
		}
		return rows;
	}

	private static boolean votedBy(Store store, String table, String field, String id, String userNo) {
		for (JSONObject row : store.where(table, field, id)) {
			if (row.optString("user_no").equals(userNo)) {
				return true;
			}
		}
		return false;
	}

	/** Adds (on) or removes a user's mark; returns the change in count: 1, -1, or 0 when there was nothing to do. */
	private static int vote(Store store, String table, String field, String id, String userNo, boolean on) throws Exception {
		if (votedBy(store, table, field, id, userNo) == on) {
			return 0;
		}
		if (on) {
			store.table(table).add(new JSONObject().put(field, id).put("user_no", userNo));
			return 1;
		}
		for (JSONObject row : store.where(table, field, id)) {
			if (row.optString("user_no").equals(userNo)) {
				store.table(table).remove(row);
			}
		}
		return -1;
	}

	private static JSONObject answerOf(Store store, String dqId, String userNo) {
		for (JSONObject answer : store.where("daily_answers", "dq_id", dqId)) {
			if (answer.optString("user_no").equals(userNo)) {
				return answer;
			}
		}
		return null;
	}

	/** "1" liked, "2" disliked, "0" no vote. */
	private static String voteOf(Store store, String dqId, String userNo) {
		for (JSONObject vote : store.where("daily_votes", "dq_id", dqId)) {
			if (vote.optString("user_no").equals(userNo)) {
				return vote.optString("updown");
			}
		}
		return "0";
	}

	private static void count(JSONObject question, String updown, int change) throws Exception {
		String field = "1".equals(updown) ? "up_count" : "2".equals(updown) ? "down_count" : null;
		if (field != null) {
			question.put(field, question.getInt(field) + change);
		}
	}

	/** A question as the app reads it (counts as strings) with this user's vote and answer. */
	private static JSONObject question(Store store, JSONObject question, String userNo) throws Exception {
		JSONObject row = new JSONObject();
		for (String key : new String[] { "dq_id", "dq_title", "dq_content", "option_a", "option_b", "option_c", "option_d",
				"right_answer", "answer_explain" }) {
			row.put(key, question.optString(key));
		}
		JSONObject answer = answerOf(store, question.getString("dq_id"), userNo);
		return row.put("up_count", String.valueOf(question.getInt("up_count")))
				.put("down_count", String.valueOf(question.getInt("down_count")))
				.put("comment_count", String.valueOf(store.where("daily_comments", "dq_id", question.getString("dq_id")).size()))
				.put("updown", voteOf(store, question.getString("dq_id"), userNo)).put("is_select", answer == null ? "0" : "1")
				.put("select_option", answer == null ? "" : answer.getString("select_option"));
	}
}
