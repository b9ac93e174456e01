/*
 * Shows an expert-share article in a WebView, lets the user share it to several social platforms
 * and lets them join its chat room. onCreate reads the article fields either from a "piaoshu"
 * scheme link or from intent extras, and every other method reads those fields afterwards. Sharing
 * and the join request run on background threads and report back through mHandler, which does all
 * dialog work on the main thread. A join the server accepts leads to joinEMChatRoom, which joins
 * the Hyphenate chat room whose id is group_id.
 */
package com.renvarel.piaoshu.expertshare.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.activity.ChatActivity;
import com.renvarel.piaoshu.chatmain.activity.SplashActivity;
import com.renvarel.piaoshu.chatmain.db.NickAvatarDao;
import com.renvarel.piaoshu.chatmain.domain.NickAvatar;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.MessageDialog;
import com.renvarel.piaoshu.common.SocializationShare;
import com.renvarel.piaoshu.common.constant.CommomConstant;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.SDCardUtils;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Classname ExpertShareContentActivity
 * 
 *            专家分享内容
 */
public class ExpertShareContentActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set in initWebView; MyWebViewClient loads followed links into this same view.
	 */
	private WebView webView;
	private Context mContext;

	/**
	 * Null until the share button is first tapped, which is why onActivityResult checks it before
	 * asking it for an SSO handler.
	 */
	private SocializationShare share;
	private String content_url;
	private String title_image_url;

	private String group_id;
	private String title;
	private String digest;
	/**
	 * Loading dialog shown while the share bitmap and content are prepared; it is dismissed when
	 * message 1 arrives.
	 */
	private Dialog dl;
	/**
	 * Assigned only after the chat room join succeeds, to store the room's name and image.
	 */
	private NickAvatarDao dao;
	// ---------------------Handler---------------------
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Message 1 is sent by the share thread once every platform's content is set, so the
			// share dialog opens only after the bitmap is decoded.
			if (msg.what == 1) {
				if (dl != null && dl.isShowing()) {
					dl.dismiss();
				}

				share.showShareDialog();
			} else if (msg.what == CommomConstant.HTTP_RESULT_RIGHT) {
				joinEMChatRoom();
			} else if (msg.what == CommomConstant.HTTP_RESULT_NO_RIGHT) {
				final MessageDialog dialog = new MessageDialog(
						ExpertShareContentActivity.this);
				// Carries the server's status string; only NOTALLOW and END get a dialog, and any
				// other status shows nothing.
				String status = msg.obj.toString();
				if (status.equals("NOTALLOW")) {
					dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
						@Override
						public void onClick() {
							// Positive button hands off to the application's verification check
							// for this activity.
							PiaoshuApplication.getInstance().chkVerifi(
									ExpertShareContentActivity.this);
						}
					});
					dialog.setDialogTitle("提示");
					dialog.setDialogMessage("没有认证用户不能加入聊天室，是否打开认证页");
					dialog.showDialog();
				} else if (status.equals("END")) {
					dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
						@Override
						public void onClick() {
							Intent intent = new Intent(
									ExpertShareContentActivity.this,
									ExpertShareChatHistroyAcivity.class);
							intent.putExtra("title", title);
							intent.putExtra("group_id", group_id);
							startActivity(intent);
						}
					});
					dialog.setDialogTitle("提示");
					dialog.setDialogMessage("该聊天室已经关闭，是否打开历史聊天记录页");
					dialog.showDialog();
				}

			} else if (msg.what == CommomConstant.HTTP_RESULT_NO_STATUS) {
				// obj is the raw server response, which did not contain "status", so it is shown
				// to the user as is.
				ToastUtil.showShort(mContext, msg.obj.toString());
			}
		};

	};

	// ---------------------Handler---------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentLayout(R.layout.activity_expertshare_content);
		mContext = this;

		String scheme = this.getIntent().getScheme();
		// A "piaoshu" scheme link is honoured only for a logged-in user; otherwise the splash
		// screen opens and this activity finishes. The fields then stay null, so setTitle gets
		// null and isWebUrl keeps the WebView from loading anything.
		if (null != scheme && scheme.equals("piaoshu")) {
			if (PiaoshuApplication.getInstance().isLogin) {
				Uri uri = this.getIntent().getData();
				// Query parameter names differ from the extras below: the link uses "title_image",
				// the extras use "title_image_url".
				content_url = uri.getQueryParameter("content_url");
				group_id = uri.getQueryParameter("group_id");
				title = uri.getQueryParameter("title");
				digest = uri.getQueryParameter("digest");
				title_image_url = uri.getQueryParameter("title_image");
			} else {
				startActivity(new Intent(this, SplashActivity.class));
				finish();
			}
		} else {
			content_url = getIntent().getStringExtra("content_url");
			title = getIntent().getStringExtra("title");
			group_id = getIntent().getStringExtra("group_id");
			title_image_url = getIntent().getStringExtra("title_image_url");
			digest = getIntent().getStringExtra("digest");
		}

		setTitle(title);
		this.setRightTextView("分享");

		initWebView();
		Button toChatBtn = (Button) findViewById(R.id.to_chat_btn);
		toChatBtn.setOnClickListener(this);
	}

	private void initWebView() {

		webView = (WebView) findViewById(R.id.wv_content);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 支持js

		// 启用DOM Storage（localStorage、sessionStorage）
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true); // 支持本地储存

		// Cache limit of 8 MB (1024 * 1024 * 8 bytes).
		webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
		// 启用文件访问
		webSettings.setAllowFileAccess(true);

		// 配置单列排列
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setWebViewClient(new MyWebViewClient());
		if (isWebUrl(content_url)) {
			String url = content_url;
			url += (url.contains("?") ? "&" : "?") + "myself=1";
			webView.loadUrl(url);
		}
	}

	/**
	 * Accepts only http or https URLs, case-insensitively; null or any other scheme returns false.
	 */
	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme)
				|| "https".equalsIgnoreCase(scheme);
	}


	// -----------------------监听事件------------------------
	/**
	 * 右上角分享按钮的点击事件
	 */
	@Override
	protected void onTitleRightTvClicked(View v) {
		super.onTitleRightTvClicked(v);

		// The loading dialog stays up until the background thread finishes and posts message 1.
		dl = CommonDialog.LoadingDialogWithLogo(mContext);
		dl.show();

		// A new share object is built on each tap and assigned before the thread starts, so the
		// thread and onActivityResult both see it.
		share = new SocializationShare(mContext, "活动分享");
		new Thread() {
			public void run() {
				String recommend_title = title;
				String recommend_content = digest;
				String shareUrl = content_url;
				// 分享图片：有缓存的标题图片则使用，否则使用默认logo
				final File cacheDir = SDCardUtils.getImageCachePath(ExpertShareContentActivity.this);

				File imgFile = null;
				if (title_image_url != null) {
					// Builds the same hash-based file name the image loader uses, so an image it
					// has already cached can be found without downloading it again.
					String saveFilename = new HashCodeFileNameGenerator().generate(title_image_url);
					imgFile = new File(cacheDir, saveFilename);
				}
				Bitmap logoBit;
				// Falls back to the bundled 128-pixel logo when there is no title image URL or no
				// cached file for it.
				if (imgFile == null || !imgFile.exists()) {
					logoBit = BitmapFactory.decodeResource(getResources(),
							R.drawable.logo_128);
				} else {
					logoBit = BitmapFactory.decodeFile(imgFile.getPath());
				}

				// 设置分享参数
				share.setQZoneShareContent(logoBit, shareUrl,
						recommend_title, recommend_content);
				share.setQShareContent(logoBit, shareUrl, recommend_title,
						recommend_content);
				share.setSinaShareContent(logoBit, shareUrl,
						recommend_title, recommend_content);
				share.setWXShareContent(logoBit, shareUrl, recommend_title,
						recommend_content);
				// This platform takes a single text, so the title and digest are joined with "-",
				// e.g. "Title-Digest".
				share.setWXCShareContent(logoBit, shareUrl, recommend_title
						+ "-" + recommend_content);
				mHandler.sendEmptyMessage(1);
			};
		}.start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_chat_btn:
			// Passes the group id field, which the server request and the later chat room join
			// both use.
			joinChatRoom(group_id);
			break;
		default:
			break;
		}

	}

	private void joinChatRoom(final String group_id) {
		new Thread() {
			public void run() {
				super.run();

				// Posts group_id and the logged-in user's number to the share service, then routes
				// the reply to mHandler.
				String urlPath = "http://share-service.example/app1/index.php/campus_share_c/campus_share_join";
				String[] paramName = { "group_id", "user_no" };
				String[] paramValue = {
						group_id,
						PiaoshuApplication.getInstance().getUserInfo()
								.getUserNo() };
				HttpUtil httpUtil = new HttpUtil();
				String result = httpUtil.requestByPostEncode(paramName,
						paramValue, urlPath);

				// A plain substring test decides whether to parse JSON at all; a reply without
				// "status" goes straight to the user as a toast.
				if (result.contains("status")) {
					try {
						JSONObject json = new JSONObject(result);
						String status = json.getString("status");
						// RIGHT and ISEXSIT both count as joined, so a user who is already a
						// member goes on to the chat room join as well.
						if (status.equals("RIGHT") || status.equals("ISEXSIT")) {
							// 当用户加入成功或者已经加入了，可以发送信息
							mHandler.sendEmptyMessage(CommomConstant.HTTP_RESULT_RIGHT);

						} else {
							// 用户没加入成功，提示用户加入失败
							Message msg = mHandler.obtainMessage();
							msg.obj = status;
							msg.what = CommomConstant.HTTP_RESULT_NO_RIGHT;
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						// A parse failure only prints the stack trace, so no message is sent and
						// the user sees no response.
						e.printStackTrace();
					}
				} else {
					Message msg = mHandler.obtainMessage();
					msg.what = CommomConstant.HTTP_RESULT_NO_STATUS;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};
		}.start();
	}

	/**
	 * 加入聊天室
	 */
	private void joinEMChatRoom() {

		// The loading dialog is dismissed in both callbacks below.
		final Dialog pd = CommonDialog.LoadingDialogWithLogo(this);

		pd.show();
		EMClient.getInstance().chatroomManager()
				.joinChatRoom(group_id, new EMValueCallBack<EMChatRoom>() {

					@Override
					public void onSuccess(EMChatRoom value) {
						// The callback is not assumed to run on the main thread, so all dialog and
						// database work is posted with runOnUiThread.
						runOnUiThread(new Runnable() {
							public void run() {
								pd.dismiss();

								MessageDialog dialog = new MessageDialog(
										ExpertShareContentActivity.this);
								dialog.setDialogMessage("退出软件将不会保存聊天室的会话记录喔");
								dialog.setDialogTitle("提示");
								dialog.setDialogPosClick(new MessageDialog.onDialogBtnPosClick() {
									@Override
									public void onClick() {
										Intent intent = new Intent(
												ExpertShareContentActivity.this,
												ChatActivity.class);
										// Chat type 3 and the group id tell ChatActivity which
										// room to open.
										intent.putExtra("chatType", 3);
										intent.putExtra("group_id", group_id);
										intent.putExtra("title", title);
										startActivity(intent);
									}
								});
								dialog.showDialog();
								// 将聊天室的名称和头像作为昵称头像保存
								dao = new NickAvatarDao(
										ExpertShareContentActivity.this);
								NickAvatar nick_avatar = new NickAvatar();
								nick_avatar.setUserNickname(title);
								nick_avatar.setUserNo(group_id);
								nick_avatar.setUserAvatar(title_image_url);
								dao.saveNickAvatar(nick_avatar);
							}
						});
					}

					@Override
					public void onError(int error, final String errorMsg) {
						runOnUiThread(new Runnable() {
							public void run() {
								pd.dismiss();
								ToastUtil.showShort(
										ExpertShareContentActivity.this,
										errorMsg);
							}
						});

					}
				});
	}

	// -----------------------onResume,onPause监听事件和分享结果回调------------------------
	@Override
	protected void onResume() {
		// The same page name is used in onResume and onPause, so every page start is paired with a
		// page end.
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
		super.onResume();

	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/** SSO授权结果回调 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Hands SSO authorisation results to the share controller's handler for this request code,
		// if the share object exists and has one.
		UMSsoHandler ssoHandler = null;
		if (share != null) {
			ssoHandler = share.getController().getConfig()
					.getSsoHandler(requestCode);
		}
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	// -----------------------WebView点击事件------------------------
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only http and https links load in this WebView.
			if (isWebUrl(url)) {
				webView.loadUrl(url);
			}

			// Returning true means the WebView never handles the navigation itself, so links with
			// other schemes are dropped.
			return true;
		}
	}
}
