/*
 * Shows a certification web page in a WebView and copies the result the page reports back into the
 * app's user state. onCreate sets up the WebView first, then GetEduSystemURLTask posts user_no,
 * school_sn and school_district to the server and loads the string it returns as a URL, also
 * keeping that string in its static webUrl. When that page finishes loading, onPageFinished
 * encrypts a JSON of user_no, school_sn and is_cert with the application key and passes the result
 * to the page's getCertificateParam function. The page answers by navigating to a URL containing
 * certificateResultJson, which shouldOverrideUrlLoading decodes into UserInfo and shared
 * preferences before closing the activity.
 */
package com.renvarel.piaoshu.manage.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.domain.UserInfo;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.EncodeAndDecodeUtil;
import com.renvarel.piaoshu.common.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生认证界面
 */
public class CertificateWebActivity extends BaseActivity {
	public static final String TAG = "CertificateWebActivity";
	private WebView webView_content;
	private String webUrl = "";
	/**
	 * Created in onCreate before getEduSystemUrl reads school_sn and school_district from it.
	 */
	private UserInfoSharedPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_certificate_web);
		preferences = new UserInfoSharedPreferences(this);
		setTitle("认证");
		// initWebView must run first: it assigns webView_content, which getEduSystemUrl hands to
		// the task, and it installs the clients before the first load.
		initWebView();
		getEduSystemUrl();

	}

	@SuppressLint("JavascriptInterface")
	private void getEduSystemUrl() {
		// Both preference reads below fall back to "" when the key has never been written.
		String user_no = HXSDKHelper.getInstance().getHXId();
		String school_sn = preferences.getUserInfoFromLocalPreference("jdkaHFDe25", "");
		String school_district = preferences.getUserInfoFromLocalPreference("mDLoTeiZHz","");
		// Arguments go in the order doInBackground reads them: params[0] user_no, params[1]
		// school_sn, params[2] school_district.
		new GetEduSystemURLTask(this, webView_content).execute(user_no,school_sn,school_district);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWebView() {
		webView_content = (WebView) findViewById(R.id.webView_content);
		webView_content.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("certificateResultJson")) {
					// Everything after the first occurrence of the marker is the payload; for
					// example "x?certificateResultJson%7B%7D" gives "%7B%7D", which URLDecoder
					// turns into "{}".
					String json = url.substring(url.indexOf("certificateResultJson") + "certificateResultJson".length());
					try {
						json = URLDecoder.decode(json, "UTF-8");
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(json);
							if (jsonObject != null) {
								// getString throws JSONException for a missing key, and all twelve
								// fields are read before anything is written, so a payload lacking
								// any field changes nothing and leaves the page open; a status
								// other than RIGHT is ignored the same way.
								String status = jsonObject.getString("status");
								if ("RIGHT".equals(status)) {// 验证成功
									String user_no = jsonObject.getString("user_no");// 用户号码
									String gender = jsonObject.getString("gender");// 性别
									String user_avatar = jsonObject.getString("user_avatar");// 用户头像
									String user_nickname = jsonObject.getString("user_nickname");// 用户昵称
									String school_sn = jsonObject.getString("school_sn");// 学校sn
									String institute = jsonObject.getString("institute");// 学院
									String major = jsonObject.getString("major");// 专业
									String grade = jsonObject.getString("grade");// 年级（
																					// 入学年份）
									String dormitory = jsonObject.getString("dormitory");// 寝室号
									String stu_no = jsonObject.getString("stu_no");// 学号
									String stu_psw = jsonObject.getString("stu_psw");// 教务系统密码
									String user_class = jsonObject.getString("user_class");//班级

									// Updates the UserInfo held by the application object, so
									// other screens see the change; user_avatar has no setter here
									// and goes only into preferences.
									UserInfo userInfo = PiaoshuApplication.getInstance().getUserInfo();
									userInfo.setUserNo(user_no);
									userInfo.setGender(gender);
									userInfo.setNickName(user_nickname);
									userInfo.setSchoolSn(school_sn);
									userInfo.setInstitute(institute);
									userInfo.setMajor(major);
									userInfo.setGrade(grade);
									userInfo.setDormitory(dormitory);
									userInfo.setUserClass(user_class);
									userInfo.setIsVerificated("1");
									userInfo.setSchoolNo(stu_no);
									userInfo.setLoginSn(stu_psw);

									// Persists the same values, including school_sn under the key
									// that getEduSystemUrl and onPageFinished read, so the next
									// run sends the new school_sn.
									UserInfoSharedPreferences userInfoSharedPreferences = new UserInfoSharedPreferences(CertificateWebActivity.this);
									userInfoSharedPreferences.putUserInfoToLocalPreference("tHMqevmHrb", stu_no);
									userInfoSharedPreferences.putUserInfoToLocalPreference("rstGtZ1BjK", stu_psw);
									userInfoSharedPreferences.putUserInfoToLocalPreference("s0GF8NNFYp", "1");
									userInfoSharedPreferences.putUserInfoToLocalPreference("21F76EoHv5tKWSMW", user_no);
									userInfoSharedPreferences.putUserInfoToLocalPreference("Pu0H5z3tkf",gender);
									userInfoSharedPreferences.putUserInfoToLocalPreference("Z75eK3Adpm",user_nickname);
									userInfoSharedPreferences.putUserInfoToLocalPreference("jdkaHFDe25",school_sn);
									userInfoSharedPreferences.putUserInfoToLocalPreference("ikuoDLy5mD",institute);
									userInfoSharedPreferences.putUserInfoToLocalPreference("ZOyHB23yWD",major);
									userInfoSharedPreferences.putUserInfoToLocalPreference("TQOOEmxgn7",grade);
									userInfoSharedPreferences.putUserInfoToLocalPreference("eshfghyirt",dormitory);
									userInfoSharedPreferences.putUserInfoToLocalPreference("fg4dhfgj96r",user_avatar);
									userInfoSharedPreferences.putUserInfoToLocalPreference("Tgfsgrgn7",user_class);
									
									// The activity closes only after both the in-memory and the
									// stored copies are updated.
									finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				} else if (url.contains("quitkeyboard")) {
					// A navigation containing quitkeyboard is a signal from the page to hide the
					// soft keyboard; that URL is not loaded.
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(webView_content.getWindowToken(), 0);
				} else {
					webView_content.loadUrl(url);
				}
				return true;
			};
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Only the exact string stored by onPostExecute triggers the handoff, so pages
				// reached through later links do not receive the parameters again.
				if (url.equals(GetEduSystemURLTask.webUrl)) {
					// 发送3个参数   user_no  school_sn  is_cert
					String user_no = HXSDKHelper.getInstance().getHXId();
					String school_sn = new UserInfoSharedPreferences(CertificateWebActivity.this).getUserInfoFromLocalPreference("jdkaHFDe25", "");
					String is_cert = "1";
					Log.d(TAG, is_cert);
					// Names and values are paired by index; each value is URL-encoded before going
					// into the JSON, so a space in school_sn becomes "+".
					String[] params_names = {"user_no","school_sn","is_cert"};
					String[] params_value = {user_no,school_sn,is_cert};
					JSONObject jsonObjSend = new JSONObject();
					for (int i = 0; i < params_names.length; i++) {
						try {
							jsonObjSend.put(params_names[i], URLEncoder.encode(params_value[i], "UTF-8"));
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					String strencrept = jsonObjSend.toString();
					// The JSON text is encrypted with the key held by the application object and
					// passed as a single string argument to the page's getCertificateParam.
					String key = PiaoshuApplication.getInstance().getKey();
					String out = new EncodeAndDecodeUtil().encryptToHex(key, strencrept);
					Log.d(TAG, out);
					webView_content.loadUrl("javascript:getCertificateParam('"+out+"')");
					
				}
			}
		});
		webView_content.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			};
		});
		WebSettings webSetSettings = webView_content.getSettings();
        // JavaScript is needed both by the page and by the javascript: call made in
        // onPageFinished.
        webSetSettings.setJavaScriptEnabled(true);
        webSetSettings.setDomStorageEnabled(true);// H5本地存储
        webSetSettings.setDatabaseEnabled(true);//使用数据库
        webSetSettings.setLoadWithOverviewMode(true);
		
        webSetSettings.setUseWideViewPort(true);
		
		// 1024 * 1024 * 8 is 8,388,608 bytes.
		webSetSettings.setAppCacheMaxSize(1024 * 1024 * 8);// 支持缓存
		webSetSettings.setAllowFileAccess(true);// 设置可以支持本地文件
		webSetSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webSetSettings.setBuiltInZoomControls(true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history; only when there is none does it fall to
		// BaseActivity's handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView_content.canGoBack()) {
			webView_content.goBack(); 
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Static nested task holding the context and WebView it was given; doInBackground builds the
	 * request and onPostExecute loads whatever string the request returned.
	 */
	private static class GetEduSystemURLTask extends AsyncTask<String, String, String>{
		private Context context;
		/**
		 * Static so the WebViewClient in initWebView can compare against it without a task
		 * instance; it keeps the last returned value across tasks.
		 */
		private static String webUrl;
		private String user_no;
		private String school_sn;
		private String school_district;
		private WebView webView;
		
		public GetEduSystemURLTask(Context context,WebView webView) {
			super();
			this.context = context;
			this.webView = webView;
		}

		@Override
		protected String doInBackground(String... params) {
			user_no = params[0];
			school_sn = params[1];
			school_district = params[2];
			String[] param_name = {"user_no","school_sn","school_district"};
			String[] param_values = {user_no,school_sn,school_district};
			// The returned string is not checked; onPostExecute uses all of it as the URL.
			return new HttpUtil().requestByPost(param_name, param_values, "http://campus-app.example/app1/index.php/teachmanage_c/getTeachCertificate");
		}

		@Override
		protected void onPostExecute(String str) {
			super.onPostExecute(str);
			// Set before loadUrl so onPageFinished can match the page when it finishes.
			webUrl = str;
			webView.loadUrl(str);
		}
		
	}
	
}
