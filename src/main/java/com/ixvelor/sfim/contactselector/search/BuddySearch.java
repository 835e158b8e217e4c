/*
 * Finds buddies matching a search string. The key is split on single spaces, and each part runs
 * one BuddyDao query chosen by its form. The results are intersected, so a buddy must match every
 * part. search keeps colleagues, and searchExternal keeps external buddies that are not
 * colleagues. When a types list is given, one SearchType is appended to it for each part, in
 * order.
 */
package com.ixvelor.sfim.contactselector.search;

import com.ixvelor.sfim.buddy.db.BuddyDao;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.ExternalBuddy;
import com.ixvelor.sfim.search.util.SearchUtil;
import com.ixvelor.sfim.search.util.SearchUtil.SearchType;

import java.util.ArrayList;
import java.util.List;

public class BuddySearch {
	
	public static List<Buddy> search(String key) {
		return search(key, null);
	}
	
    public static List<Buddy> search(String key, List<SearchType> types) {
    	List<Buddy> ret = new ArrayList<Buddy>();

        // An empty key returns an empty list without querying, and a null key throws.
        if (!key.isEmpty()) {
        	BuddyDao buddyDao = BuddyDao.getInstance();

            // use strict search, all key parts must match
        	String[] keyParts = key.split(" ");
            List<Buddy> matched = new ArrayList<Buddy>();
            for (int i = 0; i < keyParts.length; i++) {
            	String part = keyParts[i];

            	List<Buddy> found = null;

            	// Each part's form is tested in order: numeric first, then English, then anything
            	// else.
            	if (SearchUtil.isNumeric(part)) {
            		found = buddyDao.searchByJobNumberOrMobile(part);
            		if (types != null) {
            			types.add(SearchType.NUMBER);
            		}
            	}
            	else if(SearchUtil.isEnglish(part)) {
            		found = buddyDao.searchByPinyin(part);
            		if (types != null) {
            			types.add(SearchType.ENGLISH);
            		}
            	}
            	else {
            		found = buddyDao.searchByNameDeptPosition(part);
            		if (types != null) {
            			types.add(SearchType.CHINESE);
            		}
            	}

        		// The first part's results become matched, and each later part trims it with
        		// retainAll. For two parts, only buddies equal to one in both result lists remain.
        		if (i == 0) {
        			matched = found;
        		}
        		else {
        			matched.retainAll(found);
        		}
            }

        	for (Buddy buddy : matched) {
        		// keep colleagues only
        		if (buddy.isColleague()) {
        			ret.add(buddy);
        		}
        	}
        }

        return ret;
    }
    
    

    /**
     * Works like search, except numeric parts query by mobile and all other parts query by name.
     */
    public static List<ExternalBuddy> searchExternal(String key,
			List<SearchType> types) {
    	List<ExternalBuddy> ret = new ArrayList<ExternalBuddy>();

        if (!key.isEmpty()) {
        	BuddyDao buddyDao = BuddyDao.getInstance();

            // use strict search, all key parts must match
        	String[] keyParts = key.split(" ");
            List<ExternalBuddy> matched = new ArrayList<ExternalBuddy>();
            for (int i = 0; i < keyParts.length; i++) {
            	String part = keyParts[i];

            	List<ExternalBuddy> found = null;

            	if (SearchUtil.isNumeric(part)) {
            		found = buddyDao.searchExternalByMobile(part);
            		if (types != null) {
            			types.add(SearchType.NUMBER);
            		}
            	}
            	else {
            		found = buddyDao.searchExternalByName(part);
            		if (types != null) {
            			types.add(SearchType.CHINESE);
            		}
            	}

        		if (i == 0) {
        			matched = found;
        		}
        		else {
        			matched.retainAll(found);
        		}
            }

        	for (ExternalBuddy buddy : matched) {
        		// keep non-colleagues only
        		if (!buddy.isColleague()) {
        			ret.add(buddy);
        		}
        	}
        }

        return ret;
	}

}
