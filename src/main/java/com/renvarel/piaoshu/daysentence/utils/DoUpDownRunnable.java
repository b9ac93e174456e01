/*
 * Posts user_no, dq_id and updown to DAILY_DOUPDOWN on the calling thread and sends exactly one
 * message to handler.
 */
package com.renvarel.piaoshu.daysentence.utils;

import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.common.constant.CommomConstant;
import com.renvarel.piaoshu.common.constant.URLConstant;
import com.renvarel.piaoshu.common.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日一题顶/踩/取消（updown "1" 顶、"2" 踩、"0" 取消）：成功 what=HTTP_RESULT_RIGHT，
 * 失败 what=HTTP_RESULT_NO_RIGHT，
 * 两者 arg1 都是 updown；网络不通 what=261，obj 为提示文字
 */
public class DoUpDownRunnable implements Runnable {
	private Handler handler;
	private String dq_id;
	private String updown;
	private String user_no;

	public DoUpDownRunnable(Handler handler, String dq_id, String updown, String user_no) {
		this.handler = handler;
		this.dq_id = dq_id;
		this.updown = updown;
		this.user_no = user_no;
	}

	@Override
	public void run() {
		String result = new HttpUtil().requestByPostEncode(new String[] { "user_no", "dq_id", "updown" },
				new String[] { user_no, dq_id, updown }, URLConstant.DAILY_DOUPDOWN);
		Message msg = handler.obtainMessage();
		// Parsed after the request; updown must be a decimal integer string, so "2" gives arg1 2
		// and the handler can tell which action the reply belongs to.
		msg.arg1 = Integer.parseInt(updown);
		if (result.contains("status")) {
			try {
				// Any status other than RIGHT, or JSON that cannot be read, counts as failure.
				msg.what = "RIGHT".equals(new JSONObject(result).getString("status")) ? CommomConstant.HTTP_RESULT_RIGHT : CommomConstant.HTTP_RESULT_NO_RIGHT;
			} catch (JSONException e) {
				e.printStackTrace();
				msg.what = CommomConstant.HTTP_RESULT_NO_RIGHT;
			}
		} else {
			// In this case arg1 is still set, and obj carries text ready for display.
			msg.what = 261;
			msg.obj = "网络连接失败，请稍后再试";
		}
		handler.sendMessage(msg);
	}
}
