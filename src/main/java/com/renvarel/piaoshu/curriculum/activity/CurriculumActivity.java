/*
 * Hosts the timetable screen: a title bar with a week selector, a settings button and a
 * desktop-shortcut button, over a frame that shows either the course import fragment or the
 * timetable fragment. onResume picks the fragment from a saved per-day course count, and the
 * handler swaps import for timetable once the import fragment reports success. Picking a week in
 * the drop-down popup updates the title and forwards the label to whichever attached fragment
 * implements CallBacks. The settings screen, opened for result, can clear the timetable fragment
 * so onResume rebuilds the frame.
 */
package com.renvarel.piaoshu.curriculum.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.util.CalendarUtil;
import com.renvarel.piaoshu.common.util.ScreenUtils;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.curriculum.adapter.WeekSettingAdapterV2;
import com.renvarel.piaoshu.curriculum.fragment.CurriculumFragment;
import com.renvarel.piaoshu.curriculum.fragment.InPutCurriculumFragment;
import com.umeng.analytics.MobclickAgent;

public class CurriculumActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private InPutCurriculumFragment inPutCurriculumFragment;
	private CurriculumFragment curriculumFragment;
	/**
	 * Stored by onAttachFragment; each week pick is sent here.
	 */
	private CallBacks mCallbacks;
	private TextView weekSettingTv;
	private ListView weekListView;
	private Button alterWeekNumNowBtn;
	private TextView settingBtn;
	/**
	 * Label of the current teaching week, compared with the picked entry to tell whether the shown
	 * week is the current one.
	 */
	private String weekNumNow;
	private String oneDayClassCount;
	/**
	 * Zero-based index of the week now shown, used to scroll the week list when the popup opens.
	 */
	private int nowShowWeek = 0;
	private PopupWindow popupWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curriculum);
		mContext = this;
		inPutCurriculumFragment = new InPutCurriculumFragment();
		curriculumFragment = new CurriculumFragment();
		ImageView addShortCut = (ImageView) findViewById(R.id.curriculum_add_shortcut_btn);
		// The shortcut is only requested after the user confirms in the dialog.
		addShortCut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(mContext);
				mAlertDialog.setTitle("提示").setMessage("要添加课程表的快捷方式到桌面吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						addShortcut();
						ToastUtil.showShort(mContext, "已添加");
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
				mAlertDialog.show();
			}
		});
		initView();
		
	}
	
	private void initView() {
		weekSettingTv = (TextView) findViewById(R.id.curriculum_week_set_tv);
		ImageView backIv = (ImageView) findViewById(R.id.curriculum_left_button);
		settingBtn = (TextView) findViewById(R.id.curriculum_right_tv);
		settingBtn.setOnClickListener(new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				// Request code 1 is matched in onActivityResult.
				Intent intent = new Intent(new Intent(mContext,CurriculumSettings.class));
				startActivityForResult(intent, 1);
			}
			
		});
		// 初始化popwindow
		View view = getLayoutInflater().inflate(
				R.layout.curriculum_popup_layout, null);
		int windowWidth = ScreenUtils.getScreenWidth(mContext);
		// The popup is half the screen wide and one and a half times that tall: on a 1080 px wide
		// screen it is 540 by 810 px.
		popupWindow = new PopupWindow(view, (int) (windowWidth * 0.5),
				(int) (windowWidth * 0.5 * 1.5));
		// The week list and the change-current-week button live in the popup's content, so they
		// are looked up there rather than in the activity layout.
		weekListView = (ListView) popupWindow.getContentView().findViewById(
				R.id.curriculum_drop_popup_lv);
		alterWeekNumNowBtn = (Button) popupWindow.getContentView().findViewById(R.id.alter_now_week);
		backIv.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);
        // 使用共享参数的方式判断是否导入了课程，如果导入了课程，就展示课程表的主界面，如果没有导入，就展示导入界面。
		oneDayClassCount= mContext.getSharedPreferences("curriculum", 0).getString("OneDayCourseCount", "");
		// An empty value, including a missing key, means no courses were imported, so the title is
		// plain, the week selector is disabled and the import fragment is shown.
		if("".equals(oneDayClassCount)){
			
			weekSettingTv.setText("课程表");
			settingBtn.setVisibility(View.GONE);
			weekSettingTv.setClickable(false);
			weekSettingTv.setCompoundDrawables(null, null, null, null);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.curriculum_frame, inPutCurriculumFragment);
			ft.commit();
		}else{
			weekNumNow = CalendarUtil.getInstance().getWeekNumNow(mContext);
			weekSettingTv.setText(weekNumNow);
			// The label's first and last characters are stripped and the number made zero-based:
			// with "第3周" this gives 3 - 1 = 2.
			nowShowWeek = Integer.parseInt(weekNumNow.substring(1, weekNumNow.length() - 1)) - 1;
			weekSettingTv.setClickable(true);
			Drawable drawable = this.getResources().getDrawable(
					R.drawable.title_week_set_icon);
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			weekSettingTv.setCompoundDrawables(null, null, drawable, null);
			weekSettingTv.setTextColor(getResources().getColor(R.color.action_bar_text));
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.curriculum_frame, curriculumFragment);
			ft.commit();
			// The week selector and the change-week button only get their listener here or in the
			// import handler, so they stay inert until courses exist.
			weekSettingTv.setOnClickListener(this);
			alterWeekNumNowBtn.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.curriculum_left_button:
			this.finish();
			break;
		case R.id.curriculum_week_set_tv:
			// 加载一个popwindow
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			// 使PopupWindow相对于view控件水平居中，Y（向下偏移7dp）
			popupWindow.showAsDropDown(view, view.getWidth() / 2
					- popupWindow.getWidth() / 2, ScreenUtils.dip2px(this, 7));
			// Fixed list of 25 week labels, compared directly with weekNumNow when an item is
			// picked.
			final String[] arrs = new String[] { "第1周", "第2周", "第3周", "第4周", "第5周",
					"第6周", "第7周", "第8周", "第9周", "第10周", "第11周", "第12周", "第13周",
					"第14周", "第15周", "第16周", "第17周", "第18周", "第19周", "第20周",
					"第21周", "第22周", "第23周", "第24周", "第25周" };
			// A new adapter and item listener are set each time the popup opens.
			final WeekSettingAdapterV2 adapter = new WeekSettingAdapterV2(this, arrs, weekSettingTv);
			weekListView.setAdapter(adapter);
			// Scrolls so up to two earlier weeks stay visible above the one shown: index 5 puts
			// row 3 at the top, index 1 puts row 0, and index 0 stays at row 0.
			if (nowShowWeek > 1) {
				weekListView.setSelection(nowShowWeek - 2);
			} else if (nowShowWeek == 1) {
				weekListView.setSelection(nowShowWeek - 1);
			} else {
				weekListView.setSelection(nowShowWeek);
			}
			weekListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int i, long l) {
					// Picking the current week restores the normal color and icon; any other week
					// gets a not-this-week suffix, the alternate icon and green text.
					if (weekNumNow.equals(arrs[i])) {
						weekSettingTv.setTextColor(getResources().getColor(
								R.color.action_bar_text));
						Drawable drawable = CurriculumActivity.this
								.getResources().getDrawable(
										R.drawable.title_week_set_icon);
						// 这一步必须要做,否则不会显示.
						drawable.setBounds(0, 0,
								drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						weekSettingTv.setCompoundDrawables(null, null,
								drawable, null);
						weekSettingTv.setText(arrs[i]);
					} else {
						weekSettingTv.setText(arrs[i] + "(非本周)");
						Drawable drawable = CurriculumActivity.this.getResources().getDrawable(R.drawable.title_week_set_icon2);
						drawable.setBounds(0, 0,
								drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						weekSettingTv.setCompoundDrawables(null, null, drawable, null);
						weekSettingTv.setTextColor(CurriculumActivity.this
								.getResources().getColor(R.color.green));
						adapter.notifyDataSetChanged();
					}
					// Remembers the pick so the next opening scrolls to it.
					nowShowWeek = i;
					popupWindow.dismiss();
				
					// Depends on onAttachFragment having stored a CallBacks fragment.
					mCallbacks.updateFragment(arrs[i]);
					

				}
			});
			break;
		case R.id.alter_now_week:
			final Intent intent = new Intent(mContext,CurriculumChooseWeekNumActivity.class);
			// The popup is closed before leaving; on return onResume recomputes the current week
			// label.
			popupWindow.dismiss();
			startActivity(intent);
		}
	}

	/**
	 * Implemented by fragments that redraw for a picked week label.
	 */
	public interface CallBacks {
		public void updateFragment(String week);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// If several CallBacks fragments attach, the last one receives the week picks.
		super.onAttachFragment(fragment);
		// Only the timetable's own fragments implement CallBacks; the support library also attaches
		// its lifecycle ReportFragment here.
		if (fragment instanceof CallBacks)
			mCallbacks = (CallBacks) fragment;
	}

	/**
	 * Acts on messages whose what is 1, sent once courses are imported; msg.obj must be the import
	 * fragment instance, because it is cast and removed.
	 */
	public Handler mHandler = new Handler() {
		final int INPUTCOURSEOK = 1;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {

				switch (msg.what) {
				case INPUTCOURSEOK:
					// 添加了课程之后销毁导入课程Fragment
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction();
					ft.remove((InPutCurriculumFragment) msg.obj);
					ft.replace(R.id.curriculum_frame, curriculumFragment);
					ft.commit();
					// Repeats the week setup from onResume's timetable branch so the title becomes
					// live without leaving the screen.
					weekNumNow = CalendarUtil.getInstance().getWeekNumNow(mContext);
					weekSettingTv.setText(weekNumNow);
					nowShowWeek = Integer.parseInt(weekNumNow.substring(1, weekNumNow.length() - 1)) - 1;
					weekSettingTv.setTextColor(getResources().getColor(
							R.color.action_bar_text));
					weekSettingTv.setOnClickListener(CurriculumActivity.this);
					alterWeekNumNowBtn.setOnClickListener(CurriculumActivity.this);
					weekSettingTv.setRight(R.drawable.title_week_set_icon);
					// 这一步必须要做,否则不会显示.
					Drawable drawable = getResources().getDrawable(
							R.drawable.title_week_set_icon);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					// Settings become reachable only once a timetable exists.
					settingBtn.setVisibility(View.VISIBLE);
					weekSettingTv.setCompoundDrawables(null, null, drawable,
							null);
					break;
				}
			}
		}
	};

	/**
	 * Asks the launcher, through its install-shortcut broadcast, for a desktop icon named 课程表 that
	 * opens this activity.
	 */
	private void addShortcut() {
		// 创建快捷方式的Intent
		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		// 需要现实的名称
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "课程表");

		// The shortcut targets this activity by class name with ACTION_MAIN, so renaming the class
		// requires updating this string.
		ComponentName comp = new ComponentName(this.getPackageName(),
				"com.renvarel.piaoshu.curriculum.activity.CurriculumActivity");
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(
				Intent.ACTION_MAIN).setComponent(comp));

		// 快捷图片
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
				.fromContext(this, R.drawable.curriculum_icon_v2);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		// 发送广播
		sendBroadcast(shortcutintent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 is the settings screen. On success the timetable fragment is removed, and
		// onResume, which runs after this returns, puts back whichever fragment the saved course
		// count calls for.
		if(requestCode == 1 && resultCode == RESULT_OK){
			//清除当前的课程表Fragment
			getFragmentManager().beginTransaction().remove(curriculumFragment).commit();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the analytics call in onResume.
		MobclickAgent.onPause(this);
	}
}
