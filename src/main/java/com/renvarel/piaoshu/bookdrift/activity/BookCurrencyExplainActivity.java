/*
 * Shows the book-currency explanation as a server web page on a portrait-locked screen, with
 * JavaScript and DOM and database storage turned on and local file access turned off. initWebView
 * sets up the WebView and loads the page. The nested client keeps later http and https navigation
 * inside the same WebView and drops every other scheme. onResume and onPause report page start and
 * end to the analytics SDK.
 */
package com.renvarel.piaoshu.bookdrift.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class BookCurrencyExplainActivity extends BaseActivity {
	private WebView webView;
	private TextView titleTv;
	private String title;
	private Dialog dl;
	private Context mContext;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_webview);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setTitle("书币详情");

		initWebView();

	}
	
	private void initWebView() {
		webView = (WebView) findViewById(R.id.wv_content);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true); // 设置javascript可用
		setting.setDomStorageEnabled(true); // 开启 DOM storage API 功能
		setting.setDatabaseEnabled(true); // 开启 database storage API 功能
		setting.setAppCacheMaxSize(1024 * 1024 * 8); // 设置缓冲大小（8M）
		setting.setAllowFileAccess(false); // 不允许访问本地文件
		setting.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);

		webView.loadUrl("http://bookdrift.example/api1/index.php/users_c/user_getCurrencyExplain");
		webView.setWebViewClient(new MyWebViewClient());
	}
	
	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isWebUrl(url)) {
				webView.loadUrl(url);
			}
			return true;
		}

		private boolean isWebUrl(String url) {
			if (url == null) {
				return false;
			}
			String scheme = Uri.parse(url).getScheme();
			return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
		}
	}
	
	/*
	 * 用于统计界面展示时间
	 */
	@Override
	protected void onResume() {
		// The page name passed to onPageStart here must match the one passed to onPageEnd in
		// onPause so the analytics SDK can pair them into a display time.
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面(页面名称可自定义)
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	/*
	 * 用于统计界面展示时间
	 */
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
