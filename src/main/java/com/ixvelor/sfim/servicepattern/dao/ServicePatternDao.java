/*
 * Keeps an encrypted table of micro-service patterns keyed by code, each row holding a name, a
 * numeric service id, a lock status as text and a logo path. replaceAll overwrites the whole table
 * from a bean list. updateLockStatus and unlockAll change only the lock column, and isLocked reads
 * it back with "0" meaning unlocked. The table is built through the SchemaCallback hooks, and the
 * other methods reach it through the databases that DbManager hands out.
 */
package com.ixvelor.sfim.servicepattern.dao;

import android.content.ContentValues;

import com.ixvelor.sfim.common.db.DbManager;
import com.ixvelor.sfim.common.db.SchemaCallback;
import com.ixvelor.sfim.setting.model.MicroServicePatternBean;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class ServicePatternDao implements SchemaCallback {
    private static ServicePatternDao instance;

    /**
     * Creates the shared DAO on the first call. The second null check inside the class lock stops
     * two threads that both saw null from each building an instance.
     */
    public static ServicePatternDao getInstance() {
        if (instance == null) {
            synchronized (ServicePatternDao.class) {
                if (instance == null) {
                    instance = new ServicePatternDao();
                }
            }
        }
        return instance;
    }

    public final static String TABLE_NAME = "servicePatternList";
    public final static String code_COLUMN = "code";
    public final static String serviceName_COLUMN = "serviceName";
    public final static String serviceId_COLUMN = "serviceId";
    public final static String lockStatus_COLUMN = "lockStatus";
    public final static String logoPath_COLUMN = "logoPath";

    /**
     * The column order here must match the order of the bean getters bound to the five
     * placeholders in replaceAll, or values land in the wrong columns.
     */
    private static final String columnList = code_COLUMN + ","
            + serviceName_COLUMN + ","
            + serviceId_COLUMN + ","
            + lockStatus_COLUMN + ","
            + logoPath_COLUMN;


    /**
     * Reads the lock column for one code and starts from "0", so a code with no row counts as
     * unlocked. If several rows matched, the last one read would decide. A null column also gives
     * false, and any other non-"0" text gives true: for example "1" gives true and "0" gives
     * false.
     */
    public boolean isLocked(String code) {
        String isLocked = "0";
        Cursor cursor = null;
        try {
            cursor = DbManager.readableDatabase().query(ServicePatternDao.TABLE_NAME, new String[]{ServicePatternDao.lockStatus_COLUMN}, ServicePatternDao.code_COLUMN + " = ?", new String[]{code}, null, null, null);
            while (cursor.moveToNext()) {
                isLocked = cursor.getString(cursor.getColumnIndex(ServicePatternDao.lockStatus_COLUMN));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (isLocked != null) {
            if (!"0".equals(isLocked)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * Writes only the bean's lock status to the row whose code equals the bean's code. If no row
     * has that code, nothing changes and no row is added.
     */
    public void updateLockStatus(MicroServicePatternBean microServicePatternBean) {
        ContentValues contentValue = new ContentValues(1);
        contentValue.put(ServicePatternDao.lockStatus_COLUMN, microServicePatternBean.getLockStatus());
        DbManager.writableDatabase().update(ServicePatternDao.TABLE_NAME,
                contentValue,
                ServicePatternDao.code_COLUMN + " = ?",
                new String[]{microServicePatternBean.getCode()});
    }
    /**
     * With a null where clause the update touches every row, setting each one to the "0" that
     * isLocked treats as unlocked.
     */
    public void unlockAll(){
        ContentValues contentValue = new ContentValues(1);
        contentValue.put(ServicePatternDao.lockStatus_COLUMN, "0");
        DbManager.writableDatabase().update(ServicePatternDao.TABLE_NAME,
                contentValue,
                null,
                null);
    }

    /**
     * Works from a copy of the list, then deletes every row and inserts one row per bean. Codes in
     * the list must be distinct, because code is the primary key and a repeated code makes its
     * insert fail. An empty list leaves the table empty.
     */
    public void replaceAll(List<MicroServicePatternBean> microList) {
        List<MicroServicePatternBean> temp = new ArrayList<>(microList);
        //删除数据
        String deleteSQL = "delete from " + ServicePatternDao.TABLE_NAME;
        DbManager.writableDatabase().execSQL(deleteSQL);

        for (MicroServicePatternBean bean : temp) {
            String insertSQL = "insert into " + ServicePatternDao.TABLE_NAME
                    + "(" + columnList + ")"
                    + "values(?,?,?,?,?)";
            DbManager.writableDatabase().execSQL(insertSQL,
                    new Object[]{
                            bean.getCode(),
                            bean.getServiceName(),
                            bean.getServiceId(),
                            bean.getLockStatus(),
                            bean.getLogoPath()
                    });
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dropping the table before the create means any existing rows are discarded whenever this
        // hook runs.
        db.execSQL("DROP TABLE if exists " + ServicePatternDao.TABLE_NAME);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + " " + code_COLUMN + " TEXT, "
                + " " + serviceName_COLUMN + " TEXT,"
                + " " + serviceId_COLUMN + " INTEGER,"
                + " " + lockStatus_COLUMN + " TEXT,"
                + " " + logoPath_COLUMN + " TEXT,"
                + " PRIMARY KEY(" + code_COLUMN + ")" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rebuilds the table the same way onCreate does, whatever the two version numbers are, so
        // an upgrade drops all stored patterns until replaceAll fills them again.
        db.execSQL("DROP TABLE if exists " + ServicePatternDao.TABLE_NAME);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + " " + code_COLUMN + " TEXT, "
                + " " + serviceName_COLUMN + " TEXT,"
                + " " + serviceId_COLUMN + " INTEGER,"
                + " " + lockStatus_COLUMN + " TEXT,"
                + " " + logoPath_COLUMN + " TEXT,"
                + " PRIMARY KEY(" + code_COLUMN + ")" + ")");
    }
}
