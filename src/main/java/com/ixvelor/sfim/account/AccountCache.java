/*
 * Static pass-through to AccountManager. Both methods return whatever AccountManager holds at the
 * time of the call and keep no copy of their own.
 */
package com.ixvelor.sfim.account;

import com.ixvelor.sfim.xcbean.MeBean;

/** Read access to the logged-in account AccountManager holds in memory. */
public class AccountCache {

    public static MeBean getCurrentUser() {
        return AccountManager.getCurrentUser();
    }

    public static String getAccount() {
        return AccountManager.getAccount();
    }
}
