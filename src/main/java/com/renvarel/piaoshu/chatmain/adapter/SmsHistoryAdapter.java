/*
 * Shows each SmsHistory record of the given list as one row with recipient, status, content and
 * time. A row is inflated only when the list view offers no recycled view. The four TextViews are
 * looked up once and kept in a ViewHolder on the view's tag, so a later rebind only sets text.
 */
package com.renvarel.piaoshu.chatmain.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.domain.SmsHistory;

import java.util.List;

/**
 * 短信发送记录列表
 */
public class SmsHistoryAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, not copied; getCount and getView read it on every call, so it must stay
	 * in step with what the list view last counted.
	 */
	private List<SmsHistory> list;

	public SmsHistoryAdapter(Context context, List<SmsHistory> list) {
		this.mContext = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sms_history, parent, false);
			holder = new ViewHolder();
			holder.tvToUserName = (TextView) convertView.findViewById(R.id.tv_to_user_name);
			holder.tvMsgStatus = (TextView) convertView.findViewById(R.id.tv_msg_status);
			holder.tvMsgContent = (TextView) convertView.findViewById(R.id.tv_msg_content);
			holder.tvAddTime = (TextView) convertView.findViewById(R.id.tv_add_time);
			// The tag is the only link back to the holder; the else branch casts it without
			// checking.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SmsHistory sms = list.get(position);
		// The name is prefixed, so a recipient named A shows as "发给：A", and a null name shows as
		// "发给：null".
		holder.tvToUserName.setText("发给：" + sms.getTo_user_name());
		holder.tvMsgStatus.setText(sms.getMsg_status());
		holder.tvMsgContent.setText(sms.getMsg_content());
		holder.tvAddTime.setText(sms.getAdd_time());
		return convertView;
	}

	static class ViewHolder {
		TextView tvToUserName;
		TextView tvMsgStatus;
		TextView tvMsgContent;
		TextView tvAddTime;
	}
}
