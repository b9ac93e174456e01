/*
 * Binds a user's published books to list rows and lets each row act on its book. getView fills a
 * recycled row through a ViewHolder held in the shared mViewHolder field. It first sets texts and
 * prices from the book type and fee type, then the status text and operate button from the drift
 * status, so the second step can override the button visibility set by the first. The operate
 * button starts an OperateBookTask, whose result updates the matching Book in mBookList and calls
 * notifyDataSetChanged, which redraws rows through getView. Other taps open the release form
 * prefilled from the book, a chat, or a full-size cover.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.renvarel.piaoshu.bookdrift.activity.BookReleaseActivity;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.chatmain.activity.ChatActivity;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.imageloader.ImageLoader;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.expertshare.activity.ShowBigImageV2;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：书籍我发布页面列表数据适配器
 */
public class BookPublishAdapter extends BaseAdapter {

	ImageLoader mImageLoader;
	Context context;
	/**
	 * Holder of the row currently being bound; getView reassigns it on every call, so it only
	 * describes that row during that call.
	 */
	ViewHolder mViewHolder;
	/**
	 * Backing list read by getCount and getItem, and searched by book ID in OperateBookTask; the
	 * adapter keeps the reference it is given rather than a copy.
	 */
	List<Book> mBookList;
	DecimalFormat mDecimalFormat;


	public BookPublishAdapter(Context context, List<Book> goodsList) {
		this.context = context;
		this.mBookList = goodsList;
		mImageLoader = new ImageLoader(context, "supermarket");
		// Formats prices with one decimal place and at least one integer digit, e.g. 12.345
		// becomes "12.3" and 8 becomes "8.0".
		this.mDecimalFormat = new DecimalFormat("##0.0");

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
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A new row is inflated and its views are looked up once; the holder is stored on the row
		// with setTag, so a recycled convertView skips findViewById.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.book_publish_list_item, null, false);
			
			mViewHolder.tv_book_name = (TextView) convertView.findViewById(R.id.tv_book_publish_name);
			mViewHolder.tv_book_author = (TextView) convertView.findViewById(R.id.tv_book_publish_author);
			mViewHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_book_publish_username);
			mViewHolder.tv_drift_scope = (TextView) convertView.findViewById(R.id.tv_book_publish_drift_scope);
			
			mViewHolder.tv_origin_price = (TextView) convertView.findViewById(R.id.tv_book_publish_originprice);
			mViewHolder.tv_current_price = (TextView) convertView.findViewById(R.id.tv_book_publish_currentprice);
			mViewHolder.tv_time_length = (TextView) convertView.findViewById(R.id.tv_book_publish_time_length);
			
			mViewHolder.tv_drift_num = (TextView) convertView.findViewById(R.id.tv_book_publish_drift_num);
			mViewHolder.tv_drift_status = (TextView) convertView.findViewById(R.id.tv_book_publish_drift_status);
			mViewHolder.tv_drift_type = (TextView) convertView.findViewById(R.id.tv_book_publish_booktype);
			
			mViewHolder.iv_book_image = (ImageView) convertView.findViewById(R.id.iv_supermarket_menu_item_goods);
			mViewHolder.v_book_image_selector = convertView.findViewById(R.id.iv_supermarket_menu_item_goods_);
			mViewHolder.btn_auto_set = (Button) convertView.findViewById(R.id.btn_book_publish_autoset);
			mViewHolder.btn_operate =  (Button) convertView.findViewById(R.id.btn_book_publish_operate);
			convertView.setTag(mViewHolder);	
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The four codes read here drive both switches below; the click listener rereads the
		// status codes from the same Book at click time.
		final Book goods = getItem(position);
		int book_type = goods.getBookType();
		int fee_type = goods.getFeeType();
		int drift_status = goods.getDriftStatus();
		int ower_status = goods.getDriftOwnerStatus();
		
