/*
 * Shows the signed-in user's profile page: name, school, rank, balance, avatar, verification
 * state, a sign-in button and four count badges, with each row opening another screen.
 * onActivityCreated reads a UserInfo snapshot from the user preferences once, fills the header and
 * wires every listener. onResume re-reads several single values from preferences, so changes made
 * on other screens appear when the user returns. Network and share work runs on plain threads:
 * CheckSignThread once when the view is set up, SignThread on each tap of the sign button, and an
 * anonymous thread that prepares share content. None of these threads touches views; each posts a
 * message code to mHandler, which applies the result and drops messages once the fragment has no
 * activity.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.activity.BookBasketActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookCashActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookCurrencyActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookInDriftActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookOutDriftActivity;
import com.renvarel.piaoshu.bookdrift.activity.BookPersonalOrderAct;
import com.renvarel.piaoshu.bookdrift.activity.BookReqDriftActivity;
import com.renvarel.piaoshu.bookdrift.activity.MyCollectionActivity;
import com.renvarel.piaoshu.bookdrift.view.CircleImageView;
import com.renvarel.piaoshu.chatmain.utils.UserUtils;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.SocializationShare;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.LoadImageUpdateUI;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.expertshare.activity.ShowBigImageV2;
import com.renvarel.piaoshu.manage.activity.UsingTipsActivity;
import com.renvarel.piaoshu.manage.widget.CertificateDialog;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment itself is the listener for the rows handled in onClick; the other rows get their
 * own anonymous listeners in onActivityCreated.
 */
@SuppressLint("SdCardPath")
public class ProfileFragment extends Fragment implements OnClickListener {

	/**
	 * Rows for orders, outgoing drifts, drift requests and borrowed or bought books; each opens
	 * its own activity through onClick.
	 */
	private RelativeLayout rl_req_drift, rl_out_drift, rl_order, rl_book_in; // 求漂书
	private TextView tv_name, tv_user_rank, tv_school_name, btn_sign;
	private TextView tv_integral, tv_using_tips;
	private ImageView iv_verficate, iv_sex;
	private String avatar = "";
	private CircleImageView view;

	private SocializationShare share;
	private Dialog dl;
	private RelativeLayout re_shopping_car;
	private UserInfo userInfo;
	private ImageView iv_avatar;
	private TextView tv_doverifi;
	/**
	 * Holds the last is_sign value sent by CheckSignThread; 1 puts the button into its signed
	 * look.
	 */
	private int isSigned;
	String nick;
	String fxid;
	String schoolName;
	/**
	 * Count badges filled by refreshMyPiaoshu; each one is hidden when its count is "0".
	 */
	public TextView tips_order;
	public TextView tips_out;
	public TextView tips_req;
	public TextView tips_in;
	public static final String BOOK_IN = "借/买入";
	public static final String OUT_DRIFT = "出漂管理";
	public static final String REQ_DRIFT = "求漂";

	/**
	 * Message codes that the two request threads post to mHandler; the share thread uses 1, which
	 * is outside this range, so the codes cannot collide.
	 */
	public static final int SIGN_SUCCEESS = 101;
	public static final int SIGN_FAILED = 102;
	public static final int JSON_EXCEPTION = 103;
	public static final int SERVER_WRONG = 104;
	public static final int ALREADY_SIGN = 105;
	public static final int CHECK_SIGN = 106;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_profile, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The check starts before any view below is looked up. Its result is only applied in
		// mHandler, and if that handler is bound to this main thread it cannot run until this
		// method has returned and btn_sign is assigned.
		String user_no = HXSDKHelper.getInstance().getHXId();
		CheckSignThread checkThread = new CheckSignThread(user_no);
		checkThread.start();

