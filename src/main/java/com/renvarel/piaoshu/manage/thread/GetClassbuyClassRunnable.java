/*
 * Fetches one page of classes signed up for class group buying, filtered by school and keyword,
 * and posts it to a Handler. getList sends the page number as a string and, on a RIGHT reply,
 * stores totalNum and pageSize in fields before parsing the list. run then puts those two numbers
 * in arg1 and arg2 of the 203 message that carries the list. Codes 204, 205 and 404 mean empty, no
 * usable reply, and a JSON error.
 */
package com.renvarel.piaoshu.manage.thread;

import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.manage.domain.ClassbuyInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页获取班级购班级列表
 */
public class GetClassbuyClassRunnable implements Runnable {

	private Handler handler;
	private String user_no;
	private String school_sn;
	private String keyword;
	private int page;
	/**
	 * getList writes these and run reads them afterwards on the same thread. They stay 0 when the
	 * reply is not RIGHT, but in that case the list is empty and no 203 message carries them.
	 */
	private int totalNum;
	private int pageSize;
	
	public GetClassbuyClassRunnable(String user_no, String school_sn, String keyword, int page, Handler handler) {
		this.user_no = user_no;
		this.school_sn = school_sn;
		this.keyword = keyword;
		this.page = page;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			ArrayList<ClassbuyInfo> classList = getList(user_no, school_sn, keyword, page);
			if (classList != null) {
				if (classList.size() == 0) {
					handler.sendEmptyMessage(204); // 无数据
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 203; // 有数据
					msg.obj = classList;
					// Both numbers come from the same reply as the list, so they describe the page
					// that was just fetched.
					msg.arg1 = totalNum;
					msg.arg2 = pageSize;
					handler.sendMessage(msg);
				}
			} else {
				handler.sendEmptyMessage(205); // 返回结果异常
			}

		} catch (JSONException e) {
			handler.sendEmptyMessage(404);
		}
	}

	private ArrayList<ClassbuyInfo> getList(String user_no, String school_sn, String keyword, int page) throws JSONException {
		// 发送Http请求，接收返回的结果的处理
		HttpUtil httpUtil = new HttpUtil();
		String result = httpUtil.requestByPostEncode(
				new String[] { "user_no", "school_sn", "keyword", "page" }, 
				new String[] { user_no, school_sn, keyword, String.valueOf(page) },
				"http://bookshare.example/api/index.php/classbuy_c/classbuy_getSignClass");
		ArrayList<ClassbuyInfo> classList = null;
		if (!"".equals(result) && result.indexOf("status") != -1) {
			classList = new ArrayList<ClassbuyInfo>();
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject != null) {
				if ("RIGHT".equals(jsonObject.getString("status"))) {
					totalNum = jsonObject.getInt("totalNum");
					pageSize = jsonObject.getInt("pageSize");
					if (jsonObject.has("list")) {
						JSONArray jsonArray = jsonObject.getJSONArray("list");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = (JSONObject) jsonArray.opt(i);
								ClassbuyInfo classInfo = new ClassbuyInfo();
								// Only contact_name, contact_no and major_class are read from each
								// element. All three are required, and a missing key fails the
								// whole page with 404.
								classInfo.setContact_name(object.getString("contact_name"));
								classInfo.setContact_no(object.getString("contact_no"));
								classInfo.setMajor_class(object.getString("major_class"));
								classList.add(classInfo);
							}
						}
					}
				}
			}
		}
		return classList;
	}

}
