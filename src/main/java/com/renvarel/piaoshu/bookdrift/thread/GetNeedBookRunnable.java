/*
 * Loads a list of suggested books for one user on a worker thread and reports to a Handler. run
 * calls getNeedBookList, which posts user_no to the book_getGuessPush address and builds Book
 * objects from the reply's "list" array. run then sends what=1 with the list, 3 when the list is
 * empty, 2 when the reply is rejected and null comes back, or AssociationConstant.JSON_EXCEPTION
 * when parsing throws.
 */
package com.renvarel.piaoshu.bookdrift.thread;

import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.common.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNeedBookRunnable implements Runnable {
	private Handler handler;
	private String user_no;
	
	public GetNeedBookRunnable(Handler handler, String user_no){
		this.handler = handler;
		this.user_no = user_no;
	}
	
	@Override
	public void run() {
		try {
			// Null means the raw reply failed the length or "status" test. A parsed reply whose
			// status is not "RIGHT", or that has no "list", gives an empty list and so message 3
			// rather than 2.
			ArrayList<Book> articleList = getNeedBookList(user_no);
			if (articleList != null) {
				if (articleList.size() == 0) {
					Message msg = handler.obtainMessage();
					msg.what = 3;
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = articleList;
					handler.sendMessage(msg);
				}
			} else {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			Message msg = handler.obtainMessage();
			msg.what = AssociationConstant.JSON_EXCEPTION;
			handler.sendMessage(msg);
		}
	}
	
	private ArrayList<Book> getNeedBookList(String user_no) throws JSONException{
		String httpURL01 = "http://bookshare.example/app1/index.php/book_c/book_getGuessPush";
		HttpUtil httputil = new HttpUtil();
		String resultData = httputil.requestByPostEncode(
				new String[] { "user_no" },
				new String[] { user_no }, httpURL01);

		// Both tests must pass. A 25-character reply is rejected even if it contains "status",
		// while a 26-character reply that contains it goes on to the parser.
		if (resultData.length() > 25 && resultData.indexOf("status") != -1) {// 返回数据过短视为取数据失败
			ArrayList<Book> list = new ArrayList<Book>();
			// 使用JSONObject解析数据
			JSONObject jsonObject = new JSONObject(resultData);
			if (jsonObject != null) {
				String status = jsonObject.getString("status");
				// The status must be exactly "RIGHT" and the array must be present. Otherwise the
				// loop is skipped and the empty list is returned.
				if ("RIGHT".equals(status) && jsonObject.has("list")) {
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					if (jsonArray != null) {
						// 遍历JSON数组
						for (int i = 0; i < jsonArray.length(); i++) {
							// 取JSON数组中下标为i的JSON对象
							JSONObject jObject = (JSONObject) jsonArray.opt(i);
							Book article = new Book();
							// Every key is read with a throwing getter. One entry that lacks any
							// field, such as book_group_price, aborts the whole list, and run
							// reports JSON_EXCEPTION instead of the books parsed so far.
							article.setBookID(jObject.getString("book_id"));
							article.setIsExsitGoods(jObject.getInt("is_exsit_goods"));
							article.setBookName(jObject.getString("book_name"));
							article.setBookIsbn(jObject.getString("book_isbn"));
							// Prices arrive as doubles and are narrowed to float. A price of 12.3
							// is stored as the nearest float value, not exactly 12.3.
							article.setBookOriginalPrice((float)jObject.getDouble("book_original_price"));
							article.setBookCurrentPrice((float)jObject.getDouble("book_current_price"));
							article.setBookAuthor(jObject.getString("book_author"));
							article.setBookPublisher(jObject.getString("book_publisher"));
							article.setBookPubdate(jObject.getString("book_pubdate"));
							article.setBookImageURL(jObject
									.getString("book_image_tip_url"));
							article.setBook_group_price((float) jObject.getDouble("book_group_price"));
							article.setIs_group_buy(jObject.getInt("is_group_buy"));
							article.setBookType(jObject.getInt("book_type"));
							list.add(article);
						}
					}
				}
			}
			// This returns the list even when it holds no books. Only the length and "status" test
			// above leads to null.
			return list;
		}
		return null;
	}

}
