/*
 * Models one contact person as a mutable object with public fields. It is built either empty and
 * filled field by field, or copied from an ExternalBuddy. The friendType text decides isColleague
 * and isFriend through BuddyTypeEnum, friendStatus decides isLeaved, and accid and friendId serve
 * as the Contact id and user id. equals and hashCode cover the same fields, so they stay
 * consistent with each other. clone and the copying constructor each list the fields by hand.
 */
package com.ixvelor.sfim.contact.model;

import android.text.TextUtils;

import com.ixvelor.sfim.common.model.GsonObject;

import java.io.Serializable;
import java.util.Date;

/**
 * 联系人
 */
public class Buddy extends AbstractContact implements GsonObject, Serializable, Cloneable {

    /**
     * 好友ID
     */
    public Long friendId;
    /**
     * 公司Id
     */
    public Long friendCompanyId;
    /**
     * 公司名
     */
    public String friendCompanyName;
    /**
     * 好友名称
     */
    public String friendName;

    /**
     * 好友类型
     */
    public String friendType;
    /**
     * 好友头像
     */
    public String friendIcon;
    /**
     * 是否是我的关注
     */
    public boolean attention;

    /**
     * 好友工号
     */
    public String friendJobNumber;
    /**
     * 好友电话
     */
    public String friendPhone;
    /**
     * 好友手机号
     */
    public String friendMobile;
    /**
     * 好友邮箱
     */
    public String friendEmail;
    /**
     * 好友拼音
     */
    public String friendPinyin;
    /**
     * 好友性别
     */
    public Integer friendGender;
    /**
     * 好友状态
     */
    public String friendStatus;
    /**
     * 好友级别
     */
    public String friendLevel;
    /**
     * 好友职位
     */
    public String friendPosition;
    /**
     * 部门名
     */
    public String deptName;
    /**
     * 部门Id
     */
    public Long deptId;
    /**
     * 备注
     */
    public String remark;
    /**
     * 云信账号用户名
     */
    public String accid;
    /**
     * 真实的云信账号用户名
     */
    public String realAccid;
    /**
     * 生日
     */
    public Date birthday;

    /**
     * 是否是通讯录里显示的关注
     */
    public boolean attentionForContact;

    /**
     * 好友类型
     */
    public enum BuddyTypeEnum {
        /**
         * Each constant carries the exact text compared against friendType; both COLLEAGUE
         * constants feed isColleague and both *_FRIEND constants feed isFriend.
         */
        COLLEAGUE("colleague"), COLLEAGUE_FRIEND("colleagueFriend"),
        EXTERNAL("external"), EXTERNAL_FRIEND("externalFriend");

        private String text;

        private BuddyTypeEnum(String text) {
            this.text = text;
        }

        /**
         * Returns the stored text rather than the constant name, so COLLEAGUE_FRIEND.toString() is
         * "colleagueFriend"; the type checks below rely on this to match friendType.
         */
        public String toString() {
            return text;
        }
    }

    /**
     * Leaves every field at its default: null for the boxed, String and Date fields, and false for
     * the two booleans; clone starts from this state.
     */
    public Buddy() {
        // 空
    }

    /**
     * Copies the 23 Buddy fields of an ExternalBuddy by reference and drops that object's extra
     * fields, so the result is a plain Buddy; a null argument throws NullPointerException at the
     * first read.
     */
    public Buddy(ExternalBuddy buddy) {
        friendId = buddy.friendId;
        friendCompanyId = buddy.friendCompanyId;
        friendName = buddy.friendName;
        friendType = buddy.friendType;
        friendIcon = buddy.friendIcon;
        attention = buddy.attention;
        friendCompanyName = buddy.friendCompanyName;
        friendJobNumber = buddy.friendJobNumber;
        friendPhone = buddy.friendPhone;
        friendMobile = buddy.friendMobile;
        friendEmail = buddy.friendEmail;
        friendPinyin = buddy.friendPinyin;
        friendGender = buddy.friendGender;
        friendStatus = buddy.friendStatus;
        friendLevel = buddy.friendLevel;
        friendPosition = buddy.friendPosition;
        deptName = buddy.deptName;
        deptId = buddy.deptId;
        remark = buddy.remark;
        accid = buddy.accid;
        realAccid = buddy.realAccid;
        birthday = buddy.birthday;
        attentionForContact = buddy.attentionForContact;
    }


    /**
     * True only when friendStatus is exactly "0" or "3"; null or any other string, such as " 0",
     * gives false.
     */
    public boolean isLeaved() {
        return "0".equals(friendStatus) || "3".equals(friendStatus);
    }

    /**
     * Compares friendType with both colleague texts, case-sensitively. For example,
     * "colleagueFriend" gives true here and in isFriend, while "external" or null gives false in
     * both.
     */
    public boolean isColleague() {
        return BuddyTypeEnum.COLLEAGUE.toString().equals(this.friendType)
                || BuddyTypeEnum.COLLEAGUE_FRIEND.toString().equals(friendType);
    }

