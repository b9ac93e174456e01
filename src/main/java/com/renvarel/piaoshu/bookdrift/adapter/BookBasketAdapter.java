/*
 * Backs the book basket list: each row shows one Book from the shared BookOrder, with its picture,
 * name, quantity, unit price and selection mark, and wires the row's buttons to AssoDBManager.
 * Every handler writes its change to the database, replaces the order field with
 * BookOrder.getTheSameOrder() and calls notifyDataSetChanged, so redrawn rows read the reloaded
 * order. Each getView call also recomputes the total of selected books into the price TextView
 * passed in, using group prices while isGroupBuy is set.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.activity.BookBasketActivity;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.domain.BookOrder;
import com.renvarel.piaoshu.bookdrift.view.BookNumDialog;
import com.renvarel.piaoshu.common.MessageDialog;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;

/** 
*@description:书籍购物车Adapter
*
*/
public class BookBasketAdapter extends BaseAdapter
{
	Context context;
	BookOrder order;
	TextView tv_totalPrice;
	DecimalFormat decimalFormatter;
	/**
	 * Chooses which price each row shows and which one countCost sums; change it through
	 * setIsGroupBuy so the rows redraw.
	 */
	private boolean isGroupBuy;
	
	private BookBasketActivity mActivity;
	private AssoDBManager assoDBManager;
	/**
	 * Handed to BookNumDialog when the quantity is clicked; it stays null until setmAdapter is
	 * called.
	 */
	private BookBasketAdapter mAdapter;
	
	public BookBasketAdapter(Context context, BookOrder order, TextView tv_totalPrice,boolean isGroupBuy){
		this.context = context;
		// The cast means this adapter can only be built from a BookBasketActivity; any other
		// Context throws ClassCastException here.
		this.mActivity = (BookBasketActivity)context;
		this.order = order;
		this.tv_totalPrice = tv_totalPrice;
		// Pattern #0.0 keeps one decimal and at least one integer digit, so 33 prints as 33.0 and
		// 0.5 as 0.5.
		decimalFormatter = new DecimalFormat("#0.0");
		this.isGroupBuy = isGroupBuy;
		assoDBManager = AssoDBManager.getInstance(context);
	}

