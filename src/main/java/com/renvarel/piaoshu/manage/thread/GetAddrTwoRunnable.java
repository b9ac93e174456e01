/*
 * Loads the second-level address names under a chosen first-level address on a worker thread and
 * hands them to a Handler. It sends user_no, school_sn, school_district and addr_one.
 * getAddressList returns only the addr_two values, with no title entries, so an empty list array
 * in a RIGHT reply is reported as 204. run uses codes 203 with the list, 204 for empty, 205 for no
 * usable reply, and 404 for a JSON error.
 */
package com.renvarel.piaoshu.manage.thread;

import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.common.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取第二级地址的线程
 */
public class GetAddrTwoRunnable implements Runnable {

	private String user_no;
	private String school_sn;
	private String school_district;
	private String addr_one;
	private Handler handler;
	
	public GetAddrTwoRunnable(String user_no, String school_sn, String school_district, String addr_one, Handler handler) {
		this.user_no = user_no;
		this.school_sn = school_sn;
		this.school_district = school_district;
		this.addr_one = addr_one;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		try {
			ArrayList<String> addrList = getAddressList(user_no, school_sn, school_district, addr_one);
			if (addrList != null) {
				if (addrList.size() == 0) {
					handler.sendEmptyMessage(204); // 无数据
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 203; // 有数据
					msg.obj = addrList;
					handler.sendMessage(msg);
				}
			} else {
				handler.sendEmptyMessage(205); // 返回结果异常
			}

		} catch (JSONException e) {
			handler.sendEmptyMessage(404);
		}
	}
	
	/**
	 * 从服务器获取地址二级列表
	 * @param user_no 用户编号
	 * @param school_sn 学校号
	 * @param school_district 校区
	 * @param addr_one 一级地址名
	 * @return 地址二级名列表
	 * @throws JSONException json解析异常
	 */
	private ArrayList<String> getAddressList(String user_no, String school_sn, String school_district, String addr_one) throws JSONException {
		// 发送Http请求，接收返回的结果的处理
		HttpUtil httpUtil = new HttpUtil();
		String result = httpUtil.requestByPostEncode(
				new String[] { "user_no", "school_sn", "school_district" , "addr_one"}, 
				new String[] { user_no, school_sn, school_district,  addr_one},
				"http://bookshare.example/api/index.php/users_c/user_getAddrTwo");
		// null signals an empty or status-less reply. A status other than RIGHT gives an empty
		// list, which run reports as 204.
		ArrayList<String> addrList = null;
		if (!"".equals(result) && result.indexOf("status") != -1) {
			addrList = new ArrayList<String>();
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject != null) {
				if ("RIGHT".equals(jsonObject.getString("status"))) {
					if (jsonObject.has("list")) {
						JSONArray jsonArray = jsonObject.getJSONArray("list");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject addr_obj = (JSONObject) jsonArray.opt(i);
								// Each list element must hold addr_two. Otherwise the
								// JSONException propagates to run, which reports 404.
								addrList.add(addr_obj.getString("addr_two"));
							}
						}
					}
				}
			}
		}
		return addrList;
	}

}