    /**
     * Null-safe prefix test: accid "robot_1" gives true, while null or "Robot1" gives false
     * because startsWith is case-sensitive.
     */
    public boolean isRobot() {
        return accid != null && accid.startsWith("robot");
    }

    /**
     * True for either *_FRIEND text, whether colleague or external; plain "colleague" or
     * "external" gives false.
     */
    public boolean isFriend() {
        return BuddyTypeEnum.COLLEAGUE_FRIEND.toString().equals(this.friendType)
                || BuddyTypeEnum.EXTERNAL_FRIEND.toString().equals(this.friendType);
    }

    /**
     * Builds a new Buddy and copies the fields by hand instead of calling Object.clone, so no
     * CloneNotSupportedException can arise. Even on an ExternalBuddy it returns a plain Buddy
     * without the subclass fields.
     */
    @Override
    public Buddy clone() {
        Buddy clone = new Buddy();
        clone.friendId = this.friendId;
        clone.friendName = this.friendName;
        clone.friendCompanyId = this.friendCompanyId;
        clone.friendCompanyName = this.friendCompanyName;
        clone.friendJobNumber = this.friendJobNumber;
        clone.friendPhone = this.friendPhone;
        clone.friendMobile = this.friendMobile;
        clone.friendEmail = this.friendEmail;
        clone.friendPinyin = this.friendPinyin;
        clone.friendGender = this.friendGender;
        clone.friendType = this.friendType;
        clone.friendStatus = this.friendStatus;
        clone.friendLevel = this.friendLevel;
        clone.friendPosition = this.friendPosition;
        clone.friendIcon = this.friendIcon;
        clone.deptName = this.deptName;
        clone.deptId = this.deptId;
        clone.remark = this.remark;
        clone.attention = this.attention;
        clone.accid = this.accid;
        clone.realAccid = this.realAccid;
        // The Date is assigned, not copied, so the clone and the original share one Date object,
        // and a change made through either shows in both.
        clone.birthday = this.birthday;
        clone.attentionForContact = this.attentionForContact;
        return clone;
    }