	@Override
	public int getCount() {
		return order.goodsList.size();
	}
	@Override
	public Book getItem(int position) {
		return order.goodsList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder; 
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.book_basket_list_item,null,false);
			viewHolder = new ViewHolder(convertView); 
			convertView.setTag(viewHolder); 
		}
		else { 
			viewHolder = (ViewHolder) convertView.getTag(); 
		} 
		final Book goods = getItem(position);
		// Books without a picture have an empty URL, which Picasso refuses; they show the default.
		if (goods.getBookImageURL() != null && !"".equals(goods.getBookImageURL())) {
			Picasso.with(context).load(goods.getBookImageURL()).error(R.drawable.default_book_logo).into(viewHolder.iv_image);
		} else {
			Picasso.with(context).cancelRequest(viewHolder.iv_image);
			viewHolder.iv_image.setImageResource(R.drawable.default_book_logo);
		}
		viewHolder.tv_item_name.setText(goods.getBookName()+"");
		if(goods.getIsExsitGoods() == 1){
			viewHolder.tv_tip1.setVisibility(View.GONE);
		}else{
			viewHolder.tv_tip1.setVisibility(View.VISIBLE);	
		}
		viewHolder.tv_item_num.setText(goods.getOrderNum()+"");
		// A final copy is needed because viewHolder is assigned in two branches, and the anonymous
		// listener can only capture a final or effectively final local.
		final ViewHolder holder = viewHolder;
		viewHolder.tv_item_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new BookNumDialog(context,holder.tv_item_num,goods,order,mAdapter).show();
			}
		});
		// Only status 0 reads as unselected here; any other value shows the selected mark, while
		// countCost counts only status 1.
		if(goods.getSelect_status() == 0){
			goods.setSelected(false);
			viewHolder.cb_select_book.setBackgroundResource(R.drawable.buy_car_unslected);
		}else{
			goods.setSelected(true);
			viewHolder.cb_select_book.setBackgroundResource(R.drawable.buy_car_selected);
		}
		// Recomputed on every row bind, so the total follows whatever change triggered the redraw.
		countCost(tv_totalPrice); 
		if(isGroupBuy){
			viewHolder.tv_item_price.setText("￥"+decimalFormatter.format(goods.getBook_group_price()));
			viewHolder.tv_tip2.setVisibility(View.VISIBLE);
		}else{
			viewHolder.tv_item_price.setText("￥"+decimalFormatter.format(goods.getBookCurrentPrice()));
			viewHolder.tv_tip2.setVisibility(View.GONE);
		}
		viewHolder.btn_add.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				assoDBManager.updateBuyCarItem(goods);
				order = BookOrder.getTheSameOrder();
				notifyDataSetChanged();
			}
		});
		viewHolder.btn_sub.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// Quantity never goes below 1 from this button; removing a book goes through the
				// delete icon instead.
				if(goods.getOrderNum() > 1){
					goods.setOrderNum(goods.getOrderNum()-1);
					assoDBManager.updateBuyCarItem(goods.getBookID(), goods.getOrderNum());
					order = BookOrder.getTheSameOrder();
					notifyDataSetChanged();
				}				
			}
		});
		viewHolder.tv_delete_item.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				MessageDialog dialog = new MessageDialog(context);
				dialog.setDialogMessage("确定从购物车中移除这本书？");
				dialog.setDialogTitle("提示");
				dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
					@Override
					public void onClick() {
						assoDBManager.deleteBuyCarItem(goods.getBookID());
						order = BookOrder.getTheSameOrder();
						// countCost only writes the label inside its loop, so an emptied basket
						// would otherwise keep the last total; this shows ￥0.0 instead.
						if(order.goodsList.size() == 0){
							tv_totalPrice.setText("￥"+decimalFormatter.format(0.0));
						}
						notifyDataSetChanged();
					}
				});
				dialog.showDialog();
			}
			});
		viewHolder.ll_select_book.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				// The row mark follows the stored status only after the order is reloaded and the
				// list redrawn.
				assoDBManager.modifySelectStatus(goods);
				order = BookOrder.getTheSameOrder();
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	public void setmAdapter(BookBasketAdapter mAdapter) {
		this.mAdapter = mAdapter;
	}
	
	public void setIsGroupBuy(boolean isGroupBuy) {
		this.isGroupBuy = isGroupBuy;
		this.notifyDataSetChanged();
	}
	
	/**
	 * Sums orderNum times the unit price over books with status 1. For example, 2 × 12.5 plus 1 ×
	 * 8.0 gives 33.0, shown as ￥33.0; unselected books add nothing. The result is stored in
	 * order.totalPrice as well as shown on tv_Cost.
	 */
	private void countCost(TextView tv_Cost){
		double totalPrice = 0.0;
		for(Book good:order.goodsList){
			if(good.getSelect_status() == 1){
				if(isGroupBuy){
					totalPrice = totalPrice+(good.getOrderNum() * good.getBook_group_price());
				}else{
					totalPrice = totalPrice+(good.getOrderNum() * good.getBookCurrentPrice());
				}
			}
			// Written on each pass, so after the loop both hold the full sum; an empty goodsList
			// leaves them untouched.
			order.totalPrice = totalPrice;
			tv_Cost.setText("￥"+decimalFormatter.format(order.totalPrice));
		}
	}
	
	// ViewHolder使用来存放可以避免在ListView滑动时一直查找资源
	private class ViewHolder {
		TextView tv_item_name;
		TextView tv_item_price;	
		View btn_add;
		View btn_sub;
		TextView tv_item_num;
		ImageView iv_image;
		ImageView tv_delete_item;
		CheckBox cb_select_book;
		RelativeLayout ll_select_book;
		TextView tv_tip1;
		TextView tv_tip2;
		
		/**
		 * Resolves every row child once when the row is inflated; recycled rows reuse these
		 * references.
		 */
		public ViewHolder(View convertView) {
			tv_item_name = (TextView) convertView.findViewById(R.id.tv_supermarket_basket_item_name);
			tv_item_price = (TextView) convertView.findViewById(R.id.tv_supermarket_basket_item_price);
			btn_add = convertView.findViewById(R.id.iv_supermarket_basket_item_add);
			btn_sub = convertView.findViewById(R.id.iv_supermarket_basket_item_sub);
			iv_image = (ImageView)convertView.findViewById(R.id.iv_book_image);
			tv_delete_item=(ImageView)convertView.findViewById(R.id.tv_delete_item);
			cb_select_book = (CheckBox)convertView.findViewById(R.id.cb_select_book);
			ll_select_book =(RelativeLayout)convertView.findViewById(R.id.ll_select_book);
			tv_item_num = (TextView) convertView.findViewById(R.id.tv_supermarket_basket_item_num);
			tv_tip1 = (TextView) convertView.findViewById(R.id.tip1);
			tv_tip2 = (TextView) convertView.findViewById(R.id.tip2);
		}
	}
}
