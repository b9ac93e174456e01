/*
 * Shows one book's details, found by the ISBN passed in the launching intent, and lets the user
 * collect the book or add it to a shopping cart. onCreate binds views in initView before initData,
 * because initData and the fetch result write into those views. GetBookDetailTask posts the user
 * number and ISBN in the background, then fills the text views and the book_of_classbuy record and
 * calls setBottomBar, which uses book_type and is_exist_goods to decide whether buying is offered.
 * A separate collection-check thread reports back through handler, which sets is_collect; onClick
 * then toggles it. A buy tap stores the record through AssoDBManager and flies an icon to the cart
 * badge, whose count is refreshed when the animation ends and in onResume.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.domain.BookOrder;
import com.renvarel.piaoshu.bookdrift.thread.CheckCollectionRunnable;
import com.renvarel.piaoshu.bookdrift.thread.CollectionTask;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.util.BeziserAnimationUtil;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.expertshare.activity.ShowBigImageV2;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图书书漂模块 图书组局团购模块 图书的详细信息
 */
public class BookMoreDetailAct extends AppCompatActivity implements OnClickListener{
	/**
	 * Taken from HXSDKHelper.getHXId(); sent with the detail request and with every
	 * CollectionTask.
	 */
	private String user_no;
	/**
	 * Read from the intent and only passed on to CollectionTask.
	 */
	private String bp_id;
	private String isbn;
	private Dialog mdl;
	private TextView book_name;
	private TextView book_publisher;
	private TextView book_isbn;
	private TextView book_author;
	private TextView book_page;
	private TextView book_weight;
	private TextView orign_price;
	private TextView current_price;
	private TextView book_recommendation;
	private TextView tv_collection; 
	private TextView tv_titlebar_module_name;
	private ImageView img_book_drift_detail;
	private String img_url;
	private ImageButton ibtn_title_bar_back;// 返回键	
	private RelativeLayout layout_collection;
	private DecimalFormat mDecimalFormat;
	private ImageView img_colection;
	/**
	 * 1 means collected. It is set from msg.arg1 by handler and flipped locally on each collection
	 * tap.
	 */
	private int is_collect; 
	/**
	 * Comes from the intent with default 0; only the value 2 shows the price row and the bottom
	 * buy bar.
	 */
	private int book_type;
	/**
	 * Comes from the intent with default 0; the value 1 shows the outside-price row.
	 */
	private int fee_type;

	//商城
	private RelativeLayout rl_shopping_cart;
	private ImageView img_shopping_cart;
	private TextView book_order_num;
	private BookOrder bookOrder;
	private TextView btn_buy;
	
	private LinearLayout ll_bottom_bar;
	private LinearLayout ll_price;
	private TextView no_exist_goods;
	/**
	 * Filled from the "is_exsit_goods" key; 1 enables the buy button, and any other value shows
	 * the no-goods text.
	 */
	private int is_exist_goods;
	/**
	 * Filled field by field in onPostExecute; every buy tap adds this same instance to the cart.
	 */
	private Book book_of_classbuy = new Book();;
	private ImageView buyImg;
	
