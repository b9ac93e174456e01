/*
 * Renders a list of Book records as search rows, choosing which price, drift and status views show
 * from each book's type, fee type, drift status and owner status. getView reuses inflated rows
 * through ViewHolder and attaches two click handlers to each row. The operate button either opens
 * a chat or posts a status change through OperateBookTask. The add button writes the book into the
 * cart table via AssoDBManager, updates the shared BookOrder totals and then notifies the
 * OrderListener. On a successful response, OperateBookTask patches the matching book's drift
 * status in mBookList and redraws the list.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.activity.BookCashActivity;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.domain.BookOrder;
import com.renvarel.piaoshu.bookdrift.interf.OrderListener;
import com.renvarel.piaoshu.chatmain.activity.ChatActivity;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.imageloader.ImageLoader;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookSearchAdapter extends BaseAdapter {

	Context context;
	ImageLoader mImageLoader;
	List<Book> mBookList;
	/**
	 * The pattern always prints exactly one decimal digit and at least one integer digit, so 12
	 * becomes "12.0" and 3.456 becomes "3.5".
	 */
	DecimalFormat mDecimalFormat; //保留小数点后一位
	/**
	 * The same BookOrder object is handed to the listener after each add, so its totalNum and
	 * totalPrice are read by the caller.
	 */
	BookOrder mBookOrder;	//购物车
	private OrderListener listener;

	/**
	 * Reassigned on every getView call, either to a fresh holder or to the one stored as the
	 * recycled row's tag.
	 */
	ViewHolder mViewHolder;
	private AssoDBManager assoDBManager;

	/**
	 * Keeps the caller's list and order by reference, so changes the caller makes to that list are
	 * seen on the next redraw.
	 */
	public BookSearchAdapter(Context context, List<Book> goodsList,BookOrder order){
		this.context = context;
		this.mBookList = goodsList;
		this.mBookOrder = order;

		this.mImageLoader = new ImageLoader(context, "supermarket");
		this.mDecimalFormat = new DecimalFormat("##0.0"); 

	}
	
	/**
	 * Optional; the add-to-cart handler skips the basket callback when no listener is set.
	 */
	public void setOrderListener(OrderListener l){
		this.listener = l;
	}

	@Override
	public int getCount() {
		return mBookList.size();
	}

	@Override
	public Book getItem(int position) {
		return mBookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated only when there is no view to recycle; the holder is stored as its
		// tag so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.book_search_list_item, null,false);
			mViewHolder.tv_book_name = (TextView) convertView
					.findViewById(R.id.tv_book_search_name);
			mViewHolder.tv_book_author = (TextView) convertView
					.findViewById(R.id.tv_book_search_author);
			mViewHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_book_search_username);
			mViewHolder.tv_drift_scope = (TextView) convertView
					.findViewById(R.id.tv_book_search_drift_scope);
			mViewHolder.tv_time_length = (TextView) convertView
					.findViewById(R.id.tv_book_search_time_length);
			mViewHolder.tv_drift_num = (TextView) convertView
					.findViewById(R.id.tv_book_search_drift_num);
			mViewHolder.btn_operate = (Button) convertView
					.findViewById(R.id.btn_book_search_operate);
			mViewHolder.tv_drift_status = (TextView) convertView
					.findViewById(R.id.tv_book_search_drift_status);
			mViewHolder.tv_drift_type = (TextView) convertView
					.findViewById(R.id.tv_book_search_booktype);
			mViewHolder.tv_origin_price = (TextView)convertView.findViewById(R.id.tv_book_search_originprice);
			mViewHolder.tv_current_price = (TextView) convertView
					.findViewById(R.id.tv_book_search_currentprice);

			mViewHolder.tv_group_price = (TextView)convertView.findViewById(R.id.tv_book_search_groupprice);

			mViewHolder.iv_book_image = (ImageView) convertView
					.findViewById(R.id.iv_supermarket_menu_item_goods);
			mViewHolder.btn_add = convertView.findViewById(R.id.iv_book_search_add);
			convertView.setTag(mViewHolder);

		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Declared final so both click handlers below capture the book of this position rather
		// than the row's later contents.
		final Book goods = this.getItem(position);
		//0出售/出漂 1求售/求漂 2可订购
		final int book_type = goods.getBookType();
		//0出借 1出售
		final int fee_type = goods.getFeeType();
		//书本状态:1为漂流中2为交易中3为预约中4为停泊中5为求漂中
		final int drift_status = goods.getDriftStatus();
		//书主状态
		final int ower_status = goods.getDriftOwnerStatus();

		mViewHolder.tv_book_name.setText(goods.getBookName());
		mViewHolder.tv_user_name.setText(goods.getCurUserName());
		mViewHolder.tv_book_author.setText(goods.getBookAuthor());

		// Only orderable books (type 2) with a nonzero getIsExsitGoods get the add button; every
		// other row gets the operate button, whose visibility the status switch below may still
		// change.
		if( (book_type == 2)  && (goods.getIsExsitGoods() != 0) ){

			mViewHolder.btn_add.setVisibility(View.VISIBLE);
			mViewHolder.btn_operate.setVisibility(View.GONE);

		}else{

			mViewHolder.btn_add.setVisibility(View.GONE);
			mViewHolder.btn_operate.setVisibility(View.VISIBLE);
		}
		// Rows are recycled, so each case sets the visibility of every view it relies on;
		// otherwise a row last used for an orderable book would keep showing its group price.
		switch (book_type){
			//出售/出漂
			case 0:

				mViewHolder.tv_group_price.setVisibility(View.GONE);

				//出售
				if(fee_type == 1){
					// For a sale (fee type 1) the row shows a struck-through original price next
					// to the current price instead of the drift period and count.
					mViewHolder.tv_drift_num.setVisibility(View.GONE);
					mViewHolder.tv_time_length.setVisibility(View.GONE);
					mViewHolder.tv_origin_price.setVisibility(View.VISIBLE);
					mViewHolder.tv_current_price.setVisibility(View.VISIBLE);
					mViewHolder.tv_origin_price.setText("原价 ￥"+mDecimalFormat.format(goods.getBookOriginalPrice()));
					mViewHolder.tv_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					mViewHolder.tv_current_price.setText("现价 ￥"+mDecimalFormat.format(goods.getBookCurrentPrice()));

					mViewHolder.tv_drift_type.setText("出售");
					mViewHolder.tv_drift_type.setBackgroundColor(context.getResources().getColor(R.color.blue));

				}else{	//出漂
					mViewHolder.tv_time_length.setText("周期:"+goods.getTimeLength());
					mViewHolder.tv_drift_num.setText(",已漂"+goods.getDriftNum()+"次");
					mViewHolder.tv_drift_num.setVisibility(View.VISIBLE);
					mViewHolder.tv_time_length.setVisibility(View.VISIBLE);

					mViewHolder.tv_origin_price.setVisibility(View.GONE);
					mViewHolder.tv_current_price.setVisibility(View.GONE);
					mViewHolder.tv_group_price.setVisibility(View.GONE);

					mViewHolder.tv_drift_type.setText("出漂");
					mViewHolder.tv_drift_type.setBackgroundColor(context.getResources().getColor(R.color.blue));
				}

				mViewHolder.tv_drift_scope.setText("范围:"+goods.getDriftScope());
				mViewHolder.tv_drift_scope.setVisibility(View.VISIBLE);
				mViewHolder.tv_drift_status.setVisibility(View.VISIBLE);

				break;
			//求售/求漂
			case 1:
				// A wanted listing hides the operate button here, but the drift-status switch that
				// follows can make it visible again, for example status 1 with a non-owner.
				mViewHolder.tv_group_price.setVisibility(View.GONE);

				if(fee_type == 1){
					mViewHolder.tv_time_length.setVisibility(View.GONE);
					mViewHolder.tv_origin_price.setVisibility(View.VISIBLE);
					mViewHolder.tv_current_price.setVisibility(View.VISIBLE);
					mViewHolder.tv_origin_price.setText("原价 ￥"+mDecimalFormat.format(goods.getBookOriginalPrice()));
					mViewHolder.tv_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					mViewHolder.tv_current_price.setText("现价 ￥"+mDecimalFormat.format(goods.getBookCurrentPrice()));
					mViewHolder.tv_drift_type.setText("求售");

				}else{

					mViewHolder.tv_time_length.setVisibility(View.VISIBLE);
					mViewHolder.tv_time_length.setText("时长:"+goods.getTimeLength());
					mViewHolder.tv_origin_price.setVisibility(View.GONE);
					mViewHolder.tv_current_price.setVisibility(View.GONE);
					mViewHolder.tv_group_price.setVisibility(View.GONE);
					mViewHolder.tv_drift_type.setText("求漂");
				}

				mViewHolder.tv_drift_scope.setText("范围:"+goods.getDriftScope());
				mViewHolder.tv_drift_scope.setVisibility(View.VISIBLE);
				mViewHolder.btn_operate.setVisibility(View.GONE);
				mViewHolder.tv_drift_num.setVisibility(View.GONE);
				mViewHolder.tv_drift_status.setVisibility(View.VISIBLE);
				mViewHolder.tv_drift_type.setBackgroundColor(0xFFF04343);
				break;
			//订单
			case 2:

				mViewHolder.tv_group_price.setVisibility(View.GONE);
				mViewHolder.tv_drift_scope.setVisibility(View.GONE);
				mViewHolder.tv_drift_num.setVisibility(View.GONE);
				mViewHolder.tv_time_length.setVisibility(View.GONE);
				mViewHolder.tv_drift_status.setVisibility(View.GONE);

				// Orderable books show all three prices and hide every drift field, because the
				// order flow uses the add button rather than drift operations.
				mViewHolder.tv_origin_price.setVisibility(View.VISIBLE);
				mViewHolder.tv_current_price.setVisibility(View.VISIBLE);
				mViewHolder.tv_group_price.setVisibility(View.VISIBLE);

				mViewHolder.tv_origin_price.setText("原价 ￥"+mDecimalFormat.format(goods.getBookOriginalPrice()));
				mViewHolder.tv_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				mViewHolder.tv_current_price.setText("现价 ￥"+mDecimalFormat.format(goods.getBookCurrentPrice()));

				String groupText = "班级购价 ￥"+mDecimalFormat.format(goods.getBook_group_price());				
				// The group price is labelled as not qualifying when getIs_group_buy is 0 and as
				// qualifying for any other value, e.g. price 25 and flag 1 gives "班级购价 ￥25.0（符合）".
				String groupStr = (goods.getIs_group_buy() == 0) ? (groupText+"（不符合）"):(groupText+"（符合）");
				mViewHolder.tv_group_price.setText(groupStr);

				mViewHolder.tv_drift_type.setBackgroundColor(0xFF71CEB5);
				mViewHolder.tv_drift_type.setText("可订购");

				break;
			// Any unlisted book type is drawn as a drift-out listing, though the scope text here
			// has no "范围:" prefix.
			default:
				mViewHolder.tv_drift_scope.setText(goods.getDriftScope());
				mViewHolder.tv_time_length.setText("周期:"+goods.getTimeLength());
				mViewHolder.tv_drift_num.setText(",已漂"+goods.getDriftNum()+"次");
				mViewHolder.tv_drift_scope.setVisibility(View.VISIBLE);
				mViewHolder.tv_drift_num.setVisibility(View.VISIBLE);
				mViewHolder.tv_time_length.setVisibility(View.VISIBLE);
				mViewHolder.tv_drift_status.setVisibility(View.VISIBLE);

				mViewHolder.tv_origin_price.setVisibility(View.GONE);
				mViewHolder.tv_current_price.setVisibility(View.GONE);
				mViewHolder.tv_group_price.setVisibility(View.GONE);
				mViewHolder.tv_drift_type.setBackgroundColor(context.getResources().getColor(R.color.blue));
				mViewHolder.tv_drift_type.setText("出漂");
				break;
		}

		// Runs after the type switch, so its button visibility and label take precedence; status 5
		// for a non-owner and unknown statuses leave the button as the type switch set it.
		switch (drift_status) {

		case 1:
			if(ower_status == 1){
				mViewHolder.tv_drift_status.setText("自己漂流中");
				mViewHolder.btn_operate.setVisibility(View.GONE);
			}else{
				mViewHolder.tv_drift_status.setText("漂流中(可以借/买入，赶紧吧)");
				mViewHolder.btn_operate.setVisibility(View.VISIBLE);
				// Fee type 0 is labelled borrow and any other value buy.
				if(fee_type == 0){
					mViewHolder.btn_operate.setText("借入");
				}else{
					mViewHolder.btn_operate.setText("买入");
				}

			}
			break;
		case 2:
		case 3:
			mViewHolder.tv_drift_status.setText("交易中(交易进行中，暂停操作)");
			mViewHolder.btn_operate.setVisibility(View.GONE);
			break;
		case 4:
			if(ower_status == 1){
				mViewHolder.tv_drift_status.setText("停泊在自己港口中");
				// An owner's docked sale book gets no action, while a docked lending book offers
				// to start drifting again.
				if(fee_type == 1){
					mViewHolder.btn_operate.setVisibility(View.GONE);
				}else{
					mViewHolder.btn_operate.setVisibility(View.VISIBLE);
					mViewHolder.btn_operate.setText("出漂");
				}
			}else{
				mViewHolder.tv_drift_status.setText("停泊中(可以提前联系预约哟)");
				mViewHolder.btn_operate.setVisibility(View.VISIBLE);
				mViewHolder.btn_operate.setText("私信");

			}
			break;
		case 5:
			if(ower_status == 1){
				mViewHolder.tv_drift_status.setText("自己求漂中");
				mViewHolder.btn_operate.setVisibility(View.GONE);
			}else {
				mViewHolder.tv_drift_status.setText("求漂中(急需这本书，帮帮忙吧)");
			}

			break;
		default:
			break;
		}

		// Reads the status again from the book at click time, so a status already updated by
		// OperateBookTask decides the action; nothing happens when the application's chkVerifi
		// check returns false.
		mViewHolder.btn_operate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int drift_status_temp = goods.getDriftStatus();
				int ower_status_temp = goods.getDriftOwnerStatus();
				String bp_id = goods.getBookID();
				String cur_user_no = goods.getCurUserNo();

				if(!PiaoshuApplication.getInstance().chkVerifi(context)){
					return;
				}

				// Statuses 1, 5 and any unknown value request status "2"; an owner's docked book
				// requests "1"; statuses 2 and 3 do nothing; a non-owner's docked book opens
				// ChatActivity with the holder's user number and name.
				switch (drift_status_temp) {
				//漂流中
				case 1:
				case 5:
					// The argument order (user id, book id, target status) must match how
					// doInBackground reads params.
					new OperateBookTask().execute((HXSDKHelper.getInstance().getHXId()),bp_id,"2");
					break;

				case 2:
				case 3:
					break;
				//停泊中
				case 4:
					if(ower_status_temp == 1){
						new OperateBookTask().execute((HXSDKHelper.getInstance().getHXId()),bp_id,"1");
					}else{
						Intent i = new Intent(context, ChatActivity.class);
						i.putExtra("userId", cur_user_no);
			            i.putExtra("userNick", goods.getCurUserName());
			            context.startActivity(i);
					}
					break;
				default:
					new OperateBookTask().execute((HXSDKHelper.getInstance().getHXId()),bp_id,"2");
					break;
				}
			}
		});

		mViewHolder.btn_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The cart lookup decides between insert and update, so a book already in the cart
				// is updated rather than added twice.
				assoDBManager = AssoDBManager.getInstance(context);
				//判断是否已经存在于数据库中
				if(positionInBookOrder(goods) == -1){

					assoDBManager.addBuyCarItem(goods);

				}else{
					assoDBManager.updateBuyCarItem(goods);
				}

				  // The item count is re-read from the database, while the price is accumulated in
				  // memory and grows on every click, including updates of an existing item.
				  mBookOrder.totalNum  = assoDBManager.queryOrderCount();
					//计算总价格
				  new UserInfoSharedPreferences(context).getUserInfoFromLocalPreference("AGklajgJIG32", "");
					// When the stored preference equals "1" the group price is added, otherwise
					// the current price; e.g. a total of 30.0 plus a current price of 12.5 gives
					// 42.5.
					if(new UserInfoSharedPreferences(context).getUserInfoFromLocalPreference("AGklajgJIG32", "").equals("1")){
						mBookOrder.totalPrice = mBookOrder.totalPrice + goods.getBook_group_price();
					}else {
						mBookOrder.totalPrice = mBookOrder.totalPrice + goods.getBookCurrentPrice();
					}
				
				if(listener != null){
				  //实现动画加入购物车的效果
				  int[] location = new int[2];
					// The button's window position is passed so the listener can start its basket
					// animation from the tapped spot.
					v.getLocationInWindow(location);
					Point p = new Point(location[0],location[1]);
					listener.refreshBasketView(mBookOrder,p);
				}
				
			}
		});

		//加载网络图片
		String img_url = goods.getBookImageURL();
		// Picasso is called only for a non-null, non-empty URL, and it shows book_default both
		// while loading and on failure.
		if(img_url != null && !"".equals(img_url)){
			Picasso.with(context).load(img_url)
								.placeholder(R.drawable.book_default)
								.error(R.drawable.book_default)
								.into(mViewHolder.iv_book_image);
		}

		return convertView;
	}

	/**
	 * Queries the whole cart table on each call and scans it linearly, returning the index of the
	 * first entry with the same book ID, or -1 when none matches or the query returns null.
	 */
	private int positionInBookOrder(Book outBook) {
		assoDBManager = AssoDBManager.getInstance(context);
		List<Book> cartData = assoDBManager.queryBuyCar();

		if(cartData != null){
			for(int i=0; i < cartData.size();i++){
				if(cartData.get(i).getBookID().equals(outBook.getBookID()))
					return i;
			}
		}
		return -1;
	}

	/**
	 * Replaces the order whose totals the add handler updates; it does not redraw the list.
	 */
	public void setNewBookOrder(BookOrder mBookOrder){
		this.mBookOrder  = mBookOrder;
	}

	/**
	 * Swaps the backing list without calling notifyDataSetChanged, so the caller decides when the
	 * rows redraw.
	 */
	public void setNewBookList(List<Book> newList){

		this.mBookList = newList;
	}

	/**
	 * Caches a row's child views so recycled rows are rebound without looking them up again.
	 */
	static class ViewHolder {

		ImageView iv_book_image;
		TextView tv_book_name; //书名
		TextView tv_book_author;
		TextView tv_user_name;
		TextView tv_drift_scope;
		TextView tv_drift_num;
		TextView tv_drift_status;
		TextView tv_time_length;
		TextView tv_drift_type;	
		TextView tv_origin_price;
		Button btn_operate;
		TextView tv_current_price;
		TextView tv_group_price;
		View btn_add;  //点击加入购物车

	}

	/**
	 * Takes three strings in order (user id, book id, target drift status), sends them in the
	 * background and handles the JSON reply on the UI thread.
	 */
	private class OperateBookTask extends AsyncTask<String,String,String>{

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String user_no = params[0];
			String bp_id = params[1];
			String drift_status = params[2];

			HttpUtil httputil = new HttpUtil();
			// The response body string is handed unchanged to onPostExecute.
			return httputil.requestByPostEncode(
					new String[] { "user_no","bp_id","drift_status" },
					new String[] { user_no,bp_id,drift_status},
					 "https://books.example/api/index.php/book_c/book_operateProductV3");
		}
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			//解析result的status字段
			if(result.equals("") || result.indexOf("status")==-1){
				Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT).show();
			}else{
				try {
					JSONObject jsonObject = new JSONObject(result);

					// On RIGHT the book whose ID matches the reply's bp_id gets the reply's
					// drift_status and the list redraws; if no book matches, the raw reply is
					// shown instead.
					if ("RIGHT".equals(jsonObject.getString("status"))) {
						boolean flag = false;
						for (int i = 0; i < mBookList.size(); i++) {
							//判断bp_id是否存在当前漂流列表
							if( mBookList.get(i).getBookID().equals(jsonObject.getString("bp_id"))){
								//修改指定book信息
								mBookList.get(i).setDriftStatus(jsonObject.getInt("drift_status"));
								flag = true;
								break;
							}
						}

						if (flag) {
							notifyDataSetChanged();
							Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context,result, Toast.LENGTH_SHORT).show();
						}

					} else if ("INVALID".equals(jsonObject.getString("status"))) {
						Toast.makeText(context, "操作无效", Toast.LENGTH_SHORT).show();
					}else if("NOTCURRENCY".equals(jsonObject.getString("status"))){

						// NOTCURRENCY only shows a long toast; statuses other than the four
						// handled here give no feedback at all.
						ToastUtil.showLong(context, "您的书币不够哦，赶快发布几本书吧~");

					}else if("NOTCASH".equals(jsonObject.getString("status"))){
						//弹出对话框
						final MessageDialog dialog = new MessageDialog(context);
						dialog.setDialogMessage("您的钱包余额不足，是否前往充值？");
						dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
							@Override
							public void onClick() {
								//前往钱包
								context.startActivity(new Intent(context, BookCashActivity.class));
							}
						});
						dialog.setDialogTitle("提示");
						dialog.showDialog();
					}
				} catch (JSONException e) {
					// A JSONException, such as a RIGHT reply without bp_id or drift_status, ends
					// in the same generic failure toast.
					e.printStackTrace();
					Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
