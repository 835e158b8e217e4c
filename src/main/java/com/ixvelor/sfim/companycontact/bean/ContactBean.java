/*
 * Holds one contact row, shown by the list adapter as a contact because it implements ListItem. It
 * can be filled through setters or copied from a Buddy by the static factory. Two contacts count
 * as equal when their accids match or, failing that, when their friendIds match.
 */
package com.ixvelor.sfim.companycontact.bean;

import com.ixvelor.sfim.common.model.GsonObject;
import com.ixvelor.sfim.contact.model.Buddy;

import java.util.List;

public class ContactBean implements GsonObject, ListItem {
    private String accid;

    private String friendIcon;
    private Long friendId;
    private String friendName;
    private List<Long> parentDeptIds;

    private String position;
    /**
     * Public selection flag, false unless a constructor that takes it sets it.
     */
    public boolean mSelected = false;

    public ContactBean(){

    }

    public ContactBean(boolean mSelected, String accid, Long friendId) {
        this.mSelected = mSelected;
        this.accid = accid;
        this.friendId = friendId;
    }

    private ContactBean(boolean mSelected, String accid, String friendName, long id, String friendIcon, String position) {
        this.mSelected = mSelected;
        this.accid = accid;
        this.friendName = friendName;
        this.friendId = id;
        this.friendIcon = friendIcon;
        this.position = position;
    }

    /**
     * Copies accid, name, id, icon and position from the Buddy; parentDeptIds stays null.
     */
    public static ContactBean getDepartmentBeanFromSelectorBean(Buddy buddy, boolean mSelected){
        return new ContactBean(mSelected, buddy.accid, buddy.friendName, buddy.friendId, buddy.friendIcon, buddy.friendPosition);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContactBean)) return false;

        ContactBean that = (ContactBean) o;

        // A matching accid settles equality first. Otherwise friendIds decide, and two null ids
        // also count as equal. For example, accids p and q that both have friendId 7 are equal.
        if (accid.equals(that.accid)){
            return true;
        }

        return friendId == null ? that.friendId == null : friendId.equals(that.friendId);

    }

    @Override
    public int hashCode() {
        // Contacts with the same accid are equal whatever their friendId, so only accid is hashed.
        return accid != null ? accid.hashCode() : 0;
    }

    public String getAccid() {
        return accid;
    }

    public String getFriendIcon() {
        return friendIcon;
    }

    /**
     * Unboxes friendId, so friendId must have been set by a constructor that takes an id or by
     * setFriendId.
     */
    public long getFriendId() {
        return friendId;
    }

    public String getFriendName() {
        return friendName;
    }

    /**
     * The key is the accid, while DepartmentBean's key is its id as a string.
     */
    public String getKey() {
        return accid;
    }

    public List<Long> getParentDeptIds() {
        return parentDeptIds;
    }

    public String getPosition() {
        return position;
    }

    public String getType() {
        return "contact";
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public void setFriendIcon(String friendIcon) {
        this.friendIcon = friendIcon;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public void setParentDeptIds(List<Long> parentDeptIds) {
        this.parentDeptIds = parentDeptIds;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
