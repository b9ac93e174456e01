/*
 * Shows a pull-to-refresh list of Senior entries. It first shows the rows cached by AssoDBManager,
 * then fetches from the server through GetBookSeniorRunnable on its own thread. The runnable
 * replies to handler with what 1 (entries, with the total in arg1), 2 (failure) or 3 (nothing
 * more). The direction field is set before each loadData call and tells the handler whether to
 * replace the list or append to it. A refresh also stores the refresh time and total in the
 * "association" preferences and re-caches up to 20 entries, and a live mThread blocks any second
 * request.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Activity;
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.BookSeniorAdapter;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.bookdrift.domain.Senior;
import com.renvarel.piaoshu.bookdrift.thread.GetBookSeniorRunnable;
import com.renvarel.piaoshu.bookdrift.util.TimeUtil;
import com.renvarel.piaoshu.common.widget.SwipeRefreshLayoutWithFooter;

import java.util.ArrayList;

public class BookSenior extends Activity implements
		View.OnClickListener {

	/**
	 * Next page to request: a refresh asks for page 0 and success then sets this to 1, while each
	 * successful load-more sends the current value and then adds one.
	 */
	private int pageNum = 1;
	private int visibleLastIndex = 0;
	/**
	 * Total reported by the server in arg1; load-more only fetches while articleList holds fewer
	 * entries than this.
	 */
	private int totalNum = 0;
	private int direction = 0;//0调用下拉刷新，1调用加载更多
	
	private Context context;
	private Intent mIntent;
	private String userNo, associationID;
	private boolean isRefreshed;
	private String source, lastRefreshTime;
	
	private View vTip, vMessage;
	private boolean hasMessageTip = false;
	
	private BaseAdapter adapter;
	
	private SharedPreferences sharedPreference;
	private SharedPreferences.Editor editor;
	private ArrayList<Senior> articleList;
	
	private AssoDBManager mDBManager;
	
	private Thread mThread;
	
	private ImageButton backButton;
	private ListView lvActual;
	
	private SwipeRefreshLayoutWithFooter layout;
	
	/**
	 * Created with no looper argument while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread and may touch articleList and the views.
	 */
	private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
        	ArrayList<Senior> tempArticleList;
            switch (msg.what) {
            case 1://下拉刷新和加载更多成功
            	tempArticleList = (ArrayList<Senior>) msg.obj;
            	totalNum = msg.arg1;
            	if (direction == 0) {//下拉刷新，更新上次更新时间和总数，保存文章列表
            		lastRefreshTime = TimeUtil.getCurrentTime();
					editor.putString("allLastRefreshTime", lastRefreshTime);
					editor.putInt("allTotalNum", totalNum);
					editor.commit();
					articleList.clear();
					articleList.addAll(tempArticleList);
					pageNum = 1;
					layout.setRefreshing(false);
					saveInDB();
				} else if (direction == 1) {//加载更多，在原文章列表基础上添加
					articleList.addAll(tempArticleList);
					pageNum ++;
				}
            	adapter.notifyDataSetChanged();
            	break;
            case 2://请求失败
            	Toast.makeText(context, "获取失败", Toast.LENGTH_SHORT).show();
            	layout.setRefreshing(false);
            	break;
            case 3://无更多内容
            	Toast.makeText(context, "没有更多内容", Toast.LENGTH_SHORT).show();
            	layout.setRefreshing(false);
            	break;
            }
            // Runs after every case, so the load-more footer is cleared whatever the result,
            // including case 1 with direction 1, which never calls setRefreshing.
            if (layout.isLoading) {
				layout.setLoading(false);
			}
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_senior);
		context = this;
		findById();
		init();
		// init has already filled articleList from the database cache, so the screen only fetches
		// at once when that cache is empty; otherwise cached rows stay until the user pulls.
		if (null == articleList || articleList.size() == 0) {
			direction = 0;
			pageNum = 0;
			loadData();
		} 
	}
	
	void findById(){
		backButton = (ImageButton) findViewById(R.id.ibtn_title_bar_back);
		layout = (SwipeRefreshLayoutWithFooter) findViewById(R.id.refreshable_view);
		layout.setColorSchemeResources(R.color.blue, R.color.green);
		lvActual = (ListView)findViewById(R.id.lv_book_senior);
	}
	
	 void init() {
		userNo = HXSDKHelper.getInstance().getHXId();
		mDBManager = AssoDBManager.getInstance(context);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//下拉刷新监听事件
		layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// A pull during a running fetch is dropped, because changing direction or pageNum
            	// now would make the pending reply be handled as the wrong kind.
            	if (mThread != null && mThread.isAlive()) {
            		layout.setRefreshing(false);
            		return;
            	}
            	direction = 0;
            	pageNum = 0;
                loadData();	
            }
        });
		
		//加载更多监听事件
		layout.setOnLoadListener(new SwipeRefreshLayoutWithFooter.OnLoadListener() {
			@Override
			public void onLoad() {
				if (mThread != null && mThread.isAlive()) {
					layout.setLoading(false);
					return;
				}
				// For example, 20 loaded of a total of 45 requests another page, while 45 of 45
				// stops and shows the end message.
				if (articleList.size() < totalNum) {
					direction = 1;
					loadData();
				} else {
					layout.setLoading(false);
					Toast.makeText(context, "恭喜你看完了同系同学！", Toast.LENGTH_SHORT).show();
				}	
			}
		});

		sharedPreference = context.getSharedPreferences("association", MODE_PRIVATE);
		editor = sharedPreference.edit();
		// With nothing stored, the time defaults to now and the total to 0, so load-more finds
		// nothing to fetch until a refresh reports a total.
		lastRefreshTime = sharedPreference.getString("allLastRefreshTime", TimeUtil.getCurrentTime());
		totalNum = sharedPreference.getInt("allTotalNum", 0);
		hasMessageTip = sharedPreference.getBoolean("hasMessageTip", false);
		
		if (hasMessageTip) {
			vTip.setVisibility(View.VISIBLE);
		}
		
		//从数据库中取出数据并显示
		articleList = mDBManager.getSeniorDB();
		adapter = new BookSeniorAdapter(context, articleList);
		// The footer is added before setAdapter and removed right after, so the ListView wraps the
		// adapter and can take a footer again later.
		lvActual.addFooterView(layout.getFooter());
		lvActual.setAdapter(adapter);
		lvActual.removeFooterView(layout.getFooter());
		lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past the list size belong to the footer row and are ignored.
				if (position >= articleList.size()) {
					return;
				}
				if (PiaoshuApplication.getInstance().chkVerifi(context)) {
					Senior seniorTemp = articleList.get(position);
					// Tapping one's own entry only shows a toast; any other entry opens
					// OthersInfoActivity with that user's number and nickname.
					if (seniorTemp.getUserNo().equals(HXSDKHelper.getInstance().getHXId())) {
						Toast.makeText(context, "不能与自己私聊", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(context, OthersInfoActivity.class);
						intent.putExtra("user_no", seniorTemp.getUserNo());
						intent.putExtra("user_nick", seniorTemp.getUserName());
						startActivity(intent);
					}
				}
			}
		});

	}
	
	 private void loadData(){
			// A new thread starts only if no earlier one is alive; the runnable gets pageNum as
			// text and this handler for its reply.
			if (mThread == null || !mThread.isAlive()) {
				if (direction == 0) {
					lastRefreshTime = TimeUtil.getCurrentTime();
				}
				mThread = new Thread(new GetBookSeniorRunnable(context, handler, String.valueOf(pageNum), HXSDKHelper.getInstance().getHXId()));
				mThread.start();
			}
		}

	@Override
	public void onClick(View v) {
	}
	
	private void saveInDB(){
    	// The cache is emptied first so it holds only the latest refresh, and at most the first 20
    	// entries are written: 35 loaded gives 20 rows, and 8 gives 8.
    	mDBManager.delSeniorDB();
    	int insertSize = 20, listSize = articleList.size();
    	if (listSize <= insertSize) {
			insertSize = listSize;
		}
    	for(int i = 0; i < insertSize; ++i){
    		mDBManager.setSeniorDB(articleList.get(i));
    	}
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
