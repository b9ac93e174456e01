/*
 * Shows one daily question and submits the chosen letter. The question comes from the "daydetail"
 * extra or, when that is absent, from DayDetailRunnable on a background thread. The answer is
 * posted on another thread. Both threads report only through handler, which is created on the main
 * thread; it updates dayDetail and then shows the question, opens DailyMainActivity, toasts or
 * finishes. doAnswer writes answer before its thread starts, and the ANSWER_OK case reads it
 * again.
 */
package com.renvarel.piaoshu.daysentence.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.constant.URLConstant;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.daysentence.model.DayDetail;
import com.renvarel.piaoshu.daysentence.utils.DayDetailRunnable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每日一题答题页：显示题目和 A-D 四个选项，提交答案后进入 DailyMainActivity 看答案解析。
 * 没有传入 "daydetail" 时自己加载今天的题目
 */
public class DailyDetailActivity extends Activity {
	/**
	 * Message codes for handler; DayDetailRunnable's codes 1 and 6 are matched there as literals.
	 */
	private static final int ANSWER_OK = 7, ANSWER_FAIL = 8, NET_ERROR = 263;
	/**
	 * Kept in step with options, so the i-th button maps to the i-th letter sent as select_option.
	 */
	private static final String[] LETTERS = { "A", "B", "C", "D" };

	private DayDetail dayDetail;
	private RadioGroup optionGroup;
	private RadioButton[] options;
	private Dialog dl;
	/**
	 * The letter being submitted, kept so that the success case can store it in dayDetail.
	 */
	private String answer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_detail);
		((TextView) findViewById(R.id.action_bar_title)).setText("每日一题");
		findViewById(R.id.action_bar_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		optionGroup = (RadioGroup) findViewById(R.id.rg_options);
		options = new RadioButton[] { (RadioButton) findViewById(R.id.rb_a), (RadioButton) findViewById(R.id.rb_b),
				(RadioButton) findViewById(R.id.rb_c), (RadioButton) findViewById(R.id.rb_d) };
		findViewById(R.id.btn_answer).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doAnswer();
			}
		});

		dl = CommonDialog.ProgressDialog(this);
		// A passed question skips both the network load and handler's is_select check, so it is
		// shown as given.
		dayDetail = (DayDetail) getIntent().getSerializableExtra("daydetail");
		if (dayDetail != null) {
			showQuestion();
		} else {
			dl.show();
			// The current user's id is sent as user_no; the result arrives in handler as what 1 or
			// 6.
			new Thread(new DayDetailRunnable(this, handler, HXSDKHelper.getInstance().getHXId())).start();
		}
	}

	private void showQuestion() {
		((TextView) findViewById(R.id.tltv_detail)).setText(dayDetail.dq_title);
		((TextView) findViewById(R.id.contv_detail)).setText(getString(R.string.blank) + dayDetail.dq_content);
		options[0].setText("A、" + dayDetail.getOption_a());
		options[1].setText("B、" + dayDetail.getOption_b());
		options[2].setText("C、" + dayDetail.getOption_c());
		options[3].setText("D、" + dayDetail.getOption_d());
	}

	private void doAnswer() {
		answer = null;
		// The group returns -1 when nothing is checked, which matches no button and leaves answer
		// null.
		for (int i = 0; i < options.length; i++) {
			if (options[i].getId() == optionGroup.getCheckedRadioButtonId()) {
				answer = LETTERS[i];
			}
		}
		if (answer == null) {
			ToastUtil.showShort(this, "请选择一个答案");
			return;
		}
		dl.show();
		new Thread() {
			public void run() {
				// Posts, for example, select_option=B for this dq_id and user.
				String result = new HttpUtil().requestByPostEncode(
						new String[] { "user_no", "dq_id", "select_option" },
						new String[] { HXSDKHelper.getInstance().getHXId(), dayDetail.dq_id, answer },
						URLConstant.DO_ANSWER);
				// A reply without the text status counts as a network error. Otherwise only status
				// RIGHT is success; any other status or unparsable JSON is a failure.
				if (!result.contains("status")) {
					handler.sendEmptyMessage(NET_ERROR);
					return;
				}
				try {
					handler.sendEmptyMessage("RIGHT".equals(new JSONObject(result).getString("status"))
							? ANSWER_OK : ANSWER_FAIL);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ANSWER_FAIL);
				}
			};
		}.start();
	}

	/** 打开答案解析页 */
	private void openMain() {
		Intent intent = new Intent(this, DailyMainActivity.class);
		intent.putExtra("daydetail", dayDetail);
		// select_option is also passed on its own as the answer extra; after a successful submit
		// it holds the letter just chosen.
		intent.putExtra("answer", dayDetail.getSelect_option());
		startActivity(intent);
		// Finishing means that going back from the explanation does not return to the answered
		// question.
		finish();
	}

	/**
	 * 1 今日题目（DayDetailRunnable），6 没有题目，7/8 答题成功/失败，263 网络错误
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog shown before each request is closed whatever the outcome.
			if (dl.isShowing())
				dl.dismiss();
			switch (msg.what) {
			case 1:
				dayDetail = (DayDetail) msg.obj;
				// 已经答过的题直接看答案
				if ("0".equals(dayDetail.getIs_select())) {
					showQuestion();
				} else {
					openMain();
				}
				break;
			case 6:
				ToastUtil.showShort(DailyDetailActivity.this, "暂时没有题目");
				finish();
				break;
			case ANSWER_OK:
				// Marks the question as answered locally, so DailyMainActivity gets the new state
				// without a reload.
				dayDetail.setIs_select("1");
				dayDetail.setSelect_option(answer);
				openMain();
				break;
			case ANSWER_FAIL:
				// The page stays open, so the user can pick again and resubmit.
				ToastUtil.showShort(DailyDetailActivity.this, "提交答案失败");
				break;
			case NET_ERROR:
				ToastUtil.showShort(DailyDetailActivity.this, getString(R.string.net_error));
				break;
			}
		}
	};
}
