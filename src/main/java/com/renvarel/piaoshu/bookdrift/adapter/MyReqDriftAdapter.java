/*
 * Shows the current user's requested books as list rows and lets the user switch a request between
 * status 4 and status 5, or delete it after a confirmation dialog. getView fills each row from a
 * Book in the shared list and wires two buttons, and each button starts a ReqDriftTask that posts
 * to the server in the background. On the UI thread, a successful reply changes that same list:
 * the task either removes the book or stores the status the server returned, then refreshes the
 * adapter. The number of strings passed to execute decides the request: three strings change the
 * status and two strings delete the record.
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
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReqDriftAdapter extends BaseAdapter {

	/**
	 * Holds the Book rows, and ReqDriftTask receives this same reference and changes it on
	 * success, so any outside holder of the list sees those edits.
	 */
	private List data;
	private Context context;
	/**
	 * Overwritten on every getView call, so it only points at the holder of the row being bound
	 * right now; the click listeners capture position, not this field.
	 */
	private ViewHolder mViewHolder;
    private int fee_type;

	public MyReqDriftAdapter(Context context, List data,int fee_type) {
		this.context = context;
		this.data = data;
        this.fee_type = fee_type;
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

		// A view is inflated only when there is no recycled row, and its holder is kept in the tag
		// so later binds skip the findViewById lookups.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.book_indrift_list_item, null,
					false);

			mViewHolder.tv_book_name = (TextView) convertView.findViewById(R.id.tv_book_outdrift_name);
			mViewHolder.tv_drift_time = (TextView) convertView.findViewById(R.id.tv_drift_time);
			mViewHolder.tv_book_type = (TextView) convertView.findViewById(R.id.tv_book_outdrift_booktype);
			mViewHolder.tv_book_author = (TextView) convertView.findViewById(R.id.tv_book_outdrift_author);
			mViewHolder.tv_book_publiher = (TextView) convertView.findViewById(R.id.tv_book_outdrift_publisher);
			mViewHolder.tv_book_recommend_amount = (TextView) convertView.findViewById(R.id.tv_book_outdrift_recommend);
			mViewHolder.btn_operate = (Button) convertView.findViewById(R.id.btn_book_outdrift_operate);
			mViewHolder.img_book = (ImageView) convertView.findViewById(R.id.iv_book_outdrift_item_image);
			mViewHolder.btn_delete = (Button) convertView.findViewById(R.id.btn_book_outdrift_delete);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		Book goods = (Book) getItem(position);

        // Read once per bind and captured by the listeners, so every request sends the user id
        // that was current when the row was drawn.
        final String user_no = HXSDKHelper.getInstance().getHXId();
        final String bp_id = goods.getBookID();
		final int drift_status = goods.getDriftStatus();

        goods.getCurUserNo();
        goods.getBookCurrentPrice();

		final String book_name = goods.getBookName();
        int recomeend_user = goods.getMatchNum();
		String book_author = goods.getBookAuthor();
		String book_publisher = goods.getBookPublisher();
		String need_drift_time = goods.getNeedDriftTime();
		String img_url = goods.getBookImageURL();

		// When there is no URL, the pending Picasso load for this ImageView is cancelled, so a
		// late download for a recycled row cannot replace the default cover.
		if (img_url != null && !"".equals(img_url) ) {
            Picasso.with(context).load(img_url).placeholder(R.drawable.book_default).
                    error(R.drawable.book_default).into(mViewHolder.img_book);
		} else {
            Picasso.with(context).cancelRequest(mViewHolder.img_book);
            mViewHolder.img_book.setImageResource(R.drawable.book_default);
		}

		mViewHolder.tv_book_name.setText(book_name);
		mViewHolder.tv_drift_time.setText(need_drift_time);
		mViewHolder.tv_book_author.setText("作者:" + book_author);
        mViewHolder.tv_book_recommend_amount.setText("推荐用户:"+recomeend_user+"个");
		mViewHolder.tv_book_publiher.setText("出版社:" + book_publisher);

		// Only statuses 4 and 5 set the label, button text and delete visibility; any other value
		// leaves whatever this recycled row last showed.
		switch (drift_status) {
		case 4:
			mViewHolder.tv_book_type.setText("停泊中");
			mViewHolder.btn_operate.setText("求漂");
			mViewHolder.btn_delete.setVisibility(View.VISIBLE);
			break;

        case 5:
			mViewHolder.tv_book_type.setText("求漂中");
			mViewHolder.btn_delete.setVisibility(View.GONE);
			mViewHolder.btn_operate.setText("停止");
			break;

		}

		mViewHolder.btn_operate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The button sends the opposite status as the third argument, so a row at 5 asks
				// for 4 and a row at 4 asks for 5; other statuses do nothing.
				if (drift_status == 5) {
					new ReqDriftTask(context,data, position).execute(user_no,bp_id ,"4");
				} else if (drift_status == 4) {
					new ReqDriftTask(context,data, position).execute(user_no,bp_id,"5");
				}
			}
		});

		mViewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final MessageDialog dialog = new MessageDialog(context);
				dialog.setDialogTitle("删除");
				dialog.setDialogMessage("确定要删除这条记录吗?");
				dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {

					@Override
					public void onClick() {
						// Passing only two arguments sends doInBackground down the delete path.
						new ReqDriftTask(context,data, position).execute(user_no,bp_id);

					}
				});

				dialog.setDialogNegClick(new MessageDialog.onDialogBtnNegClick() {

					@Override
					public void onClick() {

					}
				});


				dialog.showDialog();
			}
		});


		return convertView;
	}


	/**
	 * Posts one change for the book at a captured position and applies the server's answer to the
	 * shared list in onPostExecute.
	 */
	private class ReqDriftTask extends AsyncTask<String, String, String> {

		private int position;
		private int params_length;
		private List<Book> mBookList;
		private Book mBook;
		private Context context;

		public ReqDriftTask(Context context, List<Book> bookList, int position) {
			this.context = context;
			this.mBookList = bookList;
			this.position = position;
			// The Book object is captured now, so a delete removes that object from the list
			// rather than whatever sits at the index later.
			this.mBook = bookList.get(position);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String user_no = params[0];
			String bp_id = params[1];
			HttpUtil httputil = new HttpUtil();
			// Saved so that onPostExecute can tell a delete (length 2) from a status change.
			params_length = params.length;
			String resultData = "";

			// three params change the drift status, two params delete the record
			if (params_length >= 3) {
				String drift_status = params[2];
				resultData = httputil
						.requestByPostEncode(new String[] { "user_no", "bp_id",
								"drift_status" }, new String[] { user_no,
								bp_id, drift_status },
								"http://api.bookdrift.example/app/index.php/"
										+ "book_c/book_operateNeedDriftV3");
			} else {
				resultData = httputil.requestByPostEncode(new String[] {
						"user_no", "bp_id" }, new String[] { user_no, bp_id },
						"http://api.bookdrift.example/app/index.php/" + "book_c/book_delNeedDrift");
			}

			return resultData;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// An empty reply, or one without the text "status", is treated as a failure and is not
			// parsed.
			if (result.equals("") || result.indexOf("status") == -1) {
				Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT).show();
			} else {

				try {
					JSONObject jsonObject = new JSONObject(result);
					if ("RIGHT".equals(jsonObject.getString("status"))) {

						// On "RIGHT", a delete removes the captured book, while a status change
						// stores the server's drift_status at the index captured when the row was
						// bound.
						if (params_length == 2) {
							mBookList.remove(mBook);
						} else {
							mBookList.get(position).setDriftStatus(
                                    jsonObject.getInt("drift_status"));
						}

						MyReqDriftAdapter.this.notifyDataSetChanged();
						ToastUtil.showShort(context, "操作成功");

					} else if ("NOTALLOW".equals(jsonObject.getString("status"))) {

						Toast.makeText(context, "不能删除，需要停止才能删除", Toast.LENGTH_SHORT).show();
					} else if ("NOTEXIST".equals(jsonObject.getString("status"))) {
						Toast.makeText(context, "此记录不存在", Toast.LENGTH_SHORT).show();
					} else if ("ERROR".equals(jsonObject.getString("status"))) {
						Toast.makeText(context, "服务器请求错误", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, "操作失败,请重试", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Caches the row's views so that rebinding a recycled row needs no lookups.
	 */
	private class ViewHolder {
		TextView tv_book_name, tv_drift_time, tv_book_type, tv_book_author, tv_book_publiher,tv_book_recommend_amount;
		Button btn_operate, btn_delete;
		ImageView img_book;

	}

}
