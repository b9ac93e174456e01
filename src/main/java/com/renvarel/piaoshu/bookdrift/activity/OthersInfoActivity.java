/*
 * Shows another user's profile. onCreate reads user_no and user_nick from the intent, builds the
 * views and starts a background POST, and the reply reaches mHandler on the main thread. The
 * handler always closes the loading dialog, but it acts only on HTTP_RESULT_RIGHT. In that case it
 * fills the name, rank, avatar, schools, gender, certification and book slots, fills
 * userAddEntity, and caches the nickname and avatar through NickAvatarDao. Taps open chat, the
 * user's books, a large avatar view, or the add-friend dialog, which waits for
 * userAddEntityFilled. Umeng page tracking is paired across onResume and onPause.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.chatmain.activity.ChatActivity;
import com.renvarel.piaoshu.chatmain.db.NickAvatarDao;
import com.renvarel.piaoshu.chatmain.dialog.AddNewFreindDialog;
import com.renvarel.piaoshu.chatmain.domain.NickAvatar;
import com.renvarel.piaoshu.chatmain.domain.UserAddEntity;
import com.renvarel.piaoshu.chatmain.utils.UserUtils;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.constant.CommomConstant;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.expertshare.activity.ShowBigImageV2;
import com.hyphenate.chat.EMClient;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人详细信息界面
 * 
 */
