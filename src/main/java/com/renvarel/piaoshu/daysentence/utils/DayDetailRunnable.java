/*
 * Runs off the main thread and posts user_no to the daily_getDetail URL. A RIGHT reply becomes a
 * DayDetail through parseDayDetail, which DailyHistoryActivity also reuses for each history row.
 * Every other outcome (no status text, another status, or a missing key) falls through to a single
 * what=6 message, so each run sends exactly one message.
 */
package com.renvarel.piaoshu.daysentence.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.common.constant.URLConstant;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.daysentence.model.DayDetail;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取今天的每日一题：成功发 what=1（obj 为 DayDetail），没有题目或出错发 what=6
 */
public class DayDetailRunnable implements Runnable {
	// URLConstant 中没有“获取今日题目”的常量，路径与同一控制器的 daily_doUpDown 等并列
	private static final String GET_DETAIL_URL = URLConstant.BASE_URL + "daily_question_c/daily_getDetail";
	private Handler handler;
	private String user_no;

	/**
	 * Only the handler and the user number are kept.
	 */
	public DayDetailRunnable(Context context, Handler handler, String user_no) {
		this.handler = handler;
		this.user_no = user_no;
	}

	@Override
	public void run() {
		String result = new HttpUtil().requestByPostEncode(new String[] { "user_no" },
				new String[] { user_no }, GET_DETAIL_URL);
		// A reply without the text status is handled like an error.
		if (result.contains("status")) {
			try {
				JSONObject object = new JSONObject(result);
				if ("RIGHT".equals(object.getString("status"))) {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = parseDayDetail(object);
					handler.sendMessage(msg);
					// Returning here stops the fallback message 6 from being sent as well.
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		handler.sendEmptyMessage(6);
	}

	/**
	 * 一道题的 JSON（今日题目、答题记录中的每一项）转成 DayDetail
	 */
	public static DayDetail parseDayDetail(JSONObject object) throws JSONException {
		// Every key is read with getString, so one missing key throws and fails the whole item;
		// numeric JSON values come back as text.
		DayDetail dayDetail = new DayDetail();
		dayDetail.setDq_id(object.getString("dq_id"));
		dayDetail.setDq_title(object.getString("dq_title"));
		dayDetail.setDq_content(object.getString("dq_content"));
		dayDetail.setOption_a(object.getString("option_a"));
		dayDetail.setOption_b(object.getString("option_b"));
		dayDetail.setOption_c(object.getString("option_c"));
		dayDetail.setOption_d(object.getString("option_d"));
		dayDetail.setRight_answer(object.getString("right_answer"));
		dayDetail.setAnswer_explain(object.getString("answer_explain"));
		dayDetail.setUp_count(object.getString("up_count"));
		dayDetail.setDown_count(object.getString("down_count"));
		dayDetail.setComment_count(object.getString("comment_count"));
		dayDetail.setUpdown(object.getString("updown"));
		dayDetail.setIs_select(object.getString("is_select"));
		dayDetail.setSelect_option(object.getString("select_option"));
		return dayDetail;
	}
}
