/*
 * Shows one daily quiz question, received from the launching intent as a DayDetail along with the
 * user's chosen answer, marks the correct and chosen options, and lets the user vote, comment and
 * share. Network work runs on plain threads built from the imported runnables, and they report
 * back through the single handler field. That handler updates the views, the vote counts kept in
 * dayDetail, and the comment list cmlist that LvAdapter reads directly. Comments load as page 0 at
 * start and after a successful post, and further pages load when the scroll view reports its
 * bottom. Sharing expands the text, captures share_ll as a bitmap, uploads it through Qiniu, then
 * fills the share content and opens the share dialog.
 */
package com.renvarel.piaoshu.daysentence.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.SocializationShare;
import com.renvarel.piaoshu.common.constant.CommomConstant;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ImageUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.util.Util;
import com.renvarel.piaoshu.daysentence.model.DayComment;
import com.renvarel.piaoshu.daysentence.model.DayCommentContent;
import com.renvarel.piaoshu.daysentence.model.DayDetail;
import com.renvarel.piaoshu.daysentence.utils.DoUpDownRunnable;
import com.renvarel.piaoshu.daysentence.utils.GetCommentRunnable;
import com.renvarel.piaoshu.daysentence.utils.PostCommentRunnable;
import com.renvarel.piaoshu.daysentence.view.DailyMenuPOP;
import com.renvarel.piaoshu.daysentence.view.DailyScrollView;
import com.renvarel.piaoshu.daysentence.view.DailyScrollView.OnBorderListener;
import com.renvarel.piaoshu.daysentence.view.DailyScrollView.OnDailyStartListener;
import com.renvarel.piaoshu.daysentence.view.myListView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * dayDetail comes from the intent extra "daydetail" and is read by onCreate, initView, the vote
 * and comment listeners, the handler and the share runnables.
 */
@SuppressLint("NewApi")
public class DailyMainActivity extends Activity {

	private TextView ta;
	private TextView tb;
	private TextView tc;
	private TextView td;
	private TextView con;
	private TextView rightans;
	private TextView explain;
	private TextView downbtn_meiri;
	private ImageView downbtn_meiri_iv;
	private TextView daily_comment;
	private ImageView daily_comment_iv;
	private TextView zanbtn_meiri;
	private ImageView zanbtn_meiri_iv;
	/**
	 * lls and cbs, like the local tvs array in initView, are indexed 0 to 3 for options A to D,
	 * and letterToNumber supplies the index.
	 */
	private LinearLayout[] lls;

	private SocializationShare mShare;
	private CheckBox[] cbs;
	private View commentBar;

	private EditText tkedt;
	private RelativeLayout tkLayout;
	private myListView lv;
	private DailyScrollView sv;
	private LvAdapter adapter;
	private UserInfo userInfo;
	private RelativeLayout ansLay;
	private TextView ansBtn;
	private TextView sendCommentBtn;
	private DailyMenuPOP pop;
	private DayDetail dayDetail;
	private ImageView menu;
	private Context context;
	/**
	 * LvAdapter reads this field on every call rather than keeping its own copy. Handler case 5
	 * replaces the list object and case 2 appends to it, and each is followed by
	 * notifyDataSetChanged.
	 */
	public ArrayList<DayCommentContent> cmlist;
	/**
	 * Starts false, so the first tap on ansBtn makes the explanation panel visible and the next
	 * tap hides it.
	 */
	private boolean ansflag = false;

	/** 网络获取评论数据 **/
	DayComment dayComment;

	/**
	 * shareBitmap is set on the UI thread in the delayed share runnable and read by uploadBitmap
	 * and setShareContent; shareBitmapUrl is set in the Qiniu completion callback before
	 * setShareContent starts.
	 */
	private Bitmap shareBitmap;
	private String shareBitmapUrl;

	/**
	 * Progress dialog created on the first share. HTTP_NET_ERROR dismisses it, and so does
	 * setShareContent once the share dialog is about to open.
	 */
	private Dialog mdl;

