/*
 * Fetches one page of comments for a question on the calling thread and sends them to handler as a
 * DayComment. The page number is passed and compared as a string. A reply without status sends
 * only the network-error code. Every other reply, including a non-RIGHT status or bad JSON, sends
 * a DayComment that may be empty or partly filled.
 */
package com.renvarel.piaoshu.daysentence.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.common.constant.CommomConstant;
import com.renvarel.piaoshu.common.constant.URLConstant;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.daysentence.model.DayComment;
import com.renvarel.piaoshu.daysentence.model.DayCommentContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取一页每日一题评论（page 从 0 开始）：第 0 页发 what=5，之后的页发 what=2，obj 为 DayComment
 * （没有更多时 list 为空）；网络不通发 what=HTTP_NET_ERROR
 */
public class GetCommentRunnable implements Runnable {
	// URLConstant 中没有“获取评论”的常量，路径与同一控制器的 daily_doUpDown 等并列
	private static final String GET_COMMENT_URL = URLConstant.BASE_URL + "daily_question_c/daily_getComment";
	private Handler handler;
	private String user_no;
	private String page;
	private String dq_id;

	public GetCommentRunnable(Context context, Handler handler, String user_no, String page, String dq_id) {
		this.handler = handler;
		this.user_no = user_no;
		this.page = page;
		this.dq_id = dq_id;
	}

	@Override
	public void run() {
		String result = new HttpUtil().requestByPostEncode(new String[] { "user_no", "dq_id", "page" },
				new String[] { user_no, dq_id, page }, GET_COMMENT_URL);
		// No DayComment is built in this case.
		if (!result.contains("status")) {
			handler.sendEmptyMessage(CommomConstant.HTTP_NET_ERROR);
			return;
		}
		DayComment dayComment = new DayComment();
		try {
			JSONObject object = new JSONObject(result);
			// A non-RIGHT status leaves the list empty, just as a page with no comments does.
			if ("RIGHT".equals(object.getString("status"))) {
				JSONArray array = object.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					DayCommentContent content = new DayCommentContent();
					content.setDc_content(item.getString("dc_content"));
					content.setUser_name(item.getString("user_name"));
					content.setAdd_time(item.getString("add_time"));
					content.setUser_avatar(item.getString("user_avatar"));
					dayComment.list.add(content);
				}
			}
		} catch (JSONException e) {
			// Comments parsed before the error stay in the list and are still sent.
			e.printStackTrace();
		}
		Message msg = handler.obtainMessage();
		// Only the exact string "0" gives 5; "1", "2" or even "00" give 2.
		msg.what = "0".equals(page) ? 5 : 2;
		msg.obj = dayComment;
		handler.sendMessage(msg);
	}
}
