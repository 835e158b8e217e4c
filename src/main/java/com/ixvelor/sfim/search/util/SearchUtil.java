/*
 * Static checks on search keywords: all digits, all ASCII letters, or containing a character that
 * isChineseChar accepts, plus a minimum-length rule that decides whether a keyword is worth
 * searching.
 */
package com.ixvelor.sfim.search.util;

public class SearchUtil {

    public static boolean isChineseChar(char c) {
        return c >= 0x4E00 &&  c <= 0x29FA5;
    }

    public static enum SearchType {
        NUMBER,
        ENGLISH,
        CHINESE
    }

    /**
     * Examples: "张" passes through containsChinese; "a" fails; "ab" and "a1" pass as non-numeric
     * with two or more chars; "1234" fails and "12345" passes as digits.
     */
    public static boolean isValidKeyword(String keyword) {
        // 中文      1位
        // 纯数字    5位
        // 字母或字母和数字  2位
        if (containsChinese(keyword)) {
            return true;
        }
        if (keyword.length() > 1 && !isNumeric(keyword)) {
            return true;
        }
        if (keyword.length() > 4 && isNumeric(keyword)) {
            return true;
        }
        return false;
    }

    public static boolean isNumeric(String keyword) {
        return keyword.matches("[0-9]+");
    }

    public static boolean isEnglish(String keyword) {
        return keyword.matches("[a-zA-Z]+");
    }

    public static boolean containsChinese(String keyword) {
        // Null or whitespace-only input returns false before any character is checked.
        if (keyword != null && !"".equals(keyword.trim())) {
            for (int i = 0; i < keyword.length(); i++) {
                if (isChineseChar(keyword.charAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

}
