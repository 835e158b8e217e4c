/*
 * Holds one InformationItem and forwards its getters, setters and click to it, so callers can use
 * a wrapper before or without an item being set. When item is null, getters fall back to null
 * strings, false flags, zero times and item type -1, and setters and clicks do nothing. Subclasses
 * can override getters to adjust values, as DefaultAvatarWrapper does for the avatar.
 */
package com.ixvelor.sfim.information.model;

import android.content.Context;

public class InformationItemWrapper {

    /**
     * Protected so subclasses can read the wrapped item directly; it may be null until setItem is
     * called.
     */
    protected InformationItem item;

    public String getAvatarUrl() {
        if (item != null) {
            return item.getAvatarUrl();
        }
        return null;
    }

    public void clickItem(Context context) {
        if (item != null) {
            item.informationItemClick(context);
        }
    }

    public void setItem(InformationItem item) {
        this.item = item;
    }

    public void setUnreadStatus(boolean unread) {
        if (item != null) {
            item.setUnreadStatus(unread);
        }
    }

    public void setTop(boolean top, long topTime) {
        if (item != null) {
            item.setTop(top, topTime);
        }
    }

    public InformationItem getItem() {
        return item;
    }

    public String getInformationName() {
        if (item != null) {
            return item.getInformationName();
        }
        return null;
    }

    public String getMessageTitle() {
        if (item != null) {
            return item.getMessageTitle();
        }
        return null;
    }

    public boolean isUnreadStatus() {
        if (item != null) {
            return item.isUnreadStatus();
        }
        return false;
    }

    public boolean isOutOfUse() {
        if (item != null) {
            return item.isOutOfUse();
        }
        return false;
    }

    public boolean isHighPriority() {
        if (item != null) {
            return item.isHighPriority();
        }
        return false;
    }

    public long getPublishTime() {
        if (item != null) {
            return item.getPublishTime();
        }
        return 0;
    }

    public int getItemType() {
        if (item != null) {
            return item.getItemType();
        }
        // -1 marks "no item" and differs from the codes 2 and 4 returned by the implementations in
        // this package.
        return -1;
    }

    public boolean isTop() {
        if (item != null) {
            return item.isTop();
        }
        return false;
    }

    public long getTopTime() {
        if (item != null) {
            return item.getTopTime();
        }
        return 0;
    }
}
