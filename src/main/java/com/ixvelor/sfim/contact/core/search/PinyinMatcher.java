/*
 * Matches a query against a source text, where each source character can be hit directly, through
 * case folding, or through the pinyin or keypad code that PinyinTable gives for it. indexOf and
 * matches try each start position in the source, reset the matcher there and feed the query to
 * advance one character at a time. Between calls, advance keeps the source position and any partly
 * consumed code. There is one matcher per thread in POOL, so a match must finish before the same
 * thread starts another.
 */
package com.ixvelor.sfim.contact.core.search;

import android.text.TextUtils;

/**
 * 汉字拼音匹配器，可按汉字数字九宫格或普通字母方式进行匹配
 */
public final class PinyinMatcher {

    // 数字转九宫格
    private static final char[] KEYPAD_DIGITS;

    static {
        //@formatter:off
        KEYPAD_DIGITS = new char[] {
                '2', '2', '2',
                '3', '3', '3',
                '4', '4', '4',
                '5', '5', '5',
                '6', '6', '6',
                '7', '7', '7', '7',
                '8', '8', '8',
                '9', '9', '9', '9',
        };
        //@formatter:on
    }

    // 线程变量池，共享实例
    private static final ThreadLocal<PinyinMatcher> POOL = new ThreadLocal<PinyinMatcher>() {

        @Override
        protected PinyinMatcher initialValue() {
            return create();
        }

        protected PinyinMatcher create() {
            return new PinyinMatcher();
        }
    };

    /**
     * Full code of the last source character matched by its first letter, still being matched one
     * query character at a time; null when there is none.
     */
    private String pendingPinyin; // 拼音笔记(可变，匹配多个字符)
    private int pendingIndex; // 当前拼音索引
    private int resumePosition; // 恢复索引

    private String pinyin; // 拼音文本
    private int position; // 拼音索引
    /**
     * Set to false once a query character matched only the pending code past its first letter; the
     * source is then not compared until that code is finished.
     */
    private boolean active; // 是否为可用匹配(false表示已尝试，但无法匹配)
    private boolean numericMode; // 是否为数字匹配模式

    /**
     * 获取拼音匹配器实例
     *
     * @param numericMode 是否为数字匹配模式(false表示拼音字符串匹配模式)
     */
    public static final PinyinMatcher obtain(boolean numericMode) {
        PinyinMatcher c = POOL.get();
        // The shared instance keeps its last state, so reset must be called before advance.
        c.numericMode = numericMode;
        return c;
    }

    /**
     * 计算拼音匹配索引
     *
     * @param numericMode 是否为数字匹配模式
     * @param pinyin 拼音文本
     * @param targetText 要匹配的目标文本
     * @return 匹配的起始索引与结束索引，未匹配时返回null
     */
    public final static int[] indexOf(boolean numericMode, String pinyin, String targetText) {
        if (TextUtils.isEmpty(pinyin) || TextUtils.isEmpty(targetText)) {
            return null;
        }
        PinyinMatcher c = obtain(numericMode);
        for (int i = 0; i < pinyin.length(); i++) {
            // 先定位开始索引
            c.reset(pinyin, i);
            for (int j = 0; j < targetText.length(); j++) {
                // 遍历查找关键字,有一个匹配不上就退出当前循环，继续往后寻找
                if (!c.advance(targetText.charAt(j))) {
                    break;
                }
                // The end index is the source position after the last matched character. For
                // example, "zs" against two characters whose codes are "zhang" and "san" gives {0,
                // 2}.
                if (j == targetText.length() - 1) {
                    // 指定范围文本完全匹配后，才找到返回
                    return new int[] { i, c.getPosition() };
                }
            }
        }
        return null;
    }

    /**
     * 执行是否匹配
     *
     * @param numericMode 是否数字匹配模式(5:使用九宫格数字5匹配，5:使用ASCII数字5匹配[通常应该是用真实汉字匹配])
     * @param pinyin
     * @param targetText 待包含的目标文本
     * @return true表示命中匹配，false表示未命中匹配
     */
    public final static boolean matches(boolean numericMode, String pinyin, String targetText) {
        if (TextUtils.isEmpty(pinyin) || TextUtils.isEmpty(targetText)) {
            return false;
        }
        PinyinMatcher c = obtain(numericMode);
        for (int i = 0; i < pinyin.length(); i++) {
            // 先定位开始索引
            c.reset(pinyin, i);
            for (int j = 0; j < targetText.length(); j++) {
                // 遍历查找关键字
                if (!c.advance(targetText.charAt(j))) {
                    break;
                }
                if (j == targetText.length() - 1) {
                    // 指定范围文本完全匹配后，才找到返回
                    return true;
                }
            }
        }
        return false;
    }

    public final int getPosition() {
        return this.position;
    }

    public final void reset(String pinyin, int position) {
        this.pinyin = pinyin;
        this.position = position;
        this.active = true;
        this.pendingPinyin = null;
        this.resumePosition = -1;
        this.pendingIndex = -1;
    }

    public final boolean advance(char ch) {
        boolean active = false;
        String nextPinyin = null;

        boolean matchedPending = false;
        boolean finishedPending = false;

        if (this.pendingPinyin != null) {
            // The pending code is checked first, and it is dropped once it is fully consumed or at
            // the first mismatch.
            matchedPending = this.pendingPinyin.charAt(this.pendingIndex++) == ch;
            if ((finishedPending = this.pendingIndex == this.pendingPinyin.length())
                    || !matchedPending) {
                this.pendingPinyin = null;
            }
        }

        if (this.active && this.position < this.pinyin.length()) {
            char c = this.pinyin.charAt(this.position);
            if (this.numericMode) {
                if ('a' <= c && c <= 'z') {
                    // In numeric mode a letter matches its keypad digit, so 'k' and 'K' both match
                    // '5'; any other character must be equal.
                    active = KEYPAD_DIGITS[c - 'a'] == ch;
                } else if ('A' <= c && c <= 'Z') {
                    active = KEYPAD_DIGITS[c - 'A'] == ch;
                } else {
                    active = c == ch;
                }
            } else if ('A' <= c && c <= 'Z') {
                active = (c + 'a') - 'A' == ch;
            } else {
                active = c == ch;
            }

            if (!active) {
                if (this.numericMode) {
                    nextPinyin = PinyinTable.numericCode(c);
                } else {
                    nextPinyin = PinyinTable.pinyinOf(c);
                }

                // A character that did not match directly can still match through the first letter
                // of its code, and the rest of that code becomes pending.
                if (nextPinyin != null) {
                    active = nextPinyin.charAt(0) == ch;
                    if (!active) {
                        nextPinyin = null;
                    }
                }
            }
        }

        // A character that fits neither the pending code nor the next source character ends the
        // match from this start.
        if (!matchedPending && !active) {
            return false;
        }

        if (active) {
            this.position++;
            if (!matchedPending) {
                this.pendingPinyin = null;
                // A one-letter code has nothing left to follow, so it never becomes pending.
                if (nextPinyin != null && nextPinyin.length() > 1) {
                    this.pendingPinyin = nextPinyin;
                    this.pendingIndex = 1;
                    this.resumePosition = this.position;
                }
            }
        } else if (finishedPending) {
            // Once the last letter of a pending code is consumed, matching goes on at the source
            // character after the one that owns the code; after "zhang" the next query character
            // is compared with the following source character.
            this.position = this.resumePosition;
            active = true;
        }

        // Stays true right after a first-letter match, so the next query character may either
        // continue that code or start the next source character; this is what lets initials such
        // as "zs" match.
        this.active = active;
        return true;
    }
}
