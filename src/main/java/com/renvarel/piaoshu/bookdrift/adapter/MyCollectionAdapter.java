/*
 * Backs a plain list of collected books: each Book in the data list becomes a row whose type
 * label, scope, period, price block and group-buy line depend on the book type and fee type. The
 * trash icon on each row asks for confirmation through a MessageDialog and, on the positive
 * button, starts a CollectionTask with the shared data list, the row position and this adapter.
 * DeleteCollectionTask is a separate network task that posts a user, book and status and, on a
 * "RIGHT" reply, records false for the book id in the "book_collection" preferences, removes the
 * row from its list and refreshes this adapter. The mViewHolder field is reused as scratch by
 * every getView call.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.thread.CollectionTask;
import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectionAdapter extends BaseAdapter {

    /**
     * Raw list: getView casts each item to Book, and the trash action casts the whole list to
     * ArrayList, so the caller must pass an ArrayList of Book.
     */
    private List data;
    private Context context;
    /**
     * Holds only the holder of the row being bound right now; click listeners capture local finals
     * instead of reading this field later.
     */
    private ViewHolder mViewHolder;
    /**
     * Always one decimal place and no grouping: 12.34 gives "12.3", 5 gives "5.0", 1234.5 gives
     * "1234.5".
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("##0.0");

    public MyCollectionAdapter(Context context,
                               List data) {
        this.context = context;
        this.data = data;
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
        // New rows get a fresh holder stored as the tag; recycled rows reuse theirs, skipping the
        // findViewById lookups.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.book_collection_list_item, null, false);
            mViewHolder.img_book = (ImageView) convertView.findViewById(R.id.book_collection_image);
            mViewHolder.tv_book_name = (TextView) convertView.findViewById(R.id.tv_book_collection_name);
            mViewHolder.tv_collection_time = (TextView) convertView.findViewById(R.id.tv_book_collection_time);
            mViewHolder.tv_book_scope = (TextView) convertView.findViewById(R.id.tv_book_collection_scope);
            mViewHolder.tv_book_publiher = (TextView) convertView.findViewById(R.id.tv_book_collection_publisher);
            mViewHolder.tv_book_type = (TextView) convertView.findViewById(R.id.tv_book_collection_booktype);
            mViewHolder.ll_price = (LinearLayout) convertView.findViewById(R.id.ll_price);
            mViewHolder.origin_price = (TextView) convertView.findViewById(R.id.tv_book_collection_origin_price);
            mViewHolder.current_price = (TextView) convertView.findViewById(R.id.tv_book_collection_current_price);
            mViewHolder.dustbin = (ImageView) convertView.findViewById(R.id.tv_book_collection_dustbin);
            mViewHolder.time_lenght = (TextView) convertView.findViewById(R.id.tv_book_collection_time_length);
            mViewHolder.tv_group_buy = (TextView) convertView.findViewById(R.id.collection_group_buy);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        final Book goods = (Book) getItem(position);
        // The current user's id is read at bind time and captured for the removal request.
        final String user_no = HXSDKHelper.getInstance().getHXId();
        final String bp_id = goods.getBookID();
        goods.getDriftStatus();
        goods.getCurUserNo();
        goods.getBookCurrentPrice();
        String book_name = goods.getBookName();
        goods.getMatchNum();
        String book_author = goods.getBookAuthor();
        String book_publisher = goods.getBookPublisher();
        String collection_time = goods.getCollection_time();
        final int book_type = goods.getBookType();
        String book_scope = goods.getDriftScope();
        String time_length = goods.getTimeLength();
        goods.getNeedDriftTime();
        int fee_type = goods.getFeeType();
        String img_url = goods.getBookImageURL();
        // With no URL, any pending Picasso load for this ImageView is cancelled first so a load
        // started for the row's earlier book cannot replace the default image.
        if (img_url == null || "".equals(img_url)) {
            Picasso.with(context).cancelRequest(mViewHolder.img_book);
            mViewHolder.img_book.setImageResource(R.drawable.book_default);
        } else {
            Picasso.with(context)
                    .load(img_url)
                    .placeholder(R.drawable.book_default)
                    .error(R.drawable.book_default)
                    .into(mViewHolder.img_book);
        }
        mViewHolder.tv_book_name.setText(book_name);
        mViewHolder.tv_book_publiher.setText(book_author + "|" + book_publisher);
        mViewHolder.tv_book_scope.setText("范围:" + book_scope);
        mViewHolder.tv_collection_time.setText("收藏时间:" + collection_time);
        // book_type 0 and 1 split further on fee_type (0 for a lend or borrow period, anything
        // else for a price); 2 shows the stock text, both prices and a group-buy line.
        switch (book_type) {
            case 0:
                // Lending: the price block and group-buy line are hidden and the period is shown
                // in days, e.g. a time length of "30" gives "出借周期:30天".
                if (fee_type == 0) {
                    mViewHolder.tv_book_type.setText("出借");
                    mViewHolder.tv_book_scope.setVisibility(View.VISIBLE);
                    mViewHolder.tv_book_type.setBackgroundColor(context.getResources().getColor(R.color.blue));

                    mViewHolder.time_lenght.setText("出借周期:" + time_length + "天");
                    mViewHolder.ll_price.setVisibility(View.GONE);
                    mViewHolder.tv_group_buy.setVisibility(View.GONE);
                    mViewHolder.time_lenght.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.tv_book_type.setText("出售");
                    mViewHolder.tv_book_scope.setVisibility(View.VISIBLE);
                    mViewHolder.tv_book_type.setBackgroundColor(context.getResources().getColor(R.color.color_pink));

                    mViewHolder.time_lenght.setVisibility(View.GONE);
                    mViewHolder.ll_price.setVisibility(View.VISIBLE);
                    mViewHolder.current_price.setText("现价 ￥" + mDecimalFormat.format(goods.getBookCurrentPrice()));
                    mViewHolder.origin_price.setVisibility(View.VISIBLE);
                    // OR-ing in the strike-through flag keeps the view's other paint flags, and
                    // repeating it on a recycled row changes nothing.
                    mViewHolder.origin_price.setPaintFlags(mViewHolder.origin_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    mViewHolder.origin_price.setText("原价 ￥" + mDecimalFormat.format(goods.getBookOriginalPrice()));
                    mViewHolder.tv_group_buy.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (fee_type == 0) {
                    mViewHolder.tv_book_type.setText("求借");
                    mViewHolder.tv_book_scope.setVisibility(View.VISIBLE);
                    mViewHolder.tv_book_type.setBackgroundColor(context.getResources().getColor(R.color.blue));

                    mViewHolder.time_lenght.setText("求借周期:" + time_length + "天");
                    mViewHolder.ll_price.setVisibility(View.GONE);
                    mViewHolder.tv_group_buy.setVisibility(View.GONE);
                    mViewHolder.time_lenght.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.tv_book_type.setText("求售");
                    mViewHolder.tv_book_type.setBackgroundColor(context.getResources().getColor(R.color.color_pink));
                    mViewHolder.tv_book_scope.setVisibility(View.VISIBLE);

                    mViewHolder.time_lenght.setVisibility(View.GONE);
                    mViewHolder.ll_price.setVisibility(View.VISIBLE);
                    // The requested price is concatenated without mDecimalFormat, so it prints in
                    // the number's default string form, and the original price is hidden.
                    mViewHolder.current_price.setText("求售价格:" + goods.getBookCurrentPrice());
                    mViewHolder.origin_price.setVisibility(View.GONE);
                    mViewHolder.tv_group_buy.setVisibility(View.GONE);
                }
                break;
            case 2:
                // Type 2 hides scope and period; the type label comes from the book's stock text
                // rather than a fixed string.
                mViewHolder.tv_book_scope.setVisibility(View.GONE);
                mViewHolder.time_lenght.setVisibility(View.GONE);
                String exist_text = goods.getExist_text();
                mViewHolder.tv_book_type.setText(exist_text);
                mViewHolder.origin_price.setVisibility(View.VISIBLE);
                mViewHolder.ll_price.setVisibility(View.VISIBLE);
                mViewHolder.current_price.setText("现价 ￥" + mDecimalFormat.format(goods.getBookCurrentPrice()));
                mViewHolder.origin_price.setPaintFlags(mViewHolder.origin_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                mViewHolder.origin_price.setText("原价 ￥" + mDecimalFormat.format(goods.getBookOriginalPrice()));
                float book_group_price = goods.getBook_group_price();
                float isMeetGroupBuy = goods.getIs_group_buy();
                // A flag of 0 appends "（不符合）", any other value "（符合）"; e.g. group price 19.9 with
                // flag 1 gives "班级购价 ￥19.9（符合）".
                String text = "班级购价 ￥" + mDecimalFormat.format(book_group_price) + (isMeetGroupBuy == 0 ? "（不符合）" : "（符合）");
                mViewHolder.tv_group_buy.setVisibility(View.VISIBLE);
                mViewHolder.tv_group_buy.setText(text);
                mViewHolder.tv_book_type.setBackgroundColor(context.getResources().getColor(R.color.color_pink));
                break;
        }
        // The listener is set anew on each bind and captures this bind's position, goods,
        // book_type and user_no, so a recycled row acts on the book it currently shows.
        mViewHolder.dustbin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MessageDialog dialog = new MessageDialog(context);
                dialog.setDialogTitle("提示");
                dialog.setDialogMessage("确定取消收藏该本书?");
                dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
                    @Override
                    public void onClick() {
                        // Both calls pass the user id, book id, "0" and the ISBN; only the fifth
                        // argument differs, "2" for type 2 and "1" for every other type.
                        if (book_type == 2) {
                            new CollectionTask(context, (ArrayList) data, position, MyCollectionAdapter.this)
                                    .execute(user_no, bp_id, "0", goods.getBookIsbn(), "2");
                        } else {
                            new CollectionTask(context, (ArrayList) data, position, MyCollectionAdapter.this)
                                    .execute(user_no, bp_id, "0", goods.getBookIsbn(), "1");
                        }
                    }
                });
                // Nothing is sent until the positive button is pressed; dismissing the dialog
                // leaves the collection as is.
                dialog.showDialog();
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView img_book;
        TextView tv_book_name;
        TextView tv_collection_time;
        TextView tv_book_scope;
        TextView tv_book_publiher;
        TextView tv_book_type;
        TextView time_lenght;
        TextView origin_price;
        TextView current_price;
        ImageView dustbin;
        LinearLayout ll_price;
        private TextView tv_group_buy;
    }

    /**
     * Being an inner class, its notifyDataSetChanged call refreshes the enclosing adapter, so the
     * list passed in must be that adapter's data for the removal to show.
     */
    public class DeleteCollectionTask extends AsyncTask<String, String, String> {
        private Context context;
        private int position;
        private ArrayList list;
        private SharedPreferences sp;
        private String book_id;
        private String user_no;
        private String uc_status;

        public DeleteCollectionTask(Context context, int position, ArrayList list) {
            this.context = context;
            this.position = position;
            this.list = list;
            // The "book_collection" preferences are opened at construction on the caller's thread,
            // before any request runs.
            sp = context.getSharedPreferences("book_collection", Context.MODE_PRIVATE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread; params must hold at least three values in order user_no,
         * book_id, uc_status, or indexing throws.
         */
        @Override
        protected String doInBackground(String... params) {
            user_no = params[0];
            book_id = params[1];
            uc_status = params[2];
            HttpUtil httputil = new HttpUtil();
            // The three values are sent as named POST fields, and the raw response text becomes
            // the result.
            return httputil.requestByPostEncode(new String[]{"user_no", "book_id", "uc_status"},
                    new String[]{user_no, book_id, uc_status},
                    "http://app.example/api/index.php/users_c/user_collectBook");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // result must be non-null; an empty reply, or one without the text "status", is
            // treated as a server error and nothing changes.
            if (result.equals("") || result.indexOf("status") == -1) {
                Toast.makeText(context, "服务器异常,请重试", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // "RIGHT" runs the success path, "ERROR" shows a failure toast, and any other
                    // status value does nothing.
                    if ("RIGHT".equals(jsonObject.getString("status"))) {
                        SharedPreferences.Editor editor = sp.edit();
                        ToastUtil.showShort(context, "删除成功");
                        // The preference write uses apply, so it is saved in the background and
                        // does not block the main thread.
                        editor.putBoolean(book_id, false);
                        editor.apply();
                        // The row is removed by the position captured at construction, then the
                        // adapter is told to redraw.
                        list.remove(position);
                        notifyDataSetChanged();
                    } else if ("ERROR".equals(jsonObject.getString("status"))) {
                        ToastUtil.showLong(context, "评论失败！");
                    }
                } catch (JSONException e) {
                    // Malformed JSON, or a reply without a string "status" field, is logged and
                    // reported with a retry toast.
                    e.printStackTrace();
                    Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
