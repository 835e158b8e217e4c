/*
 * Serializable pair of a display name and a type string for one tab.
 */
package com.ixvelor.sfim.session.model;

import java.io.Serializable;

/**
 * 消息回执的Tab指示Bean
 */

public class ReceiptMessageStatusIndicatorTab implements Serializable {

    /**
     * The two expected tabType values; setTabType accepts any string and does not check against
     * them.
     */
    public static final String TYPE_READ = "read";
    public static final String TYPE_UNREAD = "unread";

    private String tabName;
    private String tabType;

    public String getTabName() {
        return tabName;
    }

    public String getTabType() {
        return tabType;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public void setTabType(String tabType) {
        this.tabType = tabType;
    }
}
