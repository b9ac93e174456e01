/*
 * Fills each list row with one Senior's name, major, grade, a count line, a gender icon and an
 * avatar. getView inflates book_senior_list_item only when no recycled row is passed in, and
 * caches the row's six views in a ViewHolder stored as the row's tag. It then rebinds every field
 * on each call, so a reused row never keeps another senior's data. Both images go through Picasso,
 * which also replaces or cancels loads still pending on a recycled view.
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
import com.renvarel.piaoshu.bookdrift.domain.Senior;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BookSeniorAdapter extends BaseAdapter {

	Context context;
	ViewHolder mViewHolder;
	List<Senior> mSeniorList;

	public BookSeniorAdapter(Context context, List<Senior> seniorList) {

		this.context = context;

		this.mSeniorList = seniorList;
	}

	@Override
	public int getCount() {

		return mSeniorList.size();
	}

	@Override
	public Senior getItem(int position) {

		return mSeniorList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The row id is the senior's user number rather than the position, so the id follows the
		// record if the list changes order.
		return Long.valueOf(mSeniorList.get(position).getUserNo());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.book_senior_list_item, null, false);

			viewHolder.tv_user_name = (TextView) convertView
					.findViewById(R.id.tv_book_senior_user_name);

			viewHolder.tv_major = (TextView) convertView
					.findViewById(R.id.tv_book_senior_major);

			viewHolder.tv_grade = (TextView) convertView
					.findViewById(R.id.tv_book_senior_grade);

			viewHolder.tv_know_distance = (TextView) convertView
					.findViewById(R.id.tv_book_senior_know_distance);

			viewHolder.iv_user_avatar = (ImageView) convertView
					.findViewById(R.id.iv_book_senior_user_avatar);

			viewHolder.iv_user_gender = (ImageView) convertView
					.findViewById(R.id.iv_book_senior_user_gender);

			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}
		mViewHolder = viewHolder;

		final Senior senior = getItem(position);

		viewHolder.tv_user_name.setText(senior.getUserName());
		viewHolder.tv_major.setText(senior.getMajor());
		viewHolder.tv_grade.setText(senior.getGrade());
		// Wraps the count in a fixed phrase; a knowDistance of 3 shows as "出漂3次".
		viewHolder.tv_know_distance.setText("出漂"+senior.getKnowDistance()+"次");

		String gender = senior.getGender();
		// The constant is on the left so a null gender does not throw. Only these two exact values
		// set an icon; any other value clears the image view.
		if ("男".equals(gender)) {
			Picasso.with(context).load(R.drawable.ic_sex_boy).into(
					viewHolder.iv_user_gender);
		} else if ("女".equals(gender)){
			Picasso.with(context).load(R.drawable.ic_sex_girl).into(
					viewHolder.iv_user_gender);
		} else {
			// Cancelling first stops a gender icon still loading for the row's previous senior
			// from landing after the image is cleared.
			Picasso.with(context).cancelRequest(viewHolder.iv_user_gender);
			viewHolder.iv_user_gender.setImageDrawable(null);
		}

		final String img_url = senior.getUserAvatar();

		// A null or empty URL skips the remote load, and a failed load also falls back to
		// default_avatar through error().
		if (img_url != null && !"".equals(img_url)) {

			Picasso.with(context).load(img_url)
					.placeholder(R.drawable.default_avatar)
					.error(R.drawable.default_avatar)
					.into(viewHolder.iv_user_avatar);

		} else {

			// Loading the default through Picasso, rather than setting it directly, also replaces
			// any URL request still pending on this recycled view.
			Picasso.with(context).load(R.drawable.default_avatar).into(
					viewHolder.iv_user_avatar);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_know_distance;
		TextView tv_user_name;
		TextView tv_major;
		TextView tv_grade;
		ImageView iv_user_avatar;
		ImageView iv_user_gender;
	}
}
