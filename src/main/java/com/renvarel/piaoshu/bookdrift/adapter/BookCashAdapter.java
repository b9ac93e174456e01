/*
 * Binds each Cash record to a row showing its remark, amount and time, and reuses recycled rows
 * through a ViewHolder stored in the view's tag.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.domain.Cash;

import java.util.List;

/**
 * 飘现记录列表：说明、金额和时间
 */
public class BookCashAdapter extends BaseAdapter {
	private Context context;
	private List<Cash> list;

	static class ViewHolder {
		TextView tv_cash_remark;
		TextView tv_cash_amount;
		TextView tv_cash_time;
	}

	/**
	 * Keeps the caller's list rather than a copy, so changes to it appear after
	 * notifyDataSetChanged.
	 */
	public BookCashAdapter(Context context, List<Cash> list) {
		this.context = context;
		this.list = list;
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
		// The position doubles as the id, so ids change whenever rows are inserted or removed
		// above.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_book_cash, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.tv_cash_remark = (TextView) convertView.findViewById(R.id.tv_cash_remark);
			viewHolder.tv_cash_amount = (TextView) convertView.findViewById(R.id.tv_cash_amount);
			viewHolder.tv_cash_time = (TextView) convertView.findViewById(R.id.tv_cash_time);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries its holder, so the findViewById lookups run only once
			// per inflated row.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Cash cash = list.get(position);
		viewHolder.tv_cash_remark.setText(cash.getRemark());
		// The amount is shown as getAmount returns it, with the yuan sign in front.
		viewHolder.tv_cash_amount.setText("¥" + cash.getAmount());
		viewHolder.tv_cash_time.setText(cash.getAdd_time());
		return convertView;
	}
}
