/*
 * Holds the logged-in user's profile, IM login data and current company as public fields filled
 * from JSON. clone gives a copy whose fields can be reassigned without touching the original.
 * toBuddy turns the profile into a colleague entry for the buddy cache.
 */
package com.ixvelor.sfim.xcbean;

import com.ixvelor.sfim.common.model.GsonObject;
import com.ixvelor.sfim.contact.model.Buddy;

import java.io.Serializable;

/**
 * The logged-in user as the server sends it (services/user/detail/select and the company calls):
 * profile, IM account and the current company. Stored in PrefsStore as JSON.
 */
public class MeBean implements GsonObject, Serializable, Cloneable {

    /**
     * Server user id, which becomes friendId in toBuddy.
     */
    public Long userId;
    /** IM account and IM token (NIM login). */
    public String accid;
    public String token;
    /** IM account the server uses for this user in team member lists and message targets. */
    public String agentAccount;
    public String name;
    public String icon;
    /** 0 male, 1 female. */
    public Integer gender;
    public String mobile;
    public String phone;
    public String email;
    /** Signature. */
    public String remark;
    public String position;
    public Long currentCompanyId;
    public String companyName;
    public String domain;
    public Long deptId;
    public String deptName;
    public String jobNumber;
    public String h5Url;

    @Override
    public MeBean clone() {
        try {
            // Object.clone copies the fields one by one. All of them are Strings or boxed numbers,
            // which cannot be changed in place, so the copy is independent.
            return (MeBean) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    /** The user as a colleague entry of the buddy cache. */
    public Buddy toBuddy() {
        // Only profile and company fields are copied: token, agentAccount, domain and h5Url stay
        // out of the buddy. The entry is always typed as a colleague.
        Buddy buddy = new Buddy();
        buddy.friendId = userId;
        buddy.accid = accid;
        buddy.friendName = name;
        buddy.friendIcon = icon;
        buddy.friendGender = gender;
        buddy.friendMobile = mobile;
        buddy.friendPhone = phone;
        buddy.friendEmail = email;
        buddy.remark = remark;
        buddy.friendPosition = position;
        buddy.friendCompanyId = currentCompanyId;
        buddy.friendCompanyName = companyName;
        buddy.deptId = deptId;
        buddy.deptName = deptName;
        buddy.friendJobNumber = jobNumber;
        buddy.friendType = Buddy.BuddyTypeEnum.COLLEAGUE.toString();
        return buddy;
    }
}
