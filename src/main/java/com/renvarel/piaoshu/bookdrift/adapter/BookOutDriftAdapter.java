/*
 * Shows the user's outgoing drift books, which are offered for sale or loan, and lets them act on
 * each one from its row. getView fills a recycled row from a Book. Fee type picks the price and
 * label, and the pair of drift status and owner status picks the status text and the action
 * button. A button click can post a status change through OperateBookTask, show a confirm dialog,
 * pass a photo confirmation to the host through OnConfirmBookListener, or open a chat. When the
 * server reports success, the task updates the matching Book in the shared list and refreshes
 * every row.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.RejectionDialog;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.activity.BookCashActivity;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.chatmain.activity.ChatActivity;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.imageloader.ImageLoader;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookOutDriftAdapter extends BaseAdapter {

	/**
	 * The caller's list, stored by reference. getView reads it, and OperateBookTask changes its
	 * entries in place after a successful reply.
	 */
	List<Book> mBookList;
	Context context;
	ImageLoader mImageLoader;
	DecimalFormat mDecimalFormat;
	/**
	 * Overwritten on every getView call, so it holds the holder of the row bound most recently.
	 */
	ViewHolder mViewHolder;
	OnConfirmBookListener onConfirmBookListener;
	
	/**
	 * The context must implement OnConfirmBookListener, because the cast below throws
	 * ClassCastException otherwise.
	 */
	public BookOutDriftAdapter(Context context,
			List<Book> goodsList) {
		super();
		this.context = context;
		this.mBookList = goodsList;
		mImageLoader = new ImageLoader(context, "supermarket");
		//设置金额的保留到小数点后一位
		mDecimalFormat = new DecimalFormat("##0.0");
		onConfirmBookListener = (OnConfirmBookListener)context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return (mBookList != null ? mBookList.size() : 0);
	}

	@Override
	public Book getItem(int position) {
		// There is no bounds check here, so position must come from the range given by getCount.
		return mBookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so ids are not stable when the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// The layout is inflated and the views looked up only for a new row. A recycled row gets
		// its holder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.book_personal_outdrift_list_item, null, false);

			viewHolder.tv_book_name = (TextView) convertView.findViewById(R.id.tv_book_outdrift_name);
			viewHolder.tv_book_author = (TextView) convertView.findViewById(R.id.tv_book_outdrift_author);
			viewHolder.tv_book_username = (TextView) convertView.findViewById(R.id.tv_book_outdrift_username);
			viewHolder.tv_current_price = (TextView) convertView.findViewById(R.id.tv_book_outdrift_current_price);
			viewHolder.tv_drift_scope = (TextView) convertView.findViewById(R.id.tv_book_outdrift_driftscope);
			viewHolder.iv_book_image = (ImageView) convertView.findViewById(R.id.iv_book_outdrift_item_image);
			viewHolder.tv_time_length = (TextView) convertView.findViewById(R.id.tv_book_outdrift_timelength);
			viewHolder.tv_drift_type = (TextView) convertView.findViewById(R.id.tv_book_outdrift_booktype);
			viewHolder.tv_drift_status = (TextView) convertView.findViewById(R.id.tv_book_outdrift_driftstatus);
			viewHolder.btn_operate = (Button) convertView.findViewById(R.id.btn_book_outdrift_operate);
			viewHolder.btn_delete = (Button) convertView.findViewById(R.id.btn_book_outdrift_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		mViewHolder = viewHolder;
		// This Book is final so that both click listeners act on the book of this binding. The
		// listeners are set again on each bind, so a recycled row never acts on its earlier book.
		final Book goods = getItem(position);
		int fee_type = goods.getFeeType();
		viewHolder.tv_book_name.setText(goods.getBookName());
		viewHolder.tv_book_author.setText(goods.getBookAuthor());
		viewHolder.tv_book_username.setText(goods.getCurUserName());
		viewHolder.tv_drift_scope.setText(goods.getDriftScope());
		viewHolder.tv_time_length.setText(goods.getTimeLength());

		// Fee type 1 means sale: the price shows, for example "￥25.0", and the time length is
		// hidden. Any other value is shown as a loan.
		if(fee_type == 1){
			viewHolder.tv_current_price.setVisibility(View.VISIBLE);
			viewHolder.tv_current_price.setText("￥" + mDecimalFormat.format(goods.getBookCurrentPrice()));
			viewHolder.tv_drift_type.setText("出售");
			viewHolder.tv_drift_type.setBackgroundColor(context.getResources().getColor(R.color.blue));
			viewHolder.tv_time_length.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.tv_current_price.setVisibility(View.INVISIBLE);
			viewHolder.tv_drift_type.setText("出借");
			viewHolder.tv_drift_type.setBackgroundColor(0xFF71CEB5);
			viewHolder.tv_time_length.setVisibility(View.VISIBLE);
		}
		
		int drift_status = goods.getDriftStatus();
		int ower_status  = goods.getDriftOwnerStatus();
		// Each case from 1 to 4 sets the button's visibility itself, because a recycled row keeps
		// whatever state the previous book left.
		switch (drift_status) {
		case 1: //漂流中
			viewHolder.tv_drift_status.setText("漂流中");
			viewHolder.tv_drift_status.setTextColor(context.getResources().getColor(R.color.book_out_drift_status));
			viewHolder.btn_operate.setVisibility(View.INVISIBLE);
			if(ower_status == 1){
				viewHolder.btn_operate.setVisibility(View.VISIBLE);
				viewHolder.btn_operate.setText("停止");
			}
			break;
		case 2://交易中  初始化
			viewHolder.tv_drift_status.setText("交易中");
			viewHolder.tv_drift_status.setTextColor(context.getResources().getColor(R.color.reb));
			// In status 2, owner status 1 waits for this user's consent and gets an agree button.
			// Owner status 2 waits for the other side.
			if(ower_status == 1){
				viewHolder.tv_drift_status.setText("等待您的同意");
				viewHolder.btn_operate.setVisibility(View.VISIBLE);
				viewHolder.btn_operate.setText("同意");
			}else if(ower_status == 2){
				viewHolder.tv_drift_status.setText("等待对方同意");
				viewHolder.btn_operate.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.btn_operate.setVisibility(View.INVISIBLE);
			}
			break;
		case 3://交易中
			viewHolder.tv_drift_status.setText("交易中");
			viewHolder.tv_drift_status.setTextColor(context.getResources().getColor(R.color.reb));
			// In status 3, only owner status 2 gets the photo confirmation button.
			if(ower_status == 1){
				viewHolder.tv_drift_status.setText("您已同意，等待给书");
				viewHolder.btn_operate.setVisibility(View.INVISIBLE);
			}else if(ower_status == 2){
				viewHolder.tv_drift_status.setText("对方已同意");
				viewHolder.btn_operate.setVisibility(View.VISIBLE);
				viewHolder.btn_operate.setText("拍照确认");
			}else{
				viewHolder.btn_operate.setVisibility(View.INVISIBLE);
			}
			break;
		case 4:
			viewHolder.btn_operate.setVisibility(View.VISIBLE);
			viewHolder.tv_drift_status.setTextColor(context.getResources().getColor(R.color.book_out_drift_status));
			// For an owner in status 4, a sold book gets no action. A lent book can be sent out to
			// drift again.
			if(ower_status == 1){
				viewHolder.tv_drift_status.setText("停泊在自己港口中");
				//出售的书籍，如果出售成功将不能进行操作
				if(fee_type ==  1){
					viewHolder.btn_operate.setVisibility(View.INVISIBLE);
				}else{
					viewHolder.btn_operate.setVisibility(View.VISIBLE);
					viewHolder.btn_operate.setText("出漂");
				}
			}else{
				// A non-owner keeps the visible button with the message label, which opens a chat
				// in the click handler.
				viewHolder.tv_drift_status.setText("停泊中");
				viewHolder.btn_operate.setText("私信");
			}
			break;
		default:
			break;
		}
		
		//操作
		viewHolder.btn_operate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Statuses are read again at click time, not taken from the bind, so a change made
				// by a finished task is used even before the row is rebound.
				int drift_status_temp = goods.getDriftStatus();
				int ower_status_temp  = goods.getDriftOwnerStatus();
				final String bp_id = goods.getBookID();
				switch (drift_status_temp) {
				case 1: //漂流中(点击停止)
					if(ower_status_temp == 1){
						// The task's arguments are user id, book id and the target status. Here
						// status 1 moves to 4 to stop the drift.
						new OperateBookTask().execute(HXSDKHelper.getInstance().getHXId(),bp_id,"4");
					}
					break;
				case 2: //交易中 待同意
					if(ower_status_temp == 1){//卖书人
						final MessageDialog dialog = new MessageDialog(context);
						dialog.setDialogTitle("提示");
						dialog.setDialogMessage("确定同意交易?");
						dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick(){
							@Override
							public void onClick() {
								// The server call runs only after the dialog's positive button is
								// pressed. It moves status 2 to 3 to agree.
								new OperateBookTask().execute(HXSDKHelper.getInstance().getHXId(),bp_id,"3");
							}
						});
						dialog.showDialog();
					}
					break;
				case 3://交易中 拍照确认
					if(ower_status_temp == 2){//买书人
						// The photo step is handed to the host with target status "4". This
						// adapter does not post that change itself.
						onConfirmBookListener.onConfirmBook(bp_id,"4");
					}
					break;
				case 4: //停泊中
					if(ower_status_temp == 1){
						// A parked book owned by this user is set back to drifting, status 1.
						new OperateBookTask().execute(HXSDKHelper.getInstance().getHXId(),bp_id,"1");
					}else{
						Intent intent = new Intent(context,ChatActivity.class);
						intent.putExtra("userId", goods.getCurUserNo());
						intent.putExtra("userNick", goods.getCurUserName());
						context.startActivity(intent);
					}
					break;
				default:
					break;
				}
			}});
		//删除
		viewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Statuses 1 and 4 ask an owner to confirm. Statuses 2 and 3 ask anyone for a
				// reason from a fixed list. Other statuses do nothing.
				int drift_status_temp = goods.getDriftStatus();
				int ower_status_temp  = goods.getDriftOwnerStatus();
				switch (drift_status_temp) {
				case 1://漂流中
				case 4://停泊中
					if(ower_status_temp == 1){
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle("操作");
						builder.setMessage("确认要取消出漂吗？");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener()  {
									@Override
									public void onClick( DialogInterface dialogInterface, int i) {}
							});
						
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialogInterface, int i) {}
						});
						builder.show();
					}
					break;
				case 2: //同意的标志
				case 3: //拍照的标志
					RejectionDialog.Builder rejectionDialog = new RejectionDialog.Builder(context);
					rejectionDialog.setTitle("取消原因");
					String[] resaon = {"不想卖了","书借给别人了","自己要用"};
					rejectionDialog.setReason(resaon);
					rejectionDialog.setPositiveButton("确定",new RejectionDialog.Builder.OnPosBtnClick() {
								@Override
								public void postClick() {
									ToastUtil.show(context, "已确定", 2000);
								}
							});
					rejectionDialog.setNegativeButton("取消",new RejectionDialog.Builder.OnNegBtnClick() {
								@Override
								public void negClick() {
									ToastUtil.show(context, "已取消", 2000);
								}
							});
					rejectionDialog.create().show();
					break;
				default:
					break;
				}
			}
		});
		
		String img_url = goods.getBookImageURL();
		// A null or empty URL shows the default cover. The pending request is cancelled first, so
		// an earlier load for this recycled view cannot replace it later.
		if (img_url != null && !"".equals(img_url)) {
			Picasso.with(context).load(img_url).placeholder(R.drawable.book_default)
				.error(R.drawable.book_default).into(viewHolder.iv_book_image);
		} else {
			Picasso.with(context).cancelRequest(viewHolder.iv_book_image);
			viewHolder.iv_book_image.setImageResource(R.drawable.book_default);
		}
		return convertView;
	}
	
	public void deleteData(){
		
	}
	
	//提交书籍的漂流状态变更
	private class OperateBookTask extends AsyncTask<String, String, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			// Exactly three arguments are expected, in this order. Fewer arguments throw
			// ArrayIndexOutOfBoundsException.
			String user_no = params[0];
			String bp_id = params[1];
			String drift_status = params[2];
			
			HttpUtil httputil = new HttpUtil();
			// Field names and values are paired by index, so the two arrays must stay in the same
			// order.
			return httputil.requestByPostEncode(
					new String[]{"user_no","bp_id","drift_status"}, 
					new String[]{user_no,bp_id,drift_status}, 
					"https://books.example/app/index.php/book_c/book_operateProductV3");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A reply counts as JSON only when it is non-empty and contains "status". Anything
			// else, or a parse error, shows the retry toast.
			if(!result.equals("") && (result.indexOf("status") != -1)){  //请求数据成功时
				try {
					JSONObject jsonObject = new JSONObject(result);
					if("RIGHT".equals(jsonObject.getString("status"))){  //操作成功
						boolean flag = false;
						for(int i=0;i < mBookList.size();i++){
							// The book is matched by the bp_id in the reply, not the one in the
							// request. The first match wins.
							if(mBookList.get(i).getBookID().equals(jsonObject.getString("bp_id"))){
								mBookList.get(i).setDriftStatus(jsonObject.getInt("drift_status"));
								// A lent book (type 0, fee 0) that reaches status 4 gets owner
								// status 1 again. getView then shows it as parked at home with the
								// drift button.
								if(mBookList.get(i).getBookType() == 0 && mBookList.get(i).getFeeType() == 0
										&& jsonObject.getInt("drift_status") == 4){
									mBookList.get(i).setDriftOwnerStatus(1);
								}
								flag = true;
								break;
							}
						}
						if(flag){
							BookOutDriftAdapter.this.notifyDataSetChanged();
							Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
						}
					}else if("INVALID".equals(jsonObject.getString("status"))){
						Toast.makeText(context, "操作无效", Toast.LENGTH_SHORT).show();
					}else if("NOTCURRENCY".equals(jsonObject.getString("status"))){
						ToastUtil.showLong(context, "您的书币不够哦，赶快发布几本书吧~");
					}else if("NOTCASH".equals(jsonObject.getString("status"))){
						// The positive button opens BookCashActivity to add money to the wallet.
						final MessageDialog dialog = new MessageDialog(context);
						dialog.setDialogMessage("您的钱包余额不足，是否前往充值？");
						dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick(){
							@Override
							public void onClick() {
								context.startActivity(new Intent(context,BookCashActivity.class));
							}
						});
						dialog.setDialogTitle("提示");
						dialog.showDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Caches one row's views so that findViewById runs only once per inflated row.
	 */
	private class ViewHolder {
		TextView tv_book_name;
		TextView tv_book_author;
		TextView tv_book_username;
		TextView tv_current_price;
		TextView tv_drift_scope;
		ImageView iv_book_image;
		TextView tv_time_length;
		TextView tv_drift_type;
		TextView tv_drift_status;
		Button   btn_operate;
		Button   btn_delete;
	}
	
	/**
	 * The host activity must implement this interface. It receives the book id and "4" when the
	 * buyer taps photo confirmation in status 3.
	 */
	public interface OnConfirmBookListener{
		void onConfirmBook(String bp_id,String driftStatus);
	}
}
