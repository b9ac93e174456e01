/*
 * Binds a list of Book objects to rows of an official-book list. Each row shows the name, author
 * and publisher, a struck-through original price, and either the group or the current price, and
 * the buy button is enabled only when the book's stock flag is 1. Tapping the cover opens a
 * full-size image screen with the cover URL. Tapping buy adds the book to a cart kept through
 * AssoDBManager, or updates its existing entry, then refreshes the count and total price on the
 * shared BookOrder. It then hands that BookOrder and the button's window position to the
 * OrderListener, if one has been set.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.renvarel.piaoshu.expertshare.activity.ShowBigImageV2;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class OfficialBookAdapter extends BaseAdapter {
    private Context context;
   private List<Book> data;
   
   private OrderListener listener;
   private BookOrder mBookOrder;
   /**
    * Stays null until positionInBookOrder assigns it, so the buy handler depends on that call
    * running before addBuyCarItem or updateBuyCarItem.
    */
   private AssoDBManager assoDBManager;
   /**
    * Formats prices with at least one integer digit and exactly one decimal, e.g. 12 becomes 12.0
    * and 3.46 becomes 3.5.
    */
   DecimalFormat mDecimalFormat ;
    
    /**
     * The list is stored as the given reference and its items are cast to Book in getView.
     */
    public OfficialBookAdapter(Context context, List data,BookOrder bookOrder) {
        this.context = context;
        this.data = data;
        mBookOrder = bookOrder;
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
        // The row position doubles as the id, so ids follow positions and change when items are
        // inserted or removed.
        return position;
    }

  
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are looked up only for a freshly inflated row; recycled rows reuse the
        // ViewHolder kept in the tag, which is why every view below is set again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_book_official, null, false);
            viewHolder = new ViewHolder();
            viewHolder.iv_book_img = (ImageView) convertView.findViewById(R.id.book_img);
            viewHolder.tv_book_name = (TextView) convertView.findViewById(R.id.book_name);
            viewHolder.tips = (TextView) convertView.findViewById(R.id.tips);
            viewHolder.tv_book_author = (TextView) convertView.findViewById(R.id.author_and_publisher);
            viewHolder.tv_origin_price = (TextView) convertView.findViewById(R.id.orign_price);
            viewHolder.tv_current_price = (TextView) convertView.findViewById(R.id.current_price);
            viewHolder.btn_buy = (TextView) convertView.findViewById(R.id.btn_buy);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Book book = (Book) getItem(position);
        viewHolder.tv_book_name.setText(book.getBookName());
        viewHolder.tv_book_author.setText(book.getBookAuthor() + "|" + book.getBookPublisher());
        viewHolder.tv_origin_price.setText("价格:￥" + mDecimalFormat.format(book.getBookOriginalPrice()));
        // OR-ing in the strike-through flag keeps the other paint flags, and repeating it on a
        // recycled row leaves the flags unchanged.
        viewHolder.tv_origin_price.setPaintFlags(viewHolder.tv_origin_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        
        // Flag 1 shows the group price; any other value falls back to the current price.
        if (book.getIs_group_buy() == 1) {
            viewHolder.tv_current_price.setText(mDecimalFormat.format(book.getBook_group_price()));
        } else {
            viewHolder.tv_current_price.setText(mDecimalFormat.format(book.getBookCurrentPrice()));
        }
        
        final String img_url = book.getBookImageURL();
        // A null or empty URL cancels any pending load on this recycled ImageView before setting
        // the default cover, so an older request cannot replace it later.
        if (img_url != null && !"".equals(img_url)) {
            Picasso.with(context).load(img_url).placeholder(R.drawable.book_default).error(R.drawable.book_default).into(viewHolder.iv_book_img);
        } else {
            Picasso.with(context).cancelRequest(viewHolder.iv_book_img);
            viewHolder.iv_book_img.setImageResource(R.drawable.book_default);
        }
        // Stock flag 1 hides the tip and enables buying; any other value shows the tip and
        // disables the button. Both branches set their own background because rows are recycled.
        if (book.getIsExsitGoods() == 1) {
            viewHolder.tips.setVisibility(View.GONE);
            viewHolder.btn_buy.setEnabled(true);
            viewHolder.btn_buy.setBackground(context.getResources().getDrawable(R.drawable.green_btn_with_corner_selector));
        } else {
            viewHolder.tips.setVisibility(View.VISIBLE);
            viewHolder.btn_buy.setEnabled(false);
            viewHolder.btn_buy.setBackground(context.getResources().getDrawable(R.drawable.btn_gray_normal_shape));
        }
        
        viewHolder.iv_book_img.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ShowBigImageV2.class);
                intent.putExtra("url", img_url);
                context.startActivity(intent);
            }
        });
        
        viewHolder.btn_buy.setOnClickListener(new View.OnClickListener() {
            
            private boolean isOpen(){
                return true;
            }        
            @Override
            public void onClick(View v) {
                if(!isOpen()){
                    CommonDialog.TipDialogWithNotOpen(context).show();
                }else {
                    // This call also initialises assoDBManager, so it has to come before the add
                    // or update below.
                    int position = positionInBookOrder(book);
                    if (position == -1) {
                        // 不在购物车里，调用add方法
                        assoDBManager.addBuyCarItem(book);
                    } else {
                        // 在购物车里，调用update方法
                        assoDBManager.updateBuyCarItem(book);
                    }
                    // The count is re-read from the cart store, while the price below is added in
                    // memory to the shared BookOrder.
                    mBookOrder.totalNum = assoDBManager.queryOrderCount();;
                    // The price added follows the book's is_group_buy field, as the price shown
                    // in the row does.
                    if (book.getIs_group_buy() == 1) {
                        mBookOrder.totalPrice += book.getBook_group_price();
                    } else {
                        mBookOrder.totalPrice += book.getBookCurrentPrice();
                    }
                    if (listener != null) {
                        // getLocationInWindow fills x, then y, of the button's top-left corner
                        // relative to the window, and that point is passed as the start point of
                        // the basket refresh.
                        int[] start_location = new int[2];
                        v.getLocationInWindow(start_location);// 获取点击按钮的位置
                        Point startPoint = new Point(start_location[0], start_location[1]);
                        listener.refreshBasketView(mBookOrder, startPoint);

                    }
                }

            }
        });
        return convertView;
    }
    
    public void setNewBookOrder(BookOrder bookOrder){
        this.mBookOrder = bookOrder;
    }
    
    /**
     * Walks the stored cart in order and returns the index of the first entry whose book ID equals
     * the given one, or -1 for a null or empty cart or no match; e.g. cart IDs [a, b] and book b
     * give 1.
     */
    private int positionInBookOrder(Book outBook) {
        assoDBManager = AssoDBManager.getInstance(context);
        List<Book> books = assoDBManager.queryBuyCar();
        if (books != null) {
            for (int i = 0; i < books.size(); i++) {
                if ((books.get(i)).getBookID().equals(outBook.getBookID())) {
                    return i;
                }
            }
        }
        return -1;
    }
    
    public void setOrderListener(OrderListener listener){
        this.listener = listener;
    }

    /**
     * Caches a row's child views so findViewById runs once per inflated row.
     */
    class ViewHolder {
        ImageView iv_book_img;
        TextView tv_book_name;
        TextView tips;
        TextView tv_book_author;
        TextView tv_origin_price;
        TextView tv_current_price;
        TextView btn_buy;
    }
}
