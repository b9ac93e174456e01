/*
 * Shows the details of one book, found by the ISBN passed in the fragment arguments, and opens the
 * cover full-size when it is tapped. onCreateView binds the views, then reads the ISBN, the
 * current user id and a loading dialog. When the fragment becomes visible and nothing has loaded
 * yet, setUserVisibleHint starts GetBookDetailTask with the user id and ISBN. The task posts both
 * values off the main thread, then on the main thread fills the labelled text views, keeps the
 * image address for the click handler and loads the cover with Picasso.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.expertshare.activity.ShowBigImageV2;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class BookInfoDetailFragment extends Fragment implements View.OnClickListener{
	public static final String BOOK_ISBN="book_isbn";
	private TextView orign_price;
	private TextView current_price;
	private TextView out_price;
	private TextView book_name;
	private TextView book_publisher;
	private TextView book_isbn;
	private TextView book_author;
	private TextView book_page;
	private TextView book_recommendation;
	private TextView book_weight;
	private TextView group_price;
	private ImageView img_book_drift_detail;
	/**
	 * Set to true only after a reply with status "RIGHT"; while it is false, each visible hint
	 * starts another request.
	 */
	private boolean isLoaded;
	private String bp_id;
	private String user_no;
	private String isbn="";
	private Dialog mdl;
	/**
	 * Cover address from the last successful reply, passed to the full-size viewer when the cover
	 * is tapped; it is null until then.
	 */
	private String img_url;
	private Context context;
	private int is_exist_goods;
	private int fee_type;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_book_ingo_detail, container, false);
		context=getActivity();
		Log.d("onCreateView", "onCreateView"+SystemClock.currentThreadTimeMillis());
		initView(view);
		// initData must run after initView, and it needs the arguments Bundle to carry BOOK_ISBN.
		initData();
		return view;
	}
	
	private void initData() {
		Bundle bundle=getArguments();
		// The task shows this dialog before each request and dismisses it when the reply arrives.
		mdl=CommonDialog.LoadingDialogWithLogo(getActivity());
		isbn=(String) bundle.get(BOOK_ISBN);
		user_no=HXSDKHelper.getInstance().getHXId();
	}

	private void initView(View view) {
		orign_price=(TextView) view.findViewById(R.id.orign_price);
		current_price=(TextView) view.findViewById(R.id.current_price);
		out_price=(TextView) view.findViewById(R.id.out_buy_price);
		img_book_drift_detail=(ImageView) view.findViewById(R.id.img_book_drift_detail);
		img_book_drift_detail.setOnClickListener(this);
		book_name=(TextView) view.findViewById(R.id.book_name);
		book_publisher=(TextView) view.findViewById(R.id.book_publisher);
		book_isbn=(TextView) view.findViewById(R.id.book_isbn);
		book_author=(TextView) view.findViewById(R.id.book_author);
		book_page=(TextView) view.findViewById(R.id.book_page);
		book_weight=(TextView) view.findViewById(R.id.book_weight);
		book_recommendation=(TextView) view.findViewById(R.id.book_recommendation);
		group_price=(TextView)view.findViewById(R.id.group_price);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Log.d("onCreateView", "setUserVisibleHint"+SystemClock.currentThreadTimeMillis());
		if(isVisibleToUser&&!isLoaded){
			// The order of the arguments matters: doInBackground reads index 0 as the user number
			// and index 1 as the ISBN.
			new GetBookDetailTask().execute(user_no,isbn);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_book_drift_detail:
			Intent intent=new Intent(context, ShowBigImageV2.class);
			intent.putExtra("url", img_url);
			context.startActivity(intent);
			break;

		default:
			break;
		}
	}
	/**
	 * Runs one book-detail request: the dialog is shown first, the HTTP post runs in the
	 * background, and the views are filled on the main thread.
	 */
	private class GetBookDetailTask extends AsyncTask<String, String, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mdl.show();
		}
		@Override
		protected String doInBackground(String... params) {
			String user_no=params[0];
			String book_isbn=params[1];
			HttpUtil httputil=new HttpUtil();
			// The two parallel arrays pair each post field name with its value, so they must stay
			// the same length and in the same order.
			return httputil.requestByPostEncode(
					new String[]{"user_no","book_isbn"}, 
					new String[]{user_no,book_isbn},
					"http://api.example/app/index.php/book_c/book_getBookDetailV5");
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mdl.dismiss();
			// A body that is empty or has no "status" text is treated as a failure before any JSON
			// parsing is tried.
			if(result.equals("")||result.indexOf("status")==-1){
				Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject jsonObject  = new JSONObject(result);
				// "RIGHT" fills the views, while "ERROR" and "WRONG" show different long toasts;
				// any other status does nothing and leaves isLoaded false.
				if("RIGHT".equals(jsonObject.getString("status"))){
					isLoaded=true;
					book_name.setText("书名:"+jsonObject.getString("book_name"));
					book_publisher.setText("出版社:"+jsonObject.getString("book_publisher"));
					book_isbn.setText("ISBN:"+jsonObject.getString("book_isbn"));
					book_author.setText("作者:"+jsonObject.getString("book_author"));
					book_page.setText("页数:"+jsonObject.getString("page_count"));
					orign_price.setText("原价：￥"+jsonObject.getString("book_original_price"));
					current_price.setText("现价：￥"+jsonObject.getString("book_current_price"));
					out_price.setText("￥"+jsonObject.getString("book_original_price"));
					group_price.setText("班级购价：￥"+jsonObject.getString("book_group_price"));
					// An empty brief is replaced by placeholder text, so the recommendation view
					// is never left blank.
					if("".equals(jsonObject.getString("book_brief"))){
						book_recommendation.setText("暂无");
					}else{
						book_recommendation.setText(jsonObject.getString("book_brief"));
					}
					book_weight.setText("重量:"+jsonObject.getString("book_weight"));
					img_url=jsonObject.getString("book_image_tip_url");
					// Picasso shows book_default while the image loads and if it fails; an empty
					// address skips loading, so the view keeps its layout image.
					if(img_url!=null&&!"".equals(img_url)){
						Picasso.with(context).load(img_url).placeholder(R.drawable.book_default)
						.error(R.drawable.book_default).into(img_book_drift_detail);
					}
				}else if("ERROR".equals(jsonObject.getString("status"))){
					ToastUtil.showLong(context, "获取数据失败！");
				}else if("WRONG".equals(jsonObject.getString("status"))){
					ToastUtil.showLong(context, "暂时获取不到数据。");
				}
			
			}catch (JSONException e) {
				// getString throws when a key is missing, so fields set before that key stay
				// filled while the failure toast is shown.
				e.printStackTrace();
				Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
}
