/*
 * Renders a user's book orders, one row per Book, with a group-buy badge, price, quantity, order
 * time and a status label whose text, colour and action button come from order status codes 0 to
 * 7. Only status 1 (cancel) and status 6 (confirm receipt) give the button an action: a
 * MessageDialog asks first, and its positive button starts an OpearateOrderThrad with the
 * constructor's Handler, the row position, the user id and the book id. ConfirmOrderTask and
 * CancelOrderTask take the adapter, the list and a position, POST to the server, and on "RIGHT"
 * set that order's status to 4 or 7 and refresh the list. Cover images load through Picasso with a
 * default drawable.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.thread.OpearateOrderThrad;
import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.imageloader.ImageLoader;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表
 */
public class BookOrderAdapter extends BaseAdapter {

	Context context;
	/**
	 * Held by reference, so status changes made by the order tasks appear in the caller's list.
	 */
	List<Book> mBookList;
	/**
	 * Built once per adapter for the given context with the name "supermarket".
	 */
	ImageLoader mImageLoader;
	/**
	 * Passed to each OpearateOrderThrad so the operation's outcome is sent back through the
	 * adapter's owner.
	 */
	private Handler mHandler;

	public BookOrderAdapter(Context context, List<Book> goodsList,
			Handler handler) {
		this.context = context;
		this.mBookList = goodsList;
		mImageLoader = new ImageLoader(context, "supermarket");
		mHandler = handler;
	}

	@Override
	public int getCount() {
		return this.mBookList != null ? this.mBookList.size() : 0;
	}

	@Override
	public Book getItem(int position) {
		return this.mBookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the book id parsed as a number, for example "1024" gives 1024; an id that
		// is not a decimal number makes Long.valueOf throw NumberFormatException.
		return Long.valueOf(this.mBookList.get(position).getBookID())
				.longValue();
	}

	ViewHolder mViewHolder;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row view is inflated only when none is recycled; the holder in the tag avoids repeated
		// findViewById calls.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.book_personal_order_list_item, null, false);
			viewHolder.tv_book_name = ((TextView) convertView
					.findViewById(R.id.tv_book_order_name));
			viewHolder.tv_order_status = ((TextView) convertView
					.findViewById(R.id.tv_book_order_status));
			viewHolder.tv_book_author = ((TextView) convertView
					.findViewById(R.id.tv_book_order_author));
			viewHolder.tv_book_price = ((TextView) convertView
					.findViewById(R.id.tv_book_order_current_price));
			viewHolder.tv_book_quantity = ((TextView) convertView
					.findViewById(R.id.tv_book_order_quantity));
			viewHolder.iv_book_image = ((ImageView) convertView
					.findViewById(R.id.iv_book_personal_order_item_image));
			viewHolder.tv_add_time = ((TextView) convertView
					.findViewById(R.id.tv_book_order_addtime));
			viewHolder.btn_cancel = (Button) convertView
					.findViewById(R.id.cancel_order_user);
			
			// 团购标识
			viewHolder.tip_classbuy = (TextView) convertView.findViewById(R.id.tip_classbuy);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder = viewHolder;
		final Book goods = getItem(position);

		// 团购标识
		if (goods.getIs_group_buy() == 1) {
			viewHolder.tip_classbuy.setVisibility(View.VISIBLE);
		}else {
			viewHolder.tip_classbuy.setVisibility(View.GONE);
		}

		// Captured at bind time; the click listener acts on this value even if the book's status
		// changes later.
		final int order_status = goods.getOrderStatus();
		viewHolder.tv_book_name.setText(goods.getBookName());
		// The view held as tv_book_author is filled with the publisher.
		viewHolder.tv_book_author.setText(goods.getBookPublisher());
		viewHolder.tv_book_price.setText("价格:" + goods.getBookCurrentPrice()
				+ "元");
		viewHolder.tv_book_quantity
				.setText("数量:" + goods.getOrderNum() + "本");

		viewHolder.tv_add_time.setText(goods.getOrderTime());

