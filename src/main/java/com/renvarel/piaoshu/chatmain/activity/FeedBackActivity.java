/*
 * Runs a feedback screen on a plain Activity with its own action bar: the left text item submits
 * and the back item calls onBackPressed. Non-blank input starts UploadFeedbackAsyncTask, which
 * shows a shared progress dialog and posts the user number, a value from Util.get20RandomDigital
 * and the trimmed text. The task maps the reply to success or fail, then onPostExecute dismisses
 * the dialog, toasts the outcome and clears the box on success.
 */
package com.renvarel.piaoshu.chatmain.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvarel.piaoshu.R;
import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.CommonDialog;
import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.common.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends Activity implements View.OnClickListener {
    private EditText mFeedBackEt;
    /**
     * Created lazily by the first upload and reused by later ones.
     */
    private Dialog mdl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initView();
    }

    private void initView() {
        TextView titleTv = (TextView) findViewById(R.id.action_bar_title);
        titleTv.setText("反馈建议");
        TextView leftTv = (TextView) findViewById(R.id.action_bar_left_tv);
        mFeedBackEt = (EditText) findViewById(R.id.feed_back_et);
        leftTv.setText("提交");
        leftTv.setOnClickListener(this);
        findViewById(R.id.action_bar_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_back:
                onBackPressed();
                break;
            case R.id.action_bar_left_tv:
                String content = mFeedBackEt.getText().toString().trim();
                // The input is trimmed before this check, so whitespace-only input is refused and
                // no task starts.
                if (content.isEmpty()) {
                    ToastUtil.showShort(this, "请填写建议再提交");
                    break;
                }
                new UploadFeedbackAsyncTask().execute();
                break;
        }
    }

    /**
     * AsyncTask here is the project's own class from chatmain.video.util, not
     * android.os.AsyncTask.
     */
    class UploadFeedbackAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mdl == null) {
                mdl = CommonDialog.ProgressDialog(FeedBackActivity.this);
            }
            mdl.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String userNo = new UserInfoSharedPreferences(FeedBackActivity.this).getUserInfoFromLocalPreference("21F76EoHv5tKWSMW", "");
            // us_sn is derived from the same userNo that is sent as user_no.
            String result = new HttpUtil().requestByPostEncode(new String[]{
                    "user_no",
                    "us_sn",
                    "content"
            }, new String[]{
                    userNo,
                    Util.get20RandomDigital(userNo),
                    mFeedBackEt.getText().toString().trim()
            }, "http://bookdrift.example/app/index.php/online_service_c/online_sendSuggest");

            // Only a reply that contains status and parses with status RIGHT yields success. A
            // missing key, a JSON error or any other status falls through to fail.
            if(result.contains("status")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if("RIGHT".equals(jsonObject.getString("status"))) {
                        return "success";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return "fail";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog instance shown in onPreExecute is dismissed here, before the toast.
            if (mdl != null && mdl.isShowing()) {
                mdl.dismiss();
            }
            if("success".equals(s)){
                ToastUtil.showShort(FeedBackActivity.this, "提交反馈成功");
                // The box is cleared only on success, so a failed submission keeps the text for
                // another try.
                mFeedBackEt.setText("");
            } else{
                ToastUtil.showShort(FeedBackActivity.this, "提交反馈失败");
            }

        }
    }
}
