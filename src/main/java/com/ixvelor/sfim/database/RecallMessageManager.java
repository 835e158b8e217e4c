/*
 * Records the ids of recalled messages in the recallmessage table so later checks can tell whether
 * a message was recalled. saveMessageId ignores empty ids and ids already stored. exists answers
 * false for an empty id without querying.
 */
package com.ixvelor.sfim.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ixvelor.sfim.common.db.DbManager;

/**
 * 用于保存撤回消息id
 */

public class RecallMessageManager {

    private static RecallMessageManager instance;
    private String tableName = "recallmessage";
    private String columnName = "messageid";
    private Context context;
    private String tag = "RecallMessageManager";

    private RecallMessageManager(Context context) {
        this.context = context;
    }

    /**
     * The whole method is synchronized, so concurrent first calls create one instance, and the
     * first caller's context is the one kept.
     */
    public static synchronized RecallMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new RecallMessageManager(context);
        }
        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Holding the lock across the existence check and the insert keeps one row per id for calls
     * through this instance.
     */
    public synchronized void saveMessageId(String messageId) {
        if (TextUtils.isEmpty(messageId)) return;
        if (exists(messageId)) return;
        ContentValues values = new ContentValues();
        values.put(columnName, messageId);
        DbManager.writableDatabase().insert(tableName, null, values);
    }

    public boolean exists(String messageId) {
        if (TextUtils.isEmpty(messageId)) return false;
        Cursor cursor = DbManager.writableDatabase().rawQuery("SELECT * FROM " + tableName + " where messageid = ?",
                new String[]{messageId});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else {
            if (cursor != null) cursor.close();
            return false;
        }
    }
}
