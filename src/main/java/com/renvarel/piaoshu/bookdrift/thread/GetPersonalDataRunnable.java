/*
 * Fetches one page of the user's book records from the server on a worker thread and reports the
 * outcome to a Handler. run calls getPersonalBookList, which picks an endpoint from book_type,
 * posts page, user_no and fee_type, and turns each JSON row into a Book whose filled fields also
 * depend on book_type. getPersonalBookList also stores the server's totalNum in a field that run
 * then copies into the success message, so the two must run in that order on the same instance.
 * The Handler receives what 1 with the list, 2 for an unusable reply, 3 for an empty list, or
 * JSON_EXCEPTION.
 */
package com.renvarel.piaoshu.bookdrift.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.renvarel.piaoshu.bookdrift.constant.AssociationConstant;
import com.renvarel.piaoshu.bookdrift.domain.Book;
import com.renvarel.piaoshu.common.util.HttpUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName: GetPersonalDataRunnable.java <br>
 * Description: 获取我的各个数据的线程 <br>
 * 
 */
public class GetPersonalDataRunnable implements Runnable {
    private Context context;
    private Handler handler;
    private String pageNum;// 页码
    private String user_no;// 用户唯一id
    /**
     * Total record count from the last RIGHT reply; it stays 0 when the reply was not RIGHT, and
     * it is passed to the Handler as arg1 on success.
     */
    private int totalNum;
    private int book_type;// 数据获取类型，0：卖出 = 1:发出 = 2：买入=3:我的想要的书
    private String fee_type;// 收费类型编号
 

    /**
     * Only stores the query parameters; nothing is fetched until run is called, and pageNum and
     * fee_type are posted exactly as given.
     */
    public GetPersonalDataRunnable(Context context, Handler handler,
    		String pageNum, String userNo, int book_type,String fee_type) {
        super();
        this.context = context;
        this.handler = handler;
        this.pageNum = pageNum;
        this.user_no = userNo;
        this.book_type = book_type;
        this.fee_type=fee_type;
    }

