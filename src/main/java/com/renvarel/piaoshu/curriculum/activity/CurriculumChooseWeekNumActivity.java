/*
 * Lets the user set the current week, 1 to 25, from a wheel dialog. The choice is stored as an
 * offset from the Calendar week of the year under "NOWWEEK_2_CALENDAR_WFY" in the "curriculum"
 * preferences. The confirm handler then shows a progress dialog and posts the text from
 * CalendarUtil to mHandler, which sets it, closes the dialog and finishes the activity. It also
 * broadcasts an update action to CurriculumWidget.
 */
package com.renvarel.piaoshu.curriculum.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.util.CalendarUtil;
import com.renvarel.piaoshu.common.util.ScreenUtils;
import com.renvarel.piaoshu.curriculum.util.WheelDialogShowUtil;
import com.renvarel.piaoshu.curriculum.widget.CurriculumWidget;
import com.renvarel.piaoshu.curriculum.widget.wheel.DialogView;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

/**
 * @description 选择当前周数
 */

public class CurriculumChooseWeekNumActivity extends BaseActivity {
	private Context mContext;

	int windowWith;

	private Dialog dl;

	private RelativeLayout setWeekNumRl;

	private TextView weekNumTv;

	private View v;

	private WheelDialogShowUtil wheelUtil;

	/**
	 * Message 1 carries the refreshed week text; handling it also ends the activity.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				weekNumTv.setText((String) msg.obj);
				// The dialog is only dismissed when it exists and is showing.
				if (dl == null || !dl.isShowing()) {
				} else {
					dl.dismiss();
				}
				CurriculumChooseWeekNumActivity.this.finish();
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.curriculum_setting_new_week);
		setTitle("选择当前周数");
		mContext = this;
		initView();
		windowWith = ScreenUtils.getScreenWidth(mContext);

	}

	public void initView() {
		weekNumTv = (TextView) findViewById(R.id.now_week_tv);
		setWeekNumRl = (RelativeLayout) findViewById(R.id.setting_now_week_rl);

		weekNumTv.setText(CalendarUtil.getInstance().getWeekNumNow(mContext));

		setWeekNumRl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initWheel();
				wheelUtil.showWheel();
			}
		});

	}

	/**
	 * A new wheel is built on every tap of the row, so it always starts from the week currently
	 * shown.
	 */
	private void initWheel() {
		// 非多级联动 弹出框
		String[] names = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16",
				"17", "18", "19", "20", "21", "22", "23", "24", "25" };
		wheelUtil = new WheelDialogShowUtil(mContext, getWindowManager().getDefaultDisplay(), names, "选择当前周");

		// 以当前显示的周数作为滚轮的初始位置
		String weeknum = weekNumTv.getText().toString();
		// Expects text of the form "第N周": for "第5周" the slice between the first and last character
		// is "5", giving wheel index 4.
		wheelUtil.setWheelHint(Integer.parseInt(weeknum.subSequence(1, weeknum.length() - 1).toString()) - 1);

		wheelUtil.dialogView.setBtnPosClick(new DialogView.onWheelBtnPosClick() {
			@Override
			public void onClick(String selectedItem, int selectedIndex) {
				wheelUtil.dissmissWheel();
				wheelUtil.setTextToView(weekNumTv, "第" + selectedItem + "周");

				dl = CommonDialog.ProgressDialog(mContext);
				dl.show();

				int nowWeekCST = Integer.parseInt(selectedItem);
				// The offset is the chosen week minus WEEK_OF_YEAR; choosing 5 in calendar week 10
				// stores -5.
				int nowWeekToCalendarWFY = nowWeekCST - Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);

				// On a Sunday the offset gets one more, so the -5 from that example is stored as
				// -4.
				if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
					nowWeekToCalendarWFY++;
				}
				System.out.println("nowWeekToCalendarWFY>>>" + nowWeekToCalendarWFY);

				SharedPreferences chooseWeek = mContext.getSharedPreferences("curriculum",
						Context.MODE_PRIVATE);

				SharedPreferences.Editor editor = chooseWeek.edit();
				// Saved as a string, not an int.
				editor.putString("NOWWEEK_2_CALENDAR_WFY", String.valueOf(nowWeekToCalendarWFY));

				editor.apply();

				String weekNumNow = CalendarUtil.getInstance().getWeekNumNow(mContext);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = weekNumNow;
				// The handler runs after this click callback returns, then sets the text,
				// dismisses the dialog and finishes.
				mHandler.sendMessage(msg);
				
				// Explicit broadcast to CurriculumWidget with the update action, so home screen
				// widgets redraw with the new week.
				Intent intent = new Intent(mContext, CurriculumWidget.class);// 指定的是Widget的容器类，而不是注册的Widget信息类
				intent.setAction("com.renvarel.piaoshu.action.updatebegin");
				mContext.sendBroadcast(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen"); // 统计页面
		MobclickAgent.onPause(this);
	}
}
