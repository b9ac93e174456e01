/*
 * Lets the user write a comment on a recommended book, tag it with one of three reading-status
 * tabs, and post it to the server. Tapping submit gathers the trimmed text, the "br_id" intent
 * extra and the chat user id, then runs CommentRecommendBook in the background. On a "RIGHT"
 * status it stores a flag in SharedPreferences and closes the screen. The index and lastIndex
 * fields are shared by the tab click cases to track which tab is highlighted and which one the
 * next tap must clear.
 */
package com.renvarel.piaoshu.discovery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentBookActivity extends ManageActivity implements View.OnClickListener {

	private ImageButton back;
	private TextView commit_comment, tv_want_read, tv_reading, tv_read;
	private String comment_word,br_id;
	private EditText comment_content;
	private TextView[] textViews;
	/**
	 * Both start at 0, which matches tv_want_read being selected in initView. index picks the tab
	 * whose text is sent as comment_type, and lastIndex is the tab whose highlight must be cleared
	 * on the next tab tap.
	 */
	private int index, lastIndex = 0;
	private LinearLayout activity_comment_book;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_book);
		addActivity(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initView();
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.back);
		commit_comment = (TextView) findViewById(R.id.commit_comment);
		tv_want_read = (TextView) findViewById(R.id.tv_want_read);
		tv_reading = (TextView) findViewById(R.id.tv_reading);
		tv_read = (TextView) findViewById(R.id.tv_read);
		comment_content = (EditText) findViewById(R.id.comment_content);
		activity_comment_book = (LinearLayout) findViewById(R.id.activity_comment_book);

		commit_comment.setOnClickListener(this);
		back.setOnClickListener(this);
		// Array position fixes what index means: 0 is tv_want_read, 1 is tv_reading and 2 is
		// tv_read. The first tab starts selected, but it only grows to size 19 once it is tapped.
		textViews = new TextView[3];
		textViews[0] = tv_want_read;
		textViews[1] = tv_reading;
		textViews[2] = tv_read;
		textViews[0].setSelected(true);

		for (int i = 0; i < 3; i++) {
			textViews[i].setOnClickListener(this);
		}
	}

	/**
	 * After a successful post, IS_COMMENT is written as true into the preferences file named
	 * SAVE_COMMENT.
	 */
	public static final String IS_COMMENT = "isComment";
	public static final String SAVE_COMMENT = "comment";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.commit_comment:
			// Trimming makes whitespace-only input count as empty, so it gets the "please enter a
			// comment" toast instead of being posted.
			comment_word = comment_content.getText().toString().trim();
			br_id=this.getIntent().getStringExtra("br_id");
			String user_no = HXSDKHelper.getInstance().getHXId();
			
			if (comment_word == null || "".equals(comment_word)) {
				ToastUtil.showShort(CommentBookActivity.this, "请输入评论");
			} else {
				// Argument order must match the params indices read in doInBackground. brc_sn
				// comes from Util.get20RandomDigital(user_no), and comment_type is the visible
				// text of the selected tab.
				new CommentRecommendBook(CommentBookActivity.this).execute(user_no,br_id, comment_word,
						Util.get20RandomDigital(user_no),textViews[index].getText().toString());
			}
			break;
		case R.id.tv_want_read:
			index = 0;
			textViews[0].setSelected(true);
			// Re-tapping the selected tab skips the reset, so the tab stays selected at size 19.
			// For example, with tab 0 selected, tapping tv_read selects tab 2, shrinks tab 0 to
			// 16, enlarges tab 2 to 19 and sets lastIndex to 2.
			if (lastIndex != index) {
				textViews[lastIndex].setSelected(false);
				textViews[lastIndex].setTextSize(16);
			}
			textViews[index].setTextSize(19);
			lastIndex = 0;
			break;
		case R.id.tv_reading:
			index = 1;
			textViews[1].setSelected(true);
			if (lastIndex != index) {
				textViews[lastIndex].setSelected(false);
				textViews[lastIndex].setTextSize(16);
			}
			textViews[index].setTextSize(19);
			lastIndex = 1;
			break;
		case R.id.tv_read:
			index = 2;
			textViews[2].setSelected(true);
			if (lastIndex != index) {
				textViews[lastIndex].setSelected(false);
				textViews[lastIndex].setTextSize(16);
			}
			textViews[index].setTextSize(19);
			lastIndex = 2;
			break;

		default:
			break;
		}
	}

	private class CommentRecommendBook extends
			AsyncTask<String, String, String> {
		private Context context;

		public CommentRecommendBook(Context context) {
			this.context = context;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			String user_no = params[0];
			String br_id=params[1];
			String brc_content = params[2];
			String brc_sn = params[3];
			String comment_type=params[4];
			// Each name is paired by array position with its value in the POST body, so both
			// arrays must keep the same order.
			return new HttpUtil()
					.requestByPostEncode(
							new String[]{"user_no","br_id","brc_content","brc_sn","comment_type"},
							new String[]{user_no,br_id, brc_content, brc_sn,comment_type},
							"http://bookshare.example/app/index.php/book_recommend_c/recommend_doComment");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The text is parsed only when it is non-empty and contains "status"; anything else
			// gets the generic server-error toast.
			if (!"".equals(result) && result.indexOf("status") != -1) {
				try {
					JSONObject jo = new JSONObject(result);
					String status = jo.getString("status");
					// Only the exact status "RIGHT" counts as success, and every other status is
					// reported as a server error.
					if ("RIGHT".equals(status)) {//评论成功
						ToastUtil.showShort(context, "评论成功");
						SharedPreferences sp = context.getSharedPreferences(
								SAVE_COMMENT, MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean(IS_COMMENT, true);
						// commit writes the flag synchronously before the activity is finished.
						editor.commit();
						if (context instanceof Activity) {
							((Activity) context).finish();
						}
					} else
						ToastUtil.showShort(context, "服务器出错");

				} catch (JSONException e) {
					// A missing "status" key or malformed JSON ends up here and is reported like
					// any other server failure.
					e.printStackTrace();
					ToastUtil.showShort(context, "服务器出错");
				}
			} else {
				ToastUtil.showShort(context, "服务器出错");
			}

		}

	}

}
