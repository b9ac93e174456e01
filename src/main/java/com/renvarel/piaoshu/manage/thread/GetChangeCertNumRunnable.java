/*
 * Asks the server how many times a user may still change their certification and posts the answer
 * to a Handler. Code 210 carries change_num in arg1 and the change string in obj; code 211 means
 * the status was not RIGHT.
 */
package com.renvarel.piaoshu.manage.thread;

import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.common.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户可更换认证的次数
 */
public class GetChangeCertNumRunnable implements Runnable {

	private Handler handler;
	private String user_no;

	public GetChangeCertNumRunnable(String user_no, Handler handler) {
		this.user_no = user_no;
		this.handler = handler;
	}

	@Override
	public void run() {
		HttpUtil httpUtil = new HttpUtil();
		String result = httpUtil.requestByPostEncode(
				new String[] { "user_no" }, 
				new String[] { user_no },
				"http://bookshare.example/api/index.php/classbuy_c/classbuy_getChangeCertNum");
		// An empty or status-less reply and a JSON parse failure, including a missing change_num
		// or change key, are both reported as 404.
		if (!"".equals(result) && result.indexOf("status") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject != null) {
					if ("RIGHT".equals(jsonObject.getString("status"))) {
						Message msg = handler.obtainMessage();
						msg.what = 210; // 获取成功
						msg.arg1 = jsonObject.getInt("change_num");
						msg.obj = jsonObject.getString("change");
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(211); // 获取失败
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(404);
			}
		} else {
			handler.sendEmptyMessage(404);
		}
		
	}

}
