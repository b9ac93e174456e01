/*
 * Shows the rank-rules page from the server in a WebView with JavaScript and DOM storage enabled
 * and file access disabled. MyWebViewClient reports every URL as handled, so http and https links
 * reload in the same WebView and links with any other scheme are dropped.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.umeng.analytics.MobclickAgent;

public class UserRankExplainActivity extends com.renvarel.piaoshu.common.BaseActivity {
	private WebView webView;
	private TextView titleTv;
	private Context mContext;
	private Dialog dl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_webview);
		setTitle("等级详情");
		initWebView();
	}

	private void initWebView() {
		webView = (WebView) findViewById(R.id.wv_content);
		
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true); // 保存localStorage数据
		settings.setDatabaseEnabled(true);
		settings.setAppCacheMaxSize(1024 * 1024 * 8);
		settings.setAllowFileAccess(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// The URL is passed through HttpUtil.toServer before loading.
		webView.loadUrl(HttpUtil.toServer("http://books-server.example/api1/index.php/users_c/user_getRankExplain"));
		webView.setWebViewClient(new MyWebViewClient());
	}

	@Override
	protected void onResume() 
	{
		MobclickAgent.onPageStart("SplashScreen"); //统计启动页面
	    MobclickAgent.onResume(this);		
		super.onResume();
	}

	@Override
	protected void onPause() 
	{
		MobclickAgent.onPageEnd("SplashScreen");
	    MobclickAgent.onPause(this);
		super.onPause();
	}


	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView's own navigation; only web schemes are reloaded
			// here, so other schemes go nowhere.
			if (isWebScheme(url)) {
				webView.loadUrl(url);
			}
			return true;
		}

		private boolean isWebScheme(String url) {
			if (url == null) {
				return false;
			}
			// The scheme is compared case-insensitively; a null URL or one without a scheme gives
			// false.
			String scheme = Uri.parse(url).getScheme();
			return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
		}
	}	
}
