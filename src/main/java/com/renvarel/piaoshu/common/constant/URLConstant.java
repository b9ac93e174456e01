/*
 * Holds the server endpoint addresses the app calls, as public static final strings, with no
 * methods or state. Most addresses are built by appending a controller_c/action path to BASE_URL.
 * A few are complete standalone page addresses and ignore BASE_URL. Each value is a constant
 * expression, so Java inlines it into every class that reads it, and a change here reaches those
 * classes only after they are recompiled.
 */
package com.renvarel.piaoshu.common.constant;

/**
 * 网络URL地址
 *
 */
public class URLConstant {

    /**
     * Ends with a slash because every derived constant appends a path with no leading slash; for
     * example, BASE_URL + "users_c/user_loginV3" gives the base followed directly by
     * users_c/user_loginV3. Without the slash, index.php and the controller name would run
     * together in every derived address.
     */
    public final static String BASE_URL="http://server.example/app1/index.php/";  //服务器地址


    /**
     * Paths follow a controller_c/action pattern. Suffixes such as V2, V3 and V4 name different
     * server actions, so switching to a newer constant changes which action is requested, not only
     * a client-side label.
     */
    public final static String SEND_VERIFICATION_CODE_URL= BASE_URL+"users_c/user_sendBackpswChkcode";//发送验证码
    public final static String GET_BACK_PSW=BASE_URL+"users_c/user_getbackpswV3";//找回密码
    /**
     * Exists alongside GET_BACK_PSW above, and both stay usable; each caller picks one explicitly.
     */
    public final static String GET_BACK_PSW_V4=BASE_URL+"users_c/user_getbackpswV4";//找回密码（新版）
    public final static String FREE_CERTIFICATED_URL=BASE_URL+"users_c/user_freeCertificatedV4";//提交免费认证需要的资料
    public final static String GET_USER_INFO_URL = BASE_URL + "users_c/user_getUserInfor"; // 获取个人资料信息
    public final static String GET_SCHOOL_URL = BASE_URL + "users_c/user_getnearschool_V2"; // 判断是否有对应学校
    public final static String GET_HOME_AD_URL = BASE_URL + "homepage_c/homepage_getADURL";//获取首页广告
    public final static String GET_TIPS_MSG_URL = BASE_URL + "book_c/book_getTipsMsg"; //根据学校获取提示信息

    /**
     * 给自己发联系方式的url
     */
    public final static String USER_CHKEXSIT_URL = BASE_URL + "users_c/user_chkexsit";// 给自己发联系方式
    /**
     * Not the same endpoint as GET_USER_RANK further down (user_getrank versus user_getUserRank),
     * so the two cannot be swapped.
     */
    public final static String USER_GETRANK_URL = BASE_URL + "users_c/user_getrank";
    public final static String CHECK_IS_EXIST_GOOD_URL = BASE_URL+"book_c/book_chkProduct";//检查是否有某本飘书
    /**
     * Separate action from USER_CHKEXSIT_URL above; both constants remain available.
     */
    public final static String USER_CHKEXSIT_V2_URL = BASE_URL + "users_c/user_chkexsitV2"; //给自己发联系方式（新版）


