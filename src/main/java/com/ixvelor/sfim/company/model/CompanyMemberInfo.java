/*
 * Company member whose pinyin field is a sort key derived from its name; setName keeps the two
 * fields in step through getPinyin.
 */
package com.ixvelor.sfim.company.model;

import android.text.TextUtils;

import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.common.model.GsonObject;
import com.ixvelor.sfim.contact.core.pinyin.PinyinUtil;

import java.io.Serializable;

public class CompanyMemberInfo implements GsonObject, Serializable {
    public String id;
    public String name;
    public String pinyin;
    public String mobile;
    public String source;
    public String icon;
    public static final String SOURCE_APP = "app";

    /**
     * Keeps a leading letter, turns a leading Chinese character into the first letter of its
     * pinyin, and maps anything else to "#", all in upper case; an empty string would fail at
     * charAt(0).
     */
    private String getLetter(String nickname) {
        String letter = String.valueOf(nickname.charAt(0));
        if (!CommonHelper.isLettersOnly(letter)) {
            if (CommonHelper.isChineseOnly(letter)) {
                letter = String.valueOf(PinyinUtil.getPinyin(letter).charAt(0));
            } else {
                letter = "#";
            }
        }
        return letter.toUpperCase();
    }

    /**
     * Builds the key one character at a time: Chinese characters become uppercase pinyin, letters
     * are uppercased and other characters are kept; for example, "ab1" gives "AB1" and "1a" gives
     * "~1A".
     */
    private String getPinyin(String name) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            char[] chars = name.trim().toCharArray();
            for (char ch : chars) {
                String letter;
                String input = Character.toString(ch);
                if (CommonHelper.isChineseOnly(input)) {
                    letter = PinyinUtil.getCharPinyin(ch).toUpperCase();
                } else if (CommonHelper.isLettersOnly(input)) {
                    letter = Character.toString(ch).toUpperCase();
                } else {
                    letter = Character.toString(ch);
                }
                sb.append(letter);
            }
        }
        // names not starting with a letter or Chinese character sort last
        if (!TextUtils.isEmpty(name) && "#".equals(getLetter(name))) {
            sb.insert(0, "~");
        }
        return sb.toString();
    }

    /**
     * Assigning the name field directly leaves pinyin stale; this setter recomputes both.
     */
    public void setName(String name) {
        this.name = name;
        this.pinyin = getPinyin(name);
    }
}
