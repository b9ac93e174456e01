/*
 * A deprecated fragment that shows a paged list of books, first from a local database cache and
 * then from a background GetAllAssoArticleRunnable whose results arrive through the handler. Every
 * load goes through loadData, which starts at most one worker thread at a time. The shared field
 * direction tells the handler how to use the result: 0 (pull-down or first load) replaces the
 * list, saves the refresh time and total in SharedPreferences and rewrites the cached first page;
 * 1 (pull-up) appends the page. pageNum, totalNum and articleList are shared between the
 * listeners, loadData and the handler, so direction and pageNum must be set before loadData is
 * called.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.BookInBuyAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.thread.GetAllAssoArticleRunnable;
import com.renvarel.piaoshu.bookdrift.util.TimeUtil;
import com.renvarel.piaoshu.common.widget.SwipeRefreshLayoutWithFooter;

import java.util.ArrayList;

/**
 * 热门书籍列表
 */
@Deprecated
public class BookInBuy extends Fragment {
    /**
     * Hosting activity, set in onCreate; used for preferences, the database manager, toasts and
     * intents.
     */
    private Context context;
    private SharedPreferences sharedPreference;
    private SharedPreferences.Editor editor;
    private View vTip, vMessage, vMore, vPopup;
    private PopupWindow popupWindow;
    private String source;
    private String userNo;
    private String associationID;
    private ListView lvActual;
    private BaseAdapter adapter;
    /**
     * Page index sent to the runnable. A refresh sends "0", and its result sets this to 1; each
     * appended page adds one, so the next pull-up asks for 1, then 2, and so on.
     */
    private int pageNum = 1;
    private int visibleLastIndex = 0;
    private GestureDetector gestureDetector;
    private String lastRefreshTime;
    private Button btnManageInterested;
    private Button btnAddInterested;
    private ArrayList<Book> articleList;
    /**
     * Total reported by the server in msg.arg1, or the saved value until a result arrives; pull-up
     * loads more only while the list is shorter than this.
     */
    private int totalNum = 0;
    private Intent mIntent;
    /**
     * The single loader thread; loadData starts a new one only when this is null or has finished.
     */
    private Thread mThread;
    /**
     * Read by the handler when a result arrives: 0 replaces the list, 1 appends to it.
     */
    private int direction = 0;
    private boolean hasMessageTip = false;
    /**
     * Lets the "no more data" toast show once, until the next successful refresh sets it back to
     * true.
     */
    private boolean isShowToast = true;
    private SwipeRefreshLayoutWithFooter layout;
    private AssoDBManager mDBManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getActivity();
        // On first creation init has not yet run, so articleList is still null and a refresh load
        // starts at once.
        if(this.articleList == null|| this.articleList.size() == 0) {
            this.direction = 0;
            this.pageNum = 0;
            this.loadData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view =inflater.inflate(R.layout.book_hot, container, false);

        this.findViews(view);
        this.init();
        this.direction = 0;
        this.pageNum = 0;
        // Posting waits until the layout is attached so the spinner can show. If the thread
        // started in onCreate is still running, loadData starts nothing here.
        layout.post(new Runnable() {
            @Override
            public void run() {
                layout.setRefreshing(true);
                loadData();
            }
        });
        return view;

    }

    void findViews(View view){
        this.layout = (SwipeRefreshLayoutWithFooter)view.findViewById(R.id.refreshable_view);
        this.layout.setColorSchemeResources(R.color.blue, R.color.green);
        this.lvActual = (ListView) view.findViewById(R.id.lv_association_brief_all);

    }

