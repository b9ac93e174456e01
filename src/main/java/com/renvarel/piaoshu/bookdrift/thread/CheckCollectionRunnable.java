/*
 * Asks the server whether the current user has collected a book and reports the answer to the
 * handler as one of three messages. bp_id and isbn are both sent on every call, whatever the value
 * of collect_type.
 */
package com.renvarel.piaoshu.bookdrift.thread;

import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.applib.controller.HXSDKHelper;
import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.common.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查当前书籍是否已被收藏。collect_type "1" 按漂流书bp_id查询，"2" 按isbn查询
 * 发送4401（arg1：1已收藏，0未收藏），4402 服务器错误，4403 解析异常
 */
public class CheckCollectionRunnable implements Runnable {
	private Handler handler;
	private String collect_type;
	private String bp_id;
	private String isbn;

	public CheckCollectionRunnable(Handler handler, String collect_type, String bp_id, String isbn) {
		this.handler = handler;
		this.collect_type = collect_type;
		this.bp_id = bp_id;
		this.isbn = isbn;
	}

	@Override
	public void run() {
		String[] name = { "user_no", "book_id", "collect_type", "book_isbn" };
		String[] value = { HXSDKHelper.getInstance().getHXId(), bp_id, collect_type, isbn };
		String result = new HttpUtil().requestByPostEncode(name, value, AssociationConstant.CHECK_COLLECTION_URL);
		try {
			if (!"".equals(result) && result.indexOf("status") != -1) {
				JSONObject object = new JSONObject(result);
				if ("RIGHT".equals(object.getString("status"))) {
					Message msg = handler.obtainMessage();
					msg.what = AssociationConstant.CHECK_COLLECTION_SUCCEED;
					// is_collect must be an integer or a numeric string. A missing or non-numeric
					// value throws and yields CHECK_COLLECTION_EXCEPTION instead of a success
					// message.
					msg.arg1 = object.getInt("is_collect");
					handler.sendMessage(msg);
					return;
				}
			}
			// Reached for an empty reply, a reply without "status", or any status other than
			// RIGHT.
			handler.sendEmptyMessage(AssociationConstant.CHECK_COLLECTION_FAILD);
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(AssociationConstant.CHECK_COLLECTION_EXCEPTION);
		}
	}
}
