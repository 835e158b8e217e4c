/*
 * Wraps a ServiceInformationBean as an NIM SDK RecentContact so a service's messages appear as a
 * system session in the recent list. copyFrom copies the title, system name, publish time and a
 * 0-or-1 unread count from the bean and keeps the bean itself; createFrom then restores the pinned
 * flag. Pin state is stored per service under the key syskey + "service_information_top", so
 * setTag needs bean to be set first. Other RecentContact members return fixed values or null.
 */
package com.ixvelor.sfim.information.model;

import android.content.Context;
import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.utils.PreferenceUtil;

import java.util.Map;

public class ServiceInformationRecentContact implements RecentContact {
    private ServiceInformationBean bean;
    private String fromName;//业务系统名称
    private String content;//消息内容
    private int unread;//未读数目
    private long receiveTime;//接收时间
    private long tag;//1 置顶

    /**
     * For example, syskey "hr" reads the key "hrservice_information_top", and only the stored
     * string "1" pins. An empty or null syskey falls back to the bare suffix key, which every such
     * bean shares.
     */
    public static ServiceInformationRecentContact createFrom(Context context, ServiceInformationBean serviceInformationBean) {
        ServiceInformationRecentContact informationRecentContact = new ServiceInformationRecentContact();
        informationRecentContact.copyFrom(serviceInformationBean);
        String serviceInformationTop = PreferenceUtil.getString(context, AppPreferences.getSettingFileName(), serviceInformationBean.getSyskey() + "service_information_top");
        if (TextUtils.equals("1", serviceInformationTop)) {
            informationRecentContact.setTag(1);
        }
        return informationRecentContact;
    }

    /**
     * Can be called again on an existing instance to refresh its fields from a newer bean; it does
     * not touch tag.
     */
    public void copyFrom(ServiceInformationBean serviceInformationBean) {
        setContent(serviceInformationBean.getTitle());
        setFromName(serviceInformationBean.getSysName());
        setReceiveTime(serviceInformationBean.getPublishTime());
        // The bean holds only a read flag, so the count is never more than 1.
        setUnread(serviceInformationBean.isUnread() ? 1 : 0);
        setBean(serviceInformationBean);
    }


    /**
     * Keyed by system name, so two services with the same name share one contact id.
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
        return unread;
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
     * Throws NullPointerException if bean is unset, so create instances through createFrom or call
     * copyFrom first. Values other than 0 and 1 are kept only in memory.
     */
    @Override
    public void setTag(long l) {
        this.tag = l;
        if (l == 0) {
            PreferenceUtil.putString(NimApplication.getInstance(), AppPreferences.getSettingFileName(), bean.getSyskey() + "service_information_top", "0");
        } else if (l == 1) {
            PreferenceUtil.putString(NimApplication.getInstance(), AppPreferences.getSettingFileName(), bean.getSyskey() + "service_information_top", "1");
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

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public ServiceInformationBean getBean() {
        return bean;
    }

    public void setBean(ServiceInformationBean bean) {
        this.bean = bean;
    }
}
