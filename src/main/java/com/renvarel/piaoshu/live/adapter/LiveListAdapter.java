/*
 * Feeds a list widget with LiveInfo rows showing anchor name, follow count, live status or start
 * time, title, one-line intro, certification badge, cover and avatar. getView reuses convertView
 * and keeps the child views in a ViewHolder stored as the view's tag. Images load through Picasso,
 * with default drawables for missing URLs. Tapping the anchor area opens OthersInfoActivity for
 * that row's user. The list is kept by reference, not copied.
 */
package com.renvarel.piaoshu.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.OthersInfoActivity;
import com.renvarel.piaoshu.bookdrift.view.CircleImageView;
import com.renvarel.piaoshu.common.util.ScreenUtils;
import com.renvarel.piaoshu.live.domain.LiveInfo;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LiveListAdapter extends BaseAdapter {

	private Context context;
	private List<LiveInfo> listData;
	

	public LiveListAdapter(Context context, List<LiveInfo> listData) {
		super();
		this.context = context;
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_live_info, null, false);
			viewHolder = new ViewHolder();
			viewHolder.img_avatar = (CircleImageView) convertView.findViewById(R.id.anchor_avatar);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.anchor_name);
			viewHolder.tv_follow_num = (TextView) convertView.findViewById(R.id.follow_num);
			viewHolder.img_cover = (ImageView) convertView.findViewById(R.id.img_cover);
			viewHolder.tv_time = (TextView) convertView.findViewById(R.id.live_start_time);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.live_title);
			viewHolder.tv_introduction = (TextView) convertView.findViewById(R.id.anchor_introduction);
			viewHolder.ll_anchor_info = (LinearLayout) convertView.findViewById(R.id.ll_anchor_info);
			viewHolder.fl_cover = (FrameLayout) convertView.findViewById(R.id.fl_cover);
			viewHolder.iv_certification = (ImageView)convertView.findViewById(R.id.iv_certification);
			// This runs only when a row is first inflated: the cover frame's height is set to the
			// screen width from ScreenUtils, and recycled rows keep it. The cast assumes the
			// frame's parent is a LinearLayout.
			LinearLayout.LayoutParams flp = (LinearLayout.LayoutParams)viewHolder.fl_cover.getLayoutParams();
			flp.height = ScreenUtils.getScreenWidth(context);
			viewHolder.fl_cover.setLayoutParams(flp);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final LiveInfo liveInfo = (LiveInfo) getItem(position);
		
		viewHolder.tv_name.setText(liveInfo.getUser_name());
		viewHolder.tv_follow_num.setText(liveInfo.getFollow_num());
		// Status 2 replaces the start time with a fixed live label; any other status shows
		// getStart_time().
		if(liveInfo.getLive_status() == 2){
			viewHolder.tv_time.setText("直播中");
		}else{
			viewHolder.tv_time.setText(liveInfo.getStart_time());
		}
		viewHolder.tv_title.setText(liveInfo.getLive_title());
		viewHolder.tv_introduction.setText(liveInfo.getOne_word());
		String cover_url = liveInfo.getTitle_imgurl();
		String avtar_url = liveInfo.getUser_avatar();
		// A null or empty URL skips loading and shows the default image instead. The same holds
		// for the avatar below.
		if(cover_url != null && !"".equals(cover_url)){
			Picasso.with(context)
			.load(cover_url)
			.placeholder(R.drawable.default_image)
			.error(R.drawable.default_image)
			.into(viewHolder.img_cover);
		}else{
			// Cancelling stops a pending load for the row's previous item from overwriting the
			// default image on a recycled view.
			Picasso.with(context).cancelRequest(viewHolder.img_cover);
			viewHolder.img_cover.setImageResource(R.drawable.default_image);
		}
		// Only the value 1 shows the badge. INVISIBLE, unlike GONE, keeps the badge's space, so
		// the row layout does not shift.
		if(liveInfo.getIs_certificated() == 1){
			viewHolder.iv_certification.setVisibility(View.VISIBLE);
		}else{
			viewHolder.iv_certification.setVisibility(View.INVISIBLE);
		}
		if(avtar_url != null && !"".equals(avtar_url)){
			Picasso.with(context)
			.load(avtar_url)
			.placeholder(R.drawable.default_avatar)
			.error(R.drawable.default_avatar)
			.into(viewHolder.img_avatar);
		}else{
			Picasso.with(context).cancelRequest(viewHolder.img_avatar);
			viewHolder.img_avatar.setImageResource(R.drawable.default_avatar);
		}
		// A new listener is set on every bind, so a recycled row opens the user of its current
		// LiveInfo, passed as user_no and user_nick extras.
		viewHolder.ll_anchor_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,OthersInfoActivity.class);
				intent.putExtra("user_no", liveInfo.getUser_no());
				intent.putExtra("user_nick", liveInfo.getUser_name());
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		CircleImageView img_avatar;
		TextView tv_name;
		ImageView img_cover;
		TextView tv_follow_num;
		TextView tv_introduction;
		TextView tv_time;
		TextView tv_title;
		LinearLayout ll_anchor_info;
		FrameLayout fl_cover;
		ImageView iv_certification;
	}

}
