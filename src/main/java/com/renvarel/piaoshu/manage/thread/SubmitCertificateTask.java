/*
 * Submits a certification request in the background and reports the outcome with toasts once the
 * reply arrives. The eleven parameters are copied to fields and posted under matching form names.
 * RIGHT closes the calling activity, EXIST warns that a request is already under review, and any
 * other status reports failure. An empty or non-JSON reply shows the generic server-error toast.
 */
package com.renvarel.piaoshu.manage.thread;

import android.app.Activity;
import android.content.Context;

import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证
 */
public class SubmitCertificateTask extends AsyncTask<String, Void, String> {
	private String user_no;
	private String user_name;
	private String school_sn;
	private String file_url;
	private String institute;
	private String institute_sn;
	private String major;
	private String major_sn;
	private String stu_class;
	private String grade;
	private String gender;
	
	/**
	 * Must be an Activity, because a RIGHT reply casts it in order to finish it.
	 */
	private Context context;

	public SubmitCertificateTask(Context context) {		
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		// params must hold eleven strings in the order user_no, user_name, school_sn, file_url,
		// institute, institute_sn, major, major_sn, stu_class, grade, gender. Fewer throw
		// ArrayIndexOutOfBoundsException.
		user_no = params[0];
		user_name = params[1];
		school_sn = params[2];
		file_url = params[3];
		institute = params[4];
	
		institute_sn = params[5];
		major = params[6];
		major_sn = params[7];
		stu_class = params[8];
		grade = params[9];
		gender = params[10];

		String result = new HttpUtil().requestByPostEncode(new String[] {
				"user_no", "user_name", "school_sn", "file_url", "institute", 
				"institute_sn", "major", "major_sn", "stu_class", "grade", "gender" }, new String[] {
				user_no, user_name, school_sn, file_url, institute,		
				institute_sn, major, major_sn, stu_class, grade, gender }, 
				"http://piaoshu.org/piaoshu1/index.php/users_c/user_submitCertificated");

		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (!result.equals("") && result.indexOf("status") != -1) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
                
                if(jsonObject != null) {
                    // 返回数据正确
                    if ("RIGHT".equals(jsonObject.getString("status"))) {
                        ToastUtil.showLong(context, "你的认证申请已提交，等待人工审核中");
                        ((Activity) context).finish();
                    } else if ("EXIST".equals(jsonObject.getString("status"))) {
                        ToastUtil.showLong(context, "你的认证申请已提交，正在审核中，请不要反复提交");
                    } else {
                        ToastUtil.showLong(context, "认证申请失败");
                    }
                    // Returning here leaves the server-error toast below for parse failures only.
                    return;
                }
                
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Reached only when parsing throws, after the stack trace is printed.
			ToastUtil.showShort(context, "服务器出错，操作失败");
		} else {
			ToastUtil.showShort(context, "服务器出错，操作失败");
		}
	}

}
