/*
 * Fetches one page of recommended books for a user on a background thread and reports the outcome
 * to a Handler by message code. run calls getBookList, which posts user_no and page, turns each
 * entry of the JSON "list" into a RecommendBook and records totalNum. run then maps the result to
 * a code. A null result becomes what 2, an empty list becomes 3, and a filled list becomes what 1
 * with the list in obj and totalNum in arg1. Any JSON parse error becomes
 * AssociationConstant.JSON_EXCEPTION.
 */
package com.renvarel.piaoshu.discovery.thread;

import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.discovery.domain.RecommendBook;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description :得到所有推荐图书
 * 
 */
public class GetAllBookThread extends Thread {
	private Handler mHandler;
	private List<RecommendBook> listData;
	/**
	 * Written only when the server answers with status RIGHT; run reads it after getBookList
	 * returns, on the same thread.
	 */
	private int totalNum;
	private String user_no;
	private int pageNum;

	public GetAllBookThread(Handler mHandler, String user_no, int pageNum) {
		this.mHandler = mHandler;
		this.user_no = user_no;
		this.pageNum = pageNum;

	}

	public void run() {
		try {
			listData = getBookList();
			if (listData == null) {
				// Null means the response was empty or did not contain the text "status".
				mHandler.sendEmptyMessage(2);
			} else if (listData.size() == 0) {
				// Also reached when status is not RIGHT, because the list is created empty before
				// the status is checked.
				mHandler.sendEmptyMessage(3);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.obj = listData;
				msg.arg1 = totalNum;
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(AssociationConstant.JSON_EXCEPTION);
		}
	}

	private List<RecommendBook> getBookList() throws JSONException {
		HttpUtil httpUtil = new HttpUtil();
		String result = httpUtil
				.requestByPostEncode(
						new String[] { "user_no", "page" },
						new String[] { user_no, String.valueOf(pageNum) },
						"http://api.example/app/index.php/book_recommend_c/recommend_getMoreBook");
		// A plain text search for "status", done before parsing, so a body without it skips JSON
		// parsing entirely.
		if (!"".equals(result) && result.indexOf("status") != -1) {
			listData = new ArrayList<RecommendBook>();
			JSONObject jsonObject = new JSONObject(result);
			// "list" is read before status is checked, so a response with no "list" array throws
			// JSONException even when status is not RIGHT.
			JSONArray array = jsonObject.getJSONArray("list");
			String status = jsonObject.getString("status");
			if ("RIGHT".equals(status)) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = (JSONObject) array.opt(i);
					RecommendBook recommendBook = new RecommendBook();
					// getString throws if a key is missing, so one incomplete entry fails the
					// whole page rather than being skipped.
					recommendBook.setBook_name(object.getString("book_name"));
					recommendBook.setBr_id(object.getString("br_id"));
					recommendBook.setBook_img_url(object
							.getString("book_image_url"));
					recommendBook.setRecommend_num(object
							.getString("recommend_num"));
					recommendBook
							.setComment_num(object.getString("comment_num"));
					listData.add(recommendBook);
				}
				totalNum = jsonObject.getInt("totalNum");
			}

			return listData;
		}
		return null;

	}
}