    /**
     * Compares every field except attentionForContact, so two buddies that differ only in that
     * flag are equal. The instanceof test also accepts subclass instances such as ExternalBuddy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Buddy)) return false;

        Buddy buddy = (Buddy) o;

        // Each boxed or String field below follows the same pattern: two nulls match, a null
        // matches only a null, and otherwise equals on this side's value decides.
        if (attention != buddy.attention) return false;
        if (friendId != null ? !friendId.equals(buddy.friendId) : buddy.friendId != null)
            return false;
        if (friendCompanyId != null ? !friendCompanyId.equals(buddy.friendCompanyId) : buddy.friendCompanyId != null)
            return false;
        if (friendName != null ? !friendName.equals(buddy.friendName) : buddy.friendName != null)
            return false;
        if (friendType != null ? !friendType.equals(buddy.friendType) : buddy.friendType != null)
            return false;
        if (friendIcon != null ? !friendIcon.equals(buddy.friendIcon) : buddy.friendIcon != null)
            return false;
        if (friendCompanyName != null ? !friendCompanyName.equals(buddy.friendCompanyName) : buddy.friendCompanyName != null)
            return false;
        if (friendJobNumber != null ? !friendJobNumber.equals(buddy.friendJobNumber) : buddy.friendJobNumber != null)
            return false;
        if (friendPhone != null ? !friendPhone.equals(buddy.friendPhone) : buddy.friendPhone != null)
            return false;
        if (friendMobile != null ? !friendMobile.equals(buddy.friendMobile) : buddy.friendMobile != null)
            return false;
        if (friendEmail != null ? !friendEmail.equals(buddy.friendEmail) : buddy.friendEmail != null)
            return false;
        if (friendPinyin != null ? !friendPinyin.equals(buddy.friendPinyin) : buddy.friendPinyin != null)
            return false;
        if (friendGender != null ? !friendGender.equals(buddy.friendGender) : buddy.friendGender != null)
            return false;
        if (friendStatus != null ? !friendStatus.equals(buddy.friendStatus) : buddy.friendStatus != null)
            return false;
        if (friendLevel != null ? !friendLevel.equals(buddy.friendLevel) : buddy.friendLevel != null)
            return false;
        if (friendPosition != null ? !friendPosition.equals(buddy.friendPosition) : buddy.friendPosition != null)
            return false;
        if (deptName != null ? !deptName.equals(buddy.deptName) : buddy.deptName != null)
            return false;
        if (deptId != null ? !deptId.equals(buddy.deptId) : buddy.deptId != null) return false;
        if (remark != null ? !remark.equals(buddy.remark) : buddy.remark != null) return false;
        if (accid != null ? !accid.equals(buddy.accid) : buddy.accid != null) return false;
        if (realAccid != null ? !realAccid.equals(buddy.realAccid) : buddy.realAccid != null)
            return false;
        // The last comparison returns its result directly instead of falling through to a final
        // true.
        return birthday != null ? birthday.equals(buddy.birthday) : buddy.birthday == null;

    }

    /**
     * Folds the fields that equals compares as result = 31 * result + fieldHash, using 0 for null.
     * For example, friendId 5L hashes to 5, and a null friendCompanyId then gives 31 * 5 + 0 =
     * 155. Because attentionForContact is skipped here as in equals, equal buddies always hash
     * alike.
     */
    @Override
    public int hashCode() {
        int result = friendId != null ? friendId.hashCode() : 0;
        result = 31 * result + (friendCompanyId != null ? friendCompanyId.hashCode() : 0);
        result = 31 * result + (friendName != null ? friendName.hashCode() : 0);
        result = 31 * result + (friendType != null ? friendType.hashCode() : 0);
        result = 31 * result + (friendIcon != null ? friendIcon.hashCode() : 0);
        // The boolean contributes 1 for true and 0 for false.
        result = 31 * result + (attention ? 1 : 0);
        result = 31 * result + (friendCompanyName != null ? friendCompanyName.hashCode() : 0);
        result = 31 * result + (friendJobNumber != null ? friendJobNumber.hashCode() : 0);
        result = 31 * result + (friendPhone != null ? friendPhone.hashCode() : 0);
        result = 31 * result + (friendMobile != null ? friendMobile.hashCode() : 0);
        result = 31 * result + (friendEmail != null ? friendEmail.hashCode() : 0);
        result = 31 * result + (friendPinyin != null ? friendPinyin.hashCode() : 0);
        result = 31 * result + (friendGender != null ? friendGender.hashCode() : 0);
        result = 31 * result + (friendStatus != null ? friendStatus.hashCode() : 0);
        result = 31 * result + (friendLevel != null ? friendLevel.hashCode() : 0);
        result = 31 * result + (friendPosition != null ? friendPosition.hashCode() : 0);
        result = 31 * result + (deptName != null ? deptName.hashCode() : 0);
        result = 31 * result + (deptId != null ? deptId.hashCode() : 0);
        result = 31 * result + (remark != null ? remark.hashCode() : 0);
        result = 31 * result + (accid != null ? accid.hashCode() : 0);
        result = 31 * result + (realAccid != null ? realAccid.hashCode() : 0);
        result = 31 * result + (birthday != null ? birthday.hashCode() : 0);
        return result;
    }

    /**
     * Lists all fields except attentionForContact on one line, with String values wrapped in
     * single quotes.
     */
    @Override
    public String toString() {
        return "Buddy{" +
                "friendId=" + friendId +
                ", friendCompanyId=" + friendCompanyId +
                ", friendName='" + friendName + '\'' +
                ", friendType='" + friendType + '\'' +
                ", friendIcon='" + friendIcon + '\'' +
                ", attention=" + attention +
                ", friendCompanyName='" + friendCompanyName + '\'' +
                ", friendJobNumber='" + friendJobNumber + '\'' +
                ", friendPhone='" + friendPhone + '\'' +
                ", friendMobile='" + friendMobile + '\'' +
                ", friendEmail='" + friendEmail + '\'' +
                ", friendPinyin='" + friendPinyin + '\'' +
                ", friendGender=" + friendGender +
                ", friendStatus='" + friendStatus + '\'' +
                ", friendLevel='" + friendLevel + '\'' +
                ", friendPosition='" + friendPosition + '\'' +
                ", deptName='" + deptName + '\'' +
                ", deptId=" + deptId +
                ", remark='" + remark + '\'' +
                ", accid='" + accid + '\'' +
                ", readAccid='" + realAccid + '\'' +
                ", birthday=" + birthday +
                '}';
    }

    /**
     * Uses accid as the Contact id, so a buddy without an accid yields null here.
     */
    @Override
    public String getContactId() {
        return accid;
    }

    @Override
    public String getDisplayname() {
        // TextUtils.isEmpty treats null and "" alike, so friendName "" with friendMobile "123"
        // returns "123"; the mobile may itself be null.
        if (TextUtils.isEmpty(friendName)) {
            return friendMobile;
        }
        return friendName;
    }

    /**
     * Fixed at 1 for every Buddy, ExternalBuddy included; TeamContact returns 2 and
     * TeamMemberContact returns 3.
     */
    @Override
    public int getContactType() {
        return 1;
    }

    /**
     * Uses friendId as the user id, whereas TeamContact and TeamMemberContact return null.
     */
    @Override
    public Long getUserId() {
        return friendId;
    }
}
