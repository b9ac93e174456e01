/*
 * Sends a collect or uncollect request for one book, then shows the outcome in whichever views the
 * chosen constructor supplied. doInBackground stores its five string parameters in fields and
 * posts them. onPostExecute then reads uc_status back from those fields to choose a branch. A
 * "RIGHT" reply relabels the text view and pulses the icon while swapping its drawable; an
 * uncollect also drops the row at position from the list and refreshes the adapter. Each
 * constructor fills a different set of views, and every view step first checks its view for null.
 */
package com.renvarel.piaoshu.bookdrift.thread;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏
 * 
 * **/
public class CollectionTask extends AsyncTask<String, String, String> {

	public static final int CANCEL_COLLECTION_CODE = 333;
	
	private Context context;
	private String user_no;
	private String book_id;
	private String uc_status;
	private String book_isbn;
	private String collect_type;

	private TextView textView;
	private ImageView imageView;
	private ArrayList<Book> collectionList;
	private BaseAdapter adapter;
	private int position;

	public CollectionTask(Context context, TextView textView,
			ImageView imageView) {
		this.context = context;
		this.textView = textView;
		this.imageView = imageView;
	}

	public CollectionTask(Context context, ImageView imageView) {
		this.context = context;
		this.imageView = imageView;
	}

	public CollectionTask(Context context) {
		this.context = context;
	}

	/**
	 * Only this constructor sets collectionList, position and adapter, which the uncollect branch
	 * uses together.
	 */
	public CollectionTask(Context context, ArrayList collectionList,
			int position, BaseAdapter adapter) {
		this.context = context;
		this.collectionList = collectionList;
		this.position = position;
		this.adapter = adapter;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {

		// params must hold at least five entries in the order user_no, book_id, uc_status,
		// book_isbn, collect_type. The POST below sends collect_type before book_isbn, so the two
		// orders differ.
		user_no = params[0];
		book_id = params[1];
		uc_status = params[2];
		book_isbn = params[3];
		collect_type = params[4];
		HttpUtil httputil = new HttpUtil();
		String name[] = { "user_no", "book_id", "uc_status", "collect_type",
				"book_isbn" };
		String value[] = { user_no, book_id, uc_status, collect_type, book_isbn };
		String url = "http://bookapp.example/app1/index.php/users_c/user_collectBook";
		return httputil.requestByPostEncode(name, value, url);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// An empty reply, or one without the text "status", shows the server error toast without
		// parsing.
		if (!result.equals("") && result.indexOf("status") != -1) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if ("RIGHT".equals(jsonObject.getString("status"))) {
					// uc_status "1" takes the collect branch; any other value, including null,
					// takes the uncollect branch.
					if ("1".equals(uc_status)) {
						if (textView != null) {
							textView.setText("已收藏");
						}
						if (imageView != null) {

							// The two animators scale both axes 1 → 1.3 → 1 together over 1000 ms.
							AnimatorSet set_enlage = new AnimatorSet();
							ObjectAnimator animatorX = ObjectAnimator.ofFloat(
									imageView, "scaleX", 1f, 1.3f, 1f);
							ObjectAnimator animatorY = ObjectAnimator.ofFloat(
									imageView, "scaleY", 1f, 1.3f, 1f);
							set_enlage.playTogether(animatorX, animatorY);
							set_enlage.setDuration(1000).start();

							// The listener is attached after start but still receives later
							// frames. The drawable is swapped once scaleX passes 1.29, which
							// happens only near the 1.3 peak, so the icon changes at the height of
							// the pulse and may be set on several frames there.
							animatorX
									.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
										@Override
										public void onAnimationUpdate(
												ValueAnimator animation) {
											float x = (Float) animation
													.getAnimatedValue("scaleX");
											if (x > 1.29f) {

												imageView
														.setImageResource(R.drawable.collection_solid);

											}

										}

									});
						}

					} else {
						if (textView != null) {
							textView.setText("收藏");
						}

						if (imageView != null) {

							AnimatorSet set_enlage = new AnimatorSet();
							ObjectAnimator animatorX = ObjectAnimator.ofFloat(
									imageView, "scaleX", 1f, 1.3f, 1f);
							ObjectAnimator animatorY = ObjectAnimator.ofFloat(
									imageView, "scaleY", 1f, 1.3f, 1f);
							set_enlage.playTogether(animatorX, animatorY);
							set_enlage.setDuration(1000).start();

							animatorX
									.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
										@Override
										public void onAnimationUpdate(
												ValueAnimator animation) {
											float x = (Float) animation
													.getAnimatedValue("scaleX");
											if (x > 1.29f) {

												imageView
														.setImageResource(R.drawable.collection);

											}

										}

									});
						}
						// ArrayList.remove(int) shifts later rows down by one, so position must
						// still index the same row it did when the task was built.
						if (collectionList != null) {
							collectionList.remove(position);
							adapter.notifyDataSetChanged();
						}

					}
				} else if ("ERROR".equals(jsonObject.getString("status"))) {
					ToastUtil.showLong(context, "收藏失败！");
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
