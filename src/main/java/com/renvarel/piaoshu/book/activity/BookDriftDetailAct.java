/*
 * Shows one drifting book: the header comes straight from the launching intent's extras, and the
 * list below holds the book's drift records fetched from a server. initData starts a
 * DriftDetailLoadThread with this activity. requestDetail, reachable through requestDetailFor,
 * posts user_no and bp_id, parses the JSON reply and hands the outcome to a DriftDetailHandler as
 * a Message. The static accessors expose the private record list and loading flag to code outside
 * the class. startLoading allows only one live load thread at a time.
 */
package com.renvarel.piaoshu.book.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.easemob.util.DateUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpHelper;
import unnamed.ImageLoader;
import unnamed.DriftDetailHandler;
import unnamed.DriftDetailLoadThread;
import unnamed.DriftRecordAdapter;
import unnamed.BookDriftItem;

public class BookDriftDetailAct extends Activity implements View.OnClickListener {

	TextView bookNameView;

	TextView usernameView;

	TextView schoolDistrictView;

	TextView driftNumView;

	TextView driftTimeView;

	TextView statusView;

	TextView timeLengthView;

	ImageButton backButton;

	RelativeLayout headerLayout;

	ImageView coverImage;

	public View footerView;

	public ListView detailList;

	public DriftRecordAdapter detailAdapter;

	/**
	 * The same list the adapter displays, so changes to it show after notifyDataSetChanged on the
	 * adapter.
	 */
	private ArrayList<BookDriftItem> driftRecords = new ArrayList<BookDriftItem>();

	/**
	 * Replaced in bindIntentData by the "bp_id" extra, which is null when absent.
	 */
	public String bpId = "";
	
	/**
	 * Read and written only through setLoading and isLoading.
	 */
	private boolean loading = false;

