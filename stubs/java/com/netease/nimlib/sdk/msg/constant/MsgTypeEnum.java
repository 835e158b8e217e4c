package com.netease.nimlib.sdk.msg.constant;

/**
 * Stand-in for the IM SDK: message types. Values are the app's wire codes; the send tip is the
 * label a summary shows for the type (empty for types shown by their text).
 */
public enum MsgTypeEnum {
    undef(-1, ""),
    text(0, ""),
    image(1, "图片"),
    audio(2, "语音"),
    video(3, "视频"),
    location(4, "位置"),
    notification(5, ""),
    file(6, "文件"),
    avchat(7, "音视频通话"),
    tip(10, ""),
    custom(100, "自定义消息");

    private final int value;
    private final String sendMessageTip;

    MsgTypeEnum(int value, String sendMessageTip) {
        this.value = value;
        this.sendMessageTip = sendMessageTip;
    }

    public int getValue() {
        return value;
    }

    public String getSendMessageTip() {
        return sendMessageTip;
    }
}
