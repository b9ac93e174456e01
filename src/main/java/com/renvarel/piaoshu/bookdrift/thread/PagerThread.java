/*
 * Loads a list of banner items from a caller-supplied URL on a background thread and hands the
 * result to a Handler. The Handler receives GET_PAGER_SUCCESS with the list, GET_PAGER_EMPTY,
 * GET_PAGER_FAIL, or JSON_EXCEPTION. run calls getPagerList and only picks the message code from
 * its null, empty or filled result.
 */
package com.renvarel.piaoshu.bookdrift.thread;

import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.AdPager;
import com.renvarel.piaoshu.common.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagerThread extends Thread {
	private Handler handler;
	private String user_no, school_sn, school_district;
	/**
	 * Message what codes for the Handler; AssociationConstant.JSON_EXCEPTION is sent on the same
	 * Handler alongside them.
	 */
	public static final int GET_PAGER_SUCCESS = 56;
	public static final int GET_PAGER_FAIL = 57;
	public static final int GET_PAGER_EMPTY = 55;
	/**
	 * Endpoint to post to; it also decides whether ad_type is parsed.
	 */
	private String url;

	public PagerThread(Handler handler, String user_no, String school_sn,
			String school_district, String url) {
		super();
		this.handler = handler;
		this.user_no = user_no;
		this.school_sn = school_sn;
		this.school_district = school_district;
		this.url = url;
	}

	@Override
	public void run() {
		try {
			ArrayList<AdPager> pager_list = getPagerList(user_no, school_sn,
					school_district);
			if (pager_list != null) {
				// 成功获取
				if (pager_list.size() == 0) {
					handler.sendEmptyMessage(GET_PAGER_EMPTY);
				} else {
					// 将数据传输到主UI线程
					Message msg = handler.obtainMessage();
					msg.obj = pager_list;
					msg.what = GET_PAGER_SUCCESS;
					handler.sendMessage(msg);
				}
			} else {
				// 获取失败
				handler.sendEmptyMessage(GET_PAGER_FAIL);
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(AssociationConstant.JSON_EXCEPTION);
		}
	}

	/**
	 * Returns null for an empty or status-less reply, and an empty list for ERROR, any other
	 * non-RIGHT status, or a RIGHT reply without list. Otherwise it returns one AdPager per row.
	 */
	private ArrayList getPagerList(String user_no, String school_sn,
			String school_district) throws JSONException {
		ArrayList<AdPager> pager_list;
		HttpUtil httpUtil = new HttpUtil();// 网络请求工具类
		String resultData = httpUtil.requestByPostEncode(new String[] {
				"user_no", "school_sn", "school_district" }, new String[] {
				user_no, school_sn, school_district }, url);
		if ("".equals(resultData) || resultData.indexOf("status") == -1) {
			pager_list = null;
		} else {
			pager_list = new ArrayList<AdPager>();
			JSONObject jsonObject = new JSONObject(resultData);// json进行解析
			String status_code = jsonObject.getString("status");

			if ("RIGHT".equals(status_code)) {
				if (jsonObject.has("list")) {
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							AdPager pager = new AdPager();
							JSONObject jObject = (JSONObject) jsonArray.opt(i);
							pager.setTitle(jObject.getString("title"));// 名称
							pager.setContent_utl(jObject
									.getString("content_url"));// 链接
							pager.setImage_url(jObject.getString("image_url"));// 图片的URL
							// ad_type is read only when url equals the homepage ad endpoint string
							// exactly, so rows from other URLs need not supply it and leave it
							// unset.
							if (url.equals("http://bookserver.example/api1/index.php/homepage_c/homepage_getADURL")) {
								pager.setAd_type(jObject.getInt("ad_type"));
							}
							pager_list.add(pager);
						}
					}
				}
			} else if ("ERROR".equals(status_code)) {
				// 没有数据
			}
		}
		return pager_list;
	}
}
