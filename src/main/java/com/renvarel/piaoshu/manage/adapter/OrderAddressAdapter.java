/*
 * Adapter listing delivery Address entries with name, phone and a one-line address, plus an edit
 * link on each row. Tapping edit opens EditOrderAddressActivity in modify mode with that row's
 * Address, started for a result with request code 1 from the hosting activity.
 */
package com.renvarel.piaoshu.manage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.manage.activity.EditOrderAddressActivity;
import com.renvarel.piaoshu.manage.domain.Address;

import java.util.List;

/**
 * 收货地址列表，每行可进入编辑
 */
public class OrderAddressAdapter extends BaseAdapter {

	private List<Address> list;
	/**
	 * Must be an Activity, because the edit click casts it to start the editor for a result.
	 */
	private Context mContext;

	public OrderAddressAdapter(List<Address> list, Context context) {
		this.list = list;
		this.mContext = context;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_address, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tvEdit = (TextView) convertView.findViewById(R.id.tv_edit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listener created below captures this row's address; a recycled row
		// gets a new listener on every bind, replacing the earlier one.
		final Address address = list.get(position);
		holder.tvName.setText(address.getName());
		holder.tvPhone.setText(address.getPhone_num());
		// The district and the three address parts are joined with no separators between them.
		holder.tvAddress.setText(address.getSchool_district() + address.getAddress_one()
				+ address.getAddress_two() + address.getAddress_three());
		holder.tvEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 编辑结果（333修改/555删除）回到地址列表页的onActivityResult，请求码1
				Intent intent = new Intent(mContext, EditOrderAddressActivity.class);
				// Address is Serializable, which is what lets it travel as an intent extra.
				intent.putExtra(EditOrderAddressActivity.IS_MODIFY, true);
				intent.putExtra(EditOrderAddressActivity.ORDER_ADDRESS, address);
				((Activity) mContext).startActivityForResult(intent, 1);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView tvName;
		TextView tvPhone;
		TextView tvAddress;
		TextView tvEdit;
	}
}
