/*
 * Posts a comment (user_no, dq_id, the text and dc_sn) to daily_doComment on the calling thread,
 * then sends one empty message.
 */
package com.renvarel.piaoshu.daysentence.utils;

import android.os.Handler;

import com.renvarel.piaoshu.common.constant.URLConstant;
import com.renvarel.piaoshu.common.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表每日一题评论：成功 what=3，失败 what=4
 */
public class PostCommentRunnable implements Runnable {
	// URLConstant 中没有“发表评论”的常量，路径与同一控制器的 daily_doUpDown 等并列
	private static final String POST_COMMENT_URL = URLConstant.BASE_URL + "daily_question_c/daily_doComment";
	private Handler handler;
	private String user_no;
	private String dq_id;
	private String content;
	private String dc_sn;

	public PostCommentRunnable(Handler handler, String user_no, String dq_id, String content, String dc_sn) {
		this.handler = handler;
		this.user_no = user_no;
		this.dq_id = dq_id;
		this.content = content;
		this.dc_sn = dc_sn;
	}

	@Override
	public void run() {
		String result = new HttpUtil().requestByPostEncode(
				new String[] { "user_no", "dq_id", "dc_content", "dc_sn" },
				new String[] { user_no, dq_id, content, dc_sn }, POST_COMMENT_URL);
		// Starts as failure, so a missing status, another status and bad JSON all end as 4 without
		// extra branches.
		int what = 4;
		if (result.contains("status")) {
			try {
				if ("RIGHT".equals(new JSONObject(result).getString("status"))) {
					what = 3;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		handler.sendEmptyMessage(what);
	}
}
