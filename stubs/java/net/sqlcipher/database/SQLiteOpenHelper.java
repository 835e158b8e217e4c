package net.sqlcipher.database;

import android.content.Context;

/**
 * Stand-in for SQLCipher's SQLiteOpenHelper over the platform helper. The password arguments are
 * accepted and not used: the database is NOT encrypted.
 */
public abstract class SQLiteOpenHelper {
    private final android.database.sqlite.SQLiteOpenHelper helper;

    public SQLiteOpenHelper(Context context, String name,
                            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getReadableDatabase(String password) {
        return new SQLiteDatabase(helper.getReadableDatabase());
    }

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        return new SQLiteDatabase(helper.getWritableDatabase());
    }

    public synchronized void close() {
        helper.close();
    }
}
