/*
 * Feeds a ListView with BookAddr entries, one row per destination showing the campus and address
 * note, the telephone, and a selected or unselected mark taken from each entry's isSelected flag.
 * Rows are recycled through a ViewHolder stored as the view tag, so child lookups happen only when
 * a row is first inflated.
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
import com.renvarel.piaoshu.bookdrift.domain.BookAddr;

import java.util.ArrayList;

/** 
*@description:书籍转移去向Adapter
*
*/
public class BookAddrAdapter extends BaseAdapter
{
	/**
	 * Held by reference, not copied, so changes the caller makes to this list show up after
	 * notifyDataSetChanged.
	 */
	ArrayList<BookAddr> distriList;
	Context context;
	public BookAddrAdapter(Context context,ArrayList<BookAddr> distriList){
		this.distriList=distriList;
		this.context=context;
		
	}
	
	@Override
	public int getCount() {
		return distriList.size();
	}

	@Override
	public BookAddr getItem(int position) {
		return distriList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.supermarket_distribution_list_item, null);

			holder = new ViewHolder();
			holder.tv_toAddress=(TextView)convertView.findViewById(R.id.tv_supermarket_distrubution_item_to_address);
			holder.tv_toTelephone=(TextView)convertView.findViewById(R.id.tv_supermarket_distrubution_item_to_telephone);
			holder.iv_isSelected=(ImageView)convertView.findViewById(R.id.iv_supermarket_distribution_item_is_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final BookAddr distri=distriList.get(position);
		// Campus and note are joined by a single space; a null field is rendered as the text null
		// by string concatenation.
		holder.tv_toAddress.setText(distri.toCampus+" "+distri.toAddrNote);
		holder.tv_toTelephone.setText(distri.toTelephone);
		
		// Reset first because a recycled row may still show the selected image from an earlier
		// position; without it, unselected entries could appear chosen.
		holder.iv_isSelected.setImageResource(R.drawable.supermarket_not_choose);
		if(distri.isSelected){
			holder.iv_isSelected.setImageResource(R.drawable.supermarket_choose);
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView tv_toAddress;
		TextView tv_toTelephone;
		ImageView iv_isSelected;
	}
	
	
	public interface OnCheckBoxCheckedListerner {
		public void onChecked(int position);
	}
	
}
