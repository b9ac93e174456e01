/*
 * Loads a school's institutes from the server, keyed by school_sn, and reports them to a Handler.
 * The codes are 203 with data, 204 for an empty list, 205 for an empty reply or one without
 * "status", and 404 on a parse failure. Each entry comes back as a single string joining the
 * institute name and its number.
 */
package com.renvarel.piaoshu.bookdrift.thread;

import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.common.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetInstituteListRunnable implements Runnable{

	private Handler handler;
	private String school_sn;
	
	public GetInstituteListRunnable(Handler handler, String school_sn){
		this.handler = handler;
		this.school_sn = school_sn;
	}
	
	@Override
	public void run() {
		try{
			ArrayList<String> aList = getList(school_sn);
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



	public ArrayList<String> getList(String school_sn) throws JSONException{
		HttpUtil httpUtil = new HttpUtil();
		String resultData = httpUtil.requestByPostEncode(new String[]{"school_sn"}, 
                       new String[]{school_sn},
                       "http://bookshare.example/server1/index.php/users_c/user_getinstitute");
		ArrayList<String> list = null;
		// Only an exactly empty reply is rejected here. A non-RIGHT status, or a reply without
		// institutes, yields an empty list and code 204.
		if(!"".equals(resultData) && (resultData.indexOf("status") != -1)){
			list = new ArrayList<String>();
			JSONObject jsonObject = new JSONObject(resultData);
			if((jsonObject != null) && ("RIGHT".equals(jsonObject.getString("status"))) && (jsonObject.has("institutes"))){
				JSONArray jsonArray = jsonObject.getJSONArray("institutes");
				if(jsonArray != null){
					for(int i = 0; i < jsonArray.length(); i++){
						JSONObject jObject = (JSONObject)jsonArray.opt(i);
						// For example, name Arts and number 03 give "Arts|03", so a receiver must
						// split on "|" to recover both parts.
						String stu_institute = jObject.getString("institute") + "|" + jObject.getString("institute_sn"); // 存储格式:学院名称|学院号
						list.add(stu_institute);
					}
				}
			}
		}
		return list;
	}
}
