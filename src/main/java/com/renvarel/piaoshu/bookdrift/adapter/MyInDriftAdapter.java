/*
 * Binds a list of Book records to list rows and wires each row's two buttons to chat screens,
 * dialogs or background operations. fee_type 0 selects the borrowing layout with a deadline
 * progress bar; any other value selects the purchase layout with a price. Row text and button
 * choice come first from drift_result, then from msg_type and drift_status. Clicks either open
 * ChatActivity, show a MessageDialog or RejectionDialog, call the host's OnConfirmBookListener, or
 * run OperateDriftTask with an operation code, the shared data list, this adapter and the row
 * position. Child views are found once per inflated row and cached in a ViewHolder stored as the
 * view's tag.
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
import com.renvarel.piaoshu.bookdrift.activity.BaseDriftFragment;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.thread.OperateDriftTask;
import com.renvarel.piaoshu.chatmain.activity.ChatActivity;
import com.renvarel.piaoshu.chatmain.activity.WebViewActivity;
import com.renvarel.piaoshu.common.MessageDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 进入操作
 */
public class MyInDriftAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, load resources and images, build dialogs and start activities; the
	 * constructor also casts it to OnConfirmBookListener.
	 */
	private Context context;
	/**
	 * Raw list whose entries getView casts to Book; the same list goes to OperateDriftTask and, in
	 * the status-3 click, to callBack as ArrayList<Book>.
	 */
	private List data;
	/**
	 * Only the value 0 is tested; every other value takes the purchase branches.
	 */
	private int fee_type;  //0是借入，1是购入
	private OnConfirmBookListener onConfirmBookListener;
	private BaseDriftFragment.BookListCallBack callBack;
	/**
	 * Holder of the row being bound right now; each getView call replaces it before use.
	 */
	private ViewHolder mViewHolder;
	
	/**
	 * The context must implement OnConfirmBookListener, or the cast throws ClassCastException
	 * here. callBack may be null because it is checked before use.
	 */
	public MyInDriftAdapter(Context context, List data, int fee_type, BaseDriftFragment.BookListCallBack callBack) {
		this.context = context;
		this.data = data;
		this.fee_type = fee_type;
		this.onConfirmBookListener = (OnConfirmBookListener) context;
		this.callBack = callBack;
	}

	@Override
	public int getCount() {
		// data must be non-null, since size() is called on it directly.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the book.
		return position;
	}

	/*
	 * 各个状态下的按钮：
	 * 进行中时	还书			
	 * 已经还书	私聊
	 * 申请被拒	私聊
	 * 等待对方确认	取消
	 * 对方已同意	拍照
	 * 等待对方给书	取消
	 * 正在还书	私聊
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated and its children are looked up once and kept in the tag. A
		// recycled row reuses that holder, so every view state set below must be set again for
		// each position.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.book_personal_indrift_list_item, null, false);
			mViewHolder.tv_book_name = (TextView) convertView.findViewById(R.id.tv_book_outdrift_name);
			mViewHolder.tv_book_author = (TextView) convertView.findViewById(R.id.tv_book_outdrift_author);
			mViewHolder.tv_book_username = (TextView) convertView.findViewById(R.id.tv_book_outdrift_username);
			mViewHolder.tv_current_price = (TextView) convertView.findViewById(R.id.tv_book_outdrift_current_price);
			mViewHolder.iv_book_image = (ImageView) convertView.findViewById(R.id.iv_book_outdrift_item_image);
			mViewHolder.tv_drift_type = (TextView) convertView.findViewById(R.id.tv_book_outdrift_booktype);
			mViewHolder.tv_drift_status = (TextView) convertView.findViewById(R.id.tv_book_outdrift_driftstatus);
			mViewHolder.btn_operate = (Button) convertView.findViewById(R.id.btn_book_outdrift_operate);
			mViewHolder.btn_delete = (Button) convertView.findViewById(R.id.btn_book_outdrift_delete);
			mViewHolder.lend_day = (ProgressBar) convertView.findViewById(R.id.lend_day);
			// Keeps the layout's own progress drawable so that a recycled row switched to the
			// overdue drawable can be restored on the normal path.
			mViewHolder.lend_day_default = mViewHolder.lend_day.getProgressDrawable();
			mViewHolder.ll_progress = (LinearLayout) convertView.findViewById(R.id.ll_progress_day);
			mViewHolder.tv_borrowed = (TextView) convertView.findViewById(R.id.tv_has_borrow_day);
			mViewHolder.tv_borrow_deadline = (TextView) convertView.findViewById(R.id.tv_borrow_time_length);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		final Book goods = (Book) getItem(position);
		// The current user's id, passed as the first argument to every OperateDriftTask started
		// from this row.
		final String user_no = HXSDKHelper.getInstance().getHXId();
		final String book_user_no = goods.getUserNo();
		final String book_user_name = goods.getUserName();
		final String bp_id = goods.getBookID();
		final int drift_status = goods.getDriftStatus();
		// Compared with book_user_no through equals, so it must be non-null whenever those
		// comparisons run (status 4).
		final String cur_user_no = goods.getCurUserNo();
		goods.getCurUserName();
		final String msg_type = goods.getMsg_type();
		final String drift_remark = goods.getDriftRemark();
		final String timeLength = goods.getTimeLength(); // 借书期限长度
		final int drift_rsult = goods.getDrift_result(); // 操作结果
		mViewHolder.tv_book_name.setText(goods.getBookName());// 书名
		mViewHolder.tv_book_author.setText(goods.getBookAuthor());// 作者
		mViewHolder.tv_book_username.setText("当前持有人:"+goods.getCurUserName()); // 当前持有人
		goods.getDriftScope();
		if (fee_type == 0) {
			// 借书
			mViewHolder.tv_current_price.setVisibility(View.GONE); // 价格，只有购买需要显示
			// timeLength must hold a decimal integer, or parseInt throws NumberFormatException; it
			// is parsed only for borrowing.
			final int borrow_deadline = Integer.parseInt(timeLength);
			int borrow_length = goods.getBorrowed_length();
			mViewHolder.tv_borrow_deadline.setText(borrow_deadline+"天");
			mViewHolder.lend_day.setMax(borrow_deadline);
			// With a 30-day deadline and 20 days borrowed, 10 remain, which is more than 5: the
			// default drawable is used, progress is 20 and the label reads "20". With 27 days
			// borrowed, only 3 remain, so the overdue drawable is used.
			if ((borrow_deadline - borrow_length) > 5) {
				mViewHolder.lend_day.setProgressDrawable(mViewHolder.lend_day_default);
				mViewHolder.lend_day.setProgress(borrow_length);
				mViewHolder.tv_borrowed.setText(borrow_length + "");
			}else{
				Drawable drawable = context.getResources().getDrawable(R.drawable.progressbar_over_day);
				mViewHolder.lend_day.setProgressDrawable(drawable);
				// With a 30-day deadline and 33 days borrowed, progress is capped at 30 and the
				// label reads "超期3天".
				if (borrow_deadline < borrow_length) {
					// 超期时progress不要超过max
					mViewHolder.lend_day.setProgress(borrow_deadline);
					mViewHolder.tv_borrowed.setText("超期" + (borrow_length - Integer.parseInt(timeLength)) + "天");
				}else{
					mViewHolder.lend_day.setProgress(borrow_length);
					mViewHolder.tv_borrowed.setText(borrow_length + "");
				}
			}
			// The day row is shown for status 4 when the holder is not the owner and msg_type is
			// neither "3" nor "4", and also for status 6. Every other case hides it.
			if (drift_status == 4 && !cur_user_no.equals(book_user_no)) {
				// 进行中时显示借出时间
				if (!"3".equals(msg_type) && !"4".equals(msg_type)) {
					mViewHolder.ll_progress.setVisibility(View.VISIBLE);
				}else{
					mViewHolder.ll_progress.setVisibility(View.GONE);
				}
			}else if(drift_status == 6){
				// 设置还书时间，正在还书
				mViewHolder.ll_progress.setVisibility(View.VISIBLE);
			}else{
				mViewHolder.ll_progress.setVisibility(View.GONE);
			}
		} else {
			// 购书,隐藏借出期限和进度条，显示价格
			mViewHolder.ll_progress.setVisibility(View.GONE);
			mViewHolder.tv_current_price.setText("价格:" + goods.getBookCurrentPrice());
		}
		final String img_url = goods.getBookImageURL();// 图片
		// A non-empty URL is loaded through Picasso, with the default cover shown as placeholder
		// and on error.
		if (img_url != null && !"".equals(img_url)) {
			Picasso.with(context).load(img_url).placeholder(R.drawable.book_default).error(R.drawable.book_default).into(mViewHolder.iv_book_image);
		}else {
			// Cancelling the pending request stops an earlier load for this recycled ImageView
			// from replacing the default cover.
			Picasso.with(context).cancelRequest(mViewHolder.iv_book_image);
			mViewHolder.iv_book_image.setImageResource(R.drawable.book_default);
		}
		// drift_result 2 takes precedence over drift_status for the labels. Within it, msg_type
		// "1", "3" and "4" pick the text; other msg_type values change no text or buttons here.
		if (drift_rsult == 2) {
			// 交易完成，借书完成还书，购书完成
			if ("1".equals(msg_type)) {
				if (fee_type == 0) {
					mViewHolder.tv_drift_type.setText("已还书"); //还书
					mViewHolder.btn_operate.setText("私聊");
					mViewHolder.btn_operate.setVisibility(View.VISIBLE);
					mViewHolder.btn_delete.setVisibility(View.GONE);
					mViewHolder.tv_drift_status.setText("已还书");
				}else {
					mViewHolder.tv_drift_type.setText("已买入"); //买入
					mViewHolder.tv_drift_status.setText("交易完成");
					mViewHolder.btn_operate.setVisibility(View.VISIBLE);
					mViewHolder.btn_operate.setText("私聊");
					mViewHolder.btn_delete.setVisibility(View.GONE);
				}
			}else if ("3".equals(msg_type)) {
				mViewHolder.tv_drift_type.setText("申请被拒绝"); // 申请被拒
				mViewHolder.btn_operate.setText("私聊");
				mViewHolder.btn_operate.setVisibility(View.VISIBLE);
				mViewHolder.btn_delete.setVisibility(View.GONE);
				mViewHolder.tv_drift_status.setText(drift_remark);
			}else if ("4".equals(msg_type)) {
				if (fee_type == 0) {
					mViewHolder.btn_delete.setVisibility(View.GONE);
					mViewHolder.btn_operate.setVisibility(View.VISIBLE);
					mViewHolder.btn_operate.setText("私聊");
					mViewHolder.tv_drift_type.setText("已取消借入");// 取消借书
					mViewHolder.tv_drift_status.setText("你已取消此交易");
				}else {
					mViewHolder.btn_delete.setVisibility(View.GONE);
					mViewHolder.btn_operate.setVisibility(View.VISIBLE);
					mViewHolder.btn_operate.setText("私聊");
					mViewHolder.tv_drift_type.setText("已取消买入");
					mViewHolder.tv_drift_status.setText("你已取消此交易");
				}
			}
		}else{
			// Statuses not listed here fall to default and change nothing. Status 4 updates the
			// row only when borrowing and the holder is not the owner.
			switch (drift_status) {
			case 1:
				// 已取消借入			
				mViewHolder.btn_delete.setVisibility(View.GONE);
				mViewHolder.btn_operate.setVisibility(View.VISIBLE);
				mViewHolder.btn_operate.setText("私聊");
				mViewHolder.tv_drift_type.setText("已取消借入");// 取消借书
				mViewHolder.tv_drift_status.setText("你已取消此交易");
				break;
			case 2:
				if (fee_type == 0) {
					mViewHolder.tv_drift_type.setText("已申请借入"); //申请借书
				}else {
					mViewHolder.tv_drift_type.setText("已申请买入"); //申请买入
				}
				// 等待对方确认->取消
				mViewHolder.btn_delete.setVisibility(View.VISIBLE);
				mViewHolder.btn_operate.setVisibility(View.GONE);
				mViewHolder.btn_delete.setText("取消");
				mViewHolder.tv_drift_status.setText("等待对方确认");
				break;
			case 3: 
				mViewHolder.tv_drift_type.setText("对方已同意");
				// 对方已同意->拍照，取消
				mViewHolder.btn_operate.setVisibility(View.VISIBLE);
				mViewHolder.btn_delete.setVisibility(View.VISIBLE);
				mViewHolder.btn_delete.setText("取消");
				mViewHolder.btn_operate.setText("拍照");
				mViewHolder.tv_drift_status.setText("等待对方给书");
				break;
			case 4: 
				if (fee_type == 0) {
					if (!cur_user_no.equals(book_user_no)) {
						// 用户获得书
				    	mViewHolder.tv_drift_type.setText("已借到书"); // 借书
				    	mViewHolder.tv_drift_status.setText("书本已在你手上");
				    	mViewHolder.btn_operate.setText("还书");
				    	mViewHolder.btn_operate.setVisibility(View.VISIBLE);
				    	mViewHolder.btn_delete.setVisibility(View.GONE);
					}
				}
				break;
			case 6:
				mViewHolder.tv_drift_type.setText("正在还书");
				mViewHolder.btn_operate.setVisibility(View.VISIBLE);
				mViewHolder.btn_delete.setVisibility(View.GONE);
				mViewHolder.btn_operate.setText("私聊");
				mViewHolder.tv_drift_status.setText("还书中，等待对方确认");
				break;
			default:
				break;
			}
		}
		// operate操作，打开回调（dialog,私聊,还书,归还）
		mViewHolder.btn_operate.setOnClickListener(new View.OnClickListener() {
			// Read when the listener is created during binding; each rebind attaches a new
			// listener carrying the current item's status.
			int status = goods.getDriftStatus();
			@Override
			public void onClick(View v) {
				Intent intent;
				// The switch ignores drift_result, so a finished row still dispatches by its
				// drift_status.
				switch (status) {
				case 1: // 已取消借入-私聊
					 intent = new Intent(context,ChatActivity.class);
		             intent.putExtra("userId", book_user_no);
		             intent.putExtra("userNick", book_user_name);
		             context.startActivity(intent);
					break;
				case 2:
					// OperateDriftTask receives the list, the adapter and the position, and is
					// executed with the user id, the book id and an operation code.
					new OperateDriftTask(context, data, MyInDriftAdapter.this,position).execute(user_no,bp_id,"3");
					break;
				case 3: // 我申请的书同意，拍照
					// The book id and option "4" go to the hosting context. The list is then
					// passed to callBack, which requires data to be an ArrayList of Book.
					onConfirmBookListener.onConfirmBook(bp_id,"4");
					if (callBack != null) {
				        callBack.setBookList((ArrayList<Book>) data);
					}
					break;
				case 4: //检查自己是否拥有该书籍
			       // The return dialog appears only when the current holder differs from the owner
			       // and the row is a borrowing. A purchase row opens a chat instead, and so does
			       // a row whose holder is the owner.
			       if (!cur_user_no.equals(book_user_no)) {
				     if (fee_type == 0)   {
					    // The dialog runs task code "6" only from its positive button; the
					    // negative button opens the rules page instead.
					    MessageDialog messageDialog = new MessageDialog(context);
					    messageDialog.setDialogTitle("提示");
					    messageDialog.setDialogMessage("确认还书？");
					    messageDialog.setDialogMessageDetail("*点击还书后需要在5天内将书籍还给书主，请遵守漂书准则噢。");
					    messageDialog.setPosText("现在还书");
					    messageDialog.setNegText("了解规则");
					    messageDialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
						
					      @Override
					      public void onClick() {
						   // 还书-等待对方确认
						    new OperateDriftTask(context, data, MyInDriftAdapter.this,position).execute(user_no,bp_id,"6");
					      }
					   });
					   messageDialog.setDialogNegClick(new MessageDialog.onDialogBtnNegClick() {
						
						@Override
						public void onClick() {
							// WebViewActivity receives the page title and the page address as the
							// "title" and "content" extras.
							Intent intent = new Intent(context,
									WebViewActivity.class);
							intent.putExtra("title", "还书攻略");
							intent.putExtra("content", "http://203.0.113.10/piaoshu1/web/return_rules.html");
					        context.startActivity(intent);
						}
					});
					messageDialog.showDialog();
				}else{
				    // 私聊
					intent = new Intent(context,ChatActivity.class);
					intent.putExtra("userId", book_user_no);
					intent.putExtra("userNick", book_user_name);
					context.startActivity(intent);
				}
		     }else{
				 // 私聊
				intent = new Intent(context,ChatActivity.class);
				intent.putExtra("userId", book_user_no);
				intent.putExtra("userNick", book_user_name);
				context.startActivity(intent);
			  }
				break;
			case 6:
				 // 归还中-私聊
				intent = new Intent(context,ChatActivity.class);
				intent.putExtra("userId", book_user_no);
				intent.putExtra("userNick", book_user_name);
				context.startActivity(intent);
				break;
			default:
				break;
			}
		}
	});
		// delete操作
		mViewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
	    // The delete button also dispatches on the status captured at bind time. Statuses 2 and 3
	    // ask for a reason before cancelling; status 4 runs code "0" directly.
	    int status = goods.getDriftStatus();
		@Override
		public void onClick(View v) {
			switch (status) {
			case 2: // 取消借入 (删除)
				// On confirm, the selected reason text from getSpinnerText becomes the fourth task
				// argument alongside code "1". The negative handler does nothing.
				final RejectionDialog.Builder builder = new RejectionDialog.Builder(context);
		          builder.setTitle("取消原因");
		          builder.setReason(new String[] { "突然不想借了，不好意思", "我已经借到书了", "借错了", "其他原因" });
		          // 设置确定按钮
		          builder.setPositiveButton("确定", new RejectionDialog.Builder.OnPosBtnClick() {
		                @Override
                        public void postClick() {
		            	 String reject_reson = builder.getSpinnerText();
				         new OperateDriftTask(context, data, MyInDriftAdapter.this,position).execute(user_no,bp_id,"1",reject_reson);
		                }
                       });
		          // 设置取消按钮
		          builder.setNegativeButton("暂不取消",new RejectionDialog.Builder.OnNegBtnClick() {
					
					@Override
					public void negClick() {
						
					}
				});
		          // 生成并显示带有单选界面的dialog
		          builder.create().show();      
				break;
			case 3: // 对方已同意-取消
				// This is the same flow as status 2, and its reason list differs only in the last
				// entry.
				final RejectionDialog.Builder builder1 = new RejectionDialog.Builder(context);
		          builder1.setTitle("取消原因");
		          builder1.setReason(new String[] { "突然不想借了，不好意思", "我已经借到书了", "借错了", "其他" });
		          // 设置确定按钮
		          builder1.setPositiveButton("确定", new RejectionDialog.Builder.OnPosBtnClick() {
		                @Override
                        public void postClick() {
		            	 String reject_reson = builder1.getSpinnerText();
				         new OperateDriftTask(context, data, MyInDriftAdapter.this,position).execute(user_no,bp_id,"1",reject_reson);
		                }
                       });
		          // 设置取消按钮
		          builder1.setNegativeButton("暂不取消",new RejectionDialog.Builder.OnNegBtnClick() {
					
					@Override
					public void negClick() {
						
					}
				});
		          // 生成并显示带有单选界面的dialog
		          builder1.create().show();
				break;
			case 4: // 取消(删除) 取消借入
			    // Unlike statuses 2 and 3, no dialog or reason is involved, and code "0" is sent
			    // straight away.
			    new OperateDriftTask(context,data,MyInDriftAdapter.this,position).execute(user_no,bp_id,"0");      
				break;
			default:
				break;
			}
			
		}
	});
		return convertView;
	}
	
	/**
	 * Caches one row's child views, plus the progress bar's original drawable, so that recycled
	 * rows skip findViewById.
	 */
	private class ViewHolder {
		TextView tv_book_name;
		TextView tv_book_author;
		TextView tv_book_username;
		TextView tv_borrowed;
		TextView tv_borrow_deadline;
		TextView tv_current_price;
		ImageView iv_book_image;
		TextView tv_drift_type;
		TextView tv_drift_status;
		Button btn_operate;
		Button btn_delete;
		ProgressBar lend_day;
		Drawable lend_day_default;
		LinearLayout ll_progress;
	}
  
    /**
     * Implemented by the hosting context. In this adapter it receives the book id with option "4",
     * sent when the status-3 button is pressed.
     */
    public interface OnConfirmBookListener{
    	void onConfirmBook(String book_id,String option);
    }
}
