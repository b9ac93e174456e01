/*
 * Holds the app's shared constants as static members with no state or methods. Integer codes name
 * fetch, commit and order outcomes, and request codes tag activity launches so that results can be
 * matched to them. String endpoints name server actions. External-storage paths set where images
 * are written. Several integer codes reuse the same value across groups, so code reading one must
 * know which group produced it.
 */
package com.renvarel.piaoshu.bookdrift.constant;

import android.os.Environment;

public class AssociationConstant {
	/**
	 * ALLOW_COMMIT and SAVE_RIGHT open a 49–54 block; 50 is also GET_CONTENT_EMPTY, and Java
	 * rejects both as case labels in one switch because duplicate constants are a compile error.
	 */
	public final static int ALLOW_COMMIT = 50;
	public final static int SAVE_RIGHT = 49;
	/**
	 * Same value as COMMIT_RIGHT (51), and GET_CONTENT_NOTAPPLY matches COMMIT_ERROR (52), so a
	 * receiver of 51 or 52 must already know whether it came from a content fetch or a commit.
	 */
	public final static int GET_CONTENT_NOTALLOW = 51;
	public final static int GET_CONTENT_NOTAPPLY = 52 ;
	public final static int COMMIT_RIGHT=51;
	public final static int COMMIT_ERROR=52;
	public final static int TECH_TIME_OUT = 53 ;
	public final static int NOT_EXIST = 54;
	/**
	 * Generic operation results take 250 and 251, apart from the exception code 200 on the next
	 * line.
	 */
	public final static int OPERATE_SUCCESS = 250;
	public final static int OPEARATE_FAIL = 251;
	public final static int OPEARATE_EXCEPTION = 200;
	/**
	 * Order results run 214–217 consecutively, giving success, illegal operation, missing order
	 * and bad order data each a distinct value.
	 */
	public final static int OPERATE_ORDER_SUCCESS=214;
	public final static int OPERATE_ORDER_INVALID=215;//非法操作
	public final static int OPERATE_ORDER_NOEXIST=216;//操作的订单不存在
	public final static int OPERATE_ORDER_ERROR=217;//订单数据异常
	
	//第一个标题栏
	public final static int GET_ARTICLE_SUCCESS = 1;
	/**
	 * Each fetch group lists success, failure and empty in a row; here they are 1, 2, 3.
	 */
	public final static int GET_ARTICLE_FAILED = 2;
	public final static int GET_ARTICLE_EMPTY = 3;
	//第二个标题栏
	public final static int GET_CONTENT_SUCCESS = 4;
	/**
	 * The empty result breaks the 4, 5 pattern and takes 50, the value also held by ALLOW_COMMIT.
	 */
	public final static int GET_CONTENT_FAILED = 5;
	public final static int GET_CONTENT_EMPTY = 50;
	//评论
	public final static int GET_COMMTENT_SUCCESS = 6;
	public final static int GET_COMMTENT_FAILED = 7;
	public final static int GET_COMMTENT_EMPTY = 8;
	
	//异常
	public final static int SEND_COMMENT_SUCCESS = 13;
	public final static int SEND_COMMENT_FAILED = 14;
	/**
	 * The exception codes 15 and 16 follow the send-comment results and no other code in this
	 * class uses them.
	 */
	public final static int JSON_EXCEPTION = 15;
	public final static int IO_EXCEPTION = 16;

	//自动切换
	public final static int PAGER_AUTO_CHANGE = 17;
	//用于Home页兴趣活动
	public final static int GET_INTERESTED_ARTICLE_SUCCESS = 18;
	public final static int GET_INTERESTED_ARTICLE_FAILED = 19;
	//用于Association页
	public final static int GET_AD_ARTICLE_SUCCESS = 20;
	public final static int GET_AD_ARTICLE_FAILED = 21;
	public final static int GET_ASSOCIATION_SUCCESS = 22;
	public final static int GET_ASSOCIATION_FAILED = 23;
	//添加/取消添加兴趣活动师单
	public final static int ADD_INTERESTED_SUCCESS = 24;
	/**
	 * Add and cancel results take four consecutive values, 24 to 27, so each outcome stays
	 * distinct.
	 */
	public final static int ADD_INTERESTED_FAILED = 25;
	public final static int CANCEL_INTERESTED_SUCCESS = 26;
	public final static int CANCEL_INTERESTED_FAILED = 27;
	
