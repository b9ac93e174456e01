/*
 * Posts user_no to one of two endpoints chosen by type and reports the response through onSuccess
 * or onFail on the supplied listener. The request runs in doInBackground and parsing happens in
 * onPostExecute. A type 1 success also stores the text in the static groupContent, which every
 * instance shares.
 */
package com.renvarel.piaoshu.bookdrift.thread;

import android.content.Context;

import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.constant.URLConstant;
import com.renvarel.piaoshu.common.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级购（团购）：type 1 获取申请说明文字，type 2 提交申请
 */
public class ApplyGroupBuyTask extends AsyncTask<Void, Void, String> {

	/** 最近一次取得的申请说明文字 */
	public static String groupContent;

	private String user_no;
	private int type;
	private OnApplyGroupBuyResponse response;

	public ApplyGroupBuyTask(String user_no, int type, Context context, OnApplyGroupBuyResponse response) {
		this.user_no = user_no;
		this.type = type;
		this.response = response;
	}

	@Override
	protected String doInBackground(Void... params) {
		// Any type other than 1 goes to the apply endpoint, not only type 2.
		String url = type == 1 ? URLConstant.BOOK_GET_CONTENT : URLConstant.APPLY_GROUP_BUY;
		return new HttpUtil().requestByPostEncode(new String[] { "user_no" }, new String[] { user_no }, url);
	}

	/**
	 * type 1：RIGHT时回调content；type 2：RIGHT时回调成功提示，NOTCERT（未认证）也经onSuccess原样回调，
	 * 由调用者引导认证；其他状态回调detail。
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// An empty reply, or one without "status", is reported as a server error without any
		// attempt to parse it.
		if ("".equals(result) || result.indexOf("status") == -1) {
			response.onFail("服务器异常,请重试");
			return;
		}
		try {
			JSONObject object = new JSONObject(result);
			String status = object.getString("status");
			if ("RIGHT".equals(status)) {
				if (type == 1) {
					groupContent = object.getString("content");
					response.onSuccess(groupContent);
				} else {
					response.onSuccess("申请成功，请耐心等待。");
				}
			} else if (type == 2 && "NOTCERT".equals(status)) {
				response.onSuccess(status);
			} else {
				// Uses the server's detail when it is present, and otherwise a default message
				// chosen by type.
				response.onFail(object.optString("detail", type == 1 ? "获取班级购信息失败" : "申请失败"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			response.onFail("服务器出错");
		}
	}

	public interface OnApplyGroupBuyResponse {
		public void onSuccess(String result);

		public void onFail(String result);
	}
}
