/*
 * Opens the per-account SQLite database that holds the applist and appcount tables, shared through
 * one lazily created instance.
 */
package com.veldetra.core.manifest.appdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvelor.sfim.utils.CryptoUtil;

public class AppDbHelper extends SQLiteOpenHelper {

    private static AppDbHelper instance;

    /**
     * Creates the helper on the first call from the saved account. Later calls return that same
     * helper even if the account changes, until clearInstance runs.
     */
    public static synchronized AppDbHelper getInstance(Context context) {
        if (null == instance) {
            String account = getAccount(context);
            instance = new AppDbHelper(context, account);
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Reads "account" from the private preferences file named by CryptoUtil.encode("Demo"), with
     * "" when unset.
     */
    public static String getAccount(Context context) {
        return context.getSharedPreferences(CryptoUtil.encode("Demo"), Context.MODE_PRIVATE).getString("account", "");
    }

    public AppDbHelper(Context context, String dbName) {
        // The database file is the account followed by "_sfapplist.db", at schema version 1.
        super(context, dbName + "_sfapplist.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // syskey is the applist primary key, so there is one row per app. appcount has no key, so
        // an app can have many click rows.
        String appTableSql = "CREATE TABLE IF NOT EXISTS " + "applist" + "(syskey VARCHAR not null primary key,sysname VARCHAR not null,accessfile VARCHAR,bigpicfile VARCHAR,smallpicfile VARCHAR,loginurl VARCHAR,loadurl VARCHAR,type VARCHAR,permversion VARCHAR,visiturl VARCHAR,host VARCHAR,needupdate VARCHAR,sort INTEGER,category1 VARCHAR,category2 VARCHAR,extend1 VARCHAR,category1name VARCHAR,category2name VARCHAR " + ")";
        String appCountTableSql = "CREATE TABLE IF NOT EXISTS " + "appcount" + "(syskey VARCHAR not null,clicktime VARCHAR " + ")";
        db.execSQL(appTableSql);
        db.execSQL(appCountTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
