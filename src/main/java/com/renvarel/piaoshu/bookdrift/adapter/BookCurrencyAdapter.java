/*
 * Binds book-currency records to book_currency_item rows through SimpleAdapter: each map's
 * "content", "currency_num" and "add_time" values go into the views whose ids sit at the same
 * index of the to array.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.renvarel.piaoshu.R;

import java.util.ArrayList;
import java.util.HashMap;

//该适配器适合图书币记录的。该适配器的构造函数传进去的List集合有三个属性，已声明
public class BookCurrencyAdapter extends SimpleAdapter {
	
	private static String[] from = { "content", "currency_num", "add_time" };
	private static int[] to = { R.id.content, R.id.currency_num,
			R.id.add_time };
	
	public BookCurrencyAdapter(Context context, ArrayList<HashMap<String, String>> list){
		super(context, list, R.layout.book_currency_item, from, to);
		
	}

}
