// Part of the stand-in backend (see StubServer): the endpoints of the main screen and its tabs, settings, usage tips, ranks, the home popup.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.imageio.ImageIO;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

class HomeApi {

	/** Book currency one daily sign-in adds. */
	static final int SIGN_CURRENCY = 5;

	static void register(StubServer server) {
		Store store = server.store;

		// the newest drift books of the user's school, by kind (book_type, fee_type), newest first
		server.on("homepage_c/homepage_getNewList", r -> {
			String[] lists = { "list_outborrow", "list_outbuy", "list_inborrow", "list_inbuy" };
			JSONObject reply = StubServer.right();
			for (int kind = 0; kind < lists.length; kind++) {
				List<JSONObject> books = new ArrayList<>();
				for (JSONObject book : store.where("books", "school_sn", r.param("school_sn"))) {
					if (BookApi.listed(book) && book.optInt("book_type") == kind / 2 && book.optInt("fee_type") == kind % 2) {
						books.add(book);
					}
				}
				books.sort((a, b) -> Long.compare(b.optLong("drift_time"), a.optLong("drift_time")));
				JSONArray list = new JSONArray();
				for (JSONObject book : books.subList(0, Math.min(6, books.size()))) {
					list.put(new JSONObject(book.toString()).put("bp_id", book.getString("book_id")));
				}
				reply.put(lists[kind], list);
			}
			return reply;
		});

		// the ads of the user's school
		server.on("homepage_c/homepage_getADURL", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject ad : store.where("ads", "school_sn", r.param("school_sn"))) {
				list.put(new JSONObject().put("title", ad.getString("title"))
						.put("content_url", url(server, ad.getString("content_url")))
						.put("image_url", url(server, ad.getString("image_url"))).put("ad_type", ad.getInt("ad_type")));
			}
			return StubServer.right().put("list", list);
		});

		// the home popup: the school's current campaign
		server.on("homepage_c/homepage_getPopWindow", r -> {
			List<JSONObject> popups = store.where("popups", "school_sn", r.param("school_sn"));
			if (popups.isEmpty()) {
				return StubServer.status("ERROR");
			}
			JSONObject popup = popups.get(popups.size() - 1);
			return StubServer.right().put("content_type", popup.getInt("content_type"))
					.put("title", popup.getString("title")).put("image_url", url(server, popup.getString("image_url")))
					.put("content_url", url(server, popup.getString("content_url")));
		});

		// the pages ads and popups link to
		server.on("homepage_c/homepage_page", r -> {
			JSONObject page = store.find("pages", "id", r.param("id"));
			return page == null ? "" : page(page.getString("title"), page.getString("content"));
		});
		store.files.put("popup.png", image());

		// daily sign-in: is_sign 1 when the user signed in today
		server.on("users_c/user_chksign", r -> {
			if (store.find("users", "user_no", r.param("user_no")) == null) {
				return StubServer.status("ERROR");
			}
			return StubServer.right().put("is_sign", signedToday(store, r.param("user_no")) ? 1 : 0);
		});

		// signs in once a day; book_currency is what the sign-in added
		server.on("users_c/user_sign", r -> {
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			if (user == null) {
				return StubServer.status("ERROR");
			}
			synchronized (user) {
				if (signedToday(store, r.param("user_no"))) {
					return StubServer.status("ISEXIST");
				}
				store.table("signs").add(new JSONObject().put("user_no", r.param("user_no"))
						.put("day", LocalDate.now().toString()));
				user.put("book_currency", String.valueOf(user.optInt("book_currency") + SIGN_CURRENCY));
			}
			return StubServer.right().put("book_currency", String.valueOf(SIGN_CURRENCY));
		});

		// feedback is kept; empty content is refused
		server.on("online_service_c/online_sendSuggest", r -> {
			if (r.param("content").trim().isEmpty()) {
				return StubServer.status("ERROR");
			}
			store.table("suggestions").add(new JSONObject().put("user_no", r.param("user_no"))
					.put("us_sn", r.param("us_sn")).put("content", r.param("content")));
			return StubServer.right();
		});

		// the newest version of the app; count_url is where its download is counted
		server.on("updateapp_c/checkUpdatePhone", r -> {
			JSONArray list = new JSONArray();
			JSONObject newest = newestVersion(store);
			if (newest != null) {
				list.put(new JSONObject(newest.toString()).put("count_url", url(server, newest.getString("count_url"))));
			}
			return StubServer.right().put("list", list);
		});

		// counts a download of the newest version and answers where its package is
		server.on("updateapp_c/countDownload", r -> {
			JSONObject newest = newestVersion(store);
			if (newest == null) {
				return StubServer.status("ERROR");
			}
			synchronized (newest) {
				newest.put("download_count", newest.optInt("download_count") + 1);
			}
			return StubServer.right().put("download_url", server.base() + "/files/piaoshu.apk");
		});
		try (InputStream in = HomeApi.class.getResourceAsStream("/piaoshu.apk")) {
			store.files.put("piaoshu.apk", in.readAllBytes());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}

		// the usage tips; each links to its page here
		server.on("online_service_c/online_getUserGuide", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject guide : store.table("user_guides")) {
				list.put(new JSONObject().put("ug_id", guide.getString("ug_id"))
						.put("ug_title", guide.getString("ug_title")).put("content_url", server.base()
								+ "/index.php/online_service_c/online_guidePage?ug_id=" + guide.getString("ug_id")));
			}
			return StubServer.right().put("list", list);
		});

		server.on("online_service_c/online_guidePage", r -> {
			JSONObject guide = store.find("user_guides", "ug_id", r.param("ug_id"));
			return guide == null ? "" : page(guide.getString("ug_title"), guide.getString("content"));
		});

		// the user's rank record, a page of 10
		server.on("users_c/user_getUserRank", r -> {
			List<JSONObject> records = store.where("rank_records", "user_no", r.param("user_no"));
			return StubServer.page(records, r.intParam("page_num", 0), 10);
		});

		server.on("users_c/user_getRankExplain", r -> {
			StringBuilder rules = new StringBuilder("<ul>");
			for (JSONObject rank : store.table("ranks")) {
				rules.append("<li>").append(rank.getString("rank_name")).append("：").append(rank.getString("rule"))
						.append("</li>");
			}
			return page("等级规则", rules.append("</ul>").toString());
		});
	}

	static JSONObject newestVersion(Store store) throws JSONException {
		JSONObject newest = null;
		for (JSONObject version : store.table("app_versions")) {
			if (newest == null || version.getInt("version_code") > newest.getInt("version_code")) {
				newest = version;
			}
		}
		return newest;
	}

	/** A path of this server ("/...") as a full URL; other values as they are. */
	static String url(StubServer server, String value) {
		return value.startsWith("/") ? server.base() + value : value;
	}

	/** A small picture (the popup's). */
	static byte[] image() {
		BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x2196F3));
		g.fillRect(0, 0, 60, 80);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	static boolean signedToday(Store store, String userNo) {
		String today = LocalDate.now().toString();
		for (JSONObject sign : store.where("signs", "user_no", userNo)) {
			if (today.equals(sign.optString("day"))) {
				return true;
			}
		}
		return false;
	}

	static String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "</body></html>";
	}
}
