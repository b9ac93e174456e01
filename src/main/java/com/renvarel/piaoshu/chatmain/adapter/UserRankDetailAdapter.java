/*
 * Binds each row map's content, rank_num and add_time strings to the matching text views of the
 * user_rank_detail_item layout.
 */
package com.renvarel.piaoshu.chatmain.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.renvarel.piaoshu.R;

import java.util.ArrayList;
import java.util.HashMap;

public class UserRankDetailAdapter extends SimpleAdapter {

	// SimpleAdapter content
	private static String[] from = new String[] { "content", "rank_num" , "add_time"};
	// SimpleAdapter ids
	private static int[] to = new int[] { R.id.content, R.id.rank_num , R.id.add_time };

	public UserRankDetailAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		super(context, data, R.layout.user_rank_detail_item, from, to);
		
	}

}
