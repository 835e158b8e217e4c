/*
 * Adapts the group-accounts entry to InformationItem: the name and avatar are fixed resources, the
 * title and time come from the wrapped bean, and a click opens the group information screen. It
 * can never be pinned or out of use.
 */
package com.ixvelor.sfim.information.model;

import android.content.Context;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.common.db.AppPreferences;
import com.ixvelor.sfim.common.db.CommonHelper;
import com.ixvelor.sfim.information.activity.GroupInformationActivity;

import java.io.Serializable;

/**
 * Single list entry for all group accounts, item type 3; it shows the latest group InformationBean
 * when one is set.
 */
public class GroupInformationBean implements InformationItem, Serializable {
    /**
     * May be null; the title is then empty and the time 0.
     */
    private InformationBean bean;
    /**
     * Starts false; this class writes the flag to preferences but never reads it back.
     */
    private boolean unread;

    public InformationBean getBean() {
        return bean;
    }

    public void setBean(InformationBean bean) {
        this.bean = bean;
    }

    @Override
    public String getAvatarUrl() {
        return CommonHelper.getResourceUri(R.drawable.information_def_icon);
    }

    @Override
    public String getInformationName() {
        return NimApplication.getInstance().getString(R.string.company_information);
    }

    @Override
    public int getItemType() {
        return 3;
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
        GroupInformationActivity.start(context);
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
        return unread;
    }

    /**
     * Left empty: isTop and getTopTime return fixed values, so pinning this entry has no effect.
     */
    @Override
    public void setTop(boolean top, long topTime) {

    }

    /**
     * The flag is also stored, so the entry keeps it when the list is rebuilt.
     */
    @Override
    public void setUnreadStatus(boolean unread) {
        this.unread = unread;
        // Stored as the string 1 or 0.
        AppPreferences.setGroupInformationAllUnread(unread ? "1" : "0");
    }
}