public class OthersInfoActivity extends BaseActivity implements View.OnClickListener {
	private ImageView verifyIv;// 是否认证图标
	private ImageView sexIv;// 性别图标
	private ImageView userAvatar;// 用户头像
	private TextView userRank;// 用户段位
	private TextView userName;// 用户昵称
	private TextView[] bookTvs;// 用户书本名称textview
	private ImageView[] bookIvs;// 用户书本图片imageview
	private TextView tvSchool;// 学校
	private TextView tvInstitute;// 学院
	private TextView tvHighSchool;// 高中
	private TextView tvHometown;// 家乡
	private Dialog dl;// 加载框
	private String user_no;// 用户环信号
	private String user_nick;// 用户昵称
    private String user_avatar;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_others_info);
		// 设置页面方向
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 设置背景色
		getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_bg)));

		// user_no must be read before initView, because initView compares it with the logged-in
		// user to decide which buttons to hide.
		user_no = getIntent().getStringExtra("user_no");
		user_nick = getIntent().getStringExtra("user_nick");
		initView();

		// Created before the request starts. Only a successful response fills it, and an add-friend
		// tap made earlier opens no dialog.
		userAddEntity = new UserAddEntity();

		getOthersInfo();

		setTitle("详细资料");
		// dl is created after the request thread starts, yet the handler still finds it. The
		// message is handled on the main thread only after onCreate returns, so dl.show() has
		// already run.
		dl = CommonDialog.LoadingDialogWithLogo(this);
		dl.show();

	}

	// 初始化控件
	private void initView() {
		verifyIv = (ImageView) findViewById(R.id.iv_verify);
		sexIv = (ImageView) findViewById(R.id.iv_sex);
		userAvatar = (ImageView) findViewById(R.id.iv_avatar);
		userRank = (TextView) findViewById(R.id.tv_rank);
		userName = (TextView) findViewById(R.id.tv_name);

		TextView bookTvFirst = (TextView) findViewById(R.id.tv_orders_book_first);
		TextView bookTvSecond = (TextView) findViewById(R.id.tv_orders_book_second);
		TextView bookTvThird = (TextView) findViewById(R.id.tv_orders_book_third);
		TextView bookTvForth = (TextView) findViewById(R.id.tv_orders_book_fourth);
		bookTvs = new TextView[] { bookTvFirst, bookTvSecond, bookTvThird, bookTvForth };

		ImageView bookIvFirst = (ImageView) findViewById(R.id.iv_orders_book_first);
		ImageView bookIvSecond = (ImageView) findViewById(R.id.iv_orders_book_second);
		ImageView bookIvThird = (ImageView) findViewById(R.id.iv_orders_book_third);
		ImageView bookIvForth = (ImageView) findViewById(R.id.iv_orders_book_fourth);
		bookIvs = new ImageView[] { bookIvFirst, bookIvSecond, bookIvThird, bookIvForth };

		tvSchool = (TextView) findViewById(R.id.tv_school);
		tvInstitute = (TextView) findViewById(R.id.tv_institute);
		tvHometown = (TextView) findViewById(R.id.tv_hometown);
		tvHighSchool = (TextView) findViewById(R.id.tv_hightschool);
		LinearLayout my_piaoshu_ly = (LinearLayout) findViewById(R.id.my_piaoshu_ly);
		my_piaoshu_ly.setOnClickListener(this);

		// 发送信息
		Button sendMessage = (Button) findViewById(R.id.btn_send_message);
		// Viewing one's own profile hides the send-message button; the listener is still set but
		// never fires on a gone view.
		if (PiaoshuApplication.getInstance().getUserName().equals(user_no)) {
			sendMessage.setVisibility(View.GONE);
		}
		sendMessage.setOnClickListener(this);

		// 加好友
		Button addFirend = (Button) findViewById(R.id.btn_add_friend);
		// The checks run in order: self, then existing contact, then blacklist. Only the last
		// branch registers the click listener, so a hidden button never reaches onClick.
		if (PiaoshuApplication.getInstance().getUserName().equals(user_no)) {
			addFirend.setVisibility(View.GONE);
		} else if (PiaoshuApplication.getInstance().getContactList().containsKey(user_no)) {
			addFirend.setText("已是好友");
			addFirend.setVisibility(View.GONE);
			addFirend.setEnabled(false);
		} else if (EMClient.getInstance().contactManager().getBlackListUsernames().contains(user_no)) {
			addFirend.setText("已拉黑");
			addFirend.setVisibility(View.GONE);
			addFirend.setEnabled(false);
		} else {
			addFirend.setEnabled(true);
			addFirend.setVisibility(View.VISIBLE);
			addFirend.setOnClickListener(this);
		}



        // This is a separate view from userAvatar. It passes user_avatar, which is null until a
        // successful response and "" when the server sent an empty avatar.
        ImageView view = (ImageView) findViewById(R.id.iv_avatar_);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OthersInfoActivity.this, ShowBigImageV2.class);
                intent.putExtra("url",user_avatar);
                startActivity(intent);
            }
        });



	}

	// 获取详细信息
	private void getOthersInfo() {
		// The network call runs off the main thread, and its result goes back through a Message to
		// mHandler.
		new Thread() {
			@Override
			public void run() {
				String[] paramName = new String[] { "user_no", "other_user_no" };
				// Sends the logged-in user's id as user_no and the viewed user as other_user_no.
				String[] paramValue = new String[] { HXSDKHelper.getInstance().getHXId(), user_no };
				HttpUtil httpUtil = new HttpUtil();
				String result = httpUtil.requestByPostEncode(paramName, paramValue,
						"http://bookshare.example/app/index.php/users_c/user_getinfodetail");
				Message msg = new Message();
				msg.obj = result;
				// msg.what stays 0 when status is not "RIGHT" or the JSON fails to parse.
				// HTTP_RESULT_NO_STATUS is sent when "status" is absent. The handler only acts on
				// HTTP_RESULT_RIGHT, so both cases just close the loading dialog.
				if (result.contains("status")) {
					try {
						String status = new JSONObject(result).getString("status");
						if ("RIGHT".equals(status)) {
							msg.what = CommomConstant.HTTP_RESULT_RIGHT;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					msg.what = CommomConstant.HTTP_RESULT_NO_STATUS;
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 接收和处理Handler消息
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed for every message, whatever its what code.
			if (dl != null && dl.isShowing()) {
				dl.dismiss();
			}
			switch (msg.what) {
			case CommomConstant.HTTP_RESULT_RIGHT: {
				JSONObject resultJson;
				try {
					resultJson = new JSONObject(msg.obj.toString());
					user_nick = resultJson.getString("user_name");
					userName.setText(user_nick);
					String rank = resultJson.getString("user_rank");
					// The text colour is derived from the rank string by UserUtils and set before
					// the text itself.
					UserUtils.setUserRankTextColor(OthersInfoActivity.this, rank, userRank);
					userRank.setText(rank);
					user_avatar = resultJson.getString("user_avatar");
					// An empty avatar leaves the layout's default image in place and stores "" in
					// the entity and the cache.
					if (user_avatar != null && !user_avatar.equals("")) {
						Picasso.with(OthersInfoActivity.this).load(user_avatar).error(R.drawable.default_avatar).placeholder(R.drawable.default_avatar)
								.into(userAvatar);
					} else {
						user_avatar = "";
					}
					tvSchool.setText(resultJson.getString("school_district"));
					tvInstitute.setText(resultJson.getString("institute"));
					tvHighSchool.setText(resultJson.getString("midschool"));
					tvHometown.setText(resultJson.getString("home_town"));
					// Only "男" or "女" pick an icon; any other value hides the sex icon.
					String sex = resultJson.getString("gender");
					if ("男".equals(sex)) {
						sexIv.setVisibility(View.VISIBLE);
						sexIv.setImageResource(R.drawable.ic_sex_boy);
					} else if ("女".equals(sex)) {
						sexIv.setVisibility(View.VISIBLE);
						sexIv.setImageResource(R.drawable.ic_sex_girl);
					} else {
						sexIv.setVisibility(View.GONE);
					}
					// A value of 1 shows the badge and 0 hides it; other numbers leave the
					// layout's visibility unchanged. A non-numeric value throws and goes to the
					// catch block.
					int certificateNo = resultJson.getInt("is_certificated");
					if (1 == certificateNo) {
						verifyIv.setVisibility(View.VISIBLE);
					} else if (0 == certificateNo) {
						verifyIv.setVisibility(View.GONE);
					}

					JSONArray listJson = resultJson.getJSONArray("list");

					// Entry i fills slot i. With two entries, only the first two slots change and
					// the last two keep their layout contents. An entry with an empty image URL
					// keeps the slot's current image.
					for (int i = 0; i < listJson.length(); i++) {
						bookTvs[i].setText(listJson.getJSONObject(i).getString("book_name"));
						String bookImageUrl = listJson.getJSONObject(i).getString("book_image_url");
						if (bookImageUrl != null && !"".equals(bookImageUrl)) {
							Picasso.with(OthersInfoActivity.this).load(bookImageUrl).error(R.drawable.book_default).placeholder(R.drawable.book_default)
									.into(bookIvs[i]);
						}
					}

					// The entity gets the same values the page shows. The flag is set last, so a
					// JSONException anywhere above leaves it false and add-friend taps do nothing.
					userAddEntity.setUserNo(user_no);
					userAddEntity.setNickname(user_nick);
					userAddEntity.setAvatar(user_avatar);
					userAddEntity.setSchoolDistrict("" + resultJson.getString("school_district"));
					userAddEntity.setInstitute("" + resultJson.getString("institute"));
					userAddEntityFilled = true;

				} catch (JSONException e) {
					e.printStackTrace();
					// This leaves the switch and skips the cache write below.
					break;
				}
				// This runs only when the whole response was parsed, so the cache stores the
				// parsed nickname and avatar.
				NickAvatar nick_avatar = new NickAvatar();
				nick_avatar.setUserNo(user_no);
				nick_avatar.setUserAvatar(user_avatar);
				nick_avatar.setUserNickname(user_nick);

				// The time is formatted in the default time zone with Chinese year, month and day
				// markers and seconds.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());
				String strDate = formatter.format(curDate);

				nick_avatar.setAddtime(strDate);
				NickAvatarDao nickavatardao = new NickAvatarDao(OthersInfoActivity.this);
				nickavatardao.saveNickAvatar(nick_avatar);

				break;
			}
			}
		}
	};

	private UserAddEntity userAddEntity = null;

	private boolean userAddEntityFilled = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_friend: {
			// Taps made before a full successful parse are ignored.
			if (userAddEntityFilled) {
				new AddNewFreindDialog(this, userAddEntity).createDialog();
			}
			break;
		}
		case R.id.btn_send_message:
			// user_nick is the intent extra until a successful response replaces it with the
			// server's user_name.
			startActivity(new Intent(this, ChatActivity.class).putExtra("userId", user_no).putExtra("userNick", user_nick));
			break;
		case R.id.my_piaoshu_ly: {
			Intent intent = new Intent(this, OthersBookDetailActivity.class);
			intent.putExtra("other_user_no", user_no);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The "SplashScreen" label must match the onPageEnd call in onPause for Umeng to pair the
		// start and end.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// This closes the page opened in onResume under the same label.
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

}
