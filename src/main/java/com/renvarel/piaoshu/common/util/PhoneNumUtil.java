/*
 * Checks whether a string is 11 digits starting with 1 and then 3 to 9; null or empty gives false.
 */
package com.renvarel.piaoshu.common.util;

import android.text.TextUtils;

public class PhoneNumUtil {

    /**
     *
     * @param mobiles
     * @return 是否为手机号
     */
    public static boolean isMobileNO(String mobiles){
        String telRegex = "[1][3456789]\\d{9}";//"[1]"代表第1位为数字1，"[3456789]"代表第二位可以为3、4、5、6、7、8、9七个数字之一，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }
}
