package com.telvozo.pos.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class NumericUtils {

    private NumericUtils() {
    }

    /** Rounds an amount of money to 2 decimals. */
    public static double round(double value) {
        // valueOf goes through the double's decimal text, so 2.675 rounds to 2.68 rather than
        // 2.67.
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