		mViewHolder.tv_book_name.setText(goods.getBookName());
		mViewHolder.tv_user_name.setText(goods.getCurUserName());
		mViewHolder.tv_book_author.setText(goods.getBookAuthor());
		// The auto-fill button is always shown; the operate button starts hidden only for an
		// orderable book (type 2) that already has goods, and the drift-status switch may change
		// it again.
		mViewHolder.btn_auto_set.setVisibility(View.VISIBLE);
		//可订购且已有商品时隐藏操作按钮
		if(book_type==2&&goods.getIsExsitGoods()!=0){
			mViewHolder.btn_operate.setVisibility(View.GONE);
		}else{
			mViewHolder.btn_operate.setVisibility(View.VISIBLE);
		}
		//书籍图片现全部采用Picasso框架加载, 不再使用mImageLoader
		switch (book_type) {
			// Type 0 is an outgoing book: fee type 1 shows struck-through original and current
			// prices labelled for sale, and any other fee type shows the period and drift count.
			// Each branch of this switch sets visibility for every view it uses, because a
			// recycled row can carry visibility from another book.
			case 0:{
				if (fee_type == 1) {
					mViewHolder.tv_drift_num.setVisibility(View.GONE);
					mViewHolder.tv_time_length.setVisibility(View.GONE);
					mViewHolder.tv_origin_price.setVisibility(View.VISIBLE);
					mViewHolder.tv_current_price.setVisibility(View.VISIBLE);
					mViewHolder.tv_origin_price.setText("原价 ￥" + mDecimalFormat.format(goods.getBookOriginalPrice()));
					// Strike-through is added to the paint's existing flag set.
					mViewHolder.tv_origin_price.setPaintFlags(mViewHolder.tv_origin_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					mViewHolder.tv_current_price.setText("现价 ￥" + mDecimalFormat.format((goods.getBookCurrentPrice())));
					mViewHolder.tv_drift_type.setText("出售");
					mViewHolder.tv_drift_type.setBackgroundColor(context.getResources().getColor(R.color.blue));
				} else {
					mViewHolder.tv_time_length.setText("周期:" + goods.getTimeLength());
					mViewHolder.tv_drift_num.setText(",已漂" + goods.getDriftNum() + "次");
					mViewHolder.tv_drift_num.setVisibility(View.VISIBLE);
					mViewHolder.tv_time_length.setVisibility(View.VISIBLE);
					mViewHolder.tv_origin_price.setVisibility(View.GONE);
					mViewHolder.tv_current_price.setVisibility(View.GONE);
					mViewHolder.tv_drift_type.setText("出漂");
					mViewHolder.tv_drift_type.setBackgroundColor(context.getResources().getColor(R.color.blue));
				}
				mViewHolder.tv_drift_scope.setText("范围:" + goods.getDriftScope());
				mViewHolder.tv_drift_scope.setVisibility(View.VISIBLE);
				mViewHolder.tv_drift_status.setVisibility(View.VISIBLE);
				break;
			}case 1:{
				if (fee_type == 1) {
					mViewHolder.tv_time_length.setVisibility(View.GONE);
					mViewHolder.tv_origin_price.setVisibility(View.VISIBLE);
					mViewHolder.tv_current_price.setVisibility(View.VISIBLE);
					mViewHolder.tv_origin_price.setText("原价 ￥" + mDecimalFormat.format(goods.getBookOriginalPrice()));
					mViewHolder.tv_origin_price.setPaintFlags(mViewHolder.tv_origin_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					mViewHolder.tv_current_price.setText("现价 ￥" + mDecimalFormat.format((goods.getBookCurrentPrice())));
					mViewHolder.tv_drift_type.setText("求售");
				} else {
					mViewHolder.tv_time_length.setVisibility(View.VISIBLE);
					mViewHolder.tv_time_length.setText("时长:"+goods.getTimeLength());
					mViewHolder.tv_origin_price.setVisibility(View.GONE);
					mViewHolder.tv_current_price.setVisibility(View.GONE);
					mViewHolder.tv_drift_type.setText("求漂");
				}
				mViewHolder.tv_drift_scope.setText("范围:" + goods.getDriftScope());
				mViewHolder.tv_drift_scope.setVisibility(View.VISIBLE);
				mViewHolder.btn_operate.setVisibility(View.GONE);
				mViewHolder.tv_drift_num.setVisibility(View.GONE);
				mViewHolder.tv_drift_status.setVisibility(View.VISIBLE);
				mViewHolder.tv_drift_type.setBackgroundColor(Color.rgb(240, 67, 67));
				break;
			}case 2:{
				mViewHolder.tv_drift_scope.setVisibility(View.GONE);
				mViewHolder.tv_drift_num.setVisibility(View.GONE);
				mViewHolder.tv_time_length.setVisibility(View.GONE);
				mViewHolder.tv_drift_status.setVisibility(View.GONE);
				mViewHolder.tv_origin_price.setVisibility(View.VISIBLE);
				mViewHolder.tv_current_price.setVisibility(View.VISIBLE);
				mViewHolder.tv_origin_price.setText("原价 ￥" + mDecimalFormat.format(goods.getBookOriginalPrice()));
				mViewHolder.tv_origin_price.setPaintFlags(mViewHolder.tv_origin_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				mViewHolder.tv_current_price.setText("现价 ￥" + mDecimalFormat.format((goods.getBookCurrentPrice())));
				mViewHolder.tv_drift_type.setBackgroundColor(Color.rgb(113, 206, 181));
				mViewHolder.tv_drift_type.setText("可订购");
				break;
			}
			// Any other type is shown like a drift book, but its scope text has no 范围: prefix.
			default:{
				mViewHolder.tv_drift_scope.setText(goods.getDriftScope());
				mViewHolder.tv_time_length.setText("周期:" + goods.getTimeLength());
				mViewHolder.tv_drift_num.setText(",已漂" + goods.getDriftNum()+ "次");
				mViewHolder.tv_drift_scope.setVisibility(View.VISIBLE);
				mViewHolder.tv_drift_num.setVisibility(View.VISIBLE);
				mViewHolder.tv_time_length.setVisibility(View.VISIBLE);
				mViewHolder.tv_drift_status.setVisibility(View.VISIBLE);
				mViewHolder.tv_origin_price.setVisibility(View.GONE);
				mViewHolder.tv_current_price.setVisibility(View.GONE);
				mViewHolder.tv_drift_type.setBackgroundColor(context.getResources().getColor(R.color.blue));
				mViewHolder.tv_drift_type.setText("出漂");
				break;
			}

		}

		// Status 1 is drifting, 2 and 3 are trading, 4 is docked and 5 is requested. An owned book
		// (owner status 1) mostly hides the button, while for other users the button label matches
		// what the click handler sends. A status outside 1 to 5 changes neither the status text
		// nor the button, which keep their earlier state.
		switch (drift_status) {
			case 1: {
				if (ower_status == 1) {
					mViewHolder.tv_drift_status.setText("自己漂流中");
					mViewHolder.btn_operate.setVisibility(View.GONE);
				} else {
					mViewHolder.tv_drift_status.setText("漂流中"+"(可以借/买入，赶紧吧)");
					mViewHolder.btn_operate.setVisibility(View.VISIBLE);
					// Fee type 0 means borrowing and any other value means buying; both labels
					// lead to the same request with code 2.
					if(fee_type == 0){
						mViewHolder.btn_operate.setText("借入");
					}else{
						mViewHolder.btn_operate.setText("买入");
					}
				}
				break;
			}
			case 2:
			case 3: {
				mViewHolder.tv_drift_status.setText("交易中"+"(交易进行中，暂停操作)");
				mViewHolder.btn_operate.setVisibility(View.GONE);
				break;
			}
			case 4: {
				if (ower_status == 1) {
					mViewHolder.tv_drift_status.setText("停泊在自己港口中");
					//自己停泊的书，如果是出售，则不显示此按钮
					if(fee_type == 1){
						mViewHolder.btn_operate.setVisibility(View.GONE);
					}else{
						mViewHolder.btn_operate.setVisibility(View.VISIBLE);
						// Matches the click handler, which sends code 1 for an owned docked book.
						mViewHolder.btn_operate.setText("出漂");
					}
				} else {
					mViewHolder.tv_drift_status.setText("停泊中"+"(可以提前联系预约哟)");
					mViewHolder.btn_operate.setVisibility(View.VISIBLE);
					mViewHolder.btn_operate.setText("私信");
				}
				break;
			}
			case 5: {
				if (ower_status == 1) {
					mViewHolder.tv_drift_status.setText("自己求漂中");
					mViewHolder.btn_operate.setVisibility(View.GONE);
				} else {
					// For another user's request, the button keeps the visibility and text set
					// earlier; clicking it sends code 2.
					mViewHolder.tv_drift_status.setText("求漂中"+"(急需这本书，帮帮忙吧)");
				}
				break;
			}
		}
		
		//操作键的点击事件
		mViewHolder.btn_operate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Status and owner are read again from the Book instead of reusing the values
				// behind the label, so a status changed by a finished task decides the action.
				int drift_status = goods.getDriftStatus();
				int ower_status = goods.getDriftOwnerStatus();
				String bp_id =  goods.getBookID();
				String cur_user_no = goods.getCurUserNo();
				// Nothing happens unless chkVerifi accepts the current user for this context.
				if(PiaoshuApplication.getInstance().chkVerifi(context)){
					switch(drift_status){
						case 1:
						case 5:{
							OperateBookTask task = new OperateBookTask();
							// Arguments follow OperateBookTask's order: current HX id, book ID,
							// then the operation code sent as drift_status.
							task.execute(HXSDKHelper.getInstance().getHXId(), bp_id ,"2");
							break;
						}case 2:
						case 3:{
							break;
						}case 4:{
							if(ower_status==1){
								OperateBookTask task = new OperateBookTask();
								task.execute(HXSDKHelper.getInstance().getHXId(), bp_id ,"1");
							}else{
								// Another user's docked book opens a chat with its current holder
								// instead of sending a request.
								Intent intent = new Intent(context, ChatActivity.class);
								intent.putExtra("userId", cur_user_no);
								intent.putExtra("userNick", goods.getCurUserName());
								context.startActivity(intent);
							}
							break;
						}default:{
							OperateBookTask task = new OperateBookTask();
							task.execute(HXSDKHelper.getInstance().getHXId(), bp_id ,"2");
							break;
						}
					}
				}
			}
			
		});
		
