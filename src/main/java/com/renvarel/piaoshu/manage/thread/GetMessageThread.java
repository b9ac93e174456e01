/*
 * Checks on a worker thread whether a phone number is already registered and reports the answer to
 * the caller's Handler as a bare message code. The server's JSON "status" picks the code: NOTEXIST
 * stores the number in user preferences and sends 1001, EXIST sends 1002, TOO_MANY sends 1003, and
 * any other status or an unparsable reply sends 1004.
 */
package com.renvarel.piaoshu.manage.thread;

import android.content.Context;
import android.os.Handler;

import com.renvarel.piaoshu.common.shapedpreferences.UserInfoSharedPreferences;
import com.renvarel.piaoshu.common.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageThread extends Thread{
	private Context context;
	private Handler handler;
	private String phoneNum;
	/**
	 * The handler receives the result codes, and the context is used only to open the preferences
	 * store when the number is free.
	 */
	public GetMessageThread(Handler handler, Context context, String phoneNum){
		super();
		this.context=context;
		this.handler=handler;
		this.phoneNum=phoneNum;
	}
	@Override
	public void run() {
		HttpUtil conn = new HttpUtil();
		String response = conn.requestByPostEncode(new String[] {
				"user_no" }, new String[] {
				phoneNum }, "http://piaoshu.org/piaoshu1/index.php/users_c/user_chkexsitV2");

		System.out.println("result >>>"+response);
        
		try {
	          JSONObject jsonResult = new JSONObject(response);  
	          String status = jsonResult.getString("status");  
	          if("NOTEXIST".equals(status)){
	        	   UserInfoSharedPreferences preferences = new UserInfoSharedPreferences(context);
	        	   // The number is written before 1001 is sent, so it is already stored when the
	        	   // handler sees that code.
	        	   preferences.putUserInfoToLocalPreference("21F76EoHv5tKWSMW", phoneNum);
	        	  handler.sendEmptyMessage(1001);
	          }else if("EXIST".equals(status)){
	            handler.sendEmptyMessage(1002);
	          }else if("TOO_MANY".equals(status)){
	        	  handler.sendEmptyMessage(1003);
	          }else{
	        	  handler.sendEmptyMessage(1004);
	          }

        } catch (JSONException e) {  
             e.printStackTrace();  
             handler.sendEmptyMessage(1004);
        }		  
        	
		
	}

}
