/*
 * Deletes one delivery address on the server in the background and, on success, hands the deleted
 * id back to the calling activity. doInBackground keeps user_no and uda_id in fields.
 * onPostExecute, which runs after it on the UI thread, puts uda_id into the result intent under
 * address_id along with the delete result code.
 */
package com.renvarel.piaoshu.manage.thread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renvarel.piaoshu.chatmain.video.util.AsyncTask;
import com.renvarel.piaoshu.common.util.HttpUtil;
import com.renvarel.piaoshu.common.util.ToastUtil;
import com.renvarel.piaoshu.manage.activity.EditOrderAddressActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除地址的异步任务
 */
public class DeleteAddressTask extends AsyncTask<String, String, String> {

    private Context context;
    /**
     * Filled in by doInBackground and read later by onPostExecute, which relies on the background
     * step having run first.
     */
    private String user_no;
    private String uda_id;

    public DeleteAddressTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        user_no = params[0];
        uda_id = params[1];
        HttpUtil httpUtil = new HttpUtil();
        return httpUtil.requestByPostEncode(
                new String[] { "user_no", "uda_id" }, 
                new String[] { user_no, uda_id },
                "http://bookshare.example/api/index.php/users_c/user_deleteDeliveryAddr");
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Empty or status-less replies and JSON errors show the same server-error toast. A parsed
        // status other than RIGHT shows a plain failure toast and keeps the activity open.
        if (!result.equals("") && result.indexOf("status") != -1) {
            try {
                JSONObject object = new JSONObject(result);
                String status = object.getString("status");
                if ("RIGHT".equals(status)) {
                    ToastUtil.showShort(context, "删除成功");
                    Intent intent = new Intent();
                    intent.putExtra("address_id", uda_id);
                    ((Activity)context).setResult(EditOrderAddressActivity.DELETE_ADDRESS_RESULT_CODE, intent);
                    ((Activity)context).finish();
                } else {
                    ToastUtil.showShort(context, "操作失败");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showShort(context, "服务器出错，操作失败");
            }
        } else {
            ToastUtil.showShort(context, "服务器出错，操作失败");
        }
    }

}
