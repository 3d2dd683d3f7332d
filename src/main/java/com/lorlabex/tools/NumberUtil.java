/*
 * Lenient float and long parsing: surrounding whitespace is trimmed, and null also gives 0.
 */
package com.lorlabex.tools;

/**
 * Parsing that never throws: an empty or invalid string gives 0.
 */
public final class NumberUtil {

    public static float toFloat(String str) {
        try {
            // For null, trim throws NullPointerException, which is caught like a format error. A
            // decimal such as "1.5" gives 0 from toLong.
            return Float.parseFloat(str.trim());
        }
        catch (Exception e) {
            return 0;
        }
    }

    public static long toLong(String str) {
        try {
            return Long.parseLong(str.trim());
        }
        catch (Exception e) {
            return 0;
        }
    }
}
