/*
 * Posts a message type, a live-session id and a sender number to the live server on a background
 * thread, then checks the JSON reply back on the UI side. The three values come by position from
 * the execute(...) arguments. A toast is shown when the reply's status is anything other than
 * "RIGHT", or when the reply cannot be parsed.
 */
package com.renvarel.piaoshu.live.thread;

import android.content.Context;

import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SendOfficialMsgTask extends AsyncTask<String, String, String> {
    private Context context;

    public SendOfficialMsgTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // Callers must pass at least three strings in this order; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        String msg_type = params[0];
        String ls_id = params[1];
        String from_user_no = params[2];
        return new HttpUtil().requestByPostEncode(new String[]{"msg_type", "ls_id", "from_user_no"}, new
                String[]{msg_type, ls_id, from_user_no},
                "http://live-api.example/app1/index.php/liveshare_c/liveshare_sendMSG");
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A reply that does not contain the text "status" is ignored, so no toast appears for it.
        if (result != "" && result.indexOf("status") != -1) {
            try {
                JSONObject object = new JSONObject(result);
                String status = object.getString("status");
                if (!"RIGHT".equals(status)) {
                    ToastUtil.showShort(context, "服务器异常");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showShort(context, "服务器异常");
            }
        }
    }
}
