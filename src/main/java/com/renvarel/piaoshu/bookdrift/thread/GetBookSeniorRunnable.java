/*
 * Fetches one page of the senior ranking for a user from the server on a background thread and
 * reports the outcome to the caller's Handler. run calls getSeniorData, which posts the page
 * number and user number, parses the JSON reply into Senior objects and, as a side effect, stores
 * totalNum and pageSize in fields. run then copies those fields into the success message, so
 * getSeniorData must return before that message is built. The Handler receives what 1 with the
 * list, 3 for an empty list, 2 for a rejected reply, or the JSON error code.
 */
package com.renvarel.piaoshu.bookdrift.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.Senior;
import com.renvarel.piaoshu.common.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取学霸榜详细内容
 */
public class GetBookSeniorRunnable implements Runnable{
	private String user_no;
	private String pageNum;
	/**
	 * Set from the reply's totalNum and pageSize only when status is RIGHT; otherwise they keep
	 * their previous values, which are 0 on a fresh instance.
	 */
	private int totalNum;
	private int pageSize;
	private Context context;
    private Handler handler;
    public GetBookSeniorRunnable(Context context, Handler handler, String pageNum, String user_no){
       this.context = context;
       this.handler = handler;
       this.pageNum = pageNum;
       this.user_no = user_no;
    }
    
	@Override
	public void run() {
		try{
			ArrayList<Senior> articleList = getSeniorData(pageNum, user_no);
			if(articleList != null){
				// An empty list also arrives here when status is not RIGHT, because the list is
				// created before the status check.
				if(articleList.size() == 0){
					Message msg = handler.obtainMessage();
					msg.what = 3;
					handler.sendMessage(msg);
				}else{
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = articleList;
					// The paging totals travel in arg1 and arg2 alongside the list in obj.
					msg.arg1 = totalNum;
					msg.arg2 = pageSize;
					handler.sendMessage(msg);
				}
			}else{
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}catch(JSONException e){
			Message msg = handler.obtainMessage();
			msg.what = AssociationConstant.JSON_EXCEPTION;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 通过网络获取学霸榜详细信息
	 * @param pageNum
	 * @param user_no
	 * @return
	 * @throws JSONException
	 */
	private ArrayList<Senior> getSeniorData(String pageNum, String user_no) throws JSONException{
		String httpURL = "http://bookshare.example/server1/index.php/book_c/book_getSenior";
		HttpUtil httputil = new HttpUtil();
		String resultData = httputil.requestByPostEncode(new String[]{"page", "user_no"},
				new String[]{pageNum, user_no}, httpURL);
		ArrayList<Senior> list = null;
		// A reply of 25 characters or fewer, or one without the text "status", yields null, which
		// run turns into what 2. Any longer reply that contains "status" must parse as a JSON
		// object, or a JSONException escapes to run.
		if((resultData.length() > 25) && (resultData.indexOf("status") != -1)){
			list = new ArrayList<Senior>();
			JSONObject jsonObject = new JSONObject(resultData);
			if((jsonObject != null) && ("RIGHT".equals(jsonObject.getString("status")))){
				totalNum = jsonObject.getInt("totalNum");
				pageSize = jsonObject.getInt("pageSize");
				if(jsonObject.has("list")){
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					if(jsonArray != null){
						for(int i = 0; i < jsonArray.length(); i++){
							// Each array element must be a JSON object with all seven keys. A
							// missing key makes getString throw JSONException, and the whole page
							// is discarded.
							JSONObject jObject = (JSONObject)jsonArray.opt(i);
							Senior article = new Senior();
							article.setUserNo(jObject.getString("user_no"));
							article.setUserName(jObject.getString("user_name"));
							article.setMajor(jObject.getString("major"));
							article.setGrade(jObject.getString("grade"));
							article.setGender(jObject.getString("gender"));
							article.setKnowDistance(jObject.getString("know_distance"));
	                        article.setUserAvatar(jObject.getString("user_avatar"));
							list.add(article);
						}
					}
				}
			}
		}
		return list;
	}
}
