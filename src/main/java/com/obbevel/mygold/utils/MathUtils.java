package com.obbevel.mygold.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class MathUtils {

    private MathUtils() {
    }

    /**
     * a / b rounded half-up to scale decimals; 0 when b is 0.
     */
    public static double divide(int a, int b, int scale) {
        if (b == 0) {
            return 0;
        }
        return new BigDecimal(a).divide(new BigDecimal(b), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
