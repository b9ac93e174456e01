/*
 * Ends or summarizes a live share and opens the closing screen with its figures. isAnchor, fixed
 * at construction, picks the endpoint in doInBackground. onPostExecute copies five reply fields
 * into an Intent for LiveOverActivity, starts it and finishes the current Activity. ERROR or
 * malformed replies show a toast instead.
 */
package com.renvarel.piaoshu.live.thread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.live.activity.LiveOverActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveOverTask extends AsyncTask<String, String, String> {
    private Context context;
    private boolean isAnchor;
    public LiveOverTask(Context context,boolean isAnchor){
        this.context = context;
        this.isAnchor = isAnchor;
    }

    /** 执行耗时工作之前的准备工作 */
    @Override
    protected void onPreExecute() { super.onPreExecute(); }

    /** 执行耗时工作 */
    @Override
    protected String doInBackground(String... params) {
        // Expects user_no then ls_id; both endpoints take the same two fields.
        String user_no = params[0];
        String ls_id = params[1];
        //如果用户是主播就使用后台的over接口，如果是观众就使用获取本次直播数据的接口
        String url;
        if(isAnchor){
            url = "http://app.example/api/index.php/liveshare_c/liveshare_over";
        }else{
            url = "http://app.example/api/index.php/liveshare_c/liveshare_getOverData";
        }
        return new HttpUtil().requestByPostEncode(
                new String[] { "user_no","ls_id"},
                new String[] { user_no,ls_id},url);
    }

    /** 执行完成，返回结果 **/
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        //对返回的数据进行json格式解析
        if(result != "" && result.indexOf("status") != -1){
            //对返回的数据进行json格式解析
            try {
                JSONObject jsonObj = new JSONObject(result);
                if("RIGHT".equals(jsonObj.getString("status"))){
                    // All five fields are read while the Intent is built, so a missing one throws
                    // before startActivity and only the toast appears.
                    Intent intent = new Intent(context,LiveOverActivity.class);
                    intent.putExtra("live_anchor_id",jsonObj.getString("user_no"));
                    intent.putExtra("live_anchor_name",jsonObj.getString("user_name"));
                    intent.putExtra("live_anchor_avatar",jsonObj.getString("user_avatar"));
                    intent.putExtra("live_duration",jsonObj.getString("time_length"));
                    intent.putExtra("live_audience_num",jsonObj.getString("see_num"));
                    // The context must be an Activity, because it is cast for finish after the new
                    // screen starts. Any status other than RIGHT or ERROR does nothing.
                    context.startActivity(intent);
                    ((Activity)context).finish();
                }else if("ERROR".equals(jsonObj.getString("status"))){
                    ToastUtil.showShort(context,"服务器出错");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showShort(context,"服务器出错");
            }
        }

    }
}
