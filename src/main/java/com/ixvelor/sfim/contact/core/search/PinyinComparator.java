/*
 * Orders contact names and account ids for list display. compare works in three tiers. First, null
 * or empty names go last. Next, names whose first character gives an A–Z initial through initialOf
 * go before all others. Last comes a comparison of upper-cased sort keys in which each Han
 * character becomes its pinyin plus a space, with raw text breaking ties. Every pinyin lookup goes
 * through PinyinTable.
 */
package com.ixvelor.sfim.contact.core.search;

import java.util.Locale;

/**
 * Orders names the way a contact list does: by spelling, Han characters by their pinyin, letters
 * without regard to case, and names that do not start with a letter or a Han character after all
 * others.
 */
public final class PinyinComparator {

    private PinyinComparator() {
    }

    /**
     * Negative, zero or positive as a comes before, with or after b. A null or empty name comes
     * last; equal spellings are ordered by the text itself.
     */
    public static int compare(String a, String b) {
        boolean emptyA = a == null || a.isEmpty();
        boolean emptyB = b == null || b.isEmpty();
        if (emptyA || emptyB) {
            // Two empty names are equal; otherwise the empty one is greater and so sorts after any
            // non-empty name.
            return emptyA == emptyB ? 0 : (emptyA ? 1 : -1);
        }
        boolean letterA = initialOf(a) != null;
        boolean letterB = initialOf(b) != null;
        // A name starting with a digit, a symbol or a non-ASCII letter such as 'é' has no initial,
        // so it sorts after every name that has one, whatever the rest of its text.
        if (letterA != letterB) {
            return letterA ? -1 : 1;
        }
        // Example: "Zhang" gives key "ZHANG" and "张" gives "ZHANG "; the shorter key is a prefix
        // of the longer, so "Zhang" comes first.
        int result = sortKey(a).compareTo(sortKey(b));
        // Tie on the key, e.g. "a" and "A" (both "A"): plain String.compareTo puts "A" (65) before
        // "a" (97). So only identical strings return 0.
        return result != 0 ? result : a.compareTo(b);
    }

    /** Orders two account ids as text, a null or empty one last. */
    public static int compareAccounts(String a, String b) {
        boolean emptyA = a == null || a.isEmpty();
        boolean emptyB = b == null || b.isEmpty();
        if (emptyA || emptyB) {
            return emptyA == emptyB ? 0 : (emptyA ? 1 : -1);
        }
        // Non-empty ids compare by UTF-16 code units, so "B1" sorts before "a1" and "10" before
        // "9".
        return a.compareTo(b);
    }

    /**
     * The upper-case initial ("A" to "Z") of the first character, from its pinyin for a Han
     * character; null when the name starts with anything else.
     */
    public static String initialOf(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        char ch = name.charAt(0);
        String pinyin = PinyinTable.pinyinOf(ch);
        if (pinyin != null) {
            // pinyinOf returns lower-case text, so the first letter of the spelling is upper-cased
            // on the next line like any other letter.
            ch = pinyin.charAt(0);
        }
        ch = Character.toUpperCase(ch);
        // Character.toUpperCase can return non-ASCII letters, for example 'É'. The A–Z range check
        // turns those into null.
        return 'A' <= ch && ch <= 'Z' ? String.valueOf(ch) : null;
    }

    /** The name with every Han character replaced by its upper-case pinyin and a space. */
    private static String sortKey(String name) {
        StringBuilder key = new StringBuilder(name.length() * 3);
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            String pinyin = PinyinTable.pinyinOf(ch);
            if (pinyin != null) {
                // The space after each spelling keeps syllables apart. "张三" gives "ZHANG SAN ",
                // which sorts after "ZHANG" (from "Zhang").
                key.append(pinyin.toUpperCase(Locale.ROOT)).append(' ');
            } else {
                key.append(Character.toUpperCase(ch));
            }
        }
        return key.toString();
    }
}
