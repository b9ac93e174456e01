/*
 * Loads one page of live shares for a user and school on a worker thread and posts the result to a
 * Handler. run calls getLiveList, which posts the query, stores totalNum and pageSize in fields as
 * a side effect and turns each list entry into a LiveInfo. run then sends what 1 with the list
 * plus those two counts, 3 for an empty list, 2 for an unusable reply, or JSON_EXCEPTION on a
 * parse failure. Each instance is fixed to the page given at construction.
 */
package com.renvarel.piaoshu.live.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.live.domain.LiveInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLiveListRunnable implements Runnable {
    private Handler        handler;
    private String         user_no;
    private int            page;
    /**
     * These are filled by getLiveList before run reads them, so they hold meaningful values only
     * after a successful parse; run forwards them as arg1 and arg2.
     */
    private int totalNum,pageSize;
    private String school_sn;

    public GetLiveListRunnable(Handler handler,String user_no,int page,String school_sn){
        this.handler = handler;
        this.user_no = user_no;
        this.page = page;
        this.school_sn = school_sn;
    }

    @Override
    public void run() {
        try {
            //TODO 网络请求数据
            ArrayList<LiveInfo> articleList = getLiveList(user_no,page,school_sn);

            if(articleList != null){
                if(articleList.size() == 0){
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }else{
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = articleList;
                    // For example, a reply with totalNum 23 and pageSize 10 arrives as a message
                    // with arg1 23 and arg2 10.
                    msg.arg1 = totalNum;
                    msg.arg2 = pageSize;
                    handler.sendMessage(msg);
                }
            }else{
                Message msg = handler.obtainMessage();
                msg.what = 2;
                handler.sendMessage(msg);
            }
        } catch (JSONException e) {
            Message msg = handler.obtainMessage();
            msg.what = AssociationConstant.JSON_EXCEPTION;
            handler.sendMessage(msg);
        }
    }
    private ArrayList<LiveInfo> getLiveList(String user_no, int page, String school_sn) throws JSONException{
        ArrayList<LiveInfo> liveInfos = null;

        String resultData = "";
        String httpURL = "http://app.example/api/index.php/liveshare_c/liveshare_getList";

        HttpUtil httpUtil = new HttpUtil();

        Log.d("GetLiveListRunnable","user_no:"+user_no+",page:"+page+",school_sn:"+school_sn);

        // page is sent as its decimal string, so page 2 goes out as "2". A reply of 25 characters
        // or fewer, or one without status, returns null.
        resultData = httpUtil.requestByPostEncode(
                new String[] { "user_no","page","school_sn"},
                new String[] { user_no,String.valueOf(page),school_sn},httpURL);

        //对返回的数据进行json格式解析
        if(resultData.length()<=25||resultData.indexOf("status")==-1){
            return liveInfos;
        }else{

            //对返回的数据进行json格式解析
            JSONObject jsonObject = new JSONObject(resultData);
            // totalNum and pageSize are read before the status check, so a reply missing either
            // one throws JSONException even when its status is not RIGHT.
            totalNum  = jsonObject.getInt("totalNum");
            pageSize  = jsonObject.getInt("pageSize");
            if(jsonObject != null && "RIGHT".equals(jsonObject.getString("status"))){

                liveInfos = new ArrayList<>();

                if(jsonObject.has("list")){
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    if(jsonArray != null){
                        for (int j = 0; j < jsonArray.length(); j++) {
                            // Every entry must carry all fourteen fields read below, and
                            // is_certificated and ls_status must be numeric. A missing or
                            // non-numeric value aborts the whole page with JSON_EXCEPTION.
                            JSONObject infoObject = (JSONObject) jsonArray.opt(j);
                            LiveInfo liveInfo = new LiveInfo();
                            liveInfo.setLs_id(infoObject.getString("ls_id"));
                            liveInfo.setUser_no(infoObject.getString("user_no"));
                            liveInfo.setUser_name(infoObject.getString("user_name"));
                            liveInfo.setUser_avatar(infoObject.getString("user_avatar"));
                            liveInfo.setLive_title(infoObject.getString("live_title"));
                            liveInfo.setOne_word(infoObject.getString("one_word"));
                            liveInfo.setTitle_imgurl(infoObject.getString("title_imgurl"));
                            liveInfo.setShare_url(infoObject.getString("share_url"));
                            liveInfo.setChatroom_id(infoObject.getString("chatroom_id"));
                            liveInfo.setFollow_num(infoObject.getString("follow_num"));
                            liveInfo.setStart_time(infoObject.getString("start_time"));
                            liveInfo.setDragflow_url(infoObject.getString("dragflow_url"));
                            liveInfo.setIs_certificated(infoObject.getInt("is_certificated"));
                            liveInfo.setLive_status(infoObject.getInt("ls_status"));
                            liveInfos.add(liveInfo);
                        }
                    }
                }
            }
        }

        return liveInfos;
    }


}
