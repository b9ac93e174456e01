/*
 * Shows a shop screen of officially sold books: an auto-rotating ad banner with dot indicators, a
 * flow of hot search keywords and a list of books that can be added to an order. onCreate builds
 * the views, then starts three background tasks (book list, ad pages, hot words) that all report
 * back as messages to one Handler created on the main thread, which fills the lists and refreshes
 * the adapters. The banner advances every 3 seconds through delayed SWTICH_PAGER messages;
 * dragging cancels the pending one and returning to idle schedules the next. Basket count and
 * total are read from the order returned by BookOrder.getTheSameOrder, resynced in onResume and
 * after each add-to-basket animation.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.MyPagerAdapter;
import com.renvarel.piaoshu.bookdrift.adapter.OfficialBookAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.AdPager;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.domain.BookOrder;
import com.renvarel.piaoshu.bookdrift.interf.OrderListener;
import com.renvarel.piaoshu.bookdrift.thread.GetHotKeyWord;
import com.renvarel.piaoshu.bookdrift.thread.GetNeedBookRunnable;
import com.renvarel.piaoshu.bookdrift.thread.PagerThread;
import com.renvarel.piaoshu.bookdrift.view.FlowLayout;
import com.renvarel.piaoshu.bookdrift.view.MyListView;
import com.renvarel.piaoshu.chatmain.widget.ViewPagerScroller;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.BeziserAnimationUtil;
import com.renvarel.piaoshu.common.util.ScreenUtils;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 书图主界面，订单
 */
