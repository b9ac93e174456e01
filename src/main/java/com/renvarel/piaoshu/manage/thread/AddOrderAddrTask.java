/*
 * Posts a new delivery address to the server on a background thread, then reports the outcome with
 * a toast on the UI thread. doInBackground reads eight positional strings and sends them as
 * same-named form fields. onPostExecute parses the reply's status field; on RIGHT it sets the
 * add-address result code on the hosting activity and closes it.
 */
package com.renvarel.piaoshu.manage.thread;

import android.app.Activity;
import android.content.Context;

import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.manage.activity.EditOrderAddressActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加订单地址的异步任务
 */
public class AddOrderAddrTask extends AsyncTask<String, String, String> {

	private Context context;
	
	public AddOrderAddrTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected String doInBackground(String... params) {
	    // Callers must pass the eight values in exactly this order: user_no, user_name, user_tel,
	    // uda_sn, school_district, addr_one, addr_two, addr_three. A shorter array throws
	    // ArrayIndexOutOfBoundsException here.
	    String user_no = params[0];
        String user_name = params[1];
        String user_tel = params[2];
        String uda_sn = params[3];
        String school_district = params[4];
        String addr_one = params[5];
        String addr_two = params[6];
        String addr_three = params[7];
        HttpUtil httpUtil = new HttpUtil();
		return httpUtil.requestByPostEncode(
				new String[] { "user_no", "user_name", "user_tel", "uda_sn", "school_district", "addr_one", "addr_two", "addr_three" }, 
		        new String[] { user_no, user_name, user_tel, uda_sn, school_district, addr_one, addr_two, addr_three },
                "http://bookshare.example/api/index.php/users_c/user_addDeliveryAddr");
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A reply is parsed only when it is non-empty and contains the text status. Anything else
		// gets the same server-error toast as a JSON parse failure.
		if (!result.equals("") && result.indexOf("status") != -1) {
			try {
				JSONObject object = new JSONObject(result);
				String status = object.getString("status");
				// Only RIGHT counts as success, and the result code tells the calling screen that
				// an address was added. Any other status shows a failure toast and leaves the
				// screen open.
				if ("RIGHT".equals(status)) {
					ToastUtil.showShort(context, "操作成功");
					((Activity)context).setResult(EditOrderAddressActivity.ADD_ADDRESS_RESULT_CODE);
					((Activity)context).finish();
				} else {
					ToastUtil.showShort(context, "操作失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showShort(context, "服务器出错，操作失败");
			}
		} else {
			ToastUtil.showShort(context, "服务器出错，操作失败");
		}
	}

}
