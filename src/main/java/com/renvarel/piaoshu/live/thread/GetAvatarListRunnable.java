/*
 * Loads nicknames and avatars for a list of user numbers on a worker thread and reports the result
 * to a Handler by message code. run calls getAvatrList, which posts the list as a JSON array and
 * builds a NickAvatar from each reply entry. run then sends what 1 with the list in obj, 3 for an
 * empty list, 2 when no usable reply came, or JSON_EXCEPTION when parsing failed.
 */
package com.renvarel.piaoshu.live.thread;

import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.chatmain.domain.NickAvatar;
import com.renvarel.piaoshu.common.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAvatarListRunnable implements Runnable {
    private Handler        handler;
    private List<String> memberList;

    public GetAvatarListRunnable(Handler handler,List<String> memberList){
        this.handler = handler;
        this.memberList = memberList;
    }

    @Override
    public void run() {
        try {
            //TODO 网络请求数据
            ArrayList<NickAvatar> articleList = getAvatrList(memberList);

            // null means the reply was too short, lacked status, or carried a status other than
            // RIGHT.
            if(articleList != null){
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
        } catch (JSONException e) {
            Message msg = handler.obtainMessage();
            msg.what = AssociationConstant.JSON_EXCEPTION;
            handler.sendMessage(msg);
        }
    }
    /**
     * Returns null for an unusable reply and an empty list for a RIGHT reply whose list is absent
     * or empty, which run reports as codes 2 and 3.
     */
    private ArrayList<NickAvatar> getAvatrList(List<String> userList) throws JSONException{
        ArrayList<NickAvatar> audienceList = null;
        String httpURL = "http://app.example/api/index.php/chat_c/chat_usersInfo";
        //将用户列表转为json字符串格式
        JSONArray jsonArr = new JSONArray(userList);


        HttpUtil httpUtil = new HttpUtil();
        // The user numbers travel as one JSON array string, such as ["a","b"], in the arr_user_no
        // field. A reply of 25 characters or fewer is rejected before parsing.
        String result = httpUtil.sendJsonArrByPost("arr_user_no",jsonArr.toString(),httpURL);
        //对返回的数据进行json格式解析
        if(result.length()<=25||result.indexOf("status")==-1){
            return audienceList;
        }
        //请求结果返回
        JSONObject jsonObject = new JSONObject(result);
        if(jsonObject != null && "RIGHT".equals(jsonObject.getString("status"))){

            audienceList = new ArrayList<>();

            if(jsonObject.has("list")){
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                if(jsonArray != null){
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonTemp = (JSONObject) jsonArray.opt(j);
                        NickAvatar nickAvatar = new NickAvatar();
                        // A missing field in any entry throws, so the whole batch is lost and run
                        // sends JSON_EXCEPTION instead of a partial list.
                        nickAvatar.setUserNickname(jsonTemp.getString("user_nickname"));
                        nickAvatar.setUserAvatar(jsonTemp.getString("user_avatar"));
                        nickAvatar.setUserNo(jsonTemp.getString("user_no"));
                        nickAvatar.setAddtime(jsonTemp.getString("add_time"));
                        audienceList.add(nickAvatar);
                    }
                }
            }
        }

        return audienceList;
    }
}
