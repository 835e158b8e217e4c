/*
 * One shared instance that works out a user's state from the buddy cache on each call; nothing is
 * cached here.
 */
package com.ixvelor.sfim.userstatecache;

import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.model.Buddy;

/**
 * Presence of users as far as the app knows it: no presence feed is received, so the only state
 * known is that a colleague has left the company.
 */
public class UserStateCache {

    private static final UserStateCache INSTANCE = new UserStateCache();

    public static UserStateCache getInstance() {
        return INSTANCE;
    }

    /**
     * DEPARTURE for a colleague who has left; null (unknown) otherwise.
     */
    public UserStateType getUserState(String accid) {
        // A null account skips the lookup. An account not in BuddyManager, or a colleague not
        // marked as left, also yields null.
        Buddy buddy = accid == null ? null : BuddyManager.getInstance().getBuddy(accid);
        return buddy != null && buddy.isLeaved() ? UserStateType.DEPARTURE : null;
    }
}
