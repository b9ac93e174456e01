/*
 * Loads the list of grade names from the server and reports them to a Handler with the same codes
 * as the class list loader. The codes are 203 with data, 204 when the list is empty, 205 when the
 * reply is empty or lacks "status", and 404 on a parse failure. getList posts with no parameters
 * and reads the grade string from each element of the grades array.
 */
package com.renvarel.piaoshu.bookdrift.thread;

import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.common.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetGradeListRunnable implements Runnable{

	private Handler handler;
	
	public GetGradeListRunnable(Handler handler){
		this.handler = handler;
	}
	
	@Override
	public void run() {
		try{
			ArrayList<String> aList = getList();
			if(aList != null){
				if(aList.size() == 0){
					handler.sendEmptyMessage(204);
				}else{
					Message msg = handler.obtainMessage();
					msg.what = 203;
					msg.obj = aList;
					handler.sendMessage(msg);
				}
			}else{
				handler.sendEmptyMessage(205);
			}
		}catch(JSONException e){
			handler.sendEmptyMessage(404);
		}

	}



	public ArrayList<String> getList() throws JSONException{
		String httpURL = "http://bookshare.example/server1/index.php/users_c/user_getgrade";
		HttpUtil httputil = new HttpUtil();
		String resultData = httputil.requestByPost(httpURL);
		ArrayList<String> list = null;
		if(!"".equals(resultData) && (resultData.indexOf("status") != -1)){
			list = new ArrayList<String>();
			JSONObject jsonObject = new JSONObject(resultData);
			// The array key here is grades, not list. A reply carrying list instead yields an
			// empty list and code 204.
			if((jsonObject != null) && ("RIGHT".equals(jsonObject.getString("status"))) && (jsonObject.has("grades"))){
				JSONArray jsonArray = jsonObject.getJSONArray("grades");
				if(jsonArray != null){
					for(int i = 0; i < jsonArray.length(); i++){
						JSONObject jObject = (JSONObject)jsonArray.opt(i);
						String grade = jObject.getString("grade");
						list.add(grade);
					}
				}
			}
		}
		return list;
	}
}
