/*
 * Lists the class-buy textbooks a user has prepared, lets them add more through a picker activity,
 * and submits the whole list to the server in one POST. Pages are fetched on a background thread
 * by getData, which posts a Message to myhandler. The handler runs on the UI thread, replaces or
 * appends to the shared list and refreshes the adapter. Scrolling the footer into view requests
 * the next page, and a successful submit resets page to 0 and reloads. isAllCommit turns false
 * once picked books are appended and true after a successful submit; while it is false, back
 * navigation asks for confirmation.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.BookClassBuyPublishAddAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookClassBuyPublishAddActivity extends Activity {
    ListView mListView;
    BookClassBuyPublishAddAdapter adapter;
    private List<Book> list = new ArrayList<Book>();
    private View footer;
    TextView newClasBuyBtn;
    ImageButton backBtn;
    /**
     * page is the zero-based page last requested, and the fetch thread reads it when it runs.
     * pageSize and totalNum are overwritten by each successful response and stay 0 until the first
     * one, so the load-more check below shows the end toast instead of fetching.
     */
    int page = 0, pageSize = 0, totalNum = 0, eachDataCount = 0;
    private Button commitBtn;
    /**
     * Fetch thread; getDataThread starts a new one only when this is null or finished, so page
     * requests from that path never overlap.
     */
    private Thread mThread;
    private Dialog myProDialog;
    /**
     * Set in onScroll to one past the last visible row position; the footer counts as a row.
     */
    private int visibleLastIndex = 0;
    /**
     * Submit thread, guarded like mThread so repeated taps on the commit button don't start a
     * second submit while one is running.
     */
    private Thread myPublicThread;
    /**
     * Request code for the picker activity; onActivityResult ignores results with any other code.
     */
    private final int CLASS_BUY_ADD = 8;
    // 是否全部都提交了
    private boolean isAllCommit = true;
    /**
     * Read once when the activity object is created; every fetch and every submitted book uses
     * this value.
     */
    String user_no = HXSDKHelper.getInstance().getHXId();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_classbuy_publish_add);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        newClasBuyBtn = (TextView) findViewById(R.id.tv_new_book_classbuy);
        newClasBuyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAdd = new Intent(BookClassBuyPublishAddActivity.this, BookClassBuyPublishActivity.class);
                startActivityForResult(intentAdd, CLASS_BUY_ADD);
            }
        });

        backBtn = (ImageButton) findViewById(R.id.ibtn_title_bar_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving while picked books are unsubmitted goes through the confirmation dialog
                // instead of closing.
                if (isAllCommit) {
                    BookClassBuyPublishAddActivity.this.finish();
                } else {
                    showTipDialog();
                }
            }
        });

        // Besides wiring the list, this starts the first fetch with page still 0.
        set_mListView_adapter();

        commitBtn = (Button) findViewById(R.id.btn_book_classbuy_publish_commit);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishClassBuy();
            }
        });

        // Only publishClassBuy shows this dialog, but handleMessage dismisses it on every message,
        // so fetch results close it too.
        myProDialog = CommonDialog.LoadingDialogWithLogo(this);
    }

    /**
     * Attaches the loading footer, sends item clicks to the detail screen and scroll-to-end to
     * paging, then fires the first fetch.
     */
    private void set_mListView_adapter() {
        footer = getLayoutInflater().inflate(R.layout.footer_with_progressbar, null);
        mListView = (ListView) findViewById(R.id.lv_book_publish_list);
        // The footer is not selectable, so tapping it raises no item click. With no header view,
        // item positions map straight onto list indices.
        mListView.addFooterView(footer, null, false);
        adapter = new BookClassBuyPublishAddAdapter(this, list);

        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Books appended from the picker are in list too, so they open the same detail
                // screen as fetched ones.
                Book book = list.get(position);
                String isbn = book.getBookIsbn();
                int book_type = book.getBookType();
                String bp_id = book.getBookID();
                book.getIsExsitGoods();
                Intent intent = new Intent(BookClassBuyPublishAddActivity.this, BookMoreDetailAct.class);
                intent.putExtra("book", book);
                intent.putExtra("book_isbn", isbn);
                intent.putExtra("bp_id", bp_id);
                intent.putExtra("book_type", book_type);
                startActivity(intent);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With the footer as the last row, visibleLastIndex equals the adapter count plus
                // one only when the footer is on screen, so this fires when scrolling stops at the
                // bottom.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && visibleLastIndex == adapter.getCount() + 1) {
                    // Example: totalNum 25 and pageSize 10 give ceil(2.5) = 3 pages, indices 0 to
                    // 2. Loading continues while page is 0 or 1, and the toast appears once page 2
                    // is in.
                    if (list.size() < totalNum && page + 1 < Math.ceil((double) totalNum / pageSize)) {
                        // A fetch is already in flight, so return before bumping page; otherwise a
                        // page would be skipped.
                        if (mThread != null && mThread.isAlive()) {
                            return;
                        }
                        footer.setVisibility(View.VISIBLE);
                        // page is incremented before the thread starts because the thread reads
                        // the field when it runs.
                        page++;
                        getDataThread();

                    } else {
                        Toast.makeText(BookClassBuyPublishAddActivity.this, "恭喜你看完了搜索数据！", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                visibleLastIndex = firstVisibleItem + visibleItemCount;
            }
        });
        getDataThread();
    }

    @Override
    public void onBackPressed() {
        // Same guard as the title-bar back button.
        if (isAllCommit) {
            super.onBackPressed();
        } else {
            showTipDialog();
        }
    }

    /**
     * Only the negative button gets a handler here. It finishes the activity and drops the
     * unsubmitted books, which exist only in list.
     */
    private void showTipDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setDialogTitle("提示");
        dialog.setDialogMessage("你还有教材未提交");
        dialog.setPosText("再想想");
        dialog.setNegText("先离开");
        dialog.setDialogNegClick(new MessageDialog.onDialogBtnNegClick() {
            @Override
            public void onClick() {
                BookClassBuyPublishAddActivity.this.finish();
            }
        });
        dialog.showDialog();
    }

    /**
     * page is read when the thread runs, not when this is called, so callers set page first. If a
     * fetch is still running, the call does nothing.
     */
    private void getDataThread() {
        if (null == mThread || !mThread.isAlive()) {
            mThread = new Thread() {
                @Override
                public void run() {
                    getData(user_no, page + "");
                }
            };
            mThread.start();
        }
    }

    /**
     * Runs on the fetch thread. It posts the page request, classifies the response and, at the
     * end, sends one message whose what value picks the handler branch.
     */
    private void getData(String user_no, String page) {
        HttpUtil httpRequest = new HttpUtil();
        String[] name = { "user_no", "page" };
        String[] value = { user_no, page };
        String result = httpRequest.requestByPostEncode(name, value,
                "http://app.example/v1/index.php/classbuy_c/classbuy_prepublish");
        Message msg = myhandler.obtainMessage();
        JSONObject jsonObject = null;
        try {
            // A body that lacks either the word status or the word list counts as a failure and is
            // not parsed.
            if (result.indexOf("status") != -1 && result.indexOf("list") != -1) {
                jsonObject = new JSONObject(result);
                if ("RIGHT".equals(jsonObject.getString("status"))) {
                    // These fields are shared with the UI thread, where the scroll listener reads
                    // them to decide whether more pages exist.
                    totalNum = jsonObject.getInt("totalNum");
                    pageSize = jsonObject.getInt("pageSize");
                    // the first page replaces the list on the UI thread (handler), where the adapter reads it
                    msg.arg1 = "0".equals(page) ? 1 : 0;
                    List<Book> listTemp = new ArrayList<Book>();
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    // A RIGHT status with totalNum 0 counts as empty even if the array has
                    // entries. Each entry needs every key read below, or getString/getInt throws
                    // and the whole page becomes JSON_EXCEPTION.
                    if (jsonArray != null && totalNum > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jObject = (JSONObject) jsonArray.opt(i);
                            Book article = new Book();
                            article.setBookID(jObject.getString("book_id"));
                            article.setBookName(jObject.getString("book_name"));
                            article.setBookAuthor(jObject.getString("book_author"));
                            article.setBookIsbn(jObject.getString("book_isbn"));
                            article.setBookPublisher(jObject.getString("book_publisher"));
                            article.setBookPubdate(jObject.getString("book_pubdate"));
                            // 0没有图片，1有图片
                            article.setIsExsitImage(jObject.getInt("is_exsit_image"));
                            article.setBookImageURL(jObject.getString("book_image_url"));
                            article.setBookType(jObject.getInt("book_type"));
                            // Prices arrive as doubles and are narrowed to float for the Book
                            // setters.
                            float book_original_price = (float) jObject.getDouble("book_original_price");
                            float book_current_price = (float) jObject.getDouble("book_current_price");
                            float book_group_price = (float) jObject.getDouble("book_group_price");
                            article.setBookOriginalPrice(book_original_price);
                            article.setBookCurrentPrice(book_current_price);
                            article.setBook_group_price(book_group_price);
                            listTemp.add(article);
                        }
                        msg.what = AssociationConstant.GET_CONTENT_SUCCESS;
                        msg.obj = listTemp;
                    } else {
                        msg.what = AssociationConstant.GET_CONTENT_EMPTY;
                    }
                } else if ("NOTALLOW".equals(jsonObject.getString("status"))) {
                    msg.what = AssociationConstant.GET_CONTENT_NOTALLOW;
                    msg.obj = jsonObject.getString("detail");
                } else if ("NOTAPPLY".equals(jsonObject.getString("status"))) {
                    msg.what = AssociationConstant.GET_CONTENT_NOTAPPLY;
                } else {
                    msg.what = AssociationConstant.GET_CONTENT_FAILED;
                }

            } else {
                msg.what = AssociationConstant.GET_CONTENT_FAILED;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            msg.what = AssociationConstant.JSON_EXCEPTION;
        }
        myhandler.sendMessage(msg);
    }

    /**
     * Runs on the main thread. Every message first closes the loading dialog and hides the footer,
     * so a result from either worker thread ends the visible loading state.
     */
    Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (myProDialog.isShowing()) {
                myProDialog.dismiss();
            }
            if (null != footer) {
                footer.setVisibility(View.GONE);
            }
            switch (msg.what) {
            case AssociationConstant.GET_CONTENT_SUCCESS:
                // arg1 is 1 only for page 0, so a reload after a submit replaces the whole list,
                // including any locally picked books.
                if (msg.arg1 == 1) {
                    list.clear();
                }
                list.addAll((List<Book>) msg.obj);
                adapter.notifyDataSetChanged();
                break;
            case AssociationConstant.COMMIT_CLASSBUY_FAIL:
                Toast.makeText(BookClassBuyPublishAddActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                break;
            case AssociationConstant.COMMIT_CLASSBUY_SUCCESS:
                Toast.makeText(BookClassBuyPublishAddActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                // After a successful submit all books count as committed and page 0 is refetched.
                // If a fetch is still running, getDataThread skips the reload, but page is already
                // reset.
                isAllCommit = true;
                page = 0;
                getDataThread();
                break;
            case AssociationConstant.COMMIT_CLASSBUY_EXIST:
                Toast.makeText(BookClassBuyPublishAddActivity.this, "教材已存在", Toast.LENGTH_SHORT).show();
                break;
            case 48:
                Toast.makeText(BookClassBuyPublishAddActivity.this, "还没申请班级购", Toast.LENGTH_SHORT).show();
                break;
            // 409 is the code the submit thread sends when any exception escapes its request or
            // parsing.
            case 409:
                Toast.makeText(BookClassBuyPublishAddActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                break;
            case AssociationConstant.JSON_EXCEPTION:
                Toast.makeText(BookClassBuyPublishAddActivity.this, "程序异常", Toast.LENGTH_SHORT).show();
                break;
            case AssociationConstant.GET_CONTENT_FAILED:
                Toast.makeText(BookClassBuyPublishAddActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
                break;
            case AssociationConstant.GET_CONTENT_EMPTY:
                Toast.makeText(BookClassBuyPublishAddActivity.this, "数据为空", Toast.LENGTH_SHORT).show();
                break;
            case AssociationConstant.GET_CONTENT_NOTALLOW:
                Toast.makeText(BookClassBuyPublishAddActivity.this, "你不是班级购负责人，没有权限操作", Toast.LENGTH_SHORT).show();
                break;
            case AssociationConstant.GET_CONTENT_NOTAPPLY:
                Toast.makeText(BookClassBuyPublishAddActivity.this, "你的班级还没申请班级购", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };
    /**
     * Appends the picked books after the fetched ones and flags unsaved work. resultCode is not
     * checked, and a result with null data changes nothing.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CLASS_BUY_ADD && data != null) {
            // The picker must put a serializable ArrayList of Book into the extras under
            // select_books.
            ArrayList<Book> selectBooks = (ArrayList<Book>) data.getExtras().getSerializable("select_books");
            list.addAll(selectBooks);
            adapter.notifyDataSetChanged();
            isAllCommit = false;
        }
    }

    /**
     * Serializes every book in list, fetched or picked, into one JSON array and posts it as
     * arr_booktext on a background thread. The server status selects which message the handler
     * gets.
     */
    private void publishClassBuy() {
        JSONArray jsonArray = new JSONArray();
        try {
            // If a put throws, the loop stops, and the array keeps only the books completed before
            // that one.
            for (int i = 0; i < list.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("user_no", user_no);
                object.put("book_name", list.get(i).getBookName());
                object.put("book_author", list.get(i).getBookAuthor());
                object.put("book_isbn", list.get(i).getBookIsbn());
                object.put("book_publisher", list.get(i).getBookPublisher());
                object.put("book_pubdate", list.get(i).getBookPubdate());
                object.put("book_original_price", list.get(i).getBookOriginalPrice());
                object.put("book_current_price", list.get(i).getBookCurrentPrice());
                object.put("book_group_price", list.get(i).getBook_group_price());
                object.put("book_imgurl", list.get(i).getBookImageURL());
                object.put("book_revision", "");
                object.put("you_book_id", list.get(i).getBookID());
                jsonArray.put(object);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // With an empty list nothing is sent and only the toast appears.
        if (jsonArray.length() > 0) {
            // If a submit is still running, the tap does nothing and the dialog is not shown.
            if (null == myPublicThread || !myPublicThread.isAlive()) {
                myProDialog.show();
                myPublicThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            HttpUtil httpRequest = new HttpUtil();
                            String[] name = { "arr_booktext" };
                            String[] value = { jsonArray.toString() };
                            String tempResult = httpRequest.requestByPostEncode(name, value,
                                    "http://app.example/v1/index.php/classbuy_c/classbuy_submit");
                            // Responses of 10 characters or fewer, or without the word status, are
                            // reported as a submit failure without parsing.
                            if (tempResult.length() > 10 && tempResult.indexOf("status") != -1) {
                                JSONObject jsonObject = new JSONObject(tempResult);
                                if (jsonObject != null && "RIGHT".equals(jsonObject.getString("status"))) {
                                    myhandler.sendEmptyMessage(AssociationConstant.COMMIT_CLASSBUY_SUCCESS);
                                } else if (jsonObject != null && "ISEXSIT".equals(jsonObject.getString("status"))) {
                                    myhandler.sendEmptyMessage(AssociationConstant.COMMIT_CLASSBUY_EXIST);
                                } else if (jsonObject != null && "NOTALLOW".equals(jsonObject.getString("status"))) {
                                    // NOTALLOW and NOTAPPLY reuse the fetch message codes, so the
                                    // same toasts appear as for a fetch.
                                    myhandler.sendEmptyMessage(AssociationConstant.GET_CONTENT_NOTALLOW);
                                } else if (jsonObject != null && "NOTAPPLY".equals(jsonObject.getString("status"))) {
                                    myhandler.sendEmptyMessage(AssociationConstant.GET_CONTENT_NOTAPPLY);
                                } else {
                                    myhandler.sendEmptyMessage(AssociationConstant.COMMIT_CLASSBUY_FAIL);
                                }
                            } else {
                                myhandler.sendEmptyMessage(AssociationConstant.COMMIT_CLASSBUY_FAIL);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            myhandler.sendEmptyMessage(409);
                        }
                    }
                };
                myPublicThread.start();
            }
        } else {
            Toast.makeText(BookClassBuyPublishAddActivity.this, "教材清单不能为空", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        // Umeng page tracking: the page name here must match the one in onPause so start and end
        // pair up.
        super.onResume();
        MobclickAgent.onPageStart("SplashScreen"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SplashScreen"); // 保证 onPageEnd 在 MobclickAgent.onPause 之前调用
        MobclickAgent.onPause(this);
    }

}
