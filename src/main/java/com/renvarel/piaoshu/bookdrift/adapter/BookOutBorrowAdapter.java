/*
 * Drives one list that mixes ordinary book rows with assistant tip cards, choosing a layout per
 * row from the row's Book fields. getItemViewType sorts each Book into one of six types, and
 * getView inflates or recycles the matching layout through a tag holder, then rebinds data and
 * click listeners. Tip buttons either open other screens or start TipsReomveTask with the shared
 * mBookList, this adapter and the row position. The daily-question button fetches data on a worker
 * thread that reports back through mHandler. OperateBookTask posts a drift-status change and
 * writes the server's new status back into the matching Book before refreshing the list.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.activity.BookCashActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookSearchActivity;
import com.renvarel.piaoshu.bookdrift.activity.OthersInfoActivity;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.thread.TipsReomveTask;
import com.renvarel.piaoshu.bookdrift.view.CircleImageView;
import com.renvarel.piaoshu.chatmain.activity.AboutSmsActivity;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.MessageDialog.onDialogBtnPosClick;
import com.renvarel.piaoshu.common.imageloader.ImageLoader;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.daysentence.activity.DailyDetailActivity;
import com.renvarel.piaoshu.daysentence.activity.DailyMainActivity;
import com.renvarel.piaoshu.daysentence.model.DayDetail;
import com.renvarel.piaoshu.daysentence.utils.DayDetailRunnable;
import com.renvarel.piaoshu.expertshare.activity.ShowBigImageV2;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookOutBorrowAdapter extends BaseAdapter
{

	/**
	 * Used to inflate rows, load images, show toasts and start activities, so it must be able to
	 * launch activities.
	 */
	Context context;

	/**
	 * Held by reference, not copied: TipsReomveTask and OperateBookTask receive or mutate this
	 * same list, so changes from them appear on the next refresh.
	 */
	List<Book> mBookList;

	ImageLoader mImageLoader;

	DecimalFormat mDecimalFormat;
	
	/**
	 * Holds the last DayDetail delivered to mHandler; rewritten on every such message.
	 */
	private DayDetail daydetail;
	
	private Intent intent;
	
	/**
	 * Row type ids must stay in the range 0 to getViewTypeCount() - 1, because ListView uses them
	 * to index its recycled views. Tip card ids are also sent as strings to TipsReomveTask.
	 */
	private static final int BOOK_LIST = 0;
	private static final int DAILIY_QUESTION = 1;
	private static final int MESSAGE_REMIND = 2;
	private static final int EDU_SYSTEM = 3;
	private static final int CHAT_GUIDE = 4;
	private static final int TIPS_SEARCH = 5;
	/**
	 * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
	 * that builds the adapter. The adapter must therefore be constructed on a thread with a
	 * Looper, normally the UI thread. Message 1 carries a DayDetail; message 6 carries nothing and
	 * only shows the no-question toast.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what)
			{
			case 1:
				daydetail =(DayDetail) msg.obj;
				if (daydetail!=null) 
				{
					// An is_select of "0" opens the detail screen. Any other value, including
					// null, opens the main daily screen with the chosen option and the whole
					// detail as extras.
					if ("0".equals(daydetail.getIs_select())) {
						intent = new Intent(context, DailyDetailActivity.class);
					}
					else
					{
						intent = new Intent(context, DailyMainActivity.class);
						intent.putExtra("answer", daydetail.getSelect_option());
						intent.putExtra("daydetail", daydetail);
					}
					
					context.startActivity(intent);
				}
				else
				{
					// A null DayDetail in message 1 gets the same toast as message 6: no question
					// is available, so the daily question screen cannot open.
					ToastUtil.showShort(context, "暂时没有题目,无法跳转至每日一题");
				}
				break;
			case 6:
				ToastUtil.showShort(context, "暂时没有题目,无法跳转至每日一题");
				break;
			}
		};
	};
	


	/**
	 * The list is kept as given, and getCount calls size() on it, so it must not be null.
	 */
	public BookOutBorrowAdapter(Context context, List<Book> goodsList)
	{
		this.context = context;
		mBookList = goodsList;
		mImageLoader = new ImageLoader(context, "supermarket");
		mDecimalFormat = new DecimalFormat("##0.0");
	}

	@Override
	public int getCount()
	{
		return mBookList.size();
	}

	@Override
	public Book getItem(int position)
	{
		return mBookList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so ids shift when items are removed.
		return position;
	}


	/**
	 * Tip types apply only when is_tips is 1. For example, is_tips 1 with push_msg_type 3 gives
	 * EDU_SYSTEM (3); is_tips 1 with push_msg_type 7 falls back to BOOK_LIST; is_tips 0 gives
	 * BOOK_LIST whatever push_msg_type holds.
	 */
	@Override
	public int getItemViewType(int position) {
		Book book = getItem(position);
		int tips = book.getIs_tips();
		int result;
		if (tips==1) 
		{
			int push_msg_type = book.getPush_msg_type();
			switch (push_msg_type) {
			case 1:
				result = DAILIY_QUESTION;
				break;
			case 2:
				result = MESSAGE_REMIND;
				break;
			case 3:
				result = EDU_SYSTEM;
				break;
			case 4:
				result = CHAT_GUIDE;
				break;
			case 5:
				result = TIPS_SEARCH;
				break;
			default:
				result = BOOK_LIST;
				break;
			}
		}
		else
			result = BOOK_LIST;
		return result;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct type ids, 0 through 5 here.
		return 6;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
			// Because types come from getItemViewType, a recycled convertView always comes from a
			// row of the same type. That is why its tag can be cast to ViewHolder or TipsCard
			// without checking.
			final int cur_type = getItemViewType(position);
		 if (cur_type == BOOK_LIST)
		 {
			ViewHolder viewHolder;
			if ( convertView ==null)
			{
				viewHolder = new ViewHolder();
				// Inflated without a parent, so the item layout's root layout params are not
				// applied.
				convertView = LayoutInflater.from(context).inflate(R.layout.book_out_borrow_list_item, null,false);
				viewHolder.tv_book_name = (TextView) convertView.findViewById(R.id.tv_book_item_name);
				viewHolder.tv_book_author  = (TextView) convertView.findViewById(R.id.tv_book_item_author);
				viewHolder.tv_drift_scope  = (TextView) convertView.findViewById(R.id.tv_book_item_schooldistrict);
				viewHolder.tv_drift_status   = (TextView) convertView.findViewById(R.id.tv_book_item_status);
				viewHolder.iv_supermarket_menu_item_goods_ = convertView.findViewById(R.id.iv_supermarket_menu_item_goods_);
				viewHolder.iv_book_image  = (ImageView) convertView.findViewById(R.id.iv_book_hot_item_image);
				viewHolder.tv_time_length = (TextView) convertView.findViewById(R.id.tv_book_item_time_length);
				viewHolder.iv_user_avatar = (ImageView) convertView.findViewById(R.id.iv_book_item_user_avatar);
				viewHolder.ly_book_item_userinfo = (LinearLayout) convertView.findViewById(R.id.ly_book_item_userinfo);
				viewHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_book_item_user_name);
				viewHolder.tv_user_school = (TextView) convertView.findViewById(R.id.tv_book_item_user_school);
				convertView.setTag(viewHolder);
				
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final Book goods =  getItem(position);
			viewHolder.tv_book_name.setText(goods.getBookName());
			viewHolder.tv_book_author.setText(goods.getBookAuthor()+" ｜ "+goods.getBookPublisher());
			viewHolder.tv_drift_scope.setText("漂流范围:"+goods.getDriftScope());
			viewHolder.tv_time_length.setText(goods.getTimeLength()+"天");
			viewHolder.tv_user_name.setText(goods.getUserName());
			viewHolder.tv_user_school.setText(goods.getSchoolDistrict());
			// When there is no avatar URL, the pending Picasso request is cancelled first.
			// Otherwise an earlier load for a recycled row could finish later and replace the
			// default avatar.
			if (goods.getUser_avatar()!=null&&!"".equals(goods.getUser_avatar())) {
				Picasso.with(context).load(goods.getUser_avatar()).into(viewHolder.iv_user_avatar);
			}
			else
			{
				Picasso.with(context).cancelRequest(viewHolder.iv_user_avatar);
				viewHolder.iv_user_avatar.setImageResource(R.drawable.default_avatar);
			}
			goods.getFeeType();
			int drift_status = goods.getDriftStatus();
			// Status 1 shows 可借 and statuses 2 to 4 show 可预约. Any other value clears the text.
			switch (drift_status) {
			case 1:
					viewHolder.tv_drift_status.setText("可借");
				
				break;
			case 2:
			case 3:
			case 4:
					viewHolder.tv_drift_status.setText("可预约");
				break;

			default:
				viewHolder.tv_drift_status.setText("");
				break;
			}
			
			
			final String img_url = goods.getBookImageURL();
			if (img_url!=null&&!"".equals(img_url)) {
				Picasso.with(context).load(img_url).placeholder(R.drawable.book_default).error(R.drawable.book_default).into(viewHolder.iv_book_image);
			}
			else
			{
				Picasso.with(context).cancelRequest(viewHolder.iv_book_image);
				viewHolder.iv_book_image.setImageResource(R.drawable.book_default);
			}
			// Listeners are replaced on every bind so that they capture this row's image URL and
			// Book rather than a recycled row's.
			viewHolder.iv_supermarket_menu_item_goods_.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					 Intent intent = new Intent(context, ShowBigImageV2.class);
					 intent.putExtra("url", img_url);
					 context.startActivity(intent);
				}
			});
			viewHolder.ly_book_item_userinfo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent= new Intent(context, OthersInfoActivity.class);
					// Reads the user_no and user_name fields directly, not through getters.
					intent.putExtra("user_no", goods.user_no);
					intent.putExtra("user_nick", goods.user_name);
					context.startActivity(intent);
				}
			});
		 }
		 else
		 {
			 /** 小助手的提示卡片 */
			 TipsCard tipsCard;
			if (convertView==null)
			{
				tipsCard = new TipsCard();
				convertView = LayoutInflater.from(context).inflate(R.layout.tips_daily_question, null, false);
				tipsCard.tips_avatar=(CircleImageView) convertView.findViewById(R.id.tips_avatar);
				tipsCard.tips_close=(ImageView) convertView.findViewById(R.id.tips_close);
				tipsCard.tips_content=(TextView) convertView.findViewById(R.id.tips_content);	
				tipsCard.tips_neg_btn=(Button) convertView.findViewById(R.id.tips_neg_btn);	
				tipsCard.tips_pos_btn=(Button) convertView.findViewById(R.id.tips_pos_btn);	
				tipsCard.tips_has_read=(Button) convertView.findViewById(R.id.tips_has_read);	
				tipsCard.tips_both_btn=(LinearLayout) convertView.findViewById(R.id.tips_both_btn);	
				tipsCard.tips_user_name=(TextView) convertView.findViewById(R.id.tips_user_name);	
				convertView.setTag(tipsCard);
			}else {
				tipsCard=(TipsCard) convertView.getTag();
			}
			 // The same Book list backs tip cards; their text and avatar come from the tips_* and
			 // push_msg_* fields.
			 final Book tips =   getItem(position);
			 String tips_avatar =tips.getTips_avatar();
			 String tips_user_name =tips.getTips_user_name();
			 String push_msg_content = tips.getPush_msg_content();
			 tips.getPush_msg_type();
			 final String user_no =tips.getUserNo();
			 if (tips_avatar!=null&&!"".equals(tips_avatar))
			 {
				Picasso.with(context).load(tips_avatar).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(tipsCard.tips_avatar);
			 }
			 else
			 {
				Picasso.with(context).cancelRequest(tipsCard.tips_avatar);
				tipsCard.tips_avatar.setImageResource(R.drawable.default_avatar);
			 }
			 tipsCard.tips_user_name.setText(tips_user_name);
			 // Each '|' in the push content becomes a line break. The content must be non-null
			 // here.
			 String coontent = push_msg_content.replace("|", "\n");
			 tipsCard.tips_content.setText(coontent);
			 tipsCard.tips_close.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The close icon removes the card through TipsReomveTask, sending the user
						// number and this card's type id. position is the value captured when the
						// row was bound.
						new TipsReomveTask(mBookList, BookOutBorrowAdapter.this,context, position).execute(new String[]{user_no,String.valueOf(cur_type)});
					}
				});
				// Each tip type sets its own button labels and actions. Only EDU_SYSTEM and
				// CHAT_GUIDE change the visibility of the button row.
				switch (cur_type) {
				case DAILIY_QUESTION:
					tipsCard.tips_neg_btn.setText("不感兴趣");
					tipsCard.tips_pos_btn.setText("去看看");
					tipsCard.tips_pos_btn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The fetch runs off the UI thread. Its result arrives at mHandler,
							// which opens the matching daily screen or shows a toast.
							new Thread(new DayDetailRunnable(context, mHandler, HXSDKHelper.getInstance().getHXId())).start();
						}
					});
					tipsCard.tips_neg_btn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The negative button dismisses the card the same way the close icon
							// does, passing DAILIY_QUESTION as the type.
							new TipsReomveTask(mBookList, BookOutBorrowAdapter.this,context, position).execute(new String[]{user_no,String.valueOf(DAILIY_QUESTION)});
						}
					});
					break;
				case MESSAGE_REMIND:
					tipsCard.tips_neg_btn.setText("不感兴趣");
					// The positive button opens the SMS help screen.
					tipsCard.tips_pos_btn.setText("怎么用");
					tipsCard.tips_pos_btn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							 Intent opernAboutSMS = new Intent(context, AboutSmsActivity.class);
							 context.startActivity(opernAboutSMS);
						}
					});
					tipsCard.tips_neg_btn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new TipsReomveTask(mBookList, BookOutBorrowAdapter.this,context, position).execute(new String[]{user_no,String.valueOf(MESSAGE_REMIND)});
						}
					});
					break;
				case EDU_SYSTEM:
					// These cards show a single read button in place of the two-button row, and
					// pressing it removes the card.
					tipsCard.tips_both_btn.setVisibility(View.GONE);
					tipsCard.tips_has_read.setVisibility(View.VISIBLE);
					tipsCard.tips_has_read.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new TipsReomveTask(mBookList, BookOutBorrowAdapter.this,context, position).execute(new String[]{user_no,String.valueOf(EDU_SYSTEM)});
						}
					});

					break;
				case CHAT_GUIDE:
					tipsCard.tips_both_btn.setVisibility(View.GONE);
					tipsCard.tips_has_read.setVisibility(View.VISIBLE);
					tipsCard.tips_has_read.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new TipsReomveTask(mBookList, BookOutBorrowAdapter.this,context, position).execute(new String[]{user_no,String.valueOf(CHAT_GUIDE)});
						}
					});
					break;
				case TIPS_SEARCH:
					// The negative button closes the card; the positive button opens book search.
					tipsCard.tips_neg_btn.setText("关闭");
					tipsCard.tips_pos_btn.setText("搜一下");
					tipsCard.tips_pos_btn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							 Intent openSearch  = new Intent(context, BookSearchActivity.class);
							 context.startActivity(openSearch);
						}
					});
					tipsCard.tips_neg_btn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new TipsReomveTask(mBookList, BookOutBorrowAdapter.this,context, position).execute(new String[]{user_no,String.valueOf(TIPS_SEARCH)});
						}
					});
					break;

				default:
					break;
				}

		 }
	
			
		return convertView;
	}

	
	/** 操作图书漂流状态的AsyncTask */
	private class OperateBookTask extends AsyncTask<String, String, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params)
		{

			String user_no = params[0];
			String bp_id = params[1];
			String drift_status = params[2];
			HttpUtil httputil = new HttpUtil();
			return httputil.requestByPostEncode(new String[]
			{ 
				"user_no","bp_id","drift_status"
			}, new String[]
			{
				user_no,bp_id,drift_status
			},
				"https://books-service.example/app1/index.php/book_c/book_operateProductV3");

		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// An empty reply, or one without the text "status", is treated as a failure.
			if(!result.equals("") && result.indexOf("status") != -1)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(result);
					if ("RIGHT".equals(jsonObject.getString("status")))
					{
						// On RIGHT, the first Book whose ID equals the returned bp_id takes the
						// returned drift_status. The list is refreshed only when a match is found;
						// otherwise the raw reply is shown.
						boolean flag = false;
						for (int i = 0; i < mBookList.size(); i++)
						{
							if (mBookList.get(i).getBookID().equals(jsonObject.getString("bp_id")))
							{
								
								mBookList.get(i).setDriftStatus(jsonObject.getInt("drift_status"));
								flag = true;
								break;
							}
						}
						if (flag)
						{
							BookOutBorrowAdapter.this.notifyDataSetChanged();
							Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
						}
						else
							Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
					}
					else if ("INVALID".equals(jsonObject.getString("status")))
					{
						// INVALID, NOTCURRENCY and NOTCASH each get their own message. Any other
						// status value produces no feedback.
						Toast.makeText(context, "操作无效", Toast.LENGTH_SHORT).show();
					}
					else if ("NOTCURRENCY".equals(jsonObject.getString("status")))
					{
						ToastUtil.showLong(context, "您的书币不够哦，赶快发布几本书吧~");
					}
					else if ("NOTCASH".equals(jsonObject.getString("status")))
					{
						// Offers to open the cash screen when the wallet balance is too low.
						final MessageDialog dialog = new MessageDialog(context);
						dialog.setDialogMessage("您的钱包余额不足，是否前往充值？");
						dialog.setDialogPosClick(new onDialogBtnPosClick()
						{
							public void onClick()
							{
								context.startActivity(new Intent(context, BookCashActivity.class));
							}
						});
						dialog.setDialogTitle("提示");
						dialog.showDialog();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT).show();
				}
			}
			else 
			{
				Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 图书列表项的ViewHolder类
	 * 
	 */
	private class ViewHolder
	{

		TextView tv_book_name;
		TextView tv_book_author;
		TextView tv_drift_scope;
		TextView tv_drift_status;
		View iv_book_image_;
		View iv_supermarket_menu_item_goods_;
		ImageView iv_book_image;
		TextView tv_time_length;
		ImageView iv_user_avatar;
		LinearLayout ly_book_item_userinfo;
		TextView tv_user_name;
		TextView tv_user_school;
	}

	/**
	 * Caches a tip card's child views the same way, so recycled tip rows skip the findViewById
	 * calls.
	 */
	private class TipsCard
	{
		TextView tips_user_name;
		CircleImageView tips_avatar;
		ImageView tips_close;
		TextView tips_content;
		Button tips_neg_btn;
		Button tips_pos_btn;
		Button tips_has_read;
		LinearLayout tips_both_btn;
	}

}
