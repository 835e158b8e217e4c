/*
 * Holds two per-account, per-company databases as lazily built static singletons. The first is
 * encrypted with SQLCipher and comes from getHelper, with its tables created and upgraded by
 * several store and DAO classes. The second is plain SQLite and backs the greenDAO session from
 * getDaoSession. Both file names are derived from the account and company current at first use, so
 * closeAll must run after a switch, or later calls keep returning the old files. deleteDatabases
 * removes both files for a given account and company, then closes the cached helpers.
 */
package com.ixvelor.sfim.common.db;

import android.content.Context;

import com.ixvelor.sfim.NimApplication;
import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.buddy.db.BuddyDao;
import com.ixvelor.sfim.contact.db.AddBuddyApplyRecordDao;
import com.ixvelor.sfim.database.MessageStore;
import com.ixvelor.sfim.cache.ScheduleCacheDao;
import com.ixvelor.sfim.servicepattern.dao.ServicePatternDao;
import com.ixvelor.sfim.cache.statistics.StatisticsDao;
import com.ixvelor.sfim.commoncontact.contactlist.ContactManager;
import com.ixvelor.sfim.greendao.bean.DaoMaster;
import com.ixvelor.sfim.greendao.bean.DaoSession;
import com.ixvelor.sfim.greendao.bean.MsgColumnDao;
import com.ixvelor.sfim.greendao.bean.NoticesDao;
import com.ixvelor.sfim.greendao.bean.OtherNoticesDao;
import com.ixvelor.sfim.team.model.ATCacheBeanDao;

import net.sqlcipher.database.SQLiteDatabase;

import evvirel.commons.database.DatabaseHelper;

/**
 * <p>Title:数据库管理器类</p>
 */
public final class DbManager {
    /**
     * Built by getHelper and reset to null by closeAll; while null, the next access rebuilds it
     * for whatever account and company are current then.
     */
    private static EncryptedDbHelper helper = null; // 由SQLCipher加密

