/*
 * Lists recommended users, each carried as a Book, showing avatar, name, school and status. Each
 * row has two buttons: one opens ChatActivity with the user's number and name. The other opens a
 * detail screen chosen by whether the entry has a book id. Values read from the Book are captured
 * in final locals when the row is bound, so the buttons act on that row's item.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.BookInfoActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookMoreDetailAct;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.view.CircleImageView;
import com.renvarel.piaoshu.chatmain.activity.ChatActivity;
import com.renvarel.piaoshu.common.util.ImageUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UserRecommendAdapter extends BaseAdapter {
	/**
	 * Raw list whose items getView casts to Book, so each element must be a Book.
	 */
	private ArrayList data;
	private Context context;
	/**
	 * Caches the row's child views and is stored as the row's tag for reuse.
	 */
	class ViewHolder {
    	TextView  user_name ;
    	TextView  user_school;
    	TextView  user_status;
    	CircleImageView   avatar;
    	Button    recommend_detail;
    	Button    recommend_chat;
    }
    
    public UserRecommendAdapter( Context context,ArrayList data) {
		this.data = data;
		this.context = context;
	}
    

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflated with no parent, so the root's layout params come from the list rather than
			// the parent.
			convertView = LayoutInflater.from(context).inflate(R.layout.recommend_user_item, null, false);
	        viewHolder.user_name = (TextView)convertView.findViewById(R.id.recommend_user_name);
	        viewHolder.avatar = (CircleImageView)convertView.findViewById(R.id.recommend_user_avatar);
	        viewHolder.user_school = (TextView)convertView.findViewById(R.id.recommend_user_school);
	        viewHolder.user_status = (TextView)convertView.findViewById(R.id.recommend_user_status);
	        viewHolder.recommend_detail = (Button)convertView.findViewById(R.id.recommend_detail);
	        viewHolder.recommend_chat = (Button)convertView.findViewById(R.id.recommend_chat);
			convertView.setTag(viewHolder);
	      }
	      else{
	    	  viewHolder =(ViewHolder)convertView.getTag();
	      }
		final Book  userReommend = (Book) getItem(position);
		final String   user_no = userReommend.getUserNo();
		final String   user_name  = userReommend.getUserName();
		final String   user_avatar = userReommend.getUser_avatar();
		final String   bp_id = userReommend.getBookID();
		final String   isbn = userReommend.getBookIsbn();
		
		// An avatar URL that is neither null nor empty loads through Picasso, with the default
		// avatar shown while loading and on failure.
		if (user_avatar !=null&&!"".equals(user_avatar)) {
			Picasso.with(context)
	         .load(user_avatar)
	         .placeholder(R.drawable.default_avatar)
	         .error(R.drawable.default_avatar)
	         .into(viewHolder.avatar);
		}else {
			// Stops any pending load from a previous item on this recycled view, so it cannot
			// replace the default avatar afterwards.
			Picasso.with(context).cancelRequest(viewHolder.avatar);
			viewHolder.avatar.setImageResource(R.drawable.default_avatar);
		}
		
		viewHolder.user_name.setText(userReommend.getUserName());
		viewHolder.user_school.setText(userReommend.getSchoolDistrict());
		viewHolder.user_status.setText(userReommend.getBook_status());
		ImageUtil imageUtil = new ImageUtil();
		// The chat screen receives the user number as "userId" and the display name as "userNick".
		viewHolder.recommend_chat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				         Intent intent = new Intent(context, ChatActivity.class);
				         intent.putExtra("userId", user_no);
				         intent.putExtra("userNick", user_name);
				         context.startActivity(intent);
				
			}

		});
		viewHolder.recommend_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty book id opens BookMoreDetailAct with the user number and ISBN.
				// Otherwise the whole Book is passed to BookInfoActivity under "book_info". A null
				// bp_id does not equal "" and so takes the second path.
				if("".equals(bp_id)){
					Intent intent = new Intent(context, BookMoreDetailAct.class).putExtra("user_no", user_no)
            				.putExtra("book_isbn", isbn);
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context, BookInfoActivity.class).putExtra("book_info", userReommend);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
}
