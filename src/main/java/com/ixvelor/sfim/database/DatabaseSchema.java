/*
 * Defines the local SQLite schema, opened through SQLCipher, for notifications, subscription info,
 * recalled message ids, honor medals, expressions and trusted domains. Each private create method
 * runs one CREATE TABLE and, for some tables, one CREATE INDEX. createTables calls all of them in
 * a fixed order. Every statement uses IF NOT EXISTS, so createTables can run on a database that
 * already has these tables without error or data loss. Most columns are VARCHAR, so flags and
 * timestamps written by the manager classes are stored and read back as text.
 */
package com.ixvelor.sfim.database;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseSchema {

    /**
     * Notification rows keep flags such as unread, remind, delAfterClick and canJump as text. The
     * index on syskey speeds queries that filter on that column.
     */
    private void createNotificationTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS notification(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "syskey VARCHAR,"
                + "sysname VARCHAR,"
                + "title VARCHAR,"
                + "content VARCHAR,"
                + "module VARCHAR,"
                + "params VARCHAR,"
                + "receiveTime VARCHAR,"
                + "unread VARCHAR,"
                + "ticker VARCHAR,"
                + "remind VARCHAR,"
                + "extdata VARCHAR,"
                + "type VARCHAR,"
                + "typename VARCHAR,"
                + "msgid VARCHAR,"
                + "delAfterClick VARCHAR,"
                + "canJump VARCHAR,"
                + "jumpType VARCHAR,"
                + "jumpParams VARCHAR,"
                + "msgContent VARCHAR,"
                + "notifyId VARCHAR"
                + ")";
        db.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS syskey on notification(syskey)";
        db.execSQL(sql);
    }

    /**
     * Expression rows keep a remote url and a local path. sort, width and height are the integer
     * columns, so those three compare numerically in SQL rather than as text.
     */
    private void createExpressionTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS expression(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "url VARCHAR,"
                + "sort integer,"
                + "localpath VARCHAR,"
                + "width integer,"
                + "height integer"
                + ")";
        db.execSQL(sql);
    }

    /**
     * Deletion is recorded in the isDelete text column rather than by removing the row, so a
     * flagged entry can stay in the table.
     */
    private void createServiceInformationTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS service_information(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "syskey VARCHAR,"
                + "serviceName VARCHAR,"
                + "serviceLogoUrl VARCHAR,"
                + "title VARCHAR,"
                + "messageId VARCHAR,"
                + "pubTime VARCHAR,"
                + "unread VARCHAR,"
                + "jumpParams VARCHAR,"
                + "isDelete VARCHAR"
                + ")";
        db.execSQL(sql);
    }

    /**
     * sort is the only integer column here. The index is itself named name and covers the name
     * column.
     */
    private void createInformationTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS information(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "inforid VARCHAR,"
                + "account VARCHAR,"
                + "name VARCHAR,"
                + "intro VARCHAR,"
                + "imgurl VARCHAR,"
                + "type VARCHAR,"
                + "follow VARCHAR,"
                + "lastmessage VARCHAR,"
                + "lastmessagetime VARCHAR,"
                + "unread VARCHAR,"
                + "sort integer,"
                + "isdelete VARCHAR,"
                + "state VARCHAR,"
                + "stick VARCHAR," //开启置顶
                + "stickTime VARCHAR," //置顶时间
                + "menu VARCHAR"
                + ")";
        db.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS name on information(name)";
        db.execSQL(sql);
    }

    /**
     * Holds one messageid per row. The messageid index backs RecallMessageManager.exists, which is
     * also the duplicate check inside saveMessageId.
     */
    private void createRecallMessageTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS recallmessage(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "messageid VARCHAR"
                + ")";
        db.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS messageid on recallmessage(messageid)";
        db.execSQL(sql);
    }

    /**
     * Unlike every other table in this schema, this one keys on _id instead of ID and declares its
     * columns in lowercase.
     */
    private void createSubscriptionContentTable(SQLiteDatabase db) {
        String sql = "create table if not exists subscription_content(_id integer primary key autoincrement," +
                "artistID varchar," +
                "pubtime varchar," +
                "content varchar," +
                "inforId varchar," +
                "topEndTime varchar" +
                ")";
        db.execSQL(sql);
    }

    /**
     * Marked deprecated but still called from createTables, so the table is created whenever
     * createTables runs.
     */
    @Deprecated
    private void createNotificationCommonTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS notification_common(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "type VARCHAR,"
                + "typeName VARCHAR,"
                + "title VARCHAR,"
                + "content VARCHAR,"
                + "syskey VARCHAR,"
                + "titleColor VARCHAR,"
                + "delAfterClick VARCHAR,"
                + "canJump VARCHAR,"
                + "jumpType VARCHAR,"
                + "jumpParams VARCHAR,"
                + "msgContent VARCHAR,"
                + "receiveTime VARCHAR,"
                + "extdata VARCHAR,"
                + "msgid VARCHAR,"
                + "remind VARCHAR,"
                + "unread VARCHAR"
                + ")";
        db.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS syskey on notification_common(syskey)";
        db.execSQL(sql);
    }

    /**
     * Rows are looked up by typeId. NotificationClassifyManager reads isdelete, unread and top as
     * true only when the text equals "1". It writes lastMessageTime and topTime as numbers into
     * these text columns.
     */
    private void createNotificationClassifyTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS notification_classify(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "typeId VARCHAR,"
                + "typeName VARCHAR,"
                + "headImage VARCHAR,"
                + "position VARCHAR,"
                + "extend VARCHAR,"
                + "lastMessage VARCHAR,"
                + "lastMessageTime VARCHAR,"
                + "isdelete VARCHAR,"
                + "unread VARCHAR,"
                + "top VARCHAR,"
                + "topTime VARCHAR,"
                + "fromAccount VARCHAR"
                + ")";
        db.execSQL(sql);
    }

    /**
     * Backs HonorMedalManager. gettime holds the award time as text, and msgid lets already stored
     * messages be skipped.
     */
    private void createHonorLevelUpdateTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS honor_level_update(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "medalkey VARCHAR,"
                + "medalname VARCHAR,"
                + "levelkey VARCHAR,"
                + "levelname VARCHAR,"
                + "levelorder VARCHAR,"
                + "syskey VARCHAR,"
                + "sysname VARCHAR,"
                + "gettime VARCHAR,"
                + "state VARCHAR,"
                + "msgid VARCHAR"
                + ")";
        db.execSQL(sql);
    }

    /**
     * Holds one domain name per row.
     */
    private void createTrustDomainTable(SQLiteDatabase db){
        String sql = "CREATE TABLE IF NOT EXISTS trust_domain(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "domainName VARCHAR"
                + ")";
        db.execSQL(sql);
    }

    /**
     * Each call is idempotent because of IF NOT EXISTS, so running this on an existing database
     * leaves its tables and data untouched.
     */
    public void createTables(SQLiteDatabase db) {
        createNotificationTable(db);
        createInformationTable(db);
        createSubscriptionContentTable(db);
        createRecallMessageTable(db);
        createNotificationCommonTable(db);
        createExpressionTable(db);
        createServiceInformationTable(db);
        createNotificationClassifyTable(db);
        createHonorLevelUpdateTable(db);
        createTrustDomainTable(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
