/*
 * Sends an edited delivery address to the server in the background, then shows a toast for the
 * result in onPostExecute. A RIGHT status also sets the address result code on the calling
 * activity and closes it.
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
 * 修改收货地址
 */

public class ModifyOrderAddrTask extends AsyncTask<String, String, String> {
    /**
     * Must be an Activity, because a RIGHT reply casts it to set the result and finish.
     */
    private Context context;

	public ModifyOrderAddrTask(Context context) {	
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		// params must hold eight strings in this order: address id, account number, receiver name,
		// phone, school district and three address lines. Fewer throw
		// ArrayIndexOutOfBoundsException, and each is posted under the matching form name.
		String uda_id = params[0];
		String user_no = params[1];
		String user_name = params[2];
		String user_tel = params[3];
		String school_district = params[4];
		
		String addr_one = params[5];
		String addr_two = params[6];
			String addr_three = params[7];	
		
		String result = new HttpUtil().requestByPostEncode(new String[] {
				"uda_id", "user_no", "user_name", "user_tel", "school_district", "addr_one", "addr_two", "addr_three" },
				new String[] { uda_id, user_no, user_name, user_tel, school_district, addr_one, addr_two, addr_three },
				"http://piaoshu.org/piaoshu1/index.php/users_c/user_updateDeliveryAddr");

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// An empty reply, or one without "status", counts as a server error. A reply that is not
		// JSON reaches the catch and shows the same message.
		if (!result.equals("") && result.indexOf("status") != -1) {
			JSONObject jsonObject;

			try {
				jsonObject = new JSONObject(result);
				// 返回数据正确
				if ("RIGHT".equals(jsonObject.getString("status"))) {
					ToastUtil.showShort(context, "操作成功");
					((Activity) context).setResult(EditOrderAddressActivity.MODIFY_ADDRESS_RESULT_CODE);
					((Activity) context).finish();					
				} else {
					ToastUtil.showShort( context, "操作失败");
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
