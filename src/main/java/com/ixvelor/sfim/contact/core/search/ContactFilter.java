/*
 * Turns a search query into lower case and records whether it is made only of digits, only of
 * ASCII letters, or only of characters that PinyinTable.keyIndex recognises, so a search can
 * choose how to match.
 */
package com.ixvelor.sfim.contact.core.search;

import android.annotation.SuppressLint;
import android.text.TextUtils;

/**
 * 联系人筛选器
 */
@SuppressLint("DefaultLocale")
public final class ContactFilter {

    public final String text;
    public final boolean fuzzy;
    public boolean digitsOnly;
    public boolean lettersOnly;
    public boolean hanOnly;

    public ContactFilter(String text) {
        this(text, false);
    }

    public ContactFilter(String validText, boolean fuzzy) {
        // Lower-casing uses the default locale. A null or empty text is kept as given and leaves
        // all three flags false.
        this.text = !TextUtils.isEmpty(validText) ? validText.toLowerCase() : validText;
        this.fuzzy = fuzzy;
        classify();
    }

    private void classify() {
        if (TextUtils.isEmpty(this.text)) {
            return;
        }

        int digits = 0;
        int letters = 0;
        int hans = 0;

        for (int i = 0; i < this.text.length(); i++) {
            char ch = this.text.charAt(i);
            if ('0' <= ch && ch <= '9') {
                digits++;
            } else if ('a' <= ch && ch <= 'z') {
                letters++;
            } else if (PinyinTable.keyIndex(ch) != -1) {
                hans++;
            }
        }

        // A flag is set only when every character falls in its class, so "ab3", with 2 letters and
        // 1 digit, sets no flag.
        this.digitsOnly = digits == this.text.length();
        this.lettersOnly = letters == this.text.length();
        this.hanOnly = hans == this.text.length();
    }
}
