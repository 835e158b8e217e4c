/*
 * Plain holder for one notification category. It keeps the category's type id and name, the last
 * message and its time, the sender and head image, the pin state with its pin time, unread,
 * receive-notice and delete flags, and position and extend strings.
 * NotificationClassifyRecentContact wraps one of these to present the category as a recent
 * contact.
 */
package com.ixvelor.sfim.notification.model;

import java.io.Serializable;

public class NotificationClassifyBean implements Serializable {

    private String fromAccount;
    private String headImage;
    private String lastMessage;
    private String extend;
    /**
     * Returned unchanged by the wrapper's getTime.
     */
    private long lastMessageTime;
    private boolean top;
    private boolean unread;
    /**
     * Because of the is prefix, its accessors are isReceiveNotice and setReceiveNotice, and the
     * setter assigns it without this.
     */
    private boolean isReceiveNotice;
    private String position;
    private long topTime;
    /**
     * Key passed to NotificationClassifyManager.updateTop when the wrapping recent contact's tag
     * is set to 0 or 1.
     */
    private String typeId;
    /**
     * Returned as both the contact id and the from account by the recent-contact wrapper.
     */
    private String typeName;
    private boolean delete;

    public String getExtend() {
        return extend;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getHeadImage() {
        return headImage;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public String getPosition() {
        return position;
    }

    public long getTopTime() {
        return topTime;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public boolean isDelete() {
        return delete;
    }

    public boolean isReceiveNotice() {
        return isReceiveNotice;
    }

    public boolean isTop() {
        return top;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setReceiveNotice(boolean receiveNotice) {
        isReceiveNotice = receiveNotice;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }
}
