/*
 * Shows the detail screen for one recommended book, whose id arrives as the br_id intent extra.
 * onCreate calls initView to bind views, lists and adapters, then initData runs
 * GetBookDiscoverDetail, which posts the user id and br_id and fills the text views, the comment
 * list and the horizontal more-books strip from the JSON reply. The comementData and moreBookData
 * lists are owned here and handed to their adapters, so they are cleared and refilled in place and
 * followed by notifyDataSetChanged. mHandler is shared with BookCommentAdapter and
 * RecommendBookThread and applies like and recommend results on the UI thread.
 */
package com.renvarel.piaoshu.discovery.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.view.MyListView;
import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ScreenUtils;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.widget.TopToast;
import com.renvarel.piaoshu.discovery.adapter.BookCommentAdapter;
import com.renvarel.piaoshu.discovery.adapter.MoreBookAdapter;
import com.renvarel.piaoshu.discovery.domain.RecBookComment;
import com.renvarel.piaoshu.discovery.domain.RecommendBook;
import com.renvarel.piaoshu.discovery.thread.RecommendBookThread;
import com.renvarel.piaoshu.expertshare.activity.ShowBigImageV2;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好书观点的详细内容
 */
public class GoodBookDiscoverAct extends ManageActivity implements View.OnClickListener {
	/**
	 * Intent extra key read in initView; the more-books strip also uses it to open another
	 * instance of this activity for the tapped book.
	 */
	public static final String BR_ID = "br_id";// 书的编号
	public static final int REFRESH_NUM_CODE = 99;
	private ImageButton back_to_discovery;
	private TextView back_to_main;
	private RelativeLayout title_bar;
	private TextView book_name;// 书的名字
	private TextView book_author;// 书的作者
	private TextView book_isbn;// 国际标准书号
	private TextView book_brief;// 书的简介
	private TextView book_author_introduction;// 作者简介
	private MyListView recommend_book_comment;// 书评论的列表
	private BookCommentAdapter adapter;
	private List<RecBookComment> comementData;
	private ImageView book_img;// 书的图像
	private int comment_num;
	private Dialog mDl;
	private TextView book_recommend_num;// 推荐的人数
	private int recommend_num;
	/**
	 * Set from the server's is_recommend, flipped when a recommend request starts, and flipped
	 * back by mHandler if that request fails.
	 */
	private boolean isRecommend;// 判断是否推荐
	private TextView recommend_user_name;// 推荐人的名字
	private TextView recommend_user_word;// 推荐的语句
	private ImageView btn_recommend;
	private LinearLayout ll_recommend;
	private LinearLayout ll_no_comment;// 没有评论
	private TextView list_footer;// listview的底部
	private TextView recomend_user_school;
	/**
	 * True while book_brief is expanded; only the show_more_brief toggle changes it.
	 */
	private boolean isShowBrief;
	private TextView recomend_user_brief;
	private int mScreenWidth;
	private int mScreenHeight;
	private LinearLayout ll_show_brief;
	private TextView tv_comment_book;// 去评论
	private SharedPreferences sharedPreferences;
	/**
	 * Passed by reference to recyclerAdapter, so it must be mutated in place rather than replaced.
	 */
	private List<RecommendBook> moreBookData;
	private LinearLayoutManager mLayoutManager;
	private MoreBookAdapter recyclerAdapter;
	private RecyclerView mRecyclerView;
	private RelativeLayout rl_more_book;
	private String user_name;
	private String user_school;
	private String user_major;
	private String user_introduction;
	private String br_id;
	private LinearLayout container_book_info;
	private String author_brief;
	private String author;
	private TextView show_more_brief;
	private String text_book_brief;
	private ImageView btn_show_brief;
	private ScrollView scrollView;
	private LinearLayout rl_author_brief;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_book_discover);
		addActivity(this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// initView must run first, because it reads br_id and creates the lists and adapters that
		// the task's onPostExecute fills.
		initView();
		initData();
	}

	private void initView() {
		back_to_discovery = (ImageButton) findViewById(R.id.back_to_discovery);
		back_to_main = (TextView) findViewById(R.id.back_to_main);
		title_bar = (RelativeLayout) findViewById(R.id.title_bar);
		book_name = (TextView) findViewById(R.id.book_name);
		book_author = (TextView) findViewById(R.id.book_author);
		book_isbn = (TextView) findViewById(R.id.book_isbn);
		container_book_info = (LinearLayout) findViewById(R.id.container_book_info);
		book_author_introduction = (TextView) findViewById(R.id.book_author_introduction);
		
		recommend_book_comment = (MyListView) findViewById(R.id.recommend_book_comment);
		book_img = (ImageView) findViewById(R.id.book_img);
		book_brief = (TextView) findViewById(R.id.book_brief);
		book_recommend_num = (TextView) findViewById(R.id.book_recommend_num);
		recommend_user_name = (TextView) findViewById(R.id.recommend_user_name);
		recomend_user_school = (TextView) findViewById(R.id.recomend_user_school);
		recommend_user_word = (TextView) findViewById(R.id.recommend_user_word);
		recomend_user_brief = (TextView) findViewById(R.id.recomend_user_brief);
		ll_recommend = (LinearLayout) findViewById(R.id.ll_recommend);
		ll_show_brief = (LinearLayout) findViewById(R.id.ll_show_brief);
		ll_show_brief.setOnClickListener(this);
		ll_recommend.setOnClickListener(this);
		ll_no_comment = (LinearLayout) findViewById(R.id.ll_no_comment);
		ll_no_comment.setOnClickListener(this);
		tv_comment_book = (TextView) findViewById(R.id.tv_comment_book);
		btn_recommend = (ImageView) findViewById(R.id.btn_recommend);
		list_footer = (TextView) findViewById(R.id.list_footer);
		list_footer.setOnClickListener(this);
		tv_comment_book.setOnClickListener(this);
		mRecyclerView = (RecyclerView) findViewById(R.id.rv_more_book);
		rl_more_book = (RelativeLayout) findViewById(R.id.rl_more_book);
		show_more_brief = (TextView) findViewById(R.id.show_more_brief);
		btn_show_brief = (ImageView) findViewById(R.id.btn_show_brief);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		rl_author_brief = (LinearLayout) findViewById(R.id.rl_author_brief);
		back_to_main.setOnClickListener(this);
		rl_author_brief.setOnClickListener(this);
		show_more_brief.setOnClickListener(this);
		rl_more_book.setOnClickListener(this);
		back_to_discovery.setOnClickListener(this);

		mLayoutManager = new LinearLayoutManager(this);
		// Horizontal orientation turns rv_more_book into a sideways scrolling strip of book
		// covers.
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setHasFixedSize(true);
		moreBookData = new ArrayList<RecommendBook>();
		mScreenWidth = ScreenUtils.getScreenWidth(this);
		mScreenHeight = ScreenUtils.getScreenHeight(this);
		
		//设置左边距
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
		// The margin scales with screen width, and multiplying before the integer division keeps
		// precision: a 1080 px screen gives 1080*9 = 9720, and 9720/385 = 25 px.
		lp.leftMargin = mScreenWidth*9/385;
		
		mRecyclerView.setLayoutParams(lp);
		recyclerAdapter = new MoreBookAdapter(this, moreBookData, mScreenWidth);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setAdapter(recyclerAdapter);

		Intent intent = getIntent();
		br_id = intent.getStringExtra(BR_ID);
		comementData = new ArrayList<RecBookComment>();
		// mHandler is passed in because the 250/251/200 cases below expect a comment's position in
		// comementData as arg1.
		adapter = new BookCommentAdapter(comementData, this, mHandler);
		recommend_book_comment.setAdapter(adapter);
		recyclerAdapter.setOnItemClickListener(new MoreBookAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int postion) {
				Intent intent = new Intent(GoodBookDiscoverAct.this, GoodBookDiscoverAct.class);
				// postion indexes moreBookData, which holds the same items recyclerAdapter shows;
				// the new screen is stacked on top of this one.
				intent.putExtra(BR_ID, moreBookData.get(postion).getBr_id());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.d("GoodBookDiscoverAct", "GoodBookDiscoverAct");
		sharedPreferences = getSharedPreferences("comment", Context.MODE_PRIVATE);
		// The isComment flag in the "comment" preferences triggers a reload. The list is emptied
		// first so stale comments are not shown while the task runs.
		boolean isComment = sharedPreferences.getBoolean("isComment", false);
		if (isComment) {
			comementData.clear();
			adapter.notifyDataSetChanged();
			initData();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("isComment", false);
			// Resetting the flag with a synchronous commit stops later resumes from reloading
			// again.
			editor.commit();
		}

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// A new task object is built on each call. Its parameters arrive in doInBackground as
		// params[0] (the HX id) and params[1] (br_id).
		new GetBookDiscoverDetail(GoodBookDiscoverAct.this).execute(HXSDKHelper.getInstance().getHXId(), br_id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_to_discovery:
			finish();
			break;
		case R.id.back_to_main:
			finishAllActivity();
			break;
		case R.id.show_more_brief:
			int maxEms = book_brief.getMaxEms();
			int book_briefLength = book_brief.length();

			// The expand link is hidden when maxEms exceeds half the text length. For example,
			// with maxEms 20, 30 characters gives 20 > 15 and the link is hidden, while 60
			// characters gives 20 > 30, which is false, so the text toggles.
			if (maxEms > (book_briefLength / 2)) {
				show_more_brief.setVisibility(View.GONE);
			} else {
				if (!isShowBrief) {
					// 1000 lines with no ellipsis effectively shows the whole brief; collapsing
					// returns it to 2 lines ending in an ellipsis.
					book_brief.setMaxLines(1000);
					book_brief.setEllipsize(null);
					show_more_brief.setText("收起");
					isShowBrief = true;
				} else {
					book_brief.setMaxLines(2);
					book_brief.setEllipsize(TextUtils.TruncateAt.END);
					show_more_brief.setText("展开");
					isShowBrief = false;
				}
			}
			break;
		case R.id.rl_author_brief:
			Intent intent = new Intent(this,AuthorBriefActivity.class);
			intent.putExtra("author", author);
			intent.putExtra("brief", author_brief);
			startActivity(intent);
			break;
		case R.id.ll_show_brief:
			PopupWindow briefWin = new PopupWindow();

			View contentView = LayoutInflater.from(this).inflate(R.layout.window_show_brief, null, false);
			TextView brief_name = (TextView) contentView.findViewById(R.id.brief_name);
			brief_name.setText(user_name);
			TextView brief_major = (TextView) contentView.findViewById(R.id.brief_major);
			brief_major.setText(user_major);
			TextView brief_introduction = (TextView) contentView.findViewById(R.id.brief_introduction);

			brief_introduction.setText(user_introduction);
			briefWin.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// The popup takes the full width and half the screen height. getHeight later returns
			// this same value when the popup is placed.
			briefWin.setHeight(mScreenHeight / 2);
			briefWin.setContentView(contentView);
			// Being focusable with a background drawable and outside-touchable lets a tap outside
			// the popup or a back press dismiss it.
			briefWin.setFocusable(true);
			briefWin.setBackgroundDrawable(new BitmapDrawable());
			briefWin.setOutsideTouchable(true);
			// The activity window is dimmed while the popup is up, and the dismiss listener
			// restores full opacity.
			backgroundAlpha(0.5f);
			briefWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});

			int[] location = new int[2];
			btn_show_brief.getLocationOnScreen(location);
			// When the button's top is in the lower half of the screen, the popup is drawn above
			// it. For example, on a 1920 px screen with the button at y=1400, 1400 > 960, so the
			// popup appears at y = 1400 - 960 = 440. Otherwise it drops down below the button.
			if (location[1] > mScreenHeight / 2) {
				briefWin.showAtLocation(btn_show_brief, Gravity.NO_GRAVITY, location[0], location[1] - briefWin.getHeight());
			} else {
				briefWin.showAsDropDown(btn_show_brief);
			}

			break;
		case R.id.list_footer:
			Intent intent2 = new Intent(GoodBookDiscoverAct.this, AllBookCommentActivity.class);
			intent2.putExtra("br_id", br_id);
			startActivity(intent2);
			break;
		case R.id.rl_more_book:
			Intent intent3 = new Intent(GoodBookDiscoverAct.this, AllRecommendBookAct.class);
			startActivity(intent3);
			break;
		// 去评论
		case R.id.tv_comment_book:
			Intent intent4 = new Intent(GoodBookDiscoverAct.this, CommentBookActivity.class);
			intent4.putExtra("br_id", br_id);
			startActivity(intent4);
			break;
		case R.id.ll_recommend:
			// A new request starts only when none is running, so repeated taps cannot overlap. The
			// last argument is 1 when recommending and 0 when cancelling, and isRecommend is
			// flipped at once to the requested state.
			if (mRecommendThread == null || !mRecommendThread.isAlive()) {
				if (!isRecommend) {
					mRecommendThread = new RecommendBookThread(mHandler, HXSDKHelper.getInstance().getHXId(), br_id, 1);
					mRecommendThread.start();
					isRecommend = true;
				} else {
					mRecommendThread = new RecommendBookThread(mHandler, HXSDKHelper.getInstance().getHXId(), br_id, 0);
					mRecommendThread.start();
					isRecommend = false;
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 设置背景颜色的透明度
	 */
	public void backgroundAlpha(float bgAlpha) {

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// alpha applies to this window's attributes; FLAG_DIM_BEHIND is added before setAttributes
		// so the change takes effect.
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setAttributes(lp);
	}

	/**
	 * 获取发现的详细信息
	 */
	private class GetBookDiscoverDetail extends AsyncTask<String, String, String> {
		private Context context;

		public GetBookDiscoverDetail(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog is kept in mDl so that onPostExecute can dismiss it first,
			// whatever the outcome.
			mDl = CommonDialog.LoadingDialogWithLogo(context);
			mDl.show();
		}

		@Override
		protected String doInBackground(final String... params) {
			String user_no = params[0];
			String br_id = params[1];
			HttpUtil request = new HttpUtil();
			String url = "http://bookapp.example/app/index.php/book_recommend_c/recommend_getBookDetail";
			// Keys and values are parallel arrays sent as POST fields; the raw response string is
			// handed to onPostExecute.
			String result = request.requestByPostEncode(new String[] { "user_no", "br_id" }, new String[] { user_no, br_id }, url);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mDl.dismiss();
			// The reply is parsed only if it is non-empty and contains "status"; otherwise the
			// server-error toast is shown.
			if (!"".equals(result) && result.indexOf("status") != -1) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Only the status "RIGHT" fills the screen. A missing key throws JSONException
					// and shows the parse-error toast, and any views set before that point keep
					// their new values.
					if ("RIGHT".equals(jsonObject.getString("status"))) {
						// 获取书的名字
						book_name.setText(jsonObject.getString("book_name"));
						// 获取书的作者
						book_author.setText(jsonObject.getString("book_author"));
						// 获取书的图片
						final String img_url = jsonObject.getString("book_image_url");
						// The image is loaded only for a non-empty URL, with book_default shown
						// while loading and on error. The tap listener is attached either way and
						// passes img_url to ShowBigImageV2.
						if (img_url != null && !"".equals(img_url))
							Picasso.with(context).load(img_url).placeholder(R.drawable.book_default).error(R.drawable.book_default).into(book_img);
						book_img.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, ShowBigImageV2.class);
								intent.putExtra("url", img_url);
								context.startActivity(intent);
							}
						});
						// 获取书的isbn
						book_isbn.setText(jsonObject.getString("book_isbn"));
						// 获取作者名称
						author = jsonObject.getString("book_author");
						book_author.setText(author);
						// 获取书的简介
						book_brief.setText(jsonObject.getString("book_brief"));
						// The plain brief text is also kept in a field, separate from the view.
						text_book_brief = jsonObject.getString("book_brief");
						// 获取书的推荐人数
						recommend_num = jsonObject.getInt("recommend_num");
						// A count of 12 is shown as "12人推荐".
						book_recommend_num.setText(recommend_num + "人推荐");
						//获取作者简介
						author_brief =jsonObject.getString("author_brief");
						book_author_introduction.setText(author_brief);
						// 获取推荐人的名字
						user_name = jsonObject.getString("user_name");
						recommend_user_name.setText(user_name);
						//获取推荐人的专业
						user_major = jsonObject.getString("user_major");
						
						//获取学校名称
						user_school = jsonObject.getString("school_name");
						recomend_user_school.setText(user_school);
						// 获取推荐词
						recommend_user_word.setText(jsonObject.getString("recommend_word"));
						// 获取推荐人的简介
						user_introduction = jsonObject.getString("user_brief");
						recomend_user_brief.setText(user_introduction);
						// 获取是否推荐了该书 0：未推荐，1：已推荐
						int is_recommend = jsonObject.getInt("is_recommend");
						// is_recommend 1 selects the button, and any other value deselects it, so
						// the button and isRecommend start out matching.
						if (is_recommend == 1) {
							isRecommend = true;
							btn_recommend.setSelected(true);
						} else {
							isRecommend = false;
							btn_recommend.setSelected(false);
						}
						// 获取评论内容
						comment_num = jsonObject.getInt("list_comment_num");
						JSONArray jsonArray = jsonObject.getJSONArray("list_comment");
						// An empty array shows the no-comment view. Otherwise the list and its
						// footer are shown.
						if (jsonArray.length() == 0) {// 没有评论
							ll_no_comment.setVisibility(View.VISIBLE);
						} else {// 存在评论
							ll_no_comment.setVisibility(View.GONE);
							recommend_book_comment.setVisibility(View.VISIBLE);
							list_footer.setVisibility(View.VISIBLE);
							// Five or more comments enable the footer as "加载更多", which opens
							// AllBookCommentActivity. Fewer comments, for example 3, disable it as
							// "已显示全部".
							if (jsonArray.length() >= 5) {
								list_footer.setText("加载更多");
								list_footer.setEnabled(true);
							} else {
								list_footer.setText("已显示全部");
								list_footer.setEnabled(false);
							}
							// Clearing before the loop keeps a reload from duplicating comments.
							comementData.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								// opt returns the element at index i, which is cast to JSONObject.
								JSONObject object = (JSONObject) jsonArray.opt(i);
								RecBookComment comment = new RecBookComment();
								comment.setUser_name(object.getString("user_name"));
								comment.setUser_avater(object.getString("user_avatar"));
								comment.setComment_type(object.getString("comment_type"));
								comment.setBrc_content(object.getString("brc_content"));
								comment.setAdd_time(object.getString("add_time"));
								comment.setUp_num(object.getInt("up_num"));
								comment.setIs_upped(object.getInt("is_updown"));
								comment.setBrc_id(object.getString("brc_id"));
								comment.setSchool_district(object.getString("school_district"));
								comementData.add(comment);
							}
							adapter.notifyDataSetChanged();
						}

						// The more-books strip is rebuilt on every successful load, whether or not
						// there are comments.
						moreBookData.clear();
						JSONArray moreJsonArray = jsonObject.getJSONArray("list_more");
						for (int i = 0; i < moreJsonArray.length(); i++) {
							JSONObject object = (JSONObject) moreJsonArray.opt(i);
							RecommendBook book = new RecommendBook();
							book.setBook_img_url(object.getString("more_book_image_url"));
							book.setBook_name(object.getString("more_book_name"));
							book.setBr_id(object.getString("more_br_id"));
							moreBookData.add(book);
						}
						recyclerAdapter.notifyDataSetChanged();
					} else {
						ToastUtil.showShort(context, "服务器出错");
					}
				} catch (JSONException e) {
					ToastUtil.showShort(context, "解析数据出错");
				}
			} else {
				ToastUtil.showShort(context, "服务器出错");
			}
		}

	}

	private Thread mRecommendThread;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Case 250 applies a like change: arg1 is the comment's position and arg2 its new
			// state. State 1 adds one to up_num, so 4 becomes 5; any other value subtracts one.
			case 250:
				int newUpNum;
				int is_up = msg.arg2;
				RecBookComment comment = comementData.get(msg.arg1);
			    comment.setIs_upped(is_up);
				if(is_up == 1){
					//点赞
					newUpNum = comment.getUp_num() + 1; 
					comementData.get(msg.arg1).setUp_num(newUpNum);
				}else{
					//取消点赞
				   newUpNum = comment.getUp_num() - 1;
				   comementData.get(msg.arg1).setUp_num(newUpNum);
				}
				adapter.notifyDataSetChanged();
				break;	
			case 251:
				ToastUtil.showShort(GoodBookDiscoverAct.this, "点赞失败，服务器出错");
				break;
			case 200:
				ToastUtil.showShort(GoodBookDiscoverAct.this, "点赞失败，解析数据错误");
				break;
			// isRecommend already holds the requested state, so success only syncs the button and
			// adjusts the count, for example 7 becomes 8 on recommend or 6 on cancel.
			case RecommendBookThread.RECOMEND_SUCCESS:
				if (isRecommend) {
					btn_recommend.setSelected(true);
					recommend_num++;
					TopToast.show("推荐成功", GoodBookDiscoverAct.this, R.layout.dialog_top_tips);
					book_recommend_num.setText(recommend_num + "人推荐");
				} else {
					btn_recommend.setSelected(false);
					recommend_num--;
					TopToast.show("已取消推荐", GoodBookDiscoverAct.this, R.layout.dialog_top_tips);
					book_recommend_num.setText(recommend_num + "人推荐");
				}
				break;
			case RecommendBookThread.RECOMEND_FAIL:
				// On failure, isRecommend is flipped back to match the button, which was never
				// changed. The count is left as it was.
				isRecommend = !isRecommend;
				ToastUtil.showShort(GoodBookDiscoverAct.this, "推荐失败，服务器出错");
				break;
			case RecommendBookThread.RECOMEND_EXCEPTION:
				isRecommend = !isRecommend;
				ToastUtil.showShort(GoodBookDiscoverAct.this, "推荐失败，解析数据错误");
				break;
			default:
				break;
			}
		}
	};

}
