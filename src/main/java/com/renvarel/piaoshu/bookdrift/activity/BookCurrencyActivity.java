/*
 * Shows the user's book-currency records, fetched page by page from the server, with
 * pull-to-refresh and load-on-scroll provided by SwipeRefreshLayoutWithFooter. Each fetch runs on
 * a new thread and reports to mHandler with codes 257 to 260. The handler replaces or appends to
 * list depending on isRefresh, then stops whichever indicator is active. A refresh sets page to 0
 * and isRefresh to true, a load-more increments page, and a failed load-more is undone by
 * decrementing page.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.adapter.BookCurrencyAdapter;
import com.renvarel.piaoshu.chatmain.activity.WebViewActivity;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.widget.SwipeRefreshLayoutWithFooter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书币
 */
public class BookCurrencyActivity extends Activity{

    private ListView listView;
    private SwipeRefreshLayoutWithFooter layout;
    /**
     * Each map holds the content, currency_num and add_time strings exactly as the server returns
     * them.
     */
    private ArrayList<HashMap<String,String>> list;
    private BookCurrencyAdapter adapter;
    /**
     * Zero-based page of the last request; the handler decrements it when a load-more fails.
     */
    private int page;
    /**
     * Taken from the last RIGHT response; onLoad compares it with list.size() to stop paging.
     */
    private int totalNum;
    /**
     * True for the initial load and pull-to-refresh, false for load-more. Code 257 clears list
     * first only when it is true.
     */
    private boolean isRefresh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_currency);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ImageView iv_help = (ImageView) findViewById(R.id.iv_help);
        iv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookCurrencyActivity.this, WebViewActivity.class);
                intent.putExtra("title", "书币说明");
                String url = "http://203.0.113.10/v1/web/book_coin.html";
                intent.putExtra("content", url);
                startActivity(intent);
            }
        });

        initListView();

        initLayout();

        // Posted so it runs after the layout is attached, letting setRefreshing show the spinner
        // for the first load.
        layout.post(new Runnable() {
            @Override
            public void run() {
                page = 0;
                isRefresh = true;
                layout.setRefreshing(true);
                getBookCurrencyList(page);
            }
        });

        ImageView back = (ImageView) findViewById(R.id.ibtn_title_bar_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.list);
        layout = (SwipeRefreshLayoutWithFooter)findViewById(R.id.layout);
        list = new ArrayList<HashMap<String,String>>();
        adapter = new BookCurrencyAdapter(this, list);
        // Adding the footer before setAdapter and removing it right after lets the layout add it
        // again later; older Android versions accept footers only before an adapter is set.
        listView.addFooterView(layout.getFooter());
        listView.setAdapter(adapter);
        listView.removeFooterView(layout.getFooter());
    }

    private void initLayout() {
        layout.setColorSchemeResources(R.color.blue,R.color.green);
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                page = 0;
                getBookCurrencyList(page);
            }
        });
        layout.setOnLoadListener(new SwipeRefreshLayoutWithFooter.OnLoadListener() {
            @Override
            public void onLoad() {
                // Example: totalNum 25 with 25 rows loaded stops paging with a toast. totalNum 0
                // never matches, so a load-more before any data still fetches.
                if (list.size() == totalNum && totalNum!=0) {
                    mHandler.sendEmptyMessage(258);
                    if (layout!=null && layout.isLoading) {
                        layout.setLoading(false);
                    }
                } else {
                    isRefresh = false;
                    page++;
                    getBookCurrencyList(page);
                }
            }
        });
    }

    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 257 carries a non-empty page of records in obj.
                case 257:
                    if(isRefresh){
                        list.clear();
                    }
                    list.addAll((ArrayList<HashMap<String,String>>)msg.obj);
                    adapter.notifyDataSetChanged();
                    break;

                case 258:
                    ToastUtil.showShort(BookCurrencyActivity.this, "暂时没有更多数据");
                    break;

                case 259:
                    ToastUtil.showShort(BookCurrencyActivity.this,"暂时没有数据");
                    break;

                case 260:
                    // Only a failed load-more moves page back, so the next scroll retries the same
                    // page; a failed refresh leaves page at 0.
                    if (!isRefresh) {
                        page--;
                    }
                    ToastUtil.showShort(BookCurrencyActivity.this,msg.obj.toString());
                    break;
            }
            // Only one indicator is stopped per message, with loading checked before refreshing.
            if (layout.isLoading) {
                layout.setLoading(false);
            }else if(layout.isRefreshing()){
                layout.setRefreshing(false);
            }
        }
    };

    /**
     * Starts a new thread on each call; the page number is passed in as page_num rather than read
     * from the page field.
     */
    private void getBookCurrencyList(final int page_num) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                String[] paramName = new String[]{"user_no","page_num"};
                String[] paramValue = new String[]{PiaoshuApplication.getInstance().getUserInfo().getUserNo(),page_num+""};
                String result = new HttpUtil().requestByPostEncode(paramName, paramValue,
                        "http://app.example/v1/index.php/users_c/user_bookcurrency");
                Message msg = mHandler.obtainMessage();
                // A body without the word status is shown in the toast as it stands.
                if (result.contains("status")) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        String status = resultJson.getString("status");
                        if ("RIGHT".equals(status)) {
                            JSONArray listJson = resultJson.getJSONArray("list");
                            // totalNum arrives as a string; a value that doesn't parse goes to the
                            // NumberFormatException branch and is reported as 260.
                            totalNum = Integer.parseInt(resultJson.getString("totalNum"));
                            if(listJson.length()>0){
                                ArrayList<HashMap<String, String>> tempList = new ArrayList<HashMap<String, String>>();
                                for (int i = 0; i < listJson.length(); i++) {
                                    JSONObject item = listJson.getJSONObject(i);
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    map.put("content", item.getString("content"));
                                    map.put("currency_num", item.getString("currency_num"));
                                    map.put("add_time", item.getString("add_time"));
                                    tempList.add(map);
                                }
                                msg.what = 257;
                                msg.obj = tempList;
                                mHandler.sendMessage(msg);
                            }else{
                                // 259 leaves page as it is, because the handler rolls page back
                                // only on 260.
                                mHandler.sendEmptyMessage(259);
                            }
                        }else{
                            msg.obj = "加载失败";
                            msg.what = 260;
                            mHandler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        msg.obj = "加载失败";
                        msg.what = 260;
                        mHandler.sendMessage(msg);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        msg.obj = "加载失败";
                        msg.what = 260;
                        mHandler.sendMessage(msg);
                    }
                }else{
                    msg.obj = result;
                    msg.what = 260;
                    mHandler.sendMessage(msg);
                }
            }
        }.start();

    }
}
