package com.valrovan.sdk.util;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * null, "" and text of blanks only count as empty.
     */
    public static boolean isEmpty(String str) {
        // trim drops every char up to U+0020, so tabs and newlines count as blank too.
        return str == null || str.trim().length() == 0;
    }
}