public class BookOfficicalSellAct extends AppCompatActivity implements
        View.OnClickListener, OrderListener,ViewPager.OnPageChangeListener{

    private ImageButton back;
    private LinearLayout search; // 搜索框
    private ImageView basketIV;//购物车icon
    /**
     * Backing list shared with the adapter; the handler appends to it and item clicks index into
     * it by position.
     */
    private List<Book> data;
    private Button btn_basket;//"去购物车"

    private LinearLayout show_loading; // 正在加载
    private LinearLayout ll_after_loading;//加载完成

    private FlowLayout mFlowyout;

    /**
     * Cached order reference; onResume compares it by identity with BookOrder.getTheSameOrder() to
     * detect that the order object was replaced.
     */
    private BookOrder mOrder;
    private OfficialBookAdapter adapter;

    private MyListView list_view;
    public RelativeLayout rlyt_toBasket;
    public TextView tvTextNum;//底部tab文字"共有XX件商品"
    public TextView tvTextSum;//底部tab本次购物合计 RMB:**
    private Thread mThread; // 从后台获取热门未满足的书的线程
    private Thread mHotWordThread;
    private Thread mPagerThread;
    private MyPagerAdapter pagerAdapter;
    private ViewPager pager;
    private LinearLayout ll_dot;
    /**
     * Index of the currently enabled dot in ll_dot, already reduced modulo the ad count.
     */
    private int prePosition = 0;
    private final int SWTICH_PAGER = 100;
    private ArrayList<AdPager> pagerList = new ArrayList<AdPager>();
    /**
     * Holds each keyword view created by initFlowLayout, in creation order.
     */
    private List<TextView> mAllTextViews = new ArrayList<TextView>();
    private List<String> hotSearch = new ArrayList<String>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_officical_sell);

        mOrder = BookOrder.getTheSameOrder();

        initView();
        loadHotWordData();
    }

    /**
     * Creates one TextView per hot keyword and adds it to the flow layout; margins are raw pixel
     * values (10 top and bottom, 15 left and right).
     */
    private void initFlowLayout()
    {
        for (int i = 0; i < hotSearch.size(); i++) {
            TextView text = (TextView) LayoutInflater.from(this).inflate(R.layout.text_hot, null, false);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BookOfficicalSellAct.this, BookSearchActivity.class);
                    intent.putExtra("TYPE", BookSearchActivity.TYPE_OFFICIAL_BOOK);
                    // The text is read at click time, so the search opens with whatever the view
                    // shows, trimmed.
                    intent.putExtra("SEARCH_CONTENT", text.getText().toString().trim());
                    BookOfficicalSellAct.this.startActivity(intent);
                }
            });
            mAllTextViews.add(text);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            lp.topMargin = 10;
            lp.bottomMargin = 10;
            lp.leftMargin = 15;
            lp.rightMargin = 15;
            text.setLayoutParams(lp);
            mAllTextViews.get(i).setText(hotSearch.get(i));
            mFlowyout.addView(mAllTextViews.get(i));
        }

    }
    private void initView(){
        ll_after_loading = (LinearLayout) findViewById(R.id.ll_after_loading);

        show_loading = (LinearLayout) findViewById(R.id.show_loading);
        search = (LinearLayout) findViewById(R.id.search);
        list_view = (MyListView) findViewById(R.id.list_view);
        back = (ImageButton) findViewById(R.id.back);

        //购物车
        basketIV = (ImageView) findViewById(R.id.iv_book_search_basket);
        btn_basket = (Button) findViewById(R.id.btn_book_search_to_basket);
        rlyt_toBasket = (RelativeLayout) findViewById(R.id.rlyt_book_search_to_basket);
        tvTextNum = (TextView) findViewById(R.id.tv_book_search_totalnum);
        tvTextSum = (TextView) findViewById(R.id.tv_book_search_sum);

        ll_dot = (LinearLayout) findViewById(R.id.ll_dot);
        pager = (ViewPager) findViewById(R.id.ad_pager);

        mFlowyout = (FlowLayout)findViewById(R.id.flow_layout);
        back.setOnClickListener(this);
        search.setOnClickListener(this);
        basketIV.setOnClickListener(this);
        btn_basket.setOnClickListener(this);

        // The loading panel stays up until ad pages arrive; only the GET_PAGER_SUCCESS message
        // swaps it for the content, while book and keyword results leave it as is.
        show_loading.setVisibility(View.VISIBLE); // 正在加载
        ll_after_loading.setVisibility(View.GONE);//加载完成

        data = new ArrayList<Book>();
        adapter = new OfficialBookAdapter(this, data, mOrder);
        adapter.setOrderListener(this);
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // The click position is used directly as an index into data, which works because
                // the adapter is backed by the same list.
                Book book = data.get(position);
                int book_type = book.getBookType();
                Intent openBookDetail = new Intent(BookOfficicalSellAct.this,
                        BookMoreDetailAct.class);
                String isbn = book.getBookIsbn();
                int is_exist_goods = book.getIsExsitGoods();
                String bp_id = book.getBookID();
                openBookDetail.putExtra("bp_id", bp_id);
                openBookDetail.putExtra("book_isbn", isbn);
                openBookDetail.putExtra("is_exist_goods", is_exist_goods);
                openBookDetail.putExtra("book_type", book_type);

                startActivity(openBookDetail);
            }
        });
        // Created here on the main thread, so handleMessage runs on the UI thread; it must exist
        // before loadData, loadPagerData and loadHotWordData hand it to their threads.
        mHandler = new Handler() {
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Results are appended, not replaced, so repeated deliveries accumulate in the
                    // list.
                    case 1:
                        ArrayList<Book> tempArticleList = (ArrayList<Book>) msg.obj;
                        data.addAll(tempArticleList);

                        // 刷新Adapter
                        adapter.notifyDataSetChanged();
                        break;
                    case 2:
                        Toast.makeText(BookOfficicalSellAct.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        break;
                    case 3:
                        Toast.makeText(BookOfficicalSellAct.this, "没有更多的信息", Toast.LENGTH_SHORT).show();
                        break;
                    case AssociationConstant.JSON_EXCEPTION:
                        ToastUtil.showShort(BookOfficicalSellAct.this,"程序异常");

                        break;
                    case PagerThread.GET_PAGER_SUCCESS:
                        show_loading.setVisibility(View.GONE); // 正在加载
                        ll_after_loading.setVisibility(View.VISIBLE);//加载完成
                        ArrayList<AdPager> temp_pager = (ArrayList<AdPager>) msg.obj;

                        pagerList.addAll(temp_pager);
                        pagerAdapter.notifyDataSetChanged();
                        // With a single ad no dots are drawn and no auto-switch is scheduled.
                        if (pagerList.size() > 1)
                        {
                            for (int i = 0; i < pagerList.size(); i++)
                            {
                                View dot_view = new View(BookOfficicalSellAct.this);
                                dot_view.setBackgroundResource(R.drawable.dot_selector);
                                // Dots are 20x20 pixels, with a 15 pixel gap before each dot
                                // except the first.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20,20);
                                if (i != 0)
                                    params.leftMargin = 15;
                                dot_view.setLayoutParams(params);
                                // All dots start disabled and the first is then enabled, so
                                // dot_selector marks page 0 as current.
                                dot_view.setEnabled(false);
                                ll_dot.addView(dot_view);
                            }
                            ll_dot.getChildAt(0).setEnabled(true);
                            // Starts the rotation cycle: SWTICH_PAGER moves to the next page, the
                            // pager settles, onPageScrollStateChanged sees IDLE and queues the
                            // next SWTICH_PAGER 3000 ms later.
                            mHandler.sendEmptyMessageDelayed(SWTICH_PAGER,3000);
                        }
                        break;
                    case 38:
                        // Message 38 carries the keyword list; hotSearch is cleared first, then
                        // the flow layout is built from it.
                        ArrayList<String> temp = (ArrayList<String>) msg.obj;
                        hotSearch.clear();
                        hotSearch.addAll(temp);
                        initFlowLayout();
                        break;
                    case SWTICH_PAGER:
                        // Only steps forward by one; onPageSelected maps the growing position back
                        // onto the ad list with a modulo.
                        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                        break;
                    case 66 :
                        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                        mHandler.sendEmptyMessageDelayed(66,3000);

                    default:
                        break;
                }
            }

        };


        // pagerAdapter is assigned before loadPagerData starts the thread whose GET_PAGER_SUCCESS
        // message calls pagerAdapter.notifyDataSetChanged.
        pagerAdapter = new MyPagerAdapter(this,pager,pagerList);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);

        // Page switches animate over 800 ms instead of the pager's default scroll duration.
        changeViewPagerDuration(800);

        int screenHeight = ScreenUtils.getScreenHeight(this);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pager.getLayoutParams();

        // Banner height is 17/67 of the screen height with integer division, e.g. 1920 * 17 / 67 =
        // 32640 / 67 = 487 pixels.
        lp.height = screenHeight * 17 / 67;

        pager.setLayoutParams(lp);

        loadData();

        loadPagerData();



    }
    /**
     * Rewrites the existing keyword views in order from hotSearch; hotSearch must hold at least as
     * many entries as mAllTextViews, or get(i) throws IndexOutOfBoundsException.
     */
    private void setFlowLayoutText()
    {
        for (int i = 0 ; i < mAllTextViews.size(); i++)
        {
            mAllTextViews.get(i).setText(hotSearch.get(i));
        }
    }
    /**
     * Uses reflection to replace ViewPager's private mScroller field with a ViewPagerScroller
     * carrying the given duration; if the field is missing or inaccessible the exception is
     * swallowed and the pager keeps its default scroller.
     */
    private void changeViewPagerDuration(int duration)
    {
        Field mScroller;
        try {
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            //打开权限
            mScroller.setAccessible(true);

            ViewPagerScroller scroller = new ViewPagerScroller(pager.getContext());
            mScroller.set(pager,scroller);
            scroller.setmScrollDuration(duration);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        }
    }
    private void loadPagerData()
    {
        // Sends the user id plus two locally stored preference values (empty string when absent)
        // with the endpoint; the result comes back to mHandler under GET_PAGER_SUCCESS.
        String user_no = HXSDKHelper.getInstance().getHXId();

        UserInfoSharedPreferences sp = new UserInfoSharedPreferences(this);

        String school_sn = sp.getUserInfoFromLocalPreference(
                "jdkaHFDe25", "");

        String school_distrct = sp.getUserInfoFromLocalPreference(
                "mDLoTeiZHz", "");

        new PagerThread(mHandler,user_no,school_sn,school_distrct,"http://books.example/app/index.php/book_c/book_officialADURL").start();
    }
    // 加载热门关键字数据
    private void loadHotWordData() {
        // Starts a fetch only if none was started yet or the previous one has finished, so calls
        // made while a fetch is running do nothing.
        if (mHotWordThread == null || !mHotWordThread.isAlive()) {
            mHotWordThread = new Thread(new GetHotKeyWord(mHandler,
                    HXSDKHelper.getInstance().getHXId(), new UserInfoSharedPreferences(this)
                    .getUserInfoFromLocalPreference(
                            "jdkaHFDe25", "")));
            mHotWordThread.start();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                Intent intent = new Intent(this, BookSearchActivity.class);
                intent.putExtra("TYPE", BookSearchActivity.TYPE_OFFICIAL_BOOK);
                startActivity(intent);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.iv_book_search_basket:
                Intent intent2 = new Intent(this, BookBasketActivity.class);
                startActivityForResult(intent2, AssociationConstant.REQUESTCODE_BASKET_EDIT);
                break;
            case R.id.btn_book_search_to_basket:
                // Relies on tvTextNum holding the item count as written by onResume and
                // refreshBasketView, where an empty order shows "0".
                if(tvTextNum.getText().equals("0"))
                    Toast.makeText(this, "购物篮还是空的...先挑一下吧",Toast.LENGTH_SHORT).show();
                else
                {
                    Intent intent3 = new Intent(this, BookBasketActivity.class);
                    startActivityForResult(intent3, AssociationConstant.REQUESTCODE_BASKET_EDIT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Declared here but assigned in initView, before any thread that receives it is started.
     */
    private Handler mHandler;

    private void loadData() {
        // Same guard as loadHotWordData: at most one book-loading thread runs at a time.
        if (mThread == null || !mThread.isAlive()) {
            mThread = new Thread(new GetNeedBookRunnable(mHandler,HXSDKHelper.getInstance().getHXId()));
            mThread.start();
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("SplashScreen");
        MobclickAgent.onResume(this);

        // If the order object was replaced, every book's count is reset to 0 and the adapter is
        // given the new order before counts are copied back from it.
        if(mOrder != BookOrder.getTheSameOrder())
        {
            mOrder = BookOrder.getTheSameOrder();
            //更新
            for(Book book:data){
                book.setOrderNum(0);
            }
            adapter.setNewBookOrder(mOrder);
        }
        // Copies each book's count from the matching order entry by book ID; books not in the
        // order keep their current count, which is 0 after a reset.
        for (Book goods : data) {
            // 首先拿到变换的部分是哪个商品 比对
            int positionInOrder = positionInBookOrder(goods);
            if (positionInOrder != -1) {
                goods.setOrderNum(mOrder.goodsList.get(positionInOrder).getOrderNum());
            }
        }
        tvTextNum.setText(""+mOrder.totalNum);
        // "##0.0" always prints one decimal and at least one integer digit, e.g. 5 becomes "5.0"
        // and 0.5 stays "0.5".
        DecimalFormat mDecimalFormat=new DecimalFormat("##0.0");
        tvTextSum.setText("￥" + mDecimalFormat.format(mOrder.totalPrice));
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onDestroy()
    {
        // Drops every pending message, including a queued SWTICH_PAGER, so the handler does not
        // touch views after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * outBook在订单中的下标
     *
     * @param outBook
     * @return 找不到返回-1
     */
    private int positionInBookOrder(Book outBook) {
        // Linear scan returning the first entry whose book ID equals the given book's ID.
        for (int i = 0; i < mOrder.goodsList.size(); i++) {
            if (mOrder.goodsList.get(i).getBookID().equals(outBook.getBookID())) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Called through OrderListener by the adapter (registered in initView); flies a small image
     * from pos to the item-count text over 1000 ms along a curve, then refreshes count and total.
     */
    @Override
    public void refreshBasketView(BookOrder bookOrder, Point pos) {
        //初始化上下文
        final ImageView iv = new ImageView(getApplicationContext());
        iv.setImageResource(R.drawable.sign2);
        // The image is added to the window's decor view so it can travel across the whole screen;
        // the end point comes from getLocationInWindow, so pos is expected in window coordinates
        // too.
        final ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(50, 50);
        iv.setLayoutParams(lp);

        rootView.addView(iv);

        int[] end_location = new int[2];
        tvTextNum.getLocationInWindow(end_location);
        Point endPos = new Point(end_location[0],end_location[1]);
        //构造器
        //属性动画
        ValueAnimator animator = ValueAnimator.ofObject(BeziserAnimationUtil.getBeziserEvaluator(endPos.x,pos.y),pos,endPos);
        animator.setTarget(iv);
        animator.setDuration(1000);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point point = (Point)animation.getAnimatedValue();
                iv.setX(point.x);
                iv.setY(point.y);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The image is removed once the flight ends; totals are then read from
                // BookOrder.getTheSameOrder() rather than the cached mOrder.
                rootView.removeView(iv);
                //改变 textView
                tvTextNum.setText(""+ BookOrder.getTheSameOrder().totalNum);
                tvTextSum.setText("￥" + new DecimalFormat("##0.0").format(BookOrder.getTheSameOrder().totalPrice));
            }
        });

        animator.start();

    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Maps the page position onto the ad list, e.g. with 3 ads, position 7 gives dot 1.
        int relativePosition = position % pagerList.size();
        // Dots exist only when there is more than one ad (see the GET_PAGER_SUCCESS message), so
        // ll_dot children are touched under the same condition.
        if (pagerList.size() > 1)
        {
            ll_dot.getChildAt(relativePosition).setEnabled(true);
            ll_dot.getChildAt(prePosition).setEnabled(false);
        }
        prePosition = relativePosition;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                Log.d("ViewPager_status","SCROLL_STATE_DRAGGING");
                // A user drag cancels the pending auto-switch so the page does not move under the
                // finger.
                mHandler.removeMessages(SWTICH_PAGER);
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                Log.d("ViewPager_status","SCROLL_STATE_IDLE");

                // Each return to idle queues the next auto-switch in 3000 ms, but only when the
                // banner rotates, i.e. with more than one ad.
                if (pagerList.size() > 1)
                    mHandler.sendEmptyMessageDelayed(SWTICH_PAGER, 3000);
                break;
        }
    }
}