	private LinearLayout ll_out_price;
	private TextView out_price;
	private TextView group_price;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_more_detail);
		// Read before initView, because initView uses totalNum to fill the badge.
		bookOrder = BookOrder.getTheSameOrder();
		mDecimalFormat = new DecimalFormat("##0.0");
		initView();
		initData();
	}
	@SuppressWarnings("deprecation")
	private void initData(){
		mdl = CommonDialog.LoadingDialogWithLogo(this);
		isbn = getIntent().getStringExtra("book_isbn");

		user_no = HXSDKHelper.getInstance().getHXId();
		bp_id = getIntent().getStringExtra("bp_id");
		book_type = getIntent().getIntExtra("book_type", 0);
		fee_type = getIntent().getIntExtra("fee_type",0);
		// The arguments become params[0] and params[1] in doInBackground, so user_no must come
		// first.
		new GetBookDetailTask().execute(user_no,isbn);	
		if(fee_type==1){
			ll_out_price.setVisibility(View.VISIBLE);
		}else{
			ll_out_price.setVisibility(View.GONE);
		}
		// Runs off the main thread and reports through handler, which swaps the collection icon or
		// shows a toast.
		new Thread(new CheckCollectionRunnable(handler, "2", "", isbn)).start();

	}
	private void initView(){
		ll_bottom_bar = (LinearLayout) findViewById(R.id.ll_bottom_bar);
		rl_shopping_cart = (RelativeLayout) findViewById(R.id.layout_shopping_car);
		book_order_num = (TextView) findViewById(R.id.book_order_num);
		
		layout_collection = (RelativeLayout) findViewById(R.id.layout_collection);		
		img_shopping_cart = (ImageView) findViewById(R.id.shopping_car);
		img_colection = (ImageView) findViewById(R.id.img_colection);
		tv_collection = (TextView) findViewById(R.id.tv_collection);
		ll_price=(LinearLayout) findViewById(R.id.ll_price);
		orign_price = (TextView) findViewById(R.id.orign_price);
		current_price = (TextView) findViewById(R.id.current_price);
		ll_out_price=(LinearLayout) findViewById(R.id.ll_out_price);
		out_price = (TextView) findViewById(R.id.out_buy_price);
		group_price = (TextView) findViewById(R.id.group_price);
		// The badge shows the cart count and is hidden when the count is 0.
		book_order_num.setText(""+bookOrder.totalNum);
		if(bookOrder.totalNum==0){
			book_order_num.setVisibility(View.GONE);
		}else{
			book_order_num.setVisibility(View.VISIBLE);
		}
		ibtn_title_bar_back = (ImageButton) findViewById(R.id.ibtn_title_bar_back);	
		tv_titlebar_module_name = (TextView) findViewById(R.id.tv_titlebar_module_name);
		img_book_drift_detail = (ImageView) findViewById(R.id.img_book_drift_detail);
		img_book_drift_detail.setOnClickListener(this);
		book_name = (TextView) findViewById(R.id.book_name);
		book_publisher = (TextView) findViewById(R.id.book_publisher);
		book_isbn = (TextView) findViewById(R.id.book_isbn);
		book_author = (TextView) findViewById(R.id.book_author);
		book_page = (TextView) findViewById(R.id.book_page);
		book_weight = (TextView) findViewById(R.id.book_weight);
		book_recommendation = (TextView) findViewById(R.id.book_recommendation);
		btn_buy = (TextView) findViewById(R.id.btn_buy);
		no_exist_goods = (TextView) findViewById(R.id.tv_no_goods);
		rl_shopping_cart.setOnClickListener(this);
		layout_collection.setOnClickListener(this);
		ibtn_title_bar_back.setOnClickListener(this);
	}
	
	
	@Override
	protected void onResume(){
		super.onResume();
		// Re-read on every resume so the badge matches the cart after returning from another
		// screen. A count of 0 hides the badge without changing its text.
		bookOrder = BookOrder.getTheSameOrder();
		if(bookOrder.totalNum==0){
			book_order_num.setVisibility(View.GONE);
		}else{
			book_order_num.setVisibility(View.VISIBLE);
			book_order_num.setText(""+bookOrder.totalNum);
		}
	}
	/**
	 * 设置底部购买栏的显示
	 */
	private void setBottomBar(){
		if(book_type==2){		
			ll_price.setVisibility(View.VISIBLE);
			ll_bottom_bar.setVisibility(View.VISIBLE);
			if(is_exist_goods==1){
				btn_buy.setVisibility(View.VISIBLE);
				// The listener is attached only when goods exist, so btn_buy does nothing on other
				// paths.
				btn_buy.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						assoDBManager = AssoDBManager.getInstance(BookMoreDetailAct.this);
						// Each tap adds book_of_classbuy again. The record is fully filled first,
						// because setBottomBar and the filling run in the same main-thread
						// callback.
						assoDBManager.addBuyCarItem(book_of_classbuy);

						final ImageView iv = new ImageView(getApplicationContext());
						iv.setImageResource(R.drawable.sign2);

						final int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
						final int[] end_location = new int[2];
						// Both positions are window coordinates, which match the decor view's own
						// coordinates that setX/setY use on the flying icon.
						v.getLocationInWindow(start_location);// 这是获取按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
						book_order_num.getLocationInWindow(end_location);
						final Point start = new Point(start_location[0], start_location[1]);
						final Point end = new Point(end_location[0], end_location[1]);

						final ViewGroup rootView = (ViewGroup) BookMoreDetailAct.this.getWindow().getDecorView();
						final LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						iv.setLayoutParams(lp);
						// Added to the decor view so the icon can move over the whole layout;
						// onAnimationEnd removes it.
						rootView.addView(iv);
						setAnimator(start, end, iv, rootView);

					}
				});
			}else{
				no_exist_goods.setVisibility(View.VISIBLE);
				btn_buy.setVisibility(View.INVISIBLE);
			}
		}else{
			ll_bottom_bar.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles results from CheckCollectionRunnable on the main thread. Success carries the state
	 * in arg1, where 1 shows the solid icon.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AssociationConstant.CHECK_COLLECTION_SUCCEED:
				is_collect = msg.arg1;
				if(is_collect==1){
					img_colection.setImageResource(R.drawable.collection_solid);
				}else{
					img_colection.setImageResource(R.drawable.collection);
				}
				break;
			case AssociationConstant.CHECK_COLLECTION_FAILD:
				ToastUtil.showShort(BookMoreDetailAct.this, "服务器错误");
				break;
			case AssociationConstant.CHECK_COLLECTION_EXCEPTION:
				ToastUtil.showShort(BookMoreDetailAct.this, "程序异常");
				break;
			}
		};
	};

	private class GetBookDetailTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mdl.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String user_no = params[0];
			String book_isbn = params[1];
			HttpUtil httputil = new HttpUtil();
			String resultData ="";
			// The response string is returned unparsed; onPostExecute treats an empty string as
			// failure.
			resultData= httputil.requestByPostEncode(new String[]{"user_no","book_isbn"}, new String[]{user_no,book_isbn}, "http://books.example/app/index.php/book_c/book_getBookDetailV5");	
			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before any check, so the loading dialog closes on every result path.
			mdl.dismiss();
			// A cheap text check that the reply mentions "status" before building a JSONObject
			// from it.
			if (!result.equals("") && result.indexOf("status") != -1) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if("RIGHT".equals(jsonObject.getString("status"))){
						book_name.setText("书名:"+jsonObject.getString("book_name"));
						book_publisher.setText("出版社:"+jsonObject.getString("book_publisher"));
						book_isbn.setText("ISBN:"+jsonObject.getString("book_isbn"));
						book_author.setText("作者:"+jsonObject.getString("book_author"));
						book_page.setText("页数:"+jsonObject.getString("page_count"));
						// Doubles are joined as text, so a price of 35 shows as "￥35.0".
						orign_price.setText("原价："+"￥"+jsonObject.getDouble("book_original_price"));
						current_price.setText("现价："+"￥"+jsonObject.getDouble("book_current_price"));
						out_price.setText("￥" + jsonObject.getDouble("book_original_price"));
						group_price.setText("班级购价：￥" + jsonObject.getDouble("book_group_price"));
						// An empty brief shows the placeholder "暂无" instead of a blank field.
						if("".equals(jsonObject.getString("book_brief"))){
							book_recommendation.setText("暂无");		
						}else{
							book_recommendation.setText(jsonObject.getString("book_brief"));
						}
						
						book_weight.setText("重量:"+jsonObject.getString("book_weight"));
						img_url = jsonObject.getString("book_image_tip_url");	
						// Must be set before setBottomBar, which decides from this value whether
						// the buy button is live.
						is_exist_goods = jsonObject.getInt("is_exsit_goods");
						setBottomBar();
						book_of_classbuy.setBookName(jsonObject.getString("book_name"));
						book_of_classbuy.setBookCurrentPrice((float)jsonObject.getDouble("book_current_price"));
						book_of_classbuy.setBookOriginalPrice((float)jsonObject.getDouble("book_original_price"));
						book_of_classbuy.setBookID(jsonObject.getString("book_id"));
						book_of_classbuy.setBook_group_price((float)jsonObject.getDouble("book_group_price"));
						book_of_classbuy.setBookIsbn(jsonObject.getString("book_isbn"));
						book_of_classbuy.setBookPublisher(jsonObject.getString("book_publisher"));
						book_of_classbuy.setBookImageURL(jsonObject.getString("book_image_tip_url"));
						
						// Picasso loads only a non-empty URL and uses book_default both while
						// loading and on error.
						if(img_url!=null&&!"".equals(img_url)){
							Picasso.with(BookMoreDetailAct.this).load(img_url).placeholder(R.drawable.book_default).error(R.drawable.book_default).into(img_book_drift_detail);
						}
					}else if("ERROR".equals(jsonObject.getString("status"))){
						ToastUtil.showLong(BookMoreDetailAct.this, "获取数据失败！");
					}else if("WRONG".equals(jsonObject.getString("status"))){
						ToastUtil.showLong(BookMoreDetailAct.this, "暂时获取不到数据。");					
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(BookMoreDetailAct.this, "获取数据失败", Toast.LENGTH_SHORT)
					.show();
				}
			}else{
				Toast.makeText(BookMoreDetailAct.this, "获取数据失败", Toast.LENGTH_SHORT)
				.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_title_bar_back:
			finish();
			break;
		case R.id.img_book_drift_detail:
			Intent intent = new Intent(BookMoreDetailAct.this,ShowBigImageV2.class);
			intent.putExtra("url", img_url);
			startActivity(intent);
			break;
		case R.id.layout_shopping_car:
			Intent intent_to_basket = new Intent(BookMoreDetailAct.this,BookBasketActivity.class);
			this.startActivity(intent_to_basket);
			break;
		case R.id.layout_collection:
			// The flag flips at once without waiting for the task, so the next tap sends the
			// opposite action: "1" collects and "0" removes.
			if (is_collect == 0) {
				new CollectionTask(BookMoreDetailAct.this, img_colection).execute(user_no, bp_id,"1",isbn, "2");
				is_collect = 1;
			} else {
				new CollectionTask(BookMoreDetailAct.this, img_colection).execute(user_no, bp_id,"0",isbn, "2");
				is_collect = 0;
				// Result code 1001 is set only on un-collecting, so the calling screen can react
				// to a removal.
				setResult(1001);
			}
			break;
		}
	}

	/**
	 * Reassigned on each buy tap from AssoDBManager.getInstance.
	 */
	private AssoDBManager assoDBManager;

	private void setAnimator(Point start, Point end, final View view, final ViewGroup rootView){
		// The Bézier control point sits midway in x and 300 px above the start. For example, start
		// (100,800) and end (500,100) give control (300,500), so the icon arcs upward before
		// landing on the badge.
		ValueAnimator animator = ValueAnimator.ofObject(BeziserAnimationUtil.getBeziserEvaluator((start.x+end.x)/2, start.y-300), start, end);
		animator.setTarget(view);
		animator.setDuration(1500);// 1.5秒时间完成动画
		animator.addUpdateListener(new AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame's evaluated Point is applied as an absolute x/y position of the
				// flying view.
				Point point = (Point) animation.getAnimatedValue();
				view.setX(point.x);
				view.setY(point.y);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Removes the temporary icon and then re-reads the order, so the badge shows the
				// count including the item just added.
				rootView.removeView(view);
				bookOrder = BookOrder.getTheSameOrder();
				book_order_num.setVisibility(View.VISIBLE);
				book_order_num.setText(""+bookOrder.totalNum);
			}
		});
		animator.start();	
	}
}
