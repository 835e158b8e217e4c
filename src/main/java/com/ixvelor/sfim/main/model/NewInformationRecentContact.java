/*
 * Adapts a `NewInformation` record to the NIM SDK `RecentContact` interface, so it can sit in a
 * recent-contacts list beside chat sessions. Values are read live from the wrapped record on every
 * call, and `setTag` writes back into it, so the record is shared rather than copied. Type and
 * status queries return fixed values: a System session, a custom message type and a success
 * status.
 */
package com.ixvelor.sfim.main.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.ixvelor.sfim.common.model.NewInformation;

import java.util.Map;

public class NewInformationRecentContact implements RecentContact {
    private NewInformation mInformation;

    public NewInformationRecentContact(NewInformation information) {
        this.mInformation = information;
    }

    /**
     * Pairs with `getUnreadCount`: when `DND` is true a positive count shows a red point instead
     * of a number. For example, with updateNum "3", `DND` true gives a red point and 0 unread,
     * while `DND` false gives no red point and 3 unread. `Integer.parseInt` throws
     * `NumberFormatException` if updateNum is null or not numeric.
     */
    public boolean isShowRedPoint() {
        return Integer.parseInt(mInformation.updateNum) > 0 && mInformation.DND;
    }

    public NewInformation getInformation() {
        return mInformation;
    }

    @Override
    public String getContactId() {
        return mInformation.type;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return SessionTypeEnum.System;
    }

    @Override
    public String getFromAccount() {
        return mInformation.title;
    }

    @Override
    public String getFromNick() {
        return null;
    }

    @Override
    public String getContent() {
        return mInformation.lastMessage;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return MsgTypeEnum.custom;
    }

    @Override
    public MsgAttachment getAttachment() {
        return null;
    }

    @Override
    public long getTime() {
        return mInformation.pubTime;
    }

    @Override
    public String getRecentMessageId() {
        return null;
    }

    @Override
    public Map<String, Object> getExtension() {
        return null;
    }

    @Override
    public void setExtension(Map<String, Object> map) {

    }

    @Override
    public MsgStatusEnum getMsgStatus() {
        return MsgStatusEnum.success;
    }

    @Override
    public void setMsgStatus(MsgStatusEnum msgStatusEnum) {

    }

    @Override
    public int getUnreadCount() {
        return mInformation.DND ? 0 : Integer.parseInt(mInformation.updateNum);
    }

    @Override
    public long getTag() {
        return mInformation.topping ? 1 : 0;
    }

    @Override
    public void setTag(long l) {
        mInformation.topping = l == 1;
    }
}