		// 自动填写
		mViewHolder.btn_auto_set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes this book's ISBN, name, author, publisher, publication date and cover URL
				// to the release form, with book_from set to auto.
				Intent intent = new Intent(context, BookReleaseActivity.class);
				intent.putExtra("book_from", "auto");
				intent.putExtra("book_isbn", goods.getBookIsbn());
				intent.putExtra("book_name", goods.getBookName());
				intent.putExtra("book_author", goods.getBookAuthor());
				intent.putExtra("book_publisher", goods.getBookPublisher());
				intent.putExtra("book_pubdate", goods.getBookPubdate());
				intent.putExtra("book_imageurl", goods.getBookImageURL());
				context.startActivity(intent);
				
			}
		});
			
		final String img_url = goods.getBookImageURL();
		// A null or empty URL starts no Picasso load and sets the default cover directly. A failed load
		// also falls back to book_default.
		if(img_url !=null && !"".equals(img_url)){
			Picasso.with(context).load(img_url)						
				.placeholder(R.drawable.book_default)
				.error(R.drawable.book_default).
				into(mViewHolder.iv_book_image);
		}else{
			// Cancelling first stops a load still pending for the row's previous book from
			// replacing the default cover later.
			Picasso.with(context).cancelRequest(mViewHolder.iv_book_image);
			mViewHolder.iv_book_image.setImageResource(R.drawable.book_default);
		}
		
		// The cover overlay opens the full-size viewer even when img_url is null or empty; the
		// viewer receives that value as it is.
		mViewHolder.v_book_image_selector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShowBigImageV2.class);
				intent.putExtra("url", img_url);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Caches one row's child views; it is stored as the row's tag.
	 */
	private class ViewHolder {
		
		TextView tv_book_name;
		TextView tv_book_author;
		TextView tv_user_name;
		TextView tv_drift_scope;
		
		TextView tv_origin_price;
		TextView tv_current_price;
		TextView tv_time_length;
		
		TextView tv_drift_num;
		TextView tv_drift_status;
		TextView tv_drift_type;
		
		ImageView iv_book_image;
		
		View v_book_image_selector;
		Button btn_auto_set;
		Button btn_operate;
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the list view
	 * to redraw from the new list.
	 */
	public void setNewBookList(List<Book> goodsList) {
		this.mBookList = goodsList;
	}
	//操作书籍（统一接口，根据drift_status参数决定不同的操作）
		private class OperateBookTask extends AsyncTask<String, String, String> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			/** 参数: [user_no,bp_id,drift_status] */
			@Override
			protected String doInBackground(String... params) {
				String user_no = params[0];
				String bp_id = params[1];
				String drift_status = params[2];
				HttpUtil httputil = new HttpUtil();
				// The string returned by requestByPostEncode is handed to onPostExecute on the UI
				// thread.
				return httputil.requestByPostEncode(
						new String[] {"user_no","bp_id","drift_status"},
						new String[] {user_no,bp_id,drift_status},  
						"https://driftbooks.example/app1/index.php/book_c/book_operateProductV3");
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A response is parsed only when it is non-empty and contains the text status;
				// anything else shows the generic failure toast.
				if(!result.equals("") && result.indexOf("status")!=-1){
					try {
						JSONObject jsonObject = new JSONObject(result);
						// On RIGHT, the response's bp_id picks the Book whose drift status is
						// replaced by the response's drift_status. For example, a listed book
						// moving from 4 to 1 is redrawn with the drifting label. If no listed book
						// matches, the raw response is shown instead.
						if("RIGHT".equals(jsonObject.getString("status"))){
							boolean flag = false;
							for(int i=0;i<mBookList.size();i++){
								if(mBookList.get(i).getBookID().equals(jsonObject.getString("bp_id"))){
									mBookList.get(i).setDriftStatus(jsonObject.getInt("drift_status"));
									flag = true;
									break;
								}
							}
							if(flag){
								// notifyDataSetChanged makes the list call getView again, so
								// labels and buttons follow the new status.
								notifyDataSetChanged();
								Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
							}
						}else if("INVALID".equals(jsonObject.getString("status"))){
							Toast.makeText(context, "操作无效", Toast.LENGTH_SHORT).show();
						} else if("NOTCURRENCY".equals(jsonObject.getString("status"))) {
							ToastUtil.showLong(context, "您的书币不够哦，赶快发布几本书吧~");
						}else if("NOTCASH".equals(jsonObject.getString("status"))){
							// NOTCASH asks for confirmation before opening BookCashActivity; a
							// status other than the four handled here shows nothing.
							final MessageDialog dialog = new MessageDialog(context);
							dialog.setDialogMessage("您的钱包余额不足，是否前往充值？");
							dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
								@Override
								public void onClick() {
									context.startActivity(new Intent(context,BookCashActivity.class));
								}
							});
							dialog.setDialogTitle("提示");
							dialog.showDialog();
						}
					} catch (JSONException e) {
						// A malformed body or a missing key lands here and is reported with the
						// same retry toast as an unusable response.
						e.printStackTrace();
						Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT).show();
				}
			}
		}
}
