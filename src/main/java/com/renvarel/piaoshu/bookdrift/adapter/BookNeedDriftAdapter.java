/*
 * Binds a list of Book records to rows that show a book's drift request, and lets each row switch
 * that request on or off through a background POST. getView reuses row views through a ViewHolder
 * kept in the view tag, fills the text fields, and picks the status text, colour and button label
 * from getDriftStatus. Each bind attaches a click handler that starts OperateBookTask with the
 * current user id, the book id and the opposite status. On a "RIGHT" reply the task finds the book
 * in mBookList by the returned bp_id, stores the new status and calls notifyDataSetChanged so the
 * row is redrawn.
 */
package com.renvarel.piaoshu.bookdrift.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 需要漂流的书籍
 */
public class BookNeedDriftAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, resolve colour resources and show toasts.
     */
    Context         context;
    /**
     * Held by reference from the constructor, so status changes made by OperateBookTask also
     * appear in the caller's list; a null list gives zero rows.
     */
    List<Book>      mBookList;
    ViewHolder      mViewHolder;

    public BookNeedDriftAdapter(Context context, List<Book> goodsList) {
        this.context = context;
        this.mBookList = goodsList;
    }

    @Override
    public int getCount() {
        return mBookList != null ? mBookList.size() : 0;
    }

    @Override
    public Book getItem(int position) {
        return mBookList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids move when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and findViewById run only for a new row view; recycled views reuse the holder
        // stored as their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null root and attachToRoot false, the layout_ params on the item's root
            // element are not applied against the parent.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.book_personal_needdrift_list_item, null,
                    false);
            viewHolder.tv_book_name = (TextView) convertView.findViewById(R.id.tv_book_needdrift_name);
            viewHolder.tv_book_author = (TextView) convertView.findViewById(R.id.tv_book_needdrift_author);
            viewHolder.tv_drift_scope = (TextView) convertView.findViewById(R.id.tv_book_needdrift_driftscope);
            viewHolder.iv_book_image = (ImageView) convertView.findViewById(R.id.iv_book_needdrift_item_image);
            viewHolder.tv_time_length = (TextView) convertView.findViewById(R.id.tv_book_needdrift_timelength);
            viewHolder.tv_drift_status = (TextView) convertView.findViewById(R.id.tv_book_needdrift_driftstatus);
            viewHolder.tv_push_num = (TextView) convertView.findViewById(R.id.tv_book_needdrift_push_num);
            viewHolder.tv_match_num = (TextView) convertView.findViewById(R.id.tv_book_needdrift_match_num);
            viewHolder.btn_operate = (Button) convertView.findViewById(R.id.btn_book_needdrift_operate);
            viewHolder.tv_drift_addtime = (TextView) convertView.findViewById(R.id.tv_book_needdrift_addtime);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        mViewHolder = viewHolder;
        // Final so the click listener below can capture the book bound to this row.
        final Book goods = getItem(position);

        viewHolder.tv_book_name.setText(goods.getBookName());
        viewHolder.tv_book_author.setText(goods.getBookAuthor());
        viewHolder.tv_drift_scope.setText("范围:" + goods.getDriftScope());
        viewHolder.tv_time_length.setText("周期:" + goods.getTimeLength());
        viewHolder.tv_push_num.setText("推送数:" + goods.getPushNum());
        viewHolder.tv_match_num.setText("匹配数:" + goods.getMatchNum());
        viewHolder.tv_drift_addtime.setText(goods.getNeedDriftTime());

        // Only status 1 counts as actively requesting ("求漂中"); every other value is shown as
        // stopped.
        if (1 == goods.getDriftStatus()) {
            viewHolder.tv_drift_status.setText("状态:求漂中");
            viewHolder.tv_drift_status.setTextColor(context.getResources().getColor(R.color.blue));
            // The blue set just above is replaced at once: any match (for example getMatchNum() of
            // 3) uses R.color.reb, zero matches uses book_out_drift_status.
            if (goods.getMatchNum() > 0) {
                viewHolder.tv_drift_status.setTextColor(context.getResources().getColor(R.color.reb));
            } else {
                viewHolder.tv_drift_status.setTextColor(context.getResources().getColor(R.color.book_out_drift_status));
            }
            // The button offers the opposite of the current state: "停止" while requesting, "启动"
            // when stopped.
            viewHolder.btn_operate.setText("停止");
        } else {
            viewHolder.tv_drift_status.setText("状态:已停漂");
            // Stopped rows use a fixed ARGB colour instead of a colour resource.
            viewHolder.tv_drift_status.setTextColor(0xFFF04343);
            viewHolder.btn_operate.setText("启动");
        }

        // A new listener is set on every bind, so a recycled button acts on the book currently
        // shown rather than the one it first displayed.
        viewHolder.btn_operate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Target status is the inverse of the current one: 1 sends 0, and any other value,
                // such as 0, sends 1.
                int bp_status = 1;
                if (1 == goods.getDriftStatus()) {
                    bp_status = 0;
                }
                String bp_id = goods.getBookID();
                // Arguments go in the order user id, book id, status string, which doInBackground
                // reads as params[0] to params[2].
                new OperateBookTask().execute(HXSDKHelper.getInstance().getHXId(), bp_id, bp_status + "");
            }
        });

        String img_url = goods.getBookImageURL();
        // A null or empty image URL shows the default cover instead of loading one.
        if (img_url != null && !"".equals(img_url)) {
            Picasso.with(context).load(img_url).placeholder(R.drawable.book_default).error(R.drawable.book_default).into(viewHolder.iv_book_image);
        } else {
            // Cancelling any pending load keeps an earlier request for this recycled ImageView
            // from replacing the default cover.
            Picasso.with(context).cancelRequest(viewHolder.iv_book_image);
            viewHolder.iv_book_image.setImageResource(R.drawable.book_default);
        }

        return convertView;
    }

    /**
     * Caches one row's child views so getView need not search the layout on each bind.
     */
    private class ViewHolder {
        TextView   tv_book_name;
        TextView   tv_book_author;
        TextView   tv_drift_scope;
        TextView   tv_time_length;
        TextView   tv_drift_status;
        ImageView  iv_book_image;
        TextView   tv_push_num;
        TextView   tv_match_num;
        TextView   tv_drift_addtime;
        Button     btn_operate;
    }

    /**
     * Posts a status change on a worker thread; android.os.AsyncTask delivers the response string
     * to onPostExecute on the UI thread.
     */
    private class OperateBookTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String user_no = params[0];
            String bp_id = params[1];
            String bp_status = params[2];
            HttpUtil httputil = new HttpUtil();
            // Sends form fields user_no, bp_id and bp_status, and returns the response body as the
            // result string.
            return httputil.requestByPostEncode(
                    new String[] { "user_no", "bp_id", "bp_status" }, new String[] { user_no, bp_id, bp_status },
                    "http://drift-server.example/app1/index.php/book_c/book_stopNeedDrift");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A reply is parsed only when it is non-empty and contains "status"; otherwise a
            // generic failure toast is shown.
            if (!result.equals("") && result.indexOf("status") != -1) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if ("RIGHT".equals(jsonObject.getString("status"))) {
                        boolean flag = false;	//再次确认判断是否是列表中的书
                        // The book is located by the bp_id the server returns, not by the clicked
                        // position, and its status is set to the server's bp_status.
                        for(int i=0; i<mBookList.size(); i++){
                            if(mBookList.get(i).getBookID().equals( jsonObject.getString("bp_id") )){
                                mBookList.get(i).setDriftStatus(jsonObject.getInt("bp_status"));
                                flag = true;
                                break;
                            }
                        }
                        if(flag){
                            notifyDataSetChanged();
                            Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
                        }else{
                            // When no book in the list has the returned id, the raw response text
                            // is shown.
                            Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                        }
                    } else if ("INVALID".equals(jsonObject.getString("status"))) {
                        Toast.makeText(context, "操作无效", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
