/*
 * Shows a paged list of books, loads further pages when the user scrolls to the bottom, and opens
 * a book detail screen when a row is tapped. onCreateView inflates the layout and a progress
 * footer, then initView sets the current adapter field on the list, shows a loading dialog and
 * calls the subclass's loadData. Results arrive as Messages on the handler: what 1 appends a page,
 * takes the total count from arg1 and raises pageNum, while the other codes show a toast and
 * toggle the empty-state text. The scroll listener starts the next loadData at the bottom, showing
 * the footer, and the handler removes it after any message.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.util.ToastUtil;

import java.util.ArrayList;

/**
 * Base fragment for a paged list of books. Activities that contain this fragment
 * may implement the {@link BaseDriftFragment.BookListCallBack} interface.
 */
public abstract class BaseDriftFragment extends Fragment implements AbsListView.OnScrollListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Count of pages appended so far; only a success message raises it, and case 3 reads zero as
     * meaning nothing was ever loaded.
     */
    protected int pageNum = 0;
    private ListView mListView;
    /**
     * Position just past the last visible row, kept by onScroll; with first row 12 and 8 rows
     * visible it is 20.
     */
    private int visibleLastIndex = 0;
    /**
     * Total item count from the last success message's arg1; another page is requested only while
     * fewer books than this are held.
     */
    private int totalNum = 0;
    /**
     * Guards against adding the footer twice when the bottom is reached again before the handler
     * has removed it.
     */
    private boolean hasFooterView = false;
    protected BaseAdapter adapter;
    protected Dialog mdl;
    protected View mFooter;
    protected TextView tv_null_personal_outdrift;
    protected BookListCallBack bookListCallBack;
    /**
     * Every book loaded so far, in load order; tap positions index straight into it.
     */
    protected ArrayList<Book> articleList = new ArrayList<Book>();

    /**
     * Filled in onAttach only when the host implements it, and cleared in onDetach.
     */
    public interface BookListCallBack {
        public void setBookList(ArrayList<Book> bookList);
    }


    public BaseDriftFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_base_drift, container, false);
        // Inflated without a parent because it is attached to the list only while a page is
        // loading.
        mFooter = inflater.inflate(R.layout.footer_with_progressbar, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mListView = (ListView) view.findViewById(R.id.book_drift_listview);
        tv_null_personal_outdrift = (TextView) view.findViewById(R.id.tv_null_personal_outdrift);
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(this);

        // Dialog is shown before the first load; the handler dismisses it whatever message comes
        // back.
        mdl = CommonDialog.LoadingDialogWithLogo(getActivity());
        mdl.show();
        loadData();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the footer gives a position equal to the list size, which has no book
                // behind it.
                if (position >= articleList.size()) {
                    return;
                }
                Book book = articleList.get(position);
                Intent intent = new Intent(getActivity(), BookInfoActivity.class);
                intent.putExtra("book_info", book);
                startActivity(intent);
            }
        });
    }

    private boolean isShowToast = true;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Bottom reached: with 20 books and rows 12 to 19 visible, 12 + 8 = 20 equals the adapter
        // count, so the next page is requested once scrolling stops.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == adapter.getCount()) {
            if (articleList.size() < totalNum) {
                if (!hasFooterView) {
                    mListView.addFooterView(mFooter);
                }
                hasFooterView = true;
                loadData();
            } else {
                // The end-of-data toast is shown once per fragment instance.
                if (isShowToast) {
                    ToastUtil.showShort(getActivity(), "恭喜你看完了数据");
                    isShowToast = false;
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        visibleLastIndex = firstVisibleItem + visibleItemCount; // 是当前屏幕可见的最后一项
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves the callback null.
        if (context instanceof BookListCallBack) {
            bookListCallBack = (BookListCallBack) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        bookListCallBack = null;
    }

    protected abstract void loadData();

    /**
     * 在数据加载完毕后调用
     */
    protected Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Dismissed before the activity check so the dialog never stays open after the
            // fragment detaches.
            if (mdl != null && mdl.isShowing()) {
                mdl.dismiss();
            }
            // The message can arrive after the fragment has left its activity; the UI is then left
            // alone.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    tv_null_personal_outdrift.setVisibility(View.GONE);
                    // A success message must carry an ArrayList of Book in obj and the total count
                    // in arg1.
                    ArrayList<Book> tempArticleList = (ArrayList<Book>) msg.obj;
                    totalNum = msg.arg1;
                    articleList.addAll(tempArticleList);

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    pageNum++;
                    break;

                case 2:
                    Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    // On failure the empty-state text appears only when nothing at all has been
                    // loaded.
                    tv_null_personal_outdrift.setVisibility(articleList.isEmpty() ? View.VISIBLE : View.GONE);
                    break;
                case 3:
                    Toast.makeText(getActivity(), "没有更多内容", Toast.LENGTH_SHORT).show();
                    // No more content on the very first page means the list is empty, so the
                    // empty-state text is shown.
                    if (pageNum == 0) {
                        tv_null_personal_outdrift.setVisibility(View.VISIBLE);
                    }
                    break;

                case AssociationConstant.JSON_EXCEPTION:
                    Toast.makeText(getActivity(), "程序异常", Toast.LENGTH_SHORT).show();
                    tv_null_personal_outdrift.setVisibility(articleList.isEmpty() ? View.VISIBLE : View.GONE);
                default:
                    break;
            }
            // Runs for every message kind, so after a failed load the next bottom scroll can add
            // the footer again.
            if (hasFooterView) {
                mListView.removeFooterView(mFooter); // 加载完毕后，将footer视图删除
                hasFooterView = false;
            }
        }
    };

}
