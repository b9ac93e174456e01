/*
 * Fetches nicknames and avatars for users given as a ready-made JSON array string, saves each one
 * through NickAvatarDao and can report each one to a callback. setCallBack returns the task for
 * chaining and should be called before execute. onPostExecute handles one NickAvatar at a time,
 * storing it first and then notifying the callback. Failures produce no toast and no callback.
 */
package com.renvarel.piaoshu.live.thread;

import android.content.Context;

import com.renvarel.piaoshu.chatmain.db.NickAvatarDao;
import com.renvarel.piaoshu.chatmain.domain.NickAvatar;
import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNickAvatarTask extends AsyncTask<String, String, String> {
    private Context                context;
    private CallBack callBack;

    public GetNickAvatarTask(Context context){
        this.context = context;
    }

    /** 执行耗时工作之前的准备工作 */
    @Override
    protected void onPreExecute() { super.onPreExecute(); }

    /** 执行耗时工作 */
    @Override
    protected String doInBackground(String... params) {
        String result = "";
        String httpURL = "http://app.example/api/index.php/chat_c/chat_usersInfo";

        HttpUtil httpUtil = new HttpUtil();
        // params[0] must already be a JSON array string of user numbers; it is sent unchanged as
        // arr_user_no.
        result = httpUtil.sendJsonArrByPost("arr_user_no",params[0],httpURL);

        return result;
    }

    /** 执行完成，返回结果 */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        NickAvatarDao daoNickAvatarDao = new NickAvatarDao(context);


        //对返回的数据进行json格式解析
        if(result != "" && result.indexOf("status") != -1){
            //对返回的数据进行json格式解析
            try {
                JSONObject jsonObj = new JSONObject(result);

                if("RIGHT".equals(jsonObj.getString("status"))){
                    // A RIGHT reply must include list, and each entry needs all four fields. If
                    // parsing fails partway through, the earlier entries stay saved and have
                    // already been reported.
                    JSONArray arr = jsonObj.getJSONArray("list");
                    for(int i=0;i< arr.length();i++){
                        JSONObject jsonTemp = arr.getJSONObject(i);
                        NickAvatar nick_avatar = new NickAvatar();
                        nick_avatar.setUserNickname(jsonTemp.getString("user_nickname"));
                        nick_avatar.setUserAvatar(jsonTemp.getString("user_avatar"));
                        nick_avatar.setUserNo(jsonTemp.getString("user_no"));
                        nick_avatar.setAddtime(jsonTemp.getString("add_time"));

                        //存入数据库
                        daoNickAvatarDao.saveNickAvatar(nick_avatar);

                        if(callBack != null){
                            // The callback fires once per entry, right after that entry is saved,
                            // so a reply with three users triggers it three times.
                            callBack.onCallBack(nick_avatar);
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public GetNickAvatarTask setCallBack(CallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public interface CallBack{
        void onCallBack(NickAvatar nickAvatar);
    }
}