    /**
     * Sits on the users_c controller even though the name mentions drift books; the prefix of a
     * constant name does not tell which controller it targets.
     */
    public final static String GET_OTHER_OUT_DRIFT= BASE_URL+"users_c/user_getOutDriftV3";//获取其他飘书
    public final static String GET_MAJOR_LIST_URL=BASE_URL+"users_c/user_getmajor";//获取专业列表
    public final static String GET_GRADE_LIST_URL=BASE_URL+"users_c/user_getgrade";//获取年级列表
    public final static String GET_INSTITUTE_LIST_URL=BASE_URL+"users_c/user_getinstitute";//获取学院列表
    public final static String GET_CLASS_LIST_URL=BASE_URL+"users_c/user_getclass";//获取班级列表
    public final static String LOGIN_URL=BASE_URL+"users_c/user_loginV3";//用户登录接口
    public final static String GET_USER_FUNCTION_URL=BASE_URL+"users_c/user_getfunction";//获取功能模块以及模块小红点状态
    public final static String GET_USER_RANK = BASE_URL+"users_c/user_getUserRank";//获取用户评价总积分和筛选筛选条件
    public final static String GET_INFO_TIPS = BASE_URL+"users_c/user_getinfotips";//获取不同级别完善资料提示字段
    public final static String GET_INFO_TIPS_V3 = BASE_URL+"users_c/user_getinfotipsV3";//获取修改后的修改资料提示字段
    public final static String USER_REGISTER_CODE_CHECK_URL=BASE_URL+"users_c/user_doChkcode";//检查注册验证码
    public final static String REGISTER_URL=BASE_URL+"users_c/user_regist";//注册
    public final static String REGISTER_V2_URL=BASE_URL+"users_c/user_registV2";//注册 v2版
    public final static String GET_ORDRES_INFO=BASE_URL+"users_c/user_getinfodetail";//获取资料详情
    public final static String BOOK_GET_CHARGE_URL=BASE_URL+"book_c/book_getCharge";//获取付款信息
    /**
     * Newer counterpart of BOOK_GET_CHARGE_URL on the same book_c controller; both remain defined.
     */
    public final static String BOOK_GETCHARGE_V3_URL=BASE_URL+"book_c/book_getChargeV3";
    public final static String BOOK_GET_REMARK = BASE_URL+"book_c/book_getRemark";//领取飘书提示信息
    public final static String BOOK_GET_CONTENT = BASE_URL+"book_c/book_getApplyContent";//免费换飘书信息
    /**
     * Targets users_c despite the BOOK_ prefix, while the next constant targets book_c.
     */
    public final static String BOOK_CASH_IN = BASE_URL+"users_c/user_payCash";//充值飘现
    public final static String BOOK_WX_CASH_OUT = BASE_URL+"book_c/book_wxCashOutV3";//微信端提现
    public final static String BOOK_CURRENCY_EXPLAIN = BASE_URL+"users_c/user_getCurrencyExplain";//获取飘贝说明
    public final static String GET_BOOK_CURRENCY_DETAIL_LIST = BASE_URL+"users_c/user_bookcurrency";//获取飘贝的获取与使用情况
    @Deprecated
    public final static String GET_CASH_CHARGE=BASE_URL+"users_c/user_getCashCharge";//获取飘现价格列表
    public final static String GET_CASH_CHARGE_V3=BASE_URL+"users_c/user_getCashChargeV3";//获取最新的飘现列表
    public final static String GET_CASH_LIST=BASE_URL+"users_c/user_getCash";//获取飘现充值列表
    /**
     * GET_GRADE_URL, GET_INSTITUTE_URL and GET_MAJOR_URL produce exactly the same strings as
     * GET_GRADE_LIST_URL, GET_INSTITUTE_LIST_URL and GET_MAJOR_LIST_URL above. They are
     * independent constants, so editing one path leaves its twin unchanged.
     */
    public final static String GET_GRADE_URL = BASE_URL+"users_c/user_getgrade";//获取年级列表
    public final static String GET_INSTITUTE_URL = BASE_URL+"users_c/user_getinstitute";//获取学院列表
    public final static String GET_MAJOR_URL = BASE_URL+"users_c/user_getmajor";//获取专业列表
    public final static String GET_ID_CARD_TOKEN_URL = BASE_URL+ "users_c/user_IDCardtoken";//获取身份认证所需秘钥等
    public final static String SEND_FREE_CERT_CODE_URL = BASE_URL+"users_c/user_sendFreeCertChkcode";//发送免费认证验证码
    public final static String UPLOAD_FEEDBACK = BASE_URL+"online_service_c/online_sendSuggest";//提交反馈信息
    /**
     * Points at the firstlogin_c controller itself, with no action segment after it, unlike the
     * other derived paths.
     */
    public final static String GET_KEYS_URL = BASE_URL+"firstlogin_c";//获取秘钥
    public final static String GET_NEW_BOOK_URL = BASE_URL+"homepage_c/homepage_getNewList";//获取新书推荐列表
    public final static String ADD_COURSE_URL = BASE_URL+"teachmanage_c/teach_addCurriculum";//添加课表
    public final static String REMOVE_COURSE_URL = BASE_URL+"teachmanage_c/teach_delCurriculum";//删除课表
    public final static String INPUT_CURRICULUM_URL = BASE_URL+"teachmanage_c/teach_getCurriculum";//获取课表
    public final static String GET_CURRICULUM_BG_URL = BASE_URL+"teachmanage_c/teach_getBackground";//获取课背景图
    public final static String APPLY_GROUP_BUY=BASE_URL+"book_c/book_applyGroupBuy";//申请团购
    public final static String SUBMIT_CERTIFICATE_URL = BASE_URL+"users_c/user_submitCertificated";//提交认证资料
    /**
     * Fetches an upload token through the teachmanage_c controller, so the request goes to this
     * app's own server like the other derived addresses.
     */
    public final static String QINIU_TOKEN_URL = BASE_URL+"teachmanage_c/teach_scoreToken";//获取七牛上传的token
    /**
     * Same book_c controller as APPLY_GROUP_BUY, but the V2 action, which is used for class
     * purchase.
     */
    public final static String APPLY_CLASSBUY_URL = BASE_URL+"book_c/book_applyGroupBuyV2"; // 申请班购
    public final static String CHECK_ISGROUP= BASE_URL+"book_c/book_getGroupBuy";  //查询该用戶是否已加入某個组
    public final static String JOIN_CHAT_ROOM = BASE_URL+"campus_share_c/campus_share_join";//加入聊天列表
    public final static String GET_EXPERTSHART_LIST = BASE_URL+"campus_share_c/campus_share_getlist";//获取聊天列表
    public final static String GET_EXPERTSHART_CHAT_HISTORY = BASE_URL+"campus_share_c/campus_share_history";//获取聊天纪录
    /**
     * Deprecated like GET_CASH_CHARGE: the address still works at compile time and only produces
     * warnings at use sites.
     */
    @Deprecated
    public final static String SCOREGET_URL = BASE_URL+"teachmanage_c/teach_getScore";//进入成绩界面
    public static final String   NICKAVATAR_URL    = BASE_URL + "chat_c/chat_usersInfo";//获取昵称头像方法
    public static final String  MODIFY_CLASS_URL =  BASE_URL + "classbuy_c/classbuy_changeCertificate";//转换班级
   /**
    * Absolute address under web/ instead of index.php, so changing BASE_URL does not move it.
    */
   public static final String CLASS_BUY_INTRODUCTION_URL =  "http://server.example/app1/web/classbuy_intro.html";//班购介绍
   public static final String  UPDATE_APP_URL=BASE_URL+"updateapp_c/checkUpdatePhone";//检查更新
   /**
    * Deprecated, and the teach_login_* constants below are separate actions on the same
    * teachmanage_c controller.
    */
   @Deprecated
   public static final String TEACH_CERTIFICATED= BASE_URL+"teachmanage_c/teach_certificated";//教务系统认证
   public final static String  GET_LOGIN_EDU_SYSTEM_URL = BASE_URL +"teachmanage_c/getTeachCertificate";//获取教务系统所需数据
   public static final String TEACH_LOGIN_CERIFICATED= BASE_URL+"teachmanage_c/teach_login_certificated";//教务系统登录认证
   public static final String TEACH_LOGIN_GETCURRICULUM= BASE_URL+"teachmanage_c/teach_login_getCurriculum";//教务系统登录获取课表
   public static final String TEACH_LOGIN_GETSCORE= BASE_URL+"teachmanage_c/teach_login_getScore";//教务系统登录获取成绩
   public static final String TEACH_PRE_CHECK= BASE_URL+"teachmanage_c/teach_preCheck";//教务系统预检查
   public static final String TEACH_SAVE_EVALUATE= BASE_URL+"teachmanage_c/teach_saveEvaluate";//保存评教
   public static final String TEACH_SUBMIT_EVALUATE= BASE_URL+"teachmanage_c/teach_submitEvaluate";//提交评教
   /**
    * Login captcha for the educational-system flow, distinct from SEND_VERIFICATION_CODE_URL,
    * which belongs to password recovery on users_c.
    */
   public static final String VERIFICATION_CODE_URL= BASE_URL+"teachmanage_c/teach_login_chkcode";//教务系统登录验证码

