/*
 * Posts the current user's id and passes the parsed reply to OnTaskReturn. A RIGHT status calls
 * onSuccess with four strings, and every other outcome calls onError with a message.
 */
package com.renvarel.piaoshu.bookdrift.thread;

import android.content.Context;

import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.constant.URLConstant;
import com.renvarel.piaoshu.common.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询当前用户的班级购状态
 * is_group_buy：0 可申请，1 班级购进行中，2、3 已结束（3 不再显示入口）
 */
public class CheckIsGroupTask extends AsyncTask<Void, Void, String> {

	private OnTaskReturn onTaskReturn;

	public CheckIsGroupTask(Context context, OnTaskReturn onTaskReturn) {
		this.onTaskReturn = onTaskReturn;
	}

	@Override
	protected String doInBackground(Void... params) {
		return new HttpUtil().requestByPostEncode(new String[] { "user_no" },
				new String[] { HXSDKHelper.getInstance().getHXId() }, URLConstant.CHECK_ISGROUP);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// An empty reply, or one without "status", is rejected before any JSON parsing.
		if ("".equals(result) || result.indexOf("status") == -1) {
			onTaskReturn.onError("服务器异常,请重试");
			return;
		}
		try {
			JSONObject object = new JSONObject(result);
			if ("RIGHT".equals(object.getString("status"))) {
				// All four fields are read with getString, so if any one is missing the task
				// reports onError("服务器出错") and onSuccess is never called. is_group_buy stays a
				// string, for example "1", for the caller to compare.
				onTaskReturn.onSuccess(object.getString("is_group_buy"), object.getString("content"),
						object.getString("contact_name"), object.getString("major_class"));
			} else {
				onTaskReturn.onError(object.optString("detail", "获取班级购状态失败"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onTaskReturn.onError("服务器出错");
		}
	}

	public interface OnTaskReturn {
		public void onSuccess(String is_group_buy, String content, String contact_name, String major_class);

		public void onError(String errorStr);
	}
}
