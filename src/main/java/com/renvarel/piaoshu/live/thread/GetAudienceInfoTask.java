/*
 * Fetches the detail record of another user as seen by user_no and passes either the raw reply or
 * the server's error detail to an optional listener. Attach the listener with setTaskListenner
 * before execute. Without a listener, RIGHT and ERROR replies are dropped without notice, while
 * empty, status-less or malformed replies still show a toast.
 */
package com.renvarel.piaoshu.live.thread;

import android.content.Context;

import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAudienceInfoTask extends AsyncTask<String, String, String> {
    private Context context;
    private OnTaskReturn listenner;

    public GetAudienceInfoTask(Context context) {
        this.context 		= context;
    }

    /** 执行耗时工作之前的准备工作 */
    @Override
    protected void onPreExecute() { super.onPreExecute(); }

    /**	doInBackground(Params... params)
     * 	后台执行，比较耗时的操作都可以放在这里。注意这里不能直接操作UI。此方法在后台线程执行，完成任务的主要工作，通常需要较长的时间。
     * 	在执行过程中可以调用	publishProgress(Progress... values)来更新进度信息。
     */
    @Override
    protected String doInBackground(String[] params) {
        // params[0] is the requesting user and params[1] the other user; they are posted as
        // user_no and other_user_no.
        String user_no = params[0];
        String other_no = params[1];

        String resultData = "";
        String httpURL = "http://app.example/api/index.php/users_c/user_getinfodetail";

        HttpUtil httpUtil = new HttpUtil();
        resultData = httpUtil.requestByPostEncode(
                new String[] { "user_no","other_user_no"},
                new String[] { user_no,other_no},httpURL);

        return resultData;
    }

    /**	onPostExecute(Result result)
     * 	相当于Handler 处理UI的方式，在这里面可以使用在doInBackground 得到的结果处理操作UI。
     * 	此方法在主线程执行，任务执行的结果作为此方法的参数返回
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        //请求结果返回
        if( "".equals(result) || result.indexOf("status") == -1){
            ToastUtil.showShort(context, "服务器错误");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);

            // Any status other than RIGHT or ERROR produces neither a callback nor a toast.
            if("RIGHT".equals(jsonObject.getString("status"))){
                if(listenner != null){
                    // The whole unparsed JSON string is handed over, so the receiver does its own
                    // field parsing.
                    listenner.onTaskRight(result);
                }
            }else if("ERROR".equals(jsonObject.getString("status"))){
                if(listenner != null){
                    // An ERROR reply without a detail field throws here and falls into the catch,
                    // which shows the toast instead.
                    listenner.onTaskError(jsonObject.getString("detail"));
                }
            }
        } catch (JSONException e) {
            ToastUtil.showShort(context, "服务器错误");

        }
    }
    public void setTaskListenner(OnTaskReturn listenner){
        this.listenner = listenner;
    }

    public interface OnTaskReturn{
        public void onTaskRight(String result);
        public void onTaskError(String detail);
    }
}
