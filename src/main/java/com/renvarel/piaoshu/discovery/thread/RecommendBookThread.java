/*
 * Posts the user's is_recommend value for book br_id on a background thread and reports the result
 * to a Handler. Status RIGHT sends RECOMEND_SUCCESS, and any other status sends RECOMEND_FAIL. An
 * empty body, or one without the text "status", also sends RECOMEND_FAIL. A JSON parse error sends
 * RECOMEND_EXCEPTION.
 */
package com.renvarel.piaoshu.discovery.thread;

import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.common.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendBookThread extends Thread {
	private Handler mHandler;
	private String user_no, br_id;
	private int is_recommend;
	/**
	 * Public message codes, so the receiving Handler can switch on them.
	 */
	public static final int RECOMEND_SUCCESS = 20;
	public static final int RECOMEND_FAIL = 21;
	public static final int RECOMEND_EXCEPTION = 22;

	public RecommendBookThread(Handler handler, String user_no, String br_id,
			int is_recommend) {
		this.mHandler = handler;
		this.user_no = user_no;
		this.br_id = br_id;
		this.is_recommend = is_recommend;
	}

	@Override
	public void run() {
		Message msg;
		HttpUtil httpUtil = new HttpUtil();
		String result = httpUtil
				.requestByPostEncode(
						new String[] { "user_no", "br_id", "is_recommend" },
						new String[] { user_no, br_id,
								String.valueOf(is_recommend) },
						"http://api.example/app/index.php/book_recommend_c/recommend_countQuantity");
		if (!"".equals(result) && result.indexOf("status") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				if ("RIGHT".equals(status)) {
					msg = mHandler.obtainMessage();
					msg.what = RECOMEND_SUCCESS;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(RECOMEND_FAIL);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(RECOMEND_EXCEPTION);
			}
		} else {
			// An empty or statusless response is reported the same way as a status the server
			// rejected.
			mHandler.sendEmptyMessage(RECOMEND_FAIL);
		}

	}
}
