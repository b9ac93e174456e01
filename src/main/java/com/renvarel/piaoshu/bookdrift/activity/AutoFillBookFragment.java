/*
 * Book search screen for publishing: typed text is matched against stored search history, and
 * starting a search saves the keyword and posts user number, keyword and page to the server on a
 * worker thread. getData parses the reply into Book objects and sends one message to myhandler,
 * which on the main thread appends them to the list shown through BookPublishSearchAdapter or
 * shows a toast. Scrolling to the footer requests the next page while fewer books are loaded than
 * the reported total. Only one worker runs; a request made while it is busy sets reloadPending, so
 * the next reply is dropped and the search is rerun with the current keyword and page. The
 * book_type, fee_type and book_from arguments are handed to the adapter.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.adapter.BookPublishSearchAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoFillBookFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

    private static final int REQUEST_CAMERA_SCAN_CODE = 101;
    private static final int START_SCAN_ISBN = 1;
    private AssoDBManager assoDBManager;
    private Thread mThread;
    /**
     * Set on the main thread when a search is asked for while the worker is alive; cleared by
     * myhandler.
     */
    private boolean reloadPending = false;
    private ImageButton backBtn;
    private TextView tv_start_search_book, tv_delete_all_his;
    private LinearLayout show_book_searching, ll_default_layout, ll_serach_book_record;
    private View footer;// 底部加载更多
    private ListView lv_search_books_history;

    //下面listView用于显示搜索的数据
    private List<Book> list = new ArrayList<Book>();
    ListView mListView;
    BookPublishSearchAdapter adapter;

    //每次发起查询时显示第几页数据
    int page = 0;
    //搜索的总记录条数
    int totalNum = 0;
    //设置每页加载条目数
    int eachDataCount = 0;
    //记录屏幕中最后一条数据的ID
    private int visibleLastIndex = 0;

    //搜索关键词
    EditText eSearch;
    ImageView ivDeleteText;
    /**
     * Written on the main thread just before the worker starts; the worker reads it when it runs.
     */
    String keyword = "";
    /**
     * Read once when the fragment is constructed.
     */
    String user_no = PiaoshuApplication.getInstance().getUserName();
    //搜索记录
    private List<String> historyList = new ArrayList<String>();
    private ArrayAdapter historyAdapter = null;

    private String book_type = "";
    private String fee_type = "";
    private String book_from = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it already exists when onCreateView loads the history.
        assoDBManager = AssoDBManager.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_publish_auto, container, false);
        // Must run before initViews, which copies these argument values into the adapter map; the
        // fragment needs arguments or getData fails.
        getData();
        initViews(view);
        doViews();
        set_eSearch_TextChanged();
        return view;
    }

    private void set_eSearch_TextChanged() {
        eSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Warns only when the length is exactly 30, so the toast shows once as that length
                // is reached.
                if (s.length() == 30)
                    Toast.makeText(getActivity(), "字数不能超过30个字", Toast.LENGTH_SHORT).show();
                if (s.length() > 0) {
                    ivDeleteText.setVisibility(View.VISIBLE);
                    // Any edit makes the next search start from page 0.
                    page = 0;
                    tv_start_search_book.setClickable(true);
                    tv_start_search_book.setTextColor(Color.BLUE);
                    // 查询与输入内容匹配的历史记录
                    List<String> bookNameList = assoDBManager
                            .queryHisByName(eSearch.getText().toString().trim());
                    historyList.clear();
                    if (bookNameList != null && bookNameList.size() > 0) {
                        historyList.addAll(bookNameList);
                        historyAdapter.notifyDataSetChanged();
                        ll_serach_book_record.setVisibility(View.VISIBLE);
                        ll_default_layout.setVisibility(View.GONE);
                    } else {
                        ll_serach_book_record.setVisibility(View.GONE);
                        ll_default_layout.setVisibility(View.VISIBLE);
                    }

                } else {
                    tv_start_search_book.setTextColor(Color.GRAY);
                    tv_start_search_book.setClickable(false);
                    ivDeleteText.setVisibility(View.GONE);
                    // With the box emptied and the input method active, the full history is shown
                    // (at most 10 entries through showView).
                    if (isSolfInputKeyShow()) {
                        List<String> dataList = assoDBManager.queryAllHis();
                        showView(dataList);
                    } else {
                        ll_serach_book_record.setVisibility(View.GONE);
                        ll_default_layout.setVisibility(View.VISIBLE);
                    }
                }

            }
        });
    }

    private void getDataThread() {
        // Only the first page shows the full spinner; later pages rely on the list footer.
        if (page == 0) {
            show_book_searching.setVisibility(View.VISIBLE);
        }
        ll_default_layout.setVisibility(View.GONE);
        ll_serach_book_record.setVisibility(View.GONE);
        // The worker reads keyword and page when it runs, so both must be set before this call.
        keyword = eSearch.getText().toString().trim();
        // Only one request runs at a time, so a call made while one is still running starts
        // when that request's reply arrives.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new Thread() {
                @Override
                public void run() {
                    getData(user_no, keyword, page + "");
                }
            };
            mThread.start();
        } else {
            reloadPending = true;
        }
    }

    private void getData() {
        book_type = getArguments().getString("book_type");
        fee_type = getArguments().getString("fee_type");
        book_from = getArguments().getString("book_from");
    }

    private void initViews(View view) {
        show_book_searching = (LinearLayout) view.findViewById(R.id.show_book_searching);
        ll_default_layout = (LinearLayout) view.findViewById(R.id.ll_default_layout);
        ll_serach_book_record = (LinearLayout) view.findViewById(R.id.ll_serach_book_record);
        lv_search_books_history = (ListView) view.findViewById(R.id.lv_search_books_history);
        tv_start_search_book = (TextView)view.findViewById(R.id.tv_start_search_book);
        tv_delete_all_his = (TextView) view.findViewById(R.id.tv_delete_all_his);
        eSearch = (EditText)view.findViewById(R.id.et_book_search_input);
        backBtn = (ImageButton)view.findViewById(R.id.ibtn_title_bar_back);
        ivDeleteText = (ImageView)view.findViewById(R.id.iv_book_search_delete);
        mListView = (ListView) view.findViewById(R.id.lv_book_search_list);
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_with_progressbar, null);
        // The footer is not selectable and adds one row beyond the adapter's items, which
        // onScrollStateChanged relies on.
        mListView.addFooterView(footer, null, false);
        HashMap<String, String> map = new HashMap<>();
        map.put("book_type", book_type);
        map.put("fee_type", fee_type);
        map.put("book_from", book_from);
        adapter = new BookPublishSearchAdapter(getActivity(), map, list);
        mListView.setAdapter(adapter);
        // 下面listivew用于显示历史搜索记录
        historyAdapter = new ArrayAdapter(getActivity(), R.layout.item_serach_book_history, R.id.tv_book_name, historyList);
        lv_search_books_history.setAdapter(historyAdapter);
        // Shows stored history as soon as the screen opens.
        List<String> dataList = assoDBManager.queryAllHis();
        showView(dataList);
    }
    private void doViews() {
        lv_search_books_history.setOnItemClickListener(this);
        tv_start_search_book.setOnClickListener(this);
        tv_delete_all_his.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        ivDeleteText.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        ll_default_layout.setOnClickListener(this);
        mListView.setOnScrollListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_title_bar_back:
                // Back first closes the history or default panel if results are loaded behind it;
                // otherwise it leaves the activity.
                if ((ll_serach_book_record.getVisibility() == View.VISIBLE) || (ll_default_layout.getVisibility() == View.VISIBLE)) {
                    if (list.size() > 0) {
                        ll_serach_book_record.setVisibility(View.GONE);
                        ll_default_layout.setVisibility(View.GONE);
                    } else {
                        getActivity().finish();
                    }
                } else {
                    getActivity().finish();
                }
                break;
            case R.id.iv_book_search_delete:
                tv_start_search_book.setTextColor(Color.GRAY);
                tv_start_search_book.setClickable(false);
                ll_default_layout.setVisibility(View.VISIBLE);
                // Emptying the text triggers afterTextChanged, which hides the clear icon and
                // chooses between history and the default layout.
                eSearch.setText("");
                page = 0;
                break;
            case R.id.tv_start_search_book:
                hideSolfInputKey();
                if (eSearch.getText().toString() != null && !"".equals(eSearch.getText().toString().trim())) {
                    // A new search drops earlier results so the reply is not appended to them.
                    if (!list.isEmpty()) {
                        list.clear();
                        adapter.notifyDataSetChanged();
                    }
                    footer.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.VISIBLE);
                    tv_start_search_book.setTextColor(Color.GRAY);
                    tv_start_search_book.setClickable(false);
                    ll_serach_book_record.setVisibility(View.GONE);
                    // The trimmed keyword goes into history before the request is sent.
                    assoDBManager.addSearchBookHis(eSearch.getText().toString().trim());
                    getDataThread();
                } else {
                    ToastUtil.showShort(getActivity(), "搜索内容不能为空");
                }
                break;
            case R.id.tv_delete_all_his://清楚所有记录
                assoDBManager.deleteAllHis();
                historyList.clear();
                historyAdapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), "已清空历史记录", Toast.LENGTH_SHORT).show();
                ll_serach_book_record.setVisibility(View.GONE);
                ll_default_layout.setVisibility(View.VISIBLE);
                break;
        }
    }

    //item click listener
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_search_books_history:
                hideSolfInputKey();
                assoDBManager.addSearchBookHis(historyList.get(position));
                // setText triggers afterTextChanged, which resets page to 0; getDataThread then
                // hides the panels it showed.
                eSearch.setText(historyList.get(position));
                if (!list.isEmpty()) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                getDataThread();
                break;
            default:
                break;
        }
    }

    /**
     * 监听用于实现ListView自动加载更多
     *
     * @param view
     * @param scrollState
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle with the footer as last visible row: e.g. 20 books plus footer make 21 rows, and 12
        // first visible with 9 visible gives 21.
        if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                && (visibleLastIndex == adapter.getCount() + 1)) {
            // totalNum comes from the latest successful reply.
            if (list.size() < totalNum) { //判断是否到底了，即list已加载完成
                // Ignored while a request runs, so one scroll cannot advance page twice.
                if (mThread != null && mThread.isAlive()) {
                    return;
                }
                footer.setVisibility(View.VISIBLE);
                // Pages are numbered from 0, and each scroll to the end asks for the next one
                // once the previous request has finished.
                page++;
                getDataThread();
            } else
                Toast.makeText(getActivity(), "恭喜你看完了搜索数据！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 记录屏幕中最后一条可见数据的位置
     */
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Index one past the last visible row, counting the footer.
        visibleLastIndex = firstVisibleItem + visibleItemCount;
    }

    /**
     * 处理书籍搜索的结果
     */
    private Handler myhandler = new Handler() {
        // Runs on the main thread once per worker reply.
        public void handleMessage(android.os.Message msg) {
            // Replies arriving after the fragment is detached are dropped.
            if (getActivity() == null) {
                return;
            }
            if (reloadPending) {
                // This reply belongs to an earlier search; it is dropped and the newer one starts.
                reloadPending = false;
                mThread = null;
                getDataThread();
                return;
            }
            // Both the spinner and the footer are hidden on every reply that is shown.
            show_book_searching.setVisibility(View.GONE);
            if(footer!=null){
                footer.setVisibility(View.GONE);
            }
            switch (msg.what) {
                case 4:
                    //更新数据
                    list.addAll((List<Book>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                case 5:
                    Toast.makeText(getActivity(), "获取失败", Toast.LENGTH_SHORT).show();
                    break;
                case AssociationConstant.JSON_EXCEPTION:
                    Toast.makeText(getActivity(), "程序异常", Toast.LENGTH_SHORT).show();
                    break;
                case 50:
                    //没有搜索到书籍
                    Toast.makeText(getActivity(), "没有查找到相应的书籍", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 发送网络请求，进行书籍搜索
     */
    private void getData(String user_no, String keyword, String page) {
        // Runs on the worker thread; the reply must contain both "status" and "list" to be parsed,
        // otherwise code 5 is sent.
        String result = new HttpUtil().requestByPostEncode(new String[]{"user_no","book_info","page"}, new String[]{user_no, keyword, page},"http://bookdrift.example/app/index.php/classbuy_c/classbuy_publishSearch");
        Message msg = myhandler.obtainMessage();
        try {
            if (result.indexOf("status") != -1 && result.indexOf("list") != -1) {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                if ("RIGHT".equals(status)) {
                    // Written on the worker thread and read on the main thread in
                    // onScrollStateChanged.
                    totalNum = jsonObject.getInt("totalNum");
                    List<Book> listTemp = new ArrayList<Book>();
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    // A reply with totalNum of 0 gives code 50 even if the array holds entries.
                    if (jsonArray != null && totalNum > 0) {
                        JSONObject jObject;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A missing field makes getString or getInt throw, so the whole page
                            // becomes a JSON_EXCEPTION reply.
                            jObject = (JSONObject) jsonArray.opt(i);
                            Book article = new Book();
                            article.setBookID(jObject.getString("book_id"));
                            article.setBookName(jObject.getString("book_name"));
                            article.setBookAuthor(jObject.getString("book_author"));
                            article.setBookIsbn(jObject.getString("book_isbn"));
                            article.setBookPublisher(jObject.getString("book_publisher"));
                            article.setIsExsitImage(jObject.getInt("is_exsit_image"));
                            article.setBookImageURL(jObject.getString("book_image_url"));
                            listTemp.add(article);
                        }
                        msg.what = 4;
                        msg.obj = listTemp;
                    } else {
                        // 没有搜索到书籍
                        msg.what = 50;
                    }
                } else {
                    msg.what = 5;
                }
            } else {
                msg.what = 5;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            msg.what = AssociationConstant.JSON_EXCEPTION;
        }
        // Exactly one message is sent per request, whatever the outcome, which is what lets
        // myhandler start a waiting reload.
        myhandler.sendMessage(msg);
    }

    /**
     * 判断软键盘是否显示
     */
    private boolean isSolfInputKeyShow() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isActive();
    }
    /**
     * 隐藏软键盘
     */
    private void hideSolfInputKey() {
        if (isSolfInputKeyShow()) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                            .getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    /**
     * 显示查询到的历史搜索记录
     * @param dataList
     */
    private void showView(List<String> dataList) {
        historyList.clear();
        if (dataList != null) {
            ll_serach_book_record.setVisibility(View.VISIBLE);
            int count = dataList.size();
            if (count <= 10) {
                historyList.addAll(dataList);
            } else {
                for (int i = 0; i < 10 ;i++) {
                    historyList.add(dataList.get(i));
                }
            }
            historyAdapter.notifyDataSetChanged();
        } else {
            ll_serach_book_record.setVisibility(View.GONE);
            tv_delete_all_his.setVisibility(View.GONE);
            ll_default_layout.setVisibility(View.VISIBLE);
        }
    }
}
