/*
 * Defines named string keys for user profile fields, feature switches and red-dot markers, each
 * mapped to an opaque constant value. Only the field names carry meaning. Every value differs from
 * the others, so no two fields share a key. As compile-time constants, the values are inlined into
 * callers, and callers must be recompiled after any change.
 */
package com.renvarel.piaoshu.common.constant;

/**
 * 保存用户相关字段
 *
 */
public class UserInfoSaveConstant {
    //以下是用户信息字段
    public static final String NICKNAME = "Z75eK3Adpm";
    /**
     * Like NICKNAME, the value means nothing by itself; only its being distinct from the other
     * values matters.
     */
    public static final String SAID = "faf6agg86ga";
    public static final String CITY = "f1a5a4DhEg86";
    public static final String PROVINCE = "Dgjq156jig";
    public static final String INSTITUTE = "ikuoDLy5mD";
    public static final String MAJOR = "ZOyHB23yWD";
    public static final String GRADE = "TQOOEmxgn7";
    public static final String USER_CASH="gG2AGjgEiaJA";
    public static final String MIDSCHOOL = "mDLoTdfsedrf";
    public static final String SCHOOL= "mDLoTeiZHz";
    public static final String HOMETOWN = "mDuyikuyiZHz";
    public static final String AVATAR = "fg4dhfgj96r";
    public static final String GENDER = "Pu0H5z3tkf";
    public static final String USER_NO = "21F76EoHv5tKWSMW";
    public static final String ISVERIFICATED = "s0GF8NNFYp";
    public static final String REGISTEREPHONENUM = "2ddDGJ4T1E";
    public static final String SCHOOLMANAGERPWD="rstGtZ1BjK";
    public static final String DORMITORY="eshfghyirt";//宿舍信息
    public static final String PREFERENCE = "g5F76EoHv5tag56a";
    public static final String USERAPPPWD = "fjad5lkfjaa";//校园帮登陆密码
    public static final String USER_CLASS = "Tgfsgrgn7";//班级信息

    /**
     * CONTENT and MY_PISOSHU_COUNT each have their own distinct key, like the profile fields
     * above.
     */
    public static final String CONTENT = "JGG73832giAG";
    public static final String MY_PISOSHU_COUNT="agj325GWGjIGV3";//个人飘书数量

    /**
     * The *_SN keys and SCHOOL_NO are separate entries with different values; SCHOOL_SN and
     * SCHOOL_NO are not aliases of each other.
     */
    public static final String MAJOR_SN="jdk3451125";//专业编号
    public static final String SCHOOL_SN="jdkaHFDe25";//学校编号
     public static final String INSTITUTE_SN="jd512FDe25";//学院编号
    public static final String SCHOOL_NO = "tHMqevmHrb";//学校编码

    /**
     * Flags for buttons, dialogs and red dots share this class with the profile data but use their
     * own keys.
     */
    public static final String IS_GROUP_BUY="AGklajgJIG32";//分享弹窗里面是否显示立即购买的按钮
    public static final String IS_AUTH_DIALOG_SHOW="DAGljagk9302";//用户在领取飘书的时候是否需要显示分享界面
    public static final String EXSIT_BOOK = "d5fGDEda8";         //飘书组内的小红点是否存在
    public static final String EXSIT_VIDEO = "aefUY3j2Ys";        //发现界面的视频的小红点是否存在
    public static final String IS_APPLY_GROUP_BUY="ag6AGga335";     //是否开启飘书组购书功能
    public static final String SCHOOL_DISTRICT="ka6GU3fsf";     //userinfo school_district 校区

    public static final String USER_RANK="ADaggAE3G";     //用户等级

    /**
     * The EXSIT_* keys each mark a different item and must stay distinct from one another.
     */
    public static final String EXSIT_SORE = "adsf5F4DF";        //飘书组内的成绩是否存在
    public static final String EXSIT_CLASSBUY = "grjkgae4g";    //飘书组内成绩后面的班购是否存在
    public static final String EXSIT_SHARE = "grG5ggae9g";            //飘书组内的校园分享是否存在
    public static final String EXSIT_CURR="AGDAHF5AE";//飘书组内的课程表是否存在
    /**
     * Distinct from USER_CASH, which holds a different balance under its own key.
     */
    public static final String USER_CURRENCY="4DBD89glaJAGJ";//飘贝数量

}