	//获取感兴趣的活动
	public final static int GET_INTERESTED_ASSO_SUCCESS = 28;
	/**
	 * Interested-activity results at 28/29 sit after the add/cancel block, just as the 18/19 pair
	 * sits before the association codes.
	 */
	public final static int GET_INTERESTED_ASSO_FAILED = 29;
	
	//url
	public final static String SIGN_IN_URL = "http://books.example/app/index.php/users_c/user_sign";
	/**
	 * Endpoints built from string literals are compile-time constants copied into every class that
	 * reads them, so changing one takes effect only once those classes are recompiled.
	 */
	public final static String CHECK_SIGN_IN_URL = "http://books.example/app/index.php/users_c/user_chksign";
	public final static String GET_BOOK_COLLECTION_URL = "http://books.example/app/index.php/users_c/user_getCollect";
	public final static String CHECK_BOOK_DEADLINE_URL = "http://books.example/app/index.php/users_c/user_chkOverdueBook";
	public final static String BOOK_COLLECTION_URL = "http://books.example/app/index.php/users_c/user_collectBook";
	public final static String  CHECK_COLLECTION_URL = "http://books.example/app/index.php/users_c/user_chkCollect";//检查当前书籍是否被收藏
	public final static String RECOMMEND_BOOK_URL = "http://books.example/app/index.php/book_recommend_c/recommend_countQuantity";
	public final static String DISCOVER_BOOK_URL = "http://books.example/app/index.php/book_recommend_c/recommend_getBook";
	public final static String GET_ALL_RECOMMEND_BOOK_URL = "http://books.example/app/index.php/book_recommend_c/recommend_getMoreBook";
	public final static String DISCOVER_BOOK_DETAIL_URL = "http://books.example/app/index.php/book_recommend_c/recommend_getBookDetail";
	public final static String GET_BOOK_CLASSBUY_PREPUBLISH_URL = "http://books.example/app/index.php/classbuy_c/classbuy_prepublish";//用户发布班级团购之前,初始化,获取所有学院及学院对应的系,列出学院列表及点击学院时显示的系
	public final static String GET_BOOK_CLASSBUY_PUBLISH_SEARCH_URL = "http://books.example/app/index.php/classbuy_c/classbuy_publishSearch";//根据isbn码,搜索所有可供分享的书籍信息
	public final static String BOOK_CLASSBUY_SUBMIT_URL = "http://books.example/app/index.php/classbuy_c/classbuy_submit";
	

	/**
	 * Against the five seconds noted here, 5000 is a count of milliseconds.
	 */
	public static final int PAGER_AUTO_CHANGE_DELAYED = 5000;//5秒切换
	//获取评论
	public final static String ALL_COMMENT_URL = "http://books.example/app/index.php/book_recommend_c/recommend_getComment";
	//评论
	public final static String COMMENT_RECOMMEND_BOOK_URL = "http://books.example/app/index.php/book_recommend_c/recommend_doComment";
	public final static String UP_TO_COMMENT_URL = "http://books.example/app/index.php/book_recommend_c/recommend_doCommentUp";
	public static final String GET_NEED_DRIFT_URL= "http://books.example/app/index.php/book_c/book_getNeedDriftV3";//漂流求书
	public static final String DELETE_NEED_DRIFT_URL = "http://books.example/app/index.php/book_c/book_delNeedDrift";//删除漂流请求
	public static final String BOOK_STOP_NEED_URL = "http://books.example/app/index.php/book_c/book_stopNeedDrift";//本人停止漂流请示
	public static final String COMMIT_ORDER_V2 = "http://books.example/app/index.php/book_c/book_submitOrderV2";//获取送书方式
	public static final String RECOMMEND_RECOVERY_URL = "http://books.example/app/index.php/book_c/book_recommendRecovery";//换一批

