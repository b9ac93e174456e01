/*
 * Shows one help article: the title comes from the topic_title extra, falling back to 使用帮助, and
 * the page from the url extra, loaded in a WebView with JavaScript and DOM storage on.
 */
package com.renvarel.piaoshu.manage.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.BaseActivity;

/**
 * 使用帮助的一篇内容：标题为topic_title，网页为url（position为该帮助的ug_id）
 */
public class UsingTipsDetailActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_using_tips_detail);

		String title = getIntent().getStringExtra("topic_title");
		setTitle(title != null ? title : "使用帮助");

		webView = (WebView) findViewById(R.id.webView_tips);
		// Loading the link here and returning true keeps every followed link inside this WebView
		// instead of handing it to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);

		String url = getIntent().getStringExtra("url");
		// Without a url extra the WebView is left blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
