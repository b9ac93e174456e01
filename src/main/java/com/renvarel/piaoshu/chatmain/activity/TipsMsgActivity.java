/*
 * Shows the user's tips list. Rows cached by TipsMsgDao appear first; then each pull-to-refresh or
 * load-more starts a background thread that fetches one page from the server, parses it into maps
 * and posts it to the main-thread handler. The handler replaces the list on a refresh, resetting
 * the page counter, saving the refresh time and total to the "tips_msg" preferences and rewriting
 * the cache; on load-more it appends. direction, pageNum and totalNum are shared by the listeners,
 * the worker thread and the handler, so direction must be set before useThreadGetData is called.
 * Tapping a row opens a chat with its sender, and the adapter's confirm callback opens
 * BookRemarkActivity, whose result updates the matching row in memory and in the cache.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.activity.BookRemarkActivity;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.util.TimeUtil;
import com.renvarel.piaoshu.chatmain.adapter.TipsmsgAdapter;
import com.renvarel.piaoshu.chatmain.db.TipsMsgDao;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.widget.SwipeRefreshLayoutWithFooter;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsMsgActivity extends BaseActivity implements AdapterView.OnItemClickListener,
EMMessageListener,TipsmsgAdapter.OnConfirmBookListener {
	
	// 小提示页面集合
	private List<Map<String, Object>> articleList = new ArrayList<Map<String,Object>>();
	private TipsMsgDao tipsmsgDB;
	// 列表分页加载相关
	private BaseAdapter adapter;
	private final int pagesize = 20;// 默认分页条数
	private int total = 0;// 分页器总数话题
	/**
	 * Next zero-based page for load-more: a refresh asks for page 0 and sets this to 1 on success,
	 * so the first load-more asks for page 1 and a successful one moves it to 2.
	 */
	private int pageNum = 1;// 添加条目时用到的页码
	private int visibleLastIndex = 0;// 最后一条话题的id
	/**
	 * Server-reported total, overwritten by the worker thread on each "RIGHT" reply and compared
	 * against the adapter count to decide whether load-more may run.
	 */
	private int totalNum = 0;// 话题条目总数
	/**
	 * The handler reads this when a reply arrives, not when the request was sent, so it must still
	 * hold the value the request was started with.
	 */
	private int direction = 0;// 加载方向,0下拉面新,1加载更多
	private boolean hasMessageTip= false;//是否存在小提示
	/**
	 * Defaults to the current time when nothing is stored, and is updated and saved only after a
	 * successful refresh.
	 */
	private String lastRefreshTime;
	
	private SwipeRefreshLayoutWithFooter layout;
	private ListView lvActual;
	
	//sharedPreference
	private SharedPreferences sharedPreference;
	private SharedPreferences.Editor editor;
	
	/**
	 * Holds only the most recently started worker; earlier workers keep running on their own until
	 * they post their reply.
	 */
	private Thread mThread;
	
	//用来标识当前正在跟谁聊天
	private String toChatUsername;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tips_msg);
		initView();
		initData();
	}

	private void initView() {

		// The "userId" extra selects the conversation marked read in initData and is compared in
		// onNewIntent.
		toChatUsername = getIntent().getStringExtra("userId");

		layout = (SwipeRefreshLayoutWithFooter) findViewById(R.id.refreshable_view);
		layout.setColorSchemeResources(R.color.blue, R.color.green);
		lvActual = (ListView) findViewById(R.id.lv_tipsmsg_list);
		
		// 设置监听器
		layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				direction = 0;// 下拉刷新数据
				// A refresh always requests page 0; pageNum becomes 1 only when that reply
				// succeeds.
				pageNum = 0;
				useThreadGetData();
			}

		});
		layout.setOnLoadListener(new SwipeRefreshLayoutWithFooter.OnLoadListener() {

			@Override
			public void onLoad() {
				// Load-more runs only while the server total exceeds the rows shown: with totalNum
				// 45 and 40 rows it fetches; with 45 rows it stops the footer and shows a toast.
				if (totalNum > adapter.getCount()) {
					direction = 1;// 向下加载更多数据
					useThreadGetData();
				} else {
					layout.setLoading(false);
					ToastUtil.showShort(TipsMsgActivity.this, R.string.no_more_data);
				}
			}

		});
		
		//初始化items
		sharedPreference = getSharedPreferences("tips_msg", Context.MODE_PRIVATE);
		editor = sharedPreference.edit();
		// Stored values are restored before any reply arrives, so load-more can compare against
		// the last known total from the start.
		lastRefreshTime = sharedPreference.getString("allLastRefreshTime", TimeUtil.getCurrentTime());
		totalNum = sharedPreference.getInt("allTotalNum", 0);
		hasMessageTip = sharedPreference.getBoolean("hasMessageTip", false);

		// 初始化消息list Begin
		tipsmsgDB = new TipsMsgDao(this);

		// The list is replaced with the cached rows once, before the adapter is built; after that
		// the handler only clears and refills this same instance so the adapter keeps seeing it.
		articleList = tipsmsgDB.getTipsMsgList();
		adapter = new TipsmsgAdapter(this, articleList);

		// The footer is added before setAdapter so the ListView wraps the adapter and footers can
		// be added later on platforms that otherwise reject that; it is removed at once so no
		// footer shows when idle.
		lvActual.addFooterView(layout.getFooter());
		lvActual.setAdapter(adapter);
		lvActual.removeFooterView(layout.getFooter());
		lvActual.setOnItemClickListener(this);
		
	}

	private void initData() {

		// 把此会话的未读数清零
		EMConversation conversation = EMClient.getInstance().chatManager()
				.getConversation(toChatUsername);
		// Clears the unread count of the conversation with toChatUsername before the first fetch.
		conversation.markAllMessagesAsRead();
		
		direction = 0;
		pageNum = 0;
		useThreadGetData();
	}

	private void useThreadGetData() {
		// Each worker posts exactly one message to the handler, whatever the outcome.
		mThread = new Thread(new Runnable() {

			@Override
			public void run() {

				// 在线获取服务端数据Begin
				// 构造HttpUtil工具类用于发送请求，并指定请求网址
				HttpUtil httputil = new HttpUtil();
				// 设置参数并请求网络数据
				// 设置参数名
				String[] paramName = new String[] { "page", "user_no" };
				// 设置参数内容
				String[] paramValue = new String[] { pageNum + "",
						HXSDKHelper.getInstance().getHXId() };
				// 发送请求并附带参数
				String resultData = "";
				// The request sends pageNum as "page" and the logged-in user's id as "user_no".
				String url = "http://books-server.example/api1/index.php/book_c/book_getTipsMsg";
				resultData = httputil.requestByPostEncode(paramName,
						paramValue, url);

				List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
				Message msg = handler.obtainMessage();
				// FAIL is the default outcome. It is kept when the reply is 25 characters or
				// shorter, lacks "status", has a status other than "RIGHT", or has no "list".
				msg.what = FAIL;

				// 如果请求成功之后则进行json解析返回的数据
				if (resultData.length() > 25 && resultData.indexOf("status") != -1) {
					try {
						JSONObject jsonObject = new JSONObject(resultData);
						if (jsonObject != null && "RIGHT".equals(jsonObject.getString("status"))) {
							// 状态成功后设置返回的标志
							totalNum = jsonObject.getInt("totalNum");
							if (jsonObject.has("list")) {
								// 断言:json数据中有list字段不为空
								JSONArray jsonArray = jsonObject
										.getJSONArray("list");
								if (jsonArray != null) {

									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jObject = (JSONObject) jsonArray
												.opt(i);
										Map<String, Object> map = new HashMap<String, Object>();
										// The keys read elsewhere in this class (bt_id,
										// from_user_no, from_user_name, operate_status, is_do)
										// come from these puts; the server's book_image_url is
										// stored as book_img.
										map.put("bt_id", jObject.get("bt_id"));
										map.put("bp_id", jObject.get("bp_id"));
										map.put("from_hx", jObject.get("from_hx"));
										map.put("from_user_no", jObject.get("from_user_no"));
										map.put("from_user_name", jObject.get("from_user_name"));
										map.put("to_user", jObject.get("to_user"));
										map.put("msg", jObject.get("msg"));
										map.put("book_name", jObject.get("book_name"));
										map.put("book_img", jObject.get("book_image_url"));
										map.put("operate_status", jObject.get("operate_status"));
										map.put("is_do", jObject.get("is_do"));
										map.put("time_stamp",jObject.get("time_stamp"));

										resultList.add(map);
									}
									// An empty page becomes NO_MORE_DATA, for example a load-more
									// past the last page; on a refresh the rows already shown are
									// then kept.
									if (resultList.isEmpty()) {

										msg.what = NO_MORE_DATA;
									} else {

										msg.what = SUCCESS;
									}
									msg.obj = resultList;
								}
							}
						}
					} catch (JSONException e1) {
						// A missing key or malformed reply throws JSONException, which the handler
						// treats like FAIL.
						msg.what = AssociationConstant.JSON_EXCEPTION;
						e1.printStackTrace();
					}
				}
				
				//发送消息，消息包含成功失败两种状态
				handler.sendMessage(msg);
			}
		});

		mThread.start();
	}

	// handler的成功与失败状态常量
	final private int SUCCESS = 1;
	final private int FAIL = 2;
	final private int NO_MORE_DATA = 3;

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs on the UI
	 * thread, where the list and adapter may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AssociationConstant.JSON_EXCEPTION: {
				Toast.makeText(TipsMsgActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				layout.setRefreshing(false);
				break;
			}
			case SUCCESS: {
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> tempArticleList = (List<Map<String, Object>>) msg.obj;
				if (direction == 0) {

					lastRefreshTime = TimeUtil.getCurrentTime();
					// 存储刷新时间到sharedPreference
					sharedPreference = getSharedPreferences("tips_msg", Context.MODE_PRIVATE);
					editor = sharedPreference.edit();
					editor.putString("allLastRefreshTime", lastRefreshTime);
					editor.putInt("allTotalNum", totalNum);
					editor.commit();
					articleList.clear();
					articleList.addAll(tempArticleList);
					// After page 0 has been loaded, the next load-more asks for page 1.
					pageNum = 1;
					// 刷新停止动画
					layout.setRefreshing(false);
					// 将刷新后的数据保存到数据库中
					saveInDB();

				} else if (direction == 1) {
					articleList.addAll(tempArticleList);
					// Advances only after a successful, non-empty load-more, so a failed one
					// retries the same page.
					pageNum++;
				}

				// 刷新列表
				adapter.notifyDataSetChanged();
				break;
			}
			case FAIL: {
				Toast.makeText(TipsMsgActivity.this, "获取数据失败", Toast.LENGTH_SHORT)
						.show();
				layout.setRefreshing(false);
				break;
			}
			case NO_MORE_DATA: {
				Toast.makeText(TipsMsgActivity.this, "没有更多内容", Toast.LENGTH_SHORT)
						.show();
				layout.setRefreshing(false);
				break;
			}
			default:
				break;
			}

			// Runs after every outcome so the load-more footer never stays spinning.
			if(layout.isLoading){
				layout.setLoading(false);
			}
		}
	};

	@Override
	public void onMessageReceived(List<EMMessage> messages) {
		
	}

	@Override
	public void onCmdMessageReceived(List<EMMessage> messages) {
	}

	@Override
	public void onMessageRead(List<EMMessage> messages) {
	}

	@Override
	public void onMessageDelivered(List<EMMessage> message) {
	}

	@Override
	public void onMessageChanged(EMMessage message, Object change) {
	}

	/**
	 * Deletes every cached row, then stores at most the first 20: with 35 rows in memory, 20 are
	 * saved. It is only called after a refresh, when the list holds just the newest page.
	 */
	private void saveInDB() {
		tipsmsgDB.delTipsMsgDB();
		int size;
		size = articleList.size() > 20 ? 20 : articleList.size();
		for (int i = 0; i < size; i++) {
			tipsmsgDB.saveTipsMsg(articleList.get(i));
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		String username = intent.getStringExtra("userId");
		// The same userId reuses this instance; a different or missing one finishes it and
		// relaunches with the new intent, so initView reads the new userId.
		if (toChatUsername.equals(username))
			super.onNewIntent(intent);
		else {
			finish();
			startActivity(intent);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 回复书籍感谢
		case AssociationConstant.BOOK_REMARK_PUBLISH:
			if (resultCode == RESULT_OK) {

				Bundle bundle = data.getExtras();
				String bt_id = bundle.getString("bt_id");
				String operate_status = bundle.getString("operate_status");
				boolean flag = false;
				// Finds the first row whose bt_id equals the returned one, marks it done (is_do
				// "1") with the new operate_status in memory and through updateTipsMsg in the
				// cache, and stops there.
				for (int i = 0; i < articleList.size(); i++) {
					if (articleList.get(i).get("bt_id").equals(bt_id)) {
						articleList.get(i).put("operate_status", operate_status);
						articleList.get(i).put("is_do", "1");
						flag = true;

						TipsMsgDao tipsmsgDB = new TipsMsgDao(this);
						ContentValues values = new ContentValues();
						values.put("operate_status", operate_status);
						values.put("is_do", "1");
						tipsmsgDB.updateTipsMsg(bt_id, values);
						break;
					}
				}

				// flag stays false when no row with that bt_id is in the list, and the failure
				// toast is shown.
				if (flag) {

					adapter.notifyDataSetChanged();
					Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(this, "操作失败", Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	@Override
	public void onConfirmBook(String bp_id, String bt_id,String operate_temp) {
		// The remark screen's reply comes back through onActivityResult under BOOK_REMARK_PUBLISH.
		Intent intent = new Intent(TipsMsgActivity.this,
				BookRemarkActivity.class);
		intent.putExtra("bp_id", bp_id);
		intent.putExtra("bt_id", bt_id);
		intent.putExtra("operate_temp", operate_temp+"");
		startActivityForResult(intent, AssociationConstant.BOOK_REMARK_PUBLISH);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Page start/end calls bracket the period the screen is visible, reported under the name
		// "SplashScreen".
		MobclickAgent.onPageStart("SplashScreen"); // 统计启动页面
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Positions past the data rows, such as a footer row, are ignored.
		if (position >= articleList.size()) {
			return;
		}
		// Navigation stops when chkVerifi returns false.
		if (!PiaoshuApplication.getInstance().chkVerifi(this)) {
			return;
		}
		
		Map<String, Object> map = articleList.get(position);
		
		// 跳转到与发送者的聊天界面
		Intent intent = new Intent(TipsMsgActivity.this,
				ChatActivity.class);
		// The chat is opened with the sender's user number as "userId", the same extra this
		// activity reads.
		intent.putExtra("userId", map.get("from_user_no").toString());
		intent.putExtra("userNick", map.get("from_user_name").toString());
		startActivity(intent);
	}
}