    /**
     * Maps the three outcomes of getPersonalBookList to message codes: null becomes 2, an empty
     * list 3, and a non-empty list 1 with the list in obj and totalNum in arg1. Any JSONException
     * from parsing, including a row that lacks a required key, replaces the whole page with a
     * single JSON_EXCEPTION message.
     */
    @Override
    public void run() {
        try {
            ArrayList<Book> articleList = getPersonalBookList(pageNum, user_no,book_type,fee_type);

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

    /**
     * Returns null when the reply is 10 characters or shorter or has no "status" text, an empty
     * list when status is not RIGHT or there is no list, and otherwise one Book per row. Any
     * getString or getInt on a missing key throws JSONException, so every row must carry all keys
     * read for its book_type.
     */
    private ArrayList<Book> getPersonalBookList(String pageNum, String user_no,
    		int book_type,String fee_type) throws JSONException {
        ArrayList<Book> list = null;
        // The order endpoint is the default for book_type 0, and values 1 to 3 replace it. Any
        // other value keeps this endpoint but is parsed below by the non-order branch, without the
        // per-type fields.
        String httpURL = "https://bookserver.example/api1/index.php/book_c/book_getOrder";
        if(book_type==1){
        	httpURL = "https://bookserver.example/api1/index.php/book_c/book_getOutBorrowBuy";
        }else if(book_type==2){
        	httpURL = "https://bookserver.example/api1/index.php/book_c/book_getBorrowBuyIn";
        }else if(book_type==3){
        	httpURL = "https://bookserver.example/api1/index.php/book_c/book_getNeedDriftV3";
        }
        HttpUtil httputil = new HttpUtil();
        // The same three fields are posted to every endpoint, paired by position: page gets
        // pageNum, user_no gets user_no, and fee_type gets fee_type.
        String resultData = httputil.requestByPostEncode(
                new String[] { "page", "user_no","fee_type" }, new String[] {
                        pageNum, user_no,fee_type }, httpURL);
        Log.d("resultData", resultData);
        // A cheap text check runs before parsing: a reply such as an empty string skips JSON
        // parsing and yields null, which run reports as what 2.
        if (resultData.length() > 10 && resultData.indexOf("status") != -1) {
            list = new ArrayList<Book>();
            JSONObject jsonObject = new JSONObject(resultData);

            if (jsonObject != null) {
                String status = jsonObject.getString("status");
                // Only RIGHT fills the list; any other status leaves it empty, so run reports what
                // 3 rather than 2.
                if ("RIGHT".equals(status)) {
                    // getInt throws when totalNum is absent, so a RIGHT reply without it ends as
                    // JSON_EXCEPTION.
                    totalNum = jsonObject.getInt("totalNum");
                    if (jsonObject.has("list")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jObject = (JSONObject) jsonArray
                                        .opt(i);
                                // A fresh Book is made for each row, and the six common fields
                                // below are read for every book_type.
                                Book article = new Book();
                                article.setBookName(jObject
                                        .getString("book_name"));// 书籍名字
                                article.setBookAuthor(jObject
                                        .getString("book_author"));// 书籍作者
                                article.setBookIsbn(jObject
                                        .getString("book_isbn"));// 书籍的ISBN
                                article.setBookPublisher(jObject
                                        .getString("book_publisher"));// 书籍的出版商
                                article.setBookPubdate(jObject
                                		.getString("book_pubdate"));// 书的出版日期
                                article.setBookImageURL(jObject
                                		.getString("book_image_url"));// 书的图片连接
                                // Type 0 rows are orders, so BookID holds the order id bo_id
                                // rather than a book id, and the fee, drift and user fields of the
                                // other branch are not read.
                                if(book_type==0){
                                	article.setBookType(jObject.getInt("book_type"));//书籍类型
                                	article.setBookID(jObject.getString("bo_id"));// 订单ID
                                	float book_original_price = (float) jObject
                                            .getDouble("book_original_price");// 原始价格
                                	float book_current_price = (float) jObject
                                            .getDouble("book_current_price");// 现在价格
                                	
                                    article.setBookOriginalPrice(book_original_price);
                                    article.setBookCurrentPrice(book_current_price);
                                    article.setOrderNum(jObject.getInt("order_quantity"));//订单数量
                                    article.setIs_group_buy(jObject.getInt("is_group_buy"));//是否团购
                                    article.setOrderTime(jObject.getString("add_time"));//订单下单时间
                                    article.setOrderUserTel(jObject.getString("user_tel"));//下单用户的手机号码
                                    article.setOrderUserAddr(jObject.getString("user_addr"));//收货人地址
                                    article.setOrderStatus(jObject.getInt("order_status"));//订单状态
                                }else{
                                	 // Rows for every other book_type read book_id and the shared
                                	 // drift fields here; the per-type fields follow.
                                	 article.setBookID(jObject.getString("book_id"));// 书籍ID
                                	 article.setFeeType(jObject.getInt("fee_type"));//抵费方式
                                	 article.setDriftScope(jObject.getString("drift_scope"));//流转地区
                                	 article.setTimeLength(jObject.getString("time_length"));//流转时间
                                	 article.setDriftStatus(jObject.getInt("drift_status"));//流转状态
                                	 article.setSchoolDistrict(jObject.getString("school_district"));//学校名称

                                	 float book_current_price = (float) jObject
                                             .getDouble("book_current_price");// 现在价格
                                     article.setBookCurrentPrice(book_current_price);
                                     article.setNew_old( jObject.getString("book_newold"));
                                     
                                     // Only type 3 reads book_original_price outside the order
                                     // branch; types 1 and 2 leave it unset.
                                     if(book_type==3){
                                    	 float book_original_price = (float) jObject.getDouble("book_original_price");// 原始价格
                                    	 article.setBookOriginalPrice(book_original_price);
                                    	 article.setPushNum(jObject.getInt("push_num"));//合适的推送数量
                                    	 article.setUserNo(jObject.getString("user_no"));//发出放的用户id
                                    	 article.setUserName(jObject.getString("user_name"));//用户名字
                                    	 article.setUser_avatar(jObject.getString("user_avatar"));//用户头像
                                    	 article.setMatchNum(jObject.getInt("match_num"));//合适数量
                                    	 article.setNeedDriftTime(jObject.getString("add_time"));//求购时间
                                     }else if(book_type==1){
                                    	 article.setUserNo(jObject.getString("user_no"));//进货方的用户id
                                    	 article.setUserName(jObject.getString("user_name"));//用户名字
                                    	 article.setCurUserNo(jObject.getString("cur_user_no"));//发货用户的id
                                    	 article.setCurUserName(jObject.getString("cur_user_name"));//用户名字
                                    	 // drift_scope was already read in the shared block above;
                                    	 // this reads the same key again.
                                    	 article.setDriftScope(jObject.getString("drift_scope"));//流转范围
                                    	 article.setUser_rank(jObject.getString("user_rank"));//用户等级
                                    	 article.setUser_avatar(jObject.getString("user_avatar"));//用户头像
                                    	 article.setBd_user_name(jObject.getString("bd_user_name"));//服务人员名字
                                    	 article.setBd_user_no(jObject.getString("bd_user_no"));//服务人员id
                                    	 article.setBorrowed_length(jObject.getInt("borrowed_length"));//借入时间长度
                                    	 article.setDriftTime(jObject.getString("drift_time"));//流转时间
                                    	 
                                     }else if(book_type==2){
                                    	 // msg_type is always read, but only a value other than
                                    	 // "0" is stored, together with driftbook_remark. For
                                    	 // example, "0" leaves both unset and needs no
                                    	 // driftbook_remark key, while "1" stores "1" and requires
                                    	 // the remark key.
                                    	 String msg_type=jObject.getString("msg_type");
                                    	 if(!"0".equals(msg_type)){
                                    		 article.setMsg_type(msg_type);//返回的消息类型
                                    		 article.setDriftRemark(jObject.getString("driftbook_remark"));
                                    	 }
                                    	 article.setUserNo(jObject.getString("user_no"));//用户id
                                    	 article.setUser_rank(jObject.getString("user_rank"));//用户等级
                                    	 article.setUserName(jObject.getString("user_name"));//用户名字
                                    	 article.setCurUserNo(jObject.getString("cur_user_no"));//接书时谁流转给我的
                                    	 article.setCurUserName(jObject.getString("cur_user_name"));//名字
                                    	 article.setKnow_distance(jObject.getString("know_distance"));//认识程度
                                    	 article.setUser_avatar(jObject.getString("user_avatar"));//用户头像
                                    	 article.setDrift_result(jObject.getInt("drift_result"));//流转的结果
                                    	 article.setBorrowed_length(jObject.getInt("borrowed_length"));//借出时间长度
                                    	 article.setDriftTime(jObject.getString("drift_time"));//流转时间
                                     }
                                }
                                // Every parsed row is added whatever its branch, so the list
                                // length equals the JSON array length.
                                list.add(article);
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

}
