/*
 * Submits a class group-buy application to the server in the background and maps the reply status
 * to a user message. The six positional parameters become same-named form fields. On RIGHT it
 * records a local preference flag and finishes the hosting activity. BLACK, NOTCERT, ISGROUP,
 * EXIST and FAIL each get a specific toast, with FAIL showing the server's detail text, and any
 * other status gets a generic failure toast.
 */
package com.renvarel.piaoshu.manage.thread;

import android.app.Activity;
import android.content.Context;

import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请团购异步任务
 * 
 */
public class ApplyClassbuyTask extends AsyncTask<String, String, String> {

	private Context context;

	public ApplyClassbuyTask(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		// The order is fixed: user_no, grade, institute, major, class, user type.
		String user_no = params[0];
		String apply_grade = params[1];
		String apply_institute = params[2];
		String apply_major = params[3];
		String apply_class = params[4];
		String apply_usertype = params[5];
		HttpUtil httpUtil = new HttpUtil();
		return httpUtil.requestByPostEncode(
				new String[] { "user_no", "apply_grade", "apply_institute", "apply_major", "apply_class", "apply_usertype"}, 
				new String[] { user_no, apply_grade, apply_institute, apply_major, apply_class, apply_usertype},
				"http://bookshare.example/api/index.php/book_c/book_applyGroupBuyV2");
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// An empty or status-less reply shows no toast at all and leaves the screen as it is. Only
		// a JSON parse failure reports a server error.
		if (!"".equals(result) && result.indexOf("status") != -1) {
			try {
				JSONObject object = new JSONObject(result);
				if (object != null) {
					if ("RIGHT".equals(object.getString("status"))) {
						ToastUtil.showShort(context, "申请成功，请耐心等待。");
						UserInfoSharedPreferences sp = new UserInfoSharedPreferences(context);
						// After a successful application this stores the value 1 under this key in
						// the user-info preferences, before the activity closes.
						sp.putUserInfoToLocalPreference("ag6AGga335", "1");
						((Activity)context).finish();
					} else if ("BLACK".equals(object.getString("status"))) { //用户在黑名单中
						ToastUtil.showShort(context, "你已被加进黑名单，无法申请。");
					} else if ("NOTCERT".equals(object.getString("status"))) { //没有认证
						ToastUtil.showShort(context, "你还未认证，请先进行认证");
					} else if ("ISGROUP".equals(object.getString("status"))) { //已经加入班级团
						ToastUtil.showShort(context, "你的班级已经参与了班级购");
					} else if ("EXIST".equals(object.getString("status"))) { //班级团申请已经存在
						ToastUtil.showShort(context, "你的班级已经在审核中，无需再次申请");
					} else if ("FAIL".equals(object.getString("status"))) { //显示服务器返回的失败详情
						// The detail field must be present when status is FAIL. If it is missing,
						// getString throws and the catch shows the generic server-error toast
						// instead.
						ToastUtil.showShort(context, object.getString("detail"));
					} else {
						ToastUtil.showShort(context, "申请失败。");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showShort(context, "服务器出错");
			}
		}
	}

}
