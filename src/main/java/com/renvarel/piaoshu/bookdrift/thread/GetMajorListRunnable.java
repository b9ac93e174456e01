/*
 * Fetches the majors of one institute at a school on a worker thread and reports the outcome to a
 * Handler by message code. run calls getList, which posts school_sn and institute to the
 * user_getmajor address and turns the JSON reply into strings. run then sends 203 with the list,
 * 204 when the list is empty, 205 when getList returns null, or 404 when parsing throws
 * JSONException.
 */
package com.renvarel.piaoshu.bookdrift.thread;

import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.common.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMajorListRunnable implements Runnable{
	private Handler handler;
	private String school_sn;
	private String institute;
	public GetMajorListRunnable(String school_sn, String institute, Handler handler){
		this.school_sn = school_sn;
		this.institute = institute;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		try {
			// A null result and an empty result differ. getList returns null only when the reply
			// is empty or lacks the text "status". A reply whose status is not "RIGHT", or that
			// has no "majors" array, still yields an empty list and is reported as 204.
			ArrayList<String> articleList = getList(school_sn, institute);
			if (articleList != null) {
				if (articleList.size() == 0) {
					handler.sendEmptyMessage(204);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 203;
					msg.obj = articleList;
					handler.sendMessage(msg);
				}
			} else {
				handler.sendEmptyMessage(205);
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(404);
		}
	}
	
	public ArrayList<String> getList(String school_sn, String institute) throws JSONException{
		
		String httpURL = "http://bookshare.example/app1/index.php/users_c/user_getmajor";
		HttpUtil httputil = new HttpUtil();
		String resultData = httputil.requestByPostEncode(
				new String[] { "school_sn", "institute" },
				new String[] { school_sn, institute },
						httpURL);
		// The empty-string test runs first, so an empty reply never reaches indexOf or the JSON
		// parser.
		if (resultData.equals("") || resultData.indexOf("status") == -1) {
			return null;
		}

		ArrayList<String> list = new ArrayList<String>();
		// 使用JSONObject解析数据
		JSONObject jsonObject = new JSONObject(resultData);
		if (jsonObject != null) {
			// getString throws when the parsed object has no "status" key, for example when
			// "status" appears only inside a value. That JSONException reaches run as code 404.
			String status = jsonObject.getString("status");
			if ("RIGHT".equals(status)) {
				if (jsonObject.has("majors")) {
					JSONArray jsonArray = jsonObject.getJSONArray("majors");
					if (jsonArray != null) {
						// 遍历JSON数组
						for (int i = 0; i < jsonArray.length(); i++) {
							// 取JSON数组中下标为i的JSON对象
							JSONObject jObject = (JSONObject) jsonArray.opt(i);
							// 拼接为 "专业名|专业编号"
							String stu_major = jObject.getString("major") + "|" + jObject.getString("major_sn");
							// A major named "Physics" with major_sn "P01" is stored as
							// "Physics|P01". Readers of the list must split on "|" to recover both
							// parts.
							list.add(stu_major);
						}
					}
				}
			}
		}
		return list;
	}
}
