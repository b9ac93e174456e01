/*
 * Lists the comments on one book, identified by the br_id Intent extra, with pull-to-refresh and
 * load-more paging. Each load runs a GetAllCommentThread that posts its result to mHandler. The
 * direction field, set before the load, tells the handler whether to replace or append the list,
 * and pageNum tracks which page to request next. The adapter shares mHandler to report like and
 * unlike results, which the handler applies to the matching list item. Returning from the comment
 * screen reloads from the first page.
 */
package com.renvarel.piaoshu.discovery.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.widget.SwipeRefreshLayoutWithFooter;
import com.renvarel.piaoshu.discovery.adapter.BookCommentAdapter;
import com.renvarel.piaoshu.discovery.domain.RecBookComment;
import com.renvarel.piaoshu.discovery.thread.GetAllCommentThread;

import java.util.ArrayList;
import java.util.List;

public class AllBookCommentActivity extends ManageActivity implements
		View.OnClickListener {
	private ImageButton back;
	private ListView comment_list;
	private LinearLayout ll_to_comment;
	private List<RecBookComment> listData;
	private RelativeLayout activity_all_book_comment;
	private SwipeRefreshLayoutWithFooter refresh_layout;
	private BookCommentAdapter adapter;
	private String br_id;
	private GetAllCommentThread mThread;
	private int totalNum;
	private int direction;
	private boolean has_footer;
	public static final int FRESH_LIST_CODE = 100;
	private int pageNum;
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ArrayList<RecBookComment> tempArticleList = (ArrayList<RecBookComment>) msg.obj;

				// totalNum comes from arg1 of each page result and caps later load-more requests.
				totalNum = msg.arg1;
				if (direction == 0) {
					listData.clear();
					listData.addAll(tempArticleList);
					pageNum = 1;
					refresh_layout.setRefreshing(false);
				} else if (direction == 1) {
					listData.addAll(tempArticleList);
					// Example: after a refresh pageNum is 1, so the next load asks for page 1, and
					// a successful append makes pageNum 2.
					pageNum++;
				}
				adapter.notifyDataSetChanged();
				break;
			case AssociationConstant.JSON_EXCEPTION:
				Toast.makeText(AllBookCommentActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				refresh_layout.setRefreshing(false);
				break;

			case 2:
				Toast.makeText(AllBookCommentActivity.this, "获取数据失败", Toast.LENGTH_LONG)
						.show();
				refresh_layout.setRefreshing(false);
				break;
			case 3:
				Toast.makeText(AllBookCommentActivity.this, "没有更多评论了", Toast.LENGTH_LONG)
						.show();
				refresh_layout.setRefreshing(false);
				break;
			case 250:
				// is_up表示点的是喜欢还是不喜欢,1喜欢，0不喜欢
				int is_up = msg.arg2;
				// arg1 is the comment's list position and arg2 its new like state; the like count
				// moves by one in the matching direction.
				RecBookComment comment = listData.get(msg.arg1);
				comment.setIs_upped(is_up);
				if (is_up == 1) {
					listData.get(msg.arg1).setUp_num(
							comment.getUp_num() + 1);
				} else {
					listData.get(msg.arg1).setUp_num(
							comment.getUp_num() - 1);
				}
				adapter.notifyDataSetChanged();
				break;
			case 251:
				ToastUtil.showShort(AllBookCommentActivity.this, "点赞失败，服务器出错");
				break;
			case 200:
				ToastUtil.showShort(AllBookCommentActivity.this, "点赞失败，解析数据错误");
				break;
			}
			// Every message, success or failure, ends the load-more state, so a load-more attempt
			// does not stay in progress after any reply.
			if (refresh_layout.isLoading) {
				refresh_layout.setLoading(false);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_book_comment);
		addActivity(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		br_id = getIntent().getStringExtra("br_id");
		initView();
		init();
		refresh_layout.post(new Runnable() {

			@Override
			public void run() {
				refresh_layout.setRefreshing(true);
				loadData();
			}
		});
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.back);
		comment_list = (ListView) findViewById(R.id.comment_list);
		ll_to_comment = (LinearLayout) findViewById(R.id.ll_to_comment);
		activity_all_book_comment = (RelativeLayout) findViewById(R.id.activity_all_book_comment);
		refresh_layout = (SwipeRefreshLayoutWithFooter) findViewById(R.id.refresh_layout);
		refresh_layout.setColorSchemeResources(R.color.blue, R.color.green);
		listData = new ArrayList<RecBookComment>();
		adapter = new BookCommentAdapter(listData, this, mHandler);
		// On older Android versions footers can only be added before setAdapter. Adding and then
		// removing the loading footer here lets footers be added later, such as the end-of-list
		// tip in onLoad.
		comment_list.addFooterView(refresh_layout.getFooter());
		comment_list.setAdapter(adapter);
		comment_list.removeFooterView(refresh_layout.getFooter());
		back.setOnClickListener(this);
		ll_to_comment.setOnClickListener(this);

	}

	private void init() {
		direction = 0;
		pageNum = 0;
		refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Ignores a refresh while a load is running, because resetting direction and
				// pageNum now would change how that load's result is applied.
				if (mThread != null && mThread.isAlive()) {
					refresh_layout.setRefreshing(false);
					return;
				}
				direction = 0;
				pageNum = 0;
				loadData();
			}
		});
		refresh_layout
				.setOnLoadListener(new SwipeRefreshLayoutWithFooter.OnLoadListener() {

					@Override
					public void onLoad() {
						// totalNum stays 0 until the first page arrives, so a load-more attempt
						// before then takes the else branch.
						if (listData.size() < totalNum) {
							direction = 1;
							loadData();
						} else {
							refresh_layout.setLoading(false);
							// has_footer ensures the end-of-list tip is added only once.
							if (!has_footer) {
								View tips_footr = LayoutInflater.from(
										AllBookCommentActivity.this).inflate(
										R.layout.list_comment_footer, null,
										false);
								comment_list.addFooterView(tips_footr);
								has_footer = true;
							}
						}
					}
				});

	}

	private void loadData() {
		// At most one request is in flight, and a call made during a load does nothing. The
		// request uses pageNum as it stands when the thread is built.
		if (mThread != null && mThread.isAlive()) {

		} else {
			mThread = new GetAllCommentThread(mHandler, HXSDKHelper
					.getInstance().getHXId(), pageNum, br_id);
			mThread.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ll_to_comment:
			Intent open_comment = new Intent(this, CommentBookActivity.class);
			open_comment.putExtra("br_id", br_id);
			startActivityForResult(open_comment, FRESH_LIST_CODE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code from the comment screen, including a cancel, triggers a full reload from
		// page 0.
		if (requestCode == FRESH_LIST_CODE) {
			refresh_layout.post(new Runnable() {

				@Override
				public void run() {
					refresh_layout.setRefreshing(true);
					pageNum = 0 ;
					direction = 0 ;
					loadData();
				}
			});
		}
	}
}
