/*
 * Loads one page of a book listing over HTTP and hands the parsed Book list to a Handler. run
 * calls getAllAssoArticle, which picks an endpoint from book_type (0 to 3) and posts the page and
 * user number, plus other_user_no for type 2 or fee_type for the others. On a "RIGHT" reply it
 * also stores totalNum and pageSize in fields, which run copies into arg1 and arg2 of the success
 * message. Items with is_tips 1 become tip entries; the others become full book entries, whose
 * optional fields depend on the item's own book_type. Handler codes are 1 for a list, 2 for an
 * unusable reply, 3 for an empty list, and AssociationConstant.JSON_EXCEPTION on a parse failure.
 */
package com.renvarel.piaoshu.bookdrift.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.common.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllAssoArticleRunnable implements Runnable {

	private Context context;
	private Handler handler;
	private String pageNum;
	private String user_no;
	private String other_user_no;
	/**
	 * fee_type keeps its default 0 when the second constructor is used, and other_user_no stays
	 * null when the first is used.
	 */
	private int fee_type;
	private int book_type;

	/**
	 * Written by getAllAssoArticle on a "RIGHT" reply and read by run afterwards on the same
	 * thread. If one instance runs twice, the values from the earlier run remain until
	 * overwritten.
	 */
	private int totalNum;
	private int pageSize;

	public GetAllAssoArticleRunnable(Context context, Handler hander,
			String pageNum, String user_no, int book_type, int fee_Type) {
		this.context = context;
		this.handler = hander;
		this.pageNum = pageNum;
		this.user_no = user_no;
		this.book_type = book_type;
		this.fee_type = fee_Type;
	}

	public GetAllAssoArticleRunnable(Context context, Handler hander,
			String pageNum, String user_no, String other_user_no, int book_type) {
		this.context = context;
		this.handler = hander;
		this.pageNum = pageNum;
		this.user_no = user_no;
		this.other_user_no = other_user_no;
		this.book_type = book_type;
	}

	@Override
	public void run() {
		try {
			ArrayList<Book> articleList = getAllAssoArticle(pageNum, user_no,
					book_type, fee_type);

			if (articleList != null) {
				if (articleList.size() == 0) {
					Message msg = handler.obtainMessage();
					msg.what = 3;
					handler.sendMessage(msg);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = articleList;
					msg.arg1 = totalNum;
					msg.arg2 = pageSize;
					handler.sendMessage(msg);
				}
			} else {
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

	// 根据book_type请求不同的列表接口
	private ArrayList<Book> getAllAssoArticle(String pageNum, String user_no,
			int book_type, int fee_type) throws JSONException {
		ArrayList<Book> list;
		String httpURL = "";
		// A book_type outside 0 to 3 leaves httpURL as the empty string.
		if (book_type == 0) {
			httpURL = "http://bookapp.example/app1/index.php/book_c/book_getInBook";
		} else if (book_type == 1) {
			httpURL = "http://bookapp.example/app1/index.php/book_c/book_getOutBook";
		} else if (book_type == 2) {
			httpURL = "http://bookapp.example/app1/index.php/users_c/user_getOutDriftV3";
		} else if (book_type == 3) {
			httpURL = "http://bookapp.example/app1/index.php/classbuy_c/book_getClassGroupBuy";
		}
		HttpUtil httputil = new HttpUtil();
		String resultData = "";
		// Type 2 sends other_user_no in place of fee_type; the other types send fee_type as a
		// decimal string, so 1 becomes "1".
		if (book_type == 2) {
			String name[] = { "page", "user_no", "other_user_no" };
			String value[] = { pageNum, user_no, other_user_no };
			resultData = httputil.requestByPostEncode(name, value, httpURL);
		} else {
			String name[] = { "page", "user_no", "fee_type" };
			String value[] = { pageNum, user_no, fee_type + "" };
			resultData = httputil.requestByPostEncode(name, value, httpURL);
		}
		// A reply of 25 characters or fewer, or one without the text "status", returns null (what
		// 2). A longer reply that parses but whose status is not "RIGHT" returns an empty list
		// (what 3) and leaves totalNum and pageSize unchanged.
		if (resultData.length() > 25 && resultData.indexOf("status") != -1) {
			list = new ArrayList<Book>();
			JSONObject jsonObject = new JSONObject(resultData);
			if (jsonObject != null) {
				if ("RIGHT".equals(jsonObject.getString("status"))) {
					// On RIGHT, both keys must be present; if either is missing, a JSONException
					// is thrown before any item is read.
					totalNum = jsonObject.getInt("totalNum");
					pageSize = jsonObject.getInt("pageSize");
					if (jsonObject.has("list")) {
						JSONArray jsonArray = jsonObject.getJSONArray("list");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jObject = (JSONObject) jsonArray
										.opt(i);
								Book article = new Book();
								article.setIs_tips(jObject.getInt("is_tips"));

								// Tip items carry only sender and push-message fields; any other
								// is_tips value takes the full book path. Both kinds are added to
								// the list, so one page can mix them.
								if (jObject.getInt("is_tips") == 1) {
									article.setTips_user_no(jObject
											.getString("tips_user_no"));
									article.setTips_avatar(jObject
											.getString("tips_avatar"));
									article.setTips_user_name(jObject
											.getString("tips_user_name"));
									article.setPush_msg_type(jObject
											.getInt("push_msg_type"));
									article.setPush_msg_content(jObject
											.getString("push_msg_content"));
								} else {
									article.setBookID(jObject
											.getString("book_id"));
									article.setBookType(jObject
											.getInt("book_type"));
									article.setFeeType(jObject
											.getInt("fee_type"));
									article.setBookName(jObject
											.getString("book_name"));
									article.setBookAuthor(jObject
											.getString("book_author"));
									article.setBookIsbn(jObject
											.getString("book_isbn"));
									article.setBookPublisher(jObject
											.getString("book_publisher"));
									article.setBookPubdate(jObject
											.getString("book_pubdate"));
									article.setIsExsitImage(jObject
											.getInt("is_exsit_image"));
									article.setBookImageURL(jObject
											.getString("book_image_url"));

									article.setUserNo(jObject
											.getString("user_no"));
									article.setUserName(jObject
											.getString("user_name"));
									article.setSchoolDistrict(jObject
											.getString("school_district"));
									article.setDriftScope(jObject
											.getString("drift_scope"));

									// An empty know_distance gives a drift count of 0; otherwise
									// the string is parsed as a decimal int, so "12" gives 12.
									String drift_num = jObject
											.getString("know_distance");
									if (!"".equals(drift_num)) {
										article.setDriftNum(Integer
												.parseInt(jObject
														.getString("know_distance")));
									} else {
										article.setDriftNum(0);
									}

									article.setTimeLength(jObject
											.getString("time_length"));
									article.setCurUserNo(jObject
											.getString("cur_user_no"));
									article.setCurUserName(jObject
											.getString("cur_user_name"));
									article.setCurUserGender(jObject
											.getString("cur_user_gender"));
									article.setCurUserAvatar(jObject
											.getString("cur_user_avatar"));
									article.setCurUserSchool(jObject
											.getString("cur_user_school"));
									article.setDriftStatus(jObject
											.getInt("drift_status"));
									article.setDriftOwnerStatus(jObject
											.getInt("owner_status"));

									article.setDriftTime(jObject
											.getString("drift_time"));

									// Both prices arrive as doubles and are narrowed to float.
									float book_original_price = (float) jObject
											.getDouble("book_original_price");
									float book_current_price = (float) jObject
											.getDouble("book_current_price");
									article.setBookOriginalPrice(book_original_price);
									article.setBookCurrentPrice(book_current_price);
									article.setIsExsitGoods(jObject
											.getInt("is_exsit_goods"));

									// book_type不为2时才有此部分字段
									if (article.getBookType() != 2) {
										article.setUser_avatar(jObject
												.getString("user_avatar"));
										article.setUser_rank(jObject
												.getString("user_rank"));
										article.setUserGender(jObject
												.getString("user_gender"));
										article.setNew_old(jObject
												.getString("book_newold"));
									}

									// The hot type comes from the request's book_type and
									// fee_type, so every book entry on one page gets the same
									// value.
									article.setHotType(getHotType(
											book_type, fee_type));

									// book_type为0或2时有此部分字段
									if (article.getBookType() == 2
											|| article.getBookType() == 0) {
										article.setBook_group_price((float) jObject
												.getDouble("book_group_price"));
										article.setIs_group_buy(jObject
												.getInt("is_group_buy"));
									}
								}
								list.add(article);
							}
						}
					}
				}
			}
		} else {
			list = null;
		}
		return list;
	}

	/**
	 * Maps the request's book_type and fee_type to a code. Type 0 gives 21 for fee 0 and 22
	 * otherwise, type 1 gives 11 or 12, type 3 gives 13, and any other type, including 2, gives 0.
	 * For example, book_type 1 with fee_type 2 returns 12.
	 */
	private int getHotType(int b_type, int f_type) {
		int hotType = 0;
		switch (b_type) {
		case 0:
			if (f_type == 0) {
				hotType = 21;
			} else {
				hotType = 22;
			}
			break;
		case 1:
			if (f_type == 0) {
				hotType = 11;
			} else {
				hotType = 12;
			}
			break;
		case 3:
			hotType = 13;
			break;
		}
		return hotType;
	}

}
