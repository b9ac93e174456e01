/*
 * Timetable settings screen. It shows the current week and background thumbnail, switches the
 * only-this-week display flag, opens the week and background choosers, adds a launcher shortcut
 * and clears timetable data. Both choosers write the "curriculum" preferences and return here.
 * onResume rereads those preferences, so the thumbnail and week text update after either chooser
 * finishes.
 */
package com.renvarel.piaoshu.curriculum.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.common.util.CalendarUtil;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.SDCardUtils;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.curriculum.data.DataManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 课程表设置类
 * 
 */
public class CurriculumSettings extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private ImageView switchBtn;

	private TextView addShortcuTv;
	private TextView resCurrTv;
	private RelativeLayout reSwitchBtn;

	private ImageView curriculumBgSmall;

	private TextView nowWeekTv;
	private RelativeLayout nowWeekRl;

	private RelativeLayout nowCurriculumBgRl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.curriculum_settings);
		setTitle("课表设置");
		mContext = this;
		this.initView();

	}

	private void initView() {
		nowWeekTv = (TextView) findViewById(R.id.curriculum_now_week_tv);
		nowWeekRl = (RelativeLayout) findViewById(R.id.curriculum_now_week_rl);

		nowCurriculumBgRl = (RelativeLayout) findViewById(R.id.re_choose_bg);

		addShortcuTv = (TextView) findViewById(R.id.curriculum_add_shortcut_btn);

		resCurrTv = (TextView) findViewById(R.id.curriculum_res);

		reSwitchBtn = (RelativeLayout) findViewById(R.id.re_switch);
		switchBtn = (ImageView) findViewById(R.id.switch_btn);

		curriculumBgSmall = (ImageView) findViewById(R.id.curriculum_bg_current);

		reSwitchBtn.setOnClickListener(this);

		// 如果值为true的话，显示只显示本周。
		if (HXSDKHelper.getInstance().getModel().getCurriculumOnlyThisWeek()) {
			switchBtn.setBackgroundResource(R.drawable.open_icon);
		}

		nowWeekRl.setOnClickListener(this);
		nowCurriculumBgRl.setOnClickListener(this);
		addShortcuTv.setOnClickListener(this);
		resCurrTv.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this);
		// 每次进入设置中心，需要load当前的课表背景cover，如果文件不存在则清空保存的背景名
		String bgStr = getSharedPreferences("curriculum", Context.MODE_PRIVATE).getString(
				"bg", "");

		if (!bgStr.equals("")) {
			File bgFile = new File(SDCardUtils.getImageCachePath(this), bgStr);
			// If the saved background file is gone, "bg" is reset to "" so later visits skip the
			// lookup.
			if(bgFile.exists()){
				curriculumBgSmall.setImageBitmap(BitmapFactory.decodeFile(bgFile.getPath()));
			}else{
				getSharedPreferences("curriculum", Context.MODE_PRIVATE).edit()
						.putString("bg", "").apply();
			}
		}

		// Refreshed on each resume, so a week picked in CurriculumChooseWeekNumActivity shows on
		// return.
		nowWeekTv.setText(CalendarUtil.getInstance().getWeekNumNow(mContext));
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {

		case R.id.curriculum_add_shortcut_btn:
			MessageDialog messageDialog = new MessageDialog(mContext);
			messageDialog.setDialogTitle("提示");
			messageDialog.setDialogMessage("要添加课程表的快捷方式到桌面吗？");
			messageDialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {

				@Override
				public void onClick() {
					addShortcut();
					// The toast appears as soon as the broadcast is sent; no reply from the
					// launcher is awaited.
					ToastUtil.showShort(mContext, "已添加");
				}
			});

			messageDialog.showDialog();
			break;

		case R.id.curriculum_now_week_rl:
			intent = new Intent(mContext, CurriculumChooseWeekNumActivity.class);
			startActivity(intent);
			break;

		case R.id.curriculum_res:
			MessageDialog messageDialog1 = new MessageDialog(mContext);
			messageDialog1.setDialogTitle("提示");
			messageDialog1.setDialogMessage("确定删除课表数据？");
			messageDialog1.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {

				@Override
				public void onClick() {
					// Clearing deletes the courses and blanks "OneDayCourseCount". It also clears
					// cookies and blanks the login sn on the shared UserInfo, then returns
					// RESULT_OK to a caller that started this screen for a result.
					DataManager.getDataManager(mContext).clearCourse();

					// 把OneDayCourseCount清空
					SharedPreferences preferences = mContext.getSharedPreferences("curriculum",
							Context.MODE_PRIVATE);
					preferences.edit().putString("OneDayCourseCount", "").apply();

					UserInfo user = PiaoshuApplication.getInstance().getUserInfo();

					// 清除该用户的cookie
					HttpUtil.clearCookie();

					user.setLoginSn("");

					setResult(RESULT_OK);
					finish();
				}
			});
			messageDialog1.showDialog();
			break;

		case R.id.re_switch:
			// The icon and the model flag are flipped together, so the icon always matches the
			// stored value.
			if (!HXSDKHelper.getInstance().getModel().getCurriculumOnlyThisWeek()) {
				switchBtn.setBackgroundResource(R.drawable.open_icon);
				HXSDKHelper.getInstance().getModel().setCurriculumOnly(true);
			} else {
				switchBtn.setBackgroundResource(R.drawable.close_icon);
				HXSDKHelper.getInstance().getModel().setCurriculumOnly(false);
			}

			break;

		case R.id.re_choose_bg:
			startActivity(new Intent(mContext, CurriculumChooseBgActivity.class));
			break;

		default:
			break;
		}

	}

	/**
	 * 添加快捷方式
	 */
	private void addShortcut() {
		// The launcher's install-shortcut broadcast; the target activity is named by its class
		// name string.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

		// 快捷方式的标题
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, "课程表");
		// 不允许重复创建
		shortcut.putExtra("duplicate", false);

		// 快捷方式启动的Activity
		ComponentName comp = new ComponentName(this.getPackageName(),
				"com.renvarel.piaoshu.curriculum.activity.CurriculumActivity");

		// 快捷方式点击之后的动作
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));
		// 快捷方式的图标
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.curriculum_icon_v2);

		// The icon is passed as a resource reference in this app's package, so the launcher loads
		// it itself.
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		// 广播发送回去
		CurriculumSettings.this.sendBroadcast(shortcut);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Ends the page timing started in onResume.
		MobclickAgent.onPageEnd("SplashScreen"); // 统计页面
		MobclickAgent.onPause(this);
	}

}
