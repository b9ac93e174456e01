/*
 * Asks the server, from a worker thread, which books in an order still have stock, and reports the
 * answer to a Handler. getPostValue serialises the order's goods list into a JSON array. getList
 * posts it and rebuilds Book objects that carry only the id and the stock flag. run turns the
 * outcome into a message code: 203 with the list, 204 for an empty list, 205 when no usable reply
 * arrived, and 404 on a JSON error.
 */
package com.renvarel.piaoshu.manage.thread;

import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.domain.BookOrder;
import com.renvarel.piaoshu.common.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务器检查订单中的图书是否仍有货的线程
 */
public class CheckIsExistGoodsRunnable implements Runnable {

	private Handler handler;
	private BookOrder bookOrder;

	public CheckIsExistGoodsRunnable(BookOrder bookOrder, Handler handler) {
		this.bookOrder = bookOrder;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			// getList returns null only when the reply is empty or lacks status. A reply whose
			// status is not RIGHT yields an empty list, so it is reported as 204 rather than 205.
			ArrayList<Book> bookOrderList = getList();
			if (bookOrderList != null) {
				if (bookOrderList.size() == 0) {
					handler.sendEmptyMessage(204); // 无数据
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 203; // 有数据
					msg.obj = bookOrderList;
					handler.sendMessage(msg);
				}
			} else {
				handler.sendEmptyMessage(205); // 返回结果异常
			}

		} catch (JSONException e) {
			handler.sendEmptyMessage(404);
		}
	}

	private ArrayList<Book> getList() throws JSONException {
		String productArr = getPostValue();
		// 发送Http请求，接收返回的结果的处理
		HttpUtil httpUtil = new HttpUtil();
		String result = httpUtil.requestByPostEncode(new String[] { "productArr" },
				new String[] {productArr}, "http://bookshare.example/api/index.php/book_c/book_chkProduct");
		ArrayList<Book> bookList = null;
		if (!"".equals(result) && result.indexOf("status") != -1) {
			bookList = new ArrayList<Book>();
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject != null) {
				if ("RIGHT".equals(jsonObject.getString("status"))) {
					bookList = new ArrayList<Book>();
					if (jsonObject.has("list")) {
						JSONArray jsonArray = jsonObject.getJSONArray("list");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								// Each returned element must be a JSON object with you_book_id and
								// an integer you_is_exsit_goods. A missing key throws
								// JSONException, which run reports as 404.
								JSONObject object = (JSONObject) jsonArray.opt(i);
								Book book = new Book();
								book.setBookID(object.getString("you_book_id"));
								book.setIsExsitGoods(object.getInt("you_is_exsit_goods"));
								bookList.add(book);
							}
						}
					}
				}
			}
		}
		return bookList;
	}
	
	private String getPostValue() throws JSONException {
		JSONArray jsonArray = new JSONArray(); // 最外围的json大数组
		// Builds one JSON object per book, in goodsList order. An empty goodsList sends the string
		// [].
		for (int i = 0; i < bookOrder.goodsList.size(); ++ i) {
			Book book = bookOrder.goodsList.get(i);
			JSONObject jsonObject = new JSONObject(); // json大数组中的json对象
			jsonObject.put("user_no", book.getUserNo());
			jsonObject.put("you_book_id", book.getBookID());
			jsonObject.put("book_isbn", book.getBookIsbn());
			jsonObject.put("book_current_price", book.getBookCurrentPrice());
			jsonArray.put(jsonObject); // 将json对象添加到json大数组中
		}
		return jsonArray.toString();
	}

}