		re_shopping_car = (RelativeLayout) getView().findViewById(
				R.id.re_shopping_car);
		RelativeLayout re_myinfo = (RelativeLayout) getView().findViewById(
				R.id.re_myinfo);
		re_myinfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MyUserInfoActivity.class));
			}
		});

		rl_order = (RelativeLayout) getView().findViewById(R.id.rl_order);
		rl_order.setOnClickListener(this);
		rl_out_drift = (RelativeLayout) getView().findViewById(
				R.id.rl_out_drift);
		rl_out_drift.setOnClickListener(this);
		rl_req_drift = (RelativeLayout) getView().findViewById(
				R.id.rl_req_drift);
		rl_req_drift.setOnClickListener(this);

		rl_book_in = (RelativeLayout) getView().findViewById(R.id.rl_book_in);
		rl_book_in.setOnClickListener(this);
		RelativeLayout re_setting = (RelativeLayout) getView().findViewById(
				R.id.re_setting);
		re_setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SettingActivity.class));
			}
		});

		UserInfoSharedPreferences mUserInfoSharedPreferences = new UserInfoSharedPreferences(
				getActivity());
		// Snapshot used to fill the header once; onResume later re-reads the avatar, nickname and
		// balance on their own, so those fields may differ from this object.
		userInfo = mUserInfoSharedPreferences.getUserEntityFromLocalPreference();
		nick = userInfo.getNickName();
		fxid = userInfo.getUserNo();
		avatar = userInfo.getUserAvatar();
		schoolName = userInfo.getSchool();

		iv_avatar = (ImageView) re_myinfo.findViewById(R.id.iv_avatar);
		tv_name = (TextView) re_myinfo.findViewById(R.id.tv_name);
		tv_doverifi = (TextView) re_myinfo.findViewById(R.id.tv_user_doverifi);
		tv_user_rank = (TextView) re_myinfo.findViewById(R.id.tv_fxid);

		iv_sex = (ImageView) re_myinfo.findViewById(R.id.iv_sex);
		iv_verficate = (ImageView) re_myinfo
				.findViewById(R.id.iv_user_verification);

		btn_sign = (TextView) re_myinfo.findViewById(R.id.btn_sign);
		btn_sign.setOnClickListener(this);

		tv_school_name = (TextView) re_myinfo.findViewById(R.id.tv_shcool_name);

		tv_integral = (TextView) re_myinfo.findViewById(R.id.tv_integral);

		LinearLayout ll_integral = (LinearLayout) re_myinfo
				.findViewById(R.id.ll_integral);
		ll_integral.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						BookCurrencyActivity.class));
			}
		});

		// A value of "1" shows the verified badge and hides the prompt; any other value, null
		// included, shows the prompt and gives it a click handler.
		if ("1".equals(userInfo.getIsVerificated())) {
			iv_verficate.setVisibility(View.VISIBLE);
			tv_doverifi.setVisibility(View.INVISIBLE);
		} else {
			iv_verficate.setVisibility(View.GONE);
			tv_doverifi.setVisibility(View.VISIBLE); // 去认证
			tv_doverifi.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					UserInfoSharedPreferences mUserInfoSharedPreferences = new UserInfoSharedPreferences(
							getActivity());
					// Read again at click time, so a verification stored after this view was built
					// shows a toast instead of opening the dialog.
					String isCertificated = mUserInfoSharedPreferences
							.getUserInfoFromLocalPreference("s0GF8NNFYp", "");
					if ("1".equals(isCertificated)) {
						// 1为认证，0为未认证
						ToastUtil.showShort(getActivity(), "该账号已认证");
					} else {
						CertificateDialog certificateDialog = new CertificateDialog(
								getActivity());
						certificateDialog.showDialog();
					}

				}
			});
		}

		// Only the exact value "男" picks the male icon; every other value, null included, shows
		// the female one.
		iv_sex.setImageResource("男".equals(userInfo.getGender()) ? R.drawable.ic_sex_male
				: R.drawable.ic_sex_female);
		tv_name.setText(nick);
		tv_school_name.setText(schoolName);

		// The colour is chosen from the rank value before the same value is set as the text.
		UserUtils.setUserRankTextColor(getActivity(),
				userInfo.getUser_rank(), tv_user_rank);
		tv_user_rank.setText(userInfo.getUser_rank());

		LinearLayout llRank = (LinearLayout) re_myinfo
				.findViewById(R.id.ll_user_rank);
		llRank.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						UserRankDetailActivity.class));
			}
		});

		tv_integral.setText(userInfo.getUser_currency());
		// Loading is skipped for an empty avatar value, which leaves the layout's own image in
		// place.
		if (!"".equals(avatar)) {
			LoadImageUpdateUI loadImg = new LoadImageUpdateUI();
			loadImg.loadAvatarLoaclOrWeb(iv_avatar, "", avatar);
		}
		view = (CircleImageView) re_myinfo.findViewById(R.id.iv_avatar_);
		// Opens the stored avatar full size; it uses the field read above, not the value onResume
		// reads.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShowBigImageV2.class);
				intent.putExtra("url", avatar);
				getActivity().startActivity(intent);
			}
		});

		// 推荐
		RelativeLayout re_money_bag = (RelativeLayout) getView().findViewById(
				R.id.re_money_bag);
		re_money_bag.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 推荐
				dl = CommonDialog.LoadingDialogWithLogo(getActivity());
				dl.show();
				share = new SocializationShare(getActivity(), "推荐");
				new Thread() {
					@Override
					public void run() {

						String recommend_title = "漂书APP";
						String recommend_content = "一个免费借教材的校园应用";
						String shareUrl = "http://www.bookapp.example";
						// Bitmap decoding and share setup run off the main thread. Every target
						// gets the same logo, link, title and text, except the last one, which
						// gets title and text joined by a dash.
						Bitmap logoBit = BitmapFactory.decodeResource(
								getActivity().getResources(),
								R.drawable.logo_128);
						share.setQZoneShareContent(logoBit, shareUrl,
								recommend_title, recommend_content);
						share.setQShareContent(logoBit, shareUrl,
								recommend_title, recommend_content);
						share.setSinaShareContent(logoBit, shareUrl,
								recommend_title, recommend_content);
						share.setWXShareContent(logoBit, shareUrl,
								recommend_title, recommend_content);
						share.setWXCShareContent(logoBit, shareUrl,
								recommend_title + "-" + recommend_content);

						// Returns to mHandler, which opens the share dialog and then closes the
						// loading dialog.
						mHandler.sendEmptyMessage(1);
					}
				}.start();
			}
		});

		// 我的钱包
		RelativeLayout re_wallet = (RelativeLayout) getView().findViewById(
				R.id.re_wallet);
		re_wallet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						BookCashActivity.class);
				startActivity(intent);
			}
		});

		// 我的收藏
		RelativeLayout re_collection = (RelativeLayout) getView()
				.findViewById(R.id.re_collection);
		re_collection.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						MyCollectionActivity.class);
				startActivity(intent);
			}
		});

		tv_using_tips = (TextView) getView().findViewById(R.id.tv_using_tips);
		tv_using_tips.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), UsingTipsActivity.class));
			}
		});

		tips_order = (TextView) getView().findViewById(R.id.red_tips_order);
		tips_out = (TextView) getView().findViewById(R.id.red_tips_out);
		tips_req = (TextView) getView().findViewById(R.id.red_tips_req);
		tips_in = (TextView) getView().findViewById(R.id.red_tips_in);
		// Runs last, after re_shopping_car was found at the start of this method.
		doViews();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.d("tag", "onHiddenChanged----profilefragment" + hidden);
		UserInfoSharedPreferences mUserInfoSharedPreferences = new UserInfoSharedPreferences(
				getActivity());
		String isCertificated = mUserInfoSharedPreferences
				.getUserInfoFromLocalPreference("s0GF8NNFYp", "0");
		if (!hidden) {
			if ("1".equals(isCertificated)) {
			}
		}
	}

	/**
	 * Registers the fragment for the shopping-cart row, so onClick sends it to BookBasketActivity.
	 */
	private void doViews() {
		re_shopping_car.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("tag", "onresume----profilefragment");
		UserInfoSharedPreferences mUserInfoSharedPreferences2 = new UserInfoSharedPreferences(
				getActivity());
		// This local variable hides the avatar field, so the URL that the big-image screen
		// receives stays the one read in onActivityCreated.
		String avatar = mUserInfoSharedPreferences2
				.getUserInfoFromLocalPreference("fg4dhfgj96r", "");
		// On a failed load Picasso shows the default avatar drawable instead.
		if (!"".equals(avatar)) {
			Picasso.with(getActivity()).load(avatar)
					.error(R.drawable.default_avatar).into(iv_avatar);
		}
		// The default is empty, so the name is cleared when nothing is stored under this key.
		String nick_temp = mUserInfoSharedPreferences2
				.getUserInfoFromLocalPreference("Z75eK3Adpm", "");
		tv_name.setText(nick_temp);

		// 实时刷新用户身份及头衔
		String userRank = PiaoshuApplication.getInstance().getUserInfo()
				.getUser_rank();
		UserUtils.setUserRankTextColor(getActivity(), userRank, tv_user_rank);
		tv_user_rank.setText(userRank);

		// refreshMyPiaoshu builds a preferences object from getActivity(), so it is skipped while
		// the fragment is detached.
		if (getActivity() != null) {
			refreshMyPiaoshu();
		}
		// When no balance is stored, "100" is shown.
		String cur = mUserInfoSharedPreferences2
				.getUserInfoFromLocalPreference("4DBD89glaJAGJ", "100");
		tv_integral.setText(cur);

		if ("1".equals(userInfo.getIsVerificated())) {
			iv_verficate.setVisibility(View.VISIBLE);
			tv_doverifi.setVisibility(View.INVISIBLE);
		} else {
			iv_verficate.setVisibility(View.GONE);
			tv_doverifi.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads one stored string of four counts separated by "|", in the order orders, outgoing
	 * drifts, drift requests, borrowed books, and shows each non-zero count on its badge. For
	 * "3|0|1|2" the order badge shows 3, the outgoing badge is hidden, and the other two show 1
	 * and 2.
	 */
	private void refreshMyPiaoshu() {
		UserInfoSharedPreferences mUserInfoSharedPreferences = new UserInfoSharedPreferences(
				getActivity());
		String totalCount = mUserInfoSharedPreferences
				.getUserInfoFromLocalPreference("agj325GWGjIGV3", "");
		// The pipe is escaped because split takes a regex. An empty value gives one element and
		// "3|0|1|" gives three, because trailing empty strings are dropped, so in both cases the
		// badges keep their current state.
		String[] arrCount = totalCount.split("\\|");
		if (4 == arrCount.length) {
			String tips_order_count = arrCount[0];
			String tips_outdrift_count = arrCount[1];
			String tips_needdrift_count = arrCount[2];
			String tips_remark_count = arrCount[3];

			// Each badge is null-checked because these fields are public and are only assigned at
			// the end of onActivityCreated.
			if (tips_order != null) {
				if (!"0".equals(tips_order_count)) {
					tips_order.setVisibility(View.VISIBLE);
					tips_order.setText(tips_order_count);
				} else {
					tips_order.setVisibility(View.GONE);
				}
			}

			if (tips_out != null) {
				if (!"0".equals(tips_outdrift_count)) {
					tips_out.setVisibility(View.VISIBLE);
					tips_out.setText(tips_outdrift_count);
				} else {
					tips_out.setVisibility(View.GONE);
				}
			}

			if (tips_req != null) {
				if (!"0".equals(tips_needdrift_count)) {
					tips_req.setVisibility(View.VISIBLE);
					tips_req.setText(tips_needdrift_count);
				} else {
					tips_req.setVisibility(View.GONE);
				}
			}

			if (tips_in != null) {
				if (!"0".equals(tips_remark_count)) {
					tips_in.setVisibility(View.VISIBLE);
					tips_in.setText(tips_remark_count);
				} else {
					tips_in.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// If both flags are set, only isConflict is saved, because the account-removed check sits
		// in the else branch.
		if (((MainActivity) getActivity()).isConflict) {
			outState.putBoolean("isConflict", true);
		} else if (((MainActivity) getActivity()).getCurrentAccountRemoved()) {
			outState.putBoolean("account_removed", true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK switches the header to verified; every other result
		// is ignored.
		if (requestCode == 1) {// 认证成功
			if (resultCode == Activity.RESULT_OK) {
				ToastUtil.showShort(getActivity(), "认证成功");
				iv_verficate.setVisibility(View.VISIBLE);
				tv_doverifi.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches the clicks of the views that registered this fragment; any other id falls
		// through to default and does nothing.
		switch (v.getId()) {
		case R.id.btn_sign:
			// 签到
			String user_no = HXSDKHelper.getInstance().getHXId();
			// The balance is read at the tap, so that it includes earlier sign-ins.
			SignThread signThread = new SignThread(user_no,
					new UserInfoSharedPreferences(getActivity()).getUserEntityFromLocalPreference());
			signThread.start();
			break;
		case R.id.rl_order:
			Intent intent = new Intent(getActivity(),
					BookPersonalOrderAct.class);
			startActivity(intent);
			break;
		case R.id.rl_out_drift:
			Intent intent2 = new Intent(getActivity(),
					BookOutDriftActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_req_drift:
			Intent intent3 = new Intent(getActivity(),
					BookReqDriftActivity.class);
			startActivity(intent3);
			break;
		case R.id.rl_book_in:
			Intent intent4 = new Intent(getActivity(), BookInDriftActivity.class);
			startActivity(intent4);
			break;
		case R.id.re_shopping_car:
			Intent intent5 = new Intent(getActivity(), BookBasketActivity.class);
			startActivity(intent5);
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the results from the worker threads and applies them to views on the thread this
	 * handler is bound to, which is the thread that created the fragment.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After the fragment has been detached, messages are dropped, since every branch below
			// needs the activity for toasts, preferences or resources.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				share.showShareDialog();
				if (null != dl && true == dl.isShowing()) {
					dl.dismiss();
				}
				break;

			case SIGN_SUCCEESS:
				// The new balance built by SignThread. It is URL-decoded, stored, then read back
				// from preferences with the same "100" default that onResume uses.
				String user_currency = (String) msg.obj;
				UserInfoSharedPreferences mUserInfoSharedPreferences = new UserInfoSharedPreferences(
						getActivity());
				try {
					mUserInfoSharedPreferences
							.putUserInfoToLocalPreference(
									"4DBD89glaJAGJ",
									URLDecoder.decode(user_currency, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "缓存异常", Toast.LENGTH_SHORT)
							.show();
				}
				// The button takes the same signed look as a CHECK_SIGN reply with is_sign 1.
				btn_sign.setText("已签到");
				btn_sign.setTextColor(Color.GRAY);
				btn_sign.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_sign_yes));
				String cur = mUserInfoSharedPreferences
						.getUserInfoFromLocalPreference(
								"4DBD89glaJAGJ",
								"100");
				tv_integral.setText(cur);
				ToastUtil.showLong(getActivity(), "签到成功");
				break;
			case SIGN_FAILED:
				ToastUtil.showLong(getActivity(), "签到失败");
				break;
			case JSON_EXCEPTION:
				ToastUtil.showLong(getActivity(), "操作失败");
				break;
			case SERVER_WRONG:
				ToastUtil.showLong(getActivity(), "服务器异常");
				break;
			case ALREADY_SIGN:
				ToastUtil.showLong(getActivity(), "你今天已签到过，请明天再来。");
				break;

			case CHECK_SIGN:
				// Any is_sign other than 1, including 0, puts the button back into its sign-in
				// look.
				isSigned = msg.arg1;
				if (1 == isSigned) {
					btn_sign.setText("已签到");
					btn_sign.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_sign_yes));
					btn_sign.setTextColor(Color.GRAY);
				} else {
					btn_sign.setText("签到");
					btn_sign.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_sign));
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends one sign-in request for user_no and turns the reply into a message for mHandler;
	 * userInfo supplies the balance that the reward is added to.
	 */
	private class SignThread extends Thread {
		private String user_no;
		private UserInfo userInfo;

		public SignThread(String user_no, UserInfo userInfo) {
			this.user_no = user_no;
			this.userInfo = userInfo;
		}

		@Override
		public void run() {
			super.run();
			HttpUtil httputil = new HttpUtil();
			String result = httputil.requestByPostEncode(
					new String[] { "user_no" }, new String[] { user_no },
					"http://bookapp.example/app1/index.php/users_c/user_sign");
			// An empty reply, or one without "status" in it, is reported as a server error without
			// any parsing.
			if (!result.equals("") && result.indexOf("status") != -1) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if ("RIGHT".equals(jsonObject.getString("status"))) {
						// The new balance is the stored balance plus the reward from the reply,
						// for example "120" plus "5" gives "125".
						int add_book_currency = Integer.parseInt(jsonObject
								.getString("book_currency"));
						int book_currency = Integer.parseInt(userInfo
								.getUser_currency());
						String user_currency = String.valueOf(book_currency
								+ add_book_currency);
						Message msg = mHandler.obtainMessage();
						msg.what = SIGN_SUCCEESS;
						msg.obj = user_currency;
						mHandler.sendMessage(msg);
					} else if ("ISEXIST".equals(jsonObject.getString("status"))) {
						mHandler.sendEmptyMessage(ALREADY_SIGN);
					} else if ("ERROR".equals(jsonObject.getString("status"))) {
						mHandler.sendEmptyMessage(SIGN_FAILED);
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(JSON_EXCEPTION);
				}
			} else {
				mHandler.sendEmptyMessage(SERVER_WRONG);
			}
		}
	}

	/**
	 * Asks the server whether user_no has already signed in today and passes is_sign to mHandler
	 * as arg1.
	 */
	private class CheckSignThread extends Thread {
		private String user_no;

		public CheckSignThread(String user_no) {
			this.user_no = user_no;
		}

		@Override
		public void run() {
			super.run();
			HttpUtil httputil = new HttpUtil();
			String result = httputil.requestByPostEncode(
					new String[] { "user_no" }, new String[] { user_no },
					"http://bookapp.example/app1/index.php/users_c/user_chksign");
			if (!result.equals("") && result.indexOf("status") != -1) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if ("RIGHT".equals(jsonObject.getString("status"))) {
						Message msg = mHandler.obtainMessage();
						msg.what = CHECK_SIGN;
						// getInt throws JSONException when is_sign is missing or not a number, and
						// that lands in the catch below.
						msg.arg1 = jsonObject.getInt("is_sign");
						mHandler.sendMessage(msg);
					} else if ("ERROR".equals(jsonObject.getString("status"))) {
						mHandler.sendEmptyMessage(SERVER_WRONG);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(JSON_EXCEPTION);
				}
			} else {
				mHandler.sendEmptyMessage(SERVER_WRONG);
			}
		}
	}

}
