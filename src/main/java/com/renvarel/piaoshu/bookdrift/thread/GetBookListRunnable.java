/*
 * Fetches one page of a book listing over HTTP and reports it to the Handler. The success message
 * is what 1 with the list in obj and totalNum and pageSize in arg1 and arg2. An empty list sends
 * 3, an unusable reply sends 2, and a parse failure sends AssociationConstant.JSON_EXCEPTION. run
 * calls getBookList, which picks one of four endpoints from book_type and sends the page and user
 * number, plus other_user_no for type 2 or fee_type for the others. On a "RIGHT" reply it stores
 * the paging totals in fields before building the list. Only the book_type 3 listing copies item
 * fields into each Book.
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

public class GetBookListRunnable implements Runnable {

	private Context context;
	private Handler handler;
	private String pageNum;
	private String user_no;
	private String other_user_no;
	/**
	 * fee_type keeps its default 0 with the second constructor, and other_user_no stays null with
	 * the first.
	 */
	private int fee_type;
	private int book_type;

	/**
	 * Written by getBookList and read by run after it returns, both on the thread running this
	 * Runnable.
	 */
	private int totalNum;
	private int pageSize;

	public GetBookListRunnable(Context context, Handler handler, String pageNum,
			String user_no, int book_type, int fee_Type) {
		this.context = context;
		this.handler = handler;
		this.pageNum = pageNum;
		this.user_no = user_no;
		this.book_type = book_type;
		this.fee_type = fee_Type;
	}

	public GetBookListRunnable(Context context, Handler handler, String pageNum,
			String user_no, String other_user_no, int book_type) {
		this.context = context;
		this.handler = handler;
		this.pageNum = pageNum;
		this.user_no = user_no;
		this.other_user_no = other_user_no;
		this.book_type = book_type;
	}

	@Override
	public void run() {
		try {
			ArrayList<Book> articleList = getBookList(pageNum, user_no,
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
					// totalNum and pageSize are set by getBookList only on a "RIGHT" status,
					// so they hold values whenever the list is non-empty.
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
	private ArrayList<Book> getBookList(String pageNum, String user_no,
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
		// Type 2 sends other_user_no; every other type sends fee_type as a decimal string, so 0
		// becomes "0".
		if (book_type == 2) {
			String name[] = { "page", "user_no", "other_user_no" };
			String value[] = { pageNum, user_no, other_user_no };
			resultData = httputil.requestByPostEncode(name, value, httpURL);
		} else {
			String name[] = { "page", "user_no", "fee_type" };
			String value[] = { pageNum, user_no, fee_type + "" };
			resultData = httputil.requestByPostEncode(name, value, httpURL);
		}
		// A reply of 25 characters or fewer, or one without the text "status", returns null and
		// becomes what 2. A RIGHT reply with no "list" key returns an empty list, which becomes
		// what 3.
		if (resultData.length() > 25 && resultData.indexOf("status") != -1) {
			list = new ArrayList<Book>();
			JSONObject jsonObject = new JSONObject(resultData);
			if (jsonObject != null) {
				if ("RIGHT".equals(jsonObject.getString("status"))) {
					totalNum = jsonObject.getInt("totalNum");
					pageSize = jsonObject.getInt("pageSize");
					if (jsonObject.has("list")) {
						JSONArray jsonArray = jsonObject.getJSONArray("list");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jObject = (JSONObject) jsonArray
										.opt(i);
								Book article = new Book();

								// Item fields are read only when the request's book_type is 3. For
								// any other type, each array element still adds one Book with no
								// setters called, so the list length always equals the array
								// length.
								if (book_type == 3) {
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

									// Tip fields are read only when the item's own book_type is
									// not 2. The sender and push fields are read only when its
									// is_tips is 1.
									if (jObject.getInt("book_type") != 2) {
										article.setIs_tips(jObject
												.getInt("is_tips"));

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
										}
									}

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
									// the string is parsed as a decimal int, so "7" gives 7.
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