    // 初始化程序数据
    @SuppressLint("CommitPrefEdits")
    void init(){

        this.userNo = HXSDKHelper.getInstance().getHXId();
        this.mDBManager = AssoDBManager.getInstance(context);

        // 下拉操作
        this.layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // While a load is running, a pull-down only hides the spinner instead of queueing
                // a second load.
                if (mThread != null && mThread.isAlive()) {
                    layout.setRefreshing(false);
                    return;
                }
                direction = 0;
                pageNum = 0;
                // 下拉刷新操作
                loadData();
            }
        });
        // 上拉操作
        this.layout.setOnLoadListener(new SwipeRefreshLayoutWithFooter.OnLoadListener() {
            @Override
            public void onLoad() {
                // 上拉加载操作
                if (articleList.size() < totalNum) {
                    direction = 1;
                    loadData();
                } else {
                    layout.setLoading(false);
                    if(isShowToast) {
                        Toast.makeText(context, "恭喜你看完了热门数据！", Toast.LENGTH_SHORT).show();
                        isShowToast=false;
                    }
                }
            }
        });
        // 读取缓存的刷新信息
        this.sharedPreference = context.getSharedPreferences("book_hot", Context.MODE_PRIVATE);
        this.editor = sharedPreference.edit();
        // With no saved value, the current time is used as the last refresh time.
        this.lastRefreshTime = sharedPreference.getString("allLastRefreshTime", TimeUtil.getCurrentTime());
        this.totalNum = sharedPreference.getInt("allTotalNum", 0);
        this.hasMessageTip = sharedPreference.getBoolean("hasMessageTip", false);
        if (this.hasMessageTip) {
            this.vTip.setVisibility(View.VISIBLE);
        }
        // The cached books are shown before the network answers. The adapter holds this same list,
        // so the handler's clear/addAll plus notifyDataSetChanged updates the view.
        this.articleList = this.mDBManager.getBookDB(22);
       this.adapter = new BookInBuyAdapter(context, this.articleList);
        // Adding a footer before setAdapter makes ListView wrap the adapter in a
        // HeaderViewListAdapter, which older platform versions need before a footer can be added
        // later. It is then removed, so the list starts without one.
        this.lvActual.addFooterView(layout.getFooter());
        this.lvActual.setAdapter(this.adapter);
        this.lvActual.removeFooterView(layout.getFooter());
        // 条目点击事件
        lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on rows past the last book, such as a footer row, are ignored.
                if (position >= articleList.size()) {
                    return;
                }
                Book temp = articleList.get(position);
                Intent intent = new Intent(context, BookDriftDetailActV2.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("book", temp);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    // 根据当前用户编号加载数据
    private void loadData() {
        // A call made while a load is running is dropped rather than queued.
        if (this.mThread == null || this.mThread.isAlive() == false) {
            if (this.direction == 0) {
                this.lastRefreshTime = TimeUtil.getCurrentTime();
            }
            // The page number goes as a string, and the user id is read again here rather than
            // from userNo.
            this.mThread = new Thread(new GetAllAssoArticleRunnable(context,
                    handler, String.valueOf(this.pageNum), HXSDKHelper.getInstance().getHXId(), 0,1));
            this.mThread.start();
        }
    }


    // 消息处理（重要消息处理）
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // successful
                    ArrayList<Book> tempArticleList = (ArrayList<Book>) msg.obj;
                    // totalNum is updated on every successful page, not only on refresh.
                    totalNum = msg.arg1;
                    if (direction == 0) {
                        lastRefreshTime = TimeUtil.getCurrentTime();
                        sharedPreference = context.getSharedPreferences("book_hot", Context.MODE_PRIVATE);
                        editor = sharedPreference.edit();
                        editor.putString("allLastRefreshTime", lastRefreshTime);
                        editor.putInt("allTotalNum", totalNum);
                        editor.apply();
                        articleList.clear();
                        articleList.addAll(tempArticleList);
                        // Page 0 has just been loaded, so the next pull-up asks for page 1.
                        pageNum = 1;
                        layout.setRefreshing(false);
                        // The cache is written after the list is replaced, so it mirrors the fresh
                        // first page.
                        saveInDB();
                        isShowToast=true;
                    } else if (direction == 1) {
                        // 对于其它页列表, 不进行本地数据库更新操作,因为这里只更新第一页数据
                        articleList.addAll(tempArticleList);
                        pageNum++;
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                        if (context !=null) {
                            Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
                            layout.setRefreshing(false);
                        }
                    break;
                case 3:
                    Toast.makeText(context, "没有更多内容", Toast.LENGTH_SHORT).show();
                    layout.setRefreshing(false);
                    break;

                case AssociationConstant.JSON_EXCEPTION:
                    Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
                    layout.setRefreshing(false);
                    break;
                default:
                    break;
            }

            // Whatever the message, the pull-up loading state is cleared so the footer does not
            // stay visible.
            if (layout.isLoading)
                layout.setLoading(false);
        }
    };

    /**
     * 保存本地数据库
     */
    private void saveInDB() {
        /* 删除本地缓存的书籍数据 */
            this.mDBManager.delBookDB(22);

        /* 保存书籍数据 */
        int i = 0;
        // Entries for key 22 were deleted just above, so old rows are not kept alongside the new
        // ones. At most 20 books are stored: a list of 35 saves 20, a list of 12 saves 12.
        int listSize = this.articleList.size();
        int saveSize  = listSize > 20 ? 20 : listSize;
        for (i = 0; i < saveSize; i++) { // 就存20条
                this.mDBManager.setBookDB(articleList.get(i));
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
