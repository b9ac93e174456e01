/*
 * Loads one page of comments on a recommended book (br_id) on a background thread and reports to a
 * Handler by message code. getCommentLits posts user_no, br_id and page, and builds a
 * RecBookComment from each entry of the JSON "list". When status is RIGHT it also records
 * totalNum. run then sends what 2 for null, 3 for an empty list, or 1 with the list in obj and
 * totalNum in arg1. A JSON parse error becomes AssociationConstant.JSON_EXCEPTION. The codes match
 * GetAllBookThread.
 */
package com.renvarel.piaoshu.discovery.thread;

import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.discovery.domain.RecBookComment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllCommentThread extends Thread {
	private Handler mHandler;
	private List<RecBookComment> listData;
	private String user_no, br_id;
	/**
	 * page is sent to the server as text; totalNum is set only on status RIGHT and read by run
	 * afterwards.
	 */
	private int page, totalNum;

	public GetAllCommentThread(Handler handler, String user_no, int page,
			String br_id) {
		this.mHandler = handler;
		this.user_no = user_no;
		this.page = page;
		this.br_id = br_id;
	}

	private List<RecBookComment> getCommentLits() throws JSONException {

		HttpUtil httpUtil = new HttpUtil();
		String result = httpUtil
				.requestByPostEncode(
						new String[] { "user_no", "br_id", "page" },
						new String[] { user_no, br_id, String.valueOf(page) },
						"http://api.example/app/index.php/book_recommend_c/recommend_getComment");

		// An empty body or one without the text "status" returns null, which run reports as what
		// 2.
		if (!"".equals(result) && result.indexOf("status") != -1) {
			listData = new ArrayList<RecBookComment>();
			JSONObject jsonObject = new JSONObject(result);
			// Read before the status check, so a missing "list" throws JSONException even on a
			// non-RIGHT status.
			JSONArray array = jsonObject.getJSONArray("list");
			String status = jsonObject.getString("status");
			if ("RIGHT".equals(status)) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = (JSONObject) array.opt(i);
					RecBookComment comment = new RecBookComment();
					comment.setUser_name(object.getString("user_name"));
					comment.setUser_avater(object.getString("user_avatar"));
					comment.setComment_type(object.getString("comment_type"));
					comment.setBrc_content(object.getString("brc_content"));
					comment.setAdd_time(object.getString("add_time"));
					// up_num and is_updown are read with getInt, so a value that is not numeric
					// throws JSONException.
					comment.setUp_num(object.getInt("up_num"));
					comment.setIs_upped(object.getInt("is_updown"));
					comment.setBrc_id(object.getString("brc_id"));
					comment.setSchool_district(object
							.getString("school_district"));
					listData.add(comment);
				}
				totalNum = jsonObject.getInt("totalNum");
			}

			return listData;
		}
		return null;

	}

	public void run() {
		Message msg;
		try {
			listData = getCommentLits();
			if (listData == null) {
				mHandler.sendEmptyMessage(2);
			} else if (listData.size() == 0) {
				// An empty list means either no comments on this page or a status other than
				// RIGHT; the two cases share code 3.
				mHandler.sendEmptyMessage(3);
			} else {
				msg = mHandler.obtainMessage();
				msg.obj = listData;
				msg.arg1 = totalNum;
				msg.what = 1;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(AssociationConstant.JSON_EXCEPTION);
		}
	}
}
