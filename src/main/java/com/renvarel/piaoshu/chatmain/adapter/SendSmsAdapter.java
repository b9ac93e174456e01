/*
 * Lists SMS templates, each with a checkbox, and allows at most one to be chosen. mCurrentIndex
 * records the chosen position. Choosing stays blocked until setBookName stores a name other than
 * the placeholder. setBookName rewrites every template's text to swap the old book name for the
 * new one, and it reports the selection to the listener. A row click casts the Context to
 * SendSmsActivity.
 */
package com.renvarel.piaoshu.chatmain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.activity.SendSmsActivity;
import com.renvarel.piaoshu.chatmain.domain.SmsModel;
import com.renvarel.piaoshu.common.util.ToastUtil;

import java.util.List;

public class SendSmsAdapter extends BaseAdapter {
	
	private Context mContext;
	/**
	 * -1 means no template is chosen.
	 */
	private int mCurrentIndex = -1;
	private List<SmsModel> mSmsList;
	
	private final String DEFAULT_STRING = "《》";
	/**
	 * mBookName is the name currently written into the templates, and mPreBookName is the name it
	 * replaced. Text replacement depends on the templates still containing the previous name
	 * exactly.
	 */
	private String mBookName = DEFAULT_STRING;
	private String mPreBookName = DEFAULT_STRING;
	
	OnCheckClickListener mListener;

	public SendSmsAdapter(Context context, List<SmsModel> smsList) {
		mContext = context;
		mSmsList = smsList;
	}

	@Override
	public int getCount() {
		return mSmsList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sms_item, parent, false);
			holder = new ViewHolder();
			holder.smsTv = (TextView) convertView.findViewById(R.id.sms_text);
			holder.smsCb = (CheckBox) convertView.findViewById(R.id.sms_checkbox);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Listeners are attached again on every bind, because they capture this holder and
		// position and rows are recycled.
		holder.smsCb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!mBookName.equals(DEFAULT_STRING)){
					onCheckClick(holder, position);
				}else{
					ToastUtil.showShort(mContext, "要先输入书本名称才能选择模版");
				}
			}
		});
		// The checked state is rebuilt from mCurrentIndex on each bind, which keeps recycled rows
		// from showing stale ticks.
		if(mCurrentIndex == position){
			holder.smsCb.setChecked(true);
		}else{
			holder.smsCb.setChecked(false);
		}
		holder.smsTv.setText(mSmsList.get(position).getMm_content());
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!mBookName.equals(DEFAULT_STRING)){
					// A tap on the row toggles the checkbox by hand first. A direct tap on the
					// checkbox has already toggled it before its listener runs.
					holder.smsCb.toggle();
					onCheckClick(holder, position);
				}else{
					ToastUtil.showShort(mContext, "要先输入书本名称才能选择模版");
					((SendSmsActivity)mContext).requestEditTextFocus();
				}
			}
			
		});
		if(mBookName.equals(DEFAULT_STRING)){
			holder.smsCb.setEnabled(false);
		}else{
			holder.smsCb.setEnabled(true);
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView smsTv;
		CheckBox smsCb;
	}
	
	/**
	 * A checked box makes this the only selection, and an unchecked one clears the selection.
	 * Refreshing the list unticks whichever row was checked before.
	 */
	private void onCheckClick(ViewHolder holder, int position){
		if(holder.smsCb.isChecked()){
			mCurrentIndex = position;
		}else{
			mCurrentIndex = -1;
		}
		notifyDataSetChanged();
		if(mListener != null){
			mListener.onCheck(mCurrentIndex);
		}
	}
	
	public interface OnCheckClickListener{
		public void onCheck(int position);
	}
	
	public void setOnCheckClickListener(OnCheckClickListener listener){
		mListener = listener;
	}
	
	public int getCurrentChooseItem(){
		return mCurrentIndex;
	}
	
	/**
	 * Example: with the templates holding "《》", setBookName("《A》") replaces "《》" with "《A》" in
	 * each one, and a later setBookName("《B》") replaces "《A》". Going back to the placeholder
	 * clears the selection. The listener is called on every call, even when the index is
	 * unchanged.
	 */
	public void setBookName(String bookName){
		mPreBookName = mBookName;
		mBookName = bookName;
		for(int i = 0; i < mSmsList.size(); i++){
			String text = mSmsList.get(i).getMm_content().replace(mPreBookName, mBookName);
			mSmsList.get(i).setMm_content(text);
		}
		
		if(bookName.equals(DEFAULT_STRING)){
			mCurrentIndex = -1;
		}
		
		if(mListener != null){
			mListener.onCheck(mCurrentIndex);
		}
		
		notifyDataSetChanged();
	}

}
