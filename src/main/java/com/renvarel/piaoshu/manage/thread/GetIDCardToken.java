/*
 * Requests a file token and file name for a user on a worker thread and posts them to a Handler.
 * On a RIGHT reply, both values are copied into a map and sent as obj with code 206. Any other
 * status sends 207, and an empty or status-less reply or a JSON error sends 404.
 */
package com.renvarel.piaoshu.manage.thread;

import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.common.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取token
 */
public class GetIDCardToken implements Runnable {

	private Handler handler;
	private String user_no;

	public GetIDCardToken(String user_no, Handler handler) {
		this.user_no = user_no;
		this.handler = handler;
	}

	@Override
	public void run() {
		HttpUtil httpUtil = new HttpUtil();
		String result = httpUtil.requestByPostEncode(
				new String[] { "user_no" }, 
				new String[] { user_no },
				"http://bookshare.example/api/index.php/users_c/user_IDCardtoken");
		if (!"".equals(result) && result.indexOf("status") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject != null) {
					if ("RIGHT".equals(jsonObject.getString("status"))) {
						// The map keys match the reply's field names, so the receiver looks them
						// up as file_token and file_name. If either field is missing from a RIGHT
						// reply, getString throws and 404 is sent instead.
						Map<String, String> map = new HashMap<String, String>();
						map.put("file_token", jsonObject.getString("file_token"));
						map.put("file_name", jsonObject.getString("file_name"));
						Message msg = handler.obtainMessage();
						msg.what = 206; // 获取成功
						msg.obj = map;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(207); // 获取失败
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
