/*
 * Shows the school, institute, major and grade saved in local preferences during registration, and
 * lets the user change any of them or go on to the next step. Each row's click opens a chooser
 * screen. The institute and major choosers also get values read from UserInfoSharedPreferences.
 * The confirm button opens the SMS screen. The text views are refilled from preferences in
 * onResume, so whatever a chooser stores shows up when the user returns. initView must run in
 * onCreate before the first onResume, because setInfoText writes into the views it binds.
 */
package com.renvarel.piaoshu.manage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.AppManager;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.umeng.analytics.MobclickAgent;

@Deprecated
public class RegisterConfirmInfoActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * The four value views are bound once in initView and refilled by setInfoText on every resume.
	 */
	private TextView confirmSchoolTv;
	private TextView confirmInstituteTv;
	private TextView comfirmMajorTv;
	private TextView confirmGradeTv;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentLayout(R.layout.activity_register_confirm_info);
		setTitle("个人信息");
		// Kept so the click handlers can build preference readers without referring to the outer
		// activity.
		mContext = this;
		initView();
	}

	private void initView() {
		confirmSchoolTv = (TextView) findViewById(R.id.confirm_school_tv);
		confirmInstituteTv = (TextView) findViewById(R.id.confirm_institute_tv);
		comfirmMajorTv = (TextView) findViewById(R.id.confirm_major_tv);
		confirmGradeTv = (TextView) findViewById(R.id.confirm_grade_tv);
		LinearLayout confirmSchoolLl = (LinearLayout) findViewById(R.id.confirm_school_ll);
		LinearLayout confirmInstituteLl = (LinearLayout) findViewById(R.id.confirm_institute_ll);
		LinearLayout comfirmMajorLl = (LinearLayout) findViewById(R.id.confirm_major_ll);
		LinearLayout confirmGradeLl = (LinearLayout) findViewById(R.id.confirm_grade_ll);
		Button schoolInfoConfirmBtn = (Button) findViewById(R.id.school_info__confirm_btn);
		
		// The four rows and the confirm button share this activity as listener, and onClick tells
		// them apart by view id.
		confirmSchoolLl.setOnClickListener(this);
		confirmInstituteLl.setOnClickListener(this);
		comfirmMajorLl.setOnClickListener(this);
		confirmGradeLl.setOnClickListener(this);
		schoolInfoConfirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each branch builds its own Intent. An unknown id falls to default, so intent stays null
		// and nothing is started.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.confirm_school_ll:
			//进入省、学校选择界面
			intent = new Intent(this,RegisterChooseSchoolActivity.class);
			// The "from" extra names this screen to the chooser. The school chooser gets only this
			// extra.
			intent.putExtra("from","RegisterConfirmInfoActivity");
			startActivity(intent);
			break;
		case R.id.confirm_institute_ll:
			//进入学院选择界面
			intent = new Intent(this,RegisterChooseInstituteActivity.class);
			// Each extra re-reads preferences with an empty-string default, so a value that was
			// never stored is passed as "" rather than null.
			intent.putExtra("school",new UserInfoSharedPreferences(mContext)
					.getUserInfoFromLocalPreference("mDLoTeiZHz", ""));
			intent.putExtra("SCHOOL_SN",new UserInfoSharedPreferences(mContext)
					.getUserInfoFromLocalPreference("jdkaHFDe25", ""));
			intent.putExtra("SAID",new UserInfoSharedPreferences(mContext)
					.getUserInfoFromLocalPreference("faf6agg86ga", ""));
			intent.putExtra("from","RegisterConfirmInfoActivity");
			startActivity(intent);
			break;
		case R.id.confirm_major_ll:
			//进入专业选择界面
			intent = new Intent(this,RegisterChooseMajorActivity.class);
			intent.putExtra("from","RegisterConfirmInfoActivity");
			// Beyond the school values the institute chooser also gets, the major chooser receives
			// the institute values read under two further keys.
			intent.putExtra("school",new UserInfoSharedPreferences(mContext)
					.getUserInfoFromLocalPreference("mDLoTeiZHz", ""));
			intent.putExtra("institute",new UserInfoSharedPreferences(mContext)
					.getUserInfoFromLocalPreference("ikuoDLy5mD", ""));
			intent.putExtra("institute_sn",new UserInfoSharedPreferences(mContext)
					.getUserInfoFromLocalPreference("jd512FDe25", ""));
			intent.putExtra("SCHOOL_SN",new UserInfoSharedPreferences(mContext)
					.getUserInfoFromLocalPreference("jdkaHFDe25", ""));
			intent.putExtra("SAID",new UserInfoSharedPreferences(mContext)
					.getUserInfoFromLocalPreference("faf6agg86ga", ""));
			startActivity(intent);
			break;
		case R.id.confirm_grade_ll:
			//进入年级选择界面
			intent = new Intent(this,RegisterChooseGradeActivity.class);
			// The grade chooser receives no extras.
			startActivity(intent);
			break;
		case R.id.school_info__confirm_btn:
			//进入下一步，短信验证
			intent = new Intent(this,RegisterSmsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	
	private void setInfoText(){
		// Reads the whole saved UserInfo at once, unlike onClick, which reads single keys.
		UserInfo localInfo = new UserInfoSharedPreferences(mContext).getUserEntityFromLocalPreference();
		confirmSchoolTv.setText(localInfo.getSchool());
		confirmInstituteTv.setText(localInfo.getInstitute());
		comfirmMajorTv.setText(localInfo.getMajor());
		confirmGradeTv.setText(localInfo.getGrade());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing here rather than in onCreate picks up what a chooser screen saved once the
		// user comes back.
		setInfoText();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the page and session timing opened in onResume under the same page name, so each
		// pause pairs with a resume.
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
	
}
