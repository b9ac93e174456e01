/*
 * Fetches one filtered, sorted page of drift-book listings on a background thread and passes the
 * result to a Handler. run hands its constructor arguments to getClassifyDriftList, which posts
 * them as seven string parameters and parses the reply into Book objects. That method also records
 * totalNum and pageSize in fields, which run then copies into arg1 and arg2. Each entry is either
 * a tip item or a full book record, chosen per element by is_tips. The reply codes are 1 with
 * data, 3 for an empty list, 2 for a rejected reply, or the JSON error code.
 */
package com.renvarel.piaoshu.bookdrift.thread;

import android.os.Handler;
import android.os.Message;

import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.common.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过网络请求分类别获取图书漂流列表信息
 */
public class GetClassifyDriftRunnable implements Runnable{
	private Handler handler;
	private String user_no;
	private String school_sn;
	private String school_district;
	private int page_num;  
	private int book_type;
	private int fee_type;
	private String order_type;
	/**
	 * Written only by getClassifyDriftList when status is RIGHT, and read by run right after that
	 * call returns. They therefore hold the values from the instance's latest RIGHT reply.
	 */
	private int totalNum;
	private int pageSize;

	public GetClassifyDriftRunnable(Handler handler, String user_no, int page_num, int book_type, int fee_type,
			String school_sn, String school_district, String order_type){
       this.handler = handler;
       this.user_no = user_no;
       this.page_num = page_num;
       this.book_type = book_type;
       this.fee_type = fee_type;
       this.school_sn = school_sn;
       this.school_district = school_district;
       this.order_type = order_type;
    }
    
