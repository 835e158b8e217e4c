/*
 * Records user-action events as rows of the useraction table, one insert per recordEvent call, and
 * creates that table through the schema callback. One instance is created under the class lock,
 * and it keeps only the application context taken from the context passed in.
 */
package com.ixvelor.sfim.cache.statistics;

import android.content.ContentValues;
import android.content.Context;

import com.ixvelor.sfim.common.db.DbManager;
import com.ixvelor.sfim.common.db.SchemaCallback;

import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class StatisticsDao implements SchemaCallback {
    private static StatisticsDao instance;
    private String tableName = "useraction";
    private String eventTypeKey = "eventType";
    private String eventIdKey = "eventID";
    private String createTimeKey = "createTime";
    private String remarkKey = "remark";
    private Context appContext;
    private String tag = "AppStatisticsManager";

    private StatisticsDao(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    public static synchronized StatisticsDao getInstance(Context appContext) {
        if (instance == null) {
            instance = new StatisticsDao(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ID autoincrements and every other column is text, so createTime is stored exactly as
        // given.
        String createSQL = "CREATE TABLE IF NOT EXISTS " + tableName
                + "(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "eventType VARCHAR,"
                + "eventID VARCHAR,"
                + "createTime VARCHAR,"
                + "remark VARCHAR" + ")";
        db.execSQL(createSQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Copies only the values stored under the case-sensitive keys eventType, eventID, createTime
     * and remark; a key absent from the map stores NULL in its column. Any other entries in the
     * map are ignored.
     */
    public void recordEvent(Map<String, String> row) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(eventTypeKey, row.get(eventTypeKey));
        contentValues.put(eventIdKey, row.get(eventIdKey));
        contentValues.put(createTimeKey, row.get(createTimeKey));
        contentValues.put(remarkKey, row.get(remarkKey));
        SQLiteDatabase db = DbManager.writableDatabase();
        db.insert(tableName, null, contentValues);
    }
}