	private final int CONTENT_MAX_LINES = 3;
	/**
	 * Stays -1 until con has been laid out, then holds the full line count that the expand toggle
	 * and openText restore.
	 */
	private int contentLines = -1;

	private TextView openAllTv;
	/**
	 * True when the full text is showing, and also when the text fits within CONTENT_MAX_LINES and
	 * no toggle is needed.
	 */
	private boolean isTvOpen;
	private boolean isBackgroundThreadRuning = false;

	private LinearLayout shareLl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dailymain);

		cmlist = new ArrayList<DayCommentContent>();
		userInfo = new UserInfoSharedPreferences(this)
				.getUserEntityFromLocalPreference();
		((TextView) findViewById(R.id.action_bar_title)).setText("每日一句");

		// Everything below relies on this object, so the intent must carry it as a Serializable
		// extra.
		dayDetail = (DayDetail) getIntent().getSerializableExtra("daydetail");
		findViewById(R.id.lkbtn_meiri_ll).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						int updown;
						// Dislike button: tag "0" means the user has not disliked, so the click
						// sends 2. Tag "2" sends 0, which the handler treats as clearing the vote.
						if ("0".equals(downbtn_meiri_iv.getTag())) {
							updown = 2;
						} else {
							updown = 0;
						}

						// Only one vote request runs at a time for both buttons, and clicks made
						// while one is in flight are dropped. The handler clears the flag on
						// messages HTTP_RESULT_RIGHT, HTTP_RESULT_NO_RIGHT and 261.
						if (!isBackgroundThreadRuning) {
							isBackgroundThreadRuning = true;
							new Thread(new DoUpDownRunnable(handler,
									dayDetail.dq_id, updown + "", userInfo
											.getUserNo())).start();
						}
					}
				});
		
		findViewById(R.id.zanbtn_meiri_ll).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						int updown;
						// Like button: tag "0" sends 1. Any other tag, such as "1" after a like,
						// sends 0 to clear the vote.
						if ("0".equals(zanbtn_meiri_iv.getTag())) {
							updown = 1;
						} else {
							updown = 0;
						}

						if (!isBackgroundThreadRuning) {
							isBackgroundThreadRuning = true;
							new Thread(new DoUpDownRunnable(handler,
									dayDetail.dq_id, updown + "", userInfo
											.getUserNo())).start();
						}
					}
				});
		findViewById(R.id.daily_comment_ll).setOnClickListener(

				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Swaps the bottom comment bar for the input layout and opens the keyboard
						// on the edit text.
						tkLayout.setVisibility(View.VISIBLE);
						commentBar.setVisibility(View.GONE);
						tkedt.requestFocus();
						openSoftInputMethod(tkedt);
					}
				});

		sendCommentBtn = (TextView) findViewById(R.id.send_main);
		sendCommentBtn.setOnClickListener(new OnClickListener() {@Override
			public void onClick(View v) {
				// With empty text or no user number, the button works as "back": it hides the
				// input and keyboard and restores the bar. This matches the "返回" label the text
				// watcher shows for empty text.
				if (TextUtils.isEmpty(tkedt.getText())
						|| userInfo.getUserNo() == null) {
					tkLayout.setVisibility(View.GONE);
					commentBar.setVisibility(View.VISIBLE);
					hideSoftInputMethod(tkedt);
				} else {
					String content = tkedt.getText().toString();
					// Math.random() * 1000 truncated gives 0 to 999, and it is appended to the
					// user number for the last argument. For example, user "u12" with 57 gives
					// "u1257".
					int num = (int) (Math.random() * 1000);
					String user_no = userInfo.getUserNo();
					// The input stays open until handler case 3 clears and hides it. On case 4 the
					// text is kept, so it can be sent again.
					new Thread(new PostCommentRunnable(handler, user_no,
							dayDetail.getDq_id(), content, user_no + num))
							.start();
				}
			}
		});
        
		findViewById(R.id.action_bar_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		menu = (ImageView) findViewById(R.id.action_bar_right_iv);
		menu.setVisibility(View.VISIBLE);
		menu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup object is reused across clicks, but its content layout is inflated
				// again and its three listeners are rebound on each click.
				if (pop == null) {
					pop = new DailyMenuPOP(context);
				}
				LinearLayout layout = (LinearLayout) LayoutInflater.from(
						context)
						.inflate(R.layout.daily_main_menu, null);

				TextView anstv = (TextView) layout.findViewById(R.id.myanstv);
				TextView histv = (TextView) layout.findViewById(R.id.histv);

				TextView sharedtv = (TextView) layout
						.findViewById(R.id.sharedtv);

				anstv.setClickable(true);
				histv.setClickable(true);
				sharedtv.setClickable(true);

				anstv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DailyMainActivity.this,
								DailyMySignActivity.class);
						DailyMainActivity.this.context.startActivity(intent);
						pop.hide();
					}
				});
				histv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(DailyMainActivity.this,
								DailyHistoryActivity.class);
						DailyMainActivity.this.context.startActivity(intent);
						pop.hide();
					}
				});
				sharedtv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog stays up across the whole asynchronous share chain and is
						// dismissed only by HTTP_NET_ERROR or by setShareContent.
						if (mdl == null)
							mdl = CommonDialog.ProgressDialog(DailyMainActivity.this);
						mdl.show();
						// Collapsed text is expanded first so the captured image holds the whole
						// content. The 500 ms delay lets the expanded view lay out before
						// loadBitmapFromView reads share_ll.
						openText();
						v.postDelayed(new Runnable() {
							@Override
							public void run() {
								// 加载要分享的图片
								shareBitmap = Util
										.loadBitmapFromView(shareLl);
								// Runs on its own thread because uploadBitmap makes a blocking
								// HTTP request before it starts the Qiniu upload.
								new Thread(uploadBitmap).start();
							}
						}, 500);
						pop.hide();
					}
				});
				pop.showMenu(v, layout, 230, 350, true);
			}
		});
		tkedt = (EditText) findViewById(R.id.tk_et_main);
		tkLayout = (RelativeLayout) findViewById(R.id.tk_layout);

		ansLay = (RelativeLayout) findViewById(R.id.answer_layout_main);
		ansBtn = (TextView) findViewById(R.id.answer_btn_main);
		ansBtn.setOnClickListener(new OnClickListener() {@Override
			public void onClick(View v) {
				ansflag = !ansflag;
				if (ansflag)
					ansLay.setVisibility(View.VISIBLE);
				else
					ansLay.setVisibility(View.GONE);
			}
		});

		sv = (DailyScrollView) findViewById(R.id.sv);

		lv = (myListView) findViewById(R.id.lv);
		lv.setFocusable(false);

		adapter = new LvAdapter(this);
		lv.setAdapter(adapter);
		// Returning false leaves the long click unconsumed, so it has no effect of its own.
		lv.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				return false;
			}
		});

		sv.setOnStartListener(new OnDailyStartListener() {
			@Override
			public void onStart() {

			}
		});

		// onBottom asks for the next page. Handler case 2 later calls setBottomLoading(false),
		// whether or not that page held any comments.
		sv.setOnBorderListener(new OnBorderListener() {
			@Override
			public void onTop() {
				Log.d("TTT", "TOP");
			}

			@Override
			public void onBottom() {
				Log.d("TTT", "buttom");
				loadPageData();
			}
		});

		// -----------------设置信息----------------------
		TextView dataTv = (TextView) findViewById(R.id.datetv_main);
		// The label shows today's date from the device clock, not a date taken from dayDetail.
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日", Locale.CHINA);
		dataTv.setText(format.format(new Date(System.currentTimeMillis())));

		ta = (TextView) findViewById(R.id.atv_main);
		tb = (TextView) findViewById(R.id.btv_main);
		tc = (TextView) findViewById(R.id.ctv_main);
		td = (TextView) findViewById(R.id.dtv_main);
		con = (TextView) findViewById(R.id.contv_main);

		rightans = (TextView) findViewById(R.id.resulttv_main);
		explain = (TextView) findViewById(R.id.answercon_tv);

		downbtn_meiri = (TextView) findViewById(R.id.lkbtn_meiri);
		daily_comment = (TextView) findViewById(R.id.daily_comment);
		zanbtn_meiri = (TextView) findViewById(R.id.zanbtn_meiri);
		downbtn_meiri_iv = (ImageView) findViewById(R.id.lkbtn_meiri_iv);
		daily_comment_iv = (ImageView) findViewById(R.id.daily_comment_iv);
		zanbtn_meiri_iv = (ImageView) findViewById(R.id.zanbtn_meiri_iv);

		LinearLayout la = (LinearLayout) findViewById(R.id.a_ll);
		LinearLayout lb = (LinearLayout) findViewById(R.id.b_ll);
		LinearLayout lc = (LinearLayout) findViewById(R.id.c_ll);
		LinearLayout ld = (LinearLayout) findViewById(R.id.d_ll);
		// The order A, B, C, D must match letterToNumber, because initView indexes this array with
		// its result.
		lls = new LinearLayout[] { la, lb, lc, ld };

		shareLl = (LinearLayout) findViewById(R.id.share_ll);

		CheckBox ca = (CheckBox) findViewById(R.id.a_cb);
		CheckBox cb = (CheckBox) findViewById(R.id.b_cb);
		CheckBox cc = (CheckBox) findViewById(R.id.c_cb);
		CheckBox cd = (CheckBox) findViewById(R.id.d_cb);
		cbs = new CheckBox[] { ca, cb, cc, cd };

		openAllTv = (TextView) findViewById(R.id.open_all);
		commentBar = findViewById(R.id.meiri_comment_bar);

		// initView must run after every lookup above, because it reads the option views, lls, cbs,
		// con and openAllTv. loadData then fetches the first page of comments.
		initView();
		// 在网络加载评论信息，并设置回调函数（并解析评论）
		loadData();
	}

	/** 加载网络评论函数 **/
	public void loadData() {
		// Requests page "0". The reply arrives in the handler as message 5, which replaces cmlist.
		String user_no = userInfo.getUserNo();
		new Thread(new GetCommentRunnable(DailyMainActivity.this, handler,
				user_no, String.valueOf(0), dayDetail.getDq_id())).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("tag", "ondestroy---dailymainactivity");
	}

	/**
	 * Works out the next page number from the loaded count, taking 20 comments per page. With 20
	 * loaded, 19 / 20 + 1 gives 1, and with 21 loaded, 20 / 20 + 1 gives 2. An empty list gives -1
	 * / 20, which truncates to 0, so the result is 1. The reply arrives as message 2 and is
	 * appended.
	 */
	public synchronized void loadPageData() {
		int num = (cmlist.size() - 1) / 20 + 1;
		Log.d("TTT", num + "");
		// 获取加载数据
		String user_no = userInfo.getUserNo();
		new Thread(new GetCommentRunnable(this, handler, user_no, String
				.valueOf(num), dayDetail.getDq_id())).start();
	}

	/**
	 * 初始化问答
	 */
	public void initView() {

		// The letter prefix stays in the text. initView later reads it back into chooseResult, so
		// the coloured suffix starts after the whole option text.
		ta.setText("A、" + dayDetail.getOption_a());
		tb.setText("B、" + dayDetail.getOption_b());
		tc.setText("C、" + dayDetail.getOption_c());
		td.setText("D、" + dayDetail.getOption_d());
		TextView[] tvs = { ta, tb, tc, td };

		// The counts stay as strings. The vote branches of the handler parse them, adjust them and
		// write them back.
		downbtn_meiri.setText(dayDetail.getDown_count());
		zanbtn_meiri.setText(dayDetail.getUp_count());
		daily_comment.setText(dayDetail.getComment_count());
		String downup = dayDetail.getUpdown();
		// "1" marks a like and "2" a dislike. Any other value leaves both tags at "0".
		zanbtn_meiri_iv.setTag("0");
		downbtn_meiri_iv.setTag("0");
		// These tags are what the two vote listeners read to choose between voting and clearing,
		// so every vote branch in the handler resets both tags.
		if ("1".equals(downup)) {
			zanbtn_meiri_iv.setImageResource(R.drawable.meiri_like_press);
			zanbtn_meiri_iv.setTag("1");
		} else if ("2".equals(downup)) {
			downbtn_meiri_iv.setImageResource(R.drawable.meiri_down_press);
			downbtn_meiri_iv.setTag("2");
		}

		con.setText(getString(R.string.blank) + dayDetail.getDq_content());
		((TextView) findViewById(R.id.tltv_main)).setText(dayDetail.dq_title);

		// 正确答案
		String answer = getIntent().getStringExtra("answer");
		// The chosen letter comes from the intent extra "answer". With right answer "B", choosing
		// "B" shows "回答正确 书币: +1", and choosing "C" shows "回答错误，正确答案：B 书币: +0".
		boolean result = dayDetail.getRight_answer().equals(answer);
		rightans
				.setText(""
						+ (result ? "回答正确" : "回答错误，正确答案："
								+ dayDetail.getRight_answer()) + " 书币: +"
						+ (result ? "1" : "0"));

		explain.setText(dayDetail.getAnswer_explain());

		// The correct option always gets the checked background, white text and a checked box,
		// whatever the user chose.
		int rightResultInt = letterToNumber(dayDetail.getRight_answer());

		lls[rightResultInt]
				.setBackgroundResource(R.drawable.meiri_answer_bg_checked);

		tvs[rightResultInt].setTextColor(Color.WHITE);
		cbs[rightResultInt].setChecked(true);

		// 自己选项
		int answerInt = letterToNumber(answer);
		// The span runs from the end of the trimmed option text to the end of the string, so only
		// the suffix is coloured. For "B、xx" (4 chars) plus " 你的答案" (5 chars), it covers
		// characters 4 to 9.
		String chooseResult = tvs[answerInt].getText().toString().trim();
		// On a wrong answer, the chosen option gets the fail background and a red suffix. On a
		// right answer, answerInt equals rightResultInt, so the blue suffix lands on the option
		// already highlighted above.
		if (!result) {
			lls[answerInt]
					.setBackgroundResource(R.drawable.meiri_answer_bg_fail);
			SpannableString span = new SpannableString(chooseResult
					+ " 你的答案");
			span.setSpan(new ForegroundColorSpan(0xffff0000),
					chooseResult.length(), span.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvs[answerInt].setText(span);
		} else {
			SpannableString span = new SpannableString(chooseResult
					+ " 答案正确");
			span.setSpan(new ForegroundColorSpan(getResources().getColor(
					android.R.color.holo_blue_dark)), chooseResult.length(),
					span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvs[answerInt].setText(span);
		}

		// --------------控件监听事件-------------

		con.post(new Runnable() {
			@Override
			public void run() {
				// Runs through post because getLineCount is only meaningful after con has been
				// laid out with its text.
				contentLines = con.getLineCount();
				// Text of up to three lines needs no toggle, and isTvOpen is set true so openText
				// does nothing. Longer text is clamped to three lines, and the toggle switches
				// between three lines and contentLines, changing its label to match.
				if (contentLines <= CONTENT_MAX_LINES) {
					openAllTv.setVisibility(View.GONE);
					isTvOpen = true;
				} else {
					isTvOpen = false;
					openAllTv.setVisibility(View.VISIBLE);
					con.setMaxLines(CONTENT_MAX_LINES);
					openAllTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (isTvOpen) {
								con.setMaxLines(CONTENT_MAX_LINES);
								isTvOpen = false;
								openAllTv.setText("全文");
							} else {
								con.setMaxLines(contentLines);
								isTvOpen = true;
								openAllTv.setText("收起");
							}
						}
					});
				}
			}
		});

		// Keeps the send button's label in step with its behaviour: "返回" while the input is empty
		// and "发送" otherwise.
		tkedt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().isEmpty()) {
					sendCommentBtn.setText("返回");
				} else {
					sendCommentBtn.setText("发送");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// setShareContent uses mShare later, so this has to run before any share starts.
		mShare = new SocializationShare(this, "绩点");

	}

	/**
	 * Holds the four child views of a row in the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	class ViewHolder {
		TextView userComment;
		TextView userName;
		TextView date;
		ImageView img;
	}

	/**
	 * Has no list of its own. Every method reads the outer cmlist, so a replaced list shows up
	 * after notifyDataSetChanged.
	 */
	class LvAdapter extends BaseAdapter {
		private Context context;

		public LvAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return cmlist.size();
		}

		@Override
		public Object getItem(int position) {
			return cmlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row only when no recycled view is offered. Otherwise it reuses the holder
			// stored in the view's tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.daily_listview_item, null);
				viewHolder.userComment = (TextView) convertView
						.findViewById(R.id.talktv_mainlv);
				viewHolder.userName = (TextView) convertView
						.findViewById(R.id.username_mainlv);
				viewHolder.date = (TextView) convertView
						.findViewById(R.id.datetv_mainlv);
				viewHolder.img = (ImageView) convertView
						.findViewById(R.id.userimg_mainlv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.userComment.setText(cmlist.get(position)
					.getDc_content());
			viewHolder.userName.setText(cmlist.get(position).getUser_name());
			viewHolder.date.setText(cmlist.get(position).getAdd_time());
			// 加载用户头像
			Picasso.with(context).load(cmlist.get(position).getUser_avatar())
					.resize(50, 50).centerCrop().into(viewHolder.img);
			return convertView;
		}
	}

	/**
	 * Messages come from the worker runnables. HTTP_NET_ERROR is a network error, 3 and 4 mean
	 * the comment was posted or failed, 5 is the first comment page, 2 is a later page, and
	 * HTTP_RESULT_RIGHT, HTTP_RESULT_NO_RIGHT and 261 are vote results.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is created during field initialisation with the default constructor, so
			// it runs on the thread that built the activity. The worker threads can therefore post
			// here and the views are touched only in handleMessage.
			switch (msg.what) {
			case CommomConstant.HTTP_NET_ERROR:
				// 网络错误
				ToastUtil.showShort(DailyMainActivity.this,DailyMainActivity.this.getString(R.string.net_error));
				// Also ends a share that failed, by dismissing its progress dialog.
				if (mdl != null && mdl.isShowing())
					mdl.dismiss();
				break;
			case 4:
				// 评论失败
				Toast.makeText(context, "评论失败", Toast.LENGTH_LONG).show();
				break;
			case 3:
				// 评论成功
				Toast.makeText(context, "评论成功", Toast.LENGTH_LONG).show();
				tkedt.setText("");
				hideSoftInputMethod(tkedt);
				tkLayout.setVisibility(View.GONE);
				commentBar.setVisibility(View.VISIBLE);
				// Counts the new comment in dayDetail, then reloads page 0 so the new comment
				// appears.
				dayDetail.setComment_count(Integer.parseInt(dayDetail
						.getComment_count()) + 1 + "");
				// For example, a comment count of "7" becomes "8".
				daily_comment.setText(dayDetail.getComment_count());
				loadData();
				break;

			case 5:
				// 首页评论加载成功
				dayComment = (DayComment) msg.obj;
				// An empty first page leaves the current list and adapter as they were.
				if (!dayComment.list.isEmpty()) {
					// Replacing the list drops any later pages appended before. loadPageData then
					// counts from this page's size.
					cmlist = dayComment.getList();
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				// 分页评论加载成功
				dayComment = (DayComment) msg.obj;
				// Later pages are appended, and setBottomLoading(false) runs whether or not anything
				// came back.
				if (!dayComment.list.isEmpty()) {
					cmlist.addAll(dayComment.getList());
					sv.setBottomLoading(false);
					adapter.notifyDataSetChanged();
				} else {
					// 暂时没有评论了
					Toast.makeText(context, "哥，这回真没了", Toast.LENGTH_LONG)
							.show();
					sv.setBottomLoading(false);
				}

				break;
			case CommomConstant.HTTP_RESULT_RIGHT:
				// 赞/踩操作成功
				int updown = msg.arg1;
				if (updown == 1) {
					
					zanbtn_meiri_iv.setImageResource(R.drawable.meiri_like_press);
					downbtn_meiri_iv.setImageResource(R.drawable.meiri_down_normal);
					//根据之前的环境，更新UI
					if("2".equals(dayDetail.getUpdown())){
						dayDetail.setDown_count(""+(Integer.valueOf(dayDetail.getDown_count())-1));
						downbtn_meiri.setText(dayDetail.getDown_count());
					}
					
					dayDetail.setUp_count(""+(Integer.valueOf(dayDetail.getUp_count())+1));
					zanbtn_meiri.setText(dayDetail.getUp_count());
					dayDetail.setUpdown("1");
					zanbtn_meiri_iv.setTag("1");
					downbtn_meiri_iv.setTag("0");

				 
				} else if(updown==2){
					downbtn_meiri_iv.setImageResource(R.drawable.meiri_down_press);
					zanbtn_meiri_iv.setImageResource(R.drawable.meiri_like_normal);
					if("1".equals(dayDetail.getUpdown())){
						dayDetail.setUp_count(""+(Integer.valueOf(dayDetail.getUp_count())-1));
						zanbtn_meiri.setText(dayDetail.getUp_count());
					}
					dayDetail.setDown_count(""+(Integer.valueOf(dayDetail.getDown_count())+1));
					downbtn_meiri.setText(dayDetail.getDown_count());
					dayDetail.setUpdown("2");
					downbtn_meiri_iv.setTag("2");
					zanbtn_meiri_iv.setTag("0");
				}else{
					zanbtn_meiri_iv.setImageResource(R.drawable.meiri_like_normal);
					downbtn_meiri_iv.setImageResource(R.drawable.meiri_down_normal);
					downbtn_meiri_iv.setTag("0");
					zanbtn_meiri_iv.setTag("0");
					if("2".equals(dayDetail.getUpdown())){
						dayDetail.setDown_count(""+(Integer.valueOf(dayDetail.getDown_count())-1));
						downbtn_meiri.setText(dayDetail.getDown_count());
					}
					else if("1".equals(dayDetail.getUpdown())){
						dayDetail.setUp_count(""+(Integer.valueOf(dayDetail.getUp_count())-1));
						zanbtn_meiri.setText(dayDetail.getUp_count());
					}
					dayDetail.setUpdown("0");
				}
				
				// Releases the guard so the next tap on either vote button can start a request.
				isBackgroundThreadRuning = false;
				
				break;
				
			case CommomConstant.HTTP_RESULT_NO_RIGHT:
				// 赞/踩操作失败
				int failedUpdown = msg.arg1;
				if (failedUpdown == 1) 
					ToastUtil.showShort(DailyMainActivity.this, "点赞失败");
				else if(failedUpdown==2)
					ToastUtil.showShort(DailyMainActivity.this, "踩失败");
				else 
					ToastUtil.showShort(DailyMainActivity.this, "取消操作失败");
				isBackgroundThreadRuning = false;
				break;
				
			case 261:
				isBackgroundThreadRuning = false;
				ToastUtil.showShort(DailyMainActivity.this, String.valueOf(msg.obj));
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Maps "A" to "D" to 0 to 3. Any other string falls through with i still 0, so it indexes
	 * option A.
	 */
	private int letterToNumber(String word) {
		int i = 0;
		switch (word) {
		case "B":
			i = 1;
			break;
		case "C":
			i = 2;
			break;
		case "D":
			i = 3;
			break;
		case "A":
			i = 0;
		}
		return i;
	}

	/** 分享相关 **/
	Runnable uploadBitmap = new Runnable() {
		@Override
		public void run() {
			// 对图片进行压缩处理
			final byte[] data = ImageUtil.compressImage(shareBitmap, 60);
			HttpUtil httpUtil = new HttpUtil();
			String result = httpUtil.requestByPostEncode(
					new String[] { "user_no" },
					new String[] { userInfo.getUserNo() },
					"http://service.example/app1/index.php/daily_question_c/daily_shareToken");
			// Runs off the UI thread, and a reply without "status" posts HTTP_NET_ERROR. A
			// "RIGHT" status supplies the file name, upload token and domain used for the Qiniu
			// upload. Any other status posts HTTP_NET_ERROR.
			if (result.contains("status")) {
				try {
					Log.i("result>>>", result);
					JSONObject object = new JSONObject(result);
					if (object.getString("status").equals("RIGHT")) {
						String fileName = object.getString("file_name");
						String token = object.getString("file_token");
						final String domainUrl = object.getString("domain_url");
						UploadManager uploadManager = new UploadManager();
						// 上传到七牛
						uploadManager.put(data, fileName, token,
								new UpCompletionHandler() {
									@Override
									public void complete(String key,
											ResponseInfo info,
											JSONObject response) {
										// On status 200 this builds the public URL and starts
										// setShareContent. Any other status posts HTTP_NET_ERROR,
										// so the handler dismisses the progress dialog.
										if (info.statusCode == 200) {
											try {
												Log.i("qiniuresponse",
														response.toString());
												// Plain concatenation with no separator, so any
												// slash between the domain and the key has to come
												// from domain_url itself.
												shareBitmapUrl = domainUrl
														+ response
																.getString("key");
												new Thread(setShareContent)
														.start();
											} catch (JSONException e) {
												e.printStackTrace();
											}
										} else {
											handler.sendEmptyMessage(CommomConstant.HTTP_NET_ERROR);
										}
									}
								}, null);
					} else {
						handler.sendEmptyMessage(CommomConstant.HTTP_NET_ERROR);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				handler.sendEmptyMessage(CommomConstant.HTTP_NET_ERROR);
			}
		}
	};

	/** 分享信息设置 **/
	Runnable setShareContent = new Runnable() {
		@Override
		public void run() {
			// Runs on a worker thread and passes the bitmap, the uploaded URL, the title and the
			// content to each platform setter. Only the dismiss and the dialog display switch back
			// to the UI thread.
			String recommend_title = dayDetail.getDq_title();
			String recommend_content = dayDetail.getDq_content();
			// 设置QQ空间的分享内容
			mShare.setQZoneShareContent(shareBitmap, shareBitmapUrl,
					recommend_title, recommend_content);
			// 设置QQ好友的分享内容
			mShare.setQShareContent(shareBitmap);
			// 设置微博的分享内容
			mShare.setSinaShareContent(shareBitmap, shareBitmapUrl,
					recommend_title, recommend_content);
			// 设置微信好友的分享内容
			mShare.setWXShareContent(shareBitmap, shareBitmapUrl,
					recommend_title, recommend_content);
			// 设置微信朋友圈的分享内容
			mShare.setWXCShareContent(shareBitmap, shareBitmapUrl,
					recommend_title + "-" + recommend_content);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mdl != null && mdl.isShowing())
						mdl.dismiss();
					mShare.showShareDialog();
				}
			});
		}
	};

	private void openText() {
		// Expands only when the toggle is visible and the text is collapsed, doing the same as the
		// toggle's expand branch. Short text and text already expanded are left alone.
		if (openAllTv.getVisibility() == View.VISIBLE && !isTvOpen) {
			con.setMaxLines(contentLines);
			isTvOpen = true;
			openAllTv.setText("收起");
		}
	}

	/**
	 * 打开软键盘
	 */
	private void openSoftInputMethod(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, 0);
	}

	/**
	 * 关闭软键盘
	 */
	private void hideSoftInputMethod(EditText et) {
		// Focus is cleared before the window token is used to hide the keyboard, so the edit text
		// no longer holds focus after the input layout is hidden.
		et.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
}
