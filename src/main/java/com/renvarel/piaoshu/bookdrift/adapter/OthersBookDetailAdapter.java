/*
 * Binds a list of Book objects to rows of another user's book list, showing the cover, name,
 * author and publisher, drift scope, and a label chosen from the book type and fee type. Free loan
 * and borrow-request rows show a period in days and hide the price block, while sale and
 * sale-request rows show prices instead. DeleteCollectionTask is an inner task tied to this
 * adapter. It posts a user number, book id and collect status to a server, and when the reply
 * status is RIGHT it clears the book's local collection flag, removes the row from the list it was
 * given and redraws the adapter.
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
import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OthersBookDetailAdapter extends BaseAdapter{
	 private Context context;

	 private List data;
	 /**
	  * One-decimal price format, e.g. 25 shows as 25.0.
	  */
	 private DecimalFormat mDecimalFormat = new DecimalFormat("##0.0");
	 
	 /**
	  * The raw list holds Books; getView casts each item it reads.
	  */
	 public OthersBookDetailAdapter(Context context, List data) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are inflated and looked up only when no recycled row is offered; otherwise the
		// holder comes from the row's tag.
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.other_book_list_item, null, false);
			viewHolder.img_book = (ImageView) convertView.findViewById(R.id.other_book_image);
            viewHolder.tv_book_name = (TextView) convertView.findViewById(R.id.tv_other_book_name);
            viewHolder.tv_book_scope = (TextView) convertView.findViewById(R.id.tv_other_book_scope);
            viewHolder.tv_book_publiher = (TextView) convertView.findViewById(R.id.tv_other_book_publisher);
            viewHolder.tv_book_type = (TextView) convertView.findViewById(R.id.tv_other_book_booktype);
            viewHolder.ll_price = (LinearLayout) convertView.findViewById(R.id.ll_price);
            viewHolder.origin_price = (TextView) convertView.findViewById(R.id.tv_other_book_origin_price);
            viewHolder.current_price = (TextView) convertView.findViewById(R.id.tv_other_book_current_price);
            viewHolder.time_lenght = (TextView) convertView.findViewById(R.id.tv_other_book_time_length);
            //是否已经拼团
            viewHolder.tv_group_buy = (TextView) convertView.findViewById(R.id.other_group_buy);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		//hold住view holder对象
		this.mViewHolder = viewHolder;
		
		Book book = (Book)getItem(position);
		
		HXSDKHelper.getInstance().getHXId();
		
		
		book.getBookID();
		book.getDriftStatus();
		book.getCurUserNo();
		book.getBookCurrentPrice();
		String bookName = book.getBookName();
		book.getMatchNum();
		
		String bookAuthor = book.getBookAuthor();
		
		String bookPublisher = book.getBookPublisher();
		book.getCollection_time();
		
		int book_type = book.getBookType();
		book.getSchoolDistrict();
		String time_length = book.getTimeLength();
		int fee_type = book.getFeeType();
		
		final String img_url = book.getBookImageURL();
		// A missing URL cancels any pending Picasso load on this reused ImageView before the
		// default cover is set, so a stale image cannot arrive later.
		if(img_url != null && !"".equals(img_url)){
			Picasso.with(context).load(img_url).placeholder(R.drawable.book_default).error(R.drawable.book_default).into(viewHolder.img_book);
		}else{
			Picasso.with(context).cancelRequest(viewHolder.img_book);
			viewHolder.img_book.setImageResource(R.drawable.book_default);
		}
		
		viewHolder.tv_book_name.setText(bookName);
		// String concatenation turns a null author or publisher into the text null.
		viewHolder.tv_book_publiher.setText(bookAuthor+"|"+bookPublisher);
		
		
		String dirftScope = book.getDriftScope();
		viewHolder.tv_book_scope.setText("范围:" + dirftScope);
		
		
		
		//book type 0---出借/出售，1---求借/求售
		//fee type---0 ---不收费，1---收费
		 switch(book_type){
		 	case 0 : {
		 		if(fee_type == 0){
		 			viewHolder.tv_book_type.setText("出借");
		 			viewHolder.tv_book_type.setBackgroundColor(context.getResources().getColor(R.color.blue));
		 			viewHolder.time_lenght.setVisibility(View.VISIBLE);
		 			viewHolder.ll_price.setVisibility(View.GONE);
		 			// e.g. a time length of 30 shows 出借周期:30天.
		 			viewHolder.time_lenght.setText("出借周期:"+time_length+"天");
		 			
		 		}else{
		 			viewHolder.tv_book_type.setText("出售");
		 			viewHolder.tv_book_scope.setVisibility(View.VISIBLE);
		 			viewHolder.tv_book_type.setBackgroundColor(context.getResources().getColor(R.color.color_pink));
		 			viewHolder.time_lenght.setVisibility(View.GONE);
		 			viewHolder.ll_price.setVisibility(View.VISIBLE);
		 			// Both sale prices go through the one-decimal format, e.g. 25 shows ￥25.0.
		 			viewHolder.current_price.setText("现价"+" ￥"+mDecimalFormat.format(book.getBookCurrentPrice()));
		 			viewHolder.origin_price.setPaintFlags(viewHolder.origin_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); 
		 			viewHolder.origin_price.setVisibility(View.VISIBLE);
		 			viewHolder.origin_price.setText("原价"+" ￥"+mDecimalFormat.format(book.getBookOriginalPrice()));
		 		}
		 		
			 	break;
		 	}
		 	case 1: {
		 		if(fee_type == 0){
		 			viewHolder.tv_book_type.setText("求借");
		 			viewHolder.tv_book_type.setBackgroundColor(context.getResources().getColor(R.color.blue));
		 			viewHolder.time_lenght.setVisibility(View.VISIBLE);
		 			viewHolder.ll_price.setVisibility(View.GONE);
		 			viewHolder.time_lenght.setText("求借周期:"+time_length+"天");
		 			
		 		}else{
		 			viewHolder.tv_book_type.setText("求售");
		 			viewHolder.tv_book_type.setBackgroundColor(context.getResources().getColor(R.color.color_pink));
		 			viewHolder.tv_book_scope.setVisibility(View.VISIBLE);
		 			viewHolder.time_lenght.setVisibility(View.GONE);
		 			viewHolder.ll_price.setVisibility(View.VISIBLE);
		 			// This price is concatenated without the formatter, so it prints in the
		 			// value's default string form.
		 			viewHolder.current_price.setText("求售价格:" + book.getBookCurrentPrice());
		 			// The original price is hidden here and made visible again in the sale branch,
		 			// which recycled rows need.
		 			viewHolder.origin_price.setVisibility(View.GONE);
		 	    }

		 		break; 
		 		}
		 	default: break;
		 	}
		 	
		 	
			
			return convertView;
			
		
	}
	
	private ViewHolder mViewHolder;
	private class ViewHolder {
	        ImageView img_book;
	        TextView tv_book_name;
	        TextView tv_book_scope;
	        TextView tv_book_publiher;
	        TextView tv_book_type;
	        LinearLayout ll_price;
	        TextView origin_price;
	        TextView current_price;
	        TextView time_lenght;
	        TextView tv_group_buy;
	 }
	
  /**
   * Background request that removes a book from the user's collection on the server, then updates
   * local state on the UI thread.
   */
  public class DeleteCollectionTask extends AsyncTask< String, String, String>{
	  
	    private Context context;
	    private String user_no;
	    private String book_id;
	    private String uc_status;
	    private int position;
	    private ArrayList list;
	    private  SharedPreferences sp;
	    /**
	     * Keeps the row position and the list to remove it from; the book_collection preferences
	     * hold one boolean per book id.
	     */
	    public DeleteCollectionTask(Context context,int position, ArrayList list) {
	        super();
	        this.context = context;
	        this.position = position;
	        this.list = list;
	        sp = context.getSharedPreferences("book_collection", Context.MODE_PRIVATE);
	    }
	
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
	
	    @Override
	    protected String doInBackground(String... params) {
	         // The params are read in the order user number, book id, collect status, so fewer
	         // than three throws ArrayIndexOutOfBoundsException on the background thread.
	         user_no = params[0];
	         book_id = params[1];
	         uc_status = params[2];
	         HttpUtil httputil = new HttpUtil();
	         String[] keys = {"user_no" ,"book_id","uc_status"};
	         String[] values = {	user_no, book_id,uc_status};
	         // The three keys pair with the values by index, and whatever the POST helper returns
	         // becomes the result that onPostExecute parses.
	         return httputil.requestByPostEncode(keys, values, 
	        		  "http://bookshare.example/app1/index.php/users_c/user_collectBook");
	    }
	
	    @Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        JSONObject jsonObject;
	        // Only a non-empty reply containing the text status is parsed; anything else shows the
	        // server-error toast.
	        if (!result.equals("") && result.indexOf("status")!=-1) {
	            try {
	                jsonObject = new JSONObject(result);
	                // On RIGHT, the book's flag is stored as false with apply, which writes in the
	                // background. The item at the saved position is then removed from the given
	                // list and the outer adapter is redrawn.
	                if ("RIGHT".equals(jsonObject.getString("status"))) {
	                	SharedPreferences.Editor editor = sp.edit();
	                    ToastUtil.showShort(context, "删除成功");
	                    editor.putBoolean(book_id,false );
	                    editor.apply();
	                    list.remove(position);
	                    notifyDataSetChanged();
	                } else if ("ERROR".equals(jsonObject.getString("status"))) {
	                    ToastUtil.showLong(context, "评论失败！");
	                }
	            } catch (JSONException e) {
	                e.printStackTrace();
	                Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT).show();
	            }
	        } else {
	            Toast.makeText(context, "服务器异常,请重试", Toast.LENGTH_SHORT).show();
	        }
	    }
	}
}
