/*
 * Validates an amount string with at most three integer characters and, if a dot is present, one
 * or two after it, returning a status code. checkDotNumbers supplies the dot count that the
 * branches depend on.
 */
package com.renvarel.piaoshu.common.util;

import android.text.TextUtils;

/**
 * 验证金额格式
 *
 */

public class CheckCashAmountUtil {

    /**
     * 检查价格格式
     * @param cashAmount
     * @return 0为空 1格式不对 2整数部分超过三位 3格式正确
     */
    public static int checkCashAmountIsRight(String cashAmount) {
        int result = 1;
        int indexDot = cashAmount.indexOf(".");
        if (TextUtils.isEmpty(cashAmount))
            result = 0;
        else if (checkDotNumbers(cashAmount) > 1)
            result = 1;
        else if (checkDotNumbers(cashAmount) == 0) {
            // With no dot, a string of up to three characters passes and a longer one gives 2.
            if (cashAmount.length() > 3)
                result = 2;
            else
                result = 3;
        } else if (indexDot == 0 || indexDot == cashAmount.length() - 1)
            result = 1;
        else if (indexDot + 2 == cashAmount.length() || indexDot + 3 == cashAmount.length()) {
            // Reached only with one dot followed by one or two characters, so indexDot is the
            // length of the integer part. "1234.5" gives 2 and "12.50" gives 3.
            if (indexDot > 3) {
                result = 2;
            } else
                result = 3;
        } else
            result = 1;

        return result;
    }

    /**
     *
     * 统计字符串中小数点的个数
     */
    public static int checkDotNumbers(String str) {
        int num = 0;
        int indexNow = -1;
        do {
            // Each search starts one past the previous hit, and -1 ends the loop, so "1.2.3"
            // counts 2.
            indexNow = str.indexOf(".", indexNow + 1);
            if (indexNow >= 0)
                num++;
        } while (indexNow >= 0);
        return num;
    }
}
