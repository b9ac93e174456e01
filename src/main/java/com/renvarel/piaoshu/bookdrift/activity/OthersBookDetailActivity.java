/*
 * Shows a paged list of the books of the user whose id arrives as the other_user_no extra, with
 * the title wording chosen by whether that id is the current user's own. Pull-to-refresh and
 * load-more both go through loadData, which starts a GetAllAssoArticleRunnable on a background
 * thread. Results come back to handler, which either replaces articleList or appends to it
 * according to direction. pageNum, direction, totalNum and mThread are shared between the
 * listeners and the handler. Tapping a row opens either BookMoreDetailAct or BookInfoActivity,
 * depending on the book type.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.OthersBookDetailAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.thread.GetAllAssoArticleRunnable;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.widget.SwipeRefreshLayoutWithFooter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 查看别人的漂书
 *
 */
public class OthersBookDetailActivity extends BaseActivity {

    private ArrayList<Book> articleList;
    private SwipeRefreshLayoutWithFooter layout;

    private BaseAdapter adapter;
    private ListView lvActual;

    /**
     * Refresh requests are sent with page 0 and reset this to 1 when they succeed; each appended
     * page increments it. Example: after a refresh it is 1, so the first load-more sends "1" and
     * then becomes 2.
     */
    private int pageNum = 1;
    // 总共有多少个文章
    private int totalNum = 0;
    // 方向：0是刷新，1是加载更多
    private int direction = 0;
    private Thread mThread;
    private boolean hasMessageTip = false;
    private View vTip;
    private Context context;
    /**
     * Lets the end-of-list toast show once per refresh; it is set back to true when refresh
     * results arrive.
     */
    private boolean isShowToast = true;
    private String other_user_no;

    /**
     * what 1 carries the page of books in obj and the total count in arg1. Codes 2 and
     * JSON_EXCEPTION report a failure, and 3 reports that there is no more content.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ArrayList<Book> tempArticleList = (ArrayList<Book>) msg.obj;
                    totalNum = msg.arg1;
                    // direction selects the merge: 0 replaces the whole list, and 1 appends the
                    // page.
                    if (direction == 0) {
                        articleList.clear();
                        articleList.addAll(tempArticleList);
                        pageNum = 1;
                        layout.setRefreshing(false);
                        isShowToast = true;
                    } else if (direction == 1) {
                        articleList.addAll(tempArticleList);
                        pageNum++;
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    if (context != null) {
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

            }
            // Clearing the footer's loading flag after every message, success or not, lets a later
            // scroll trigger load-more again.
            if (layout.isLoading) {
                layout.setLoading(false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_other_book_detail);
//设置不让横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setBackgroundDrawable(null);
        context = this;
        other_user_no = getIntent().getStringExtra("other_user_no");
        // Precondition: the other_user_no extra must be present, since equals is called on it
        // directly.
        if (other_user_no.equals(HXSDKHelper.getInstance().getHXId())) {
            setTitle("我的漂书");
        } else {
            setTitle("ta的漂书");
        }
        findViews();
        init();
        // View.post queues the first load to run on the UI thread after onCreate returns, so the
        // spinner is turned on for the initial refresh.
        layout.post(new Runnable() {
            @Override
            public void run() {
                direction = 0;
                pageNum = 0;
                loadData();
                layout.setRefreshing(true);
            }
        });
    }

    private void findViews() {
        layout = (SwipeRefreshLayoutWithFooter) findViewById(R.id.layout);
        layout.setColorSchemeResources(R.color.blue, R.color.green);
        lvActual = (ListView) findViewById(R.id.list);
    }

    private void init() {
        articleList = new ArrayList<>();
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull while a load thread is still alive is dropped, and the spinner is stopped
                // at once.
                if (mThread != null && mThread.isAlive()) {
                    layout.setRefreshing(false);
                    return;
                }
                direction = 0;
                pageNum = 0;
                loadData();
            }
        });
        layout.setOnLoadListener(new SwipeRefreshLayoutWithFooter.OnLoadListener() {
            @Override
            public void onLoad() {
                // Example: with 10 of 25 books loaded, another page is requested; with 25 of 25,
                // the footer is stopped and the end-of-list toast is shown only once.
                if (articleList.size() < totalNum) {
                    direction = 1;
                    loadData();
                } else {
                    layout.setLoading(false);
                    if (isShowToast) {
                        if (other_user_no.equals(HXSDKHelper.getInstance().getHXId())) {
                            Toast.makeText(context, "恭喜你看完了我的漂书", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "恭喜你看完了ta的漂书", Toast.LENGTH_SHORT).show();
                        }
                        isShowToast = false;
                    }
                }

            }
        });
        if (hasMessageTip) {
            vTip.setVisibility(View.VISIBLE);
        }
        adapter = new OthersBookDetailAdapter(context, articleList);
        // Adding the footer before setAdapter makes the ListView wrap the adapter in a
        // footer-capable one, so a footer can be added again after setAdapter; removing it right
        // away keeps it hidden at first.
        lvActual.addFooterView(layout.getFooter());
        lvActual.setAdapter(adapter);
        lvActual.removeFooterView(layout.getFooter());
        lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps at or past the end of the list, such as on the footer row, are ignored.
                if (position >= articleList.size()) {
                    return;
                }
                Book book = articleList.get(position);
                int book_type = book.getBookType();
// 2：跳到BookMoreDetail中，
//否则就跳到书籍详情中
                if (book_type == 2) {
                    Intent openBookDetail = new Intent(OthersBookDetailActivity.this,
                            BookMoreDetailAct.class);
                    String isbn = book.getBookIsbn();
                    int is_exist_goods = book.getIsExsitGoods();
                    String bp_id = book.getBookID();
                    // An empty ISBN is taken from the author text after its first colon. Example:
                    // "abc:123" gives "123"; with no colon, index is -1, so the whole string is
                    // kept.
                    if ("".equals(isbn)) {
                        String book_author = book.getBookAuthor();
                        int index = book_author.indexOf(":");
                        isbn = book_author.substring(index + 1);
                    }

                    openBookDetail.putExtra("book", book);
                    openBookDetail.putExtra("bp_id", bp_id);
                    openBookDetail.putExtra("book_isbn", isbn);
                    openBookDetail.putExtra("is_exist_goods", is_exist_goods);
                    openBookDetail.putExtra("book_type", book_type);
                    startActivity(openBookDetail);
                } else {
                    Intent intent = new Intent(OthersBookDetailActivity.this, BookInfoActivity.class);
                    intent.putExtra("book_info", book);
                    startActivity(intent);
                }

            }
        });

    }

    private void loadData() {
        // Same single-thread guard as the listeners: a call while a load is running does nothing,
        // and the page number is sent as a string.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new Thread(new GetAllAssoArticleRunnable(context,
                    handler, String.valueOf(pageNum), HXSDKHelper.getInstance().getHXId(), other_user_no, 2));
            mThread.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page tracking is started here and ended in onPause, so each visible period is
        // recorded as one pair.
        MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen");
        MobclickAgent.onPause(this);
    }
}
