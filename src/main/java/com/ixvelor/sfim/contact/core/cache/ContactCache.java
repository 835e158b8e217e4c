/*
 * init must run before load and keeps only the application context. Here that context serves only
 * as the sign that init ran; load hands null to both managers.
 */
package com.ixvelor.sfim.contact.core.cache;

import android.content.Context;

import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.contact.cache.BuddyManager;
import com.ixvelor.sfim.contact.cache.TeamManager;
import com.ixvelor.sfim.xcbean.MeBean;

/**
 * Fills the in-memory contact caches at application start: buddies from the account's database
 * and the IM teams (with their change observers).
 */
public class ContactCache {

    private static Context appContext;

    public static void init(Context context) {
        // Keeping the application context avoids holding an activity that was passed in.
        appContext = context.getApplicationContext();
    }

    /**
     * Loads in the background; does nothing before init or while no account is set. Called at
     * start and again when an account logs in to the IM.
     */
    public static void load() {
        MeBean me = AccountManager.getCurrentUser();
        // A user with a null accid counts as no account.
        if (appContext == null || me == null || me.accid == null) {
            return;
        }
        BuddyManager.getInstance().loadAsync(null);
        TeamManager.getInstance().observeAndLoad(null);
    }
}
