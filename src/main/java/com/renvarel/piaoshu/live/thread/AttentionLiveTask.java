/*
 * Posts a change to a user's attention setting for a live share and turns the server reply into
 * one of two callbacks. The caller passes user_no, ls_id and attention_type to execute in that
 * order. doInBackground sends them as form fields. onPostExecute then calls onSuccess only for
 * status RIGHT and onfailed for anything else.
 */
package com.renvarel.piaoshu.live.thread;

import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AttentionLiveTask extends AsyncTask<String,String,String> {
    private OnTaskReturn reply;

    public AttentionLiveTask(OnTaskReturn reply){
        this.reply = reply;
    }

    /** 执行耗时工作之前的准备工作 */
    @Override
    protected void onPreExecute() { super.onPreExecute(); }

    /** 执行耗时工作 */
    @Override
    protected String doInBackground(String... params) {
        // params must hold at least three values; with fewer, indexing throws
        // ArrayIndexOutOfBoundsException on the background thread.
        String user_no = params[0];
        String ls_id = params[1];
        String attention_type = params[2];
        return new HttpUtil().requestByPostEncode(
                new String[]{"user_no","ls_id","attention_type"},
                new String[]{user_no,ls_id,attention_type}, "http://app.example/api/index.php/liveshare_c/liveshare_attention");
    }

    /** 执行完成，返回结果 */
    @Override
    protected void onPostExecute(String result) {
        // A reply without the text status is not parsed and counts as a failure, and so do
        // malformed JSON and any status other than RIGHT.
        if(result.contains("status")){
            try {
                String status = new JSONObject(result).getString("status");
                if(status.equals("RIGHT")){
                    reply.onSuccess();
                }else if(status.equals("ERROR")){
                    reply.onfailed();
                }else{
                    reply.onfailed();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                reply.onfailed();
            }
        }else{
            reply.onfailed();
        }

        super.onPostExecute(result);
    }

    public interface OnTaskReturn{
        public void onSuccess();
        public void onfailed();
    }
}
