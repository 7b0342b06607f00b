package com.huawei.utils;

/**
 * String helpers of the address-book parser.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * The part of str after begin and before the next end; an empty begin means from the start
     * and an end that is empty or absent means to the end. For example ("1001@a.b", "", "@")
     * gives "1001". Returns "" when begin is not found.
     */
    public static String findStringElement(String str, String begin, String end) {
        int start = 0;
        if (isNotEmpty(begin)) {
            start = str.indexOf(begin);
            if (start < 0) {
                return "";
            }
            start += begin.length();
        }
        int stop = isNotEmpty(end) ? str.indexOf(end, start) : -1;
        return stop < 0 ? str.substring(start) : str.substring(start, stop);
    }
}
