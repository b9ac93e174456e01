/*
 * Shows a class group-buy order in one of two modes chosen by the DETAIL_TYPE extra. Type 1 shows
 * one person with their order count and the books they ordered; any other value shows one book
 * with its count and the students who ordered it. The Book passed as BOOK_INFO fills the header
 * and supplies the id for the request. initView shows a loading dialog and starts one background
 * runnable, and the handler turns its messages into list rows or toasts. The scroll listener
 * tracks the last visible row and reports when the user reaches the end.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.StatisticsBookAdapter;
import com.renvarel.piaoshu.bookdrift.adapter.StatisticsStudentAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.thread.ClassbuyBookDetailRunnable;
import com.renvarel.piaoshu.bookdrift.thread.ClassbuyPersonDetailRunnable;
import com.renvarel.piaoshu.bookdrift.view.CircleImageView;
import com.renvarel.piaoshu.bookdrift.view.MyListView;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ClassBuyOrderDetailActivity extends BaseActivity implements AbsListView.OnScrollListener
{

    /**
     * Intent extra keys: DETAIL_TYPE is an int mode (1 for a person, anything else for a book) and
     * BOOK_INFO a Serializable Book.
     */
    public static final String DETAIL_TYPE = "detail_type";
    public static final String BOOK_INFO = "book_info";
    private int detail_type;

    private TextView tv_book_name;
    private TextView tv_book_num;
    private CircleImageView iv_user_avatar;
    private TextView tv_user_name;
    private TextView tv_order_num;
    private MyListView list_view;
    private BaseAdapter adapter;
    private LinearLayout ll_book_info;
    private ImageView iv_book_img;
    private LinearLayout ll_person_order_info;

    /**
     * Rows shared by whichever adapter is chosen; results are appended and the list is never
     * cleared.
     */
    private List<Book> data = new ArrayList<>();
    private Book mBook;
    private Dialog mdl;
    private Thread mThread;
    /**
     * One past the index of the last visible row, set in onScroll and compared with the adapter
     * count.
     */
    private int visibleLastIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_class_buy_order_detail);

        setTitle("班级购详情");

        getExtraData();

        initView();
    }

    private void getExtraData() {
        Intent intent =  getIntent();
        // Without this extra the mode is 0, which selects the book view.
        detail_type = intent.getIntExtra(DETAIL_TYPE, 0);
        // initView reads mBook with no null check, so BOOK_INFO must be present.
        mBook = (Book) intent.getSerializableExtra(BOOK_INFO);
    }

    private void initView() {
        tv_book_name = (TextView) findViewById(R.id.tv_book_name);
        tv_book_num = (TextView) findViewById(R.id.tv_book_num);
        iv_user_avatar = (CircleImageView) findViewById(R.id.iv_user_avatar);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_order_num = (TextView) findViewById(R.id.tv_order_num);
        list_view = (MyListView) findViewById(R.id.list_view);
        ll_book_info = (LinearLayout) findViewById(R.id.ll_book_info);
        iv_book_img = (ImageView) findViewById(R.id.iv_book_img);
        ll_person_order_info = (LinearLayout) findViewById(R.id.ll_person_order_info);

        // The mode decides both the visible header block and the adapter type; both adapters wrap
        // the same data list.
        if(detail_type == 1) { // 个人的详情信息
            ll_person_order_info.setVisibility(View.VISIBLE);
            ll_book_info.setVisibility(View.GONE);
            tv_user_name.setText(mBook.getUserName());
            tv_order_num.setText("数量：" + mBook.getOrderNum() +"本");
            // Picasso refuses an empty path (a user without avatar, a book without cover); null loads nothing
            Picasso.with(this).load("".equals(mBook.getUser_avatar()) ? null : mBook.getUser_avatar()).error(R.drawable.default_avatar).into(iv_user_avatar);
            adapter = new StatisticsBookAdapter(this, data);

        } else { // 书籍的详情
            ll_person_order_info.setVisibility(View.GONE);
            ll_book_info.setVisibility(View.VISIBLE);
            tv_book_name.setText(mBook.getBookName());
            tv_book_num.setText("数量:" + mBook.getOrderNum() +"本");
            Picasso.with(this).load("".equals(mBook.getBookImageURL()) ? null : mBook.getBookImageURL()).error(R.drawable.book_default).into(iv_book_img);
            adapter = new StatisticsStudentAdapter(this, data);
        }

        list_view.setAdapter(adapter);
        list_view.setOnScrollListener(this);
        // The dialog is shown before the request starts so the first handler message can dismiss
        // it.
        mdl = CommonDialog.LoadingDialogWithLogo(this);
        mdl.show();
        loadData(detail_type);

    }


    private void loadData(int type) {
        Runnable runnable;
        // Person mode queries by the person's user number, book mode by the book id; both also
        // send the current account id.
        if(type == 1) {
          runnable = new ClassbuyPersonDetailRunnable(HXSDKHelper.getInstance().getHXId(), mBook.getUserNo(), handler);
        } else {
            runnable = new ClassbuyBookDetailRunnable(HXSDKHelper.getInstance().getHXId(), mBook.getBookID(), handler);
        }
        // A new thread starts only when no earlier one is still running.
        if(mThread == null || !mThread.isAlive()) {
            mThread = new Thread(runnable);
            mThread.start();
        }
    }

    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any message, success or error, closes the loading dialog.
            if(mdl != null && mdl.isShowing()) {
                mdl.dismiss();
            }
            switch (msg.what) {
                // Message 1 carries an ArrayList of Book in msg.obj, which is appended to the
                // rows.
                case 1:
                    ArrayList<Book> tempArticleList = (ArrayList<Book>) msg.obj;
                    data.addAll(tempArticleList);
                    if (adapter != null) {
                        //通知适配器数据集已经改变，否则列表不会刷新
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // Code 2 is a failed request and code 3 means nothing more to load; neither
                // changes the list.
                case 2:
                    Toast.makeText(ClassBuyOrderDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    break;
                case AssociationConstant.JSON_EXCEPTION:
                    Toast.makeText(ClassBuyOrderDetailActivity.this, "程序异常", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(ClassBuyOrderDetailActivity.this, "没有更多内容", Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Example: with 15 rows and rows 5 to 14 on screen, onScroll sets visibleLastIndex to 5 +
        // 10 = 15, so when scrolling stops the end toast appears.
        if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == adapter.getCount()) { //如果停止滚动状态且达到最后一项
            ToastUtil.showShort(this, "恭喜你看完了数据");
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        visibleLastIndex = firstVisibleItem + visibleItemCount;
    }
}
