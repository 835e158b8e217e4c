/*
 * Caches one text blob per day in the schedule_cache table, which is reached through DbManager and
 * created when the schema callback fires. Writes first look up the day with hasDay, then update
 * the rows already there or insert a new one. Reads return one day's raw text, or parse every
 * row's text as a JSON object. One shared instance is handed out by getInstance until release
 * drops it.
 */
package com.ixvelor.sfim.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixvelor.sfim.common.db.DbManager;
import com.ixvelor.sfim.common.db.SchemaCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class ScheduleCacheDao implements SchemaCallback {

    private static ScheduleCacheDao instance;

    private ScheduleCacheDao(Context context) {
    }

    /**
     * Double-checked lazy creation. Once the instance exists, the context passed on later calls is
     * ignored.
     */
    public static ScheduleCacheDao getInstance(Context context) {
        if (instance == null) {
            synchronized (ScheduleCacheDao.class) {
                if (instance == null) {
                    instance = new ScheduleCacheDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * Only clears the shared reference, so the next getInstance builds a new object. The table is
     * not touched.
     */
    public static void release() {
        instance = null;
    }

    /**
     * Only rewrites rows that already exist for the day. Unlike saveAll, a day with no row is
     * silently skipped. Every row matching the day is updated.
     */
    public void updateContent(String day, String content) {
        if (hasDay(day)) {
            SQLiteDatabase database = DbManager.writableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("content", content);
            String whereClause = "day = ?";
            String[] whereArgs = {day};
            database.update("schedule_cache", contentValues, whereClause, whereArgs);
        }
    }

    /**
     * Keeps the content of the last matching row, so if a day has duplicate rows the last one
     * returned wins. Returns null when the day has no row.
     */
    public synchronized String getContentByDay(String day) {
        String content = null;

        SQLiteDatabase database = DbManager.writableDatabase();
        String sql = "SELECT * FROM schedule_cache where day = ?";
        String[] args = {day};
        Cursor cursor = database.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            content = cursor.getString(cursor.getColumnIndex("content"));
        }
        cursor.close();
        return content;
    }

    /**
     * Upserts each entry inside one transaction. For example, {mon -> a} updates the existing mon
     * row, or inserts (mon, a) if there is none. hasDay takes no lock itself, but here it runs
     * under this method's lock.
     */
    public synchronized void saveAll(Map<String, String> dataMap) {
        SQLiteDatabase database = DbManager.writableDatabase();
        database.beginTransaction();
        try {
            for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                String day = entry.getKey();
                String content = entry.getValue();
                if (hasDay(day)) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("content", content);
                    String whereClause = "day = ?";
                    String[] whereArgs = {day};
                    database.update("schedule_cache", contentValues, whereClause, whereArgs);
                } else {
                    String sql = "insert into schedule_cache(day,content) values (?,?)";
                    database.execSQL(sql, new Object[]{day, content});
                }
            }
            // endTransaction commits only because setTransactionSuccessful ran first; an exception in
            // the loop skips it, so the transaction is rolled back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql;
        // Day carries no unique constraint. Only the check-then-write in saveAll and updateContent
        // keeps one row per day.
        sql = "CREATE TABLE IF NOT EXISTS schedule_cache(" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                "day varchar, " +
                "content varchar" +
                ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public synchronized void clearAll() {
        SQLiteDatabase database = DbManager.writableDatabase();
        database.execSQL("DELETE FROM schedule_cache");
    }

    /**
     * Returns null, not an empty list, when the table has no rows. Each content string is parsed
     * by fastjson into a JSONObject.
     */
    public synchronized List<JSONObject> getAllContents() {
        List<JSONObject> contents = null;

        SQLiteDatabase database = DbManager.writableDatabase();
        String sql = "SELECT * FROM schedule_cache";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            String jsonStr = cursor.getString(cursor.getColumnIndex("content"));
            if (contents == null) {
                contents = new ArrayList<>();
            }
            contents.add(JSON.parseObject(jsonStr));
        }
        cursor.close();
        return contents;
    }

    /**
     * True when at least one row has this day. The loop still steps through every matching row.
     */
    public boolean hasDay(String day) {
        boolean has = false;
        SQLiteDatabase database = DbManager.writableDatabase();
        String sql = "SELECT * FROM schedule_cache where day = ?";
        String[] args = {day};
        Cursor cursor = database.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            has = true;
        }
        cursor.close();
        return has;
    }
}
