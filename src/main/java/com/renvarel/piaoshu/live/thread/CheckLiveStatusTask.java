/*
 * Queries the current state of a live room for a user, reports it to a listener and shows a short
 * toast on server failure. The caller passes user_no and ls_id. onPostExecute sends status RIGHT
 * to onLiveStatus and FULL to onLiveFullPeople. ERROR and unreadable replies produce a toast, and
 * any other status is ignored.
 */
package com.renvarel.piaoshu.live.thread;

import android.content.Context;

import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查直播间状态的异步任务
 */
public class CheckLiveStatusTask extends AsyncTask<String, String, String> {
    private Context                     context;
    private OnCheckLiveStatusListenner liveStatusListenner;

    public CheckLiveStatusTask(Context context, OnCheckLiveStatusListenner liveStatusListenner){
        this.context = context;
        this.liveStatusListenner = liveStatusListenner;
    }

    /** 执行耗时工作之前的准备工作 */
    @Override
    protected void onPreExecute() { super.onPreExecute(); }

    /** 执行耗时工作 */
    @Override
    protected String doInBackground(String... params) {
        String user_no = params[0];
        String ls_id = params[1];
        String resultData = "";
        String httpURL = "http://app.example/api/index.php/liveshare_c/liveshare_chkStatus";
        HttpUtil httpUtil = new HttpUtil();
        resultData = httpUtil.requestByPostEncode(
                new String[] { "user_no","ls_id"},
                new String[] { user_no,ls_id},httpURL);
        return resultData;
    }

    /** 执行完成，返回结果 */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // An empty reply, or one without the word status, is treated as a server error before any
        // JSON parsing.
        if( "".equals(result) || result.indexOf("status") == -1){
            ToastUtil.showShort(context,"服务器错误");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            if("RIGHT".equals(jsonObject.getString("status"))){
                if(liveStatusListenner != null){
                    // is_notalk is read only when ls_status is 2, and other statuses pass 0. A
                    // missing is_notalk field therefore fails the parse only for status 2.
                    int ls_status = jsonObject.getInt("ls_status");
                    int is_no_talk = 0;
                    if(ls_status == 2){
                        is_no_talk = jsonObject.getInt("is_notalk");
                    }
                    liveStatusListenner.onLiveStatus(ls_status, is_no_talk);
                }
            }else if("FULL".equals(jsonObject.getString("status"))){
               // This branch calls the listener without a null check, so a FULL reply needs a
               // listener that is not null.
               liveStatusListenner.onLiveFullPeople();
            }else if("ERROR".equals(jsonObject.getString("status"))){
                ToastUtil.showShort(context,"服务器错误");
            }
        } catch (JSONException e) {
            ToastUtil.showShort(context,"服务器错误");
        }
    }

    public interface OnCheckLiveStatusListenner{
        public void onLiveStatus(int ls_status, int is_no_talk);
        public void onLiveFullPeople();
    }
}
