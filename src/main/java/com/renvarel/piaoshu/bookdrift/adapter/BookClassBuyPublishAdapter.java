/*
 * Binds each book to a row showing its prices and cover, for choosing books to add to a selection.
 * The add button marks the book as uncommitted and appends it to a list that the caller passes in
 * and still holds, so the caller reads the choices straight from that list. On every bind the
 * delete button is hidden and the add button shown. A tap on the cover opens the full-size image
 * screen with the book's URL.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.common.imageloader.ImageLoader;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.expertshare.activity.ShowBigImageV2;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BookClassBuyPublishAdapter extends BaseAdapter {

	Context context;
	List<Book> mBookList;
	/**
	 * Holds whichever ViewHolder was bound most recently and is overwritten on every getView call.
	 */
	ViewHolder mViewHolder;
	ImageLoader mImageLoader;
	DecimalFormat mDecimalFormat;
	/**
	 * The caller's own list; this adapter only appends to it and never removes entries.
	 */
	private ArrayList<Book> mSlectBooks;

	public BookClassBuyPublishAdapter(Context context, List<Book> goodsList,
			ArrayList<Book> selectBooks) {
		this.context = context;
		mBookList = goodsList;
		mSlectBooks = selectBooks;
		mImageLoader = new ImageLoader(context, "supermarket");
		// One digit after the point and at least one before it, e.g. 25 becomes "25.0".
		mDecimalFormat = new DecimalFormat("##0.0");// 格式化小数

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
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Recycled rows reuse the ViewHolder stored in the tag, so the view lookups run only once
		// per inflated row.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.book_classbuy_publish_list_item, null, false);
			viewHolder.tv_book_name = (TextView) convertView
					.findViewById(R.id.tv_book_publish_name);
			viewHolder.tv_book_author = (TextView) convertView
					.findViewById(R.id.tv_book_publish_author);
			viewHolder.tv_book_isbn = (TextView) convertView
					.findViewById(R.id.tv_book_publish_isbn);
			viewHolder.tv_origin_price = (TextView) convertView
					.findViewById(R.id.tv_book_publish_originprice);
			viewHolder.tv_current_price = (TextView) convertView
					.findViewById(R.id.tv_book_publish_currentprice);
			viewHolder.tv_groupprice = (TextView) convertView
					.findViewById(R.id.tv_book_publish_groupprice);
			viewHolder.iv_book_image = (ImageView) convertView
					.findViewById(R.id.iv_supermarket_menu_item_goods);
			viewHolder.v_book_image_selector = convertView
					.findViewById(R.id.iv_supermarket_menu_item_goods_);
			viewHolder.btn_addto = (Button) convertView
					.findViewById(R.id.btn_book_publish_addto);
			viewHolder.btn_del = (Button) convertView
					.findViewById(R.id.btn_book_classbuy_publish_del);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}
		mViewHolder = viewHolder;
		final Book goods = getItem(position);
		viewHolder.tv_book_name.setText(goods.getBookName());
		viewHolder.tv_book_author.setText(goods.getBookAuthor() + " ｜ "
				+ goods.getBookPublisher());
		viewHolder.tv_book_isbn.setText("ISBN:" + goods.getBookIsbn());
		viewHolder.tv_origin_price.setText("原价 ￥"
				+ mDecimalFormat.format(goods.getBookOriginalPrice()));
		viewHolder.tv_origin_price.setPaintFlags(
				viewHolder.tv_origin_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		viewHolder.tv_current_price.setText("现价 ￥"
				+ mDecimalFormat.format(goods.getBookCurrentPrice()));
		viewHolder.tv_groupprice.setText("￥"
				+ mDecimalFormat.format(goods.getBook_group_price()));
		// Set on every bind, so a recycled row never shows the delete button here.
		viewHolder.btn_del.setVisibility(View.INVISIBLE);
		viewHolder.btn_addto.setVisibility(View.VISIBLE);

		viewHolder.btn_addto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 标记为未提交并加入已选列表
				goods.setUnCommit(true);
				// Each tap appends, so tapping twice adds the same Book object twice.
				mSlectBooks.add(goods);
				ToastUtil.showShort(context, "添加成功，可继续添加");
			}
		});

		final String img_url = goods.getBookImageURL();
		// Empty or null URLs cancel any earlier Picasso request on this recycled view before the
		// default cover is set.
		if (img_url != null && !"".equals(img_url)) {
			Picasso.with(context).load(img_url)
					.placeholder(R.drawable.book_default)
					.error(R.drawable.book_default)
					.into(viewHolder.iv_book_image);
		} else {
			Picasso.with(context).cancelRequest(viewHolder.iv_book_image);
			viewHolder.iv_book_image.setImageResource(R.drawable.book_default);
		}
		viewHolder.v_book_image_selector
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								ShowBigImageV2.class);
						intent.putExtra("url", img_url);
						context.startActivity(intent);
					}
				});

		return convertView;
	}

	private class ViewHolder {
		TextView tv_book_name, tv_book_author, tv_book_isbn, tv_origin_price,
				tv_current_price, tv_groupprice;
		Button btn_addto, btn_del;
		ImageView iv_book_image;
		View v_book_image_selector;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setNewBookList(List<Book> goodsList) {
		mBookList = goodsList;
	}

}
