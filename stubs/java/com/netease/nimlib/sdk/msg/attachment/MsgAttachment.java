package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/** Stand-in for the IM SDK: the attachment of a message; custom attachments are the app's own. */
public interface MsgAttachment extends Serializable {
    String toJson(boolean send);
}
