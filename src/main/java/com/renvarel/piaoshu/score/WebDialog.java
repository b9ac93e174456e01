/*
 * Builds a Dialog holding a WebView and a close icon; on each show it loads one fixed login page.
 * The page may run JavaScript, but its WebViewClient cancels every navigation the page itself
 * starts, so only the address loaded by show is displayed. Tapping the close icon dismisses the
 * dialog.
 */
package com.renvarel.piaoshu.score;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.common.domain.UserInfo;

@Deprecated
public class WebDialog {

    private Context mContext;
    private Dialog mDialog;
    private UserInfo mUserInfo;

    private WebView mWebView;
    private ImageView mCloseImgView;

    /**
     * Everything is built in the constructor, so show can be called immediately afterwards.
     */
    public WebDialog(Context context){
        mContext = context;
        mDialog = new Dialog(mContext,R.style.MAlertDialog);
        Window window = mDialog.getWindow();
        window.setWindowAnimations(R.style.Animation_Dialog);
        initView();
    }

    /**
     * The content view is set before the settings and listeners, which all act on views from the
     * same inflated layout.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView(){
        View dialog_view = LayoutInflater.from(mContext).inflate(R.layout.dialog_login_tech_manage_web, null, false);
        mWebView = (WebView) dialog_view.findViewById(R.id.webView);
        mCloseImgView = (ImageView) dialog_view.findViewById(R.id.close_view);

        mDialog.setContentView(dialog_view);
        WebSettings mWebSetting = mWebView.getSettings();
        mWebSetting.setJavaScriptEnabled(true);

        mWebSetting.setUseWideViewPort(true);
        mWebSetting.setLoadWithOverviewMode(true);

        mWebSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        mCloseImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            // Returning true for every URL blocks link clicks and redirects started by the page;
            // loadUrl calls made by show do not pass through here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });

    }


    /**
     * Reloads the page on every call, so reopening the dialog starts again from the login page.
     */
    public void show(){
        mWebView.loadUrl("http://service.example/appweixin/application/views/certificate/views/loginWithVerification.html");
        if(mDialog != null)
            mDialog.show();
    }

    private void saveUserInfo(){
    }


}
