/*
 * Posts the phone number as the user_no field to the given url on its own thread. It then reports
 * to the handler with message 100 when the reply is JSON whose status is "RIGHT", and 101
 * otherwise.
 */
package com.renvarel.piaoshu.chatmain.task;

import android.os.Handler;

import com.renvarel.piaoshu.common.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向url请求给手机号发送短信验证码：成功发100，失败发101
 */
public class VerificationCodeThread extends Thread {

	private String phoneNum;
	private Handler handler;
	private String url;

	public VerificationCodeThread(String phoneNum, Handler handler, String url) {
		super();
		this.phoneNum = phoneNum;
		this.handler = handler;
		this.url = url;
	}

	@Override
	public void run() {
		String result = new HttpUtil().requestByPostEncode(new String[] { "user_no" },
				new String[] { phoneNum }, url);
		try {
			// An empty reply, which HttpUtil returns on any failure, a reply that is not JSON, and
			// one lacking status all end in 101.
			if (!"".equals(result) && "RIGHT".equals(new JSONObject(result).getString("status"))) {
				handler.sendEmptyMessage(100);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(101);
	}
}