		// Only codes 1 and 6 show the button; codes 3, 4 and 5 use a fixed light-blue background,
		// the others the blue resource, and a code outside 0 to 7 leaves label, colour and button
		// as the recycled row had them.
		switch (order_status) {
		case 0:// 下单失败
			viewHolder.tv_order_status.setText("下单失败");
			viewHolder.btn_cancel.setVisibility(View.GONE);
			viewHolder.tv_order_status.setBackgroundColor(context
					.getResources().getColor(R.color.blue));
			break;
		case 1:// 下单成功
			viewHolder.tv_order_status.setText("下单成功");
			viewHolder.btn_cancel.setVisibility(View.VISIBLE);
			viewHolder.btn_cancel.setText("取消");
			viewHolder.tv_order_status.setBackgroundColor(context
					.getResources().getColor(R.color.blue));
			break;
		case 2:// 商家已确认
			viewHolder.tv_order_status.setText("商家已确认");
			viewHolder.btn_cancel.setVisibility(View.GONE);
			viewHolder.btn_cancel.setText("确认收书");
			viewHolder.tv_order_status.setBackgroundColor(context
					.getResources().getColor(R.color.blue));
			break;
		case 3:// 无货已退款
			viewHolder.tv_order_status.setText("无货已退款");
			viewHolder.btn_cancel.setVisibility(View.GONE);
			viewHolder.tv_order_status.setBackgroundColor(0xFF77A4FF);
			break;
		case 4:// 交易成功
			viewHolder.tv_order_status.setText("交易成功");
			viewHolder.btn_cancel.setVisibility(View.GONE);
			viewHolder.tv_order_status.setBackgroundColor(0xFF77A4FF);
			break;
		case 5:// 订单已取消
			viewHolder.tv_order_status.setText("订单已取消");
			viewHolder.btn_cancel.setVisibility(View.GONE);
			viewHolder.tv_order_status.setBackgroundColor(0xFF77A4FF);
			break;
		case 6:// 正在发货
			viewHolder.tv_order_status.setText("正在发货");
			viewHolder.btn_cancel.setVisibility(View.VISIBLE);
			viewHolder.btn_cancel.setText("确认收货");
			viewHolder.tv_order_status.setBackgroundColor(context
					.getResources().getColor(R.color.blue));
			break;
		case 7:// 订单取消中
			viewHolder.tv_order_status.setText("订单取消中");
			viewHolder.btn_cancel.setVisibility(View.GONE);
			viewHolder.tv_order_status.setBackgroundColor(context
					.getResources().getColor(R.color.blue));
			break;
		}

		// The listener branches on the captured status; clicks in any state other than 1 or 6 do
		// nothing.
		viewHolder.btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String bp_id = goods.getBookID();
				final MessageDialog mDialog;