	@Override
	public void run() {
		try{
			ArrayList<Book> articleList = getClassifyDriftList(user_no, page_num, book_type, fee_type,
					school_sn, school_district, order_type);
			if(articleList != null){
				// A non-RIGHT status or a missing list reaches here as an empty list, not null.
				if(articleList.size() == 0){
					Message msg = handler.obtainMessage();
					msg.what = 3;
					handler.sendMessage(msg);
				}else{
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = articleList;
					msg.arg1 = totalNum;
					msg.arg2 = pageSize;
					handler.sendMessage(msg);
				}
			}else{
				Message msg = handler.obtainMessage();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}catch(JSONException e){
			Message msg = handler.obtainMessage();
			msg.what = AssociationConstant.JSON_EXCEPTION;
			handler.sendMessage(msg);
		}
	}
	
	
	/**
	 * 通过网络获取图书漂流数据列表
	 * @param user_no
	 * @param page
	 * @param book_type
	 * @param fee_type
	 * @param school_sn
	 * @param school_district
	 * @param order_type
	 * @return
	 * @throws JSONException 
	 */
	private ArrayList<Book> getClassifyDriftList(String user_no, int page,
			int book_type, int fee_type, String school_sn, String school_district, String order_type) throws JSONException{
		// The ints page, book_type and fee_type are sent as decimal text, so page 2 becomes "2".
		// Names and values are paired by position, so the two arrays must stay in the same order.
		String resultData = new HttpUtil().requestByPostEncode(new String[]{"user_no", "page", 
		        "book_type", "fee_type", "school_sn", "school_district", "order_type"},
				new String[]{user_no, String.valueOf(page), String.valueOf(book_type), 
				String.valueOf(fee_type),school_sn, school_district, order_type},
				"http://bookshare.example/server1/index.php/book_c/book_getClassifyDrift");
		ArrayList<Book> list = null;
		// Replies of 25 characters or fewer, or without "status", give null and so what 2.
		if((resultData.length() > 25) && (resultData.indexOf("status") != -1)){
			list = new ArrayList<Book>();
			JSONObject jsonObject = new JSONObject(resultData);
			if((jsonObject != null) && ("RIGHT".equals(jsonObject.getString("status")))){
				totalNum = jsonObject.getInt("totalNum");
				pageSize = jsonObject.getInt("pageSize");
				if(jsonObject.has("list")){
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					if(jsonArray != null){
						for(int i = 0; i < jsonArray.length(); i++){
							JSONObject jObject = (JSONObject)jsonArray.opt(i);
							Book article = new Book();
							article.setIs_tips(jObject.getInt("is_tips"));
							// is_tips is read twice. A value of 1 fills only the five tip fields
							// and leaves every book field at its default, while any other value
							// fills only the book fields.
							if(jObject.getInt("is_tips") == 1){
								article.setTips_user_no(jObject.getString("tips_user_no"));
								article.setTips_avatar(jObject.getString("tips_avatar"));
								article.setTips_user_name(jObject.getString("tips_user_name"));
								article.setPush_msg_type(jObject.getInt("push_msg_type"));
								article.setPush_msg_content(jObject.getString("push_msg_content"));
							}else{
								article.setBookID(jObject.getString("book_id"));
								article.setBookType(jObject.getInt("book_type"));
								article.setFeeType(jObject.getInt("fee_type"));
								article.setBookName(jObject.getString("book_name"));
								article.setBookAuthor(jObject.getString("book_author"));
								article.setBookIsbn(jObject.getString("book_isbn"));
								article.setBookPublisher(jObject.getString("book_publisher"));
								article.setBookPubdate(jObject.getString("book_pubdate"));
								article.setIsExsitImage(jObject.getInt("is_exsit_image"));
								article.setBookImageURL(jObject.getString("book_image_url"));
								article.setUserNo(jObject.getString("user_no"));
								article.setUserName(jObject.getString("user_name"));
								article.setSchoolDistrict(jObject.getString("school_district"));
								article.setDriftScope(jObject.getString("drift_scope"));
								// The drift count comes from the know_distance key as a string.
								// Text such as "5" becomes 5 and an empty string becomes 0. Other
								// non-numeric text throws NumberFormatException, which the
								// JSONException handler in run does not catch.
								String drift_num = jObject.getString("know_distance");
								if(!"".equals(drift_num)){
									article.setDriftNum(Integer.parseInt(drift_num));
								}else{
									article.setDriftNum(0);
								}
								article.setTimeLength(jObject.getString("time_length"));
								article.setCurUserNo(jObject.getString("cur_user_no"));
								article.setCurUserName(jObject.getString("cur_user_name"));
								article.setCurUserGender(jObject.getString("cur_user_gender"));
								article.setCurUserAvatar(jObject.getString("cur_user_avatar"));
								article.setCurUserSchool(jObject.getString("cur_user_school"));
								article.setDriftStatus(jObject.getInt("drift_status"));
								article.setDriftOwnerStatus(jObject.getInt("owner_status"));
								article.setDriftTime(jObject.getString("drift_time"));
								// Prices are read as doubles and narrowed to float, so 12.5 stays
								// exact while a value like 19.99 keeps only float precision.
								float book_original_price = (float) jObject.getDouble("book_original_price");
								float book_current_price = (float) jObject.getDouble("book_current_price");
								article.setBookOriginalPrice(book_original_price);
								article.setBookCurrentPrice(book_current_price);
								article.setIsExsitGoods(jObject.getInt("is_exsit_goods"));
								article.setUser_avatar(jObject.getString("user_avatar"));
								article.setUser_rank(jObject.getString("user_rank"));
								article.setUserGender(jObject.getString("user_gender"));
								article.setNew_old(jObject.getString("book_newold"));
								// The group price is narrowed to float the same way. It and
								// is_group_buy, like every key above, are required on each non-tip
								// entry; a missing one throws JSONException and drops the whole
								// page.
								article.setBook_group_price((float)jObject.getDouble("book_group_price"));
								article.setIs_group_buy(jObject.getInt("is_group_buy"));
							}
							list.add(article);
						}
					}
				}
			}
		}
		return list;
	}
}
