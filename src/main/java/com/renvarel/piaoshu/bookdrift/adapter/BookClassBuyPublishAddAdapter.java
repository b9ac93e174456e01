/*
 * Adapter that shows each Book from a caller-supplied list as a row with name, author and
 * publisher, ISBN, three formatted prices, a cover image and an uncommitted tip. The adapter keeps
 * the same list object it was given, so the delete button's removal changes the caller's list too,
 * and notifyDataSetChanged then redraws every row. Row views are recycled through a ViewHolder
 * stored in each view's tag, so getView must reset every visible state on each bind. Tapping the
 * cover opens ShowBigImageV2 with the image URL.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.common.imageloader.ImageLoader;
import com.renvarel.piaoshu.expertshare.activity.ShowBigImageV2;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 数据加载适配器
 */
public class BookClassBuyPublishAddAdapter extends BaseAdapter {
	Context context;
	/**
	 * Set on every getView call, so it refers to the holder of the row bound most recently.
	 */
	ViewHolder mViewHolder;
	List<Book> mBookList;
	ImageLoader mImageLoader;
	DecimalFormat mDecimalFormat;

	public BookClassBuyPublishAddAdapter(Context context, List<Book> goodsList) {
		super();
		this.context = context;
		this.mBookList = goodsList;
		mImageLoader = new ImageLoader(context, "supermarket");
		// Always one decimal place: 25 shows as "25.0" and 12.34 as "12.3".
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A fresh row is inflated only when there is no recycled view, and its child lookups are
		// cached in the tag once.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.book_classbuy_publish_list_item, null, false);

			viewHolder.tv_book_name = (TextView) convertView.findViewById(R.id.tv_book_publish_name);
			viewHolder.tv_book_author = (TextView) convertView.findViewById(R.id.tv_book_publish_author);
			viewHolder.tv_book_isbn = (TextView) convertView.findViewById(R.id.tv_book_publish_isbn);
			viewHolder.tv_origin_price = (TextView) convertView.findViewById(R.id.tv_book_publish_originprice);
			viewHolder.tv_current_price = (TextView) convertView.findViewById(R.id.tv_book_publish_currentprice);
			viewHolder.tv_groupprice = (TextView) convertView.findViewById(R.id.tv_book_publish_groupprice);
			viewHolder.iv_book_image = (ImageView) convertView.findViewById(R.id.iv_supermarket_menu_item_goods);
			viewHolder.v_book_image_selector = convertView.findViewById(R.id.iv_supermarket_menu_item_goods_);

			viewHolder.btn_del = (Button) convertView.findViewById(R.id.btn_book_classbuy_publish_del);
			viewHolder.btn_addto = (Button) convertView.findViewById(R.id.btn_book_publish_addto);
			viewHolder.tv_uncommit_tip = (TextView) convertView.findViewById(R.id.tv_uncommit_tip);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder = viewHolder;
		final Book goods = getItem(position);
		
		// The position is captured at bind time. After a removal, notifyDataSetChanged rebinds the
		// rows, so the listeners get the shifted positions. For example, deleting index 1 of 3
		// moves the old index 2 to 1.
		final int removePos = position;

		viewHolder.tv_book_name.setText(goods.getBookName());
		viewHolder.tv_book_author.setText(goods.getBookAuthor() + " ｜ " + goods.getBookPublisher());
		viewHolder.tv_book_isbn.setText("ISBN:" + goods.getBookIsbn());
		viewHolder.tv_origin_price.setText("原价 ￥" + mDecimalFormat.format(goods.getBookOriginalPrice()));
		// OR-ing the flag keeps the view's other paint flags while adding the strike-through.
		viewHolder.tv_origin_price.setPaintFlags(viewHolder.tv_origin_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		viewHolder.tv_current_price.setText("现价 ￥" + mDecimalFormat.format(goods.getBookCurrentPrice()));
		viewHolder.tv_groupprice.setText("￥" + mDecimalFormat.format(goods.getBook_group_price()));

		// INVISIBLE hides the add button but keeps its layout space, unlike GONE.
		viewHolder.btn_addto.setVisibility(View.INVISIBLE);
		viewHolder.btn_del.setVisibility(View.VISIBLE);
		
		viewHolder.btn_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mBookList.remove(removePos);
				notifyDataSetChanged();
			}
		});
		
		// Both branches set the visibility so a recycled row does not keep the tip state of its
		// previous book.
		if(goods.isUnCommit()){
			viewHolder.tv_uncommit_tip.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tv_uncommit_tip.setVisibility(View.GONE);
		}

		final String img_url = goods.getBookImageURL();
		// A null or empty URL loads the default cover directly. Otherwise the default is shown
		// while loading and again if the load fails.
		if (img_url == null || "".equals(img_url)) {
			Picasso.with(context).load(R.drawable.book_default).into(viewHolder.iv_book_image);
		} else {
			Picasso.with(context).load(img_url).placeholder(R.drawable.book_default).error(R.drawable.book_default)
					.into(viewHolder.iv_book_image);
		}
		viewHolder.v_book_image_selector.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The URL is passed as it is, even when it is null or empty and the default cover
				// was shown.
				Intent intent = new Intent(context, ShowBigImageV2.class);
				intent.putExtra("url", img_url);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView tv_book_name;
		TextView tv_book_author;
		TextView tv_book_isbn;
		TextView tv_origin_price;
		TextView tv_current_price;
		TextView tv_groupprice;
		ImageView iv_book_image;
		Button btn_del;
		Button btn_addto;
		View v_book_image_selector;
		TextView tv_uncommit_tip;
	}

}
