/*
 * Holds shared constants: a request URL, two upload target codes, an error code and a success
 * code.
 */
package com.renvarel.piaoshu.common.util;

public class UtilConstant {
    public static final String REQUEST_KEY_URL = "http://app.example/index.php/firstlogin";  // 申请标识的URL

    public static final int UPLOAD_IMAGE_TARGET = 201;
    public static final int UPLOAD_VOICE_TARGET = 202;

    public static final int INTERNET_ERROR = 999;
    public static final int GET_KEY_SUCCLSS = 110;
}
