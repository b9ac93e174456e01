/*
 * Deprecated fragment that lists class-purchase books in pages, with pull-to-refresh, load-more
 * and a cart badge tied to the shared book order. loadData starts a GetAllAssoArticleRunnable
 * thread, and that thread reports back only through the handler. The handler merges each page into
 * articleList according to direction, updates pageNum, totalNum and the cached rows, then
 * refreshes the adapter. At most one fetch runs at a time, because every entry point checks
 * mThread first. onResume copies the per-book order counts from the current BookOrder into the
 * listed books.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.BookClassBuyAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.domain.BookOrder;
import com.renvarel.piaoshu.bookdrift.thread.GetAllAssoArticleRunnable;
import com.renvarel.piaoshu.bookdrift.util.TimeUtil;
import com.renvarel.piaoshu.bookdrift.widget.BookBasketView;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.widget.SwipeRefreshLayoutWithFooter;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

@Deprecated
public class BookClassBuy extends Fragment {
	Button  btn_basket;
	View rlyt_toBasket;
	TextView tv_totalNum, tv_totalPrice; 
	
	BookOrder mOrder;
	DecimalFormat mDecimalFormat;
    private SwipeRefreshLayoutWithFooter layout;
    private String userNo; // 用户的id
    private AssoDBManager mDBManager;
	
	/**
	 * Public statics, so the cart icon, the badge and the item count are shared by every instance
	 * of this fragment.
	 */
	public static ImageView shopCart;
	public static BookBasketView buyNumView;
	public static int buyNum = 0;
	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPreference;
	private String lastRefreshTime; // 最后一次进行更新的时间
	private Context context;
	private ListView lvActual; // 实际显示的list
	private BookClassBuyAdapter adapter;
	private AssoDBManager assoDBManager;
	private ArrayList<Book> articleList; // 协会所有文章数据
	private Thread mThread; // 加载数据用的线程
	// 此变量为翻页用变量，当为0时代表是刷新了，要给articleList赋值；
	// 为1时代表是翻页了，要给articleList添加数据；
	private int direction;
	private String source;
	/**
	 * totalNum is the server-side item count taken from arg1 on success, and it is persisted so
	 * load-more can be judged before any fetch.
	 */
	private int pageNum = 1, totalNum = 0; // 默认起始是从第一页最新的开始
	private String associationID;
	private View vTip; // 推荐界面的提示信息
	private boolean hasMessageTip = false;
    private boolean isShowToast = true; //以下拉刷新的时候出现Toast为true
    /**
     * 请对每一个用户进行对比，此变量为是否已刷新，为true时，代表已经刷新过了，不用再重新刷新
     */
    private boolean isRefreshed;

	/**
	 * Message codes handled here: 1 brings a page list in obj and the total in arg1, 2 only ends
	 * the spinner, 3 means no data came back, and JSON_EXCEPTION reports a parse failure.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ArrayList<Book> tempArticleList = (ArrayList<Book>) msg.obj;
				totalNum = msg.arg1;
				// On a refresh, pageNum goes back to 1 because the first page has just been shown.
				// For example, a refresh sends "0" and sets pageNum to 1, the next load-more sends
				// "1", and its success raises pageNum to 2.
				if (direction == 0) {
					lastRefreshTime = TimeUtil.getCurrentTime();
					// 保存刷新时间
					editor.putString("allLastRefreshTime", lastRefreshTime);
					editor.putInt("allTotalNum", totalNum);
					editor.commit();
					//只在刷新的时候才清空，不会清空实时公告
					articleList.clear();
					articleList.addAll(tempArticleList);
					pageNum = 1;
					layout.setRefreshing(false);
					// 存入数据库中，只存前20条信息
					saveInDB();
					isShowToast = true;//下拉刷新可以出现Toast
				} else if (direction == 1) {
					articleList.addAll(tempArticleList);
					pageNum++;
				} 
				break;
			case 2:
				layout.setRefreshing(false);
				break;
			case 3:
				// Emptying the list and the cache happens only when a refresh returns nothing
				// while items are still shown. A load-more with no data, or a refresh on an
				// already empty list, just reports that nothing more is available.
				if (articleList.size() != 0 && direction == 0){ //只在刷新的情况下弹出提示
					articleList.clear(); 
					saveInDB(); 
					Toast.makeText(context, "暂时没有班级购清单", Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(context, "没有更多的信息", Toast.LENGTH_SHORT).show();
				layout.setRefreshing(false); //返回刷新状态
				break;
			case AssociationConstant.JSON_EXCEPTION:
				ToastUtil.showShort(context, "程序异常");
				layout.setRefreshing(false);
				break;
			}
			// Runs for every message code, so the footer spinner never stays active after a reply.
			if (layout.isLoading) {
				layout.setLoading(false);
			}
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getActivity();
        // articleList is still null on first creation, so the first page is always requested here.
        // Setting isRefreshed stops setUserVisibleHint from starting a second load.
        if (articleList == null || articleList.size() == 0) {
            isRefreshed = true;
            direction = 0;
            pageNum = 0;
            loadData();
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.book_class_buy, container, false);
		findViews(view);
		init();
		return view;
	}

	void findViews(View view) {
	    layout = (SwipeRefreshLayoutWithFooter) view.findViewById(R.id.refreshable_view);
        layout.setColorSchemeResources(R.color.blue,
                R.color.green);
        lvActual = (ListView) view.findViewById(R.id.lv_association_brief_all);
        shopCart = (ImageView) view.findViewById(R.id.shopping_img_cart);
		shopCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The basket screen opens only when the shared count is non-zero.
				if (buyNum == 0){
					Toast.makeText(context, "购物篮还是空的...先挑一下吧", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent2 = new Intent(context, BookBasketActivity.class);
					startActivity(intent2);
				}
			}
		});
	}

    void init(){
        buyNumView = new BookBasketView(context, shopCart);
        buyNumView.setTextColor(Color.WHITE);
        buyNumView.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_tips));
        buyNumView.setTextSize(12.0f);
        // Pattern keeps one decimal place, for example 12.345 formats as "12.3".
        mDecimalFormat = new DecimalFormat("##0.0");
        mOrder = BookOrder.getTheSameOrder();
        userNo = HXSDKHelper.getInstance().getHXId(); // 获取当前用户的Id 		
		mDBManager = AssoDBManager.getInstance(context);
        
        // init swipe refresh view
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull during a running fetch is dropped, because loadData would ignore it and
                // the spinner would otherwise keep spinning.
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
                // More pages are requested only while fewer items are shown than the server total.
                // For example, 20 of 45 loaded triggers a fetch, but 45 of 45 shows the end
                // message instead.
                if (articleList.size() < totalNum) {
                    if (mThread != null && mThread.isAlive()) {
                        layout.setLoading(false);
                        return;
                    }
                    direction = 1;
                    loadData();
                } else {
                    layout.setLoading(false);
                    // The end toast shows once and is allowed again only after a successful
                    // refresh sets isShowToast back to true.
                    if (isShowToast){
                        Toast.makeText(context, "恭喜你看完了本专业数据！", Toast.LENGTH_SHORT).show();
                        isShowToast = false;//下拉刷新一次页面，只弹出一次提示
                    }
                }
            }
        });
        // Restores the last refresh time and the total count that the handler writes after each
        // successful refresh.
        sharedPreference = this.context.getSharedPreferences("book_major", Context.MODE_PRIVATE);
        editor = sharedPreference.edit();
        lastRefreshTime = sharedPreference.getString("allLastRefreshTime", //获取当前时间加意义是即使是从未有登录，也有个时间注销
                TimeUtil.getCurrentTime());
        totalNum = sharedPreference.getInt("allTotalNum", 0);
        hasMessageTip = sharedPreference.getBoolean("hasMessageTip", false);
        if (hasMessageTip) {
            vTip.setVisibility(View.VISIBLE);
        }

        // Category 13 is the same key that saveInDB deletes and rewrites, so the list starts from
        // the cached rows.
        articleList = mDBManager.getBookDB(13);
        adapter = new BookClassBuyAdapter(context, articleList, mOrder);
        // The footer is attached before setAdapter so the ListView wraps the adapter to support
        // footers. It is removed again so SwipeRefreshLayoutWithFooter can add it back while
        // loading.
        lvActual.addFooterView(layout.getFooter());
        lvActual.setAdapter(adapter);
        lvActual.removeFooterView(layout.getFooter());
        lvActual.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long id) {
				// A tap on the footer row has no matching book and is ignored.
				if (position >= articleList.size()) {
					return;
				}
				 Book book=  articleList.get(position);
				 String isbn = book.getBookIsbn(); 
				 int book_type = book.getBookType();
				 String bp_id = book.getBookID();
				 book.getIsExsitGoods(); //暂时没用
				 Intent intent = new Intent(BookClassBuy.this.getActivity(), BookMoreDetailAct.class);
				 intent.putExtra("book", book);
				 intent.putExtra("book_isbn", isbn);
				 intent.putExtra("bp_id", bp_id);
				 intent.putExtra("book_type", book_type);

				 startActivity(intent);
				
			}
        	
        	
        });
	}

	//初始化list里加载的数据
	private void loadData() {
		// A request made while a fetch is running is silently dropped. pageNum is passed as text,
		// together with the current user id.
		if (mThread == null || !mThread.isAlive()) {
			if (direction == 0) {
				lastRefreshTime = TimeUtil.getCurrentTime();}

			mThread = new Thread(new GetAllAssoArticleRunnable(context, handler,
					String.valueOf(pageNum),HXSDKHelper.getInstance().getHXId(), 3, 1));
			mThread.start();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && articleList != null && !isRefreshed
				&& layout != null) {
			// Posting to the layout lets the refresh indicator show after the view is laid out.
			// isRefreshed makes this happen only once.
			layout.post(new Runnable() {
				@Override
				public void run() {
					layout.setRefreshing(true);
					isRefreshed = true;
					direction = 0;
					pageNum = 0;
					loadData();
				}
			});
		}
	}

	// 在DB中进行保存
	private void saveInDB(){
		// The old cache is deleted first so rows from an earlier refresh do not pile up. Then at
		// most 20 items are written, for example 7 of 7 or 20 of 35.
		mDBManager.delBookDB(13); //删除我的班级
		//保存前20条信息
		int num = 20;
		int tempSize = articleList.size();
		if (tempSize <= 20) {
			num = tempSize;
		}

		for (int i = 0; i < num; i++) {
			mDBManager.setBookDB(articleList.get(i));
		}
	}

    @Override
    public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("MainScreen"); //统计页面
        // When a new shared order instance has replaced the old one, the per-book counts are reset
        // before the adapter receives the new order.
        if (mOrder != BookOrder.getTheSameOrder()) {
            mOrder = BookOrder.getTheSameOrder();
            for(Book goods : articleList){
            	goods.setOrderNum(0);
            }
            adapter.setNewBookOrder(mOrder);
        }
        
        // The cart icon and badge are hidden when the order holds nothing.
        if (mOrder.totalNum == 0){
            buyNumView.hide();
            shopCart.setVisibility(View.INVISIBLE);
        	
        }else {
            shopCart.setVisibility(View.VISIBLE);        	
        	buyNumView.show();
        }
        
        // Each listed book takes its count from the order entry with the same book ID. Books not
        // in the order keep their current count.
        for (Book goods : articleList){
        	int positionInOrder = positionInBookOrder(goods);
        	if (positionInOrder != -1)
        		goods.setOrderNum(mOrder.goodsList.get(positionInOrder).getOrderNum());
        }
        
        buyNum = mOrder.totalNum;
        buyNumView.setText(buyNum + "");
        buyNumView.setBadgePosition(BookBasketView.POSITION_TOP_RIGHT); 

        adapter.notifyDataSetChanged();
    }

  //判断目标书是否在order中,用的是bookID
    private int positionInBookOrder(Book outBook){
    	// Linear scan that returns the index of the first entry with an equal book ID, or -1 when
    	// there is none.
    	int position = - 1;
    	for (int i = 0; i < mOrder.goodsList.size(); i++){
    		if (mOrder.goodsList.get(i).getBookID().equals(outBook.getBookID())){
    			position = i;
    			break;
    		}
    	}
		return position;
    	
    }
	@Override
	public void onPause() {
		super.onPause();
		// Closes the analytics page that onResume opened.
		MobclickAgent.onPageEnd("MainScreen");
	}

}
