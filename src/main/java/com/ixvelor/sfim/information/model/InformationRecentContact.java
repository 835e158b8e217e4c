/*
 * Adapts an InformationBean summary into the NIM SDK's RecentContact interface so the
 * subscriptions entry can sit in the recent-sessions list as a system session. createFrom fills
 * the display name from a string resource, builds the content as name plus last message, copies
 * the last message time, and restores the pinned flag from settings. The pin state lives in one
 * preference key, "information_top", which createFrom reads and setTag writes, so every instance
 * shares a single pin state. The unread count is always zero, and most other RecentContact members
 * return fixed values or null.
 */
package com.ixvelor.sfim.information.model;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.utils.PreferenceUtil;

import java.util.Map;

public class InformationRecentContact implements RecentContact {

    private String fromName;
    private String content;
    private long receiveTime;
    private long tag;//1 置顶
    private InformationBean lastBean;

    /**
     * Requires a non-null informationBean. For example, name "A" with last message "hi" gives
     * content "A:hi"; a null last message gives "A:null" through string concatenation.
     */
    public static InformationRecentContact createFrom(Context context, InformationBean informationBean) {
        InformationRecentContact informationRecentContact = new InformationRecentContact();
        informationRecentContact.setFromName(context.getString(R.string.subscriptions));
        informationRecentContact.setContent(informationBean.getName()+":"+informationBean.getLastMessage());
        informationRecentContact.setReceiveTime(informationBean.getLastMessageTime());
        informationRecentContact.setLastBean(informationBean);
        // Only the stored string "1" pins the entry; any other value or a missing key leaves tag
        // at 0. Calling setTag here writes the same value back to preferences.
        if (TextUtils.equals("1", PreferenceUtil.getString(context, AppPreferences.getSettingFileName(), "information_top"))) {
            informationRecentContact.setTag(1);
        }
        return informationRecentContact;
    }


    /**
     * Returns the display name set in createFrom, not a server account id.
     */
    @Override
    public String getContactId() {
        return fromName;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public int getUnreadCount() {
        return 0;
    }

    @Override
    public MsgAttachment getAttachment() {
        return null;
    }

    @Override
    public String getFromAccount() {
        return getFromName();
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
    public MsgTypeEnum getMsgType() {
        return MsgTypeEnum.custom;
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
    public String getRecentMessageId() {
        return null;
    }

    /**
     * Updates the field and persists 0 or 1 under the shared key. Any other value changes only
     * this instance and leaves the stored flag as it is.
     */
    @Override
    public void setTag(long l) {
        this.tag = l;
        if (l == 0) {
            PreferenceUtil.putString(NimApplication.getInstance(), AppPreferences.getSettingFileName(), "information_top", "0");
        } else if (l == 1) {
            PreferenceUtil.putString(NimApplication.getInstance(), AppPreferences.getSettingFileName(), "information_top", "1");
        }
    }

    @Override
    public MsgStatusEnum getMsgStatus() {
        return MsgStatusEnum.success;
    }

    @Override
    public void setMsgStatus(MsgStatusEnum msgStatusEnum) {

    }

    @Override
    public Map<String, Object> getExtension() {
        return null;
    }

    @Override
    public void setExtension(Map<String, Object> map) {

    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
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

    public InformationBean getLastBean() {
        return lastBean;
    }

    public void setLastBean(InformationBean lastBean) {
        this.lastBean = lastBean;
    }
}
