/*
 * Static price arithmetic on decimal strings: scaling a price by a percentage, recovering a
 * pre-discount amount from a discount percent, and formatting a currency-prefixed amount with one
 * decimal place. The first two return 0 on any parse or division error, while the formatter lets
 * exceptions reach the caller.
 */
package com.lorlabex.giftstore.utils;

import com.lorlabex.tools.KGLog;

import java.math.BigDecimal;

public class ComputingUtil {

    public static long calPkgOriginalPrice(String origin, String scale) {
        try {
            BigDecimal bigOrigin = new BigDecimal(origin);
            BigDecimal bigScale = new BigDecimal(scale);
            BigDecimal bigHundred = new BigDecimal("100");
            // Example: origin "250" and scale "80" give 20000 / 100 = 200. The result keeps the
            // product's scale, and longValue drops any fraction.
            return bigOrigin.multiply(bigScale)
                            .divide(bigHundred, BigDecimal.ROUND_HALF_UP)
                            .longValue();
        } catch (Exception unused) {
            return 0;
        }
    }

    public static long calMysteryDiamondOriginalPrice(String number, long percent) {
        try {
            BigDecimal numberBig = new BigDecimal(number);
            BigDecimal percentBig = new BigDecimal(percent);
            BigDecimal hunderBig = new BigDecimal("100");
            // Inverse of a discount: number "80" with percent 40 gives 8000 / 40 = 200. A percent
            // of 0 throws ArithmeticException, which is logged, and 0 is returned.
            return numberBig.multiply(hunderBig)
                            .divide(percentBig, BigDecimal.ROUND_HALF_UP)
                            .longValue();
        } catch (Exception e) {
            KGLog.w("[sdk-log-gift-store]", "calMysteryDiamondOriginalPrice " + e.getMessage());
            return 0;
        }
    }

    // 当前为全局除1000000
    public static String calMysteryOriginalPrice(String currentPrice, long percent, String currency) {
        BigDecimal currentBig = new BigDecimal(currentPrice);
        // The factor is a float, so a percent of 0 gives Infinity, and the BigDecimal constructor
        // throws NumberFormatException to the caller.
        BigDecimal percentageBig = new BigDecimal(100f / percent);
        BigDecimal milBig = new BigDecimal("1000000");
        // Example: "50000000" at percent 50 is 50000000 × 2 / 1000000, which gives currency
        // followed by "100.0".
        return currency + currentBig.multiply(percentageBig)
                                    .divide(milBig, 1, BigDecimal.ROUND_HALF_UP)
                                    .toPlainString();
    }
}
