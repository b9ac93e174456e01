/*
 * Backs a ListView of book comments. Each row shows the commenter's avatar, name, school, tag,
 * text, time and agree count, plus an agree button whose selected state follows the comment's
 * is_upped value. Tapping the button starts a LikeCommentThread with the constructor's Handler,
 * the id from HXSDKHelper, the comment id, a 1 or 0 flag and the row position. Rows reuse their
 * views through a ViewHolder stored as the view's tag. All rows share the mUpThread field, which
 * lets only one such thread run at a time.
 */
package com.renvarel.piaoshu.discovery.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.view.CircleImageView;
import com.renvarel.piaoshu.discovery.domain.RecBookComment;
import com.renvarel.piaoshu.discovery.thread.LikeCommentThread;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 书籍的评论列表适配器
 */
public class BookCommentAdapter extends BaseAdapter
{
	/**
	 * 数据列表
	 */
	private List<RecBookComment> data;

	/**
	 * 上下文对象
	 */
	private Context context;

	/**
	 * 点赞等后更新评论列表的handler
	 */
	private Handler mHandler;

	/**
	 * Holds the last agree thread started from any row. It is checked before a new one starts, so
	 * taps made while a request is still running are dropped.
	 */
	private Thread mUpThread;

	public BookCommentAdapter(List<RecBookComment> data, Context context,
			Handler mHandler)
	{
		this.data = data;
		this.context = context;
		this.mHandler = mHandler;
	}


	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids stay stable only while the list order does not
		// change.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder viewHolder;
		// Inflation and the child view lookups happen once per row view; a recycled convertView
		// brings its holder back through getTag.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_book_comment, null, false);
			viewHolder = new ViewHolder();
			viewHolder.iv_avater = (CircleImageView) convertView
					.findViewById(R.id.user_avater);
			viewHolder.tv_user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			viewHolder.tv_comment_type = (TextView) convertView
					.findViewById(R.id.comment_type);
			viewHolder.tv_user_school = (TextView) convertView
					.findViewById(R.id.user_school);
			viewHolder.tv_comment_content = (TextView) convertView
					.findViewById(R.id.comment_content);
			viewHolder.tv_comment_time = (TextView) convertView
					.findViewById(R.id.comment_time);
			viewHolder.tv_agree_num = (TextView) convertView
					.findViewById(R.id.comment_agree_num);
			viewHolder.agree_comment = (ImageView) convertView
					.findViewById(R.id.agree_comment);
			convertView.setTag(viewHolder);

		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final RecBookComment comment = (RecBookComment) getItem(position);
		String avater_url = comment.getUser_avater();
		// With no avatar URL, any pending load for this recycled view is cancelled so it cannot
		// overwrite the placeholder.
		if (avater_url != null && !"".equals(avater_url))
		{
			Picasso.with(context).load(avater_url).into(viewHolder.iv_avater);
		} else
		{
			Picasso.with(context).cancelRequest(viewHolder.iv_avater);
			viewHolder.iv_avater.setImageResource(R.drawable.placeholder_icon);
		}
		// Only the value 1 counts as already agreed; any other value shows the button unselected.
		if (comment.is_upped() == 1)
		{
			viewHolder.agree_comment.setSelected(true);
		} else
		{
			viewHolder.agree_comment.setSelected(false);
		}
		viewHolder.tv_user_name.setText(comment.getUser_name());
		viewHolder.tv_comment_type.setText(comment.getComment_type());
		viewHolder.tv_comment_content.setText(comment.getBrc_content());
		viewHolder.tv_comment_time.setText(comment.getAdd_time());
		// String concatenation turns the count into text before setText.
		viewHolder.tv_agree_num.setText(comment.getUp_num() + "");
		viewHolder.tv_user_school.setText(comment.getSchool_district());
		final String brc_id = comment.getBrc_id();

		// 用户对评论点赞或取消点赞
		viewHolder.agree_comment.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The flag is read at click time, not bind time, so it reflects any change made to
				// this comment object after the row was bound.
				final int is_upped_num = comment.is_upped();

				if (mUpThread == null || !mUpThread.isAlive())
				{
					// An already agreed comment (1) sends flag 0 to withdraw; any other value
					// sends 1 to agree. The button's selected state is not changed here; it
					// follows is_upped the next time the row is bound.
					if (is_upped_num == 1)// 取消点赞
					{
						mUpThread = new LikeCommentThread(mHandler,
								HXSDKHelper.getInstance().getHXId(), brc_id, 0,
								position);
						mUpThread.start();
					} else
					{
						mUpThread = new LikeCommentThread(mHandler,
								HXSDKHelper.getInstance().getHXId(), brc_id, 1,
								position);
						mUpThread.start();
					}
				}
			}
		});
		return convertView;
	}

	class ViewHolder
	{
		CircleImageView iv_avater;// 用户头像

		TextView tv_user_name;// 用户名

		TextView tv_comment_type;// 给此评论的标签

		TextView tv_agree_num;// 评论赞同数

		TextView tv_user_school;// 用户所在学校

		TextView tv_comment_content;// 评论内容

		TextView tv_comment_time;// 评论时间

		ImageView agree_comment;
		
	}
}
