/*
 * A deprecated activity that shows a login web page in a WebView in place of the native form.
 * onCreate sets the layout, reads the shared UserInfo, and then configures the WebView and loads
 * the page.
 */
package com.renvarel.piaoshu.common;

import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.renvarel.piaoshu.PiaoshuApplication;
import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.domain.UserInfo;

@Deprecated
public class LoginTeachManageWeb extends BaseActivity{
    private static String TAG="LoginTechManageWeb";
    /**
     * Bound by annotation and also assigned with findViewById in intiWebView.
     */
    @BindView(R.id.webView_login)WebView mWebViewLogin;
    private String URL="http://app.example/weixin/application/views/certificate/views/loginWithVerification.html";
    private UserInfo mUserInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_login_web);
        mUserInfo = PiaoshuApplication.getInstance().getUserInfo();
        intiWebView();
    }
    private void intiWebView(){
       mWebViewLogin=(WebView)findViewById(R.id.webView_login);
        mWebViewLogin.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i(TAG, "process url click");
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG,"url Loading finish");
            }
            @Override
            public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
                // Cancelling makes the WebView stop loading any page whose certificate check
                // fails.
                handler.cancel();
            }
        });
        mWebViewLogin.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view,String url,String message,JsResult result){
                // Defers to the default alert handling.
                return super.onJsAlert(view,url,message,result);
            }
        });
        WebSettings mSettings = mWebViewLogin.getSettings();
        // The page's scripts can run and use DOM storage and databases.
        mSettings.setJavaScriptEnabled(true);
        mSettings.setDomStorageEnabled(true);
        mSettings.setDatabaseEnabled(true);
        mSettings.setLoadWithOverviewMode(true);
        mSettings.setUseWideViewPort(true);
        // The cache limit is 1024*1024*8 = 8,388,608 bytes, which is 8 MB.
        mSettings.setAppCacheMaxSize(1024*1024*8);
        mSettings.setAllowFileAccess(true);
        mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mSettings.setBuiltInZoomControls(true);
        mWebViewLogin.loadUrl(URL);
    }
}
