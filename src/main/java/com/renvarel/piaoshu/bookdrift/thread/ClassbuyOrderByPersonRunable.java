/*
 * Posts the user number to the per-person class-buy statistics address and builds one Book per
 * classmate with number, name, avatar and total ordered quantity. run turns getList's result into
 * a Handler message: null becomes 2, an empty list 3, a filled list 1 with the list as obj. A
 * parse failure becomes JSON_EXCEPTION.
 */
package com.renvarel.piaoshu.bookdrift.thread;

import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.common.constant.URLConstant;
import com.renvarel.piaoshu.common.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级购统计：按人分组的订购数量（每个同学订购的书本总数）
 * 发送1（obj为列表），3 列表为空，2 无返回或返回无status，15 解析异常
 */
public class ClassbuyOrderByPersonRunable implements Runnable {

	/**
	 * Gets one result message for each run.
	 */
	private Handler handler;
	private String user_no;

	public ClassbuyOrderByPersonRunable(String user_no, Handler handler) {
		this.user_no = user_no;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			// Waits on the HTTP request, so the caller's thread is blocked meanwhile.
			ArrayList<Book> list = getList();
			if (list != null) {
				if (list.size() == 0) {
					handler.sendEmptyMessage(3);
				} else {
					// Pooled message bound to this handler; obj carries the list itself.
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = list;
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
	 * 返回为空或无status时返回null；status不是RIGHT或没有list时返回空列表
	 */
	private ArrayList<Book> getList() throws JSONException {
		ArrayList<Book> list = null;
		String name[] = { "user_no" };
		String value[] = { user_no };
		// Synchronous POST; the reply is the raw response text.
		String resultData = new HttpUtil().requestByPostEncode(name, value, URLConstant.GET_CLASSBUY_ORDER_BY_PERSON);
		// Only a substring test; a reply containing "status" but without that key throws in
		// getString.
		if (!"".equals(resultData) && resultData.indexOf("status") != -1) {
			list = new ArrayList<Book>();
			JSONObject jsonObject = new JSONObject(resultData);
			// A reply not RIGHT, or without list, leaves the list empty.
			if ("RIGHT".equals(jsonObject.getString("status")) && jsonObject.has("list")) {
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObject = jsonArray.getJSONObject(i);
					Book book = new Book();
					// Entries missing any of the four keys abort the loop with JSONException.
					book.setUserNo(jObject.getString("user_no"));
					book.setUserName(jObject.getString("user_name"));
					book.setUser_avatar(jObject.getString("user_avatar"));
					book.setOrderNum(jObject.getInt("total_quantity"));
					list.add(book);
				}
			}
		}
		return list;
	}
}
