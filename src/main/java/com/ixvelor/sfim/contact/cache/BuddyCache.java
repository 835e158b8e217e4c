/*
 * A singleton that forwards every lookup to BuddyManager and holds no data, so results always come
 * from BuddyManager's cache.
 */
package com.ixvelor.sfim.contact.cache;

import com.ixvelor.sfim.contact.model.Buddy;

/**
 * Buddy lookups by account id, served from the BuddyManager cache.
 */
public class BuddyCache {

    private static final BuddyCache instance = new BuddyCache();

    public static BuddyCache getInstance() {
        return instance;
    }

    public Buddy getBuddy(String accid) {
        return BuddyManager.getInstance().getBuddy(accid);
    }
}
