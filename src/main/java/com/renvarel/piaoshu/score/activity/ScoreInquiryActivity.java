/*
 * Grade lookup that first sends the user to LoginTeachManage for a result and fetches the grade
 * list only on RESULT_OK; any other result closes this screen. The fetch posts the user id, school
 * code, student number and password from a worker thread, parses the JSON into course, term and
 * score maps, and passes them to mHandler on the main thread. The handler dismisses the loading
 * dialog, swaps the maps into scoreList, which backs the SimpleAdapter, and shows the empty view
 * when the list is empty.
 */
package com.renvarel.piaoshu.score.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.LoginTeachManage;
import com.renvarel.piaoshu.common.constant.URLConstant;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成绩查询：先登录教务系统，登录成功后获取成绩列表
 */
public class ScoreInquiryActivity extends BaseActivity {

	private static final int LOGIN_TEACH_MANAGE = 1;
	private static final int GET_SCORE_SUCCESS = 200;
	private static final int GET_SCORE_FAIL = 201;

	private ListView lv_score;
	private TextView tv_empty;
	/**
	 * Shared with the SimpleAdapter, so it is changed in place on the main thread and followed by
	 * notifyDataSetChanged, not replaced.
	 */
	private List<Map<String, String>> scoreList = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	private Dialog dl;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both outcomes first close the loading dialog that loadScore opened.
			if (dl != null && dl.isShowing()) {
				dl.dismiss();
			}
			switch (msg.what) {
			case GET_SCORE_SUCCESS:
				@SuppressWarnings("unchecked")
				List<Map<String, String>> temp = (List<Map<String, String>>) msg.obj;
				// Clearing and refilling keeps the same list object the adapter was built with.
				scoreList.clear();
				scoreList.addAll(temp);
				adapter.notifyDataSetChanged();
				tv_empty.setVisibility(scoreList.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			case GET_SCORE_FAIL:
				ToastUtil.showShort(ScoreInquiryActivity.this, "获取成绩失败");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_score_inquiry);
		setTitle("成绩查询");

		lv_score = (ListView) findViewById(R.id.lv_score);
		tv_empty = (TextView) findViewById(R.id.tv_empty);
		adapter = new SimpleAdapter(this, scoreList, R.layout.item_score,
				new String[] { "course", "term", "score" },
				new int[] { R.id.tv_course, R.id.tv_term, R.id.tv_score });
		lv_score.setAdapter(adapter);

		// When restoring from saved state, the login screen is not launched again.
		if (savedInstanceState == null) {
			// 先登录教务系统
			Intent intent = new Intent(this, LoginTeachManage.class);
			intent.putExtra("from", "ScoreInquire");
			startActivityForResult(intent, LOGIN_TEACH_MANAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes are ignored; a login that returns without RESULT_OK, for example
		// after being cancelled, finishes this screen.
		if (requestCode == LOGIN_TEACH_MANAGE) {
			if (resultCode == Activity.RESULT_OK) {
				loadScore();
			} else {
				finish();
			}
		}
	}

	private void loadScore() {
		// When offline it toasts and returns before any dialog is shown, leaving the list
		// unchanged.
		if (!HttpUtil.isConnected(this)) {
			ToastUtil.showShort(this, R.string.net_error);
			return;
		}
		dl = CommonDialog.LoadingDialogWithLogo(this);
		dl.show();

		UserInfoSharedPreferences sp = new UserInfoSharedPreferences(this);
		UserInfo userInfo = PiaoshuApplication.getInstance().getUserInfo();
		final String schoolSn = sp.getUserInfoFromLocalPreference("jdkaHFDe25", "");
		// 学号和密码：登录时选择绑定才会保存，否则用这次登录的
		String stuNo = sp.getUserInfoFromLocalPreference("tHMqevmHrb", "");
		String stuPsw = sp.getUserInfoFromLocalPreference("rstGtZ1BjK", "");
		// The preference keys are used as they stand; an empty stored value falls back to the
		// logged-in UserInfo's school number and login sn.
		final String no = TextUtils.isEmpty(stuNo) ? userInfo.getSchoolNo() : stuNo;
		final String psw = TextUtils.isEmpty(stuPsw) ? userInfo.getLoginSn() : stuPsw;

		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new HttpUtil().requestByPostCookiesEncoder(
						new String[] { "user_no", "school_sn", "stu_no", "stu_psw" },
						new String[] { HXSDKHelper.getInstance().getHXId(), schoolSn, no, psw },
						URLConstant.TEACH_LOGIN_GETSCORE);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Any status other than RIGHT, or a JSONException while parsing, falls through
					// to GET_SCORE_FAIL.
					if ("RIGHT".equals(jsonObject.getString("status"))) {
						List<Map<String, String>> list = new ArrayList<Map<String, String>>();
						JSONArray array = jsonObject.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("course", item.getString("course"));
							// Term and credit share one column; term T1 with credit 3 shows as "T1
							// 学分 3".
							map.put("term", item.getString("term") + "  学分 " + item.getString("credit"));
							map.put("score", item.getString("score"));
							list.add(map);
						}
						// The return keeps a successful fetch from also sending the failure
						// message below.
						mHandler.obtainMessage(GET_SCORE_SUCCESS, list).sendToTarget();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mHandler.sendEmptyMessage(GET_SCORE_FAIL);
			}
		}).start();
	}
}