	/** 热门搜索 */
	public static final String GET_HOT_SEARCH_WORD_URL = "http://books.example/app/index.php/book_c/book_getHotKeyword";
	/** 通过ISBN码在服务器上获取具体书籍信息 */
	public static final String GET_BOOK_FROM_ISBN_URL = "http://books.example/app/index.php/book_c/book_searchISBN";
	/** 获取热门书籍 */
	public static final String GET_BOOK_HOT_URL = "http://books.example/app/index.php/book_c/book_getHot";
	/** 发布书籍 */
	public static final String BOOK_SUBMIT_URL = "http://books.example/app/index.php/book_c/book_addV3";
	/** 获取图片token */
	public static final String GET_BOOK_IMAGE_URL = "http://books.example/app/index.php/book_c/book_getImgtoken";
	/** 借入的书籍 */
	public static final String GET_BOOK_IN_URL = "http://books.example/app/index.php/book_c/book_getInBook";
	/** 借出的书籍 */
	public static final String GET_BOOK_OUT_URL = "http://books.example/app/index.php/book_c/book_getOutBook";
	
	/**
	 * 当前搜索书籍（1）
	 */
	public static final String GET_SEARCH_URL = "http://books.example/app/index.php/book_c/book_search";
	
	
	/**
	 * 当前搜索书籍（2）
	 */
	public static final String GET_SEARCH_V3_URL = "http://books.example/app/index.php/book_c/book_searchV3";
	/**
	 * 发布书籍时搜索书籍
	 */
	public static final String GET_PUBLISH_SEARCH_URL = "http://books.example/app/index.php/book_c/book_publishSearch";
	/**
	 * 官方图书搜索
	 */
	public static final String SEARCH_OFFICIAL_BOOK_URL = "http://books.example/app/index.php/book_c/book_officialSearchV2";
	/**
	 * 切换校区搜索书籍
	 */
	public static final String GET_SEARCH_OTHER_CHOOL_URL = "http://books.example/app/index.php/book_c/book_classifySearchV2";
	/**
	 * 漂流详情
	 */
	public static final String GET_DRIFT_DETAIL_URL = "http://books.example/app/index.php/book_c/book_getDriftDetail";
	
	//获取关注人的推荐人接口
		public static final String GET_RECOMMEND_USER_URL = "http://books.example/app/index.php/book_c/book_getRecommendUser";
		/**
		 * （获取关注人的推荐人接口）获取班级推荐书籍分类列表
		 */
		public static final String GET_RECOMMEND_GRADE_URL = "http://books.example/app/index.php/book_c/book_getRecommendClass";
	
	
	/**
	 * Remark results use 100–102, and 100 is also REQUESTCODE_ACK_SHOPPING_LIST, a request code
	 * rather than a result.
	 */
	public final static int GET_REMARK_SUCEESS = 100;
	public final static int GET_REMARK_FAILED = 101;
	public final static int GET_REMARK_EMPTY = 102;
	/** 获取图书详情页留言的接口 */
	public static final String GET_BOOK_REMARK_URL = "http://books.example/app/index.php/book_c/book_getRemarkV3";

