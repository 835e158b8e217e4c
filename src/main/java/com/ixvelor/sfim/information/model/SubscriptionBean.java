/*
 * Represents the single subscriptions entry in the information list, backed by an optional
 * InformationBean that carries the latest message. The name and avatar are fixed resources; the
 * title, time and unread state come from the bean, falling back to "", 0 and false when it is
 * null. It reports item type 4, cannot be pinned, and a click opens the subscription flow screen.
 */
package com.ixvelor.sfim.information.model;

import android.content.Context;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.information.activity.SubscriptionFlowActivity;

import java.io.Serializable;

public class SubscriptionBean implements InformationItem, Serializable {
    private InformationBean bean;

    public SubscriptionBean() {
    }

    @Override
    public String getAvatarUrl() {
        return CommonHelper.getResourceUri(R.drawable.icon_subscription);
    }

    public InformationBean getBean() {
        return bean;
    }

    @Override
    public String getInformationName() {
        return NimApplication.getInstance().getString(R.string.subscriptions);
    }

    @Override
    public int getItemType() {
        return 4;
    }

    @Override
    public String getMessageTitle() {
        if (bean == null) {
            return "";
        }
        return bean.getLastMessage();
    }

    @Override
    public long getPublishTime() {
        if (bean == null) {
            return 0;
        }
        return bean.getLastMessageTime();
    }

    @Override
    public long getTopTime() {
        return 0;
    }

    @Override
    public void informationItemClick(Context context) {
        SubscriptionFlowActivity.start(context);
    }

    @Override
    public boolean isHighPriority() {
        return false;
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
        if (bean == null) {
            return false;
        }
        return bean.isUnreadStatus();
    }

    public void setBean(InformationBean bean) {
        this.bean = bean;
    }

    @Override
    public void setTop(boolean top, long topTime) {

    }

    /**
     * Writes the flag to app preferences even when bean is null, so the stored unread state is
     * updated even before any bean is attached.
     */
    @Override
    public void setUnreadStatus(boolean unread) {
        if (bean != null) {
            bean.setUnreadStatus(unread);
        }
        AppPreferences.setSubscriptionUnread(unread ? "1" : "0");
    }
}
