/*
 * Fetches basket tip data on its own thread and returns it to a Handler as a map. In that map,
 * "tip" holds a string and "list" holds a String array. getCommitInfo posts without parameters.
 * run sends GET_DISTRIBUTION_INFO_SUCCESS with the map, or GET_DISTRIBUTION_INFO_FAIL when the
 * reply is null or at most five characters, or the JSON error code after printing the stack trace.
 */
package com.renvarel.piaoshu.bookdrift.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.common.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCommitInfoThread extends Thread{
	Context context;
	Handler handler;
	public GetCommitInfoThread(Context context, Handler handler){
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		try{
			Map<String, Object> map = getCommitInfo();
			if(map != null){
				Message message = handler.obtainMessage();
				message.what = AssociationConstant.GET_DISTRIBUTION_INFO_SUCCESS;
				message.obj = map;
				handler.sendMessage(message);
			}else{
				Message message = handler.obtainMessage();
				message.what = AssociationConstant.GET_DISTRIBUTION_INFO_FAIL;
				handler.sendMessage(message);
			}
		}catch(JSONException e){
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = AssociationConstant.JSON_EXCEPTION;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 获取购物篮提示信息
	 * @return
	 * @throws JSONException
	 */
    private Map<String, Object> getCommitInfo() throws JSONException {
        Map<String, Object> map = null;
        String httpURL = "http://bookshare.example/server1/index.php/book_c/book_baskettips";
        HttpUtil httputil = new HttpUtil();
        String resultData = httputil.requestByPost(httpURL);
        // No status field is read here. Any reply over five characters must be a JSON object with
        // both tip and list, or a JSONException propagates to run.
        if(resultData != null && resultData.length() > 5){
            JSONObject bigObject = new JSONObject(resultData);
            map = new HashMap<String, Object>();
            String tip = bigObject.getString("tip");
            map.put("tip", tip);
            
            JSONArray timeJSONArray = bigObject.getJSONArray("list");
            // The list elements are copied as strings, in their original order, into an array
            // sized to match; three entries give a length-3 array.
            String[] timeStringArray = new String[timeJSONArray.length()];
            for(int i=0; i< timeJSONArray.length(); i++){
                timeStringArray[i] = timeJSONArray.getString(i);       
            }
            map.put("list", timeStringArray);
        }
        return map;
    }
}
