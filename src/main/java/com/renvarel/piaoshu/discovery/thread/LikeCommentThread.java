/*
 * Sends the user's is_up value for comment brc_id on a background thread and reports the server's
 * answer to a Handler. Status RIGHT sends what 250 with the list position in arg1 and is_up in
 * arg2. Any other status, or an empty body, or one without "status", sends 251. A JSON parse error
 * sends 200.
 */
package com.renvarel.piaoshu.discovery.thread;

import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.common.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeCommentThread extends Thread {
	private Handler mHandler;
	private String user_no, brc_id;
	private int is_up;
	/**
	 * Never sent to the server; it is only echoed back in arg1 of the success message.
	 */
	private int position;

	public LikeCommentThread(Handler handler, String user_no, String brc_id,
			int is_up, int position) {
		this.mHandler = handler;
		this.user_no = user_no;
		this.brc_id = brc_id;
		this.is_up = is_up;
		this.position = position;
	}

	@Override
	public void run() {
		HttpUtil httpUtil = new HttpUtil();
		String result = httpUtil
				.requestByPostEncode(
						new String[] { "user_no", "brc_id", "is_up" },
						new String[] { user_no, brc_id, String.valueOf(is_up) },
						"http://api.example/app/index.php/book_recommend_c/recommend_doCommentUp");
		if (!"".equals(result) && result.indexOf("status") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				if ("RIGHT".equals(status)) {
					Message msg = mHandler.obtainMessage();
					msg.arg1 = position;
					// is_up is returned in arg2 so the receiver knows which value the server
					// accepted.
					msg.arg2 = is_up;
					msg.what = 250;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(251);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(200);
			}
		} else {
			mHandler.sendEmptyMessage(251);
		}
	}
}
