/*
 * Logs the student into the school's academic system with a student number, a password and, when
 * required, a captcha, and can bind that account to the app user. Creating the activity starts two
 * background requests: a pre-check that reports whether the user is already certified and whether
 * a captcha is needed, and a captcha image fetch. Submitting validates the fields, works out
 * isBind, shows a loading dialog and runs loginTeachManage. Each background runnable posts its raw
 * response to mHandler under its own what code. The handler runs on the main thread and updates
 * the views, UserInfo and local preferences from those responses.
 */
package com.renvarel.piaoshu.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.evaluate.TeachManageEvaluate;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTeachManage extends BaseActivity implements View.OnClickListener {
	private static String TAG = "LoginTeachManage";
	/**
	 * What codes that route background results through mHandler: NETOVER for the login reply,
	 * PRE_CHECK for the pre-check reply and CHECK_CODE for the captcha image reply.
	 */
	private static int NETOVER = 1;
	private static int PRE_CHECK = 2;
	private static int CHECK_CODE = 3;
	/**
	 * Holds "1" or "0". It is sent as is_cert and saved on success, and it is forced to "1"
	 * whenever the bind checkbox row is hidden.
	 */
	private String isBind;

	private EditText et_number, et_password;
	private ImageView iv_cancel;
	private Button btn_commit;
	private Button loginBtn;
	private CheckBox cb_certificated;
	private EditText schoolNoEt;//学号
	private EditText loginSnEt;//统一登录码
	private UserInfo userInfo;
	private String schoolNo;
	private String stuPsw;
	private Dialog dl;
	private String from;
	private String title;
	private LinearLayout ll_checkbox;
	private Context mContext;
	private TextView tv_title;
	/**
	 * Filled from the course array of an EVALUATE reply and handed to the evaluation screen as a
	 * String array.
	 */
	private List<String> arr_course=new ArrayList<String>();
	private Dialog mEvaluateDialog;
	private LinearLayout ll_checkCode;
	/**
	 * Starts as true, so the first captcha fetch always runs. A NOT_CODE pre-check reply clears
	 * it, and then an empty captcha field is accepted on submit.
	 */
	private boolean isNeedChkCode=true;
	private String verifiCode;
	/**
	 * These ButterKnife-bound views are assigned again with findViewById in initView.
	 */
	@BindView(R.id.dialog_Verification)EditText mDialogVerification;
	@BindView(R.id.verification_code_imgView)ImageView mVerificationCodeImgView;

	public LoginTeachManage() {
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certificate);
		// Binding must come after setContentView, because it looks the views up in the inflated
		// layout.
		ButterKnife.bind(this);
		mContext = this;
		// userInfo is the application-wide object, so the fields set on a successful login are
		// visible beyond this screen.
		userInfo = PiaoshuApplication.getInstance().getUserInfo();

		from = getIntent().getStringExtra("from");
		title=getIntent().getStringExtra("TITLE");
		Log.i("L","from>>" + from);
		initView();
		initDialog();
	}

	private void initView() {
		iv_cancel = (ImageView) findViewById(R.id.cancel_operate);
		tv_title= (TextView) findViewById(R.id.dialo_title);
		et_number = (EditText) findViewById(R.id.dialog_number);
		et_password = (EditText) findViewById(R.id.dialog_password);
		cb_certificated = (CheckBox) findViewById(R.id.is_certificate);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		ll_checkbox = (LinearLayout) findViewById(R.id.ll_checkbox);
		cb_certificated = (CheckBox) findViewById(R.id.is_certificate);
		mDialogVerification=(EditText)findViewById(R.id.dialog_Verification);
		mVerificationCodeImgView=(ImageView)findViewById(R.id.verification_code_imgView);
		ll_checkCode=(LinearLayout)findViewById(R.id.check_code_linear);
		/** 验证是否有验证码，是否已经认证*/
		new Thread(checkBeforeLogin).start();
		/** 获取验证码 */
		if(isNeedChkCode) {
			// isNeedChkCode still holds its initial true at this point, because the pre-check runs
			// in parallel. The captcha is therefore requested once at start even if the pre-check
			// later hides its row.
			new Thread(getCheckCodeRunnable).start();
		}
		iv_cancel.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		mVerificationCodeImgView.setOnClickListener(this);
		if (title!=null&&!"".equals(title)) {
			tv_title.setText(title);
		}
		// The from extra only changes the button text and the checkbox. ProfileFragment hides the
		// checkbox, which forces isBind to "1". Only the final else branch makes the whole row
		// toggle the checkbox.
		if("ScoreInquire".equals(from)){
			btn_commit.setText("登 录");

		}
		else if("ProfileFragment".equals(from)){
			cb_certificated.setVisibility(View.GONE);
			btn_commit.setText("认     证");
		}
		else if("getCurriculum".equals(from)){
			btn_commit.setText("登 录");


		}
		else if("ChkVerif".equals(from)){
			btn_commit.setText("认     证");
		}
		else{

			ll_checkbox.setOnClickListener(this);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_commit://登录
				schoolNo = et_number.getText().toString().trim();//学号
				stuPsw = et_password.getText().toString().trim();//教务处密码/一卡通密码
				// The fields are checked in order: student number, then password, then captcha.
				// The captcha is required only while isNeedChkCode is true. Each failure shows a
				// toast and stops the submit.
				verifiCode=mDialogVerification.getText().toString().trim();
				if (TextUtils.isEmpty(schoolNo)) {
					ToastUtil.showShort(mContext, "学号不能为空");
					return;
				}
				if (TextUtils.isEmpty(stuPsw)) {
					ToastUtil.showShort(mContext, "密码不能为空");
					return;
				}
				if (TextUtils.isEmpty(verifiCode)&&isNeedChkCode) {
					ToastUtil.showShort(mContext, "验证码不能为空");
					return;
				}
				// The row's visibility comes from the layout or from a NOT_CERT pre-check. A
				// hidden row means binding is implied; otherwise the checkbox decides.
				if (ll_checkbox.getVisibility()==View.GONE) {
					isBind = "1";
				} else {
					isBind = cb_certificated.isChecked() ? "1" : "0";
				}
				Log.i("L", "isBind>>" + isBind);
				/** 登录，判断是否已认证 */
				if (HttpUtil.isConnected(mContext)) {
					dl = CommonDialog.LoadingDialogWithLogo(mContext);
					dl.show();
					new Thread(loginTeachManage).start();
				} else {
					ToastUtil.showShort(mContext,getResources().getString(R.string.net_error));
				}
				break;
			case R.id.cancel_operate:
				finish();
				break;
			case R.id.verification_code_imgView:
				ToastUtil.showShort(mContext, "正在重新加载验证码");
				new Thread(getCheckCodeRunnable).start();
				break;
			case R.id.ll_checkbox:
				cb_certificated.toggle();
				break;
			default:
				break;
		}

	}
	/**
	 * The handler is created on the main thread with the activity, so every branch below can touch
	 * views and show dialogs.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == NETOVER) {
				if (dl != null || dl.isShowing()) {
					dl.dismiss();
				}
				String result = msg.obj.toString();
				try {
					JSONObject resultObj = new JSONObject(result);
					// getString throws when status is missing, which falls through to the catch
					// and its toast. A status that matches none of the branches below only
					// dismisses the loading dialog.
					String status = resultObj.getString("status");
					// 网络请求成功， 根据返回码判断
					if("RIGHT".equals(status)){
						Intent intent = new Intent();
						userInfo.setIsVerificated(isBind);
						userInfo.setSchoolNo(schoolNo);
						userInfo.setLoginSn(stuPsw);
						UserInfoSharedPreferences preferences = new UserInfoSharedPreferences(mContext);
						//是否教务处登录
						preferences.putUserInfoToLocalPreference(
								"s0GF8NNFYp", isBind);
						// For "changepsw", only the credentials are saved. Otherwise, profile
						// fields are copied from the reply and saved only when binding and the raw
						// reply text contains "user_no". The bind flag is saved in every RIGHT
						// case.
						if("changepsw".equals(from)){
							// 学号
							preferences.putUserInfoToLocalPreference(
									"tHMqevmHrb", schoolNo);
							// 学号登录码
							preferences.putUserInfoToLocalPreference(
									"rstGtZ1BjK", stuPsw);
						}else if ("1".equals(isBind)&&result.contains("user_no")) {
							// 认证成功，当前身份已修改为认证身份
							userInfo.setUserNo(resultObj.getString("user_no"));
							// 性别
							userInfo.setGender(resultObj.getString("gender"));
							// 昵称
							userInfo.setNickName(resultObj.getString("user_nickname"));
							// 学校代码
							userInfo.setSchoolSn(resultObj.getString("school_sn"));
							// 学院
							userInfo.setInstitute(resultObj.getString("institute"));
							// 专业
							userInfo.setMajor(resultObj.getString("major"));
							// 入学年份
							userInfo.setGrade(resultObj.getString("grade"));
							// 寝室号
							userInfo.setDormitory(resultObj.getString("dormitory"));
							// 班级
							userInfo.setUserClass(resultObj.getString("user_class"));
							
							// 学号
							preferences.putUserInfoToLocalPreference(
									"tHMqevmHrb", schoolNo);
							// 学号登录码
							preferences.putUserInfoToLocalPreference(
									"rstGtZ1BjK", stuPsw);
							// 是否教务处登录
							preferences.putUserInfoToLocalPreference(
									"s0GF8NNFYp", isBind);							
							// 用户ID
							preferences.putUserInfoToLocalPreference(
									"21F76EoHv5tKWSMW", userInfo.getUserNo());
							// 性别
							preferences.putUserInfoToLocalPreference(
									"Pu0H5z3tkf", userInfo.getGender());
							// 昵称
							preferences.putUserInfoToLocalPreference(
									"Z75eK3Adpm", userInfo.getNickName());
							// 学校代码
							preferences.putUserInfoToLocalPreference(
									"jdkaHFDe25", userInfo.getSchoolSn());
							// 学院
							preferences.putUserInfoToLocalPreference(
									"ikuoDLy5mD", userInfo.getInstitute());
							// 专业
							preferences.putUserInfoToLocalPreference(
									"ZOyHB23yWD", userInfo.getMajor());
							// 入学年份
							preferences.putUserInfoToLocalPreference(
									"TQOOEmxgn7", userInfo.getGrade());
							// 寝室号
							preferences.putUserInfoToLocalPreference(
									"eshfghyirt", userInfo.getDormitory());
						}

						// 认证
						if("ChkVerif".equals(from)){
							ToastUtil.showShort(mContext, "认证成功");
						}else{
							// Callers other than ChkVerif get RESULT_OK with an empty intent.
							// ChkVerif only shows a toast. Both paths then close the screen.
							setResult(RESULT_OK, intent);
						}
						finish();
					}else if("IS_EXSIT".equals(status)){
						// 学号存在
						ToastUtil.showShort(mContext, "该学号已被认证");
						// Each failure status refetches the captcha so that a new image is shown
						// for the next attempt.
						new Thread(getCheckCodeRunnable).start();
					}else if("IS_CERTIFICATED".equals(status))
					{
						ToastUtil.showShort(mContext, "该账号已认证");
						new Thread(getCheckCodeRunnable).start();
					} else if ("EVALUATE".equals(status)){
						// Cleared first, so that a second EVALUATE reply replaces the course list
						// instead of appending to it.
						arr_course.clear();
						JSONArray json = resultObj.getJSONArray("course"); // 评价科目
						for(int i =0 ; i < json.length(); i++){
							arr_course.add(json.getString(i));
						}
						// 弹出课程评价提示框
						mEvaluateDialog.show();
					} else if ("CHKCODE".equals(status)){
						// 验证码错误
						ToastUtil.showShort(mContext,R.string.CHKCODE_app);
						new Thread(getCheckCodeRunnable).start();
					} else if ("FAIL".equals(status)){
						// 连不上教务处服务器
						ToastUtil.showShort(mContext,R.string.FAIL_school);
						new Thread(getCheckCodeRunnable).start();
					} else if("WRONG".equals(status)){
                        ToastUtil.showShort(mContext,getResources().getString(R.string.teachmamage_psw_error));
						new Thread(getCheckCodeRunnable).start();
					} else if ("NOTEXIST".equals(status)) {
						ToastUtil.showShort(mContext, "学号不存在");
						new Thread(getCheckCodeRunnable).start();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showShort(mContext, "服务器发生未知错误");
				}
			}else if(msg.what==PRE_CHECK){
				// Saved credentials fill the form before the reply is parsed. The literal "null"
				// is the default returned when none are stored.
				String result= (String) msg.obj;
				UserInfoSharedPreferences preferences = new UserInfoSharedPreferences(
						mContext);
				try{
					String schoolNo = preferences.getUserInfoFromLocalPreference(
							"tHMqevmHrb", "null");
					String schoolPsw = preferences.getUserInfoFromLocalPreference(
							"rstGtZ1BjK", "null");
					if (!schoolNo.equals("null")) {
						et_number.setText(schoolNo);
						et_password.setText(schoolPsw);
						mDialogVerification.requestFocus();
					}
					JSONObject resultObject = new JSONObject(result);
					// Only a RIGHT reply changes the form. NOT_CERT shows the bind row; any other
					// value marks the user verified, so loginTeachManage then sends is_cert as
					// "0".
					if (resultObject.getString("status").equals("RIGHT")) {
						if (resultObject.get("is_certificated").equals("NOT_CERT")) {
							// 未认证直接显示是否认证框
							ll_checkbox.setVisibility(View.VISIBLE);
						}else {
							userInfo.setIsVerificated("1");
						}
						//不需要验证码情况下隐藏ll_checkCode布局和true设置
						if (resultObject.get("exist_code").equals("NOT_CODE")) {
							// INVISIBLE hides the captcha row but keeps its space in the layout.
							ll_checkCode.setVisibility(View.INVISIBLE);
							isNeedChkCode=false;
						}else {
							isNeedChkCode=true;
						}
					}
				}catch (Exception e){
					Log.e(TAG,e.getMessage());
				}
			}else if(msg.what==CHECK_CODE){
				try{
					String result= (String) msg.obj;
					JSONObject resobj=new JSONObject(result);
					if(resobj.getString("status").equals("RIGHT")){
						// str_chkcode carries Base64 image bytes. Glide loads the decoded byte
						// array into the captcha view and shows the default image until it is
						// ready.
						byte[] bt= Base64.decode(resobj.getString("str_chkcode"),Base64.DEFAULT);
						Glide.with(mContext).load(bt).placeholder(R.drawable.default_image).into(mVerificationCodeImgView);
					}else if (result.equals("服务器异常")){
						ToastUtil.showShort(mContext, "服务器异常，请稍后重试");
					}else {
						ToastUtil.showShort(mContext, "验证码加载失败");
					}
				}catch (Exception e){
					Log.e(TAG,e.getMessage());
				}
			}
		}

	};
	/**
	 * Runs on a worker thread and reads the captcha field at send time. paramsName and paramsValue
	 * are parallel arrays matched by index.
	 */
	Runnable loginTeachManage = new Runnable() {
		@Override
		public void run() {
			String checkCode = mDialogVerification.getText().toString().trim();
			String[] paramsName ;
			String[] paramsValue ;
			paramsName= new String[]{"user_no", "school_sn",
					"stu_no", "stu_psw", "is_cert","chk_code","cert_status"};
			// An already verified user always sends is_cert as "0". Otherwise the checkbox-derived
			// isBind is sent. cert_status carries the current verification flag in both cases.
			if("1".equals(userInfo.getIsVerificated())){
				paramsValue = new String[]{userInfo.getUserNo(), userInfo.getSchoolSn(),
						schoolNo, stuPsw, "0",checkCode,userInfo.getIsVerificated()};
			}else {
				paramsValue = new String[]{userInfo.getUserNo(), userInfo.getSchoolSn(),
						schoolNo, stuPsw, isBind,checkCode,userInfo.getIsVerificated()};
			}
			String request_url = "http://app.example/api/index.php/"
					+ "teachmanage_c/teach_login_certificated";
			String result = new HttpUtil().requestByPostCookiesEncoder(paramsName,paramsValue, request_url);
			Log.i("L", "认证>>>"+result);
			// Only a non-null reply is forwarded to the handler.
			if (result != null) {
				Message msg = new Message();
				msg.what = NETOVER;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}
	};
	Runnable checkBeforeLogin=new Runnable() {
		@Override
		public void run() {
			String[] paramsName = new String[] { "user_no", "school_sn" };
			String[] paramsValue = new String[] { userInfo.getUserNo(),
					userInfo.getSchoolSn(),};
			Log.i("checkBeforeLogin",userInfo.getUserNo()+userInfo.getSchoolSn());
			String request_url = "http://app.example/api/index.php/" + "teachmanage_c/teach_preCheck";
			String result = new HttpUtil().requestByPostEncode(paramsName,paramsValue, request_url);
			Log.i("checkBeforeLogin",result);
			// A reply without the text "status" posts nothing, so the checkbox row and captcha row
			// keep their layout state.
			if (result.contains("status")) {
				Message msg = new Message();
				msg.what = PRE_CHECK;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Uses the same cookie-carrying request method as loginTeachManage and also sends the school
	 * district.
	 */
	Runnable getCheckCodeRunnable=new Runnable() {
		@Override
		public void run() {
			String[] paramsName = new String[] { "user_no", "school_sn","school_district" };
			String[] paramsValue = new String[] { userInfo.getUserNo(),
					userInfo.getSchoolSn(), userInfo.getSchool() };
			String request_url = "http://app.example/api/index.php/"
					+ "teachmanage_c/teach_login_chkcode";
			String result = new HttpUtil().requestByPostCookiesEncoder(paramsName,paramsValue, request_url);
			Log.i("GetCheckCode",result);
			if (result.contains("status")) {
				Message msg = new Message();
				msg.what = CHECK_CODE;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Built once in onCreate and shown from the handler when the login reply is EVALUATE.
	 */
	private void initDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("你还未进行教务评价，现在进行一键评价？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mContext,
								TeachManageEvaluate.class);
						Bundle bundle = new Bundle();
						int size = arr_course.size();
						// Converting to a String array lets the course list be stored as a
						// Serializable bundle extra.
						String arr[] = arr_course.toArray(new String[size]);
						bundle.putSerializable("arr_course", arr);
						intent.putExtras(bundle);
						// The evaluation screen receives the credentials that were entered here,
						// along with the school code.
						intent.putExtra("stu_no", schoolNo);
						intent.putExtra("stu_psw", stuPsw);
						intent.putExtra("school_sn", userInfo.getSchoolSn());
						startActivity(intent);
						dialog.dismiss();
						// The login screen closes once the evaluation screen has been started.
						finish();
					}
				});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mEvaluateDialog = builder.create();

	}
	@Override
	public void onResume() {
		super.onResume();
		// The page start/end and resume/pause calls are paired between onResume and onPause for
		// the analytics agent.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
