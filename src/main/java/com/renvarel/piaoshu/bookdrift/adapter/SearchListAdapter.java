/*
 * Binds search results, each a Book, to list rows that show the cover, title, author and
 * publisher, the holder, a price line and a status label chosen from the book's type and fee type.
 * Each row's buy button adds the book to the cart held by AssoDBManager, or updates it if already
 * there. The click then refreshes the shared BookOrder's count and running total. The updated
 * BookOrder and the button's window position go to an optional OrderListener so the host screen
 * can refresh its basket. Tapping the cover opens ShowBigImageV2 on that image URL.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.domain.BookOrder;
import com.renvarel.piaoshu.bookdrift.interf.OrderListener;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.imageloader.ImageLoader;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.expertshare.activity.ShowBigImageV2;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class SearchListAdapter extends BaseAdapter {
	/**
	 * Raw list whose items getView casts to Book, so every element must be a Book; setNewBookList
	 * replaces it.
	 */
	private List data;
	private Context context;
	/**
	 * Assigned only inside positionInBookOrder; the buy click calls that method first and only
	 * then uses this field.
	 */
	private AssoDBManager assoDBManager;
	private OrderListener listener;
	/**
	 * Basket summary shared with the host: each buy click mutates it in place and passes the same
	 * object to the listener.
	 */
	private BookOrder mBookOrder = null;
	ImageLoader mImageLoader;
	/**
	 * Pattern "##0.0" always prints exactly one decimal, e.g. 12 gives "12.0" and 12.345 gives
	 * "12.3".
	 */
	DecimalFormat mDecimalFormat;	
	
    /**
     * Caches the row's child views so a recycled row skips findViewById; it is stored as the row
     * view's tag.
     */
    class ViewHolder {
    	ImageView  iv_book_hot_item_image;
    	View  iv_supermarket_menu_item_goods_;
    	TextView   tv_book_item_name;
    	TextView   tv_author;
    	TextView   search_school;
    	TextView   tv_book_major_originprice;
    	TextView   tv_book_major_currentprice;
    	TextView   tv_book_major_classbuy;
    	TextView   tv_book_major_groupprice;
    	TextView   search_book_status;
    	Button     search_book_buy;
    	LinearLayout  ll_drift_location;
    	LinearLayout  ll_groupbuy_price;
    	TextView     tv_book_user;
    	TextView    price;
    }

	public SearchListAdapter(Context context, List data, BookOrder mBookOrder) {
		this.data = data;
        this.context =context;
        this.mBookOrder = mBookOrder;
        mImageLoader = new ImageLoader(context, "supermarket");
        mDecimalFormat = new DecimalFormat("##0.0"); 
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int i) {
		return data.get(i);
	}

	public long getItemId(int i) {
		// The id is just the position, so it is not stable when the list is replaced.
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means a new row must be inflated and its holder built; otherwise the
		// holder is taken from the recycled row's tag.
		if (convertView == null) {
			viewHolder =new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.book_search_list_item2, null, false);
			viewHolder.iv_book_hot_item_image   =(ImageView 	) convertView.findViewById(R.id.iv_book_hot_item_image);
			viewHolder.iv_supermarket_menu_item_goods_ = convertView.findViewById(R.id.iv_supermarket_menu_item_goods_);
			viewHolder.tv_book_item_name 		=(TextView 		) convertView.findViewById(R.id.tv_book_item_name);	
			viewHolder.tv_author				=(TextView 		) convertView.findViewById(R.id.search_book_author);	
			viewHolder.search_school			=(TextView 		) convertView.findViewById(R.id.search_school);	
			viewHolder.tv_book_major_originprice		=(TextView 		) convertView.findViewById(R.id.tv_book_major_originprice);	
			viewHolder.tv_book_major_currentprice=(TextView 		) convertView.findViewById(R.id.tv_book_major_currentprice);
			viewHolder.tv_book_major_classbuy	 =(TextView 		) convertView.findViewById(R.id.tv_book_major_classbuy);
			viewHolder.tv_book_major_groupprice  =(TextView 		) convertView.findViewById(R.id.tv_book_major_groupprice);
			viewHolder.search_book_status		=(TextView 		) convertView.findViewById(R.id.search_book_status);	
			viewHolder.search_book_buy          =(Button   		) convertView.findViewById(R.id.search_book_buy_commit);	
			viewHolder.ll_drift_location 		=(LinearLayout	) convertView.findViewById(R.id.ll_drift_location);	
			viewHolder.ll_groupbuy_price     	=(LinearLayout	) convertView.findViewById(R.id.ll_groupbuy_price);	
			viewHolder.tv_book_user     		= (TextView   )convertView.findViewById(R.id.search_book_user);
            viewHolder.price                    = (TextView   )convertView.findViewById(R.id.out_drift_price);
			convertView.setTag(viewHolder);
	      }else{
	    	  viewHolder =(ViewHolder)convertView.getTag();
	      }
		final Book goods = (Book) getItem(position);
		final String img_url = goods.getBookImageURL();
		// A non-empty URL loads through Picasso, with the default book image shown while loading
		// and on error.
		if (img_url!=null&&!"".equals(img_url)) {
			Picasso.with(context)
			       .load(img_url)
			       .placeholder(R.drawable.book_default)
			       .error(R.drawable.book_default)
			       .into(viewHolder.iv_book_hot_item_image);
		} else {
			// Cancels any load still pending for this recycled ImageView from an earlier item, so
			// it cannot later overwrite the default image set next.
			Picasso.with(context).cancelRequest(viewHolder.iv_book_hot_item_image);
			viewHolder.iv_book_hot_item_image.setImageResource(R.drawable.book_default);
		}
		// img_url is captured per bind, so the full-size viewer receives this row's URL even if it
		// is null or empty.
		viewHolder.iv_supermarket_menu_item_goods_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ShowBigImageV2.class);
				intent.putExtra("url", img_url);
				context.startActivity(intent);
			}
		});
		final String book_name = goods.getBookName();
		viewHolder.tv_book_item_name.setText(book_name);
		
		final String  book_author = goods.getBookAuthor();
		final String  book_publisher = goods.getBookPublisher();
		final String  book_user_name = goods.getUserName();
		viewHolder.tv_author.setText(book_author+"|"+book_publisher);
		// Ordinary listings (flag 0) show the owner's user name; group-buy items show a fixed
		// official holder label instead.
		if (goods.getIs_group_buy()==0) {
			viewHolder.tv_book_user.setText("持书人:"+book_user_name);
		}else {
			viewHolder.tv_book_user.setText("持书人:"+"漂书官方");
		}
		
		
		
		// The buy button is shown only when the goods-exists flag is 1 and hidden (GONE, taking no
		// space) otherwise.
		int is_exist_goods = goods.getIsExsitGoods();
		if (is_exist_goods==1) {
			viewHolder.search_book_buy.setVisibility(View.VISIBLE);
		}else {
			viewHolder.search_book_buy.setVisibility(View.GONE);
		}
		
		int book_type = goods.getBookType();
		int fee_type  = goods.getFeeType();
		
		// The sale price line appears only for books offered out (type 0) with fee type 1, i.e.
		// for sale.
		if (fee_type ==1&&book_type==0) {
			viewHolder.price.setVisibility(View.VISIBLE);
			String  text = "售价：￥"+goods.getBookCurrentPrice();
			SpannableString spannableString = new SpannableString(text); 
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.blue));
            // Colours from index 3, the ￥ sign, to the end, e.g. a price of 12.5 gives "售价：￥12.5"
            // with "￥12.5" in blue and the label in the default colour.
            spannableString.setSpan(foregroundColorSpan,3,text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			viewHolder.price.setText(spannableString);
		}else {
			viewHolder.price.setVisibility(View.GONE);
		}
		
		//图书状态
		if (book_type ==0) {  //出手
			viewHolder.ll_groupbuy_price.setVisibility(View.GONE);
			viewHolder.ll_drift_location.setVisibility(View.VISIBLE);
			viewHolder.search_school.setText(goods.getSchoolDistrict());
			if (fee_type ==1) {  //出售
				viewHolder.search_book_status.setText("出售");
			}else { //出借
				viewHolder.search_book_status.setText("出借");
			}
		}else if (book_type==1) {//求书
			viewHolder.ll_groupbuy_price.setVisibility(View.GONE);
			viewHolder.ll_drift_location.setVisibility(View.VISIBLE);
			viewHolder.search_school.setText(goods.getSchoolDistrict());
			if (fee_type ==1) {  //求售
				viewHolder.search_book_status.setText("求售");
			}else { //求借
				viewHolder.search_book_status.setText("求借");
			}
		}else if (book_type==2) {//预定
			viewHolder.ll_groupbuy_price.setVisibility(View.VISIBLE);
			viewHolder.ll_drift_location.setVisibility(View.GONE);
			viewHolder.tv_book_major_originprice.setText("原价 ￥"+mDecimalFormat.format(goods.getBookOriginalPrice()));
			// OR-ing the strike-through flag onto the current flags keeps the other paint flags
			// intact.
			viewHolder.tv_book_major_originprice.setPaintFlags(viewHolder.tv_book_major_originprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.tv_book_major_currentprice.setText("现价 ￥"+mDecimalFormat.format(goods.getBookCurrentPrice()));
			// The group-buy price carries a suffix meaning "not eligible" when is_group_buy is 0,
			// and "eligible" otherwise.
			viewHolder.tv_book_major_groupprice.setText("班级购价 ￥"+mDecimalFormat.format(goods.getBook_group_price())+
					 (goods.getIs_group_buy()==0?"（不符合）":"（符合）"));
			if (is_exist_goods == 1) {
				viewHolder.search_book_status.setText("可预订");
			}else {
				viewHolder.search_book_status.setText("缺货");
			}
		}
		
		
		// A fresh listener is set on every bind so the click always acts on the goods captured for
		// this position, not on a recycled row's earlier item.
		viewHolder.search_book_buy.setOnClickListener(new View.OnClickListener() {
			
			private boolean isOpen(){
				return true ;
			}
			
			@Override
			public void onClick(View v) {
				if (!isOpen()) {
					CommonDialog.TipDialogWithNotOpen(context).show();
				}else {
					// Looks the book up in the stored cart by BookID: -1 means it is not present
					// and is inserted; otherwise the existing entry is updated.
					int pos = positionInBookOrder(goods);
					if (pos == -1) {
						assoDBManager.addBuyCarItem(goods);
					}else {
						assoDBManager.updateBuyCarItem(goods);
					}
					// The count is re-read from the database rather than incremented, so it
					// matches the stored cart after the add or update.
					mBookOrder.totalNum = assoDBManager.queryOrderCount();
					UserInfoSharedPreferences userInfoSharedPrefrences;
					userInfoSharedPrefrences=new UserInfoSharedPreferences(context);
					// A stored value of "1" makes the total grow by the group-buy price; otherwise
					// it grows by the current price. The total grows on every click, including
					// updates of a book already in the cart.
					String userinfo_school=  userInfoSharedPrefrences.getUserInfoFromLocalPreference("AGklajgJIG32", "");
					if (userinfo_school.equals("1")) {
						mBookOrder.totalPrice += (double) goods.getBook_group_price();
					}else {
						mBookOrder.totalPrice = mBookOrder.totalPrice + (double) goods.getBookCurrentPrice();
					}

					if (listener != null) {
						int[] location = new int[2];
						// Fills location with the button's x and y in window coordinates, which
						// reach the listener as a Point.
						v.getLocationInWindow(location);
						Point point = new Point(location[0], location[1]);
						listener.refreshBasketView(mBookOrder, point);
					}
				}
			}
		});
		return convertView;
	}

	
	public void setOrderListener(OrderListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Returns the cart index of the first stored Book whose BookID equals outBook's, or -1; a null
	 * cart list is treated as empty.
	 */
	private int positionInBookOrder(Book outBook) {
		// Also sets the assoDBManager field that the buy click uses right after this call.
		assoDBManager = AssoDBManager.getInstance(context);
		List<Book> cartData = assoDBManager.queryBuyCar();
		int allSize = 0 ;
		if (cartData!=null) {
			allSize = cartData.size();
		}
		for (int i = 0; i < allSize; i++) {
			if (cartData.get(i).getBookID().equals(outBook.getBookID())) {
				return i;
			}
		}
		return -1;
	}
	
	public void setNewBookOrder(BookOrder bookOrder) {
		this.mBookOrder = bookOrder;
	}
	
	/**
	 * Only swaps the reference; the list redraws once the caller invokes notifyDataSetChanged.
	 */
	public void setNewBookList(List<Book> goodsList) {
		this.data = goodsList;
	}
	

}
