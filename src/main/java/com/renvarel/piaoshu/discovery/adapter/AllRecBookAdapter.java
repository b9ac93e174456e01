/*
 * Shows each RecommendBook from the caller's list as a cell with its cover, name, comment count
 * and recommend count, sizing every cell from the screen width passed to the constructor.
 * onCreateViewHolder fixes the cell size once for each inflated view. onBindViewHolder fills that
 * view from the list entry at its position and sends taps on the root layout to the listener. The
 * listener may be set before or after binding, because the click handler reads the field only when
 * it fires.
 */
package com.renvarel.piaoshu.discovery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.discovery.domain.RecommendBook;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AllRecBookAdapter extends RecyclerView.Adapter<AllRecBookAdapter.ViewHolder>
{
	private Context context;

	/**
	 * The constructor stores the caller's list reference, so changes the caller makes to that list
	 * are seen on the next bind.
	 */
	private List<RecommendBook> data;

	private OnItemClickListener listener;

	private int mScreenWidth;
	
	private int mScreenHeight;

	public AllRecBookAdapter(Context context, List data, int screenWidth,int screenHeight )
	{
		this.context = context;
		this.data = data;
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.item_all_book,
				parent, false);
		RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view
				.getLayoutParams();
		// Both sizes come from the screen width by integer division: for a width of 720 the cell
		// is 720*243/385 = 454 high and 720/2 = 360 wide.
		lp.height = (mScreenWidth * 243) / 385;
		lp.width = mScreenWidth / 2;
		view.setLayoutParams(lp);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position)
	{
		RecommendBook book = data.get(position);
		holder.book_name.setText(book.getBook_name());
		String img_url = book.getBook_img_url();
		// A null or empty URL skips loading. The pending request is cancelled because a recycled
		// ImageView may still be loading an earlier item's cover, which would otherwise replace
		// the default image.
		if (img_url != null && !"".equals(img_url))
		{
			Picasso.with(context).load(img_url)
					.placeholder(R.drawable.book_default)
					.error(R.drawable.book_default).into(holder.book_img);
		}
		else
		{
			Picasso.with(context).cancelRequest(holder.book_img);
			holder.book_img.setImageResource(R.drawable.book_default);
		}
		holder.comment_num.setText(book.getComment_num());
		holder.like_num.setText(book.getRecommend_num());

		holder.root_view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener is optional; while it is null, taps do nothing.
				if (listener != null)
				{
					listener.onItemClick(holder.root_view, position);
				}
			}
		});
	}

	public interface OnItemClickListener
	{
		public void onItemClick(View view, int position);
	}

	public void setOnItemClickListener(OnItemClickListener listener)
	{
		this.listener = listener;
	}

	@Override
	public int getItemCount()
	{
		return data.size();
	}

	class ViewHolder extends RecyclerView.ViewHolder
	{
		ImageView book_img;

		TextView book_name;

		TextView comment_num;

		TextView like_num;

		RelativeLayout root_view;

		public ViewHolder(View itemView)
		{
			super(itemView);
			book_img = (ImageView) itemView.findViewById(R.id.book_img);
			book_name = (TextView) itemView.findViewById(R.id.book_name);
			comment_num = (TextView) itemView.findViewById(R.id.book_comment);
			like_num = (TextView) itemView.findViewById(R.id.book_like);
			root_view = (RelativeLayout) itemView.findViewById(R.id.root_view);
		}
	}
}
