/*
 * Formats a BigDecimal as a whole-number string, rounding away from zero: 2.1 gives "3" and -2.1
 * gives "-3".
 */
package com.lorlabex.giftstore.utils;

import java.math.BigDecimal;

public class BigDecimalUtil {
    // 向上取整为整数字符串，null 时返回 "0"
    public static String toUpLongString(BigDecimal bd) {
        return bd != null ? bd.setScale(0, BigDecimal.ROUND_UP).toPlainString() : "0";
    }
}
