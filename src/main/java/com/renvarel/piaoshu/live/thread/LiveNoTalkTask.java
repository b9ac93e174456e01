/*
 * Sends a request to set the no-talk flag of a live share and alerts the user only when the server
 * reply is unexpected. The caller passes user_no, ls_id and is_notalk in that order. Nothing is
 * reported back to the caller.
 */
package com.renvarel.piaoshu.live.thread;

import android.content.Context;

import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveNoTalkTask extends AsyncTask<String, String, String> {
    private Context context;

    public LiveNoTalkTask(Context context){
        this.context = context;
    }

    /** 执行耗时工作之前的准备工作 */
    @Override
    protected void onPreExecute() { super.onPreExecute(); }

    /** 执行耗时工作 */
    @Override
    protected String doInBackground(String... params) {
        String user_no = params[0];
        String ls_id = params[1];
        // is_notalk is passed through as a string exactly as given.
        String is_notalk = params[2];
        return new HttpUtil().requestByPostEncode(
                new String[] { "user_no","ls_id","is_notalk"},
                new String[] { user_no,ls_id,is_notalk},"http://app.example/api/index.php/liveshare_c/liveshare_notalk");
    }

    /** 执行完成，返回结果 */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        //请求结果返回
        if (result != "" && result.indexOf("status") != -1) {
            //对返回的数据进行json格式解析
            try {
                JSONObject jsonObject = new JSONObject(result);
                // RIGHT and NOT_ALLOW are both accepted without notice. Any other status, or JSON
                // that cannot be parsed, shows a toast, while a reply without status shows
                // nothing.
                if (!"RIGHT".equals(jsonObject.getString("status")) && !"NOT_ALLOW".equals(jsonObject.getString("status"))) {
                    ToastUtil.showShort(context, "服务器异常");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showShort(context,"服务器异常");
            }
        }

    }
}
