/*
 * Fetches the drift progress of one book on a background thread and sends it to a Handler as a
 * list of GroupDriftInfo. Each entry holds a user's name, number and status text, plus an optional
 * list of timed DriftInfo entries. run passes user_no, bp_id and book_type to getDriftIndfoList,
 * which posts them and parses the two-level JSON reply. The Handler receives what 1 with the list,
 * 3 for an empty list, 2 for a reply that was too short or lacked "status", or the JSON error
 * code. No paging counts are sent.
 */
package com.renvarel.piaoshu.bookdrift.thread;

import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.DriftInfo;
import com.renvarel.piaoshu.bookdrift.domain.GroupDriftInfo;
import com.renvarel.piaoshu.common.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDriftInfoThread extends Thread{
    private Handler handler;
    private String user_no;
    private String bp_id;
    private int book_type;

    public GetDriftInfoThread(Handler handler, String user_no, String bp_id, int book_type){
       this.handler = handler;
       this.user_no = user_no;
       this.bp_id = bp_id;
       this.book_type = book_type;
    }
    
	@Override
	public void run() {
		try{
			ArrayList<GroupDriftInfo> articleList = getDriftIndfoList(user_no, bp_id, book_type);
			if(articleList != null){
				// A non-RIGHT status or a missing list produces an empty list here rather than
				// null.
				if(articleList.size() == 0){
					Message msg = handler.obtainMessage();
					msg.what = 3;
					handler.sendMessage(msg);
				}else{
				    Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = articleList;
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
	 * 通过网络获取图书漂流进程
	 * @param user_no
	 * @param bp_id
	 * @param book_type
	 * @return
	 * @throws JSONException
	 */
	private ArrayList<GroupDriftInfo> getDriftIndfoList(String user_no, String bp_id, int book_type) throws JSONException{
		String httpURL = "http://bookshare.example/server1/index.php/book_c/book_getDriftProgress";
		HttpUtil httputil = new HttpUtil();
		String resultData = httputil.requestByPostEncode(new String[]{"user_no", "bp_id", "book_type"},
				new String[]{user_no, bp_id, String.valueOf(book_type)}, httpURL);
		ArrayList<GroupDriftInfo> list = null;
		// A reply of at most 25 characters, or one without the text "status", returns null and
		// thus what 2.
		if((resultData.length() > 25) && (resultData.indexOf("status") != -1)){
			list = new ArrayList<GroupDriftInfo>();
			JSONObject jsonObject = new JSONObject(resultData);
			if((jsonObject != null) && ("RIGHT".equals(jsonObject.getString("status"))) && (jsonObject.has("list"))){
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				if(jsonArray != null){
					for(int i = 0; i < jsonArray.length(); i++){
						JSONObject jObject = (JSONObject)jsonArray.opt(i);
						GroupDriftInfo groupDriftInfo = new GroupDriftInfo();
						groupDriftInfo.setBd_user_name(jObject.getString("bd_user_name"));
						groupDriftInfo.setBd_str_status(jObject.getString("bd_str_status"));
						groupDriftInfo.setBd_user_no(jObject.getString("bd_user_no"));
						
						// drift_list is optional for each group. When it is absent,
						// setDriftInfoList is never called for that group, so receivers get
						// whatever GroupDriftInfo holds without it.
						if(jObject.has("drift_list")){
							List<DriftInfo> driftInfoList = new ArrayList<DriftInfo>();
							JSONArray driftArray = jObject.getJSONArray("drift_list");
							for(int j = 0; j < driftArray.length(); j++){
							    JSONObject infoObject = (JSONObject)driftArray.opt(j);
							    DriftInfo driftInfo = new DriftInfo();
							    // Each progress entry maps key_time to the time and value_content
							    // to the text, kept in the order of the reply.
							    driftInfo.setDrift_time(infoObject.getString("key_time"));
							    driftInfo.setDrift_content(infoObject.getString("value_content"));
							    driftInfoList.add(driftInfo);
							}
							groupDriftInfo.setDriftInfoList(driftInfoList);
						}
						list.add(groupDriftInfo);
					}
				}
			}
		}
		return list;
	}
}