   /**
    * CHK_SMS checks a code and SEND_SMS further down sends messages; both use the message_c
    * controller.
    */
   public static final String CHK_SMS= BASE_URL+"message_c/message_chkMsg";//验证短信验证码
   public static final String DAILY_DOUPDOWN= BASE_URL+"daily_question_c/daily_doUpDown";//每日答题，顶踩
   public static final String DAILY_GET_HISTORY= BASE_URL+"daily_question_c/daily_getHistory";//每日答题，答题记录
   public static final String DO_ANSWER= BASE_URL+"daily_question_c/daily_doAnswer";//每日答题，提交答案
   public static final String GET_CHANGE_CERT_NUM_URL= BASE_URL+"classbuy_c/classbuy_getChangeCertNum";//可更换的证书的个数（班购）
   public static final String GET_CLASSBUY_CLASS_URL= BASE_URL+"classbuy_c/classbuy_getSignClass";//可更换的证书的信息（班购）
   public static final String SEND_SMS=BASE_URL+"message_c/message_sendMsg";//发送短信
   /**
    * Uses the classbuy_c controller with a book_-prefixed action name; the full path must match
    * exactly as written.
    */
   public static final String GET_GROUP_BUY_STATUS=BASE_URL+"classbuy_c/book_getGroupBuyStatus";//获取班购状态
   public static final String CLASSBUY_DETAIL_ABOUT_BOOK=BASE_URL+"classbuy_c/classbuy_orderBybookDetail";//课本详细订单列表
   public static final String CLASSBUY_DETAIL_ABOUT_PERSON=BASE_URL+"classbuy_c/classbuy_orderBypersonDetail";//个人详细订单列表
   /**
    * The by-book and by-person order lists are separate actions, and each has a matching detail
    * endpoint above.
    */
   public static final String GET_CLASSBUY_ORDER_BY_BOOK=BASE_URL+"classbuy_c/classbuy_getOrderBybook";//课本视角订单列表（班购）
   public static final String GET_CLASSBUY_ORDER_BY_PERSON=BASE_URL+"classbuy_c/classbuy_getOrderByperson";//人员视角付账状态列表（班购）
   public static final String HOME_DIALOG_INFO_URL = BASE_URL+"homepage_c/homepage_getPopWindow";//首页弹窗信息
   /**
    * This page and the next are absolute web pages under the app1 web folder and are independent
    * of BASE_URL.
    */
   public static final String SELECT_CERTIFICATE_METHOD_URL="http://server.example/app1/web/certificate/views/certificate_home.html";//认证同意书，认证时进入第一个界面
   public static final String EDUCATION_SYSTEM_URL="http://server.example/app1/web/certificate/views/educationalSystem_certificate_html.html";//教务系统认证的同意书
   public static final String GET_CERTIFICATE_METHOR_SELECT_URL=BASE_URL+"teachmanage_c/getCertificateHome";//认证首页选择登录方式
   /**
    * These two use the appwx application path instead of app1, so moving app1 or BASE_URL leaves
    * them unchanged.
    */
   public static final String UNCERTIFICATION_EDU_SYSTEM_URL = "http://server.example/appwx/application/views/certificate/views/loginNoVerification.html";//获取无验证码教务系统登录地址（采用webview）
   public static final String UNCERTIFICATION_EDU_SYSTEM_VERIFICATION_URL = "http://server.example/appwx/application/views/certificate/views/loginWithVerification.html";//获取有验证码的教务系统登录地址（采用WEBVIEW）
   public static final String CERTIFICATION_EDU_SYSTEM_URL = "";//无验证码的教务统登录地址，待提供
   /**
    * The delivery-address endpoints form one get, update, delete and add set on users_c.
    */
   public static final String ORDER_ADDRESS_URL=BASE_URL+"users_c/user_getDeliveryAddr";//获取收获地址
   public static final String MODIFY_ORDER_ADDRESS_URL=BASE_URL+"users_c/user_updateDeliveryAddr";//修改收货地址
   public static final String DELETE_ADDRESS_URL=BASE_URL+"users_c/user_deleteDeliveryAddr";//删除收货地址
   public static final String ADD_ORDER_ADDRESS_URL=BASE_URL+"users_c/user_addDeliveryAddr";//新增收货地址
   /**
    * Address regions are fetched in two steps: level one here, then levels from two onward through
    * the next constant.
    */
   public static final String GET_ADDRESS_ONE_URL=BASE_URL+"users_c/user_getAddrOne";//获取底一级别地址
   public static final String GET_ADDRESS_TWO_URL=BASE_URL+"users_c/user_getAddrTwo";//获取地址从第二级别开始
   /**
    * Standalone page addresses again, not built from BASE_URL.
    */
   public static final String ORDER_DECLARE_URL = "http://server.example/app1/web/order_detail_tips.html";//已購班購書籍提示信息
   public static final String USER_PROTOCOL_URL = "http://server.example/app1/web/app_protocol.html";//用户协议
   public static final String GET_OFFICIAL_AD_URL = BASE_URL + "book_c/book_officialADURL";//获取页面广告接口
   public static final String RANK_EXPLAIN = BASE_URL + "users_c/user_getRankExplain";//成就页面等级说明
   /**
    * School list used for searching, served by homepage_c rather than users_c like GET_SCHOOL_URL.
    */
   public static final String  GET_SEARCH_SCHOOL_URL=BASE_URL+"homepage_c/homepage_getSchool";//获取学校列表，用于学校的查询过程
   public static final String GET_SMS_MODEL= BASE_URL+"message_c/message_getMsgModel" ;//获取短信模板
   public static final String GET_SMS_HISTORY= BASE_URL+"message_c/message_getMsgHistory";//获取发送短信记录
   /**
    * Advertising for class purchase has its own classbuy_c action, separate from the homepage and
    * book_c ad endpoints above.
    */
   public static final String GET_CLASSBUY_AD_URL= BASE_URL+"classbuy_c/classbuy_getADURL";//获取班购的广告

}
