package com.ixvelor.sfim.contact.core.cache;

import android.content.Context;

import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;

/**
 * Fills the in-memory contact caches at application start: buddies from the account's database
 * and the IM teams (with their change observers).
 */
public class ContactCache {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Loads in the background; does nothing before init or while nobody is logged in.
     */
    public static void load() {
        if (appContext == null || !AccountManager.isLoggedIn()) {
            return;
        }
        BuddyManager.getInstance().loadAsync(null);
        TeamManager.getInstance().observeAndLoad(null);
    }
}
