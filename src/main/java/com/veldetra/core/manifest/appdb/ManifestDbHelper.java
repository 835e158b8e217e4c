/*
 * Creates and versions a local SQLite cache file with two tables. manifest holds one row per
 * entry, keyed by appid, with url, path, folder flag, last-modified text, state, version, action
 * and focus flag; manifest_list maps appid to path. Any version change drops both tables and
 * recreates them empty.
 */
package com.veldetra.core.manifest.appdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ManifestDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes onUpgrade run on the next open, which discards every cached row.
     */
    public static int databaseVersion = 4;
    public static String databaseName = "_manifest_cache.db";
    public String tag = getClass().getSimpleName();

    public ManifestDbHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table manifest (_id Integer primary key autoincrement," +
                " appid varchar(50), url varchar(500), path varchar(500), isFolder Integer," +
                " lastModified varchar(200), state Integer, version Integer, action Integer," +
                " isFocuse Integer)");
        db.execSQL("create table manifest_list (_id Integer primary key autoincrement," +
                " appid varchar(50), path varchar(500))");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists manifest");
        db.execSQL("drop table if exists manifest_list");
        onCreate(db);
    }
}
