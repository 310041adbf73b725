package com.torbedor.iReader.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formats money amounts for display.
 */
public class MoneyFormatUtil {

    public static class MoneyFormatter {

        /**
         * The amount rounded half-up to {@code scale} decimals. With {@code keepZeros} the text
         * always shows that many decimals ("1.50"); without, trailing zeros are dropped ("1.5").
         */
        public static String format(float amount, int scale, boolean keepZeros) {
            // Float.toString gives the shortest decimal, so 0.1f is 0.1 and not 0.100000001. At
            // scale 2, 2.345f gives 2.35.
            BigDecimal value = new BigDecimal(Float.toString(amount)).setScale(scale, RoundingMode.HALF_UP);
            if (!keepZeros) {
                value = value.stripTrailingZeros();
                // stripTrailingZeros turns 100.00 into 1E+2; scale 0 brings back "100".
                if (value.scale() < 0) {
                    value = value.setScale(0);
                }
            }
            return value.toPlainString();
        }
    }
}
