/*
 * Abstract contact store whose save returns the id that getContactById and remove accept;
 * SystemContactStore implements it on top of the device's contacts provider.
 */
package com.solrodor.plugins;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contact storage behind the contacts plugin. Contacts are JSON objects with "id", "displayName",
 * "phoneNumbers" and "emails" (arrays of {"type", "value"}).
 */
public abstract class ContactStore {

    /** Contacts whose name contains options' "filter"; all when it is empty; one unless "multiple". */
    public abstract JSONArray search(JSONArray fields, JSONObject options);

    /** Creates the contact, or replaces the stored one that has its "id"; returns the id or null. */
    public abstract String save(JSONObject contact);

    /** The stored contact, or null when there is none with this id. */
    public abstract JSONObject getContactById(String id) throws JSONException;

    /**
     * Deletes the contact with this id and reports whether anything was removed;
     * SystemContactStore returns true when at least one raw contact row was deleted.
     */
    public abstract boolean remove(String id);
}
