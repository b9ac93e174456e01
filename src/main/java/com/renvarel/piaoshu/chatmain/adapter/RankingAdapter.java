/*
 * Fills leaderboard rows from a list of string maps keyed rank_num, userName, gender,
 * schoolDistrict, outputTimes and user_avatar. A row whose rank_num is below 3 shows a medal image
 * picked from res by the row position. Other rows show position+1 as text. A gender icon is drawn
 * to the right of the name, and the avatar is loaded with Picasso or replaced by a default image.
 */
package com.renvarel.piaoshu.chatmain.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class RankingAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<Map<String, String>> list;
	private int[] res;
	
	public RankingAdapter(Context context,List<Map<String, String>> list) {
		this.list=list;
		mContext=context;
		// Indexes 0, 1 and 2 hold the first-, second- and third-place icons.
		res=new int[]{R.drawable.ic_rank_first,R.drawable.ic_rank_second,R.drawable.ic_rank_third};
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
		
		ViewHolder viewHolder=null;
		if (convertView==null) {
			convertView=LayoutInflater.from(mContext).inflate(R.layout.ranking_item, null);
			viewHolder=new ViewHolder();
			viewHolder.rankNumTv=(TextView) convertView.findViewById(R.id.rank_num_tv);
			viewHolder.userName=(TextView) convertView.findViewById(R.id.user_name);
			viewHolder.schoolDistrict=(TextView) convertView.findViewById(R.id.school_district);
			viewHolder.outputTimes=(TextView) convertView.findViewById(R.id.output_times);
			viewHolder.userAvatar=(ImageView) convertView.findViewById(R.id.user_avatar);
			viewHolder.rankNumIv=(ImageView) convertView.findViewById(R.id.rank_num_iv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		// rank_num is parsed with Integer.parseInt, so a missing or non-numeric value throws. For
		// example, rank_num "0" at position 0 shows res[0], the first-place icon.
		if (Integer.parseInt(list.get(position).get("rank_num"))<3) {//前三名，以图片形式放
			viewHolder.rankNumIv.setVisibility(View.VISIBLE);
			viewHolder.rankNumIv.setImageResource(res[position]);	
		}else {//非前三名，以文本形式显示序号
			// The displayed number comes from the row position, not from rank_num. Position 5, for
			// example, shows "6".
			viewHolder.rankNumTv.setText(""+(position+1));	
			viewHolder.rankNumIv.setVisibility(View.INVISIBLE);
		}
		viewHolder.userName.setText(list.get(position).get("userName"));

		Drawable drawable;
		// Any gender value that is not the boy string gets the girl icon.
		if (list.get(position).get("gender").equals("男")) {
			drawable = mContext.getResources().getDrawable(R.drawable.ic_sex_boy);
		}
		else{
			drawable = mContext.getResources().getDrawable(R.drawable.ic_sex_girl);
		}
		// setCompoundDrawables draws using the drawable's own bounds. Without this call the icon
		// would have zero size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		viewHolder.userName.setCompoundDrawables(null, null, drawable, null);
		
		viewHolder.schoolDistrict.setText(list.get(position).get("schoolDistrict"));
		viewHolder.outputTimes.setText(list.get(position).get("outputTimes"));

		// An empty avatar string shows the bundled default image; any other value is loaded by
		// Picasso as the image path.
		if (!"".equals(list.get(position).get("user_avatar")))
			Picasso.with(mContext).load(list.get(position).get("user_avatar")).into(viewHolder.userAvatar);
		else
			viewHolder.userAvatar.setImageResource(R.drawable.default_avatar);
		
		return convertView;
	}
	class ViewHolder{
		TextView rankNumTv;
		TextView userName;
		TextView schoolDistrict;
		TextView outputTimes;
		ImageView userAvatar;
		ImageView rankNumIv;
	}

}
