/*
 * Opens a per-appId SQLite database named "db-sf-gather-" plus the appId, at schema version 5,
 * holding the single report_query table. Construction stores the database File, which ReportDao
 * uses for size checks. It also deletes files named "db-sf-gather" and "db-sf-gather-journal" if
 * present. Any version change, up or down, drops and recreates the table, discarding its rows.
 */
package com.sf.gather.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * 本地数据库持久化
 */
public class ReportOpenHelper extends SQLiteOpenHelper {
    protected File databaseFile;

    protected ReportOpenHelper(Context context, String appId) {
        super(context, "db-sf-gather-" + appId, null, 5);
        // Built from the same name passed to super, so it points at this helper's own database
        // file.
        databaseFile = context.getDatabasePath("db-sf-gather-" + appId);
        deleteLegacyFiles(context);
    }

    private void deleteLegacyFiles(Context context){
        File db1 = context.getDatabasePath("db-sf-gather");
        // The delete results are not checked.
        if(db1.exists()){
            db1.delete();
        }
        File db2 = context.getDatabasePath("db-sf-gather-journal");
        if(db2.exists()){
            db2.delete();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps _id increasing, which ReportDao's "_id ASC" queries rely on to find
        // the oldest rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS report_query (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "body TEXT NOT NULL, " +
                "header TEXT, " +
                "create_time INTEGER NOT NULL, " +
                "appId TEXT NOT NULL, " +
                "from_time INTEGER, " +
                "to_time INTEGER, " +
                "count INTEGER, " +
                "type INTEGER " +
                ")");
    }


    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Routing downgrades to onUpgrade replaces SQLiteOpenHelper's default, which throws on a
        // downgrade.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS report_query");
        onCreate(db);
    }
}
