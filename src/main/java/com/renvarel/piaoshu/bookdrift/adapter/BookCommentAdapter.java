/*
 * Turns a list of BookRemark records into rows of a book's message board, reusing row views
 * through a ViewHolder kept in each view's tag. getView fills in name, district, formatted time
 * and remark text, then rewrites the identity label and its background from the message type,
 * comparing the sender's user number with the owner number given to the constructor. The avatar
 * and any attached picture are loaded with Picasso, and tapping the picture opens ShowBigImageV2
 * with that picture's URL.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.domain.BookRemark;
import com.renvarel.piaoshu.bookdrift.view.CircleImageView;
import com.renvarel.piaoshu.expertshare.activity.ShowBigImageV2;
import com.hyphenate.util.DateUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

/**
 * 书籍留言的adapter
 * 
 */
public class BookCommentAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, read colour resources, create Picasso instances and start activities.
	 */
	private Context context;
	/**
	 * Held by reference; getCount reads its size directly, so it must not be null.
	 */
	private ArrayList<BookRemark> data;
	/**
	 * Compared with each remark's user number for type "2" messages; it must be non-null, since
	 * equals is called on it.
	 */
	private String owner_user_no;	  //书主userNo

	public BookCommentAdapter(Context context,ArrayList<BookRemark> data,String user_no) {
		this.context = context;
		this.data = data;
		this.owner_user_no = user_no;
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
		// The position doubles as the id, so ids shift when remarks are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available: inflate one and look up its child
		// views once, caching them in the tag so later binds skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.leave_message_item, null);
			holder.user_name = (TextView) convertView
					.findViewById(R.id.leave_message_name);
			holder.user_avatar = (CircleImageView) convertView
					.findViewById(R.id.leave_message_avatar);
			holder.user_identity = (TextView) convertView
					.findViewById(R.id.leave_message_identity);
			holder.driftbook_remark = (TextView) convertView
					.findViewById(R.id.driftbook_remark);
			holder.user_school = (TextView) convertView.findViewById(R.id.school_district);
			holder.drift_time = (TextView) convertView.findViewById(R.id.driftbook_time);
			holder.driftbook_img = (ImageView) convertView.findViewById(R.id.driftbook_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		BookRemark remark = (BookRemark) getItem(position);
		/* 绑定数据 */
		holder.user_name.setText(remark.getUserName());
		holder.user_school.setText(remark.getSchoolDistrict());
		
		// The drift time is a millisecond timestamp string; Long.parseLong throws
		// NumberFormatException if it is null or not all digits.
		String drift_time = remark.getDriftTime();
		String driftbook_remark = remark.getDriftBookRremark();
		
		//时间戳转换成时间
		long driftTimeMillis = Long.parseLong(drift_time);
		holder.drift_time.setText(DateUtils.getTimestampString(new Date(driftTimeMillis)));
		// The identity from the record is only a default; the switch below overwrites text and
		// background for types "1" to "4".
		holder.user_identity.setText(remark.getIdentity());
		holder.driftbook_remark.setText(driftbook_remark);
		
		//非空字段:用户消息类型(msgType),用户id（user_no），用户头像
		String msg_type = remark.getMsgType();
		String user_no = remark.getUserNo();
		String user_avatar = remark.getUserAvatar();
		final String driftbook_img = remark.getDriftbookImgUrl();
		// 改变身份的显示和背景颜色
		switch (msg_type) {
		case "2":	//发送和接受类型
			if(owner_user_no.equals(user_no)){	//若user_no等于书主，则是书主
				holder.user_identity.setText("书主");
				holder.user_identity.setBackgroundColor(context.getResources()
						.getColor(R.color.book_comment_identity_green));
			}else {
				holder.user_identity.setText("游客");
				holder.user_identity.setBackgroundColor(context.getResources()
						.getColor(R.color.book_comment_identity_blue));
			}
			break;
		case "3":	//书主拒绝
			holder.user_identity.setText("书主拒绝");
			holder.user_identity.setBackgroundColor(context.getResources()
					.getColor(R.color.book_comment_identity_green));
			break;
		case "1":	//确认类型
			holder.user_identity.setText("交易确认");
			holder.user_identity.setBackgroundColor(context.getResources()
					.getColor(R.color.book_comment_identity_green));
			break;
		case "4":	//借阅者拒绝
			holder.user_identity.setText("借阅者拒绝");
			holder.user_identity.setBackgroundColor(context.getResources()
					.getColor(R.color.book_comment_identity_green));
		default:
			break;
		}
		
		// In the empty branch, cancelling first stops a load started when this recycled row showed
		// another remark from filling the cleared avatar later.
		if (user_avatar != null && !user_avatar.equals("")) {
			//更改用户头像
			Picasso.with(context).load(user_avatar)
					.into(holder.user_avatar);
		} else {
			Picasso.with(context).cancelRequest(holder.user_avatar);
			holder.user_avatar.setImageDrawable(null);
		}
		//判断图片地址是否为空，如果为空，就隐藏。如果不为空，就显示图标
		if(driftbook_img !=null && !driftbook_img.equals("")){
			holder.driftbook_img.setVisibility(View.VISIBLE);
			Picasso.with(context).load(driftbook_img).into(holder.driftbook_img);
		}else {
			holder.driftbook_img.setVisibility(View.GONE);
		}
		//查看大图
		holder.driftbook_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ShowBigImageV2.class);
				intent.putExtra("url", driftbook_img);
				context.startActivity(intent);
				
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views; one instance lives in each inflated row's tag.
	 */
	private class ViewHolder {
		TextView user_name;		  //用户昵称
		CircleImageView user_avatar;    //用户头像
		TextView user_identity;		     //用户身份
		TextView driftbook_remark;      //评论
		TextView user_school;			//用户来自哪个小区，如桂花苑
		TextView drift_time;			//用户的书籍漂流时间
		ImageView driftbook_img;		//用户发送的图片
	}

}
