/*
 * Fetches a user's saved delivery addresses on a worker thread and posts them to a Handler as
 * Address objects. getAddressList posts user_no and, on a RIGHT reply, copies each list element's
 * fields onto an Address. run reports 203 with the list, 204 when it is empty, 205 when there is
 * no usable reply, and 404 on a JSON error.
 */
package com.renvarel.piaoshu.manage.thread;

import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.manage.domain.Address;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器获取地址列表的线程
 */
public class GetAddressRunnable implements Runnable {

	private Handler handler;
	private String user_no;

	public GetAddressRunnable(String user_no, Handler handler) {
		this.user_no = user_no;
		this.handler = handler;
	}

	@Override
	public void run() {
		try {
			ArrayList<Address> addressList = getAddressList(user_no);
			if (addressList != null) {
				if (addressList.size() == 0) {
					handler.sendEmptyMessage(204); // 无数据
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 203; // 有数据
					msg.obj = addressList;
					handler.sendMessage(msg);
				}
			} else {
				handler.sendEmptyMessage(205); // 返回结果异常
			}

		} catch (JSONException e) {
			handler.sendEmptyMessage(404);
		}
	}

	private ArrayList<Address> getAddressList(String user_no) throws JSONException {
		// 发送Http请求，接收返回的结果的处理
		HttpUtil httpUtil = new HttpUtil();
		String result = httpUtil.requestByPostEncode(
				new String[] { "user_no" }, 
				new String[] { user_no },
				"http://bookshare.example/api/index.php/users_c/user_getDeliveryAddr");
		ArrayList<Address> addressList = null;
		// A status other than RIGHT, or a reply with no list key, yields an empty list, which run
		// reports as no data (204).
		if (!"".equals(result) && result.indexOf("status") != -1) {
			addressList = new ArrayList<Address>();
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject != null) {
				if ("RIGHT".equals(jsonObject.getString("status"))) {
					if (jsonObject.has("list")) {
						JSONArray jsonArray = jsonObject.getJSONArray("list");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = (JSONObject) jsonArray.opt(i);
								Address address = new Address();
								address.setName(object.getString("user_name"));
								address.setPhone_num(object.getString("user_tel"));
								// The server's delivery_addr field is stored as the school
								// district.
								address.setSchool_district(object.getString("delivery_addr"));
								// All seven keys are required for each element. If any one is
								// missing, the whole load fails with 404 instead of skipping that
								// address.
								address.setAddress_id(object.getString("uda_id"));
								address.setAddress_one(object.getString("addr_one"));
								address.setAddress_two(object.getString("addr_two"));
								address.setAddress_three(object.getString("addr_three"));
								addressList.add(address);
							}
						}
					}
				}
			}
		}
		return addressList;
	}

}
