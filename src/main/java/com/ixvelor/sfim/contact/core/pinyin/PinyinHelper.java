/*
 * Converts text to lower-case pinyin by handing it straight to PinyinUtil.getPinyin, so null gives
 * null and non-Han characters pass through unchanged.
 */
package com.ixvelor.sfim.contact.core.pinyin;

/**
 * Text to lower-case pinyin, as PinyinUtil.getPinyin.
 */
public final class PinyinHelper {

    private PinyinHelper() {
    }

    public static String toPinyin(String text) {
        return PinyinUtil.getPinyin(text);
    }
}
