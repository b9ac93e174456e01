/*
 * Feeds a ListView with a mixed list of Book entries: ordinary borrow-request rows and tip cards,
 * told apart for each item by getItemViewType from is_tips and push_msg_type. getView picks one of
 * two layouts by that type and reuses convertView through a ViewHolder or TipsCard kept in the
 * view's tag. Tip buttons do one of three things: open another activity, start a background
 * DayDetailRunnable whose reply arrives in mHandler, or pass the shared mBookList, this adapter
 * and the row position to TipsReomveTask. mHandler writes each reply into the intent and daydetail
 * fields before starting the chosen activity.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.activity.BookSearchActivity;
import com.renvarel.piaoshu.bookdrift.activity.OthersInfoActivity;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.thread.TipsReomveTask;
import com.renvarel.piaoshu.bookdrift.view.CircleImageView;
import com.renvarel.piaoshu.chatmain.activity.AboutSmsActivity;
import com.renvarel.piaoshu.common.imageloader.ImageLoader;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.daysentence.activity.DailyDetailActivity;
import com.renvarel.piaoshu.daysentence.activity.DailyMainActivity;
import com.renvarel.piaoshu.daysentence.model.DayDetail;
import com.renvarel.piaoshu.daysentence.utils.DayDetailRunnable;
import com.renvarel.piaoshu.expertshare.activity.ShowBigImageV2;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class BookInBorrowAdapter extends BaseAdapter{
	ImageLoader mImageLoader;
	Context context;
	/**
	 * Backing list read by getCount, getItem and getView; the same reference is handed to every
	 * TipsReomveTask created below.
	 */
	List<Book> mBookList;
	
	DecimalFormat mDecimalFormat;
	
	/**
	 * View type codes; getItemViewType only ever returns one of these six values, 0 to 5, so
	 * ListView can keep a separate recycle pool for each.
	 */
	private static final int BOOK_LIST = 0;
	private static final int DAILIY_QUESTION = 1;
	private static final int MESSAGE_REMIND = 2;
	private static final int EDU_SYSTEM = 3;
	private static final int CHAT_GUIDE = 4;
	private static final int TIPS_SEARCH = 5;
	
	/**
	 * Scratch fields written by mHandler; each DayDetail reply overwrites both.
	 */
	private Intent intent;
	private DayDetail daydetail;

	public BookInBorrowAdapter(Context context, List<Book> goodsList) {
		this.context=context;
		this.mBookList=goodsList;
		this.mImageLoader=new ImageLoader(context, "supermarket");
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
		return position;
	}
	
	@Override
	public int getItemViewType(int position) { 
		int cur_type = BOOK_LIST; 
		Book book = getItem(position); 
		int tips = book.getIs_tips();
		if(tips == 1){ 
			int push_msg_type = book.getPush_msg_type(); 
			switch (push_msg_type) { 
				case 1: 
					cur_type = DAILIY_QUESTION; //每日一题
					break; 
				case 2: 
					cur_type = MESSAGE_REMIND; //消息提醒
					break; 
				case 3: 
					cur_type = EDU_SYSTEM; //教育体系
					break; 
				case 4: 
					cur_type = CHAT_GUIDE; //聊天导引
					break; 
				case 5: 
					cur_type = TIPS_SEARCH; //搜索框导引
					break; 
				default: 
					cur_type = BOOK_LIST; 
				}
		}else{
			cur_type = BOOK_LIST;
		}
		return cur_type;
	}

	@Override 
	public int getViewTypeCount() { 
		// Must exceed the largest code getItemViewType can return (5), since ListView indexes its
		// recycler by type.
		return 6; 
	} 
	
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs the adapter; the worker started from the daily question card posts its result
	 * here.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// A DayDetail reply: is_select "0" opens the detail screen with no extras, while any
			// other value opens the main daily screen carrying the selected option and the whole
			// DayDetail. A null object only shows a toast.
			case 1:
				daydetail = (DayDetail) msg.obj;
				if (daydetail != null) {
					if ("0".equals(daydetail.getIs_select())) {
						intent = new Intent(context, DailyDetailActivity.class);
					} else {
						intent = new Intent(context, DailyMainActivity.class);
						intent.putExtra("answer", daydetail.getSelect_option());
						intent.putExtra("daydetail", daydetail);
					}
					context.startActivity(intent);
				} else {
					ToastUtil.showShort(context, "暂时没有题目,无法跳转至每日一题");
				}
				break;
			// Code 6 shows the same toast as a null reply.
			case 6:
				ToastUtil.showShort(context, "暂时没有题目,无法跳转至每日一题");
				break;
			default:
				break;
			}
		};
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Because the layout is chosen from this type, the convertView ListView passes in was
		// inflated for the same type, so its tag holds the matching holder class.
		int cur_type = getItemViewType(position);
		//DAILIY_QUESTION 每日一题
		//MESSAGE_REMIND 消息提醒
		//EDU_SYSTEM 教育提示
		if(cur_type == BOOK_LIST){
			final ViewHolder viewHolder;
			// First use of a row: inflate without a parent and cache the child lookups in the tag,
			// so later binds skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.book_in_borrow_list_item,null,false);
				viewHolder.tv_book_name=(TextView)convertView.findViewById(R.id.tv_book_item_name);
				viewHolder.tv_book_author=(TextView)convertView.findViewById(R.id.tv_book_item_author);
				viewHolder.tv_user_name=(TextView)convertView.findViewById(R.id.tv_book_item_user_name);
				viewHolder.iv_user_avatar=(ImageView) convertView.findViewById(R.id.iv_book_item_user_avatar);
				viewHolder.ly_book_item_userinfo=(LinearLayout) convertView.findViewById(R.id.ly_book_item_userinfo);
				viewHolder.tv_user_name=(TextView)convertView.findViewById(R.id.tv_book_item_user_name);
				viewHolder.tv_user_school=(TextView)convertView.findViewById(R.id.tv_book_item_user_school);
				viewHolder.tv_drift_scope=(TextView)convertView.findViewById(R.id.tv_book_item_schooldistrict);
				viewHolder.iv_book_image=(ImageView)convertView.findViewById(R.id.iv_book_hot_item_image);
				viewHolder.iv_book_image_=convertView.findViewById(R.id.iv_supermarket_menu_item_goods_);
				viewHolder.tv_req_detail=(TextView)convertView.findViewById(R.id.req_day_or_price);
				viewHolder.tv_book_item_drift_time=(TextView)convertView.findViewById(R.id.tv_book_item_drift_time);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			
			final Book goods=getItem(position);
			
			viewHolder.tv_book_name.setText(goods.getBookName());
			// Author and publisher share one line, e.g. author A and publisher P show as "A ｜ P";
			// a timeLength of 30 shows as "30天".
			viewHolder.tv_book_author.setText(goods.getBookAuthor()+" ｜ "+goods.getBookPublisher());
			viewHolder.tv_drift_scope.setText("求漂范围: "+goods.getDriftScope());
			viewHolder.tv_req_detail.setText(goods.getTimeLength()+"天");
			viewHolder.tv_user_name.setText(goods.getUserName());
			viewHolder.tv_user_school.setText(goods.getSchoolDistrict());
			viewHolder.tv_book_item_drift_time.setText("求漂时间:");

			// With no avatar URL the image view shows the default avatar.
			if(goods.getUser_avatar() != null && !"".equals(goods.getUser_avatar())){
				Picasso.with(context).load(goods.getUser_avatar()).into(viewHolder.iv_user_avatar);
			}else{
				Picasso.with(context).cancelRequest(viewHolder.iv_user_avatar);
				viewHolder.iv_user_avatar.setImageResource(R.drawable.default_avatar);
			}
			
			int drift_status=goods.getDriftStatus();
			
			switch (drift_status) {
			default:
				// Final so the big-image listener opens the URL this row was bound with, even when
				// it is null or empty.
				final String img_url=goods.getBookImageURL();
				if(img_url != null && !"".equals(img_url)){
					// The placeholder shows while loading, and the same book_default image is used
					// on error.
					Picasso.with(context).load(img_url).placeholder(R.drawable.book_default).error(R.drawable.book_default).into(viewHolder.iv_book_image);
				}else{
					// Cancelling before setting the default stops a load started for the previous
					// item of a recycled row from replacing the default later.
					Picasso.with(context).cancelRequest(viewHolder.iv_book_image);
					viewHolder.iv_book_image.setImageResource(R.drawable.book_default);
				}
				// Listeners are reassigned on every bind, so a recycled row never keeps the
				// previous book's URL or user.
				viewHolder.iv_book_image_.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context,ShowBigImageV2.class);
						intent.putExtra("url", img_url);
						context.startActivity(intent);
					}
				});
				
				viewHolder.ly_book_item_userinfo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context,OthersInfoActivity.class);
						intent.putExtra("user_no", goods.user_no);
						intent.putExtra("user_nick", goods.user_name);
						context.startActivity(intent);
					}
				});
				break;
			}
		} else{ //每日一题、消息提示、教育体系
			TipsCard tipsCard;
			if(convertView==null) {
				tipsCard = new TipsCard();
				// All five tip types share the tips_daily_question layout; they differ only in the
				// texts, visibility and listeners set below.
				convertView=LayoutInflater.from(context).inflate(R.layout.tips_daily_question,null,false);
				tipsCard.tips_avatar=(CircleImageView)convertView.findViewById(R.id.tips_avatar);
				tipsCard.tips_close=(ImageView)convertView.findViewById(R.id.tips_close);
				tipsCard.tips_content=(TextView)convertView.findViewById(R.id.tips_content);
				tipsCard.tips_neg_btn=(Button)convertView.findViewById(R.id.tips_neg_btn);
				tipsCard.tips_pos_btn=(Button)convertView.findViewById(R.id.tips_pos_btn);
				tipsCard.tips_has_read=(Button)convertView.findViewById(R.id.tips_has_read);
				tipsCard.tips_both_btn=(LinearLayout)convertView.findViewById(R.id.tips_both_btn);
				tipsCard.tips_user_name=(TextView)convertView.findViewById(R.id.tips_user_name);
				convertView.setTag(tipsCard);
			}else{
				tipsCard=(TipsCard)convertView.getTag();
			}
			
			final Book tips=getItem(position);
			
			String tips_avatar = tips.getTips_avatar();
			String tips_user_name = tips.getTips_user_name();
			String push_msg_content = tips.getPush_msg_content();
			tips.getPush_msg_type();
			final String user_no = tips.getUserNo();
			
			if(tips_avatar != null && !"".equals(tips_avatar)){
				// Same recycling rule as book rows: a real URL loads with default_avatar as
				// placeholder and error image, otherwise any pending load is cancelled first.
				Picasso.with(context).load(tips_avatar).placeholder(R.drawable.default_avatar).error(R.drawable.default_avatar).into(tipsCard.tips_avatar);
			}else{
				Picasso.with(context).cancelRequest(tipsCard.tips_avatar);
				tipsCard.tips_avatar.setImageResource(R.drawable.default_avatar);
			}
			
			tipsCard.tips_user_name.setText(tips_user_name);
			// Each "|" in the pushed text becomes a line break, so "A|B" shows on two lines.
			String coontent = push_msg_content.replace("|", "\n");
			tipsCard.tips_content.setText(coontent);
			
			// Default dismiss action, which sends type "1"; the DAILIY_QUESTION, MESSAGE_REMIND
			// and TIPS_SEARCH branches replace it with one that sends their own type code.
			tipsCard.tips_neg_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new TipsReomveTask(mBookList,BookInBorrowAdapter.this,context,position).execute(user_no,String.valueOf(1));
				}
			});
			
			switch (cur_type) {
			case DAILIY_QUESTION:
				tipsCard.tips_neg_btn.setText("不感兴趣");
				tipsCard.tips_pos_btn.setText("去看看");
				tipsCard.tips_pos_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The fetch runs off the UI thread, and its result reaches the user only
						// through mHandler, which opens a daily screen or shows a toast.
						new Thread(new DayDetailRunnable(context, mHandler, HXSDKHelper.getInstance().getHXId())).start();
					}
				});
				tipsCard.tips_neg_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Each dismiss sends the user number and the card's type code as strings,
						// here "1", together with the list, this adapter and the position captured
						// at bind time.
						new TipsReomveTask(mBookList,BookInBorrowAdapter.this,context,position).execute(user_no,String.valueOf(DAILIY_QUESTION));		
					}
				});
				break;
			case MESSAGE_REMIND:
				tipsCard.tips_neg_btn.setText("不感兴趣");
				tipsCard.tips_pos_btn.setText("怎么用");
				tipsCard.tips_pos_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent opernAboutSMS=new Intent(context,AboutSmsActivity.class);
						context.startActivity(opernAboutSMS);
					}
				});
				tipsCard.tips_neg_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new TipsReomveTask(mBookList,BookInBorrowAdapter.this,context,position).execute(user_no,String.valueOf(MESSAGE_REMIND));
					}
				});
				break;
			case EDU_SYSTEM:
				// These cards show a single has-read button instead of the button pair. Other
				// types keep the layout's own visibility, because a row is only reused for the
				// same view type.
				tipsCard.tips_both_btn.setVisibility(View.GONE);
				tipsCard.tips_has_read.setVisibility(View.VISIBLE);
				tipsCard.tips_has_read.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new TipsReomveTask(mBookList,BookInBorrowAdapter.this,context,position).execute(user_no,String.valueOf(EDU_SYSTEM));
					}
				});
				break;
			case CHAT_GUIDE:
				tipsCard.tips_both_btn.setVisibility(View.GONE);
				tipsCard.tips_has_read.setVisibility(View.VISIBLE);
				tipsCard.tips_has_read.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new TipsReomveTask(mBookList,BookInBorrowAdapter.this,context,position).execute(user_no,String.valueOf(CHAT_GUIDE));
					}
				});
				break;
			case TIPS_SEARCH:
				tipsCard.tips_neg_btn.setText("关闭");
				tipsCard.tips_pos_btn.setText("搜一下");
				tipsCard.tips_pos_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent openSearch=new Intent(context,BookSearchActivity.class);
						context.startActivity(openSearch);
					}
				});
				tipsCard.tips_neg_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						new TipsReomveTask(mBookList,BookInBorrowAdapter.this,context,position).execute(user_no,String.valueOf(TIPS_SEARCH));
					}
				});
				break;
			default:
				break;
			}
		}
		return convertView;
	}


	/**
	 * Child views of a tip card row, looked up once at inflation and stored as the row's tag.
	 */
	private class TipsCard{
		public CircleImageView tips_avatar;
		public TextView tips_user_name;
		public ImageView tips_close;
		public TextView tips_content;
		public Button tips_neg_btn;
		public Button tips_pos_btn;
		public Button tips_has_read;
		public LinearLayout tips_both_btn;
	}
	
	/**
	 * Child views of a book row, filled once on inflation and read back from the tag on reuse.
	 */
	private class ViewHolder{
		public TextView tv_book_name;
		public TextView tv_book_author;
		public TextView tv_user_name;
		public TextView tv_user_school;
		public ImageView iv_user_avatar;
		public ImageView iv_book_image;
		public TextView tv_drift_scope;
		View iv_book_image_;
		public TextView tv_req_detail;
		public TextView tv_book_item_drift_time;
		public LinearLayout ly_book_item_userinfo;
	}
}
