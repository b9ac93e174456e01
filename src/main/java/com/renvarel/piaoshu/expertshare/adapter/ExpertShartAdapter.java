/*
 * Adapts a list of string maps to share-list rows showing a title image, title, digest, browse and
 * sign-up counts and publish time. Rows are reused through a ViewHolder kept in the view tag, and
 * the title image loads through Picasso with the default image as placeholder and error picture.
 */
package com.renvarel.piaoshu.expertshare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 达人分享列表：题图、标题、摘要、浏览/报名人数、发布时间
 */
public class ExpertShartAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, String>> list;

	public ExpertShartAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		this.context = context;
		// Held by reference, not copied, so the adapter always reads the caller's current list.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_expert_share, parent, false);
			holder = new ViewHolder();
			holder.titleImage = (ImageView) convertView.findViewById(R.id.iv_title_image);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.digest = (TextView) convertView.findViewById(R.id.tv_digest);
			holder.count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.publishTime = (TextView) convertView.findViewById(R.id.tv_publish_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> map = list.get(position);
		String imageUrl = map.get("title_image_url");
		if (imageUrl != null && !"".equals(imageUrl)) {
			Picasso.with(context).load(imageUrl).placeholder(R.drawable.default_image)
					.error(R.drawable.default_image).into(holder.titleImage);
		} else {
			// A recycled row may still have a Picasso request from its previous item; cancelling
			// it stops that image from arriving later and covering the default picture.
			Picasso.with(context).cancelRequest(holder.titleImage);
			holder.titleImage.setImageResource(R.drawable.default_image);
		}
		holder.title.setText(map.get("title"));
		holder.digest.setText(map.get("digest"));
		// Values are concatenated as stored, and a missing key prints as "null"; for example
		// browse_count "12" and attend_count "3" give "浏览 12    报名 3".
		holder.count.setText("浏览 " + map.get("browse_count") + "    报名 " + map.get("attend_count"));
		// publish_time is shown exactly as stored, with no date formatting.
		holder.publishTime.setText(map.get("publish_time"));
		return convertView;
	}

	class ViewHolder {
		ImageView titleImage;
		TextView title;
		TextView digest;
		TextView count;
		TextView publishTime;
	}
}
