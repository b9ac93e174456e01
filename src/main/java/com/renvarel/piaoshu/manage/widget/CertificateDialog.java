/*
 * Fetches a page address from a server and shows it in a dialog's WebView. showDialog gathers the
 * chat user id and two stored strings and hands them to GetCertificateURLTask. The task posts
 * them, loads the returned string into the shared WebView, and only then shows the dialog. Inside
 * the page, a navigation to a URL holding one of two marker substrings starts a native activity
 * and closes the dialog. Any other URL stays in the WebView.
 */
package com.renvarel.piaoshu.manage.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.manage.activity.CertificateByCardActivity;
import com.renvarel.piaoshu.manage.activity.CertificateWebActivity;

@Deprecated
public class CertificateDialog {

    private Context mContext;
    private Dialog mDialog;
    private WebView webView;
    private UserInfoSharedPreferences preferences;

    /**
     * The Dialog, preferences and WebView are all built here, so showDialog can be called right
     * after construction.
     */
    public CertificateDialog(Context context){
        mContext = context;
        mDialog = new Dialog(context, R.style.CertificateDialog);
        Window window = mDialog.getWindow();
        preferences = new UserInfoSharedPreferences(context);
        window.setWindowAnimations(R.style.Animation_Dialog);
        initView();
    }

    /**
     * The WebView reference is kept in a field because the task loads into it after the network
     * call returns.
     */
    private void initView(){
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_certificate, null, false);
        webView = (WebView) view.findViewById(R.id.wv_certificate);
        initWebView(webView);
        mDialog.setContentView(view);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(WebView webView){
        webView.setWebViewClient(new WebViewClient(){

            // A URL with either marker returns true, so the WebView does not navigate there; the
            // dialog is dismissed once the native screen is started.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = true;
                Log.e("CertificateDialog", "shouldOverrideUrlLoading: "+url );

                // Matching is by substring anywhere in the URL, so query strings or paths that
                // contain the marker also trigger it.
                if(url.contains("opentakephotocertificate")){
                    mContext.startActivity(new Intent(mContext, CertificateByCardActivity.class));
                    mDialog.dismiss();
                } else if (url.contains("openeducationalsystemcertificate")){
                    Intent intent = new Intent(mContext, CertificateWebActivity.class);
                    mContext.startActivity(intent);
                    mDialog.dismiss();
                } else {
                    // Any other URL is loaded here and false is returned, so the page stays inside
                    // this WebView.
                    webView.loadUrl(url);
                    result = false;
                }
                return result;
            }

        });

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // 1024*1024*8 sets the app cache limit to 8,388,608 bytes.
        settings.setAppCacheMaxSize(1024*1024*8);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }


    /**
     * Does not show the dialog itself; it appears only when the task's onPostExecute runs.
     */
    public void showDialog(){
        String user_no = HXSDKHelper.getInstance().getHXId();
        // Read under fixed keys; when nothing is stored, the default empty string is sent as the
        // value.
        String school_sn = preferences.getUserInfoFromLocalPreference("jdkaHFDe25", "");
        String school_district = preferences.getUserInfoFromLocalPreference("mDLoTeiZHz", "");
        new GetCertificateURLTask(mContext, webView, mDialog).execute(user_no, school_sn, school_district);
    }


    /*异步任务*/
    private static class GetCertificateURLTask extends com.renvarel.piaoshu.chatmain.video.util.AsyncTask<String, String, String>{
        private Context context;
        private String user_no;
        private String school_sn;
        private String school_district;
        private WebView webView;
        private Dialog dialog;

        /**
         * Holds the dialog's WebView and Dialog so the result can be applied when the request
         * finishes.
         */
        public GetCertificateURLTask(Context context, WebView webView, Dialog dialog){
            this.context = context;
            this.webView = webView;
            this.dialog = dialog;
        }

        /**
         * Expects exactly three params, in the order user_no, school_sn, school_district, as
         * showDialog passes them; fewer would throw ArrayIndexOutOfBoundsException.
         */
        @Override
        protected String doInBackground(String... params) {
            user_no = params[0];
            school_sn = params[1];
            school_district = params[2];

            // Names and values are paired by index, so both arrays must keep the same order.
            String[] paramName = {"user_no", "school_sn", "school_district"};
            String[] paramValue = {user_no, school_sn, school_district};

            HttpUtil util = new HttpUtil();
            return util.requestByPost(paramName, paramValue,
                    "http://service.example/app1/index.php/teachmanage_c/getCertificateHome");
        }

        /**
         * The whole response string is used as the page address, and the dialog is shown right
         * after the load starts.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            webView.loadUrl(s);
            dialog.show();

        }

    }
}
