/*
 * Fetches the hot search keywords for a user and school on a background thread and reports them to
 * a Handler using the class's own message codes. run calls getHotWordList, which posts user_no and
 * school_sn. run then sends GET_HOT_WORD_SUCCESS with the keyword strings, GET_HOT_WORD_EMPTY for
 * an empty list, GET_HOT_WORD_FAIL for a rejected reply, or the JSON error code from
 * AssociationConstant.
 */
package com.renvarel.piaoshu.bookdrift.thread;

import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.common.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHotKeyWord implements Runnable {
	/**
	 * These are public so the receiving Handler can switch on the same what values. They must stay
	 * distinct from the other codes that Handler handles, including
	 * AssociationConstant.JSON_EXCEPTION.
	 */
	public static final int GET_HOT_WORD_SUCCESS = 38;
	public static final int GET_HOT_WORD_FAIL = 39;
	public static final int GET_HOT_WORD_EMPTY = 40;
	
	private Handler handler;
	private String user_no;
	private String school_sn;

	public GetHotKeyWord(Handler handler, String user_no, String school_sn) {
		this.handler = handler;
		this.user_no = user_no;
		this.school_sn = school_sn;
	}

	@Override
	public void run() {
		try {
			ArrayList<String> articleList = getHotWordList(user_no, school_sn);
			if (articleList != null) {
				if (articleList.size() == 0) {
					Message msg = handler.obtainMessage();
					msg.what = GET_HOT_WORD_EMPTY;
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = GET_HOT_WORD_SUCCESS;
					msg.obj = articleList;
					handler.sendMessage(msg);
				}
			} else {
				Message msg = handler.obtainMessage();
				msg.what = GET_HOT_WORD_FAIL;
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			Message msg = handler.obtainMessage();
			msg.what = AssociationConstant.JSON_EXCEPTION;
			handler.sendMessage(msg);
		}
	}

	private ArrayList<String> getHotWordList(String user_no, String school_sn)
			throws JSONException {
		String httpURL = "http://bookshare.example/server1/index.php/book_c/book_getHotKeyword";
		HttpUtil httputil = new HttpUtil();
		String resultData = httputil.requestByPostEncode(new String[] {
				"user_no", "school_sn" }, new String[] { user_no, school_sn },
				httpURL);
		ArrayList<String> list = null;
		// A reply of 25 characters or fewer, or one without "status", returns null and thus
		// GET_HOT_WORD_FAIL. A non-RIGHT status gives an empty list and GET_HOT_WORD_EMPTY.
		if ((resultData.length() > 25) && (resultData.indexOf("status") != -1)) {
			list = new ArrayList<String>();
			JSONObject jsonObject = new JSONObject(resultData);
			if ((jsonObject != null)
					&& ("RIGHT".equals(jsonObject.getString("status")))
					&& (jsonObject.has("list"))) {
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each element must be an object with a search_keyword key; only that
						// string is kept, in the order of the reply.
						JSONObject jObject = (JSONObject) jsonArray.opt(i);
						list.add(jObject.getString("search_keyword"));
					}
				}
			}
		}
		return list;
	}
}
