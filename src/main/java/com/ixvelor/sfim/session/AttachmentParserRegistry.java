/*
 * Registers a CustomAttachParser with the NIM message service, which then uses it to parse custom
 * message attachments.
 */
package com.ixvelor.sfim.session;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.ixvelor.sfim.session.model.extension.CustomAttachParser;

public class AttachmentParserRegistry {

    // 注册自定义消息附件解析器
    public static void registerAttachmentParser() {
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachParser());
    }

}
