/*
 * Holds getters that a micro service URL can name; each returns text for the URL from the current
 * session.
 */
package com.ixvelor.sfim.utils;

import com.ixvelor.sfim.account.AccountManager;

/**
 * Values a micro service URL may ask for by method name (e.g. "?uid=getUserId"); each getter
 * takes no argument and returns the text to put in the URL.
 */
public class OnlineWebviewUtils {

    /** The signed-in user's id, or "" when nobody is signed in. */
    public String getUserId() {
        // userId is turned into text with String.valueOf.
        return AccountManager.getCurrentUser() == null ? "" : String.valueOf(AccountManager.getCurrentUser().userId);
    }
}
