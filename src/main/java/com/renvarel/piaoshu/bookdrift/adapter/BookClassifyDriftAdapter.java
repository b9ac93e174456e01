/*
 * Feeds a ListView with two kinds of rows from one shared list of Book items: tip cards (items
 * whose is_tips is 1) and book listings for lending, selling, borrow requests and buy requests.
 * getItemViewType maps each item to one of nine type ids, and getViewTypeCount reserves room for
 * ids up to 14. getView branches on the same id to inflate and fill either a TipsCard or a
 * ViewHolder layout. Because the list recycles rows per view type, a reused convertView carries
 * the holder of its own type. Tip buttons hand this same data list, the adapter and the row
 * position to TipsReomveTask, and other clicks start activities through context.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.activity.BookSearchActivity;
import com.renvarel.piaoshu.bookdrift.activity.OthersInfoActivity;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.thread.TipsReomveTask;
import com.renvarel.piaoshu.bookdrift.view.CircleImageView;
import com.renvarel.piaoshu.chatmain.activity.AboutSmsActivity;
import com.renvarel.piaoshu.daysentence.utils.DayDetailRunnable;
import com.renvarel.piaoshu.expertshare.activity.ShowBigImageV2;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class BookClassifyDriftAdapter extends BaseAdapter implements OnClickListener {

    /**
     * Book row type ids 0 to 3 come from the item's bookType (0 offered, 1 requested) and feeType
     * (0 borrow, 1 buy) pairs in getItemViewType. They must stay below getViewTypeCount.
     */
    private final int TYPE_OUT_BORROW = 0; // 借出类型
    private final int TYPE_OUT_BUY = 1; // 出售类型
    private final int TYPE_IN_BORROW = 2; // 求借书类型
    private final int TYPE_IN_BUY = 3; // 求购书类型

    
    /**
     * Tip row type ids start at 10 so they never collide with the book ids 0 to 3. getItemViewType
     * picks one from push_msg_type 1 to 5, in this order. The same value is sent to TipsReomveTask
     * as the tip type.
     */
    private final int TIPS_DAILIY_QUESTION = 10; 
    private final int TIPS_MESSAGE_REMIND = 11; 
    private final int TIPS_EDU_SYSTEM = 12;  
    private final int TIPS_CHAT_GUIDE = 13;
    private final int TIPS_SEARCH = 14;
    
    /**
     * The same list reference is passed to every TipsReomveTask, so that task and this adapter
     * work on one list.
     */
    private List<Book> data;
    private Context context;
    /**
     * The pattern "##0.0" keeps exactly one decimal and at least one integer digit. For example, 5
     * formats as "5.0" and 12.34 as "12.3".
     */
    private DecimalFormat mDecimalFormat;
    /**
     * Handed to each DayDetailRunnable started from the daily question tip.
     */
    private Handler mHandler;
    public BookClassifyDriftAdapter(Handler handler,Context context, List<Book> data) {
        mHandler = handler;
        this.context = context;
        this.data = data;
        mDecimalFormat = new DecimalFormat("##0.0");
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
        // The id is only the position, so ids are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Book book = (Book) getItem(position);
        int book_type = book.getBookType();
        int fee_type = book.getFeeType();

        // Starts at TYPE_OUT_BORROW, so any combination not matched below keeps 0. That includes a
        // tip whose push_msg_type is outside 1 to 5, or a bookType or feeType other than 0 and 1.
        int type = TYPE_OUT_BORROW;
        // Tip items are checked first, so their bookType and feeType are ignored. Example: is_tips
        // 1 with push_msg_type 3 gives 12. is_tips 0 with bookType 1 and feeType 0 gives 2.
        if (book.getIs_tips() == 1) {
            int push_type = book.getPush_msg_type();
            switch (push_type) {
            case 1:
                type = TIPS_DAILIY_QUESTION;
                break;
            case 2:
                type = TIPS_MESSAGE_REMIND;
                break;
            case 3:
                type = TIPS_EDU_SYSTEM;
                break;
            case 4:
                type = TIPS_CHAT_GUIDE;
                break;
            case 5:
                // TIPS_SEARCH is reached only for push type 5. Falling into default changes
                // nothing.
                type = TIPS_SEARCH;
            default:
                break;
            }

        }else if (book_type == 0 && fee_type == 0) {
            type = TYPE_OUT_BORROW;
        } else if (book_type == 0 && fee_type == 1) {
            type = TYPE_OUT_BUY;
        } else if (book_type == 1 && fee_type == 0) {
            type = TYPE_IN_BORROW;
        } else if (book_type == 1 && fee_type == 1) {
            type = TYPE_IN_BUY;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() { 
        // view types range up to TIPS_SEARCH, so the count must exceed it
        return TIPS_SEARCH + 1;
    }

    /**
     * Holds the views of a tip card row. It is stored as the row's tag, so a recycled tip row
     * skips the findViewById lookups.
     */
    class TipsCard {
        CircleImageView tips_avatar;
        ImageView tips_close;
        TextView tips_user_name;
        TextView tips_content;
        Button tips_neg_btn;
        Button tips_pos_btn;
        Button tips_has_read;
        LinearLayout tips_both_btn;

    }

    /**
     * Holds the views of a book row. A single layout contains the info blocks for all four book
     * types, and getView shows one block and hides the other three.
     */
    class ViewHolder {
        public TextView tv_book_name;
        public TextView tv_book_author;
        public TextView tv_book_item_time_length;
        public TextView tv_user_name, tv_user_school;

        public TextView tv_req_detail;
        public ImageView item_banner;
        public ImageView iv_user_avatar;
        public ImageView iv_book_image;
        public View iv_book_image_; //用于放大,为图片父容器，利用容易触发事件
        public TextView tv_drift_status,tv_drift_scope,tips_type;
        public LinearLayout  ly_book_item_userinfo;

        public TextView req_buy_price;
        public TextView req_borrow_day;
        public RelativeLayout ll_out_borrow_info;
        public LinearLayout ll_out_buy_info, ll_in_borrow_info,ll_tips,
                ll_in_buy_info;

        public TextView tv_book_item_current_price,
                tv_book_item_origin_price, tv_out_buy_item_status;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Computed once and captured by the click listeners below. Each listener then reports the
        // type this row had when it was bound.
        final int cur_type = getItemViewType(position);

        final Book book = (Book) getItem(position);
        
        //添加小提示
        if(book.getIs_tips()==1){
            TipsCard tipsCard = null;
            // A null convertView means the list has no row of this view type to reuse, so the
            // layout is inflated and its views are looked up once.
            if (convertView == null) {
                tipsCard = new TipsCard();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.tips_daily_question, null, false);
                
                
                tipsCard.tips_avatar = (CircleImageView) convertView.findViewById(R.id.tips_avatar);
                tipsCard.tips_close = (ImageView) convertView.findViewById(R.id.tips_close);
                tipsCard.tips_content = (TextView) convertView.findViewById(R.id.tips_content);
                tipsCard.tips_neg_btn = (Button) convertView.findViewById(R.id.tips_neg_btn);
                tipsCard.tips_pos_btn = (Button) convertView.findViewById(R.id.tips_pos_btn);
                tipsCard.tips_has_read = (Button) convertView.findViewById(R.id.tips_has_read);
                tipsCard.tips_both_btn = (LinearLayout) convertView.findViewById(R.id.tips_both_btn);
                tipsCard.tips_user_name = (TextView) convertView.findViewById(R.id.tips_user_name);
                
                convertView.setTag(tipsCard);
            }else{
                tipsCard = (TipsCard) convertView.getTag();
            }
            
            String  tips_avatar = book.getTips_avatar();
            String  tips_user_name = book.getTips_user_name();
            String  push_msg_content = book.getPush_msg_content();
            int push_msg_type = book.getPush_msg_type();
            // Captured as final so the click listeners below send the owner number of the item
            // bound at this position.
            final String user_no = book.getUserNo();
            // Both null and empty avatar URLs fall back to the default image. Picasso starts no
            // load in that case.
            if(tips_avatar!=null&&!"".equals(tips_avatar)){
                Picasso.with(context)
                .load(tips_avatar)
                .placeholder(R.drawable.default_avatar)
                .error(R.drawable.default_avatar)
                .into(tipsCard.tips_avatar);
            }else{
                // Cancelling matters on a recycled row: an earlier load for another item could
                // otherwise finish later and put that image over the default.
                Picasso.with(context).cancelRequest(tipsCard.tips_avatar);
                tipsCard.tips_avatar.setImageResource(R.drawable.default_avatar);
            }
            
            tipsCard.tips_user_name.setText(tips_user_name);
            // Each "|" in the pushed text becomes a line break. For example, "a|b" shows as two
            // lines.
            String coontent = push_msg_content.replace("|", "\n");
            tipsCard.tips_content.setText(coontent);
            
            // Listeners are set again on every bind because a recycled row must act on the current
            // position and user_no, not on those of the item it last showed.
            tipsCard.tips_close.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    new TipsReomveTask(data,BookClassifyDriftAdapter.this,context,position).execute(new String[]{user_no,String.valueOf(cur_type)});
                }
            });
            
            // The texts and listeners of both buttons are set for each type that uses them, so a
            // reused row of that type never keeps stale handlers.
            switch (cur_type) {
            case TIPS_DAILIY_QUESTION:
                tipsCard.tips_neg_btn.setText("不感兴趣");
                tipsCard.tips_pos_btn.setText("去看看");
                tipsCard.tips_pos_btn.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Runs the daily question request on a new thread, away from the UI
                        // thread. It is given mHandler and the current id from HXSDKHelper.
                        new Thread(new DayDetailRunnable(context,mHandler,HXSDKHelper.getInstance()
                                .getHXId())).start();
                    }
                });
                tipsCard.tips_neg_btn.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        new TipsReomveTask(data,BookClassifyDriftAdapter.this,context,position).execute(new String[]{user_no,String.valueOf(TIPS_DAILIY_QUESTION)});
                    }
                });
                break;
            case TIPS_MESSAGE_REMIND:
                tipsCard.tips_neg_btn.setText("不感兴趣");
                tipsCard.tips_pos_btn.setText("怎么用");
                tipsCard.tips_pos_btn.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent opernAboutSMS = new Intent(context,AboutSmsActivity.class);
                        context.startActivity(opernAboutSMS);
                    }
                });
                tipsCard.tips_neg_btn.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        new TipsReomveTask(data,BookClassifyDriftAdapter.this,context,position).execute(new String[]{user_no,String.valueOf(TIPS_MESSAGE_REMIND)});
                    }
                });
                break;
            case TIPS_EDU_SYSTEM:
                // These two types replace the pair of buttons with the single tips_has_read
                // button.
                tipsCard.tips_both_btn.setVisibility(View.GONE);
                tipsCard.tips_has_read.setVisibility(View.VISIBLE);
                tipsCard.tips_has_read.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        new TipsReomveTask(data,BookClassifyDriftAdapter.this,context,position).execute(new String[]{user_no,String.valueOf(TIPS_EDU_SYSTEM)});
                    }
                });
                break;
            case TIPS_CHAT_GUIDE:
                tipsCard.tips_both_btn.setVisibility(View.GONE);
                tipsCard.tips_has_read.setVisibility(View.VISIBLE);
                tipsCard.tips_has_read.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        new TipsReomveTask(data,BookClassifyDriftAdapter.this,context,position).execute(new String[]{user_no,String.valueOf(TIPS_CHAT_GUIDE)});
                    }
                });
                break;
            case TIPS_SEARCH:
                tipsCard.tips_neg_btn.setText("关闭");
                tipsCard.tips_pos_btn.setText("搜一下");
                tipsCard.tips_pos_btn.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent openSearch = new Intent(context,BookSearchActivity.class);
                        context.startActivity(openSearch);
                    }
                });
                tipsCard.tips_neg_btn.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        new TipsReomveTask(data,BookClassifyDriftAdapter.this,context,position).execute(new String[]{user_no,String.valueOf(TIPS_SEARCH)});
                    }
                });
                break;
            default:
                break;
            }
            
            return convertView;
        }
        
        
        // From here on the row is a book listing. A reused convertView of a book type holds a
        // ViewHolder as its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.book_divide_list_item, null, false);
  
            
            
            viewHolder.tv_book_name = (TextView) convertView
                    .findViewById(R.id.tv_book_item_name);
            viewHolder.tv_book_author = (TextView) convertView
                    .findViewById(R.id.tv_book_item_author);
            viewHolder.tv_user_name = (TextView) convertView
                    .findViewById(R.id.tv_book_item_user_name);
            viewHolder.iv_user_avatar = (ImageView) convertView
                    .findViewById(R.id.iv_book_item_user_avatar);
            viewHolder.ly_book_item_userinfo = (LinearLayout) convertView
                        .findViewById(R.id.ly_book_item_userinfo);
            viewHolder.tv_user_name = (TextView) convertView
                    .findViewById(R.id.tv_book_item_user_name);
            viewHolder.tv_user_school = (TextView) convertView
                    .findViewById(R.id.tv_book_item_user_school);
            viewHolder.tv_drift_scope = (TextView) convertView
                    .findViewById(R.id.tv_book_item_schooldistrict);
            viewHolder.tv_book_item_time_length = (TextView) convertView
                    .findViewById(R.id.tv_book_item_time_length);
            
            viewHolder.tv_drift_status = (TextView) convertView
                    .findViewById(R.id.tv_out_borrow_item_status);
            
            
            viewHolder.iv_book_image = (ImageView) convertView
                    .findViewById(R.id.iv_book_hot_item_image);
            viewHolder.iv_book_image_ = convertView
                    .findViewById(R.id.iv_supermarket_menu_item_goods_);

            viewHolder.tv_req_detail = (TextView) convertView
                    .findViewById(R.id.req_day_or_price);

            viewHolder.ll_out_borrow_info = (RelativeLayout) convertView
                    .findViewById(R.id.ll_out_borrow_info);
            viewHolder.ll_out_buy_info = (LinearLayout) convertView
                    .findViewById(R.id.ll_out_buy_info);
            viewHolder.ll_in_borrow_info = (LinearLayout) convertView
                    .findViewById(R.id.ll_in_borrow_info);
            viewHolder.ll_in_buy_info = (LinearLayout) convertView
                    .findViewById(R.id.ll_in_buy_info);

            viewHolder.tv_book_item_origin_price = (TextView) convertView
                    .findViewById(R.id.tv_book_item_origin_price);
            viewHolder.tv_book_item_current_price = (TextView) convertView
                    .findViewById(R.id.tv_book_item_current_price);
            viewHolder.tv_out_buy_item_status = (TextView) convertView
                    .findViewById(R.id.tv_out_buy_item_status);

            // The tag holds a reference to the holder, so the two lookups after this line still
            // land in the same tagged holder.
            convertView.setTag(viewHolder);

            viewHolder.req_borrow_day = (TextView) convertView
                    .findViewById(R.id.req_borrow_day);
            viewHolder.req_buy_price = (TextView) convertView
                    .findViewById(R.id.req_buy_price);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            
        }
        // This is the same item as book above, since both come from getItem(position). Both names
        // are used in the status checks below.
        final Book goods = (Book) getItem(position);
        int drift_status = goods.getDriftStatus();
        switch (cur_type) {
        case TYPE_OUT_BORROW:
            // Exactly one of the four info blocks is made visible for each book type. A recycled
            // row must not keep the block of its previous item.
            viewHolder.ll_out_borrow_info.setVisibility(View.VISIBLE);
            viewHolder.ll_out_buy_info.setVisibility(View.GONE);
            viewHolder.ll_in_borrow_info.setVisibility(View.GONE);
            viewHolder.ll_in_buy_info.setVisibility(View.GONE);
            viewHolder.tv_book_item_time_length.setText(goods.getTimeLength()
                    + "天");
            // Status 1 reads as available to borrow, and 6 reads as lent out. Statuses 2, 3 and 4
            // fall through to one check: a viewer who is not the owner sees lent out, while the
            // owner sees reservable. Any other status leaves whatever text the view already holds.
            switch (drift_status) {
            case 1:
                viewHolder.tv_drift_status.setText("可借");
                break;
            case 2:
                
            case 3:
                
            case 4:
                // Compares the current user's number with the owner's number by equals, so
                // getCurUserNo must not be null here.
                if (!book.getCurUserNo().equals(book.getUserNo())) {
                    viewHolder.tv_drift_status.setText("已借出");
                } else {
                    viewHolder.tv_drift_status.setText("可预约");
                }
                break;
            case 6:
                viewHolder.tv_drift_status.setText("已借出");
                break;

            default:
                break;
            }
            break;
        case TYPE_OUT_BUY:
            viewHolder.ll_out_borrow_info.setVisibility(View.GONE);
            viewHolder.ll_out_buy_info.setVisibility(View.VISIBLE);
            viewHolder.ll_in_borrow_info.setVisibility(View.GONE);
            viewHolder.ll_in_buy_info.setVisibility(View.GONE);

            // Both prices go through mDecimalFormat. For example, an original price of 30 shows as
            // "￥30.0".
            viewHolder.tv_book_item_origin_price.setText("￥"
                    + mDecimalFormat.format(goods.getBookOriginalPrice()));
            // The strike-through flag is ORed onto the existing paint flags, so other flags
            // already set on the view are kept.
            viewHolder.tv_book_item_origin_price.setPaintFlags(
                    viewHolder.tv_book_item_origin_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.tv_book_item_current_price.setText("￥"
                    + mDecimalFormat.format(goods.getBookCurrentPrice()));

            // Statuses 2 and 3 both show in-trade. Status 4 uses the same owner check as the
            // lending row: other viewers see sold, and the owner sees reservable.
            switch (drift_status) {
            case 1:
                viewHolder.tv_out_buy_item_status.setText("可买");
                break;
            case 2:
                viewHolder.tv_out_buy_item_status.setText("交易中");
                break;
            case 3:
                viewHolder.tv_out_buy_item_status.setText("交易中");
                break;
            case 4:
                if (!goods.getCurUserNo().equals(goods.getUserNo())) {
                    viewHolder.tv_out_buy_item_status.setText("已售出");
                } else {
                    viewHolder.tv_out_buy_item_status.setText("可预约");
                }
                break;
            default:
                break;
            }

            break;
        case TYPE_IN_BORROW:
            viewHolder.ll_out_borrow_info.setVisibility(View.GONE);
            viewHolder.ll_out_buy_info.setVisibility(View.GONE);
            viewHolder.ll_in_borrow_info.setVisibility(View.VISIBLE);
            viewHolder.ll_in_buy_info.setVisibility(View.GONE);

            viewHolder.req_borrow_day.setText(goods.getTimeLength() + "天");
            break;
        case TYPE_IN_BUY:
            viewHolder.ll_out_borrow_info.setVisibility(View.GONE);
            viewHolder.ll_out_buy_info.setVisibility(View.GONE);
            viewHolder.ll_in_borrow_info.setVisibility(View.GONE);
            viewHolder.ll_in_buy_info.setVisibility(View.VISIBLE);

            // Unlike the sell row, this price does not go through mDecimalFormat. It shows Java's
            // default string form of the value.
            viewHolder.req_buy_price.setText("￥" + goods.getBookCurrentPrice());
            break;
        default:
            break;
        }
        viewHolder.tv_book_name.setText(goods.getBookName());
        // Author and publisher share one line, joined by a full-width bar.
        viewHolder.tv_book_author.setText(goods.getBookAuthor() + " ｜ "
                + goods.getBookPublisher());
        viewHolder.tv_drift_scope.setText("范围: "+goods.getDriftScope());
        viewHolder.tv_user_name.setText(goods.getUserName());
        viewHolder.tv_user_school.setText(goods.getSchoolDistrict());
        if (goods.getUser_avatar() != null
                && !"".equals(goods.getUser_avatar())) {
            // This load sets no placeholder or error drawable, unlike the book cover and tip
            // avatar loads.
            Picasso.with(context).load(goods.getUser_avatar()).into(viewHolder.iv_user_avatar);
        } else {
            Picasso.with(context).cancelRequest(viewHolder.iv_user_avatar);
            viewHolder.iv_user_avatar.setImageResource(R.drawable.default_avatar);
        }

        // Captured as final so the enlarge click opens the image of the item bound to this row.
        final String img_url = goods.getBookImageURL();
        if (img_url != null && !"".equals(img_url)) {
            Picasso.with(context).load(img_url)
                    .placeholder(R.drawable.book_default)
                    .error(R.drawable.book_default).into(viewHolder.iv_book_image);
        }else{
            Picasso.with(context).cancelRequest(viewHolder.iv_book_image);
            viewHolder.iv_book_image.setImageResource(R.drawable.book_default);
        }
        
        // The click is taken on the image's parent container. The URL is passed as the "url" extra
        // even when it is null or empty and the default cover is shown.
        viewHolder.iv_book_image_.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ShowBigImageV2.class);
                intent.putExtra("url",img_url);
                context.startActivity(intent);
            }
        });
        
        // Opens the owner's profile, reading the user_no and user_name fields of the item directly
        // rather than through getters.
        viewHolder.ly_book_item_userinfo.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                 Intent intent = new Intent(context,OthersInfoActivity.class);
                 intent.putExtra("user_no", goods.user_no);
                 intent.putExtra("user_nick", goods.user_name);
                 context.startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public void onClick(View v) {
        
    }

}
