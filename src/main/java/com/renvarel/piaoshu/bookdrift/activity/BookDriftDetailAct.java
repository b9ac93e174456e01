/*
 * Shows one drifting book: the header comes from Intent extras, and the list below holds borrow
 * records fetched from the server. onCreate calls findViews, setData and init in that order,
 * because the later two use the views that findViews binds. getDataThread runs the POST on a
 * worker thread, and getData parses the JSON into Book objects. getData then posts a Message whose
 * what code (1 for success, 2 for failure, JSON_EXCEPTION for a parse error) the handler switches
 * on in the main thread. The handler appends to articleList, which the adapter shares, and chooses
 * which user the borrower avatar opens.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.adapter.BookDriftDetailAdapter;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.bookdrift.view.CircleImageView;
import com.renvarel.piaoshu.chatmain.activity.ChatActivity;
import com.renvarel.piaoshu.chatmain.utils.UserUtils;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.expertshare.activity.ShowBigImageV2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.util.DateUtils;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Deprecated
 * 过期类
 *
 */
@SuppressLint("HandlerLeak")
@Deprecated
public class BookDriftDetailAct extends Activity implements OnClickListener {

	ImageButton backButton;
	ImageView iv_image;
	CircleImageView user_avatar;
	ListView lvActual;
	TextView tv_book_name, tv_drift_username, tv_school_district,
			tv_drift_num, tv_drift_status, tv_time_length, tv_book_author,
			tv_book_isbn;
	private TextView tv_book_drift_detail_rank;
	BookDriftDetailAdapter adapter;
	RelativeLayout rlytWarn;
	View mFooter;
	TextView tv_share_schooldistrict;
	Button btn_private_letter;
	private View bookImageFrame;
	/**
	 * Kept so that getDataThread will not start a second fetch while one is still running.
	 */
	private Thread mThread;
	String bp_id = "";
	/**
	 * This is the list the adapter renders. Only the handler appends to it, on the main thread, so
	 * the worker thread never touches it directly.
	 */
	private ArrayList<Book> articleList = new ArrayList<Book>();
	/**
	 * When true, the handler removes the loading footer after any result.
	 */
	private boolean hasFooterView = false;
	TextView tv_detail_count;
	ImageView iv_user_gender;
	ImageView currentBorrowAvatar;
	/**
	 * These hold the identity behind the borrower-avatar click. They stay empty until the fetch
	 * result arrives, then take either the first record's user or the sharer from the extras.
	 */
	private String currentUserNo = "";
	private String currentUserNick = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_drift_detail);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		findViews();
		setData();
		init();

	}

	private void findViews() {
		// Inflated with a null parent, so the footer has no layout params until the ListView
		// adopts it.
		mFooter = getLayoutInflater().inflate(R.layout.footer_with_progressbar,
				null);
		lvActual = (ListView) findViewById(R.id.book_drift_detail_listview);

		backButton = (ImageButton) findViewById(R.id.ibtn_title_bar_back);

		View headerView = LayoutInflater.from(this).inflate(
				R.layout.book_drift_detail_header, null);
		iv_image = (ImageView) headerView
				.findViewById(R.id.iv_book_drift_detail_image);
		user_avatar = (CircleImageView) headerView
				.findViewById(R.id.iv_book_drift_user_avatar); 
		
		tv_book_name = (TextView) headerView
				.findViewById(R.id.tv_book_drift_detail_name);
		tv_drift_username = (TextView) headerView
				.findViewById(R.id.tv_book_drift_detail_username);
		tv_school_district = (TextView) headerView
				.findViewById(R.id.tv_book_drift_detail_schooldistrict);
		tv_drift_num = (TextView) headerView
				.findViewById(R.id.tv_book_drift_detail_driftnum);
		tv_drift_status = (TextView) headerView
				.findViewById(R.id.tv_book_drift_detail_status);
		tv_time_length = (TextView) headerView
				.findViewById(R.id.tv_book_drift_detail_timelength);
		tv_book_author = (TextView) headerView
				.findViewById(R.id.tv_book_drift_detail_author);
		tv_book_isbn = (TextView) headerView
				.findViewById(R.id.tv_book_drift_detail_isbn);
		tv_book_drift_detail_rank = (TextView) headerView
				.findViewById(R.id.tv_book_drift_detail_rank);
		tv_share_schooldistrict = (TextView) headerView
				.findViewById(R.id.tv_book_drift_detail_share_schooldistrict);
		btn_private_letter = (Button) headerView
				.findViewById(R.id.btn_book_drift_detail_private_letter); 
		tv_detail_count = (TextView) headerView
				.findViewById(R.id.tv_book_drift_detail_count);
		iv_user_gender = (ImageView) headerView.findViewById(R.id.iv_book_drift_detail_user_gender);
		currentBorrowAvatar = (CircleImageView)headerView.findViewById(R.id.iv_book_drift_user_borrow_avatar);
		
		bookImageFrame = headerView.findViewById(R.id.iv_book_drift_detail_image_);
		
		// This view, not user_avatar, receives the tap that opens the sharer's profile.
		CircleImageView iv_book_drift_user_avatar_ = (CircleImageView)headerView.findViewById(R.id.iv_book_drift_user_avatar_);
		
		// The header is added here, before init calls setAdapter. On older Android versions,
		// adding a header after setAdapter throws, so findViews must run first.
		lvActual.addHeaderView(headerView);

		String user_avatr = getIntent().getStringExtra("user_avatar");
		if(user_avatr!=null&&!user_avatr.equals("")){
			Picasso.with(this).load(user_avatr).into(user_avatar);
		}
		// These two extras describe the sharer, not the current borrower. The listeners below
		// capture them as effectively final locals.
		String user_no = getIntent().getStringExtra("user_no");
		String drift_username = getIntent().getStringExtra("drift_username");
		
		iv_book_drift_user_avatar_.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookDriftDetailAct.this, OthersInfoActivity.class);
				intent.putExtra("user_no", user_no);
				intent.putExtra("user_nick", drift_username);
				startActivity(intent);
			}
		});
		
		View iv_book_drift_user_borrow_avatar_ = headerView.findViewById(R.id.iv_book_drift_user_borrow_avatar_);
		// currentUserNo is read when the view is clicked. A tap before the fetch completes
		// therefore opens the profile with empty strings.
		iv_book_drift_user_borrow_avatar_.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookDriftDetailAct.this, OthersInfoActivity.class);
				intent.putExtra("user_no", currentUserNo);
				intent.putExtra("user_nick", currentUserNick);
				startActivity(intent);
			}
		});
		
		btn_private_letter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookDriftDetailAct.this,
						ChatActivity.class);
				intent.putExtra("userId", user_no);
				intent.putExtra("userNick", drift_username);
				startActivity(intent);
				
				// Opens the chat, then at once sends the book name to the sharer as a text message
				// that carries book details.
				sendText(getIntent().getStringExtra("book_name"), user_no);
				
				Log.e("=====", user_no);
			}
		});
	}

	/**
	 * Empty content sends nothing. The body text is the content. Extension attributes add the
	 * notice type, the header's author text, a fixed greeting, the ISBN prefixed with "ISBN:"
	 * (only the prefix when the extra is absent), and the image URL or "".
	 */
	private void sendText(String content, String user_no) {
		if (content.length() > 0) {
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);

			EMTextMessageBody txtBody = new EMTextMessageBody(content);
			// 设置消息body
			message.addBody(txtBody);
			// 设置接收人
			message.setTo(user_no);
			// 设置扩展属性
			message.setAttribute("notice_type", "book_tips_local");
			// setData fills tv_book_author with "author ｜ publisher", so this attribute carries
			// both.
			message.setAttribute("publish_author", tv_book_author.getText().toString().trim());
			message.setAttribute("body", "你好请问这本书还有吗？");
			message.setAttribute("book_isbn", "ISBN:"+(getIntent().getStringExtra("book_isbn")==null?"":getIntent().getStringExtra("book_isbn")));
			message.setAttribute("img_url", getIntent().getStringExtra("img_url")==null?"":getIntent().getStringExtra("img_url"));
			
			// 发送消息
			EMClient.getInstance().chatManager().sendMessage(message);
		}
	}

	private void init() {
		// A footer is added around setAdapter and then removed. On older Android versions, a
		// ListView wraps its adapter for footers only if one exists when setAdapter is called, so
		// this lets the loading footer be added later.
		lvActual.addFooterView(mFooter);
		// 设置适配器
		adapter = new BookDriftDetailAdapter(this, articleList);
		lvActual.setAdapter(adapter);
		lvActual.removeFooterView(mFooter);

		backButton.setOnClickListener(this);
		// The fetch starts last, so the adapter already exists when the handler calls
		// notifyDataSetChanged.
		getDataThread();
	}

	@SuppressWarnings("deprecation")
	private void setData() {

		Intent intent = getIntent();
		bp_id = intent.getStringExtra("bp_id");
		String book_name = intent.getStringExtra("book_name");
		String drift_username = intent.getStringExtra("drift_username");
		String drift_scope = intent.getStringExtra("drift_scope");
		String time_length = intent.getStringExtra("time_length");
		// The count is read as an int extra with a default of 0, so a missing extra shows "0".
		String drift_num = "" + intent.getIntExtra("drift_num", 0);
		int drift_status = intent.getIntExtra("drift_status", 0);
		final String img_url = intent.getStringExtra("img_url");
		intent.getStringExtra("drift_time");
		String book_author = intent.getStringExtra("book_author");
		String book_isbn = intent.getStringExtra("book_isbn");
		String book_publisher  = intent.getStringExtra("book_publisher");
		tv_share_schooldistrict.setText(intent
				.getStringExtra("school_district"));
		tv_book_author.setText(book_author+" ｜ "+ book_publisher);
		tv_book_isbn.setText("ISBN:"+book_isbn);
		tv_book_name.setText(book_name);
		tv_drift_username.setText(drift_username);
		tv_school_district.setText("漂流范围:"+drift_scope);
		tv_time_length.setText(time_length);
		tv_drift_num.setText(drift_num);

		String userRank = intent.getStringExtra("user_rank");
		tv_book_drift_detail_rank.setText(userRank);
		String gender = getIntent().getStringExtra("user_gender");
		// Any value other than exactly "女", null included, shows the male icon.
		iv_user_gender.setImageResource("女".equals(gender)?R.drawable.ic_sex_female:R.drawable.ic_sex_male);
		
		UserUtils.setUserRankTextColor(this, userRank, tv_book_drift_detail_rank);
		
		// Status 1 means drifting, 2 and 3 share the in-trade text, and 4 means docked. Any other
		// code leaves the text the layout gave it.
		switch (drift_status) {
		case 1:
			tv_drift_status.setText("漂流中(可以借/买入，赶紧吧)");
			break;
		case 2:
		case 3:
			tv_drift_status.setText("交易中(交易进行中，暂停操作)");
			break;
		case 4:
			tv_drift_status.setText("停泊中(可以提前联系预约哟)");
			break;

		default:
			break;
		}

		// Only a non-empty URL is loaded. The same book_default image serves as both placeholder
		// and error image.
		if (img_url != null && !"".equals(img_url)) {
			Picasso.with(this).load(img_url)
			.placeholder(R.drawable.book_default)
			.error(R.drawable.book_default)
			.into(iv_image);
		}
		
		bookImageFrame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookDriftDetailAct.this, ShowBigImageV2.class);
				intent.putExtra("url", img_url);
				startActivity(intent);
			}
		});
	}

	private void getDataThread() {

		// A new thread starts only when none exists or the last one has finished, so calls made
		// while a fetch is running are ignored.
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread() {
				@Override
				public void run() {
					// Sends the logged-in user's id from the HX helper together with bp_id, which
					// setData has already read because it runs before init.
					getData(HXSDKHelper.getInstance().getHXId(), bp_id);
				}
			};
			mThread.start();
		}
	}

	/**
	 * 获取漂流详情
	 */
	private void getData(String user_no, String bp_id) {
		HttpUtil h = new HttpUtil();
		String str = h
				.requestByPostEncode(
						new String[] { "user_no", "bp_id" },
						new String[] { user_no, bp_id },
						"http://bookdrift.example/api1/index.php/book_c/book_getDriftDetail");

		Message msg = handler.obtainMessage();

		org.json.JSONArray jsonArray;
		JSONObject jObject;
		try {
			// 如果访问出错
			if (str.indexOf("status") == -1 || str.indexOf("list") == -1) {
				msg.what = 2;
			} else {
				// 处理接受的json字符串
				JSONObject json = new JSONObject(str);

				ArrayList<Book> listTemp = new ArrayList<Book>();

				// Only the status "RIGHT" counts as success. A success with an empty list still
				// posts code 1 with an empty listTemp.
				if ("RIGHT".equals(json.getString("status"))) {
					// 否则正确 把状态码和接收到的数组对象封装起来
					jsonArray = json.getJSONArray("list");
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {

							jObject = (JSONObject) jsonArray.opt(i);

							Book article = new Book();

							article.setUserNo(jObject.getString("user_no"));
							article.setUserName(jObject.getString("user_name"));
							article.setSchoolDistrict(jObject
									.getString("school_district"));
							article.setMajor(jObject.getString("major"));
							article.setBookImageURL(jObject
									.getString("driftbook_img_url"));
							article.setDriftRemark(jObject
									.getString("driftbook_remark"));
							article.setDriftStatus(jObject
									.getInt("is_doing"));
							article.setUser_avatar(jObject.getString("user_avatar"));
							
							article.setUser_rank(jObject.getString("user_rank"));
							
							// curUserNo is filled from the same "user_no" key as userNo.
							article.setCurUserNo(jObject.getString("user_no"));
							
							// drift_time is parsed as epoch milliseconds, since Date(long) takes
							// milliseconds. A non-numeric value throws NumberFormatException,
							// which the handler below maps to JSON_EXCEPTION.
							long time_stamp = Long.parseLong(jObject.getString("drift_time"));
							article.setDriftTime(DateUtils.getTimestampString(new Date(time_stamp)));

							listTemp.add(article);

						}
					}

					// 返回正确的信息
					msg.what = 1;
					msg.obj = listTemp;
				} else {
					msg.what = 2;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			msg.what = AssociationConstant.JSON_EXCEPTION;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			msg.what = AssociationConstant.JSON_EXCEPTION;
		}
		// Exactly one message is posted for each fetch, whatever the outcome.
		handler.sendMessage(msg);

	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// 获取数据成功
				ArrayList<Book> tempArticleList = (ArrayList<Book>) msg.obj;
				// Records are appended, not replaced, so each successful fetch adds to what is
				// already shown.
				articleList.addAll(tempArticleList);
				// The first record is treated as the current borrower: its avatar, number and
				// nickname drive the borrower avatar. With three records, the count reads "借阅评价 (
				// 3 )".
				if(articleList.size()>0){
					String firstAvatar = articleList.get(0).getUser_avatar();
					if(firstAvatar!=null&&!firstAvatar.equals("")){
						Picasso.with(BookDriftDetailAct.this).load(firstAvatar).into(currentBorrowAvatar);
					}
					currentUserNo = articleList.get(0).getUserNo();
					currentUserNick = articleList.get(0).getUserName();
					
					tv_detail_count.setVisibility(View.VISIBLE);
					tv_detail_count.setText("借阅评价"+" ( "+articleList.size()+" )");
					
				}else{
					String user_avatr = getIntent().getStringExtra("user_avatar");
					if(user_avatr!=null&&!user_avatr.equals("")){
						Picasso.with(BookDriftDetailAct.this).load(user_avatr).into(currentBorrowAvatar);
					}
					
					currentUserNo = getIntent().getStringExtra("user_no");
					currentUserNick = getIntent().getStringExtra("drift_username");
					
					tv_detail_count.setVisibility(View.GONE);
				}
				
				adapter.notifyDataSetChanged();
				break;
			case 2:
				// 获取数据失败
				Toast.makeText(BookDriftDetailAct.this, "获取数据失败",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(BookDriftDetailAct.this, "没有更多内容",
						Toast.LENGTH_SHORT).show();
				break;

			case AssociationConstant.JSON_EXCEPTION:
				Toast.makeText(BookDriftDetailAct.this, "程序异常",
						Toast.LENGTH_SHORT).show();

				break;

			}
			// Runs after every message code, so the footer is cleared on success and on failure
			// alike.
			if (hasFooterView) {
				lvActual.removeFooterView(mFooter);
				hasFooterView = false;
			}
		};
	};

	/**
	 * 处理按钮的点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_title_bar_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	
	/*
	 * 用于统计界面展示时间
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面(页面名称可自定义)
		MobclickAgent.onResume(this);
	}
	
	/*
	 * 用于统计界面展示时间
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