				switch (order_status) {
				case 1: // 下单成功，取消

					// The cancel request starts only from the dialog's positive button; "暂不取消"
					// leaves the order untouched.
					mDialog = new MessageDialog(context);
					mDialog.setDialogTitle("提示");
					mDialog.setPosText("确定");
					mDialog.setNegText("暂不取消");
					mDialog.setDialogMessage("漂书正在为你准备书籍噢，确定要取消吗？");
					mDialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
						@Override
						public void onClick() {
							// CANCEL_ORDER selects the cancel operation in the thread.
							new OpearateOrderThrad(mHandler, position,
									HXSDKHelper.getInstance()
											.getHXId(), bp_id, OpearateOrderThrad.CANCEL_ORDER).start();
						}
					});
					mDialog.showDialog();
					break;
				case 6: // 正在发货，确认收货

					// Only title and message are set here, so the dialog keeps MessageDialog's
					// default button texts.
					final MessageDialog confirmDialog = new MessageDialog(
							context);
					confirmDialog.setDialogTitle("提示");
					confirmDialog.setDialogMessage("您确定收到这本书吗?");
					confirmDialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {

						@Override
						public void onClick() {
							// CONFIRM_ORDER selects the receipt confirmation in the thread.
							new OpearateOrderThrad(mHandler, position,
									HXSDKHelper.getInstance()
											.getHXId(), bp_id, OpearateOrderThrad.CONFIRM_ORDER).start();
						}
					});
					confirmDialog.showDialog();
					break;
				default:
					break;
				}

			}
		});

		String img_url = goods.getBookImageURL();
		if (img_url != null && !"".equals(img_url)) {
			Picasso.with(context).load(img_url).placeholder(R.drawable.book_default).error(R.drawable.book_default).into(viewHolder.iv_book_image);
		} else {
			// Cancelling any pending load stops an older request for this recycled view from
			// replacing the default cover.
			Picasso.with(context).cancelRequest(viewHolder.iv_book_image);
			viewHolder.iv_book_image.setImageResource(R.drawable.book_default);
		}

		return convertView;
	}

	/**
	 * Caches one row's child views, including the group-buy badge.
	 */
	private class ViewHolder {
		TextView tv_book_name;
		TextView tv_book_author;
		TextView tv_book_price;
		TextView tv_book_quantity;
		TextView tv_order_status;
		ImageView iv_book_image;
		TextView tv_add_time;
		Button btn_cancel;
		
		// 团购标识
		TextView tip_classbuy;
	}

	/**
	 * 
	 *确认收书
	 */
	private class ConfirmOrderTask extends AsyncTask<String, String, String> {
		/**
		 * The adapter, list and position say which row to mark received, so position must still
		 * index the same order when the reply arrives.
		 */
		private BaseAdapter adapter;
		private List data;
		private int position;

		public ConfirmOrderTask(BaseAdapter adapter, List data, int position) {
			this.adapter = adapter;
			this.data = data;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String user_no = params[0];
			String bp_id = params[1];
			HttpUtil httputil = new HttpUtil();
			// The book id travels in the form field bo_id, next to user_no.
			return httputil
					.requestByPostEncode(new String[] { "user_no", "bo_id" },
							new String[] { user_no, bp_id },
							"http://drift-server.example/app1/index.php/book_c/book_confirmReceive");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A reply is parsed only when it is non-empty and contains "status"; otherwise "请求失败"
			// is shown.
			if (!result.equals("") && result.indexOf("status") != -1) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					if ("RIGHT".equals(status)) {
						// Status 4 makes the next bind show "交易成功" with the button hidden.
						Book book = (Book) this.data.get(position);
						book.setOrderStatus(4);
						this.adapter.notifyDataSetChanged();
						ToastUtil.showLong(context, "你已确认收书");
					} else {
						// "NOTEXIST" and "INVALID" get long toasts naming the problem; any other
						// status gets the short retry toast.
						if ("NOTEXIST".equals(status)) {
							ToastUtil.showLong(context, "订单不存在");
						} else if ("INVALID".equals(status)) {
							ToastUtil.showLong(context, "订单无效");
						} else {
							ToastUtil.showShort(context, "操作失败,请重试");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showShort(context, "操作失败,请重试");
				}
			} else {
				ToastUtil.showShort(context, "请求失败");
			}
		}
	}

	/**
	 * 
	 * 取消订单
	 */
	private class CancelOrderTask extends AsyncTask<String, Void, String> {
		/**
		 * Holds the adapter, list and position of the order being cancelled, the same way
		 * ConfirmOrderTask does.
		 */
		private BaseAdapter adapter;
		private List data;
		private int position;

		public CancelOrderTask(BaseAdapter adapter, List data, int position) {
			this.adapter = adapter;
			this.data = data;
			this.position = position;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String user_no = params[0];
			String bp_id = params[1];
			HttpUtil httputil = new HttpUtil();
			// Same request shape as the confirm task, with user_no and the book id in bo_id.
			return httputil
					.requestByPostEncode(new String[] { "user_no", "bo_id" },
							new String[] { user_no, bp_id },
							"http://drift-server.example/app1/index.php/book_c/book_cancelOrder");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!result.equals("") && result.indexOf("status") != -1) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					if ("RIGHT".equals(status)) {
						Book book = (Book) this.data.get(position);
						// Status 7 makes the next bind show "订单取消中" with the button hidden.
						book.setOrderStatus(7);// 设置为订单取消中
						this.adapter.notifyDataSetChanged();

						// getString throws if refund_content is missing; by then the status change
						// and refresh have already happened, and the catch shows the retry toast.
						final String refund_content = jsonObject
								.getString("refund_content");
						final MessageDialog mDialog = new MessageDialog(context);
						mDialog.setDialogTitle("提示");
						mDialog.setDialogMessage(refund_content);
						// The positive handler is empty, so pressing it does nothing beyond what
						// MessageDialog itself does.
						mDialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {

							@Override
							public void onClick() {
							}
						});
						// The dialog keeps a single button, labelled "我知道了", to acknowledge the
						// refund text.
						mDialog.setCancelBtnGone();
						mDialog.setPosText("我知道了");
						mDialog.showDialog();
						ToastUtil.showLong(context, "取消订单成功");
					} else {
						if ("NOTEXIST".equals(status)) {
							ToastUtil.showLong(context, "订单不存在");
						} else if ("INVALID".equals(status)) {
							ToastUtil.showLong(context, "订单无效");
						} else {
							ToastUtil.showShort(context, "操作失败,请重试");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showShort(context, "操作失败,请重试");
				}
			} else {
				ToastUtil.showShort(context, "请求失败");
			}
		}
	}
}
