/*
 * Activity in which a user rates each course passed in the Intent on a 1 to 5 scale, saving one
 * course at a time and then submitting all of them. The save button reads the spinner, shows a
 * loading dialog and calls saveEvaluate. That method posts the rating on a background thread and
 * turns the reply into a message code for handler, which runs on the main thread. Code 49 removes
 * the saved course from the spinner. Code 50 opens a confirm dialog whose OK button calls
 * submitEvaluate. Code 51 shows a success dialog that closes the activity. When stu_no, stu_psw
 * and school_sn all arrived in the Intent, both requests send is_cert 0 with them; otherwise they
 * send is_cert 1 with empty fields.
 */
package com.renvarel.piaoshu.evaluate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeachManageEvaluate extends Activity implements View.OnClickListener {
	static final String className = TeachManageEvaluate.class.getSimpleName()
			+ "--";
	/**
	 * Index 0 always holds the prompt "请选择评价课程"; the save handler rejects it, and case 49 resets
	 * the spinner to it.
	 */
	private List<String> allCourseItems = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private RadioGroup radioGroup;
	private RadioButton radioButton1, radioButton2, radioButton3, radioButton4,
			radioButton5;
	ImageButton ibBack;
	private Button mSaveButton;
	private Spinner courseSpinners;
	/**
	 * Defaults to 5, so saving without tapping a radio button sends a rating of 5.
	 */
	private int mEvaluate = 5;
	private String mCurrentCourse;
	private Dialog loadingDialog, mSubmitDialog, mSuccessDialog, mTipsDialog;
	/**
	 * Read from the Intent in onCreate; all three must be non-null for the requests to send
	 * is_cert 0 and the credentials.
	 */
	String stu_no, stu_psw, school_sn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teachmanage_evaluate);
		loadingDialog = CommonDialog.LoadingDialogWithLogo(TeachManageEvaluate.this);
		AlertDialog.Builder tipsbuilder = new AlertDialog.Builder(
				TeachManageEvaluate.this);
		tipsbuilder.setTitle("提示");
		tipsbuilder.setMessage("课程已评价！");
		tipsbuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		AlertDialog.Builder successbuilder = new AlertDialog.Builder(
				TeachManageEvaluate.this);
		successbuilder.setTitle("提示");
		successbuilder.setMessage("提交成功！");
		successbuilder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

		mTipsDialog = tipsbuilder.create();
		mSuccessDialog = successbuilder.create();

		// 标题栏返回按钮
		ibBack = (ImageButton) findViewById(R.id.ibtn_title_bar_back);
		ibBack.setOnClickListener(this);
		Intent intent = getIntent();
		String[] arr_course = intent.getStringArrayExtra("arr_course");
		stu_no = intent.getStringExtra("stu_no");
		stu_psw = intent.getStringExtra("stu_psw");
		school_sn = intent.getStringExtra("school_sn");
		allCourseItems.add("请选择评价课程");
		// Without courses, init is skipped: only the back button gets a listener, and the tips
		// dialog's OK button finishes the activity.
		if (arr_course != null && arr_course.length > 0) {
			allCourseItems.addAll(Arrays.asList(arr_course));
			init();
		} else {
			mTipsDialog.show();
		}
	}

	/**
	 * Back finishes the activity at once, even while a save request is still running.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	private void init() {
		radioGroup = (RadioGroup) findViewById(R.id.teachmanage_evaluate_radiogroup_score);
		radioButton5 = (RadioButton) findViewById(R.id.teachmanage_evaluate_radiobutton_five);
		radioButton4 = (RadioButton) findViewById(R.id.teachmanage_evaluate_radiobutton_four);
		radioButton3 = (RadioButton) findViewById(R.id.teachmanage_evaluate_radiobutton_three);
		radioButton2 = (RadioButton) findViewById(R.id.teachmanage_evaluate_radiobutton_two);
		radioButton1 = (RadioButton) findViewById(R.id.teachmanage_evaluate_radiobutton_one);
		mSaveButton = (Button) findViewById(R.id.teachmanage_evaluate_save_button);
		courseSpinners = (Spinner) findViewById(R.id.teachmanage_evaluate_course_spinner);
		radioButton1.setOnClickListener(this);
		radioButton2.setOnClickListener(this);
		radioButton3.setOnClickListener(this);
		radioButton4.setOnClickListener(this);
		radioButton5.setOnClickListener(this);
		mSaveButton.setOnClickListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				TeachManageEvaluate.this);
		builder.setTitle("提示");
		builder.setMessage("已完成评价，点击确定提交");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Submitting starts only from this confirm dialog, which handler shows on
						// code 50 (ALLOW_SUBMIT).
						submitEvaluate();
					}
				});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		mSubmitDialog = builder.create();

		// The adapter is backed by allCourseItems itself, so removing a course in case 49 shows up
		// after notifyDataSetChanged.
		adapter = new ArrayAdapter<String>(TeachManageEvaluate.this,
				android.R.layout.simple_spinner_item, allCourseItems);
		// 设置下拉列表的风格
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// 将adapter 添加到spinner中
		courseSpinners.setAdapter(adapter);
	}

	/**
	 * Sends the current course and rating. With no network it sends 990 right away from the UI
	 * thread, and handler then hides the loading dialog.
	 */
	private void saveEvaluate() {
		if (HttpUtil.isConnected(this)) {
			new Thread() {
				@Override
				public void run() {
					super.run();
					// Order must match the key array below: user number, course, rating, is_cert
					// "1", then three empty strings.
					String[] strValue = { PiaoshuApplication.getInstance()
							.getUserInfo().getUserNo(), mCurrentCourse, ""
							+ mEvaluate, 1 + "", "", "", "" };
					if ((stu_no != null) && (stu_psw != null)
							&& (school_sn != null)) {
						strValue = new String[] {
								PiaoshuApplication.getInstance().getUserInfo()
										.getUserNo(), mCurrentCourse,
								"" + mEvaluate, 0 + "", school_sn, stu_no,
								stu_psw };
					}
					HttpUtil httpUtil = new HttpUtil();
					String result = httpUtil
							.requestByPostEncode(
									new String[] { "user_no",
											"current_course", "current_eval",
											"is_cert", "school_sn", "stu_no",
											"stu_psw" },
									strValue,
									"https://api.example/app/index.php/teachmanage_c/teach_saveEvaluate");
					// A reply without "status" is reported as code 52.
					if (result.indexOf("status") != -1) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							String status = jsonObject.getString("status");
							// SAVE_RIGHT maps to 49, ALLOW_SUBMIT maps to 50, and any other status
							// maps to 53.
							if ("SAVE_RIGHT".equals(status))
								handler.sendEmptyMessage(49);
							else if ("ALLOW_SUBMIT".equals(status))
								handler.sendEmptyMessage(50);
							else
								handler.sendEmptyMessage(53);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(AssociationConstant.JSON_EXCEPTION);
						}

					} else
						handler.sendEmptyMessage(52);
				}
			}.start();
		} else
			handler.sendEmptyMessage(990);
	}

	/**
	 * Sends only the user and the optional credentials, with no course or rating. It runs without
	 * the loading dialog, and handler's isShowing check allows for that.
	 */
	private void submitEvaluate() {
		if (HttpUtil.isConnected(this)) {
			new Thread() {
				@Override
				public void run() {
					super.run();
					String[] strValue2 = {
							PiaoshuApplication.getInstance().getUserInfo()
									.getUserNo(),
							1 + "", "", "", "" };
					if ((stu_no != null) && (stu_psw != null)
							&& (school_sn != null)) {
						strValue2 = new String[] {
								PiaoshuApplication.getInstance().getUserInfo()
										.getUserNo(),
								0 + "", school_sn, stu_no, stu_psw };
					}
					HttpUtil httpUtil = new HttpUtil();
					String result = httpUtil
							.requestByPostEncode(
									new String[] { "user_no",
											"is_cert", "school_sn", "stu_no",
											"stu_psw" },
									strValue2,
									"https://api.example/app/index.php/teachmanage_c/teach_submitEvaluate");
					if (result.indexOf("status") != -1) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(result);
							String status = jsonObject.getString("status");
							// RIGHT maps to 51, NOTEXIST to 54, TIME_OUT to 53, and any other
							// status to 52.
							if ("RIGHT".equals(status))
								handler.sendEmptyMessage(51);
							else if ("NOTEXIST".equals(status))
								handler.sendEmptyMessage(54);
							else if ("TIME_OUT".equals(status))
								handler.sendEmptyMessage(53);
							else
								handler.sendEmptyMessage(52);
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(AssociationConstant.JSON_EXCEPTION);
						}

					} else
						handler.sendEmptyMessage(52);
				}
			}.start();
		} else
			handler.sendEmptyMessage(990);
	}

	/**
	 * Created while the activity is constructed on the main thread, so messages from the worker
	 * threads are handled there and can touch views and dialogs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Every code first hides the loading dialog, so no reply leaves it stuck on screen.
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case AssociationConstant.JSON_EXCEPTION:
				Toast.makeText(TeachManageEvaluate.this, "获取数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 49:
				// Removes the saved course by equal text and returns the spinner to the prompt, so
				// the same course cannot be saved twice.
				allCourseItems.remove(mCurrentCourse);
				adapter.notifyDataSetChanged();
				courseSpinners.setSelection(0);
				Toast.makeText(TeachManageEvaluate.this, "保存成功",
						Toast.LENGTH_SHORT).show();
				break;
			case 50:
				mSubmitDialog.show();
				break;
			case 51:
				mSuccessDialog.show();
				break;
			case 52:
				Toast.makeText(TeachManageEvaluate.this, "学校服务器奔溃",
						Toast.LENGTH_SHORT).show();
				break;
			case 53:
				Toast.makeText(TeachManageEvaluate.this, "连接超时,请重新登录",
						Toast.LENGTH_SHORT).show();
				break;
			case 54:
				Toast.makeText(TeachManageEvaluate.this, "没有评价课程",
						Toast.LENGTH_SHORT).show();
				break;
			case 990:
				ToastUtil.showShort(TeachManageEvaluate.this, R.string.net_error);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_title_bar_back:
			finish();
			break;
		case R.id.teachmanage_evaluate_radiobutton_five:
			mEvaluate = 5;
			break;
		case R.id.teachmanage_evaluate_radiobutton_four:
			mEvaluate = 4;
			break;
		case R.id.teachmanage_evaluate_radiobutton_three:
			mEvaluate = 3;
			break;
		case R.id.teachmanage_evaluate_radiobutton_two:
			mEvaluate = 2;
			break;
		case R.id.teachmanage_evaluate_radiobutton_one:
			mEvaluate = 1;
			break;
		case R.id.teachmanage_evaluate_save_button:
			// Stored in a field because the worker thread in saveEvaluate reads mCurrentCourse
			// after this handler returns.
			mCurrentCourse = courseSpinners.getSelectedItem().toString();
			if ((mCurrentCourse != null)
					&& (!mCurrentCourse.equals("请选择评价课程"))) {
				loadingDialog.show();
				saveEvaluate();
				break;
			} else {
				Toast.makeText(TeachManageEvaluate.this, "请选择评价课程",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics record this screen under the page name "SplashScreen"; onPause closes the same
		// name.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

}
