/*
 * Lists book search results for the release flow, each row showing a cover, name, ISBN, and author
 * with publisher. getView recycles rows through a ViewHolder stored as the view tag. Tapping a
 * cover opens the full-size viewer. The fill button starts BookReleaseActivity with three entries
 * copied from intentData plus the row's ISBN.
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
import com.renvarel.piaoshu.bookdrift.activity.BookReleaseActivity;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.view.ShadowImageView;
import com.renvarel.piaoshu.expertshare.activity.ShowBigImageV2;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class BookPublishSearchAdapter extends BaseAdapter {

    private Context context;
    /**
     * Must hold Book objects, since getView casts each item to Book.
     */
    private List data;
    //all the intent data
    private Map intentData;

    /**
     * intentData must map book_from, book_type and fee_type to String values or leave them absent;
     * any other value type makes the cast in the fill button's handler throw ClassCastException.
     */
    public BookPublishSearchAdapter(Context context, Map intentData, List data) {
        this.context = context;
        this.data = data;
        this.intentData = intentData;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.book_publish_search_item,null,false);
            holder.bookImage= (ShadowImageView) view.findViewById(R.id.iv_book_hot_item_image);
            holder.bookAuthor = (TextView) view.findViewById(R.id.search_book_author);
            holder.bookName = (TextView) view.findViewById(R.id.tv_book_item_name);
            holder.bookIsbn = (TextView) view.findViewById(R.id.search_book_isbn);
            holder.imgSelector = view.findViewById(R.id.iv_supermarket_menu_item_goods_);

            holder.btn =  (Button) view.findViewById(R.id.auto_fill);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }
        final Book book = (Book) getItem(i);
        //加载图片
        final String img_url = book.getBookImageURL();
        // A null or empty URL skips loading, and the pending request for the recycled view is
        // cancelled so an older cover cannot replace the default.
        if(img_url !=null && !"".equals(img_url)){
            Picasso.with(context).load(img_url)
                    .placeholder(R.drawable.book_default)
                    .error(R.drawable.book_default).
                    into(holder.bookImage);
        }else{
            Picasso.with(context).cancelRequest(holder.bookImage);
            holder.bookImage.setImageResource(R.drawable.book_default);
        }
        //查看图片
        holder.imgSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ShowBigImageV2.class);
                intent.putExtra("url", img_url);
                context.startActivity(intent);
            }
        });
        //显示书名
        holder.bookName.setText(book.getBookName());
        //显示书isbn
        holder.bookIsbn.setText("ISBN:"+book.getBookIsbn());
        //显示作者与出版社
        holder.bookAuthor.setText(
                book.getBookAuthor()+"|"+
                        book.getBookPublisher()
        );
        //跳转到BookReleaseActivity
        holder.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the ISBN comes from the row; the other three extras are the same for every
                // row, taken from intentData.
                Intent intent = new Intent(context,BookReleaseActivity.class);
                intent.putExtra("book_from", (String) intentData.get("book_from"));
                intent.putExtra("book_type", (String) intentData.get("book_type"));
                intent.putExtra("fee_type", (String) intentData.get("fee_type"));
                intent.putExtra("book_isbn",book.getBookIsbn());
                context.startActivity(intent);
            }
        });
        return view;
    }

    class ViewHolder{
        ShadowImageView bookImage;
        TextView bookName;
        TextView bookAuthor;
        TextView bookPublisher;
        TextView bookIsbn;
        Button btn;
        View imgSelector;
    }
}
