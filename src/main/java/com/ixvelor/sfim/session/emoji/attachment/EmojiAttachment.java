package com.ixvelor.sfim.session.emoji.attachment;

import com.ixvelor.sfim.session.emoji.CustomAttachment2;

/**
 * 表情消息
 */

public class EmojiAttachment extends CustomAttachment2 {
    /**
     * 消息内容
     */
    private String text;

    /**
     * The text is stored as given; null is not rejected.
     */
    public EmojiAttachment(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /** The emoji text, e.g. "[微笑]"; callers name it emoji text, key, expression or emoji. */
    public String getEmojiText() {
        return text;
    }

    public String getKey() {
        return text;
    }

    public String getExpression() {
        return text;
    }

    public String getEmoji() {
        return text;
    }
}
