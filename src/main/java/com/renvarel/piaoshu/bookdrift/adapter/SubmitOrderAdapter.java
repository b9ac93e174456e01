/*
 * Binds the books of an order being submitted, showing cover, name, unit price and quantity. Which
 * price appears is decided once, in the constructor, from a stored user-info value, and every row
 * uses that same choice. Cover handling follows StatisticsBookAdapter, including cancelling stale
 * Picasso loads on recycled rows.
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
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 订单提交页的书籍列表：封面、书名、单价和数量。班级购状态为"1"时显示班级购价，与提交页总价的算法一致
 */
public class SubmitOrderAdapter extends BaseAdapter {
	private List<Book> list;
	private Context context;
	/**
	 * Fixed for the adapter's lifetime. If the stored value changes, only a newly created adapter
	 * reflects it.
	 */
	private boolean isGroupBuy;
	private DecimalFormat decimalFormat = new DecimalFormat("#0.0");

	static class ViewHolder {
		ImageView iv_book_img;
		TextView tv_book_name;
		TextView tv_book_price;
		TextView tv_book_num;
	}

	public SubmitOrderAdapter(List<Book> list, Context context) {
		this.list = list;
		this.context = context;
		// Reads the stored string with "" as the default, so the flag is true only when the value
		// is exactly "1". A missing entry counts as false.
		isGroupBuy = "1".equals(new UserInfoSharedPreferences(context).getUserInfoFromLocalPreference("AGklajgJIG32", ""));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_submit_order, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.iv_book_img = (ImageView) convertView.findViewById(R.id.iv_book_img);
			viewHolder.tv_book_name = (TextView) convertView.findViewById(R.id.tv_book_name);
			viewHolder.tv_book_price = (TextView) convertView.findViewById(R.id.tv_book_price);
			viewHolder.tv_book_num = (TextView) convertView.findViewById(R.id.tv_book_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Book book = list.get(position);
		viewHolder.tv_book_name.setText(book.getBookName());
		// For a book with group price 25 and current price 30, the row shows ￥25.0 when the flag
		// is set and ￥30.0 otherwise.
		float price = isGroupBuy ? book.getBook_group_price() : book.getBookCurrentPrice();
		viewHolder.tv_book_price.setText("￥" + decimalFormat.format(price));
		// Quantity is shown as "x" followed by orderNum, for example x2.
		viewHolder.tv_book_num.setText("x" + book.getOrderNum());
		String img_url = book.getBookImageURL();
		if (img_url != null && !"".equals(img_url)) {
			Picasso.with(context).load(img_url).placeholder(R.drawable.book_default)
					.error(R.drawable.book_default).into(viewHolder.iv_book_img);
		} else {
			Picasso.with(context).cancelRequest(viewHolder.iv_book_img);
			viewHolder.iv_book_img.setImageResource(R.drawable.book_default);
		}
		return convertView;
	}
}
