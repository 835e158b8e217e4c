/*
 * Holds a reply to an add request: a boxed agree flag, the applyId being answered, and a message.
 */
package com.ixvelor.sfim.contact.model;

import com.ixvelor.sfim.common.model.GsonObject;

/**
 * 回复添加外部联系人的请求参数封装
 */
public class ReplyRequestAddExternalBuddyParams implements GsonObject{


    public Boolean agree;
    public String applyId;
    public String msg;

}
