/*
 * Opens a page in an embedded WebView, with the page title and URL taken from the launching
 * Intent's extras. The URL is passed through HttpUtil.toServer before it is loaded. Later links
 * open inside the same view, and the view's settings turn on JavaScript, DOM storage, databases, a
 * cache-first mode, fit-to-width layout and zoom controls.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.BaseActivity;
import com.renvarel.piaoshu.common.util.HttpUtil;

public class WebViewActivity extends BaseActivity{
	
	private WebView webView_content;
	private String msg_content_url;
	/**
	 * TITLE: 页面标题
	 * <p/>
	 * CONTENT: 要加载的网址
	 * <p/>
	 * TYPE: 页面类型
	 */
	public static final String WEBVIEW_TITLE = "title";
	public static final String WEBVIEW_CONTENT = "content";
	public static final String WEBVIEW_TYPE = "type";
	
	
	private String title;
	
	private String type = "";
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_web_view);
		// The title comes from the WEBVIEW_TITLE extra. If the Intent has no such extra, the fixed
		// fallback title is shown instead.
		title = getIntent().getStringExtra(WEBVIEW_TITLE);
		if (title != null)
			setTitle(title);
		else
			setTitle("活动");
		msg_content_url = getIntent().getStringExtra(WEBVIEW_CONTENT);
		initWebView();
	}
	@SuppressWarnings("deprecation")
	private void initWebView() {
		webView_content = (WebView) findViewById(R.id.webView_content);
		webView_content.loadUrl(HttpUtil.toServer(msg_content_url));
		// 链接在当前WebView中打开
		webView_content.setWebViewClient(new WebViewClient() {  
		    @Override  
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		    	// Loading the URL here and returning true keeps every followed link inside this
		    	// WebView, so no other app is asked to handle it.
		    	webView_content.loadUrl(url);
		    	return true;
		    }  
		});
		WebSettings settings = webView_content.getSettings();
		
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		
		// With LOAD_CACHE_ELSE_NETWORK, a cached copy is used even when it has expired; the
		// network is used only when nothing is cached.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		// Together with setUseWideViewPort, this zooms the page out so its full width fits the
		// screen.
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		
		// 8 * 1024 * 1024 bytes is an 8 MiB application-cache limit.
		settings.setAppCacheMaxSize(8 * 1024 * 1024);
		settings.setAllowFileAccess(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		settings.setBuiltInZoomControls(true);
	}

	
	
}
