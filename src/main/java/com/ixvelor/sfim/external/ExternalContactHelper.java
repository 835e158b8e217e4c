/*
 * Decides whether a buddy is an external contact by comparing its friendType text with the names
 * of the two external buddy types.
 */
package com.ixvelor.sfim.external;

import com.ixvelor.sfim.contact.model.Buddy;

/**
 * Tells contacts of other companies (external contacts) from colleagues.
 */
public class ExternalContactHelper {

    /** True for both the plain and the friend variant of an external contact. */
    public static boolean isExternal(Buddy buddy) {
        if (buddy == null) {
            return false;
        }
        // The enum name is the receiver of equals, so a null friendType yields false instead of
        // throwing.
        return Buddy.BuddyTypeEnum.EXTERNAL.toString().equals(buddy.friendType)
                || Buddy.BuddyTypeEnum.EXTERNAL_FRIEND.toString().equals(buddy.friendType);
    }
}
