/*
 * Imports a student's timetable from the school server and stores it locally. Tapping the button
 * checks the network and either opens the login screen, when no login value is stored, or starts
 * the inputCurriculum runnable on a new thread with the progress dialog shown. A successful login
 * result restarts the same import. The worker thread parses the JSON reply, saves the per-day
 * period count, writes each course through DataManager, then recomputes overlap counts and colour
 * ids. It reports each outcome to mHandler, which dismisses the dialog and then notifies the host
 * activity, reopens login, shows a toast, or offers the evaluation dialog built from arr_course.
 */
package com.renvarel.piaoshu.curriculum.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.LoginTeachManage;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.curriculum.activity.CurriculumActivity;
import com.renvarel.piaoshu.curriculum.data.DataManager;
import com.renvarel.piaoshu.curriculum.data.bean.Course;
import com.renvarel.piaoshu.curriculum.widget.CurriculumWidget;
import com.renvarel.piaoshu.evaluate.TeachManageEvaluate;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InPutCurriculumFragment extends Fragment implements View.OnClickListener , CurriculumActivity.CallBacks {

	private Button inputBtn;
	private View layout;
	private Dialog dl = null;
	private CurriculumActivity mCurriculumActivity;
	private UserInfo userInfo;
	/**
	 * Message codes passed from the worker thread to mHandler.
	 */
	private final int INPUTOK = 1 , INPUTERROR = 2 , SHOWTOAST = 3 ,NOCURRICULUM = 4,EVALUATE = 8;
	/**
	 * Request code used for every launch of the login screen; onActivityResult only restarts the
	 * import for this code with RESULT_OK.
	 */
	private static int ASKFROMCURRI = 1;

	/**
	 * One row per weekday (7) and one column per period; cells count the courses that start in the
	 * same slot.
	 */
	int[][] courseCountForSamePeriodTable;
	/**
	 * Course names from an EVALUATE reply, filled on the worker thread and read by the evaluation
	 * dialog's confirm button.
	 */
	private List<String> arr_course = new ArrayList<String>();
	private Dialog mEvaluateDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.curriculum_input_fragment, container,false);
		inputBtn = (Button)layout.findViewById(R.id.curriculum_input_btn);
		inputBtn.setOnClickListener(this);
		mCurriculumActivity = (CurriculumActivity)getActivity();
		userInfo = PiaoshuApplication.getInstance().getUserInfo();
		// Must run after mCurriculumActivity is set, because the builder uses it; the EVALUATE
		// case later shows this prebuilt dialog.
		initDialog();
		return layout;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ASKFROMCURRI && resultCode == Activity.RESULT_OK) {
			// Re-read so the restarted import sends the credentials that the application now
			// holds.
			userInfo = PiaoshuApplication.getInstance().getUserInfo();
			new Thread(inputCurriculum).start();
			dl.show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainScreen");
		// The progress dialog is created here and not in onCreateView, and onClick shows it.
		if(dl == null){
			dl = CommonDialog.ProgressDialog(mCurriculumActivity);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.curriculum_input_btn:
				if(HttpUtil.isConnected(mCurriculumActivity)){
					// An empty login value means no school login is stored, so the user is sent to
					// log in first and the import resumes from onActivityResult.
					if("".equals(userInfo.getLoginSn())){
						Intent intent = new Intent(mCurriculumActivity,LoginTeachManage.class);
						intent.putExtra("from", "getCurriculum");
						intent.putExtra("TITLE","导入课表请先登录教务系统");
						startActivityForResult(intent, ASKFROMCURRI);
					} else {
						new Thread(inputCurriculum).start();
						dl.show();
					}
				} else {
					ToastUtil.showShort(mCurriculumActivity, "请检查网络连接再尝试导入课表");
				}
				break;
			}
	}

	public Runnable inputCurriculum = new Runnable() {

		@Override
		public void run() {
			//向服务器请求课表
			String paramsName[] = { "user_no", "school_sn","stu_no","stu_psw"};
			// Values must stay in the same order as paramsName, since the two arrays are paired by
			// index.
			String paramsValue[] = { userInfo.getUserNo(),userInfo.getSchoolSn(),userInfo.getSchoolNo(),userInfo.getLoginSn()};
			HttpUtil hu = new HttpUtil();
			String result = hu.requestByPostCookiesEncoder(paramsName, paramsValue, "https://school-app.example/index.php/teachmanage_c/teach_login_getCurriculum");
			Log.i("L","curriculum"+result);
			System.out.print(result);
			JSONObject resultObj;
			JSONArray courseArr;
			Message msg ;
			try {
				// A reply without a status field is treated as INPUTERROR, which sends the user
				// back to the login screen.
				if (result.contains("status")) {
					resultObj = new JSONObject(result);
					if (resultObj.getString("status").equals("RIGHT")) {
						courseArr = new JSONArray(resultObj.get("list").toString());
						// An empty list writes nothing and only reports NOCURRICULUM.
						if(courseArr.length()!=0){
							//保存每天的课程节数，用于调整界面布局
							setOneDayClassCount(resultObj.getString("max_period"));
							// Text fields arrive URL-encoded and are decoded as UTF-8; a parse or
							// decode failure on any item ends the loop, keeps the courses already
							// added and reports EMPTY.
							for (int i = 0; i < courseArr.length(); i++) {
								Course course = new Course();
								JSONObject courseObj = new JSONObject(courseArr.get(i).toString());
								course.setWeekly(courseObj.getInt("time_week"));
								course.setStartClass(courseObj.getInt("period"));
								course.setClasses(courseObj.getInt("period_num"));
								course.setTitle(URLDecoder.decode(courseObj.getString("course"),"utf-8"));
								course.setTeacher(URLDecoder.decode(courseObj.getString("teacher"),"utf-8"));
								course.setPlace(URLDecoder.decode(courseObj.getString("classroom"),"utf-8"));
								// For example a weeknum of "1,3" is stored as ",1,3".
								course.setWeekNum(","+courseObj.getString("weeknum"));//用于判断周数
								course.setWeekNumStr(URLDecoder.decode(courseObj.getString("weeknumstr"),"utf-8"));
								course.setTerm(courseObj.getString("term"));
								course.setTerm_num(courseObj.getString("term_num"));
								// 添加课程到数据库
								DataManager.getDataManager(mCurriculumActivity).addCourse(course);
							}
							// Runs only after every course is added, because it reads all courses
							// back from DataManager.
							setCourseColorByTitle(mCurriculumActivity);
							mHandler.sendEmptyMessage(INPUTOK);
						}else{
							mHandler.sendEmptyMessage(NOCURRICULUM);
						}
					}else if("EVALUATE".equals(resultObj.getString("status"))){
						// Cleared first so that names from an earlier EVALUATE reply are not
						// carried over.
						arr_course.clear();
						JSONArray json = resultObj.getJSONArray("course");
						for (int i = 0; i < json.length(); i++) {
							arr_course.add(json.getString(i));
						}
						mHandler.sendEmptyMessage(EVALUATE);
					}else {
						// Any other status is passed on as text; mHandler only reacts to WRONG,
						// EVALUATE, FAIL, CHKCODE and EMPTY.
						msg = new Message();
						msg.obj = resultObj.getString("status");
						msg.what = SHOWTOAST;
						mHandler.sendMessage(msg);
					}
				} else {
					mHandler.sendEmptyMessage(INPUTERROR);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(SHOWTOAST, "EMPTY"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(SHOWTOAST, "EMPTY"));
			}
		}

	};

	/**
	 * Stores the raw max_period string, then broadcasts the update action to CurriculumWidget.
	 */
	private void setOneDayClassCount(String str_classCount) {
		SharedPreferences sharedPreferences;
		SharedPreferences.Editor editor;
		sharedPreferences = mCurriculumActivity.getSharedPreferences("curriculum",Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		editor.putString("OneDayCourseCount",str_classCount);
		editor.apply();
		Intent intent = new Intent(mCurriculumActivity, CurriculumWidget.class);
		intent.setAction("com.renvarel.piaoshu.action.updatebegin");
		mCurriculumActivity.sendBroadcast(intent);
	}

	/**
	 * Returns an empty string when no count has been saved yet.
	 */
	private String getOneDayClassCount(Context context){
		String str_count = "";
		SharedPreferences sharedPreferences = context.getSharedPreferences("curriculum", Context.MODE_PRIVATE);
		str_count = sharedPreferences.getString("OneDayCourseCount", "");
		return str_count;
	}

	/**
	 * Required by CurriculumActivity.CallBacks; this fragment ignores week changes.
	 */
	@Override
	public void updateFragment(String weekNumStr) {
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed before any other step, whatever the message.
			if(dl!=null||dl.isShowing()){
				dl.dismiss();
			}
			// If the fragment is no longer attached, nothing past the dismissal runs.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case INPUTOK:
				// Tells the host activity, with what set to 1 and this fragment as obj, that the
				// import finished.
				Handler curActivityHandler = mCurriculumActivity.mHandler;
				Message message = new Message();
				message.what = 1;
				message.obj = InPutCurriculumFragment.this;
				curActivityHandler.sendMessage(message);
				break;
			case INPUTERROR:
				if(dl!=null||dl.isShowing()){
					dl.dismiss();
				}
				Intent intent = new Intent(mCurriculumActivity,
						LoginTeachManage.class);
				intent.putExtra("from", "changepsw");
				intent.putExtra("TITLE","导入课表请先登录教务系统");
				startActivityForResult(intent, ASKFROMCURRI);
				ToastUtil.showShort(mCurriculumActivity, "请先登录教务系统");
				break;
			case SHOWTOAST:
				String status = (String) msg.obj;
				// A WRONG status means the stored password was rejected, so the login screen is
				// reopened in its change-password mode.
				if (status.equals("WRONG")) {
					ToastUtil.showShort(mCurriculumActivity, R.string.teachmamage_psw_error);
					Intent intent2 = new Intent(mCurriculumActivity, LoginTeachManage.class);
					intent2.putExtra("from", "changepsw");
					intent2.putExtra("TITLE","导入课表请先登录教务系统");
					startActivityForResult(intent2, ASKFROMCURRI);
				}else if(status.equals("EVALUATE")){
					ToastUtil.showShort(mCurriculumActivity, R.string.EVALUATE_never);
				}else if(status.equals("FAIL")){
					ToastUtil.showShort(mCurriculumActivity, R.string.FAIL_school);
				}else if(status.equals("CHKCODE")){
					ToastUtil.showShort(mCurriculumActivity, R.string.CHKCODE_app);
				}else if (status.equals("EMPTY")) {
					ToastUtil.showShort(mCurriculumActivity, "暂时无法查到课程表信息，请稍后再试");
				} 
				break;
			case NOCURRICULUM:
				ToastUtil.showShort(mCurriculumActivity, "没有可导入的课表");
				break;
			case EVALUATE:
				// The evaluation dialog is offered only when the user's verification flag equals
				// "1"; otherwise a toast is shown.
				if("1".equals(PiaoshuApplication.getInstance().getUserInfo().getIsVerificated())){
					mEvaluateDialog.show();
				} else {
					ToastUtil.showShort(mCurriculumActivity, "还未进行教学评价,认证后可以进行一键评价！");
				}
				break;
			}
		}
	};


	private void initDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mCurriculumActivity);
		builder.setTitle("提示");
		builder.setMessage("你还未进行教务评价，现在进行一键评价？");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Converts arr_course into a String array and passes it as the serializable extra
				// "arr_course".
				Intent intent  = new Intent(mCurriculumActivity,TeachManageEvaluate.class);
				Bundle bundle = new Bundle();
				int length = arr_course.size();
				String [] course = new String[length];
				course = arr_course.toArray(course);
				bundle.putSerializable("arr_course", course);
				intent.putExtras(bundle);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mEvaluateDialog = builder.create();
	}

	public void setCourseColorByTitle(Context context) {
		List<Course> courseListTemp = DataManager.getDataManager(mCurriculumActivity).getAllCourse();

		// Parses the stored period count, so weekly must be 1 to 7 and startClass 1 to that count;
		// an empty or non-numeric value makes parseInt throw NumberFormatException.
		courseCountForSamePeriodTable = new int[7][Integer.parseInt(getOneDayClassCount(context))];
		//创建一个二维数表，用于计算同一时间段的课程数目
		for (Course course1 : courseListTemp) {
			if (course1 == null) {
				continue;
			}
			// Raises the slot count by one, from 0 up to 4; a value already at 4 matches no case
			// and stays 4. Three courses starting Monday period 1 leave cell [0][0] at 3.
			switch (courseCountForSamePeriodTable[course1.getWeekly() - 1][course1
					.getStartClass() - 1]) {
				case 0:
					courseCountForSamePeriodTable[course1.getWeekly() - 1][course1
							.getStartClass() - 1] = 1;
					break;
				case 1:
					courseCountForSamePeriodTable[course1.getWeekly() - 1][course1
							.getStartClass() - 1] = 2;
					break;
				case 2:
					courseCountForSamePeriodTable[course1.getWeekly() - 1][course1
							.getStartClass() - 1] = 3;
					break;
				case 3:
					courseCountForSamePeriodTable[course1.getWeekly() - 1][course1
							.getStartClass() - 1] = 4;
					break;
			}
		}
		// 更新数据库中的同一时间的课程数目
		for (Course course1 : courseListTemp) {
			if (course1 == null) {
				continue;
			}
			// The second pass writes the final count, so every course sharing a start slot gets
			// the same number.
			course1.setSamePeriodCourseCount(courseCountForSamePeriodTable[course1
					.getWeekly() - 1][course1.getStartClass() - 1]);
			DataManager.getDataManager(mCurriculumActivity).addOrUpdateCourse(course1);
		}
		// Colour ids run from 0 to 13 and then wrap around.
		int colorID = 0;
		//同名的课程设置成同一种颜色
		for (int i = 0; i <= courseListTemp.size() && courseListTemp.size() != 0; i++) {
			i = 0;// 每次都需要从头开始循环
			courseListTemp.get(i).setCourseBackgroundId(colorID);
			DataManager.getDataManager(mCurriculumActivity).addOrUpdateCourse(courseListTemp.get(i));
			if (courseListTemp.size() > 1) {
				for (int j = 1; j < courseListTemp.size(); j++) {
					// Titles are compared with equals, so only identical names share a colour.
					if (courseListTemp.get(i).getTitle().equals(courseListTemp.get(j).getTitle())) {
						courseListTemp.get(j).setCourseBackgroundId(colorID);
						DataManager.getDataManager(mCurriculumActivity).addOrUpdateCourse(courseListTemp.get(j));
						courseListTemp.remove(j);
						j--;// 删除一个元素之后，其他的元素都向前面移动了一位
					}
				}
			}
			courseListTemp.remove(i);// courseList中的循环到此处已经处理完成，remove
			colorID++;
			// After 14 distinct titles the ids start again at 0.
			if (colorID > 13) {
				colorID = 0;
			}
		}
	}
}
