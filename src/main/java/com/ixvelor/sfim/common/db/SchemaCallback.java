/*
 * Contract for creating tables in, and upgrading them across versions of, an SQLCipher database.
 */
package com.ixvelor.sfim.common.db;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 数据库回调接口
 */
public interface SchemaCallback {

    void onCreate(SQLiteDatabase database);

    void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion);

}
