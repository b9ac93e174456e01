/*
 * Shows the recommended class taken from the starting intent and, once the user writes a
 * description, posts it as feedback tagged with that class. ReportTask shows a loading dialog
 * during the request and finishes the screen only when the server answers with status RIGHT. Any
 * other answer, or JSON that fails to parse, leaves the screen open and shows a failure toast.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.domain.RecommendGrade;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.constant.URLConstant;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐班级报错：把所报的班级和用户填写的说明作为一条反馈提交
 */
public class ErrorReportAct extends BaseActivity {
	private EditText et_error_content;
	private String recommendClass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_error_report);
		setTitle("反馈错误");
		// The intent must carry a RecommendGrade under this key, or the next line fails on null.
		RecommendGrade grade = (RecommendGrade) getIntent().getSerializableExtra("recommend_class");
		// The four parts are joined with no separator between them.
		recommendClass = grade.getRecommend_school() + grade.getInstitute() + grade.getMajor() + grade.getStu_gradee();
		((TextView) findViewById(R.id.tv_recommend_class)).setText(recommendClass);
		et_error_content = (EditText) findViewById(R.id.et_error_content);
		Button btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_error_content.getText().toString().trim();
				// The check runs after trim, so input made only of spaces is refused too.
				if (content.isEmpty()) {
					ToastUtil.showShort(ErrorReportAct.this, "请填写错误信息再提交");
					return;
				}
				// For example, class "X" and text "Y" post the content "推荐班级报错：X，Y".
				new ReportTask().execute("推荐班级报错：" + recommendClass + "，" + content);
			}
		});
	}

	class ReportTask extends AsyncTask<String, Void, String> {
		Dialog dl = CommonDialog.LoadingDialogWithLogo(ErrorReportAct.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dl.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String userNo = HXSDKHelper.getInstance().getHXId();
			return new HttpUtil().requestByPostEncode(new String[] { "user_no", "us_sn", "content" },
					new String[] { userNo, Util.get20RandomDigital(userNo), params[0] }, URLConstant.UPLOAD_FEEDBACK);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dl.dismiss();
			try {
				if (result.contains("status") && "RIGHT".equals(new JSONObject(result).getString("status"))) {
					ToastUtil.showShort(ErrorReportAct.this, "提交成功，谢谢您的反馈");
					finish();
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ToastUtil.showShort(ErrorReportAct.this, "提交失败");
		}
	}
}
