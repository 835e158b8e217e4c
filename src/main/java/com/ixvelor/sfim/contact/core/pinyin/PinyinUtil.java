/*
 * Turns text into lower-case pinyin one char at a time. Each char goes to PinyinTable.pinyinOf,
 * and a char it has no spelling for is copied unchanged. Spellings are joined with no separator,
 * so "张三" becomes "zhangsan".
 */
package com.ixvelor.sfim.contact.core.pinyin;

import com.ixvelor.sfim.contact.core.search.PinyinTable;

/**
 * Text to lower-case pinyin: each Han character becomes its spelling, anything else stays as it
 * is; for example "张a" gives "zhanga".
 */
public final class PinyinUtil {

    private PinyinUtil() {
    }

    public static String getPinyin(String text) {
        if (text == null) {
            return null;
        }
        // The capacity of three chars per input char is only a size hint; longer spellings such as
        // "zhuang" simply make the builder grow.
        StringBuilder sb = new StringBuilder(text.length() * 3);
        // The loop walks UTF-16 chars, so a character outside the Basic Multilingual Plane arrives
        // as two surrogate chars, and both are copied unchanged.
        for (int i = 0; i < text.length(); i++) {
            sb.append(getCharPinyin(text.charAt(i)));
        }
        return sb.toString();
    }

    public static String getCharPinyin(char ch) {
        String pinyin = PinyinTable.pinyinOf(ch);
        return pinyin != null ? pinyin : String.valueOf(ch);
    }
}
