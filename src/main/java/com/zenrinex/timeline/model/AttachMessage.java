/*
 * Attachment message that pulls the attachment URL out of the nested attachment JSON each time its
 * content JSON is set, so getUrl needs no parsing.
 */
package com.zenrinex.timeline.model;

import com.zenrinex.timeline.model.net.MarkResultItemModel;

/**
 * 附件消息
 */
public class AttachMessage extends TimelineMessage {
    private String url;


    @Override
    public void setContentJson(String contentJson) {
        super.setContentJson(contentJson);
        MarkResultItemModel.Content c = getContent();
        // If the attachment JSON or URL is missing or blank, url keeps its earlier value, which is
        // null until a call finds a URL.
        if (c != null && c.msg_attach != null && c.msg_attach.trim().length() >= 1) {
            MarkResultItemModel.MsgAttach attach = c.getMsgAttach();
            if (attach != null && attach.url != null && attach.url.trim().length() >= 1) {
                url = attach.url;
            }
        }

    }

    public String getUrl() {
        return url;
    }
}
