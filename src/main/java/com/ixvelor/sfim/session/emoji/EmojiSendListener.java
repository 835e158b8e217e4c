package com.ixvelor.sfim.session.emoji;

/**
 * Receives the type ("emoji", "customExpression" or "sticker") and the item that was picked in the
 * panel.
 */
public interface EmojiSendListener {

    /**
     * 选中子元素时的处理
     * @param type 消息类型
     * @param attachment 消息内容
     */
    void onItemSelected(String type,CustomAttachment2 attachment);
    
}
