/*
 * Asks the server whether user_no may start a live share and, when it may, hands the stream and
 * share details to the caller. The single param goes out as a form field in doInBackground.
 * onPostExecute parses the reply and calls exactly one of hasPermission, noPermission or error.
 */
package com.renvarel.piaoshu.live.thread;

import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckLivePermissionTask extends AsyncTask<String,String,String> {
    private OnTaskReturn reply;

    public CheckLivePermissionTask(OnTaskReturn reply){
        this.reply = reply;
    }

    /** 执行耗时工作之前的准备工作 */
    @Override
    protected void onPreExecute() { super.onPreExecute(); }

    /** 执行耗时工作 */
    @Override
    protected String doInBackground(String... params) {
        String user_no = params[0];
        return new HttpUtil().requestByPostEncode(
                new String[]{"user_no"},
                new String[]{user_no}, "http://app.example/api/index.php/liveshare_c/liveshare_chkAuthority");
    }

    /** 执行完成，返回结果 */
    @Override
    protected void onPostExecute(String result) {
        // A reply lacking status, malformed JSON, and any status other than RIGHT or NOT_ALLOW all
        // end in error().
        if(result.contains("status")) {
            try {
                JSONObject resultJson = new JSONObject(result);
                String status = resultJson.getString("status");
                if (status.equals("RIGHT")) {
                    // All six fields are read before the callback runs; if any one is missing,
                    // getString throws and the catch calls error() instead of hasPermission.
                    String pushflow_url = resultJson.getString("pushflow_url");
                    String chatroom_id = resultJson.getString("chatroom_id");
                    String ls_id = resultJson.getString("ls_id");
                    String share_url = resultJson.getString("share_url");
                    String live_title = resultJson.getString("live_title");
                    String title_imgurl = resultJson.getString("title_imgurl");
                    // Argument order matters here: live_title and title_imgurl fill the parameters
                    // named share_title and share_img.
                    reply.hasPermission(pushflow_url,chatroom_id,ls_id,share_url,live_title,title_imgurl);
                } else if (status.equals("NOT_ALLOW")) {
                    reply.noPermission();
                } else {
                    reply.error();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                reply.error();
            }
        } else {
            reply.error();
        }

        super.onPostExecute(result);
    }

    public interface OnTaskReturn{
        public void hasPermission(String pushflow_url,String chatroom_id,String ls_id,String share_url,String share_title,String share_img);
        public void noPermission();
        public void error();
    }
}
