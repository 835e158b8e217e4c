/*
 * An information-list item for a message from a business service, identified by syskey. A click
 * goes through informationItemClick to toServiceDetail, which looks up the service by syskey,
 * optionally builds a deep URL from the jumpParams JSON, opens the service and logs an analytics
 * event. The item reports type 2, is always high priority, is never pinned and never out of use,
 * and maps its unread state to the isUnread field. The public getters replace null strings with
 * "", but the interface methods getAvatarUrl, getInformationName and getMessageTitle return the
 * raw fields and can return null.
 */
package com.ixvelor.sfim.information.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.util.log.LogUtil;
import com.ixvelor.sfim.main.manager.AppManager;
import com.ixvelor.sfim.main.model.ServicesBean;
import com.ixvelor.sfim.utils.ServiceUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class ServiceInformationBean implements InformationItem, Serializable {
    private String syskey;
    private String title;
    private String sysName;
    private String serviceLogoUrl;
    private String messageId;
    private String jumpParams;
    private long pubTime;
    private boolean isDelete;//是否已删除
    private boolean isUnread;//是否未读

    public String getJumpParams() {
        return jumpParams == null ? "" : jumpParams;
    }

    public String getMessageId() {
        return messageId == null ? "" : messageId;
    }

    public long getPubTime() {
        return pubTime;
    }

    public String getServiceLogoUrl() {
        return serviceLogoUrl == null ? "" : serviceLogoUrl;
    }

    public String getSysName() {
        return sysName == null ? "" : sysName;
    }

    public String getSyskey() {
        return syskey == null ? "" : syskey;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public boolean isUnread() {
        return isUnread;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public void setJumpParams(String jumpParams) {
        this.jumpParams = jumpParams;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setPubTime(long pubTime) {
        this.pubTime = pubTime;
    }

    public void setServiceLogoUrl(String serviceLogoUrl) {
        this.serviceLogoUrl = serviceLogoUrl;
    }

    public void setSysName(String sysName) {
        this.sysName = sysName;
    }

    public void setSyskey(String syskey) {
        this.syskey = syskey;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnread(boolean unread) {
        isUnread = unread;
    }

    /**
     * Does nothing when syskey is empty. If the service code is not found, nothing opens, but the
     * analytics event still fires.
     */
    private void toServiceDetail(Context context) {
        if (!TextUtils.isEmpty(syskey)) {
            AppManager appManager = AppManager.getInstance();
            ServicesBean.ServiceItem.DataItem dataItem = ServiceUtils.findServiceByCode(syskey);
            if (dataItem != null) {
                String url = null;
                // url stays null unless jumpParams is valid JSON with canjump "Y" and a non-empty
                // app. For example, {"canjump":"Y","app":"detail?id=7"} gives appRequestUrl +
                // "/detail?id=7".
                if (!TextUtils.isEmpty(jumpParams)) {
                    try {
                        JSONObject jsonObject = new JSONObject(jumpParams);
                        boolean isJump = false;
                        if (jsonObject.has("canjump")) {
                            String strCanJump = jsonObject.optString("canjump");
                            if (!TextUtils.isEmpty(strCanJump) && TextUtils.equals(strCanJump, "Y")) {
                                isJump = true;
                            }
                        }
                        if (isJump && !TextUtils.isEmpty(jsonObject.optString("app"))) {
                            url = dataItem.appRequestUrl + "/" + jsonObject.optString("app");
                        }
                    } catch (Exception e) {
                        LogUtil.error("toServiceDetail", Log.getStackTraceString(e));
                    }
                }
                ServiceUtils.openServiceItem(context, dataItem, appManager, url);
            }
            Analytics.onEventParam("feh_wfw_view", "typeid", syskey);
        }
    }

    @Override
    public String getAvatarUrl() {
        return serviceLogoUrl;
    }

    @Override
    public String getInformationName() {
        return sysName;
    }

    @Override
    public int getItemType() {
        // 2 identifies service messages; SubscriptionBean uses 4, and the wrapper uses -1 when no
        // item is set.
        return 2;
    }

    @Override
    public String getMessageTitle() {
        return title;
    }

    @Override
    public long getPublishTime() {
        return getPubTime();
    }

    @Override
    public long getTopTime() {
        return 0;
    }

    @Override
    public void informationItemClick(Context context) {
        toServiceDetail(context);
    }

    @Override
    public boolean isHighPriority() {
        return true;
    }

    @Override
    public boolean isOutOfUse() {
        return false;
    }

    @Override
    public boolean isTop() {
        return false;
    }

    @Override
    public boolean isUnreadStatus() {
        return isUnread();
    }

    /**
     * Pinning is ignored, so isTop and getTopTime keep returning false and 0.
     */
    @Override
    public void setTop(boolean top, long topTime) {

    }

    @Override
    public void setUnreadStatus(boolean unread) {
        setUnread(unread);
    }
}