	/** 图书留言页回复用户接口 */
	public static final String BOOK_LEAVE_MESSAGE_URL = "http://books.example/app/index.php/book_c/book_doRemarkV3";
	/** 图书留言页-- 获取评论token凭证的接口 */
	public static final String BOOK_REMARKTOKEN_URL = "http://books.example/app/index.php/book_c/book_getRemarktoken";
	/**
	 * These paths are built when the class is loaded from
	 * Environment.getExternalStorageDirectory(), so they are not compile-time constants and keep
	 * the directory found at that moment for the rest of the process.
	 */
	public static final String CONTENT_THUMB_PATH = Environment.getExternalStorageDirectory() + "/piaoshu/usedbook/";
	/**
	 * The four usedbook paths are identical, so thumbnails, large images, sent images and photos
	 * share one directory and need distinct file names to avoid overwriting each other.
	 */
	public static final String CONTENT_LARGE_PATH = Environment.getExternalStorageDirectory() + "/piaoshu/usedbook/";
	public static final String SEND_IMAGE_THUMB_PATH = Environment.getExternalStorageDirectory() + "/piaoshu/usedbook/";
	public static final String TAKE_PHOTO_PATH = Environment.getExternalStorageDirectory() + "/piaoshu/usedbook/";
	/**
	 * Has no trailing slash, unlike the paths above, so a file name must be joined with a
	 * separator, for example STUDENT_CARD_PATH + "/" + name.
	 */
	public static final String STUDENT_CARD_PATH = Environment.getExternalStorageDirectory() + "/piaoshu/studentcard";
	
	//1.在 漂流界面 对 编辑篮 进行编辑的接口
  	public static final int REQUESTCODE_BASKET_EDIT=107;
  	// 2.在 订单页面 对 推荐书籍 进行操作的接口。如 增加编辑篮
  	public static final int REQUESTCODE_ORDER_OPERATE=108;
  	
  
  	//用户可能喜欢的图书
  	public static final String GET_CLASSIFY_DRIFT_URL = "http://books.example/app/index.php/book_c/book_getClassifyDrift";

      public static final String GET_BASKET_INFO_URL = "http://books.example/app/index.php/book_c/book_baskettips";//从服务器上获取编辑篮中的内容的接口
      public static final String RETURN_BOOK_RULE_URL = "http://203.0.113.10/app/web/return_rules.html";//获取返书规则的接口，直接通过H5来实现
      public static final String CLOSE_TIPS_URL = "http://books.example/app/index.php/book_c/book_refuseTips";//关闭提示框的接口。当用户点击提示框的’我知道了‘时，调用此接口。
      public static final String GET_OUT_DRIFT_URL = "http://books.example/app/index.php/book_c/book_getOutBorrowBuy";//获取出借买的借接口
      public static final String GET_In_DRIFT_URL = "http://books.example/app/index.php/book_c/book_getBorrowBuyIn";//获取借入买的借接口
      
 
      //图书详情
      public static final String GET_BOOK_DETAIL_URL = "http://books.example/app/index.php/book_c/book_getBookDetailV5";
    /**图书详情页，操作需求漂流，放弃漂流和删除图书的接口*/
    public static final String OPERATE_NEED_DRIFT_URL =  "http://books.example/app/index.php/book_c/book_operateNeedDriftV3";
    /**图书专业分类接口*/
    public static final String GET_BOOK_MAJOR_URL =  "http://books.example/app/index.php/book_c/book_getMajor";
    /**获取用户在图书详情页可查看的信息*/
    public static final String GET_BOOK_NUM_URL =  "http://books.example/app/index.php/book_c/book_getOwnerDetail";
    /**热门推荐图书*/
    public static final String GET_BOOK_SENIOR_URL =  "http://books.example/app/index.php/book_c/book_getSenior";
    
    /**团购*/
    public static final String GET_CLASS_BUY =  "http://books.example/app/index.php/classbuy_c/book_getClassGroupBuy";
    
    /**猜你喜欢*/
    public static final String GET_NEED_BOOK_URL =  "http://books.example/app/index.php/book_c/book_getGuessPush";
    
    /**订单操作*/
    public static final String BOOK_OPERATE_URL =  "https://books.example/app/index.php/book_c/book_operateProductV3";
    
