/*
 * Feeds a RecyclerView with one cell per RecommendBook in the list, followed by one extra footer
 * cell that shows the total count and opens AllRecommendBookAct when tapped. getItemCount adds the
 * footer, and getItemViewType marks the position after the last book as TYPE_FOOTER.
 * onCreateViewHolder and the RecommendBookHolder constructor both choose the layout and child
 * views by that same type. As a result, a footer holder has only footer set, and a book holder has
 * only the other three views. Taps on book cells go to the OnItemClickListener.
 */
package com.renvarel.piaoshu.discovery.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.discovery.activity.AllRecommendBookAct;
import com.renvarel.piaoshu.discovery.domain.RecommendBook;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MoreBookAdapter extends
		RecyclerView.Adapter<MoreBookAdapter.RecommendBookHolder>
{
	private Context context;

	/**
	 * This is a raw List whose entries are cast to RecommendBook on bind, so every entry must be a
	 * RecommendBook.
	 */
	private List data;

	private int screenWidth;

	private OnItemClickListener listener;

	private View mFooterView;

	/**
	 * These values serve both as RecyclerView view types and as the type argument of the holder
	 * constructor.
	 */
	public static final int TYPE_NORMAL = 0;

	public static final int TYPE_FOOTER = 1;

	public MoreBookAdapter(Context context, List data, int screenWidth)
	{
		this.context = context;
		this.data = data;
		this.screenWidth = screenWidth;
	}

	@Override
	public RecommendBookHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		RecommendBookHolder holder = null;
		if (viewType == TYPE_FOOTER)
		{
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_footer_book, parent, false);
			// Footer and book cells get the same width; for a screen width of 770 that is
			// 770*111/385 = 222.
			int item_width = (screenWidth * 111) / 385;
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
					.getLayoutParams();
			params.width = item_width;
			view.setLayoutParams(params);

			view.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Opens the full recommended list; the intent carries no extras.
					Intent openAllBook = new Intent(context,
							AllRecommendBookAct.class);
					context.startActivity(openAllBook);
				}
			});
			
			holder = new RecommendBookHolder(view, TYPE_FOOTER);
		} else
		{
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_more_book, parent, false);
			int item_width = (screenWidth * 111) / 385;
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view
					.getLayoutParams();
			params.width = item_width;
			view.setLayoutParams(params);

			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
				}
			});
			holder = new RecommendBookHolder(view, TYPE_NORMAL);
			// The cover is set narrower than its cell: for a width of 770 it is 770*105/385 = 210
			// against a 222-wide cell. The cast requires the image's layout params in
			// item_more_book to be LinearLayout params.
			LinearLayout.LayoutParams imgParm = 
					(LinearLayout.LayoutParams) holder.book_img.getLayoutParams();
			imgParm.width = (screenWidth * 105) / 385;
			holder.book_img.setLayoutParams(imgParm);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final RecommendBookHolder holder, final int position)
	{

		// The footer is handled first and returns early because its holder has no book_img,
		// book_name or root_view.
		if (getItemViewType(position) == TYPE_FOOTER)
		{
			// The footer text ends with the list size after a line break, so five books show 5.
			String text = "已全部显示\n 共" + data.size() + "本";
			holder.footer.setText(text);
			return;
		}
		RecommendBook book = (RecommendBook) data.get(position);
		holder.book_name.setText(book.getBook_name());
		String img_url = book.getBook_img_url();
		if (img_url != null && !"".equals(img_url))
		{
			Picasso.with(context).load(img_url)
					.placeholder(R.drawable.book_default)
					.error(R.drawable.book_default).into(holder.book_img);
		} else
		{
			Picasso.with(context).cancelRequest(holder.book_img);
			holder.book_img.setImageResource(R.drawable.book_default);
		}

		holder.root_view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null)
				{
					listener.onItemClick(holder.root_view, position);
				}
			}
		});
	}

	@Override
	public int getItemViewType(int position)
	{
		// 最后一项是脚布局
		if (position == data.size())
		{
			return TYPE_FOOTER;
		}
		return TYPE_NORMAL;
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
		// One more than the list size, to make room for the trailing footer.
		return data.size() + 1;
	}

	class RecommendBookHolder extends RecyclerView.ViewHolder
	{
		ImageView book_img;

		TextView book_name;

		LinearLayout root_view;
		/**
		 * 脚布局的提示文本框
		 */
		TextView footer;

		/**
		 * The type decides which child views are looked up; the fields for the other type stay
		 * null.
		 */
		public RecommendBookHolder(View itemView, int type)
		{
			super(itemView);
			if (type == TYPE_NORMAL)
			{
				book_img = (ImageView) itemView.findViewById(R.id.book_img);
				book_name = (TextView) itemView.findViewById(R.id.book_name);
				root_view = (LinearLayout) itemView.findViewById(R.id.root_view);
			} else if (type == TYPE_FOOTER)
			{
				footer = (TextView) itemView.findViewById(R.id.footer_text);
			}
		}
	}
}
