// Part of the stand-in backend (see StubServer): the endpoints of basket, orders, payment charges, the official store, the wallet.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Tables: "store_books" (the official store's books, shared with the store search), "store_ads" (its banners),
 * "hot_keywords" (school_sn, search_keyword); "orders" (one row per ordered book, order_status "0" unpaid);
 * "charges" (pay_sn, user_no, kind "order"/"cash", amount in cents, paid "0": no stand-in ever pays one);
 * "cash_records" (the wallet's history; a top-up is uc_status "0" until paid); "coin_records" (book coins).
 * The wallet's balance is the user's user_cash, the coins the user's book_currency.
 */
class OrderApi {

	static void register(StubServer server) {
		Store store = server.store;

		// ---- the official store ----

		server.on("book_c/book_officialADURL", r -> StubServer.right().put("list", new JSONArray(store.table("store_ads"))));

		server.on("book_c/book_getHotKeyword", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject word : store.where("hot_keywords", "school_sn", r.param("school_sn"))) {
				list.put(new JSONObject().put("search_keyword", word.getString("search_keyword")));
			}
			return StubServer.right().put("list", list);
		});

		// the recommended store books
		server.on("book_c/book_getGuessPush", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject book : store.table("store_books")) {
				list.put(new JSONObject(book.toString()).put("book_image_tip_url", book.getString("book_image_url")));
			}
			return StubServer.right().put("list", list);
		});

		// ---- basket and orders ----

		// the stock of each basket row
		server.on("book_c/book_chkProduct", r -> {
			JSONArray products = new JSONArray(r.param("productArr"));
			JSONArray list = new JSONArray();
			for (int i = 0; i < products.length(); i++) {
				String id = products.getJSONObject(i).getString("you_book_id");
				list.put(new JSONObject().put("you_book_id", id).put("you_is_exsit_goods", inStock(store, id) ? 1 : 0));
			}
			return StubServer.right().put("list", list);
		});

		server.on("book_c/book_baskettips", r -> StubServer.right()
				.put("tip", "校内配送：下单后<font color=\"#ff6600\">两天内</font>送到宿舍，货到后请确认收货。")
				.put("list", new JSONArray().put("18:00-20:00")));

		// the selected basket rows become unpaid orders under one pay_sn; the group price applies while the
		// user's class-buy is running
		server.on("book_c/book_submitOrderV2", r -> {
			JSONObject user = store.find("users", "user_no", r.param("user_no"));
			if (user == null) {
				return StubServer.status("ERROR").put("detail", "用户不存在");
			}
			JSONObject address = store.find("addresses", "uda_id", r.param("address_id"));
			if (address == null || !user.getString("user_no").equals(address.optString("user_no"))) {
				return StubServer.status("ERROR").put("detail", "请先选择配送信息");
			}
			JSONArray products = new JSONArray(r.param("productArr"));
			if (products.length() == 0) {
				return StubServer.status("ERROR").put("detail", "还没挑选东西喔");
			}
			boolean group = groupBuyRunning(store, user);
			String paySn = r.param("order_sn") + store.nextId();
			String now = now();
			List<JSONObject> orders = new ArrayList<>();
			BigDecimal total = BigDecimal.ZERO;
			for (int i = 0; i < products.length(); i++) {
				JSONObject product = products.getJSONObject(i);
				JSONObject book = store.find("store_books", "book_id", product.getString("you_book_id"));
				int quantity = product.getInt("order_quantity");
				if (book == null || !inStock(store, book.getString("book_id"))) {
					return StubServer.status("ERROR").put("detail", "您的购物车中存在缺货书籍");
				}
				if (quantity < 1) {
					return StubServer.status("ERROR").put("detail", "数量只能是正整数");
				}
				BigDecimal price = new BigDecimal(book.getString(group ? "book_group_price" : "book_current_price"));
				BigDecimal sum = price.multiply(BigDecimal.valueOf(quantity));
				total = total.add(sum);
				JSONObject order = new JSONObject().put("bo_id", store.nextId()).put("order_sn", r.param("order_sn"))
						.put("pay_sn", paySn).put("user_no", user.getString("user_no")).put("school_sn", r.param("school_sn"))
						.put("order_quantity", String.valueOf(quantity)).put("is_group_buy", group ? "1" : "0")
						.put("order_totalprice", sum.toPlainString()).put("add_time", now).put("order_status", "0")
						.put("address_id", address.getString("uda_id")).put("user_name", address.optString("user_name"))
						.put("user_tel", address.optString("user_tel")).put("user_addr", address.optString("school_district")
								+ address.optString("addr_one") + address.optString("addr_two") + address.optString("addr_three"));
				for (String field : new String[] { "book_id", "book_type", "book_name", "book_author", "book_publisher",
						"book_isbn", "book_image_url", "book_original_price", "book_current_price", "book_group_price" }) {
					order.put(field, book.getString(field));
				}
				orders.add(order);
			}
			store.table("orders").addAll(orders);
			store.table("charges").add(new JSONObject().put("pay_sn", paySn).put("user_no", user.getString("user_no"))
					.put("kind", "order").put("amount", total.movePointRight(2).intValue()).put("paid", "0"));
			return StubServer.right().put("detail", "订单提交成功").put("pay_sn", paySn).put("pay_price", total.toPlainString());
		});

		// the charge of an order, pay_price in yuan; the payment itself is the outside service's
		server.on("book_c/book_getChargeV3", r -> charge(store, r, "order"));

		// the order notes, linked from the order form, the order's detail and the page after payment
		for (String tips : new String[] { "app1/web/order_detail_tips.html", "web/order_detail_tips.html",
				"piaoshu1/web/order_detail_tips.html" }) {
			server.on(tips, r -> HomeApi.page("订单说明",
					"<p>下单后请在30分钟内付款；已付款的订单在发货前可以取消，书款退回钱包；收到书后请确认收货。</p>"));
		}

		// ---- the wallet ----

		server.on("users_c/user_getCash", r -> {
			JSONObject page = StubServer.page(store.where("cash_records", "user_no", r.param("user_no")),
					r.intParam("page_num", 0), 10);
			return page.put("totalNum", String.valueOf(page.getInt("totalNum")));
		});

		// a top-up of amount yuan: an unpaid history row and its charge, pay_price in cents
		server.on("users_c/user_payCash", r -> {
			if (store.find("users", "user_no", r.param("user_no")) == null) {
				return StubServer.status("ERROR").put("detail", "用户不存在");
			}
			if (store.find("cash_records", "uc_sn", r.param("uc_sn")) != null) {
				return StubServer.status("EXIST");
			}
			BigDecimal amount;
			try {
				amount = new BigDecimal(r.param("amount"));
			} catch (NumberFormatException e) {
				return StubServer.status("ERROR").put("detail", "请输入规范的数字");
			}
			if (amount.signum() <= 0 || amount.compareTo(new BigDecimal("1000")) >= 0) {
				return StubServer.status("ERROR").put("detail", "充值金额有误");
			}
			String paySn = "C" + r.param("uc_sn");
			int cents = amount.movePointRight(2).intValue();
			store.table("cash_records").add(0, new JSONObject().put("user_no", r.param("user_no")).put("uc_sn", r.param("uc_sn"))
					.put("uc_type", "1").put("pay_sn", paySn).put("amount", amount.setScale(2).toPlainString())
					.put("remark", "余额充值（未支付）").put("uc_status", "0").put("add_time", now()).put("comfirm_time", ""));
			store.table("charges").add(new JSONObject().put("pay_sn", paySn).put("user_no", r.param("user_no"))
					.put("kind", "cash").put("amount", cents).put("paid", "0"));
			return StubServer.right().put("pay_sn", paySn).put("pay_price", String.valueOf(cents));
		});

		// the charge of a top-up, pay_price in yuan
		server.on("users_c/user_getCashChargeV3", r -> charge(store, r, "cash"));

		server.on("users_c/user_bookcurrency", r -> {
			JSONObject page = StubServer.page(store.where("coin_records", "user_no", r.param("user_no")),
					r.intParam("page_num", 0), 10);
			return page.put("totalNum", String.valueOf(page.getInt("totalNum")));
		});

		// the book coins' help page
		server.on("v1/web/book_coin.html", r -> HomeApi.page("书币说明",
				"<p>借书时用书币付借阅费，借出自己的书得到书币；书币不能提现。</p>"));
	}

	static boolean inStock(Store store, String bookId) {
		JSONObject book = store.find("store_books", "book_id", bookId);
		return book != null && "1".equals(book.optString("is_exsit_goods"));
	}

	/** Whether the class-buy of the user's class is running (classbuy_groups by major_class, is_group_buy "1"). */
	static boolean groupBuyRunning(Store store, JSONObject user) {
		JSONObject group = ClassBuyApi.groupOf(store, user.optString("user_no"));
		return group != null && "1".equals(group.optString("is_group_buy"));
	}

	/** Alipay's order string or WeChat's pay request for an unpaid charge of the user, if pay_price (yuan) is its amount. */
	private static JSONObject charge(Store store, StubServer.Request r, String kind) throws Exception {
		JSONObject charge = store.find("charges", "pay_sn", r.param("pay_sn"));
		if (charge == null || !kind.equals(charge.getString("kind")) || !r.param("user_no").equals(charge.getString("user_no"))
				|| "1".equals(charge.getString("paid"))) {
			return StubServer.status("ERROR").put("detail", "订单不存在");
		}
		BigDecimal price;
		try {
			price = new BigDecimal(r.param("pay_price"));
		} catch (NumberFormatException e) {
			price = BigDecimal.ONE.negate();
		}
		if (price.movePointRight(2).compareTo(BigDecimal.valueOf(charge.getInt("amount"))) != 0) {
			return StubServer.status("ERROR").put("detail", "金额不符");
		}
		charge.put("channel", r.param("channel"));
		String yuan = BigDecimal.valueOf(charge.getInt("amount"), 2).toPlainString();
		if ("wx".equals(r.param("channel"))) {
			return StubServer.right().put("charge", new JSONObject().put("appid", "WX_APP_ID_PLACEHOLDER")
					.put("partnerid", "1900000109").put("prepayid", "wx" + charge.getString("pay_sn"))
					.put("noncestr", "n" + charge.getString("pay_sn")).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
					.put("package", "Sign=WXPay").put("sign", "stub"));
		}
		return StubServer.right().put("charge", "out_trade_no=\"" + charge.getString("pay_sn") + "\"&subject=\"票书\"&total_fee=\""
				+ yuan + "\"");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
