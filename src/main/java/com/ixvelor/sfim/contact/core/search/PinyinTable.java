/*
 * Maps a Han character in U+4E00–U+9FA5 to its pinyin through pinyin4j. The spelling is lower
 * case, without tone, with ü written as v, and only the first reading is used. From that spelling
 * it derives the character's offset in the range and the phone-keypad digits. All lookups share
 * one output format configured once, when the class is initialised.
 */
package com.ixvelor.sfim.contact.core.search;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字拼音表: the spelling of a Han character (first reading, lower case, no tone, ü as v) and
 * the same spelling as phone keypad digits.
 */
public final class PinyinTable {

    /** First and last character of the covered Han range. */
    private static final char FIRST = '\u4E00';
    private static final char LAST = '\u9FA5';

    /**
     * Keypad digit for each letter 'a' to 'z', by position: a, b and c map to 2, and w, x, y and z
     * map to 9.
     */
    private static final String KEYPAD = "22233344455566677778889999";

    /**
     * Shared by every lookup and never changed after the static block. The static block must stay
     * below this declaration, because static initialisers run in textual order.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private PinyinTable() {
    }

    /**
     * The position of the character in the covered Han range (U+4E00 to U+9FA5), or -1 when it is
     * outside the range or has no spelling.
     */
    public static int keyIndex(char ch) {
        // The offset is 0 for U+4E00 and 20901 for U+9FA5. A covered code point that pinyin4j has
        // no reading for also gives -1.
        return pinyinOf(ch) == null ? -1 : ch - FIRST;
    }

    /** The spelling, for example "zhang" for 张; null for anything but a covered Han character. */
    public static String pinyinOf(char ch) {
        // Anything outside the range returns null without calling pinyin4j: Latin letters, digits,
        // punctuation and Han characters outside this block.
        if (ch < FIRST || ch > LAST) {
            return null;
        }
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(ch, FORMAT);
            // A character with several readings yields only the first one pinyin4j lists, so a
            // multi-reading character always sorts and matches by that single spelling.
            return readings == null || readings.length == 0 ? null : readings[0];
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // The checked exception is declared by pinyin4j for unsupported format combinations.
            // Here it is treated as "no spelling".
            return null;
        }
    }

    /** The spelling as keypad digits, for example "94264" for 张; null when pinyinOf is null. */
    public static String numericCode(char ch) {
        String pinyin = pinyinOf(ch);
        if (pinyin == null) {
            return null;
        }
        StringBuilder digits = new StringBuilder(pinyin.length());
        for (int i = 0; i < pinyin.length(); i++) {
            char c = pinyin.charAt(i);
            // Example: "zhang" becomes z→9, h→4, a→2, n→6, g→4, giving "94264". Any char outside
            // a–z is copied as it is.
            digits.append('a' <= c && c <= 'z' ? KEYPAD.charAt(c - 'a') : c);
        }
        return digits.toString();
    }
}
