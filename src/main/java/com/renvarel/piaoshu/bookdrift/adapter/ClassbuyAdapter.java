/*
 * Lists books for class buying, with prices, stock state and a buy button in each row. getView
 * recycles rows through a ViewHolder and restyles both price lines on every bind, depending on
 * whether the book supports group buying. A buy click writes the book to the cart table through
 * AssoDBManager and recounts the order's quantity from that table. It then adds one copy's price
 * to the shared BookOrder and hands the order and the button's window position to the
 * OrderListener. positionInBookOrder must run before the add or update call, because that method
 * assigns the assoDBManager field.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.db.AssoDBManager;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.domain.BookOrder;
import com.renvarel.piaoshu.bookdrift.interf.OrderListener;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.expertshare.activity.ShowBigImageV2;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class ClassbuyAdapter extends BaseAdapter {
	private Context context;
	private List<Book> data;
	private AssoDBManager assoDBManager;
	private OrderListener listener;
	/**
	 * Order object shared with the owner; buy clicks change its totalNum and totalPrice in place,
	 * and setNewBookOrder swaps it.
	 */
	private BookOrder mBookOrder;
	
	DecimalFormat mDecimalFormat;
	
	public ClassbuyAdapter(Context context, List data,BookOrder bookOrder) {
		this.context = context;
		this.data = data;
		mBookOrder = bookOrder;
		// Always shows one decimal digit: 7 gives "7.0" and 12.34 gives "12.3".
		mDecimalFormat = new DecimalFormat("##0.0");
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_book_buy, null, false);
			viewHolder = new ViewHolder();
			// 图书封面
			viewHolder.iv_book_img = (ImageView) convertView
					.findViewById(R.id.book_img);

			// 书名
			viewHolder.tv_book_name = (TextView) convertView
					.findViewById(R.id.book_name);

			//是否库存充足

			viewHolder.tips=(TextView)convertView.findViewById(R.id.tips);

			// 作者&出版社
			viewHolder.tv_book_author = (TextView) convertView
					.findViewById(R.id.author_and_publisher);

			// 漂书价
			viewHolder.tv_current_price = (TextView) convertView
					.findViewById(R.id.current_price);

			// 班级购价格
			viewHolder.tv_group_price = (TextView) convertView
					.findViewById(R.id.group_price);

			// 购买
			viewHolder.btn_buy = (TextView) convertView
					.findViewById(R.id.btn_buy);

			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		final Book book = (Book) getItem(position);
		
		viewHolder.tv_book_name.setText(book.getBookName());

		viewHolder.tv_book_author.setText(book.getBookAuthor() + "|"
				+ book.getBookPublisher());
		
		//价格
		viewHolder.tv_current_price.setText("漂书售价:￥"
				+ mDecimalFormat.format(book.getBookCurrentPrice()));
		
		// Both branches set text, colour and size on both price views, so a recycled row never
		// keeps the styling of a book with the other flag. Flag 1 enlarges the group price in red;
		// any other value marks it unsupported and enlarges the current price instead.
		if (book.getIs_group_buy() == 1){
			viewHolder.tv_group_price.setText("班级购：￥"
					+ mDecimalFormat.format(book.getBook_group_price()));
			viewHolder.tv_group_price.setTextColor(context.getResources().getColor(R.color.reb));
			viewHolder.tv_group_price.setTextSize(15);
			viewHolder.tv_current_price.setTextSize(12);
			viewHolder.tv_current_price.setTextColor(context.getResources().getColor(R.color.color_book_text));
		}else {
			viewHolder.tv_group_price.setText("班级购：￥"
					+ mDecimalFormat.format(book.getBook_group_price())+"(不支持)");
			viewHolder.tv_group_price.setTextColor(context.getResources().getColor(R.color.color_book_text));
			viewHolder.tv_group_price.setTextSize(12);
			viewHolder.tv_current_price.setTextSize(15);
			viewHolder.tv_current_price.setTextColor(context.getResources().getColor(R.color.reb));
		}

		final String img_url = book.getBookImageURL();

		// Only a non-empty URL starts a load; otherwise the default cover is shown.
		if (img_url != null && !"".equals(img_url)) {

			Picasso.with(context).load(img_url)
					.placeholder(R.drawable.book_default)
					.error(R.drawable.book_default)
					.into(viewHolder.iv_book_img);
			
		} else {
			// Cancelling stops a cover still loading for the row's previous book from replacing
			// the default.
			Picasso.with(context).cancelRequest(viewHolder.iv_book_img);
			viewHolder.iv_book_img.setImageResource(R.drawable.book_default);
		}

		// Only a stock flag of 1 enables buying; any other value shows the tips line and disables
		// the button with a grey background.
		if (book.getIsExsitGoods()==1){
			viewHolder.tips.setVisibility(View.GONE);
			viewHolder.btn_buy.setEnabled(true);
			viewHolder.btn_buy.setBackground(context.getResources().getDrawable(R.drawable.green_btn_with_corner_selector));
		}else {
			viewHolder.tips.setVisibility(View.VISIBLE);
			viewHolder.btn_buy.setEnabled(false);
			viewHolder.btn_buy.setBackground(context.getResources().getDrawable(R.drawable.btn_gray_normal_shape));
		}

		viewHolder.iv_book_img.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ShowBigImageV2.class);
				intent.putExtra("url", img_url);
				context.startActivity(intent);
			}
		});
		viewHolder.btn_buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isOpen()){
					CommonDialog.TipDialogWithNotOpen(context).show();
					return;
				}
				// The lookup fetches the cart through AssoDBManager.getInstance and so sets
				// assoDBManager before either call below uses it. A book already in the cart is
				// updated, not added a second time.
				if (positionInBookOrder(book) == -1) {
					assoDBManager.addBuyCarItem(book);
				} else {
					assoDBManager.updateBuyCarItem(book);
				}
				//更新bookorder的数据
				mBookOrder.totalNum = assoDBManager.queryOrderCount();
				UserInfoSharedPreferences mUserInfoSharedPreferences = new UserInfoSharedPreferences(context);
				String state = mUserInfoSharedPreferences.getUserInfoFromLocalPreference(
						"AGklajgJIG32", "");
				// A stored state of "1" charges the group price. Anything else, including a
				// missing entry read as "", charges the current price; with group price 20.0,
				// current price 25.0 and state "1", the total grows by 20.0.
				if (state.equals("1")) {
					mBookOrder.totalPrice += book.getBook_group_price();
				}else {
					mBookOrder.totalPrice += book.getBookCurrentPrice();
				}
				//刷新view
				if (listener != null){
					int[] pos = new int[2];
					// Fills pos with the button's top-left corner in window coordinates, which the
					// listener receives as a Point.
					v.getLocationInWindow(pos);
					Point point = new Point(pos[0],pos[1]);
					listener.refreshBasketView(mBookOrder,point);
				}
			}

			private boolean isOpen(){
				return true;
			}
		});
		return convertView;
	}

	class ViewHolder {

		ImageView iv_book_img;
		TextView tv_book_name;
		TextView tips;
		TextView tv_book_author;
		TextView tv_current_price;
		TextView tv_group_price;
		TextView btn_buy;
	}

	/**
	 * 设置BookOrder数据
	 *
	 * @param bookOrder
	 */
	public void setNewBookOrder(BookOrder bookOrder) {
		// Rows already bound read this field at click time, so their next buy click updates the
		// new order.
		this.mBookOrder = bookOrder;
	}

	/**
	 * 此书是否已经在订单中
	 * 
	 * @param book
	 * @return 位于订单list中的位置，如果不在订单中则返回-1
	 */
	private int positionInBookOrder(Book book) {
		assoDBManager = AssoDBManager.getInstance(context);
		List<Book> cartData = assoDBManager.queryBuyCar();
		if (cartData != null) {
			for (int i = 0; i < cartData.size(); i++) {
				Book tempBook = cartData.get(i);
				// Books match by ID equality; the returned index is the cart position, though the
				// caller only tests it against -1.
				if (tempBook.getBookID().equals(book.getBookID())) {
					return i;
				}
			}
		}
		return -1;
	}
	
	public void setOrderListener(OrderListener listener){
		this.listener = listener;
	}
}
