/*
 * Posts the two user numbers to the class group-buy endpoint on whichever thread runs it. It turns
 * the JSON reply into Book objects, each with id, name, image URL, group price and ordered
 * quantity. It reports back through the Handler: what 1 with the list in obj, 3 for an empty list,
 * 2 for an unusable reply, and AssociationConstant.JSON_EXCEPTION when parsing fails.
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

/**
 * 班级团购中，获取指定用户的订购详情
 * 
 * **/
public class ClassbuyPersonDetailRunnable implements Runnable {

	private Handler handler = null;

	private String user_no;
	private String to_user_no;

	public ClassbuyPersonDetailRunnable(String user_no, String to_user_no,
			Handler handler) {
		this.user_no = user_no;
		this.to_user_no = to_user_no;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			// A reply whose status is not "RIGHT" still yields an empty list, so it arrives as
			// what 3, the same as a list with no items.
			ArrayList<Book> articleList = getList(user_no, to_user_no);
			if (articleList != null) {
				if (articleList.size() == 0) {

					handler.sendEmptyMessage(3);

				} else {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = articleList;
					handler.sendMessage(msg);

				}
			} else {

				handler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(AssociationConstant.JSON_EXCEPTION);
		}

	}

	/**
	 * Returns null, an empty list or a filled list, and run maps these three outcomes to the
	 * handler codes.
	 */
	public ArrayList getList(String user_no, String to_user_no)
			throws JSONException {
		ArrayList<Book> list;
		HttpUtil httpUtil = new HttpUtil();
		String name[] = { "user_no", "to_user_no" };
		String value[] = { user_no, to_user_no };
		String url = "http://bookapp.example/app1/index.php/classbuy_c/classbuy_orderBypersonDetail";

		String resultData = httpUtil.requestByPostEncode(name, value, url);

		// A reply that is empty or lacks the text "status" returns null, which run reports as what
		// 2. Any other reply must parse as a JSON object, or a JSONException reaches run.
		if (!"".equals(resultData) && resultData.indexOf("status") != -1) {
			list = new ArrayList<Book>();
			JSONObject jsonObject = new JSONObject(resultData);
			if (jsonObject != null) {
				if ("RIGHT".equals(jsonObject.getString("status"))) {
					if (jsonObject.has("list")) {
						JSONArray jsonArray = jsonObject.getJSONArray("list");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jObject = (JSONObject) jsonArray
										.opt(i);
								Book book = new Book();
								book.setBookID(jObject.getString("book_id"));
								book.setBookName(jObject
										.getString("book_name"));
								book.setBookImageURL(jObject
										.getString("book_image_url"));
								// The group price arrives as a double and is narrowed to float.
								book.setBook_group_price((float)jObject.getDouble("book_group_price"));
								book.setOrderNum(jObject.getInt("total_quantity"));
								
								list.add(book);
							}
						}
					}
				}
			}
		} else {
			list = null;
		}
		return list;
	}
}