    /**
     * Synchronized so that two threads hitting the first access build only one helper and open one
     * file.
     */
    public static synchronized EncryptedDbHelper getHelper() {
        if (helper == null) {
            final Context context = NimApplication.getInstance();
            // For account u1 and company 42 the file is named u1_42, and with company -1 it is
            // u1_.
            final String name = buildDbName(AccountManager.getAccount(), AccountManager.getCurrentCompanyId());
            // EncryptedDbHelper passes this same string to SQLCipher on every open, so an existing
            // file can only be opened with an identical value.
            final String secretKey = "MY_DB_HELPER_KEY";
            // Schema version of the encrypted file. When an existing file reports a lower number,
            // onUpgrade runs with both values before the database is handed out.
            final int version = 7;
            helper = new EncryptedDbHelper(context, name, version, secretKey) {

                // Runs only when the file does not exist yet, and each participant adds its own
                // tables to the one shared database.
                @Override
                public void onCreate(SQLiteDatabase database) {
                    BuddyDao.getInstance().onCreate(database);
                    ContactManager.getInstance().onCreate(database);
                    // 以下初始化不一样
                    MessageStore.getInstance(context).onCreate(database);
                    ScheduleCacheDao.getInstance(context).onCreate(database);
                    StatisticsDao.getInstance(context).onCreate(database);
                    AddBuddyApplyRecordDao.getInstance().onCreate(database);

                    // schemaMigration supplies the object that creates and migrates the
                    // NewInformationDao tables.
                    NewInformationDao.schemaMigration().onCreate(database);

                    ServicePatternDao.getInstance().onCreate(database);
                }

                // Each participant receives both version numbers and decides for itself which
                // migration steps apply.
                @Override
                public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
                    BuddyDao.getInstance().onUpgrade(database, oldVersion, newVersion);
                    ContactManager.getInstance().onUpgrade(database, oldVersion, newVersion);
                    // 以下升级不一样
                    MessageStore.getInstance(context).onUpgrade(database, oldVersion, newVersion);
                    ScheduleCacheDao.getInstance(context).onUpgrade(database, oldVersion, newVersion);
                    StatisticsDao.getInstance(context).onUpgrade(database, oldVersion, newVersion);
                    AddBuddyApplyRecordDao.getInstance().onUpgrade(database, oldVersion, newVersion);

                    NewInformationDao.schemaMigration().onUpgrade(database, oldVersion, newVersion);

                    ServicePatternDao.getInstance().onCreate(database);
                }

            };
        }
        return helper;
    }

    /**
     * For u1 and company 42 this removes u1_42 and u1_42_NORMAL. It then closes the cached helpers
     * so that the next access reopens files by name instead of reusing the old handles.
     */
    public static void deleteDatabases(String account, long companyId) {
        String prefix = buildDbName(account, companyId);
        NimApplication.getInstance().deleteDatabase(prefix);
        NimApplication.getInstance().deleteDatabase(prefix + "_NORMAL");

        closeAll();
    }

    /**
     * Joins the account and company id with an underscore. A company id of -1 leaves only the
     * trailing underscore, and a null account appends the text null.
     */
    private static String buildDbName(String account, long companyId) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(account)
                .append("_");

        if (companyId != -1) {
            stringBuilder.append(companyId);
        }
        return stringBuilder.toString();
    }

    public static SQLiteDatabase readableDatabase() {
        // May build the helper and create or upgrade the schema before returning.
        return getHelper().readableDatabase();
    }

    public static SQLiteDatabase writableDatabase() {
        return getHelper().writableDatabase();
    }

    /**
     * Plain SQLite helper behind the greenDAO session, paired with daoSession and cleared together
     * with it in closeAll.
     */
    private static DatabaseHelper normalHelper;
    private static DaoSession daoSession;

    /**
     * Builds the plain helper on first use, then opens it for writing and wraps that database in a
     * new greenDAO session. The session is cached until closeAll clears it.
     */
    public static DaoSession getDaoSession() {
        if (daoSession == null) {
            if (normalHelper == null) {
                String account = AccountManager.getAccount();
                long companyId = AccountManager.getCurrentCompanyId();
                // The _NORMAL suffix keeps this file separate from the encrypted one for the same
                // account and company, and deleteDatabases relies on it.
                String helperName = buildDbName(account, companyId) + "_NORMAL";
                // Schema version of the plain file. Raising it triggers onUpgrade, which drops and
                // recreates all four tables, so their rows are lost.
                int helperVersion = 1;
                DatabaseHelper openHelper = new DatabaseHelper(NimApplication.getInstance(), helperName, helperVersion) {

                    private void createTables(android.database.sqlite.SQLiteDatabase database, boolean ifNotExists) {
                        MsgColumnDao.createTable(database, ifNotExists);
                        NoticesDao.createTable(database, ifNotExists);
                        OtherNoticesDao.createTable(database, ifNotExists);
                        ATCacheBeanDao.createTable(database, ifNotExists);
                    }

                    private void dropTables(android.database.sqlite.SQLiteDatabase database, boolean ifExists) {
                        MsgColumnDao.dropTable(database, ifExists);
                        NoticesDao.dropTable(database, ifExists);
                        OtherNoticesDao.dropTable(database, ifExists);
                        ATCacheBeanDao.dropTable(database, ifExists);
                    }

                    @Override
                    public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                        // Plain CREATE TABLE is enough here because onCreate only runs on a
                        // brand-new file.
                        createTables(db, false);
                    }

                    @Override
                    public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                        // Drop with ifExists first, so that recreating afterwards cannot collide
                        // with the old tables.
                        dropTables(db, true);
                        createTables(db, false);
                    }
                };
                normalHelper = openHelper;
            }

            // DaoMaster is given schema version 1, matching helperVersion above.
            daoSession = new DaoMaster(normalHelper.getWritableDatabase(), 1).newSession();
        }
        return daoSession;
    }

    /**
     * Closes and forgets both helpers and the session, so the next call to getHelper or
     * getDaoSession reopens files named after the account and company current at that time.
     */
    public static void closeAll() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        if (normalHelper != null) {
            normalHelper.close();
            normalHelper = null;
        }
        daoSession = null;
    }

}
