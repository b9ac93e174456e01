/*
 * Edits one timetable course: the form is filled from a Course passed in the intent, or left empty
 * for a new one, and on save the input is checked and written through DataManager. A course for
 * which isBlank() is true is first posted to the backend on a background thread and stored only
 * after a "RIGHT" status. Any other course is updated locally at once. Weeks are picked in a
 * dialog grid of weeks 1–25 that writes into chooseWeekNum, and the confirm button turns that into
 * buffer and a summary label. Worker threads report through mHandler, which closes the progress
 * dialog, shows a toast and, on success, closes the screen and tells the widget to refresh.
 */
package com.renvarel.piaoshu.curriculum.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ScreenUtils;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.curriculum.adapter.WeekSettingAdapter;
import com.renvarel.piaoshu.curriculum.data.DataManager;
import com.renvarel.piaoshu.curriculum.data.bean.Course;
import com.renvarel.piaoshu.curriculum.fragment.InPutCurriculumFragment;
import com.renvarel.piaoshu.curriculum.widget.CurriculumWidget;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same activity also handles the long press on the save button, which reopens it to add a
 * second course in the same slot, and the title's right button, which deletes the course on the
 * server and then locally.
 */
public class CourseActivity extends BaseActivity implements View.OnClickListener,
	View.OnLongClickListener
{
	/**
	 * The course being edited. Its weekday and start period come from the caller and are never
	 * changed here, while the form values overwrite its other fields on save.
	 */
	private Course course;//设置课程

	private EditText courseName;//课程名
	private EditText coursePlace;//课程地点
	/**
	 * Holds the number of periods the course lasts; it is checked against the day's period count
	 * in onClick.
	 */
	private EditText courseClasses;//课程步长
	private EditText courseTeacher;//课程老师

	private TextView singleBtn;
	private TextView doubleBtn;
	private TextView allBtn;

	// 选择周数
	private GridView gridView;
	/**
	 * Has 25 slots: index i holds the String of week i+1 when that week is picked, or null. It
	 * outlives the dialog, so a reopened dialog can repaint the earlier picks.
	 */
	private String[] chooseWeekNum;// 记录选择的周数标识
	/**
	 * Stays null until the week dialog is confirmed; after that it is the picked weeks in
	 * ascending order, each followed by a comma, e.g. "2,3,4,9,".
	 */
	private StringBuilder buffer;
	private TextView chooseWeekNumTv;
	/**
	 * Set only when the intent carries a course; the value "CourseActivity" marks a screen opened
	 * by the long press in onLongClick.
	 */
	private String from;

	private Context mContext;//上下文
	/**
	 * dialog is the week picker; dl is the progress dialog that every handler message dismisses.
	 */
	private Dialog dialog;
	private Dialog dl;
	

	/**
	 * The what-codes below are posted by the save, delete and week dialog code and switched on in
	 * mHandler.
	 */
	private final int ADD_COURSE_SUCCESS = 1;
	private final int REMOVE_COURSE_SUCCESS = 2;
	private final int ADD_COURSE_FAIL = 3;
	private final int REMOVE_COURSE_FAIL = 4;
	private final int HAVE_WEEKNUM = 5;
	private final int HAVE_WEEKNUM_BEFORE = 6;
	private final int CHOOSE_WEEKNUM = 7;
	/**
	 * Only one of these three toggles is on at a time: each preset button clears the other two
	 * before toggling its own.
	 */
	private boolean isCheckSingleBtn = false;// 判断单周按钮是否被点击
	private boolean isCheckDoubleBtn = false;// 判断双周按钮是否被点击
	private boolean isCheckAllBtn = false;// 判断全选按钮是否被点击

	/**
	 * 处理请求返回的结果
	 */
	private Handler mHandler = new Handler()
	{
		// Worker threads cannot touch views, so they post a code here and the UI work runs on the
		// thread that built the activity. Posting from the main thread also defers the grid
		// repaint until after the current click has been handled.
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			if (dl != null && dl.isShowing())
				dl.dismiss();
			switch (msg.what)
			{
				// A successful add or delete refreshes course colours, closes the screen and
				// broadcasts the update action to CurriculumWidget so the home-screen widget
				// redraws.
				case ADD_COURSE_SUCCESS:
					ToastUtil.showShort(mContext, "添加课表成功");
					new InPutCurriculumFragment().setCourseColorByTitle(CourseActivity.this);
					finish();
					Intent intent = new Intent(mContext, CurriculumWidget.class);
					intent.setAction("com.renvarel.piaoshu.action.updatebegin");
					mContext.sendBroadcast(intent);
					break;

				case REMOVE_COURSE_SUCCESS:
					ToastUtil.showShort(mContext, "删除课表成功");
					new InPutCurriculumFragment().setCourseColorByTitle(CourseActivity.this);
					finish();
					Intent intent1 = new Intent(mContext, CurriculumWidget.class);
					intent1.setAction("com.renvarel.piaoshu.action.updatebegin");
					mContext.sendBroadcast(intent1);
					break;

				case ADD_COURSE_FAIL:
					ToastUtil.showShort(mContext, "添加课表失败");
					break;

				case REMOVE_COURSE_FAIL:
					ToastUtil.showShort(mContext, "删除课表失败");
					break;

				// Rebuilds the picks from the stored week string. For ",3,4,5," split gives "",
				// "3", "4", "5" (trailing empties are dropped), so the blank first entry is
				// skipped, and weeks 3–5 fill indices 2–4 and are highlighted.
				case HAVE_WEEKNUM:
					String[] weeknums = course.getWeekNum().split(",");
					for (int i = 0; i < weeknums.length; i++)
					{
						if (!weeknums[i].equals(""))
						{
							chooseWeekNum[Integer.parseInt(weeknums[i]) - 1] = weeknums[i];
							TextView item = (TextView) gridView.getChildAt(Integer.parseInt(weeknums[i]) - 1)
								.findViewById(R.id.week_setting_item_tv);
							// 设置表示
							item.setBackgroundResource(R.drawable.ic_course_bg_gridview_item);
						}
					}
					break;

				// Only colours the weeks already used by the other course in this slot. They are
				// not put in chooseWeekNum, and the item click listener refuses to toggle them.
				case HAVE_WEEKNUM_BEFORE:
					String[] weekNumArr = course.getWeekNum().split(",");
					for (int i = 0; i < weekNumArr.length; i++)
					{
						if (!weekNumArr[i].equals(""))
						{
							TextView item = (TextView) gridView.getChildAt(Integer.parseInt(weekNumArr[i]) - 1)
								.findViewById(R.id.week_setting_item_tv);
							item.setBackgroundColor(getResources().getColor(
								R.color.grid_view_item_have_choose));
						}
					}
					break;

				// Repaints from chooseWeekNum alone, used when the dialog is reopened after an
				// earlier confirm.
				case CHOOSE_WEEKNUM:// 点击确定按钮
					for (int i = 0; i < chooseWeekNum.length; i++)
					{
						if (chooseWeekNum[i] != null)
						{
							TextView item = (TextView) gridView.getChildAt(
								Integer.parseInt(chooseWeekNum[i]) - 1)
								.findViewById(R.id.week_setting_item_tv);
							// 设置上课表示
							item.setBackgroundResource(R.drawable.ic_course_bg_gridview_item);
						}
					}
					break;

				default:
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_course);
		mContext = this;
		Intent intent = getIntent();

		// from is read only together with a passed course; without one, a fresh Course is edited
		// and from stays null.
		if (null != (Course) intent.getSerializableExtra("course"))
		{
			course = (Course) intent.getSerializableExtra("course");
			from = intent.getStringExtra("from");
		}
		else
			course = new Course();
		// Sized to match the 25 weeks shown in the picker grid.
		chooseWeekNum = new String[25];
		initView();
	}

	private void initView()
	{
		Button addBtn = (Button) findViewById(R.id.btn_add_course);
		courseName = (EditText) findViewById(R.id.course_name);
		coursePlace = (EditText) findViewById(R.id.et_course_place);
		courseClasses = (EditText) findViewById(R.id.course_classes);
		courseTeacher = (EditText) findViewById(R.id.course_teacher);
		chooseWeekNumTv = (TextView) findViewById(R.id.course_weeknum);
		LinearLayout layout = (LinearLayout) findViewById(R.id.course_weeknum_ll);
		addBtn.setOnClickListener(this);
		layout.setOnClickListener(this);
		addBtn.setOnLongClickListener(this);
		// Existing courses get their values shown. A zero or negative period count leaves the
		// field empty, and the right button is shown so the course can be deleted.
		if (!course.isBlank())
		{
			courseName.setText(course.getTitle());
			setTitle(course.getTitle());
			coursePlace.setText(course.getPlace());
			if (course.getClasses() > 0)
				courseClasses.setText(String.valueOf(course.getClasses()));
			courseTeacher.setText(course.getTeacher());
			chooseWeekNumTv.setText(course.getWeekNumStr());
			setRightButtonVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View v)
	{
		super.onTitleRightButtonClicked(v);
		// 网络可以使用
		if (HttpUtil.isConnected(mContext))
		{
			MessageDialog dialog = new MessageDialog(mContext);
			dialog.setDialogTitle("提示");
			dialog.setDialogMessage("确定要删除本门课程？");
			dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick()
			{
				@Override
				public void onClick()
				{
					// 显示进度条正在请求
					dl = CommonDialog.ProgressDialog(mContext);
					dl.show();
					new Thread()
					{
						public void run()
						{
							// 请求删除课程
							String[] paramsName = {"user_no", "school_sn", "stu_no", "term", "term_num",
								"time_week", "period", "period_num"};
							UserInfo userInfo = new UserInfoSharedPreferences(mContext)
								.getUserEntityFromLocalPreference();
							String[] paramsValue = {userInfo.getUserNo(), userInfo.getSchoolSn(),
								userInfo.getSchoolNo(), course.getTerm(), course.getTerm_num(),
								String.valueOf(course.getWeekly()),
								String.valueOf(course.getStartClass()),
								String.valueOf(course.getClasses())};

							String url = "http://backend.example/app1/index.php/teachmanage_c/teach_delCurriculum";
							String result = new HttpUtil().requestByPostEncode(paramsName, paramsValue,
								url);
							Log.i("removeresult>>>", result);
							try
							{
								if (result.contains("status"))
								{
									JSONObject ret = new JSONObject(result);
									// The local row is deleted only after the server answers
									// "RIGHT". A reply without "status" or with unparsable JSON
									// counts as failure.
									if (ret.getString("status").equals("RIGHT"))
									{
										DataManager.getDataManager(mContext).deleteCourse(course);
										// 删除数据
										mHandler.sendEmptyMessage(REMOVE_COURSE_SUCCESS);
									}
									else
									{
										mHandler.sendEmptyMessage(REMOVE_COURSE_FAIL);
									}
								}
								else
								{
									mHandler.sendEmptyMessage(REMOVE_COURSE_FAIL);
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
								mHandler.sendEmptyMessage(REMOVE_COURSE_FAIL);
							}
						};
					}.start();
				}
			});
			dialog.showDialog();
		}
		// 网络不可用
		else
		{
			ToastUtil.showShort(mContext, "请检查联网再尝试删除课程");
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// The checks run in order and each failure shows a toast and returns before anything is
		// saved: title, place, period count, day length, zero periods, weeks, then conflicts.
		case R.id.btn_add_course:// 添加课程
			String title = courseName.getText().toString();
			if (TextUtils.isEmpty(title))
			{
				ToastUtil.showLong(this,
					getResources().getString(R.string.course_title_illegal));
				return;
			}
			String place = coursePlace.getText().toString();
			if (TextUtils.isEmpty(place))
			{
				ToastUtil.showLong(this,
					getResources().getString(R.string.course_place_illegal));
				return;
			}
			String classes = courseClasses.getText().toString();
			// isDigitsOnly returns true for an empty string, so the isEmpty test is what rejects
			// an empty field; digits-only also rules out a minus sign.
			if (!TextUtils.isDigitsOnly(classes) || TextUtils.isEmpty(classes))
			{
				ToastUtil.showLong(this,
					getResources().getString(R.string.course_classes_illegal));
				return;
			}
			SharedPreferences preferences = mContext.getSharedPreferences("curriculum", Context.MODE_PRIVATE);
			// The last period taken must fit in the day. For example, start 7 with 4 periods ends
			// at period 10, which is rejected when OneDayCourseCount is "9".
			if (Integer.valueOf(classes) + course.getStartClass() - 1 > Integer.parseInt(preferences
				.getString("OneDayCourseCount", "")))
			{
				ToastUtil.showLong(this,
					getResources().getString(R.string.course_class_toolong));
				return;
			}
			if (Integer.valueOf(classes) < 0)
			{
				ToastUtil.showLong(this,
					getResources().getString(R.string.course_class_toolong));
				return;
			}
			if (Integer.valueOf(classes) == 0)
			{
				ToastUtil.showLong(this,
					getResources().getString(R.string.course_class_zero));
				return;
			}
			// A non-null but empty buffer means the dialog was confirmed with no week picked.
			if (buffer != null && buffer.length() == 0)
			{
				ToastUtil.showLong(this, "请选择上课周数！");
				return;
			}
			// With no confirmed dialog the stored weeks are kept. Otherwise a leading comma is
			// added so the stored form is ",1,3,5,", letting contains(",1,") match week 1 without
			// matching week 11.
			if (buffer == null)
			{
				course.setWeekNum(course.getWeekNum());
			}
			else
			{
				course.setWeekNum("," + buffer.toString());
			}
			if (course.getWeekNum() == null)
			{
				ToastUtil.showLong(this, "请选择上课周数！");
				return;
			}
			DataManager dm = DataManager.getDataManager(mContext);
			// Term and term number are copied from the first course DataManager returns rather
			// than from the form.
			final Course c = dm.getAllCourse().get(0);
			String term = c.getTerm();
			String term_num = c.getTerm_num();
			String teacher = courseTeacher.getText().toString();
			// An empty teacher is stored as a single space.
			if (TextUtils.isEmpty(teacher))
				teacher = " ";
			else
				teacher = courseTeacher.getText().toString();
			course.setTitle(title);
			course.setClasses(Integer.valueOf(classes));
			course.setPlace(place);
			course.setTeacher(teacher);
			course.setWeekNumStr(chooseWeekNumTv.getText().toString());
			course.setTerm(term);
			course.setTerm_num(term_num);
			// The conflict check runs on the already updated course, before any progress dialog or
			// network call.
			if (DataManager.getDataManager(this).isCourseConfict(course))
			{
				ToastUtil.showLong(this,
					getResources().getString(R.string.course_class_conflict));
				return;
			}
			// Created before the branch so mHandler can dismiss it whichever path posts the
			// result.
			dl = CommonDialog.ProgressDialog(mContext);
			// 新建课程
			if (course.isBlank())
			{
				if (HttpUtil.isConnected(mContext))
				{
					dl.show();
					new Thread()
					{
						public void run()
						{
							// 向数据库添加课程，结果以键值对发送到服务器
							String[] paramsName = {"user_no", "school_sn", "stu_no", "term",
								"term_num", "time_week", "period", "period_num", "course", "weeknum",
								"weeknumstr", "teacher", "classroom"};
							UserInfo userInfo = new UserInfoSharedPreferences(mContext)
								.getUserEntityFromLocalPreference();
							String[] paramsValue = {userInfo.getUserNo(), userInfo.getSchoolSn(),
								userInfo.getSchoolNo(), c.getTerm(), c.getTerm_num(),
								String.valueOf(course.getWeekly()),
								String.valueOf(course.getStartClass()),
								String.valueOf(course.getClasses()), course.getTitle(),
								course.getWeekNum().substring(1, course.getWeekNum().length()),
								course.getWeekNumStr(), course.getTeacher(), course.getPlace()};
							String url = "http://backend.example/app1/index.php/teachmanage_c/teach_addCurriculum";
							String result = new HttpUtil().requestByPostEncode(paramsName, paramsValue,
								url);
							try
							{
								Log.i("result>>>>", result);
								if (result.contains("status"))
								{
									JSONObject ret = new JSONObject(result);
									if (ret.getString("status").equals("RIGHT"))
									{
										DataManager.getDataManager(mContext).addOrUpdateCourse(course);
										mHandler.sendEmptyMessage(ADD_COURSE_SUCCESS);
									}
									else
									{
										mHandler.sendEmptyMessage(ADD_COURSE_FAIL);
									}
								}
								else
								{
									mHandler.sendEmptyMessage(ADD_COURSE_FAIL);
								}
							}
							catch (JSONException e)
							{
								mHandler.sendEmptyMessage(ADD_COURSE_FAIL);
								e.printStackTrace();
							}
						};
					}.start();
				}
				// 网络不可用
				else
				{
					ToastUtil.showShort(mContext, "请检查网络连接再尝试添加课程");
				}
			}
			else
			{
				// An existing course is saved locally on the main thread, and the success message
				// still goes through mHandler so it is handled the same way as a network result.
				dl.show();
				DataManager.getDataManager(mContext).addOrUpdateCourse(course);
				mHandler.sendEmptyMessage(ADD_COURSE_SUCCESS);
			}
			break;

		// Only warns when offline; the actual delete is done from the title's right button.
		case R.id.curriculum_remove_course:
			// 网络不可用
			if (!HttpUtil.isConnected(mContext))
			{
				ToastUtil.showShort(mContext, "请检查联网再尝试删除课程");
			}

			break;

		case R.id.course_weeknum_ll:
			// 弹出选择周数的对话框
			dialog = new AlertDialog.Builder(mContext, R.style.MyAlertDialog).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			dialog.show();
			dialog.setContentView(R.layout.curriculum_choose_weeknum_dialog);
			Button cancelBtn = (Button) dialog
				.findViewById(R.id.curriculum_choose_weeknum_cancel_btn);
			Button certainBtn = (Button) dialog
				.findViewById(R.id.curriculum_choose_weeknum_certain_btn);
			singleBtn = (TextView) dialog
				.findViewById(R.id.curriculum_choose_weeknum_single_btn);
			doubleBtn = (TextView) dialog
				.findViewById(R.id.curriculum_choose_weeknum_double_btn);
			allBtn = (TextView) dialog.findViewById(R.id.curriculum_choose_weeknum_all_btn);
			cancelBtn.setOnClickListener(this);
			certainBtn.setOnClickListener(this);
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			// The dialog is nine tenths of the screen width, and five columns lay the 25 weeks out
			// in five rows.
			params.width = ScreenUtils.getScreenWidth(mContext) * 9 / 10;
			dialog.getWindow().setAttributes(params);
			gridView = (GridView) dialog.findViewById(R.id.course_choose_weeknum_gv);
			gridView.setNumColumns(5);
			gridView.setColumnWidth(5);
			// 设置周数
			String[] weekNums = {"1", "2", "3", "4", "5", "6", "7",
				"8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21",
				"22", "23", "24", "25"};

			// 构造数据源
			WeekSettingAdapter adapter = new WeekSettingAdapter(mContext, weekNums);
			// 设置gridview属性
			gridView.setAdapter(adapter);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
				{
					// 如果不是已有的课程，可以随意添加
					if (!"CourseActivity".equals(from) || !course.getWeekNum().contains("," + (i + 1) + ","))
					{
						// 当前已经被点击，再点击就要取消
						if (chooseWeekNum[i] != null)
						{
							chooseWeekNum[i] = null;
							TextView item = (TextView) gridView.getChildAt(i).findViewById(
								R.id.week_setting_item_tv);
							// 设置表示为背景表示
							item.setBackgroundColor(getResources().getColor(R.color.page_bg));
						}
						else if (chooseWeekNum[i] == null)
						{
							chooseWeekNum[i] = String.valueOf(i + 1);
							TextView item = (TextView) gridView.getChildAt(i).findViewById(
								R.id.week_setting_item_tv);
							// 设置上课表示
							item.setBackgroundResource(R.drawable.ic_course_bg_gridview_item);
						}
					}
				}
			});

			// An existing course shows its stored weeks until a selection has been confirmed, then
			// shows chooseWeekNum. A new course first greys the other course's weeks, when it came
			// from the long press, and then shows earlier picks if the label is non-empty.
			if (!course.isBlank())
				mHandler.sendEmptyMessage(buffer == null ? HAVE_WEEKNUM : CHOOSE_WEEKNUM);
			else
			{
				if ("CourseActivity".equals(from))
				{
					mHandler.sendEmptyMessage(HAVE_WEEKNUM_BEFORE);
				}
				// 如果之前选择了，就应该显示
				if (!TextUtils.isEmpty(chooseWeekNumTv.getText().toString().trim())) 
					mHandler.sendEmptyMessage(CHOOSE_WEEKNUM);

			}
			singleBtn.setOnClickListener(this);
			doubleBtn.setOnClickListener(this);
			allBtn.setOnClickListener(this);
			break;

		// The odd-week preset sets indices 0, 2, …, 24, that is weeks 1, 3, …, 25 (13 weeks),
		// after clearing everything. Pressing it again clears only those slots.
		case R.id.curriculum_choose_weeknum_single_btn:
			doubleBtn.setBackgroundDrawable(null);
			allBtn.setBackgroundDrawable(null);
			isCheckDoubleBtn = false;
			isCheckAllBtn = false;
			if (!isCheckSingleBtn)
			{
				singleBtn.setBackgroundResource(R.drawable.ic_course_bg_gridview_item);
				for (int i = 0; i < chooseWeekNum.length; i++)
				{
					chooseWeekNum[i] = null;
					TextView item = (TextView) gridView.getChildAt(i).findViewById(
						R.id.week_setting_item_tv);
					// 设置表示为没有上课
					item.setBackgroundColor(getResources().getColor(R.color.page_bg));
				}

				for (int i = 0; i < 25; i += 2)
				{
					chooseWeekNum[i] = String.valueOf(i + 1);
					TextView item = (TextView) gridView.getChildAt(i).findViewById(
						R.id.week_setting_item_tv);
					// 设置表示为上课
					item.setBackgroundResource(R.drawable.ic_course_bg_gridview_item);
				}
				isCheckSingleBtn = true;
			}
			else
			{
				for (int i = 0; i < 25; i += 2)
				{
					chooseWeekNum[i] = null;
					TextView item = (TextView) gridView.getChildAt(i).findViewById(
						R.id.week_setting_item_tv);
					item.setBackgroundColor(getResources().getColor(R.color.page_bg));
				}
				isCheckSingleBtn = false;
				singleBtn.setBackgroundDrawable(null);
			}
			break;

		// The even-week preset sets indices 1, 3, …, 23, that is weeks 2 to 24 (12 weeks), after
		// clearing everything. Pressing it again clears only those slots.
		case R.id.curriculum_choose_weeknum_double_btn:
			singleBtn.setBackgroundDrawable(null);
			allBtn.setBackgroundDrawable(null);
			isCheckSingleBtn = false;
			isCheckAllBtn = false;
			if (!isCheckDoubleBtn)
			{
				doubleBtn.setBackgroundResource(R.drawable.ic_course_bg_gridview_item);
				for (int i = 0; i < chooseWeekNum.length; i++)
				{
					chooseWeekNum[i] = null;
					TextView item = (TextView) gridView.getChildAt(i).findViewById(
						R.id.week_setting_item_tv);
					// 设置表示为没有上课
					item.setBackgroundColor(getResources().getColor(R.color.page_bg));
				}
				for (int i = 1; i < 25; i += 2)
				{
					chooseWeekNum[i] = String.valueOf(i + 1);
					TextView item = (TextView) gridView.getChildAt(i).findViewById(
						R.id.week_setting_item_tv);
					item.setBackgroundResource(R.drawable.ic_course_bg_gridview_item);
				}
				isCheckDoubleBtn = true;
			}
			else
			{
				for (int i = 1; i < 25; i += 2)
				{
					chooseWeekNum[i] = null;
					TextView item = (TextView) gridView.getChildAt(i).findViewById(
						R.id.week_setting_item_tv);
					item.setBackgroundColor(getResources().getColor(R.color.page_bg));
				}
				isCheckDoubleBtn = false;
				doubleBtn.setBackgroundDrawable(null);
			}
			break;

		// The all-weeks preset selects all 25 weeks, and pressing it again clears all 25.
		case R.id.curriculum_choose_weeknum_all_btn:
			singleBtn.setBackgroundDrawable(null);
			doubleBtn.setBackgroundDrawable(null);
			isCheckDoubleBtn = false;
			isCheckSingleBtn = false;
			if (!isCheckAllBtn)
			{
				allBtn.setBackgroundResource(R.drawable.ic_course_bg_gridview_item);
				for (int i = 0; i < chooseWeekNum.length; i++)
				{
					chooseWeekNum[i] = null;
					TextView item = (TextView) gridView.getChildAt(i).findViewById(
						R.id.week_setting_item_tv);
					// 设置表示为没有上课
					item.setBackgroundColor(getResources().getColor(R.color.page_bg));
				}
				for (int i = 0; i < 25; i++)
				{
					chooseWeekNum[i] = String.valueOf(i + 1);
					TextView item = (TextView) gridView.getChildAt(i).findViewById(
						R.id.week_setting_item_tv);
					item.setBackgroundResource(R.drawable.ic_course_bg_gridview_item);
				}
				isCheckAllBtn = true;
			}
			else
			{
				isCheckAllBtn = false;
				for (int i = 0; i < 25; i++)
				{
					chooseWeekNum[i] = null;
					TextView item = (TextView) gridView.getChildAt(i).findViewById(
						R.id.week_setting_item_tv);
					item.setBackgroundColor(getResources().getColor(R.color.page_bg));
				}
				allBtn.setBackgroundDrawable(null);
			}
			break;

		case R.id.curriculum_choose_weeknum_cancel_btn:
			dialog.dismiss();
			break;

		case R.id.curriculum_choose_weeknum_certain_btn:
			// 确定
			buffer = new StringBuilder();
			for (int i = 0; i < chooseWeekNum.length; i++)
			{
				if (chooseWeekNum[i] != null)
				{
					buffer.append(chooseWeekNum[i]).append(",");
				}
			}
			dialog.dismiss();
			// Turns the picked weeks into a label of runs. For "2,3,4,9": weeks 2–4 form a run
			// closed by the gap before 9, which appends "第2-4周" and sets num to 1. Then 9 is the
			// last item and appends "第9周", and num becomes 2. No selection gives [""], appends
			// nothing and leaves the label empty.
			String[] chooseWeekNumStrs = buffer.toString().split(",");
			String startWeekNum = "";
			String endWeekNum = "";
			StringBuilder weekRangeText = new StringBuilder();
			boolean isDifference = false;
			int num = 0;// log a key point,if has 3 spaces,then break
			// num counts closed runs; the loop stops once it passes 2.
			for (int i = 0; i < chooseWeekNumStrs.length && num <= 2; i++)
			{
				// 保证一轮的开始的是优先赋值的
				if (!isDifference)
				{
					startWeekNum = chooseWeekNumStrs[i];
					isDifference = true;
				}
				// 下一个数字和当前的数字在同一段连续数字中
				if (chooseWeekNumStrs.length > i + 1 && Integer.parseInt(chooseWeekNumStrs[i + 1])
					- Integer.parseInt(chooseWeekNumStrs[i]) == 1)
				{
					// 将这一轮的微小值先赋值
					endWeekNum = chooseWeekNumStrs[i + 1];
					// 当前是连续的，但是是最后一周，就是一轮的结束状态
					if (i + 1 == chooseWeekNumStrs.length - 1)
					{
						weekRangeText.append("第").append(startWeekNum).append("-").append(endWeekNum)
							.append("周");
						num++;
						break;
					}
				}
				// 空格或最后一个数字之后的处理
				else
				{
					// 设置标志位，下一轮重新记录起始周
					isDifference = false;
					// 前面有一个连续9-10，这次是空格
					if (!endWeekNum.equals("") && !startWeekNum.equals(""))
					{
						weekRangeText.append("第").append(startWeekNum).append("-").append(endWeekNum)
							.append("周");
					}
					// 没有连续的数字，这次是空格。
					else if (endWeekNum.equals("") && !startWeekNum.equals("") && num < 2)
					{
						weekRangeText.append("第").append(startWeekNum).append("周");
					}
					num++;
					// 空格后的处理要有一个清空步骤
					endWeekNum = "";
				}
			}

			// 只有空格太多的时候
			if (num > 2)
			{
				chooseWeekNumTv.setText(buffer.deleteCharAt(buffer.length() - 1));
				buffer.append(",");
			}
			else
				chooseWeekNumTv.setText(weekRangeText);
			break;
		}
	}

	@Override
	public boolean onLongClick(View v)
	{
		boolean res = false;
		switch (v.getId())
		{
		// Returning true consumes the long press, so the normal save click does not also fire.
		case R.id.btn_add_course:
			res = true;
			// A slot may hold at most two courses, so a count above one blocks adding another.
			if (course.getSamePeriodCourseCount() > 1)
			{
				ToastUtil.showShort(mContext, "在同一星期的同一时间段最多只能有两门课程");
			}
			else
			{
				MessageDialog dialog = new MessageDialog(mContext);
				dialog.setDialogTitle("提示");
				dialog.setDialogMessage("确定要在已有一门课程的基础上再添加一门课程？");
				dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick()
				{

					@Override
					public void onClick()
					{
						// The new blank Course carries this course's weekday, start period and
						// weeks, and "from" marks it so the picker greys and locks those weeks.
						// This screen then closes.
						Intent mIntent = new Intent(CourseActivity.this, CourseActivity.class);
						Bundle mBundle = new Bundle();
						Course c = new Course();
						c.setWeekly(course.getWeekly());
						c.setStartClass(course.getStartClass());
						c.setWeekNum(course.getWeekNum());
						c.setBlank(true);
						mBundle.putSerializable("course", c);
						mBundle.putString("from", "CourseActivity");
						mIntent.putExtras(mBundle);
						startActivity(mIntent);
						finish();
					}
				});
				dialog.showDialog();
			}
			break;

		}
		return res;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The same page name is used in onResume and onPause so the page start and end events pair
		// up.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
