/*
 * Runs one POST carrying the current user's id on its own thread and reports the outcome to the
 * handler. Each path inside run ends in a single message: success with the tip text, failure, or
 * JSON error.
 */
package com.renvarel.piaoshu.bookdrift.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.common.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取订单提交页的配送提示（HTML文字）
 * 成功发送41，obj为提示文字；失败发送42；解析异常发送15
 */
public class BookCommitInfoThread extends Thread {
	private Handler handler;

	public BookCommitInfoThread(Context context, Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		String result = new HttpUtil().requestByPostEncode(new String[] { "user_no" },
				new String[] { HXSDKHelper.getInstance().getHXId() }, AssociationConstant.GET_BASKET_INFO_URL);
		try {
			// An empty reply, a reply without "status", and a status other than RIGHT all fall
			// through to the FAIL message.
			if (!"".equals(result) && result.indexOf("status") != -1) {
				JSONObject object = new JSONObject(result);
				if ("RIGHT".equals(object.getString("status"))) {
					Message msg = handler.obtainMessage();
					msg.what = AssociationConstant.GET_DISTRIBUTION_INFO_SUCCESS;
					msg.obj = object.getString("tip");
					handler.sendMessage(msg);
					return;
				}
			}
			handler.sendEmptyMessage(AssociationConstant.GET_DISTRIBUTION_INFO_FAIL);
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(AssociationConstant.JSON_EXCEPTION);
		}
	}
}
