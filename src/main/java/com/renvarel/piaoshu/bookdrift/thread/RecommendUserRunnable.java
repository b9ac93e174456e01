/*
 * Fetches one page of users recommended for a given ISBN on a worker thread and sends the result
 * to a Handler. run calls getRecommendUserList and maps its result to what 1 with the list, 3 for
 * an empty list, 2 for an unusable reply, or JSON_EXCEPTION. Each row becomes a Book that always
 * carries the user fields and carries the book fields only when the row has a non-empty bp_id.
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
 * ClassName: RecommendUserRunnable.java <br>
 * Description: 获取推荐用户的线程<br>
 * 
 */
public class RecommendUserRunnable implements Runnable {
    private Handler handler;
    private int pageNum;// 页码
    private String user_no;
    private String isbn;// 书籍ISBN

    /**
     * Only stores the arguments; the request happens in run, so running the same instance again
     * fetches the same page again.
     */
    public RecommendUserRunnable(int pageNum, Handler handler,
            String user_no, String isbn) {
        super();
        this.pageNum = pageNum;
        this.handler = handler;
        this.user_no = user_no;
        this.isbn = isbn;
    }

    /**
     * Unlike GetPersonalDataRunnable, the success message carries no total count in arg1.
     */
    @Override
    public void run() {
        try {
            ArrayList<Book> articleList = getRecommendUserList(
                    pageNum, isbn, user_no);

            if (articleList != null) {
                if (articleList.size() == 0) {
                    handler.sendEmptyMessage(3);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    msg.obj = articleList;
                    handler.sendMessage(msg);
                }
            } else {
                handler.sendEmptyMessage(2);
            }
        } catch (JSONException e) {
            handler.sendEmptyMessage(AssociationConstant.JSON_EXCEPTION);
        }
    }

    /**
     * This method is public and blocking, so calling it directly performs the network request on
     * the caller's thread. It returns null for an empty or status-less reply, an empty list for a
     * non-RIGHT status or a RIGHT reply without list, and otherwise one Book per row.
     */
    public ArrayList getRecommendUserList(int pageNum, String isbn,
            String user_no) throws JSONException {
        ArrayList<Book> product_list;
        HttpUtil httpUtil=new HttpUtil();
        // pageNum is sent as its decimal string, so page 2 is posted as "2".
        String resultData = httpUtil.requestByPostEncode(new String[] { "user_no", "book_isbn",
        		"page" }, new String[] {user_no, isbn,String.valueOf(pageNum)},
                 "http://bookserver.example/api1/index.php/book_c/book_getRecommendUser");

        if ("".equals(resultData) || resultData.indexOf("status") == -1) {
            product_list = null;
        } else {
            product_list = new ArrayList<Book>();
            JSONObject jsonObject = new JSONObject(resultData);
            if (jsonObject != null) {
                String status = jsonObject.getString("status");
                if ("RIGHT".equals(status)) {
                    if (jsonObject.has("list")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jObject = (JSONObject) jsonArray
                                        .opt(i);
                                Book book=new Book();
                                // bp_id, user_no, book_status, user_name, user_avatar,
                                // school_district and book_isbn are required in every row; a
                                // missing one throws JSONException and the page becomes
                                // JSON_EXCEPTION.
                                book.setBookID(jObject.getString("bp_id"));// 本书ID
                                book.setUserNo(jObject.getString("user_no"));//用户id
                                book.setBook_status(jObject.getString("book_status"));//书籍状态
                                book.setUserName(jObject.getString("user_name"));// 用户名字
                                book.setUser_avatar(jObject.getString("user_avatar"));// 用户头像
                                book.setSchoolDistrict(jObject.getString("school_district"));
                                book.setBookIsbn(jObject.getString("book_isbn"));//isbn号
                                // A row with an empty bp_id keeps only the seven fields above. Any
                                // non-empty bp_id also requires and reads the ten book fields
                                // below.
                                if(!"".equals(jObject.getString("bp_id"))){
                                	book.setBookPublisher(jObject.getString("book_publisher"));
                                	book.setBookAuthor(jObject.getString("book_author"));
	                                book.setBookImageURL(jObject.getString("book_image_url"));// 图片URL
	                                float book_current_price = (float) jObject
	                                        .getDouble("book_current_price");// 现在价格
	                                book.setBookCurrentPrice(book_current_price);
	                                book.setDriftScope(jObject.getString("drift_scope"));//流转范围
	                                book.setTimeLength(jObject.getString("time_length"));//借阅时长
	                                book.setDriftTime(jObject.getString("drift_time"));//申请流转的时间
	                                book.setFeeType(jObject.getInt("fee_type"));//抵费方式
	                                book.setDriftStatus(jObject.getInt("drift_status"));//流转状态
	                                book.setBookName(jObject.getString("book_name"));// 书籍名字
                                }
                                // Rows of both kinds are added, so the list mixes Books with and
                                // without book fields.
                                product_list.add(book);
                            }
                        }
                    }
                }
            }
        }
        return product_list;
    }

}
