/*
 * Supplies a display name for an account id, using the name cached in BuddyManager and falling
 * back to the id itself.
 */
package com.ixvelor.sfim.contact.manager;

import com.ixvelor.sfim.contact.cache.BuddyManager;

/**
 * User names for display, taken from the BuddyManager cache.
 */
public class UserInfoManager {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final UserInfoManager instance = new UserInfoManager();

    public static UserInfoManager getInstance() {
        return instance;
    }

    /**
     * The buddy's name, its job number when the name is empty, or the account itself when no
     * buddy is known.
     */
    public String getDisplayName(String accid) {
        String name = BuddyManager.getInstance().getDisplayNameOrEmpty(accid);
        // An empty cached name falls back to the raw account id, so the caller always gets the id
        // rather than blank text.
        return name.isEmpty() ? accid : name;
    }
}
