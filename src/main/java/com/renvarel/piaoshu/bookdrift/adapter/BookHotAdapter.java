/*
 * Binds a list of Book records to list rows, choosing which labels, prices and action button each
 * row shows from the book's type, fee type, drift status and owner status. getView reuses row
 * views through a ViewHolder kept in the view tag, then installs a click handler on the action
 * button that, after a verification check, confirms and posts an operation, posts it directly, or
 * opens a chat. OperateBookTask posts the user id, book id and requested status in the background
 * and, on a success reply, writes the returned status into the matching Book of the shared list
 * and redraws the rows. Tapping the cover opens a full-size image screen.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.content.Intent;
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

public class BookHotAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, read colors, show toasts and dialogs, and start activities from click
	 * handlers.
	 */
	Context context;
	/**
	 * Shared with the caller, not copied; OperateBookTask changes the drift status of items in
	 * place, so the caller's list sees those updates too.
	 */
	List<Book> mBookList;
	ViewHolder mViewHolder;
	ImageLoader mImageLoader;

	/**
	 * Always one decimal place and at least one integer digit, so 5 prints as "5.0", 0.5 as "0.5"
	 * and 128.27 as "128.3".
	 */
	DecimalFormat mDecimalFormat;

	public BookHotAdapter(Context context, List<Book> goodsList) {
		this.context = context;
		mBookList = goodsList;
		mImageLoader = new ImageLoader(context, "supermarket");
		mDecimalFormat = new DecimalFormat("##0.0");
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
		// The position doubles as the id, so ids shift whenever the list is reordered or changed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflate and look up child views only when there is no recycled row; a recycled row
		// brings its holder back through its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.book_hot_list_item, null, false);
			viewHolder.tv_book_name = (TextView) convertView.findViewById(R.id.tv_book_item_name);
			viewHolder.tv_book_author = (TextView) convertView.findViewById(R.id.tv_book_item_author);
			viewHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_book_item_username);
			viewHolder.tv_drift_scope = (TextView) convertView.findViewById(R.id.tv_book_item_schooldistrict);
			viewHolder.btn_operate = (Button) convertView.findViewById(R.id.btn_book_item_operate);
			viewHolder.tv_drift_status = (TextView) convertView.findViewById(R.id.tv_book_item_drift_status);
			viewHolder.tv_origin_price = (TextView) convertView.findViewById(R.id.tv_book_item_originprice);
			viewHolder.tv_current_price = (TextView) convertView.findViewById(R.id.tv_book_item_currentprice);
			viewHolder.iv_book_image = (ImageView) convertView.findViewById(R.id.iv_book_hot_item_image);
			viewHolder.tv_drift_type = (TextView) convertView.findViewById(R.id.tv_book_item_booktype);
			viewHolder.tv_time_length = (TextView) convertView.findViewById(R.id.tv_book_item_time_length);
			viewHolder.tv_drift_num = (TextView) convertView.findViewById(R.id.tv_book_item_driftnum);
			// Kept as a plain View because only its click listener is used, as the tap target for
			// the full-size cover.
			viewHolder.iv_book_image_ = convertView.findViewById(R.id.iv_book_hot_item_image_);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder = viewHolder;

		final Book goods = getItem(position);
		viewHolder.tv_book_name.setText(goods.getBookName());
		viewHolder.tv_book_author.setText(goods.getBookAuthor());
		viewHolder.tv_user_name.setText(goods.getCurUserName());
		viewHolder.tv_drift_scope.setText(goods.getSchoolDistrict());

		// Every branch below sets the visibility of each field it uses, because a recycled row
		// still carries the visibility left by the previous book bound to it.
		int book_type = goods.getBookType();
		int fee_type = goods.getFeeType();
		// For example, type 0 with fee type 1 shows struck-through original and current prices
		// under a blue "出售" badge, while type 0 with any other fee type shows the period and drift
		// count under a blue "出借" badge.
		switch (book_type) {
		// 漂流
		case 0:
			if (fee_type == 1) {
				viewHolder.tv_drift_num.setVisibility(View.GONE);
				viewHolder.tv_time_length.setVisibility(View.GONE);
				viewHolder.tv_origin_price.setVisibility(View.VISIBLE);
				viewHolder.tv_current_price.setVisibility(View.VISIBLE);
				viewHolder.tv_origin_price.setText("原价 ￥" + mDecimalFormat.format(goods.getBookOriginalPrice()));
				viewHolder.tv_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				viewHolder.tv_current_price.setText("现价 ￥" + mDecimalFormat.format(goods.getBookCurrentPrice()));
				viewHolder.tv_drift_type.setText("出售");
				viewHolder.tv_drift_type.setBackgroundColor(context.getResources().getColor(R.color.blue));
			} else {

				viewHolder.tv_time_length.setText("周期:" + goods.getTimeLength());
				viewHolder.tv_drift_num.setText(",已漂" + goods.getDriftNum() + "次");

				viewHolder.tv_drift_num.setVisibility(View.VISIBLE);
				viewHolder.tv_time_length.setVisibility(View.VISIBLE);
				viewHolder.tv_origin_price.setVisibility(View.GONE);
				viewHolder.tv_current_price.setVisibility(View.GONE);
				viewHolder.tv_drift_type.setText("出借");
				viewHolder.tv_drift_type.setBackgroundColor(context.getResources().getColor(R.color.blue));
			}
			// Replaces the school district text set above with the drift scope for types 0 and 1;
			// type 2 hides this field and other types show the raw scope.
			viewHolder.tv_drift_scope.setText("范围:" + goods.getDriftScope());
			viewHolder.tv_drift_scope.setVisibility(View.VISIBLE);
			viewHolder.tv_drift_status.setVisibility(View.VISIBLE);
			break;
		// 求漂
		case 1:
			if (fee_type == 1) {
				viewHolder.tv_time_length.setVisibility(View.GONE);
				viewHolder.tv_origin_price.setVisibility(View.VISIBLE);
				viewHolder.tv_current_price.setVisibility(View.VISIBLE);
				viewHolder.tv_origin_price.setText("原价 ￥" + mDecimalFormat.format(goods.getBookOriginalPrice()));
				viewHolder.tv_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				viewHolder.tv_current_price.setText("现价 ￥" + mDecimalFormat.format(goods.getBookCurrentPrice()));
				viewHolder.tv_drift_type.setText("求售");
			} else {
				viewHolder.tv_time_length.setVisibility(View.VISIBLE);
				viewHolder.tv_time_length.setText("时长:" + goods.getTimeLength());
				viewHolder.tv_origin_price.setVisibility(View.GONE);
				viewHolder.tv_current_price.setVisibility(View.GONE);
				viewHolder.tv_drift_type.setText("求漂");
			}
			viewHolder.tv_drift_scope.setText("范围:" + goods.getDriftScope());
			viewHolder.tv_drift_scope.setVisibility(View.VISIBLE);
			// The drift status switch that follows runs later and can make this button visible
			// again.
			viewHolder.btn_operate.setVisibility(View.GONE);
			viewHolder.tv_drift_num.setVisibility(View.GONE);
			viewHolder.tv_drift_status.setVisibility(View.VISIBLE);
			// Badge colors here are ARGB literals rather than color resources.
			viewHolder.tv_drift_type.setBackgroundColor(0xFFF04343);
			break;
		// 卖
		case 2:
			// Type 2 hides scope, drift count, period and status, leaving only the two prices and
			// a green badge.
			viewHolder.tv_drift_scope.setVisibility(View.GONE);
			viewHolder.tv_drift_num.setVisibility(View.GONE);
			viewHolder.tv_time_length.setVisibility(View.GONE);
			viewHolder.tv_drift_status.setVisibility(View.GONE);

			viewHolder.tv_origin_price.setVisibility(View.VISIBLE);
			viewHolder.tv_current_price.setVisibility(View.VISIBLE);
			viewHolder.tv_origin_price.setText("原价 ￥" + mDecimalFormat.format(goods.getBookOriginalPrice()));
			viewHolder.tv_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.tv_current_price.setText("现价 ￥" + mDecimalFormat.format(goods.getBookCurrentPrice()));
			viewHolder.tv_drift_type.setBackgroundColor(0xFF71CEB5);
			viewHolder.tv_drift_type.setText("可订购");
			break;
		// 未知
		default:
			// Any type other than 0, 1 or 2 is drawn like a lending entry.
			viewHolder.tv_drift_scope.setText(goods.getDriftScope());

			viewHolder.tv_time_length.setText("周期:" + goods.getTimeLength());
			viewHolder.tv_drift_num.setText(",已漂" + goods.getDriftNum() + "次");

			viewHolder.tv_drift_scope.setVisibility(View.VISIBLE);
			viewHolder.tv_drift_num.setVisibility(View.VISIBLE);
			viewHolder.tv_time_length.setVisibility(View.VISIBLE);
			viewHolder.tv_drift_status.setVisibility(View.VISIBLE);

			viewHolder.tv_origin_price.setVisibility(View.GONE);
			viewHolder.tv_current_price.setVisibility(View.GONE);
			viewHolder.tv_drift_type.setBackgroundColor(context.getResources().getColor(R.color.blue));
			viewHolder.tv_drift_type.setText("出借");
			break;
		}

		// An owner status of 1 marks the viewer's own entry. For example, status 4 with owner
		// status 0 shows "停泊中(可以提前联系预约哟)" and a "私信" button, while status 4 with owner status 1
		// and fee type 0 shows an "出漂" button.
		int drift_status = goods.getDriftStatus();
		int ower_status = goods.getDriftOwnerStatus();
		switch (drift_status) {
		// 漂流中
		case 1:
			if (ower_status == 1) {
				viewHolder.tv_drift_status.setText("自己漂流中");
				viewHolder.btn_operate.setVisibility(View.GONE);
			} else {
				viewHolder.tv_drift_status.setText("漂流中(可以借/买入，赶紧吧)");
				viewHolder.btn_operate.setVisibility(View.VISIBLE);
				// Fee type 0 labels the button as borrowing; any other fee type labels it as
				// buying.
				if (fee_type == 0) {
					viewHolder.btn_operate.setText("借入");
				} else {
					viewHolder.btn_operate.setText("买入");
				}
			}
			break;
		// 交易中
		case 2:
		case 3:
			viewHolder.tv_drift_status.setText("交易中(交易进行中，暂停操作)");
			viewHolder.btn_operate.setVisibility(View.GONE);
			break;
		// 停留
		case 4:
			if (ower_status == 1) {
				viewHolder.tv_drift_status.setText("停泊在自己港口中");
				// A priced book docked by its owner gets no button; an unpriced one can be sent
				// out drifting.
				if (fee_type == 1) {
					viewHolder.btn_operate.setVisibility(View.GONE);
				} else {
					viewHolder.btn_operate.setVisibility(View.VISIBLE);
					viewHolder.btn_operate.setText("出漂");
				}
			} else {
				viewHolder.tv_drift_status.setText("停泊中(可以提前联系预约哟)");
				viewHolder.btn_operate.setVisibility(View.VISIBLE);
				viewHolder.btn_operate.setText("私信");
			}
			break;

		case 5:
			if (ower_status == 1) {
				viewHolder.tv_drift_status.setText("自己求漂中");
				viewHolder.btn_operate.setVisibility(View.GONE);
			} else {
				viewHolder.tv_drift_status.setText("求漂中(急需这本书，帮帮忙吧)");
			}
			break;
		}

		// Reattached on every bind so the handler acts on the book now shown in this row; status
		// and fee are read from the Book when clicked, so updates written by OperateBookTask are
		// already seen.
		viewHolder.btn_operate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int drift_status_temp = goods.getDriftStatus();
				int ower_status_temp = goods.getDriftOwnerStatus();
				final String cur_user_no = goods.getCurUserNo();
				int fee = goods.getFeeType();
				final String bp_id = goods.getBookID();

				// Every action below runs only when this verification check passes; otherwise the
				// click does nothing here.
				if (PiaoshuApplication.getInstance().chkVerifi(context)) {
					switch (drift_status_temp) {
					// 漂流中
					case 1:
					// Statuses 1 and 5 ask for confirmation first, and the dialog text says
					// borrowing or buying depending on the fee type.
					case 5:
						String msgTips = "借入";
						if (fee == 1) {
							msgTips = "买入";
						}
						MessageDialog dialog = new MessageDialog(context);
						dialog.setDialogTitle("提示");
						dialog.setDialogMessage("确定" + msgTips + "该本书?");
						dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
							@Override
							public void onClick() {
								// Parameter order is user id, book id, requested status, matching
								// the order doInBackground reads them.
								new OperateBookTask().execute(new String[] { HXSDKHelper.getInstance().getHXId(), bp_id, "2" });
							}
						});
						dialog.showDialog();
						break;
					// 交易中
					case 2:
					case 3:
						break;
					// 停留
					case 4:
						// The owner of a docked book posts status "1" with no dialog; anyone else
						// opens a chat with the current holder's number and name.
						if (ower_status_temp == 1) {
							new OperateBookTask().execute(new String[] { HXSDKHelper.getInstance().getHXId(), bp_id, "1" });
						} else {
							Intent intent = new Intent(context, ChatActivity.class);
							intent.putExtra("userId", cur_user_no);
							intent.putExtra("userNick", goods.getCurUserName());
							context.startActivity(intent);
						}
						break;
					default:
						// Statuses outside 1 to 5 post status "2" without a confirmation dialog.
						new OperateBookTask().execute(new String[] { HXSDKHelper.getInstance().getHXId(), bp_id, "2" });
						break;
					}
				}

			}
		});

		final String img_url = goods.getBookImageURL();
		// An empty or null URL cancels any pending Picasso load on the recycled ImageView, so a
		// late load for an earlier row cannot replace the default cover.
		if (img_url != null && !"".equals(img_url)) { // 设置书封面
			Picasso.with(context).load(img_url).placeholder(R.drawable.book_default).error(R.drawable.book_default).into(viewHolder.iv_book_image);
		} else {
			Picasso.with(context).cancelRequest(viewHolder.iv_book_image);
			viewHolder.iv_book_image.setImageResource(R.drawable.book_default);
		}
		// The URL is passed to the image screen as is, even when null or empty.
		viewHolder.iv_book_image_.setOnClickListener(new View.OnClickListener() {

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
	 * Caches a row's child views in the row's tag so getView avoids repeated lookups.
	 */
	private class ViewHolder {

		TextView tv_book_name;
		TextView tv_book_author;
		TextView tv_user_name;
		TextView tv_drift_num;
		TextView tv_drift_scope;
		TextView tv_drift_status;
		TextView tv_origin_price;
		TextView tv_current_price;
		TextView tv_drift_type;
		TextView tv_time_length;

		Button btn_operate;

		ImageView iv_book_image;
		View iv_book_image_;

	}

	/**
	 * Sends one book operation with params user id, book id and requested status; the request runs
	 * off the main thread and onPostExecute handles the reply on the main thread.
	 */
	private class OperateBookTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String user_no = params[0];
			String bp_id = params[1];
			String drift_status = params[2];
			HttpUtil httputil = new HttpUtil();
			// The three names and values are paired by position in the two arrays, and the reply
			// string goes unchanged to onPostExecute.
			String resultData = httputil.requestByPostEncode(new String[] { "user_no", "bp_id", "drift_status" },
					new String[] { user_no, bp_id, drift_status }, "https://api.example/app1/index.php/book_c/book_operateProductV3");

			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty reply, or one without the text "status", is reported as a failure before
			// any JSON parsing.
			if (result.equals("") || result.indexOf("status") == -1) {
				Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT).show();
				return;
			}
			try {

				JSONObject jsonObject = new JSONObject(result);
				// For example, a reply of status "RIGHT", bp_id "17" and drift_status 2 sets book
				// 17 to status 2, and the redraw then shows "交易中(交易进行中，暂停操作)" with the button
				// hidden.
				if ("RIGHT".equals(jsonObject.getString("status"))) {
					boolean flag = false;
					// Only the first book whose id equals the reply's bp_id is updated.
					for (int i = 0; i < mBookList.size(); i++) {
						if (mBookList.get(i).getBookID().equals(jsonObject.getString("bp_id"))) {
							mBookList.get(i).setDriftStatus(jsonObject.getInt("drift_status"));
							flag = true;
							break;
						}
					}
					if (flag) {
						notifyDataSetChanged();
						Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
					} else {
						// When no listed book matches the returned id, the raw reply is shown
						// instead of a success message.
						Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
					}
				} else if ("INVALID".equals(jsonObject.getString("status"))) {
					Toast.makeText(context, "操作无效", Toast.LENGTH_SHORT).show();
				} else if ("NOTCURRENCY".equals(jsonObject.getString("status"))) {
					ToastUtil.showLong(context, "您的书币不够哦，赶快发布几本书吧~");
				} else if ("NOTCASH".equals(jsonObject.getString("status"))) { // 钱包余额不足
					// Offers to open the wallet top-up screen when the balance is too low.
					MessageDialog dialog = new MessageDialog(context);
					dialog.setDialogMessage("您的钱包余额不足，是否前往充值？");
					dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {

						@Override
						public void onClick() {
							context.startActivity(new Intent(context, BookCashActivity.class));
						}
					});
					dialog.setDialogTitle("提示");
					dialog.showDialog();
				}

			} catch (JSONException e) {
				// Malformed JSON, or a success reply missing bp_id or drift_status, ends here with
				// the same failure toast.
				e.printStackTrace();
				Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT).show();
			}

		}
	}
}
