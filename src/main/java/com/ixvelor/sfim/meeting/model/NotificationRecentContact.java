/*
 * Presents the notification feed as a single NIM RecentContact entry, carrying the sender name,
 * the latest content text, the receive time and the list of PushMessageBean items behind it.
 * Callers set these through the setters. The interface getters answer with those values or with
 * fixed ones: System session, notification type, success status, zero unread, and no message id,
 * attachment or extension. fromName serves as both contact id and sender account. Only setTag has
 * a side effect, writing the pin state to the settings preferences.
 */
package com.ixvelor.sfim.meeting.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.main.model.PushMessageBean;
import com.ixvelor.sfim.utils.PreferenceUtil;

import java.util.List;
import java.util.Map;

/**
 * 通知会话
 */
public class NotificationRecentContact implements RecentContact {
    private String fromName;
    private String content;
    private long receiveTime;
    private long tag;
    /**
     * Not read by any RecentContact getter; content is not derived from this list and must be set
     * on its own.
     */
    private List<PushMessageBean> list;

    @Override
    public String getContactId() {
        return fromName;
    }

    @Override
    public String getRecentMessageId() {
        return null;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return SessionTypeEnum.System;
    }

    @Override
    public String getFromAccount() {
        // Goes through getFromName, so a change to that getter changes the account too, while
        // getContactId reads the field directly.
        return getFromName();
    }

    @Override
    public String getFromNick() {
        return null;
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
        return 0;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public long getTime() {
        return receiveTime;
    }

    @Override
    public long getTag() {
        return tag;
    }

    @Override
    public void setTag(long tag) {
        this.tag = tag;
        // 保存置顶状态：1 置顶，0 取消置顶
        if(tag == 1L){
            PreferenceUtil.putString(NimApplication.getInstance(), AppPreferences.getSettingFileName(), "notification_top", "1");
        }else if(tag == 0 ){
            PreferenceUtil.putString(NimApplication.getInstance(), AppPreferences.getSettingFileName(), "notification_top", "0");
        }
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    @Override
    public MsgAttachment getAttachment() {
        return null;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return MsgTypeEnum.notification;
    }

    @Override
    public Map<String, Object> getExtension() {
        return null;
    }



    @Override
    public void setExtension(Map<String, Object> map) {

    }

    public List<PushMessageBean> getList() {
        return list;
    }

    public void setList(List<PushMessageBean> list) {
        this.list = list;
    }
}
