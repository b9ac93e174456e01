/*
 * Binds Book entries to rows with cover image, name, group price and order count. Prices go
 * through one shared one-decimal formatter. Cover loading is handed to Picasso, with a default
 * drawable for a missing URL and for a pending or failed load.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 班级购统计中的书籍列表：封面、书名、班级购价和订购数量
 */
public class StatisticsBookAdapter extends BaseAdapter {
	private Context context;
	private List<Book> data;
	/**
	 * The pattern keeps at least one integer digit and exactly one decimal: 3 becomes "3.0" and
	 * 12.34 becomes "12.3".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#0.0");

	static class ViewHolder {
		ImageView iv_book_img;
		TextView tv_book_name;
		TextView tv_book_price;
		TextView tv_book_count;
	}

	public StatisticsBookAdapter(Context context, List<Book> data) {
		this.context = context;
		this.data = data;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated only when no row is available for reuse. The four views are looked up here
			// once and cached in the tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_statistics_book, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.iv_book_img = (ImageView) convertView.findViewById(R.id.iv_book_img);
			viewHolder.tv_book_name = (TextView) convertView.findViewById(R.id.tv_book_name);
			viewHolder.tv_book_price = (TextView) convertView.findViewById(R.id.tv_book_price);
			viewHolder.tv_book_count = (TextView) convertView.findViewById(R.id.tv_book_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Book book = data.get(position);
		viewHolder.tv_book_name.setText(book.getBookName());
		// Always shows the group price, whatever the user's status. SubmitOrderAdapter chooses
		// between the group and the current price instead.
		viewHolder.tv_book_price.setText("￥" + decimalFormat.format(book.getBook_group_price()));
		viewHolder.tv_book_count.setText("数量：" + book.getOrderNum() + "本");
		String img_url = book.getBookImageURL();
		if (img_url != null && !"".equals(img_url)) {
			Picasso.with(context).load(img_url).placeholder(R.drawable.book_default)
					.error(R.drawable.book_default).into(viewHolder.iv_book_img);
		} else {
			// Cancelling matters for a recycled row: a Picasso load still pending for the row's
			// previous book would otherwise finish later and replace the default cover.
			Picasso.with(context).cancelRequest(viewHolder.iv_book_img);
			viewHolder.iv_book_img.setImageResource(R.drawable.book_default);
		}
		return convertView;
	}
}
