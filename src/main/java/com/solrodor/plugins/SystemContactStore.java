/*
 * Maps the plugin's JSON contacts onto Android's contacts provider through a ContentResolver taken
 * from the Cordova activity. search finds matching aggregate contact ids and builds each result
 * with getContactById, which folds that contact's data rows into one JSON object. save writes a
 * raw contact and its name, phone and email data rows in one applyBatch call, then works out the
 * aggregate contact id to return. The value -1 means "no raw contact" throughout save,
 * rawContactId and dataInsert.
 */
package com.solrodor.plugins;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * ContactStore over the phone's contacts (ContactsContract). Needs the contacts permissions.
 */
public class SystemContactStore extends ContactStore {

    private static final String TAG = "SystemContactStore";

    private final ContentResolver resolver;

    public SystemContactStore(CordovaInterface cordova) {
        this.resolver = cordova.getActivity().getContentResolver();
    }

    @Override
    public JSONArray search(JSONArray fields, JSONObject options) {
        // A null options means no filter and several results; a missing "multiple" also defaults
        // to true.
        String filter = options == null ? "" : options.optString("filter", "");
        boolean multiple = options == null || options.optBoolean("multiple", true);
        JSONArray result = new JSONArray();
        // Matches aggregate contacts whose display name contains filter, sorted by name; an empty
        // filter gives "%%", which matches every named contact, and a '%' or '_' inside filter
        // acts as a LIKE wildcard.
        Cursor c = resolver.query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID},
                ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?", new String[]{"%" + filter + "%"},
                ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        if (c == null) {
            return result;
        }
        try {
            while (c.moveToNext()) {
                // Each id is read again in full; an id whose data query finds no rows comes back
                // null and is skipped, so it does not count as the single result either.
                JSONObject contact = getContactById(c.getString(0));
                if (contact != null) {
                    result.put(contact);
                    if (!multiple) {
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException ends the scan, and the contacts gathered before it are still
            // returned.
            Log.e(TAG, "search", e);
        } finally {
            c.close();
        }
        return result;
    }

    @Override
    public String save(JSONObject contact) {
        String id = contact.optString("id", null);
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // An id with no raw contact also gives -1, so save then creates a new contact and returns
        // the new id instead of the one passed.
        long rawId = id == null ? -1 : rawContactId(id);
        if (rawId == -1) {
            // This insert must stay first: dataInsert back-references operation 0 to get the new
            // raw contact's _ID. A null account type and name give a contact tied to no account.
            ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, null)
                    .withValue(RawContacts.ACCOUNT_NAME, null).build());
        } else {
            // For an existing raw contact only its name, phone and email rows are deleted before
            // being written again, so other data kinds survive and the raw contact row itself is
            // kept.
            ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
                    .withSelection(Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + " IN (?,?,?)",
                            new String[]{String.valueOf(rawId), StructuredName.CONTENT_ITEM_TYPE,
                                    Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE}).build());
        }
        ContentValues name = new ContentValues();
        name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        // A missing displayName is written as an empty string, because optString defaults to "".
        name.put(StructuredName.DISPLAY_NAME, contact.optString("displayName"));
        ops.add(dataInsert(rawId, name));
        addItems(ops, rawId, contact.optJSONArray("phoneNumbers"), Phone.CONTENT_ITEM_TYPE, Phone.NUMBER);
        addItems(ops, rawId, contact.optJSONArray("emails"), Email.CONTENT_ITEM_TYPE, Email.ADDRESS);
        ContentProviderResult[] results;
        try {
            // Any exception from the batch is logged and makes save return null.
            results = resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            Log.e(TAG, "save", e);
            return null;
        }
        // An update returns the caller's id unchanged.
        if (rawId != -1) {
            return id;
        }
        // results[0] belongs to the raw contact insert, and the last segment of its URI is the new
        // raw id, which is then mapped to its aggregate contact id.
        String newId = contactIdByRawId(ContentUris.parseId(results[0].uri));
        // If that lookup finds nothing, the contact is looked up by display name instead.
        return newId != null ? newId : contactIdByName(contact.optString("displayName"));
    }

    @Override
    public JSONObject getContactById(String id) throws JSONException {
        // Reads every data row of the aggregate contact, across all of its raw contacts; DATA1
        // holds the name, number or address and DATA2 the type.
        Cursor c = resolver.query(Data.CONTENT_URI,
                new String[]{Data.MIMETYPE, Data.DATA1, Data.DATA2},
                Data.CONTACT_ID + "=?", new String[]{id}, null);
        if (c == null) {
            return null;
        }
        JSONObject contact = new JSONObject();
        JSONArray phones = new JSONArray();
        JSONArray emails = new JSONArray();
        try {
            // No data rows is treated as no such contact, so null is returned, and the finally
            // block still closes the cursor.
            if (!c.moveToFirst()) {
                return null;
            }
            do {
                String mime = c.getString(0);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
                    // With several name rows the last one read wins; a contact with no name row
                    // has no "displayName" key.
                    contact.put("displayName", c.getString(1));
                } else if (Phone.CONTENT_ITEM_TYPE.equals(mime)) {
                    phones.put(item(c));
                } else if (Email.CONTENT_ITEM_TYPE.equals(mime)) {
                    emails.put(item(c));
                }
            } while (c.moveToNext());
        } finally {
            c.close();
        }
        // id is echoed back as given, and the phone and email arrays are always present, possibly
        // empty.
        contact.put("id", id);
        contact.put("phoneNumbers", phones);
        contact.put("emails", emails);
        return contact;
    }

    @Override
    public boolean remove(String id) {
        // Matches by CONTACT_ID, so every raw contact aggregated under the id is deleted, not only
        // the one that save edits.
        return resolver.delete(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + "=?", new String[]{id}) > 0;
    }

    /**
     * type is DATA2 read as a string, so a stored 2 comes back as "2"; value is DATA1.
     */
    private static JSONObject item(Cursor c) throws JSONException {
        JSONObject item = new JSONObject();
        item.put("type", c.getString(2));
        item.put("value", c.getString(1));
        return item;
    }

    private static ContentProviderOperation dataInsert(long rawId, ContentValues values) {
        ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI).withValues(values);
        // For a new contact RAW_CONTACT_ID is filled in at apply time from the result of operation
        // 0; for an existing one the known raw id is written directly.
        return rawId == -1 ? b.withValueBackReference(Data.RAW_CONTACT_ID, 0).build()
                : b.withValue(Data.RAW_CONTACT_ID, rawId).build();
    }

    private static void addItems(ArrayList<ContentProviderOperation> ops, long rawId, JSONArray items,
            String mime, String column) {
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.length(); i++) {
            // Entries that are not JSON objects are skipped, and a null array adds nothing.
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            ContentValues v = new ContentValues();
            v.put(Data.MIMETYPE, mime);
            v.put(column, item.optString("value"));
            // The type is stored in DATA2 as a string, and a missing type becomes "1".
            v.put(Data.DATA2, item.optString("type", "1"));
            ops.add(dataInsert(rawId, v));
        }
    }

    private long rawContactId(String contactId) {
        Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts._ID},
                RawContacts.CONTACT_ID + "=?", new String[]{contactId}, null);
        if (c == null) {
            return -1;
        }
        try {
            // Only the first raw contact is used when the contact aggregates several, so save
            // edits that one alone.
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    private String contactIdByRawId(long rawContactId) {
        return firstString(resolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts.CONTACT_ID},
                RawContacts._ID + "=?", new String[]{String.valueOf(rawContactId)}, null));
    }

    private String contactIdByName(String displayName) {
        // Sorting by _ID DESC puts the most recently created match first when several contacts
        // share the name.
        return firstString(resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID},
                ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[]{displayName},
                ContactsContract.Contacts._ID + " DESC"));
    }

    /** The first row's first column, or null when the query gave no cursor or no row; the cursor is closed. */
    private static String firstString(Cursor c) {
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
