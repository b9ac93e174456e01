/*
 * Lists users who can be added as contacts. An empty search box loads recommendations; any other
 * text loads search results. Each request runs on its own thread, which parses the JSON and posts
 * a coded Message to myhandler. myhandler accepts only the message from the most recently started
 * thread, hides the loading footer, and then appends rows or shows a toast. A search tap resets
 * the page and the list before sending a new request, and tapping a row opens that user's profile.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.OthersInfoActivity;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.chatmain.adapter.AddContactAdapter;
import com.renvarel.piaoshu.chatmain.domain.UserAddEntity;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddContact2Activity extends BaseActivity implements View.OnClickListener {
	ImageView ivDeleteText;
	EditText eSearch;
	private TextView tv_search;
	ListView mListView;
	AddContactAdapter adapter;
	private List<UserAddEntity> list = new ArrayList<UserAddEntity>();
	private Thread mThread;
	private String postURL = "";
	private View footer;
	private int visibleLastIndex = 0; // 最后的可视项索引
	int page = 0;
	/**
	 * Server total for recommendations, set only when a request with an empty keyword succeeds.
	 */
	int totalNum = 0;
	int eachDataCount = 0;
	String keyword = "";
	/**
	 * Read once, when the activity object is created.
	 */
	String user_no = PiaoshuApplication.getInstance().getUserName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact2);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_search.setOnClickListener(this);
		// eSearch must be found before set_mListView_adapter runs, because that method ends with
		// getDataThread, which reads eSearch's text.
		set_eSearch_TextChanged();
		set_ivDeleteText_OnClick();
		set_mListView_adapter();
	}

	private void set_mListView_adapter() {
		footer = getLayoutInflater().inflate(R.layout.footer_with_progressbar,
				null);
		mListView = (ListView) findViewById(R.id.mListView);
		// Added before setAdapter and marked not selectable, so the footer is the extra last row
		// counted by the scroll check.
		mListView.addFooterView(footer, null, false);

		adapter = new AddContactAdapter(this, list, R.layout.row_add_contact);
		mListView.setAdapter(adapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// With the footer, the ListView holds the adapter count plus one rows. The footer is
			// therefore visible exactly when visibleLastIndex reaches getCount() + 1; for example,
			// with 10 users, first visible 5 and 6 rows on screen, the index is 11.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 此方法在滚动暂停或停止时被调用
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == adapter.getCount() + 1) {
					if (list.size() < totalNum) {
						Toast.makeText(AddContact2Activity.this, "已到底部，可以通过搜索找到更多用户！", Toast.LENGTH_SHORT).show();
					} else {
						 Toast.makeText(AddContact2Activity.this, "已到底部，可以通过搜索找到更多用户！", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 当屏幕上的列表滚动是会调用此方法
				visibleLastIndex = firstVisibleItem + visibleItemCount;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int index,
					long arg3) {
				// Footer taps never reach here because the footer was added as not selectable, so
				// index maps directly into list.
				UserAddEntity userAddEntity = list.get(index);
				if (null != userAddEntity) {
					String user_no = userAddEntity.getUserNo();
					String user_nick = userAddEntity.getNickname();

					startActivity(new Intent(AddContact2Activity.this,
							OthersInfoActivity.class)
							.putExtra("user_no", user_no).putExtra("user_nick",
									user_nick));
				}
			}
		});
		getDataThread();
	}

	private void set_eSearch_TextChanged() {
		eSearch = (EditText) findViewById(R.id.etSearch);
		eSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			// Only toggles the clear icon and the search label color; typing alone does not start
			// a request.
			public void afterTextChanged(Editable s) {
				if (!"".equals(s.toString().trim())) {// 不为空
					ivDeleteText.setVisibility(View.VISIBLE);
					tv_search.setTextColor(getResources().getColor(
							R.color.actionbar_text_color));
				} else {
					ivDeleteText.setVisibility(View.GONE);
					tv_search.setTextColor(getResources().getColor(
							R.color.gray_pressed));
				}
			}
		});
	}

	private void getDataThread() {
		// An empty box selects the recommend endpoint and any other text selects the search
		// endpoint. postURL is a field that getData reads later on the worker thread.
		keyword = eSearch.getText().toString();
		if ("".equals(keyword)) {
			postURL = "http://bookdrift.example/app"
					+ "/index.php/chat_c/chat_recommend";
		} else {
			postURL = "http://bookdrift.example/app"
					+ "/index.php/chat_c/chat_search";
		}
		// Keyword and page are copied into finals so the request uses the values seen when it
		// started.
		final String requestKeyword = keyword;
		final String requestPage = "" + page;
		// The new thread replaces mThread, which makes myhandler ignore any older thread still
		// running.
		mThread = new Thread() {
			public void run() {
				getData(user_no, requestKeyword, requestPage);
			}
		};
		mThread.start();
	}

	private void getData(String user_no, String keyword, String page) {
		String result = new HttpUtil().requestByPostEncode(new String[] {
				"user_no", "keyword", "page" }, new String[] { user_no,
				keyword, page }, postURL);

		Message msg = myhandler.obtainMessage();
		// Tags the message with this thread's id, cast to int, so myhandler can compare it with
		// mThread.
		msg.arg1 = (int) Thread.currentThread().getId();

		try {
			// A body missing either the status key or the list key counts as a failure (what = 5)
			// and is not parsed.
			if (result.indexOf("status") == -1 || result.indexOf("list") == -1) {// 无效
				msg.what = 5;
			} else {// 有效
				JSONObject object = new JSONObject(result);
				if ("RIGHT".equals(object.getString("status"))) {
					if (("").equals(keyword)) {
						totalNum = object.getInt("totalNum");
					}
					List<UserAddEntity> listTemp = new ArrayList<UserAddEntity>();
					JSONArray jsonArray = object.getJSONArray("list");
					// Rows are parsed only when recommendations report a positive total or the
					// request was a search. For example, a recommend reply with totalNum 0 yields
					// what = 50.
					if (jsonArray != null && (totalNum > 0 || !("").equals(keyword))) {
						for (int i = 0; i < jsonArray.length(); i++) {
							UserAddEntity user = new UserAddEntity();
							JSONObject jsonObject = jsonArray
									.getJSONObject(i); // 遍历 jsonarray 数组，把每一个对象转成
														// json 对象
							user.setUserNo(jsonObject.getString("user_no"));
							user.setNickname(jsonObject.getString("user_name"));
							user.setAvatar(jsonObject.getString("user_avatar"));
							user.setSchoolDistrict(jsonObject
									.getString("school_district"));
							user.setMajor(jsonObject.getString("major"));
							user.setGrade(jsonObject.getString("grade"));
							user.setInstitute(jsonObject.getString("institute"));
							user.setSex(jsonObject.getString("gender"));

							listTemp.add(user);
						}
						msg.what = 4;
						msg.obj = listTemp;
					} else {
						msg.what = 50;
					}
				} else {
					msg.what = 5;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// getString, getInt and getJSONArray throw on a missing key, so any absent field also
			// ends up here.
			msg.what = AssociationConstant.JSON_EXCEPTION;
		}
		myhandler.sendMessage(msg);// 通知主线程更新界面
	}

	private Handler myhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops messages from superseded threads; while mThread is null, nothing is accepted.
			if (mThread == null || msg.arg1 != (int) mThread.getId()) {
				return;
			}

			if (null != footer) {
				footer.setVisibility(View.GONE);
			}

			switch (msg.what) {

			case 4:
				// Appends rather than replaces; clearing for a new search happens in onClick
				// before the request is sent.
				list.addAll((List<UserAddEntity>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 5:
				Toast.makeText(AddContact2Activity.this, "获取失败",
						Toast.LENGTH_SHORT).show();
				break;
			case AssociationConstant.JSON_EXCEPTION:
				Toast.makeText(AddContact2Activity.this, "程序异常",
						Toast.LENGTH_SHORT).show();
				break;
			case 50:
				Toast.makeText(AddContact2Activity.this, "数据为空",Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private void set_ivDeleteText_OnClick() {
		ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		ivDeleteText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Setting empty text also fires afterTextChanged, which hides the icon and greys
				// the label as well.
				eSearch.setText("");
				ivDeleteText.setVisibility(View.GONE);
				tv_search.setTextColor(getResources().getColor(
						R.color.gray_pressed));
			}
		});

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_title_bar_back:
			finish();
			break;
		case R.id.tv_search:
			if ("".equals(eSearch.getText().toString().trim())) {
				Toast.makeText(AddContact2Activity.this, "输入不能为空", Toast.LENGTH_SHORT).show();
			} else {
				footer.setVisibility(View.VISIBLE);

				// Resets paging and empties the list so the new search's results are not appended
				// to old rows.
				page = 0;
				if (!list.isEmpty()) {
					list.clear();
					adapter.notifyDataSetChanged();

				}
				getDataThread();
			}
			break;
		}
	}
	public void onResume() {
		super.onResume();
		// Analytics page timing opened here is closed in onPause.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
