/*
 * Custom message attachment that carries an emoji text message as a string fixed at construction.
 */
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

    public EmojiAttachment(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
