/*
 * Adapts a pending daily-report entry into the NIM SDK's RecentContact shape so it can sit in a
 * recent-contact list beside real sessions. Callers fill formName, content and receiveTime through
 * the setters. The interface getters then serve those values, with formName used as both contact
 * id and sender account. All other getters give fixed answers: System session, notification type,
 * success status and zero unread. The only side effect is in setTag, which writes the pin state
 * into the app's settings preferences.
 */
package com.ixvelor.sfim.meeting.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.utils.PreferenceUtil;

import java.util.Map;

/**
 * 日报待阅会话
 */
public class DailyPendingRecentContact implements RecentContact {
    private String formName;
    private String content;
    private long receiveTime;
    /**
     * Pin flag, where 1 pins and 0 unpins; it starts at 0, and this class only writes the stored
     * flag, never reads it back.
     */
    private long tag;

    @Override
    public String getContactId() {
        return formName;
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
        return formName;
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
            PreferenceUtil.putString(NimApplication.getInstance(), AppPreferences.getSettingFileName(), "task_daily_top", "1");
        }else if(tag == 0 ){
            PreferenceUtil.putString(NimApplication.getInstance(), AppPreferences.getSettingFileName(), "task_daily_top", "0");
        }
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public void setContent(String content) {
        this.content = content;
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
}
