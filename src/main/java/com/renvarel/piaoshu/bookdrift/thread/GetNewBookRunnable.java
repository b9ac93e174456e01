/*
 * Fetches the newest shared books for a user and school on a worker thread and reports the result
 * to a Handler. run calls getData, which posts user_no and school_sn to the homepage_getNewList
 * address and merges four JSON arrays into one list of Book objects. run then sends
 * GET_NEW_BOOK_SUCCESS with the list, GET_NEW_BOOK_EMPTY for an empty list, GET_NEW_BOOK_FAIL when
 * getData returns null, or GET_NEW_BOOK_EXCEPTION when parsing throws. The list is declared as a
 * raw ArrayList, but every element getData adds is a Book.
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

public class GetNewBookRunnable implements Runnable{
	/**
	 * This is the Handler that receives the single result message of run for each outcome it
	 * handles.
	 */
	private Handler mHandler;
	private String user_no;
	private String school_sn;
	/**
	 * The constructor only stores its arguments. No network work starts until run is called on a
	 * worker thread.
	 */
	public GetNewBookRunnable(Handler mHandler, String user_no, String school_sn){
		this.mHandler = mHandler;
		this.user_no = user_no;
		this.school_sn = school_sn;
	}

	@Override
	public void run() {
		try {
			// getData blocks on the HTTP request, so run must not be called on the UI thread.
			ArrayList articleList = getData(user_no, school_sn);
			if (articleList != null) {
				// An empty list arises when the status is not "RIGHT", or when all four arrays are
				// missing or have no entries.
				if (articleList.size() == 0) {
					// 没有最新图书
					mHandler.sendEmptyMessage(AssociationConstant.GET_NEW_BOOK_EMPTY);
				} else {
					Message msg = mHandler.obtainMessage();
					msg.obj = articleList;
					msg.what = AssociationConstant.GET_NEW_BOOK_SUCCESS;
					mHandler.sendMessage(msg);
				}
			} else {
				// FAIL covers only an empty reply or one without the text "status". A server
				// status other than "RIGHT" goes to EMPTY instead.
				mHandler.sendEmptyMessage(AssociationConstant.GET_NEW_BOOK_FAIL);
			}
		} catch (JSONException e) {
			// A missing key or a wrongly typed value in any entry of any array throws. The entries
			// already parsed from earlier arrays are then discarded along with the rest.
			mHandler.sendEmptyMessage(AssociationConstant.GET_NEW_BOOK_EXCEPTION);
		}
	}
	
	/**
	 * Returns null when the raw reply is unusable. Otherwise it returns a list that may be empty,
	 * or it throws JSONException on malformed content.
	 */
	private ArrayList getData(String user_no, String school_sn) throws JSONException{

		String httpURL01 = "http://bookshare.example/app1/index.php/homepage_c/homepage_getNewList";
		HttpUtil httputil01 = new HttpUtil();
		String resultData = httputil01.requestByPostEncode(
				new String[] { "user_no", "school_sn" },
				new String[] { user_no, school_sn }, httpURL01);

		// The empty-string test comes first, so an empty reply never reaches indexOf or the JSON
		// parser.
		if (resultData.equals("") || resultData.indexOf("status") == -1) {
			return null;
		}

		// Books are added in a fixed order: list_outborrow, then list_outbuy, list_inborrow and
		// list_inbuy. With 2 outborrow entries and 1 inbuy entry, the list has size 3 and the
		// inbuy book is last.
		ArrayList list = new ArrayList<Book>();

		// 使用JSONObject解析数据
		JSONObject jsonObject = new JSONObject(resultData);
		// getString throws when the "status" key is absent, even though the raw text passed the
		// indexOf test, for example when "status" appears only inside a value.
		String status = jsonObject.getString("status");
		// Any other status value skips all four arrays and returns the empty list.
		if ("RIGHT".equals(status)) {
			// Each array is optional: a missing one adds nothing. A key that is present must hold
			// a JSON array, or getJSONArray throws.
			if (jsonObject.has("list_outborrow")) {
				JSONArray outborrow_array = jsonObject.getJSONArray("list_outborrow");
				// 遍历JSON数组
				for (int i = 0; i < outborrow_array.length(); i++) {
					Book outborrow_book = new Book();
					// 取JSON数组中下标为i的JSON对象
					JSONObject outborrow_object = (JSONObject) outborrow_array.opt(i);
					// The image URL and ID are read for every entry, whatever is_tips holds. A tip
					// entry therefore still needs book_image_url and bp_id.
					outborrow_book.setBookImageURL(outborrow_object.getString("book_image_url"));
					// The book ID comes from the bp_id key, not from a key named book_id.
					outborrow_book.setBookID(outborrow_object.getString("bp_id"));
					
					// is_tips为0时才解析完整图书信息
					int is_tips = outborrow_object.getInt("is_tips");
					// is_tips is stored before the branch so that tip entries keep their flag. The
					// read inside the branch stores the same value again.
					outborrow_book.setIs_tips(is_tips);
					// For a non-zero is_tips such as 1, this loop sets only the image URL, ID,
					// is_tips and hot type. None of the remaining fields are read, so those keys
					// may be absent from a tip entry.
					if(is_tips == 0){
						outborrow_book.setIs_tips(outborrow_object.getInt("is_tips"));
						outborrow_book.setBookType(outborrow_object.getInt("book_type"));
						outborrow_book.setFeeType(outborrow_object.getInt("fee_type"));
						outborrow_book.setBookName(outborrow_object.getString("book_name"));
						outborrow_book.setBookAuthor(outborrow_object.getString("book_author"));
						outborrow_book.setBookIsbn(outborrow_object.getString("book_isbn"));
						outborrow_book.setBookPublisher(outborrow_object.getString("book_publisher"));
						outborrow_book.setBookPubdate(outborrow_object.getString("book_pubdate"));
						outborrow_book.setIsExsitImage(outborrow_object.getInt("is_exsit_image"));
						// When is_tips is 0, every key from here down must be present. A single
						// missing one throws and the whole fetch fails.
						outborrow_book.setUserNo(outborrow_object.getString("user_no"));
						outborrow_book.setUserName(outborrow_object.getString("user_name"));

						outborrow_book.setSchoolDistrict(outborrow_object.getString("school_district"));
						outborrow_book.setDriftScope(outborrow_object.getString("drift_scope"));
						outborrow_book.setTimeLength(outborrow_object.getString("time_length"));
						outborrow_book.setCurUserNo(outborrow_object.getString("cur_user_no"));
						outborrow_book.setCurUserName(outborrow_object.getString("cur_user_name"));
						outborrow_book.setCurUserGender(outborrow_object.getString("cur_user_gender"));
						outborrow_book.setCurUserAvatar(outborrow_object.getString("cur_user_avatar"));
						outborrow_book.setCurUserSchool(outborrow_object.getString("cur_user_school"));
						// getInt accepts a number or a numeric string. A value like "open" throws
						// JSONException.
						outborrow_book.setDriftStatus(outborrow_object.getInt("drift_status"));
						outborrow_book.setDriftOwnerStatus(outborrow_object.getInt("owner_status"));
						
						outborrow_book.setDriftTime(outborrow_object.getString("drift_time"));
						// The three prices are narrowed from double to float, so 12.3 is stored as
						// the nearest float value.
						outborrow_book.setBookOriginalPrice((float)outborrow_object.getDouble("book_original_price"));
						outborrow_book.setBookCurrentPrice((float)outborrow_object.getDouble("book_current_price"));
						outborrow_book.setIsExsitGoods(outborrow_object.getInt("is_exsit_goods"));	
	
						outborrow_book.setUser_avatar(outborrow_object.getString("user_avatar"));
						outborrow_book.setUser_rank(outborrow_object.getString("user_rank"));
						outborrow_book.setUserGender(outborrow_object.getString("user_gender"));
						outborrow_book.setNew_old(outborrow_object.getString("book_newold"));
						outborrow_book.setBook_group_price((float)outborrow_object.getDouble("book_group_price"));
						outborrow_book.setIs_group_buy(outborrow_object.getInt("is_group_buy"));
					}
					// Hot type 33 is set for entries from every array, so this field does not tell
					// the four sources apart. Only their position in the list does.
					outborrow_book.setHotType(33);
					// Each entry is appended after all entries of earlier arrays and after earlier
					// entries of this one.
					list.add(outborrow_book);
				}
			}
			// The second array is parsed exactly like the first. Any change to the field parsing
			// has to be repeated in all four loops to keep the entries consistent.
			if (jsonObject.has("list_outbuy")) {
				JSONArray outbuy_array = jsonObject.getJSONArray("list_outbuy");
				// 遍历JSON数组
				for (int i = 0; i < outbuy_array.length(); i++) {
					Book outbuy_book = new Book();
					// 取JSON数组中下标为i的JSON对象
					JSONObject outbuy_object = (JSONObject) outbuy_array.opt(i);
					outbuy_book.setBookImageURL(outbuy_object.getString("book_image_url"));
					outbuy_book.setBookID(outbuy_object.getString("bp_id"));
					
					// is_tips为0时才解析完整图书信息
					int is_tips = outbuy_object.getInt("is_tips");
					// As in the first loop, the flag is kept for tip entries, and only a zero
					// value reads the full set of fields.
					outbuy_book.setIs_tips(is_tips);
					if(is_tips == 0){
						outbuy_book.setIs_tips(outbuy_object.getInt("is_tips"));
						outbuy_book.setBookType(outbuy_object.getInt("book_type"));
						outbuy_book.setFeeType(outbuy_object.getInt("fee_type"));
						outbuy_book.setBookName(outbuy_object.getString("book_name"));
						outbuy_book.setBookAuthor(outbuy_object.getString("book_author"));
						outbuy_book.setBookIsbn(outbuy_object.getString("book_isbn"));
						outbuy_book.setBookPublisher(outbuy_object.getString("book_publisher"));
						outbuy_book.setBookPubdate(outbuy_object.getString("book_pubdate"));
						outbuy_book.setIsExsitImage(outbuy_object.getInt("is_exsit_image"));
						outbuy_book.setUserNo(outbuy_object.getString("user_no"));
						outbuy_book.setUserName(outbuy_object.getString("user_name"));

						outbuy_book.setSchoolDistrict(outbuy_object.getString("school_district"));
						outbuy_book.setDriftScope(outbuy_object.getString("drift_scope"));
						outbuy_book.setTimeLength(outbuy_object.getString("time_length"));
						outbuy_book.setCurUserNo(outbuy_object.getString("cur_user_no"));
						outbuy_book.setCurUserName(outbuy_object.getString("cur_user_name"));
						outbuy_book.setCurUserGender(outbuy_object.getString("cur_user_gender"));
						outbuy_book.setCurUserAvatar(outbuy_object.getString("cur_user_avatar"));
						outbuy_book.setCurUserSchool(outbuy_object.getString("cur_user_school"));
						outbuy_book.setDriftStatus(outbuy_object.getInt("drift_status"));
						outbuy_book.setDriftOwnerStatus(outbuy_object.getInt("owner_status"));
						
						outbuy_book.setDriftTime(outbuy_object.getString("drift_time"));
						outbuy_book.setBookOriginalPrice((float)outbuy_object.getDouble("book_original_price"));
						outbuy_book.setBookCurrentPrice((float)outbuy_object.getDouble("book_current_price"));
						outbuy_book.setIsExsitGoods(outbuy_object.getInt("is_exsit_goods"));	
	
						outbuy_book.setUser_avatar(outbuy_object.getString("user_avatar"));
						outbuy_book.setUser_rank(outbuy_object.getString("user_rank"));
						outbuy_book.setUserGender(outbuy_object.getString("user_gender"));
						outbuy_book.setNew_old(outbuy_object.getString("book_newold"));
						outbuy_book.setBook_group_price((float)outbuy_object.getDouble("book_group_price"));
						outbuy_book.setIs_group_buy(outbuy_object.getInt("is_group_buy"));
					}
					// Entries from this array also get hot type 33 and follow all outborrow
					// entries in the list.
					outbuy_book.setHotType(33);
					list.add(outbuy_book);
				}
			}
			// The third array follows the same rules. Its entries come after all outborrow and
			// outbuy books.
			if (jsonObject.has("list_inborrow")) {
				JSONArray inborrow_array = jsonObject.getJSONArray("list_inborrow");
				// 遍历JSON数组
				for (int i = 0; i < inborrow_array.length(); i++) {
					Book inborrow_book = new Book();
					// 取JSON数组中下标为i的JSON对象
					JSONObject inborrow_object = (JSONObject) inborrow_array.opt(i);
					// The image URL is read here for every entry, including tip entries that skip
					// the branch below.
					inborrow_book.setBookImageURL(inborrow_object.getString("book_image_url"));
					inborrow_book.setBookID(inborrow_object.getString("bp_id"));
					
					// is_tips为0时才解析完整图书信息
					int is_tips = inborrow_object.getInt("is_tips");
					inborrow_book.setIs_tips(is_tips);
					if(is_tips == 0){
						inborrow_book.setIs_tips(inborrow_object.getInt("is_tips"));
						inborrow_book.setBookType(inborrow_object.getInt("book_type"));
						inborrow_book.setFeeType(inborrow_object.getInt("fee_type"));
						inborrow_book.setBookName(inborrow_object.getString("book_name"));
						inborrow_book.setBookAuthor(inborrow_object.getString("book_author"));
						inborrow_book.setBookIsbn(inborrow_object.getString("book_isbn"));
						inborrow_book.setBookPublisher(inborrow_object.getString("book_publisher"));
						inborrow_book.setBookPubdate(inborrow_object.getString("book_pubdate"));
						inborrow_book.setIsExsitImage(inborrow_object.getInt("is_exsit_image"));
						// When is_tips is 0, book_image_url is read a second time and stored again
						// with the same value as above.
						inborrow_book.setBookImageURL(inborrow_object.getString("book_image_url"));
						inborrow_book.setUserNo(inborrow_object.getString("user_no"));
						inborrow_book.setUserName(inborrow_object.getString("user_name"));

						inborrow_book.setSchoolDistrict(inborrow_object.getString("school_district"));
						inborrow_book.setDriftScope(inborrow_object.getString("drift_scope"));
						inborrow_book.setTimeLength(inborrow_object.getString("time_length"));
						inborrow_book.setCurUserNo(inborrow_object.getString("cur_user_no"));
						inborrow_book.setCurUserName(inborrow_object.getString("cur_user_name"));
						inborrow_book.setCurUserGender(inborrow_object.getString("cur_user_gender"));
						inborrow_book.setCurUserAvatar(inborrow_object.getString("cur_user_avatar"));
						inborrow_book.setCurUserSchool(inborrow_object.getString("cur_user_school"));
						inborrow_book.setDriftStatus(inborrow_object.getInt("drift_status"));
						inborrow_book.setDriftOwnerStatus(inborrow_object.getInt("owner_status"));
						
						inborrow_book.setDriftTime(inborrow_object.getString("drift_time"));
						inborrow_book.setBookOriginalPrice((float)inborrow_object.getDouble("book_original_price"));
						inborrow_book.setBookCurrentPrice((float)inborrow_object.getDouble("book_current_price"));
						inborrow_book.setIsExsitGoods(inborrow_object.getInt("is_exsit_goods"));	
	
						inborrow_book.setUser_avatar(inborrow_object.getString("user_avatar"));
						inborrow_book.setUser_rank(inborrow_object.getString("user_rank"));
						inborrow_book.setUserGender(inborrow_object.getString("user_gender"));
						inborrow_book.setNew_old(inborrow_object.getString("book_newold"));
						inborrow_book.setBook_group_price((float)inborrow_object.getDouble("book_group_price"));
						inborrow_book.setIs_group_buy(inborrow_object.getInt("is_group_buy"));
					}
					// The same hot type is used here as for the other three arrays.
					inborrow_book.setHotType(33);
					list.add(inborrow_book);
				}
			}
			// The fourth array is parsed last, so its books always end the list.
			if (jsonObject.has("list_inbuy")) {
				JSONArray inbuy_array = jsonObject.getJSONArray("list_inbuy");
				// 遍历JSON数组
				for (int i = 0; i < inbuy_array.length(); i++) {
					Book inbuy_book = new Book();
					// 取JSON数组中下标为i的JSON对象
					JSONObject inbuy_object = (JSONObject) inbuy_array.opt(i);
					inbuy_book.setBookImageURL(inbuy_object.getString("book_image_url"));
					inbuy_book.setBookID(inbuy_object.getString("bp_id"));
					
					// is_tips为0时才解析完整图书信息
					int is_tips = inbuy_object.getInt("is_tips");
					// Only an is_tips of exactly 0 triggers the full parse. Any other integer
					// leaves the entry as a tip.
					inbuy_book.setIs_tips(is_tips);
					if(is_tips == 0){
						inbuy_book.setIs_tips(inbuy_object.getInt("is_tips"));
						inbuy_book.setBookType(inbuy_object.getInt("book_type"));
						inbuy_book.setFeeType(inbuy_object.getInt("fee_type"));
						inbuy_book.setBookName(inbuy_object.getString("book_name"));
						inbuy_book.setBookAuthor(inbuy_object.getString("book_author"));
						inbuy_book.setBookIsbn(inbuy_object.getString("book_isbn"));
						inbuy_book.setBookPublisher(inbuy_object.getString("book_publisher"));
						inbuy_book.setBookPubdate(inbuy_object.getString("book_pubdate"));
						inbuy_book.setIsExsitImage(inbuy_object.getInt("is_exsit_image"));
						inbuy_book.setUserNo(inbuy_object.getString("user_no"));
						inbuy_book.setUserName(inbuy_object.getString("user_name"));
						
						inbuy_book.setSchoolDistrict(inbuy_object.getString("school_district"));
						inbuy_book.setDriftScope(inbuy_object.getString("drift_scope"));
						inbuy_book.setTimeLength(inbuy_object.getString("time_length"));
						inbuy_book.setCurUserNo(inbuy_object.getString("cur_user_no"));
						inbuy_book.setCurUserName(inbuy_object.getString("cur_user_name"));
						inbuy_book.setCurUserGender(inbuy_object.getString("cur_user_gender"));
						inbuy_book.setCurUserAvatar(inbuy_object.getString("cur_user_avatar"));
						inbuy_book.setCurUserSchool(inbuy_object.getString("cur_user_school"));
						inbuy_book.setDriftStatus(inbuy_object.getInt("drift_status"));
						inbuy_book.setDriftOwnerStatus(inbuy_object.getInt("owner_status"));
						
						inbuy_book.setDriftTime(inbuy_object.getString("drift_time"));
						inbuy_book.setBookOriginalPrice((float)inbuy_object.getDouble("book_original_price"));
						inbuy_book.setBookCurrentPrice((float)inbuy_object.getDouble("book_current_price"));
						inbuy_book.setIsExsitGoods(inbuy_object.getInt("is_exsit_goods"));	
	
						inbuy_book.setUser_avatar(inbuy_object.getString("user_avatar"));
						inbuy_book.setUser_rank(inbuy_object.getString("user_rank"));
						inbuy_book.setUserGender(inbuy_object.getString("user_gender"));
						inbuy_book.setNew_old(inbuy_object.getString("book_newold"));
						inbuy_book.setBook_group_price((float)inbuy_object.getDouble("book_group_price"));
						inbuy_book.setIs_group_buy(inbuy_object.getInt("is_group_buy"));
					}
					// Each entry from this array is tagged with hot type 33 before it is appended,
					// as in the other loops.
					inbuy_book.setHotType(33);
					list.add(inbuy_book);
				}
			}
		}
		
		// Past the early return above, the result is never null, even when all four arrays are
		// missing and the list stays empty.
		return list;
	}
}
