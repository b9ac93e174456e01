/*
 * Feeds a ListView with Book entries offered for sale, all in the single book_in_buy_list_item
 * layout. getView reuses convertView through a ViewHolder kept in its tag and fills the texts and
 * images for the item at that position. It also sets click listeners that open the large book
 * image or the owner's profile.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.OthersInfoActivity;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.common.imageloader.ImageLoader;
import com.renvarel.piaoshu.expertshare.activity.ShowBigImageV2;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class BookInBuyAdapter extends BaseAdapter{
	ImageLoader mImageLoader;
	Context context;
	/**
	 * Backing list read by getCount, getItem and getView; it is kept by reference, so changes to
	 * it show once the ListView refreshes.
	 */
	List<Book> mBookList;
	
	DecimalFormat mDecimalFormat;

	public BookInBuyAdapter(Context context, List<Book> goodsList) {
		this.context=context;
		this.mBookList=goodsList;
		this.mImageLoader=new ImageLoader(context, "supermarket");
		// The pattern keeps one decimal and at least one integer digit: a price of 3 shows as
		// "3.0" and 12.34 as "12.3".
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// First use of a row: inflate without a parent and cache the child lookups in a ViewHolder
		// tag, which later binds read back.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.book_in_buy_list_item,null,false);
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
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		
		final Book goods=getItem(position);
		
		viewHolder.tv_book_name.setText(goods.getBookName());
		viewHolder.tv_book_author.setText(goods.getBookAuthor()+" ｜ "+goods.getBookPublisher());
		viewHolder.tv_drift_scope.setText("求漂范围: "+goods.getDriftScope());
		// Price text is ￥ followed by the formatted current price, e.g. "￥12.3".
		viewHolder.tv_req_detail.setText("￥"+mDecimalFormat.format(goods.getBookCurrentPrice()));
		viewHolder.tv_user_name.setText(goods.getUserName());
		viewHolder.tv_user_school.setText(goods.getSchoolDistrict());

		// With no avatar URL the image view is cleared.
		if(goods.getUser_avatar() != null && !"".equals(goods.getUser_avatar())){
			Picasso.with(context).load(goods.getUser_avatar()).into(viewHolder.iv_user_avatar);
		}else{
			// Cancelling first keeps a load started for the previous item of a recycled row from
			// filling the cleared view.
			Picasso.with(context).cancelRequest(viewHolder.iv_user_avatar);
			viewHolder.iv_user_avatar.setImageDrawable(null);
		}
		
		int drift_status=goods.getDriftStatus();
		
		switch (drift_status) {
		default:
			// Final so the big-image listener captures this row's URL, even when it is null or
			// empty.
			final String img_url=goods.getBookImageURL();
			if(img_url != null && !"".equals(img_url)){
				// The placeholder shows while loading, and the same book_default image is used on
				// error or when there is no URL.
				Picasso.with(context).load(img_url).placeholder(R.drawable.book_default).error(R.drawable.book_default).into(viewHolder.iv_book_image);
			}else{
				Picasso.with(context).cancelRequest(viewHolder.iv_book_image);
				viewHolder.iv_book_image.setImageResource(R.drawable.book_default);
			}
			// Listeners are replaced on every bind, so a recycled row opens the current item's
			// image and owner.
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
		
		return convertView;
	}


	/**
	 * Child views of one row, looked up once at inflation and kept as the row's tag.
	 */
	private class ViewHolder{
		private TextView tv_book_name;
		private TextView tv_book_author;
		private TextView tv_user_name;
		private TextView tv_user_school;
		private ImageView iv_user_avatar;
		private ImageView iv_book_image;
		private TextView tv_drift_scope;
		private LinearLayout ly_book_item_userinfo;
		View iv_book_image_;
		private TextView tv_req_detail;
	}
}
