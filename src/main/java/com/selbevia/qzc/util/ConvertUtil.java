/*
 * Checks number text with a single regular expression and never parses it, so it cannot throw.
 */
package com.selbevia.qzc.util;

/**
 * 数据转换工具
 */
public class ConvertUtil {

    /**
     * True for a plain non-negative decimal number such as "345" or "1560.5"; false for null,
     * empty or any other text.
     */
    public static boolean isNumeric(String str) {
        // matches needs the whole string to fit, so "-3", "1e5", ".5" and "3." are all rejected.
        return str != null && str.matches("\\d+(\\.\\d+)?");
    }
}
