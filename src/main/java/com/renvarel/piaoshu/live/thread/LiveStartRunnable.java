/*
 * Tells the server, from a worker thread, that a live share has started and reports the answer to
 * a Handler: 200 for RIGHT, 201 for OVER, and JSON_EXCEPTION for unreadable JSON.
 */
package com.renvarel.piaoshu.live.thread;

import android.os.Handler;

import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.common.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播开始，发送直播开始请求
 */
public class LiveStartRunnable implements Runnable {
    private Handler mHandler;
    private String user_no;//发起这次请求的用户ID
    private String ls_id;
    public LiveStartRunnable(Handler mHandler,String user_no,String ls_id){
        this.mHandler = mHandler;
        this.user_no = user_no;
        this.ls_id = ls_id;
    }

    @Override
    public void run() {
        // The posted user_no field comes from HXSDKHelper.getInstance().getHXId(), not from the
        // user_no field set in the constructor.
        String resultData = new HttpUtil().requestByPostEncode(
                new String[] { "user_no","ls_id"},
                new String[] { HXSDKHelper.getInstance().getHXId(),ls_id},"http://app.example/api/index.php/liveshare_c/liveshare_start");

        //对返回的数据进行json格式解析
        if("".equals(resultData) || resultData.indexOf("status")==-1){
            // Empty or status-less replies, and statuses other than RIGHT or OVER, send no message
            // at all, so the handler must not rely on receiving one.
            return ;
        }else{
            try {
                JSONObject jsonObject = new JSONObject(resultData);
                if("RIGHT".equals(jsonObject.getString("status"))){
                    mHandler.sendEmptyMessage(200);
                }else if("OVER".equals(jsonObject.getString("status"))){
                    mHandler.sendEmptyMessage(201);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(AssociationConstant.JSON_EXCEPTION);
            }
        }

    }
}
