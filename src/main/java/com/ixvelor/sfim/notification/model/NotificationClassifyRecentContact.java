/*
 * Presents one notification category as a RecentContact with session type System and message type
 * notification. Contact id, sender and content come from the wrapped NotificationClassifyBean,
 * falling back to an empty string or zero when no bean is set. Setting the tag also stores the pin
 * state: tag 0 or 1 is written to NotificationClassifyManager as "0" or "1" with the current time.
 * Unread count, nick, message id, attachment and extension return fixed values, and the status and
 * extension setters do nothing.
 */
package com.ixvelor.sfim.notification.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.database.NotificationClassifyManager;

import java.util.Map;

public class NotificationClassifyRecentContact implements RecentContact {

    private NotificationClassifyBean notificationClassifyBean;
    /**
     * Kept in memory and returned by getTag. setTag also persists it when it is 0 or 1.
     */
    private long tag;

    @Override
    public String getContactId() {
        if (notificationClassifyBean == null) return "";
        return notificationClassifyBean.getTypeName();
    }

    @Override
    public String getFromAccount() {
        if (notificationClassifyBean == null) return "";
        return notificationClassifyBean.getTypeName();
    }

    @Override
    public String getFromNick() {
        return null;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return SessionTypeEnum.System;
    }

    @Override
    public String getContent() {
        if (notificationClassifyBean == null) return "";
        return notificationClassifyBean.getLastMessage();
    }

    @Override
    public long getTag() {
        return tag;
    }

    @Override
    public void setTag(long l) {
        tag = l;

        // Any other value is kept only in memory. Both branches read the bean's type id, so the
        // bean must be set before a tag of 0 or 1 is applied.
        if (tag == 0) {
            NotificationClassifyManager.getInstance(NimApplication.getInstance())
                    .updateTop(notificationClassifyBean.getTypeId(), "0", System.currentTimeMillis());
        } else if (tag == 1) {
            NotificationClassifyManager.getInstance(NimApplication.getInstance())
                    .updateTop(notificationClassifyBean.getTypeId(), "1", System.currentTimeMillis());
        }
    }

    @Override
    public long getTime() {
        if (notificationClassifyBean == null) return 0;
        return notificationClassifyBean.getLastMessageTime();
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return MsgTypeEnum.notification;
    }

    @Override
    public MsgStatusEnum getMsgStatus() {
        // Always success; setMsgStatus below does not change it.
        return MsgStatusEnum.success;
    }

    @Override
    public void setMsgStatus(MsgStatusEnum msgStatusEnum) {

    }

    @Override
    public int getUnreadCount() {
        // Always 0, whatever the wrapped bean's unread flag holds.
        return 0;
    }

    @Override
    public String getRecentMessageId() {
        return null;
    }

    @Override
    public MsgAttachment getAttachment() {
        return null;
    }

    @Override
    public Map<String, Object> getExtension() {
        return null;
    }

    @Override
    public void setExtension(Map<String, Object> map) {

    }

    public NotificationClassifyBean getNotificationClassifyBean() {
        return notificationClassifyBean;
    }

    public void setNotificationClassifyBean(NotificationClassifyBean notificationClassifyBean) {
        this.notificationClassifyBean = notificationClassifyBean;
    }
}
