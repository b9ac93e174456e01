/*
 * Shows a book's drift history, one Book per row, with row views cached in a ViewHolder stored in
 * each recycled view's tag. getView writes time, user name, remark and rank, loads the avatar and
 * book picture with Picasso, falling back to bundled default drawables, and attaches two click
 * handlers. The drift avatar opens OthersInfoActivity for the row's current user number, and the
 * detail image opens ShowBigImageV2 with the book picture URL.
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
import com.renvarel.piaoshu.bookdrift.activity.OthersInfoActivity;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.view.CircleImageView;
import com.renvarel.piaoshu.chatmain.utils.UserUtils;
import com.renvarel.piaoshu.expertshare.activity.ShowBigImageV2;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BookDriftDetailAdapter extends BaseAdapter {
	/**
	 * Holder of the row being bound in the current getView call; each call overwrites it, so it
	 * carries no meaning between calls.
	 */
	ViewHolder mViewHolder;
	Context context;
	List<Book> mBookList;
	private class ViewHolder{
		TextView tv_drift_time;
		TextView tv_drift_username;
		ImageView iv_book_image;
		TextView tv_driftbook_remark;	//漂流留言
		CircleImageView user_avatar;	//用户头像，只添加上路径就行
		TextView tv_drift_user_rank;	//漂友等级
		CircleImageView  iv_book_drift_user_avatar_;	//显示漂流信息的头像
		View iv_book_drift_detail_image_;	//显示漂流信息的图片
		ImageView iv_user_gender;				//用户性别
	}
	
	public BookDriftDetailAdapter(Context context,List<Book> goodsList){
		this.context = context;
		this.mBookList = goodsList;
	}

	@Override
	public int getCount() {		
		// A null list counts as empty, so the list shows no rows instead of throwing.
		return mBookList!=null?mBookList.size():0;
	}

	@Override
	public Book getItem(int position) {	
		return mBookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			// Inflated without attaching to a parent; the ListView adds the returned view itself.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.book_drift_detail_list_item, null, false);
			mViewHolder.tv_drift_time = (TextView) convertView
					.findViewById(R.id.tv_book_drift_detail_drifttime);
			mViewHolder.tv_drift_username = (TextView) convertView
					.findViewById(R.id.tv_book_drift_detail_username);
			mViewHolder.iv_book_image = (ImageView) convertView
					.findViewById(R.id.iv_book_drift_detail_image);
			mViewHolder.tv_driftbook_remark = (TextView) convertView
					.findViewById(R.id.tv_book_drift_detail_driftbook_remark);
			mViewHolder.user_avatar = (CircleImageView) convertView
					.findViewById(R.id.iv_book_drift_user_avatar);
			mViewHolder.tv_drift_user_rank = (TextView) convertView
					.findViewById(R.id.tv_book_drift_detail_rank);
			mViewHolder.iv_book_drift_user_avatar_ = (CircleImageView) convertView
					.findViewById(R.id.iv_book_drift_user_avatar_);
			mViewHolder.iv_book_drift_detail_image_ = convertView
					.findViewById(R.id.iv_book_drift_detail_image_);
			mViewHolder.iv_user_gender = (ImageView)convertView.findViewById(R.id.iv_book_drift_user_gender);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// Final so the click listeners created below can capture this row's book.
		final Book  goods = getItem(position);
		goods.getDriftStatus();//获取书籍的状态
		
		String driftTime = goods.getDriftTime();		
		mViewHolder.tv_drift_time.setText(driftTime);
		mViewHolder.tv_drift_username.setText(goods.getUserName());
		//显示漂流的留言
		mViewHolder.tv_driftbook_remark.setText(goods.getDriftRemark());		
		// The rank is passed to UserUtils together with the view so its colour is set, and the
		// text follows on the next line.
		String user_rank = goods.getUser_rank();   
		//调用工具类改变文本颜色
		UserUtils.setUserRankTextColor(context,user_rank,mViewHolder.tv_drift_user_rank);
		
		mViewHolder.tv_drift_user_rank .setText(goods.getUser_rank());
		//显示用户头像和图片
		String user_avatar_url = goods.getUser_avatar();
		// While loading, the placeholder shows the default avatar; in the empty branch the pending
		// request is cancelled so a load from the row's earlier use cannot overwrite the default.
		if (user_avatar_url != null && !user_avatar_url.equals("")) {
			Picasso.with(context).load(user_avatar_url)
					.placeholder(R.drawable.default_avatar)
					.into(mViewHolder.user_avatar);
		} else {
			Picasso.with(context).cancelRequest(mViewHolder.user_avatar);
			mViewHolder.user_avatar.setImageResource(R.drawable.default_avatar);
		}
		
		//点击漂流信息的头像，查看用户信息
		mViewHolder.iv_book_drift_user_avatar_.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,OthersInfoActivity.class);
				// The user number is read at tap time from the Book captured when the row was
				// bound.
				intent.putExtra("user_no", goods.getCurUserNo());
				context.startActivity(intent);
			}
		});
		final String img_url = goods.getBookImageURL();
		// The same default drawable serves as placeholder and as error image, so a failed load
		// looks like a book with no picture.
		if(img_url!=null && !"".equals(img_url)){
			Picasso.with(context).load(img_url)
					.placeholder(R.drawable.book_default)  //默认图片作为占位图
					.error(R.drawable.book_default)		  //如果加载过程中出现错误，则显示默认图片
					.into(mViewHolder.iv_book_image);
		}else{
			// Without a URL the default is set directly and no Picasso request is made.
			mViewHolder.iv_book_image.setImageDrawable(context.getResources().getDrawable(R.drawable.book_default));
		}
		//给漂流信息的详情图片设置点击监听事件（查看大图）
		mViewHolder.iv_book_drift_detail_image_.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShowBigImageV2.class);
				intent.putExtra("url", img_url);
				context.startActivity(intent);
			}
		});
		
		return convertView;		
	}

	
}
