/*
 * Converts Chinese text into pinyin with the pinyin4j library, either as full toneless lowercase
 * syllables or as uppercase initials. Both methods walk the input one char at a time and build the
 * result by string concatenation. Characters with no pinyin reading are copied through unchanged.
 * The two static methods share no state and can be called in any order.
 */
package com.ixvelor.sfim.team;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import evvirel.commons.util.Logger2;

public class PinyinUtils {
    /**
     * 转换成拼音
     *
     * @param source 源字符串
     * @return String 返回拼音
     */
    public static String toPinyin(String source) {
        // A null source throws NullPointerException here, before any conversion.
        char[] srcChar = source.toCharArray();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        String[] desStr = new String[srcChar.length];

        String desString = "";
        try {
            for (char src : srcChar) {
                // Only chars in the CJK range U+4E00 to U+9FA5 are looked up; digits, Latin
                // letters, punctuation and rarer ideographs go to the else branch and are copied
                // as-is.
                boolean isLetter = Character.toString(src).matches("[\\u4E00-\\u9FA5]+");
                if (isLetter) {
                    String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(src, format);
                    // A character with several readings always takes the first one; a null lookup
                    // result falls back to the original character.
                    desString += pinyinArray != null ? pinyinArray[0] : Character.toString(src);
                } else {
                    desString += Character.toString(src);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // The exception is logged, not rethrown, so the caller gets whatever was built before
            // the failure.
            Logger2.error(PinyinUtils.class, "BadHanyuPinyinOutputFormatCombination.", e);
        }
        return desString;
    }

    /**
     * 提取每个汉字的首字母
     *
     * @param str 源字符串
     * @return String
     */
    public static String toInitials(String str) {
        String convert = "";
        for (int j = 0; j < str.length(); j++) {
            char word = str.charAt(j);
            // This uses the library's default format, which may carry tone digits, but only the
            // first letter of the first reading is kept. For example, a reading "zhong1"
            // contributes 'z'.
            String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(word);
            if (pinyinArray != null) {
                convert += Character.toString(pinyinArray[0].charAt(0));
            } else {
                convert += Character.toString(word);
            }
        }
        // The whole string is uppercased, so Latin letters copied through unchanged become
        // uppercase as well.
        return convert.toUpperCase();//大写首字母
    }
}
