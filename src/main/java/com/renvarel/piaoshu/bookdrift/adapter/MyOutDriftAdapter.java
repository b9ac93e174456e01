/*
 * Binds a list of Book records to rows that show a user's outgoing book-drift items. The adapter
 * runs in one of two modes, chosen once per adapter: lending (fee_type 0) or selling (fee_type 1).
 * getView reads each Book's drift status and current holder, then sets the row's labels, the
 * panels it shows, the lending-day progress bar and the texts of its two buttons. The same status,
 * captured at bind time, drives the click handlers. These open another screen, show a confirmation
 * or reason dialog, or start an OperateDriftTask with the current user's id, the book id, a status
 * code string, the shared list, this adapter and the row position.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.RejectionDialog;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.activity.OthersInfoActivity;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.thread.OperateDriftTask;
import com.renvarel.piaoshu.chatmain.activity.ChatActivity;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * List adapter for the outgoing drift rows; its behaviour depends on the mode and on each Book's
 * drift status.
 */
public class MyOutDriftAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Holds the rows and is passed on to every OperateDriftTask this adapter starts; getView casts
	 * its entries to Book, so each must be a Book.
	 */
	private List data;
	/** 付费类型,0为借入,1为卖出 */
	private int fee_type;

	/**
	 * Keeps the caller's list reference rather than a copy. fee_type is assigned only here, so a
	 * row never switches between the lending and selling layouts.
	 */
	public MyOutDriftAdapter(Context context, List data, int fee_type) {
		this.context = context;
		this.data = data;
		this.fee_type = fee_type;

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever rows are inserted into or removed
		// from data.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its views are looked up once; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.book_personal_outdrift_list_item, null, false);
			viewHolder.tv_book_name = (TextView) convertView
					.findViewById(R.id.tv_book_outdrift_name);
			viewHolder.tv_book_author = (TextView) convertView
					.findViewById(R.id.tv_book_outdrift_author);
			viewHolder.tv_current_price = (TextView) convertView
					.findViewById(R.id.tv_book_outdrift_current_price);
			viewHolder.tv_drift_scope = (TextView) convertView
					.findViewById(R.id.tv_book_outdrift_driftscope);
			viewHolder.iv_book_image = (ImageView) convertView
					.findViewById(R.id.iv_book_outdrift_item_image);
			viewHolder.tv_time_length = (TextView) convertView
					.findViewById(R.id.tv_book_outdrift_timelength);
			viewHolder.tv_drift_type = (TextView) convertView
					.findViewById(R.id.tv_book_outdrift_booktype);
			viewHolder.ll_progress = (LinearLayout) convertView
					.findViewById(R.id.ll_progress_day);
			viewHolder.tv_borrow_user = (TextView) convertView
					.findViewById(R.id.tv_book_outdrift_borrow_user);
			viewHolder.btn_operate = (Button) convertView
					.findViewById(R.id.btn_book_outdrift_operate);
			viewHolder.btn_delete = (Button) convertView
					.findViewById(R.id.btn_book_outdrift_delete);
			viewHolder.tv_borrow_status = (TextView) convertView
					.findViewById(R.id.tv_borrow_status);
			viewHolder.ll_borrow = (LinearLayout) convertView
					.findViewById(R.id.ll_borrow);
			viewHolder.lend_day = (ProgressBar) convertView
					.findViewById(R.id.lend_day);
			viewHolder.tv_borrow_length = (TextView) convertView
					.findViewById(R.id.tv_borrow_time_length);
			viewHolder.tv_borrowed = (TextView) convertView
					.findViewById(R.id.tv_has_borrow_day);
			// The holder is stored in the tag so later getView calls with this recycled view skip
			// the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Keeps the holder of the most recently bound row.
		mViewHolder = viewHolder;

		final Book goods = ((Book) getItem(position));
		// 当前用户
		final String user_no = HXSDKHelper.getInstance().getHXId();
		// 书本拥有者
		final String book_user_no = goods.getUserNo();
		final String bp_id = goods.getBookID();
		final int drift_status = goods.getDriftStatus();
		final String cur_user_no = goods.getCurUserNo();
		final String cur_user_name = goods.getCurUserName();
		final String time_length = goods.getTimeLength();
		viewHolder.tv_book_name.setText(goods.getBookName());
		viewHolder.tv_book_author.setText(goods.getBookAuthor());
		viewHolder.tv_drift_scope.setText(goods.getDriftScope());
		// Shows the total drift period in days as a label.
		viewHolder.tv_time_length.setText("漂流时间:" + time_length + "天");
		final String bd_user_no = goods.getBd_user_no();
		final String bd_user_name = goods.getBd_user_name();
		bd_user_name.length();
		if (fee_type == 0) {
			// 由于是借入，是没有当前价格的
			viewHolder.tv_current_price.setVisibility(View.GONE);
			viewHolder.tv_borrow_user.setText(goods.getBd_user_name());
			viewHolder.tv_borrow_status.setText("申请借入");
			// The equals call runs only when the status is 4, because the first test
			// short-circuits. The time label shows while drifting, or while docked with the owner
			// holding the book.
			if ((drift_status == 1 || (drift_status == 4 && cur_user_no
					.equals(book_user_no))))
				viewHolder.tv_time_length.setVisibility(View.VISIBLE);
			else
				viewHolder.tv_time_length.setVisibility(View.GONE);

			// time_length must be a decimal integer string, or parseInt throws
			// NumberFormatException. It sets both the bar maximum and the deadline.
			viewHolder.lend_day.setMax(Integer.parseInt(time_length));
			int borrow_deadline = Integer.parseInt(time_length);
			int borrow_length = goods.getBorrowed_length();
			viewHolder.tv_borrow_length.setText(borrow_deadline + "天");
			// With a 30-day deadline and 20 days borrowed, 30 - 20 = 10 > 5, so the bar uses the
			// normal drawable at progress 20 with text "20".
			if (borrow_deadline - borrow_length > 5) {
				viewHolder.lend_day.setProgress(borrow_length);
				viewHolder.tv_borrowed.setText(borrow_length + "");
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.progressbar_lend_day);
				viewHolder.lend_day.setProgressDrawable(drawable);
			} else {
				// Within 5 days of the deadline, or past it, the bar switches to the overdue
				// drawable.
				Drawable drawable = context.getResources().getDrawable(
						R.drawable.progressbar_over_day);
				viewHolder.lend_day.setProgressDrawable(drawable);
				// Example: deadline 30, borrowed 33. Progress is capped at 30 and the text reads
				// 超期3天. With 27 borrowed, progress is 27 and the text is "27".
				if (borrow_deadline < borrow_length) {
					viewHolder.lend_day.setProgress(borrow_deadline);
					viewHolder.tv_borrowed.setText("超期"
							+ (borrow_length - Integer.parseInt(time_length))
							+ "天");
				} else {
					viewHolder.lend_day.setProgress(borrow_length);
					viewHolder.tv_borrowed.setText(borrow_length + "");
				}

			}
		} else {
			// 卖出时显示当前价格
			viewHolder.tv_current_price.setText("当前价格:"
					+ goods.getBookCurrentPrice());
			// In selling mode there is no drift-time label and no progress bar logic.
			viewHolder.tv_time_length.setVisibility(View.GONE);
			viewHolder.tv_borrow_user.setText(goods.getBd_user_name());
			viewHolder.tv_borrow_status.setText("申请买入");
		}

		String img_url = goods.getBookImageURL();
		// An empty or null URL goes straight to the default cover instead of a Picasso load.
		if (img_url != null && !"".equals(img_url)) {
			Picasso.with(context).load(img_url)
					.placeholder(R.drawable.book_default)
					.error(R.drawable.book_default).into(viewHolder.iv_book_image);
		} else {
			// Cancelling stops a pending load meant for this recycled view's previous book from
			// replacing the default cover.
			Picasso.with(context).cancelRequest(viewHolder.iv_book_image);
			viewHolder.iv_book_image
					.setImageResource(R.drawable.book_default);
		}
		// The borrower panel is hidden while drifting. At status 4 it is shown only for a lending
		// row whose book is held by someone other than the owner. Any other status shows it.
		if (drift_status == 1) {
			viewHolder.ll_borrow.setVisibility(View.GONE);
		} else {
			if (drift_status == 4) {
				if (fee_type == 0
						&& !cur_user_no.equals(book_user_no)) {
					viewHolder.ll_borrow.setVisibility(View.VISIBLE);
					// Overrides the 申请借入 text set earlier, so this must come after the mode
					// branch.
					viewHolder.tv_borrow_status.setText("已借入");
				} else
					viewHolder.ll_borrow.setVisibility(View.GONE);
			} else
				viewHolder.ll_borrow.setVisibility(View.VISIBLE);
		}
		// 如果已被借阅，则该部分会显示借阅进展
		if ((drift_status == 4 && fee_type == 0 && !cur_user_no
				.equals(book_user_no)) || (drift_status == 6 && fee_type == 0)) {
			// Progress shows only for lending rows that are lent out to someone else (status 4) or
			// returned (status 6).
			viewHolder.ll_progress.setVisibility(View.VISIBLE);
		} else
			viewHolder.ll_progress.setVisibility(View.GONE);

		// Every listed case sets the visibility of both buttons explicitly, because a recycled row
		// still carries the previous row's state.
		switch (drift_status) {
		case 1:
			viewHolder.tv_drift_type.setText("漂流中");
			viewHolder.btn_delete.setVisibility(View.GONE);
			viewHolder.btn_operate.setText("停止");
			viewHolder.btn_operate.setVisibility(View.VISIBLE);
			break;
		case 2:
			viewHolder.tv_drift_type.setText("等待同意");
			viewHolder.btn_delete.setVisibility(View.VISIBLE);
			viewHolder.btn_delete.setText("拒绝");
			viewHolder.btn_operate.setText("同意");
			viewHolder.btn_operate.setVisibility(View.VISIBLE);
			break;
		case 3:
			viewHolder.tv_drift_type.setText("您已同意");
			viewHolder.btn_operate.setVisibility(View.GONE);
			viewHolder.btn_delete.setText("取消");
			viewHolder.btn_delete.setVisibility(View.VISIBLE);
			break;
		case 4:
			// When the current holder is the owner, the book is docked and can be sent drifting
			// again or deleted. Otherwise the only action is a private chat.
			if (cur_user_no.equals(book_user_no)) {
				viewHolder.tv_drift_type.setText("停泊中");
				viewHolder.btn_operate.setVisibility(View.VISIBLE);
				viewHolder.btn_delete.setVisibility(View.VISIBLE);
				viewHolder.btn_delete.setText("删除");
				viewHolder.btn_operate.setText("出漂");
			} else {
				if (fee_type == 0) {
					viewHolder.tv_drift_type.setText("成功借出");
				} else
					viewHolder.tv_drift_type.setText("成功卖出");
				viewHolder.btn_operate.setVisibility(View.VISIBLE);
				viewHolder.btn_delete.setVisibility(View.GONE);
				viewHolder.btn_operate.setText("私聊");
			}
			break;
		case 6:
			viewHolder.tv_drift_type.setText("对方已还书");
			viewHolder.btn_operate.setVisibility(View.VISIBLE);
			viewHolder.btn_delete.setVisibility(View.GONE);
			viewHolder.btn_operate.setText("收书");
			// Replaces the borrower status text set earlier in getView.
			viewHolder.tv_borrow_status.setText("已还书");
			break;
		}
		// Listeners are reassigned on every bind, which replaces any listener left on a recycled
		// view.
		viewHolder.tv_borrow_user.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						context, OthersInfoActivity.class);
				// Opens the applicant's profile using the applicant fields (bd_user_*), not the
				// current holder.
				intent.putExtra("user_no", bd_user_no);
				intent.putExtra("user_nick", bd_user_name);
				context.startActivity(intent);
			}
		});
		viewHolder.btn_operate.setOnClickListener(new View.OnClickListener() {
			// The status is read once at bind time. A click acts on the status the row showed, not
			// on any later change to the Book.
			int status = goods.getDriftStatus();

			@Override
			public void onClick(View v) {
				switch (status) {
				// 停止漂流
				case 1:
					// Sends status code "4" for this book with no dialog.
					new OperateDriftTask(context, data, MyOutDriftAdapter.this,
							position).execute(user_no, bp_id,
							"4");
					break;
				// 同意该次借阅
				case 2:
					MessageDialog agree_dialog = new MessageDialog(context);
					agree_dialog.setDialogTitle("提示");
					agree_dialog.setNegText("我再想想");
					// Selling mode warns that payment follows the buyer's confirmation; lending
					// mode asks a plain yes/no.
					if (fee_type == 1) {
						agree_dialog.setDialogMessage("同意之后，买家拿到书并拍照确认后，书款会自动跑到你的钱包噢");
						agree_dialog.setPosText("同意");
					} else {
						agree_dialog.setDialogMessage("您同意该同学的借书申请是吗？");
						agree_dialog.setPosText("是哒");
					}
					agree_dialog
							.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
								@Override
								public void onClick() {
									// The task runs only if the positive button is pressed, and
									// sends code "3".
									new OperateDriftTask(context, data,
											MyOutDriftAdapter.this, position)
											.execute(user_no, bp_id,
													"3");
								}
							});
					agree_dialog
							.setDialogNegClick(new MessageDialog.onDialogBtnNegClick() {
								@Override
								public void onClick() {

								}
							});
					agree_dialog.showDialog();

					break;
				// 停泊中或已借出/卖出
				case 4:
					// 书本在自己手上时重新出漂
					if (cur_user_no.equals(book_user_no)) {
						new OperateDriftTask(context, data,
								MyOutDriftAdapter.this, position).execute(
								user_no, bp_id, "1");
					} else {
						// 私聊
						Intent intent = new Intent(context, ChatActivity.class);
						// The chat opens with the current holder, not the applicant.
						intent.putExtra("userId", cur_user_no);
						intent.putExtra("userNick", cur_user_name);
						context.startActivity(intent);
					}
					break;
				// 对方还书
				case 6:
					MessageDialog finish_dialog = new MessageDialog(context);
					finish_dialog.setDialogTitle("提示");
					finish_dialog.setDialogMessage("收到书了才能点击确认收书噢");
					finish_dialog.setPosText("收到啦");
					finish_dialog.setNegText("还没收到");
					finish_dialog
							.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
								@Override
								public void onClick() {
									// Confirming receipt sends code "4"; the negative button does
									// nothing further.
									new OperateDriftTask(context, data,
											MyOutDriftAdapter.this, position)
											.execute(user_no, bp_id,
													"4");
								}
							});
					finish_dialog
							.setDialogNegClick(new MessageDialog.onDialogBtnNegClick() {
								@Override
								public void onClick() {

								}
							});
					finish_dialog.showDialog();

					break;
				}

			}
		});
		viewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
			// Captured at bind time, like the operate button's status.
			int status = goods.getDriftStatus();

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				switch (status) {
				// 拒绝漂流
				case 2:
					// The reason picked from these options is read when 确定 is pressed and passed
					// as the task's fourth argument.
					final RejectionDialog.Builder builder = new RejectionDialog.Builder(context);
					builder.setTitle("拒绝原因");
					builder.setReason(new String[] { "突然不想借了，不好意思", "这本书我还要用，不借了",
							"这本书目前不在我手上", "其他" });
					// 确定
					builder.setPositiveButton("确定",
							new RejectionDialog.Builder.OnPosBtnClick() {
								@Override
								public void postClick() {
									// The spinner text is read at click time, so it reflects the
									// user's final choice.
									String reject_reson = builder
											.getSpinnerText();
									new OperateDriftTask(context, data,
											MyOutDriftAdapter.this, position)
											.execute(user_no, bp_id,
													"4",
													reject_reson);
								}
							});
					// 取消
					builder.setNegativeButton("算了",
							new RejectionDialog.Builder.OnNegBtnClick() {
								@Override
								public void negClick() {

								}
							});
					builder.create().show();
					break;
				// 取消
				case 3:
					final RejectionDialog.Builder cancel_agreement_builder = new RejectionDialog.Builder(
							context);
					cancel_agreement_builder.setTitle("取消原因");
					cancel_agreement_builder.setReason(new String[] {
							"突然不想借了，不好意思", "这本书我还要用，不借了", "这本书目前不在我手上",
							"其他原因" });
					cancel_agreement_builder.setPositiveButton(
							"确定", new RejectionDialog.Builder.OnPosBtnClick() {
								@Override
								public void postClick() {
									// Same flow as the rejection dialog, with a different title
									// and button text.
									String reject_reson = cancel_agreement_builder
											.getSpinnerText();
									new OperateDriftTask(context, data,
											MyOutDriftAdapter.this, position)
											.execute(user_no, bp_id,
													"4",
													reject_reson);
								}
							});
					cancel_agreement_builder.setNegativeButton(
							"暂不取消", new RejectionDialog.Builder.OnNegBtnClick() {
								@Override
								public void negClick() {

								}
							});
					cancel_agreement_builder.create().show();

					break;
				case 4:
					// Deleting a docked record asks for confirmation before sending code "0".
					MessageDialog finish_dialog = new MessageDialog(context);
					finish_dialog.setDialogTitle("删除");
					finish_dialog.setDialogMessage("确定要删除这条记录吗?");
					finish_dialog
							.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
								@Override
								public void onClick() {
									new OperateDriftTask(context, data,
											MyOutDriftAdapter.this, position)
											.execute(user_no, bp_id,
													"0");
								}
							});
					finish_dialog
							.setDialogNegClick(new MessageDialog.onDialogBtnNegClick() {
								@Override
								public void onClick() {

								}
							});
					finish_dialog.showDialog();
					break;
				// Any status other than 2, 3 or 4 only shows a short toast.
				default:
					ToastUtil.showShort(context, "可以点");
				}
			}
		});
		return convertView;
	}

	/**
	 * Assigned in every getView call.
	 */
	private ViewHolder mViewHolder;

	/**
	 * Caches the row's child views so that binding a recycled row needs no lookups.
	 */
	private class ViewHolder {
		TextView tv_book_name;
		TextView tv_book_author;
		TextView tv_current_price;
		TextView tv_drift_scope;
		ImageView iv_book_image;
		TextView tv_time_length;
		TextView tv_drift_type;
		LinearLayout ll_progress;

		TextView tv_borrow_user;
		Button btn_delete;
		Button btn_operate;
		TextView tv_borrow_status;
		LinearLayout ll_borrow;
		ProgressBar lend_day;
		TextView tv_borrowed;
		TextView tv_borrow_length;
	}
}