    /**获取最新订单信息接口*/
    public static final String GET_ORDER_URL =  "http://books.example/app/index.php/book_c/book_getOrder";
  
    
    /**确认交付*/
	public final static String CONFIRM_BOOK_ORDER_URL = "http://books.example/app/index.php/book_c/book_confirmReceive";
		/**获取漂流信息*/
	public final static String GET_DRIFT_INFO_URL = "http://books.example/app/index.php/book_c/book_getDriftProgress";
    /**取消订单*/
	public final static String CANCEL_BOOK_ORDER_URL = "http://books.example/app/index.php/book_c/book_cancelOrder";
	
	 //详单 
	public static final String ORDER_DETAIL_UTL = "http://books.example/app/index.php/book_c/book_getOrderDetail";
	/**
	 * 拍照
	 */
	public static final int START_CAMERA = 601;
	/**
	 * 从图库选择照片
	 */
	public static final int START_LOCAL_GALLERY = 602;
	/**
	 * Publish results 603 and 604 continue the 60x series that the camera (601) and gallery (602)
	 * request codes begin.
	 */
	public static final int PUBLISH_TOPIC_SUCCESS = 603;
	
	public static final int PUBLISH_IMAGE_SUCCESS = 604;
	/**
	 * START_SCAN_ISBN and START_PUBLISH_TOPIC both equal 605, so a result callback cannot tell
	 * these two launches apart by request code alone.
	 */
	public static final int START_SCAN_ISBN = 605;
	/**
	 * 记录发布界面请求码
	 */
	public static final int START_PUBLISH_TOPIC = 605;
	/**
	 *  添加至购物篮的请求码
	 */
	public static final int REQUESTCODE_ACK_SHOPPING_LIST = 100;

	//获取新书上榜的书籍信息
	public static final int GET_NEW_BOOK_SUCCESS = 200;
	/**
	 * New-book outcomes run 200–203 after success at 200, a value that OPEARATE_EXCEPTION also
	 * holds.
	 */
	public static final int GET_NEW_BOOK_EMPTY = 201;
	public static final int GET_NEW_BOOK_FAIL = 202;
	public static final int GET_NEW_BOOK_EXCEPTION = 203;
	
	/**选择物流*/	
	public final static int GET_DISTRIBUTION_INFO_SUCCESS = 41;
	/**
	 * Distribution, order and class-buy outcomes fill 41–48 in sequence, just below the 49–54
	 * commit block.
	 */
	public final static int GET_DISTRIBUTION_INFO_FAIL = 42;
	public final static int COMMIT_ORDER_SUCCESS = 43;
	public final static int COMMIT_ORDER_FAIL = 44;
	public final static int COMMIT_CLASSBUY_FAIL = 45;
	public final static int COMMIT_CLASSBUY_SUCCESS = 46;
	public final static int COMMIT_CLASSBUY_EXIST = 47;
	public final static int COMMIT_CLASSBUY_NOTALLOW = 48;
	/**
	 * Collection-check codes form a separate 44xx block: success 4401, failure 4402 and exception
	 * 4403, listed here out of numeric order.
	 */
	public static final int CHECK_COLLECTION_FAILD = 4402;
	public static final int CHECK_COLLECTION_SUCCEED = 4401;
	public static final int CHECK_COLLECTION_EXCEPTION = 4403;
	/**
	 * Set at 599, one below the 60x camera and publish codes.
	 */
	public static final int BOOK_REMARK_PUBLISH = 599;
	
	/**
	 * At 990, no other code in this class shares this value, so a network-error check never
	 * matches another code here.
	 */
	public final static int INTERNET_ERROR =990;
	
	/**
	 * Article type values 0–2 are not result codes, even though 1 and 2 equal GET_ARTICLE_SUCCESS
	 * and GET_ARTICLE_FAILED, so compare them only with other article types.
	 */
	public final static int ASSO_ARTICLE_TYPE_ARTICLE = 0;
	public final static int ASSO_ARTICLE_TYPE_MESSAGEL = 1;
	public final static int ASSO_ARTICLE_TYPE_MESSAGER = 2;
}
