/*
 * Collects shared constants for the chat and profile screens: list item names, message attribute
 * keys, server endpoint URLs, a dormitory name list, integer codes and avatar storage paths. The
 * scope, province, city and middle-school URLs are public static but not final, so any code can
 * reassign them while the app runs. The integer codes from 402 to 412 are all distinct, so a
 * switch on them cannot mix one case up with another. Both avatar paths resolve to the same
 * directory under external storage, so selected and cropped images share one folder.
 */
package com.renvarel.piaoshu.chatmain;

import android.os.Environment;

public class Constant {
    /**
     * These strings name special entries in a list, so they should not collide with any real user
     * name shown in the same list.
     */
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String ACCOUNT_REMOVED = "account_removed";
    /**
     * Attribute keys on messages; the code that writes an attribute and the code that reads it
     * must use the same constant for the values to match.
     */
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    public static final String MESSAGE_ATTR_EXPRESSION_ID = "em_expression_id";
    public static final String MESSAGE_ATTR_IS_BIG_EXPRESSION = "em_is_big_expression";

    /**
     * Endpoints on the book-sharing server differ only in their path, so changing the host means
     * editing each string.
     */
    public static final String RECOMMENDURL = "http://bookshare.example/app/index.php/chat_c/chat_recommend";
    public static final String FRIENDURL = "http://bookshare.example/app/index.php/chat_c/chat_search";
    public static final String GET_USERINFO_URL = "http://bookshare.example/app/index.php/chat_c/chat_usersInfo";
    // 更新个人信息的接口
    public static final String UPDATE_USERINFOR_URL = "http://bookshare.example/app/index.php/users_c/user_updateUserinfo";
    // 获取院系
    public static final String GET_ACADEMIES_URL = "http://campusapi.example/index.php/users_c/getSchoolInstitute";
    // 获取系专业
    public static final String GET_MAJOR_URL = "http://campusapi.example/index.php/users_c/getSchoolMajor";
    // 图片上传地址
    public static final String UPLOAD_HEAD_IMG_URL = "http://campusapi.example/index.php/users_c/updateUserAvatar";
    // 获取头像token的url
    public static final String GET_AVATAR_TOKEN_URL = "http://bookshare.example/app/index.php/users_c/user_avatartoken";
    // 获取漂书范围
    public static String GET_DRIFTSCOPE_URL = "http://bookshare.example/app/index.php/book_c/book_getDriftScope";
    //获取省的接口
    public static String GET_PROVINCE_URL = "http://bookshare.example/app/index.php/users_c/user_getprovince";
    //获取市的接口
    public static String GET_CITY_URL = "http://bookshare.example/app/index.php/users_c/user_getcity";
    //获取中学的接口
    public static String GET_MIDSCHOOL_URL = "http://bookshare.example/app/index.php/users_c/user_getmidschool";
    // 宿舍号
    public static final String[] dormitory = {"东1", "东2", "东3", "东4", "东5", "东6", "东7",
        "东8", "东9", "东10", "东12", "东13","东14", "西1", "西2", "西3", "西4", "西5", "西6",
        "西7", "西8", "西9", "西10", "西11", "西12", "西13","西14"};
    
    /**
     * One more list item name, used like the two at the top of the class.
     */
    public static final String BOOK_SENIOR = "item_book_senior";

    // 上传头像成功
    public static final int UPLOAD_HEAD_IMG_SUCCESS = 405;
    // 上传头像失败
    public static final int UPLOAD_HEAD_IMG_FAIL = 406;
    // 下载头像成功
    public static final int DOWNLOAD_HEAD_IMG_SUCCESS = 407;
    // 获取头像token成功
    public static final int GET_AVATAR_TOKEN_SUCCESS = 408;
    // 网络错误
    public static final int INTERNET_ERROR = 409;
    // 修改个人信息成功
    public static final int UPDATE_USERINFOR_SUCCESS = 410;
    // 选择市后
    public static final int RESULT_CODE_CITY = 411;
    // 获取漂书范围成功
    public static final int GET_DRIFTSCOPE_SUCCESS = 412;

    // 头像被选择的存放路径
    public static final String SELECT_HEAD_IMG_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/piaoshu/image/";

    // 头像剪裁后的存放路径
    public static final String CROP_HEAD_IMG_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/piaoshu/image/";
    //启动照相机
    public static final int START_CAMERA = 402;
    //开启图片后，进入剪裁
    public static final int START_HEAD_CROP = 404;
    //开启图库，选择图片
    public static final int START_LOCAL_GALLERY = 403;
}
