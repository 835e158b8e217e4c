/*
 * Common contract for entries in the information list: display text, type code, unread and pinned
 * state, publish and pin times, and click handling.
 */
package com.ixvelor.sfim.information.model;

import android.content.Context;

public interface InformationItem {

    String getAvatarUrl();

    // 获取信息名称
    String getInformationName();

    int getItemType();

    String getMessageTitle();

    boolean isUnreadStatus();

    void setUnreadStatus(boolean unread);

    boolean isOutOfUse();

    boolean isHighPriority();

    long getPublishTime();

    long getTopTime();

    boolean isTop();

    void setTop(boolean top, long topTime);

    void informationItemClick(Context context);

}
