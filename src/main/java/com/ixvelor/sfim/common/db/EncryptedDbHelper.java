/*
 * Wraps SQLCipher's SQLiteOpenHelper so that every open passes the same key, and adds helpers that
 * run raw SQL and return rows as maps from column name to string value. The instance methods open
 * the readable or writable database and delegate to static versions that take any open database.
 * This lets code that already holds a database, such as in onCreate or onUpgrade, use them as
 * well. Subclasses supply onCreate and onUpgrade.
 */
package com.ixvelor.sfim.common.db;

import android.content.Context;
import android.database.Cursor;

import com.ixvelor.sfim.NimApplication;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public abstract class EncryptedDbHelper extends SQLiteOpenHelper {

    private String mSecretKey;

    static {
        // Loads SQLCipher's native libraries once, when the class is first initialized, before any
        // database can be opened. It needs the application instance to exist already.
        SQLiteDatabase.loadLibs(NimApplication.getInstance());
    }

    public EncryptedDbHelper(Context context, String name, int version, String secretKey) {
        super(context, name, null, version);
        // A null key is rejected at construction rather than at the first open.
        if (secretKey == null) throw new NullPointerException();
        mSecretKey = secretKey;
    }

    /* ------------------ 公共方法 ------------------ */

    public List<Map<String, String>> queryList(String sql, String[] bindArgs) {
        return queryList(readableDatabase(), sql, bindArgs);
    }

    public Map<String, String> queryFirst(String sql, String[] bindArgs) {
        return queryFirst(readableDatabase(), sql, bindArgs);
    }

    public void execute(String sql, Object... bindArgs) {
        execute(writableDatabase(), sql, bindArgs);
    }

    public SQLiteDatabase readableDatabase() {
        return super.getReadableDatabase(mSecretKey);
    }

    public SQLiteDatabase writableDatabase() {
        return super.getWritableDatabase(mSecretKey);
    }

    /* ------------------ 实际的工具方法 ------------------ */

    public static List<Map<String, String>> queryList(SQLiteDatabase database, String sql,
                                                      String[] bindArgs) {
        // An empty result gives an empty list, never null. Each value is read with getString, and
        // duplicate column names keep only the last value.
        List<Map<String, String>> result = new LinkedList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, bindArgs);
            int nc = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                Map<String, String> record = new HashMap<>();
                for (int i = 0; i < nc; i++) {
                    record.put(cursor.getColumnName(i), cursor.getString(i));
                }
                result.add(record);
            }
        } finally {
            // The cursor is closed even if the query or a read throws.
            if (cursor != null) cursor.close();
        }
        return result;
    }

    public static Map<String, String> queryFirst(SQLiteDatabase database, String sql,
                                                 String[] bindArgs) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, bindArgs);
            // Only the first row is read, and no match returns null rather than an empty map.
            if (cursor.moveToNext()) {
                int nc = cursor.getColumnCount();
                Map<String, String> result = new HashMap<>();
                for (int i = 0; i < nc; i++) {
                    result.put(cursor.getColumnName(i), cursor.getString(i));
                }
                return result;
            } else {
                return null;
            }
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Bind arguments fill the ? placeholders of the statement in order.
     */
    public static void execute(SQLiteDatabase database, String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

}