	private Thread loadThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_drift_detail);
		initViews();
		bindIntentData();
		// bindIntentData runs before initData, so bpId is set before loading starts.
		initData();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		footerView = getLayoutInflater().inflate(
				R.layout.footer_with_progressbar, null);
		detailList = (ListView) findViewById(R.id.book_drift_detail_listview);
		backButton = (ImageButton) findViewById(R.id.ibtn_title_bar_back);
		// 头部封面区域Views
		coverImage = (ImageView) findViewById(R.id.iv_book_drift_detail_image);
		bookNameView = (TextView) findViewById(R.id.tv_book_drift_detail_name);
		usernameView = (TextView) findViewById(R.id.tv_book_drift_detail_username);
		schoolDistrictView = (TextView) findViewById(R.id.tv_book_drift_detail_schooldistrict);
		driftNumView = (TextView) findViewById(R.id.tv_book_drift_detail_driftnum);
		driftTimeView = (TextView) findViewById(R.id.tv_book_drift_detail_drifttime);
		statusView = (TextView) findViewById(R.id.tv_book_drift_detail_status);
		timeLengthView = (TextView) findViewById(R.id.tv_book_drift_detail_timelength);

	}

	private void initData() {
		// Adding the footer before setAdapter and removing it afterwards makes the ListView wrap
		// its adapter so a footer can be added again later, which older ListView versions allow
		// only in that case.
		detailList.addFooterView(this.footerView);
		detailAdapter = new DriftRecordAdapter(BookDriftDetailAct.this,
				driftRecords);
		detailList.setAdapter(detailAdapter);
		detailList.removeFooterView(this.footerView);
		backButton.setOnClickListener(this);
		startLoading();
	}

	/**
	 * 数据绑定
	 * 
	 */
	private void bindIntentData() {
		Intent intent = getIntent();
		bpId = intent.getStringExtra("bp_id");
		String bookName = intent.getStringExtra("book_name");
		String username = intent.getStringExtra("drift_username");
		String dritftScope = intent.getStringExtra("drift_scope");
		String timeLength = intent.getStringExtra("time_length");
		// A missing count shows as "0".
		String driftNum = intent.getIntExtra("drift_num", 0) + "";
		int driftStatus = intent.getIntExtra("drift_status", 0);
		String imgUrl = intent.getStringExtra("img_url");
		String driftTime = intent.getStringExtra("drift_time");

		bookNameView.setText(bookName);
		usernameView.setText(username);
		schoolDistrictView.setText("范围:" + dritftScope);
		if (driftTime != null && !"".equals(driftTime)) {
			// The extra holds milliseconds since the epoch as text; DateUtils formats it for
			// display.
			long lDrifTime = Long.parseLong(driftTime);
			driftTimeView.setText(DateUtils.getTimestampString(new Date(
					lDrifTime)));
		}
		timeLengthView.setText("周期:" + timeLength);
		driftNumView.setText(",漂流:" + driftNum + "次");
		// Statuses 2 and 3 share one text; any other value, including the default 0, leaves the
		// view's layout text.
		switch (driftStatus) {
		case 1:
			statusView.setText("漂流中(可以借/买入，赶紧吧)");
			break;
		case 2:
		case 3:
			statusView.setText("交易中(交易进行中，暂停操作)");
			break;
		case 4:
			statusView.setText("停泊中(可以提前联系预约哟)");
			break;
		}
		// The cover is loaded only for a non-empty URL; book_default shows while loading and on
		// error.
		if (imgUrl != null && !"".equals(imgUrl)) {
			ImageLoader.with(BookDriftDetailAct.this)
					.load(imgUrl)
					.placeholder(R.drawable.book_default)
					.error(R.drawable.book_default)
					.into(coverImage);
		}
	}

	private void startLoading() {
		// A new thread is started only when none exists or the previous one has finished.
		if (loadThread == null || !loadThread.isAlive()) {
			loadThread = new DriftDetailLoadThread(
					this);
			loadThread.start();
		}
	}

	/**
	 * Receives the Message built at the end of requestDetail.
	 */
	private Handler handler = new DriftDetailHandler(this);

	/**
	 * Performs a blocking HTTP POST, so it has to run off the main thread; each outcome below ends
	 * in one message sent to the handler.
	 */
	private void requestDetail(String userNo, String bpId) {
		String url = "http://203.0.113.10/app/index.php/book_c/book_getDriftDetail";
		String result = new HttpHelper().post(new String[]{"user_no", "bp_id"}, new String[]{userNo, bpId}, url);
		Message message = this.handler.obtainMessage();
		try {
			// A cheap text check before parsing: a reply lacking either word gets what = 2 without
			// reaching the JSON parser.
			if (result.indexOf("status") != -1 && result.indexOf("list") != -1) {
				JSONObject object = new JSONObject(result);
				// A status other than "RIGHT" also yields what = 2 with no records.
				if ("RIGHT".equals(object.getString("status"))) {
					ArrayList<BookDriftItem> list = new ArrayList<BookDriftItem>();
					
					JSONArray jsonArray = object.getJSONArray("list");
	    			if (jsonArray != null) {
	    				for (int i=0; i<jsonArray.length(); i++) {
		    				JSONObject json = (JSONObject) jsonArray.opt(i);
		    				BookDriftItem item = new BookDriftItem();
		    				// getString and getInt throw when a key is missing, which turns the
		    				// whole reply into what = 15 and drops items already parsed.
		    				item.setUserNo(json.getString("user_no"));
		    				item.setUserName(json.getString("user_name"));
		    				item.setSchoolDistrict(json.getString("school_district"));
		    				item.setMajor(json.getString("major"));
		    				item.setImgUrl(json.getString("driftbook_img_url"));
		    				item.setRemark(json.getString("driftbook_remark"));
		    				item.setIsDoing(json.getInt("is_doing"));
		    				// drift_time is milliseconds since the epoch as text; a non-numeric
		    				// value lands in the NumberFormatException branch.
		    				long driftTime = Long.parseLong(json.getString("drift_time"));
		    				item.setDriftTime(DateUtils.getTimestampString(new Date(driftTime)));
		    				list.add(item);
		    			}
	    			}
	    			
					// Code 1 carries the parsed list, possibly empty, in obj.
					message.what = 1;
					message.obj = list;
				} else {
					message.what = 2;
				}
			} else {
				message.what = 2;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Code 15 marks a reply that could not be parsed as expected.
			message.what = 15;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			message.what = 15;
		}
		this.handler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_title_bar_back:
			this.finish();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	/**
	 * Static bridge that lets code outside the class trigger the private request for a given
	 * activity.
	 */
	public static void requestDetailFor(
			BookDriftDetailAct bookDriftDetailAct, String user_no,
			String bp_id) {
		bookDriftDetailAct.requestDetail(user_no, bp_id);
	}

	public static ArrayList<BookDriftItem> getDriftRecords(
			BookDriftDetailAct bookDriftDetailAct) {
		return bookDriftDetailAct.driftRecords;
	}

	public static void setLoading(
			BookDriftDetailAct bookDriftDetailAct, boolean loading) {
		bookDriftDetailAct.loading = loading;
	}

	public static boolean isLoading(
			BookDriftDetailAct bookDriftDetailAct) {
		return bookDriftDetailAct.loading;
	}
}
