/*
 * Does double arithmetic through BigDecimal built from each value's shortest decimal string. For
 * example, add(0.1, 0.2) gives 0.3 rather than 0.30000000000000004.
 */
package com.telvinex.Util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 精确的加减乘除运算
 */
public class MathUtil {

    public static double add(double v1, double v2) {
        return toDecimal(v1).add(toDecimal(v2)).doubleValue();
    }

    public static double sub(double v1, double v2) {
        return toDecimal(v1).subtract(toDecimal(v2)).doubleValue();
    }

    public static double mul(double v1, double v2) {
        return toDecimal(v1).multiply(toDecimal(v2)).doubleValue();
    }

    public static double div(double v1, double v2, int scale) {
        if (scale < 0) {
            throw new IllegalArgumentException("保留小数位数不能小于0");
        }
        // Rounds the quotient half-up to scale decimals, so div(10, 3, 2) gives 3.33. A zero
        // divisor throws ArithmeticException.
        return toDecimal(v1).divide(toDecimal(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }

    private static BigDecimal toDecimal(double v) {
        return new BigDecimal(Double.toString(v));
    }
}
