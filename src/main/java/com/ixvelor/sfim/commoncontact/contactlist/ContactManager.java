/*
 * Keeps departments in the SQLCipher database from DbManager. As a SchemaCallback it creates the
 * department table and an index. It also deletes a department's direct children and loads every
 * department as a DeptBean. One shared instance is created lazily under a class lock.
 */
package com.ixvelor.sfim.commoncontact.contactlist;

import android.database.Cursor;

import com.ixvelor.sfim.common.db.DbManager;
import com.ixvelor.sfim.common.db.SchemaCallback;
import com.ixvelor.sfim.commoncontact.model.DeptBean;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class ContactManager implements SchemaCallback {

    private static ContactManager instance;

    public static ContactManager getInstance() {
        if (instance == null) {
            synchronized (ContactManager.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each building an instance.
                if (instance == null) {
                    instance = new ContactManager();
                }
            }
        }
        return instance;
    }

    private static final String TABLE_NAME = "department";

    private static final String C_ID = "id";
    private static final String C_DEPT_ID = "dept_id";
    private static final String C_DEPT_NAME = "dept_name";
    private static final String C_PARENTID = "dept_parentId";

    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " +
            TABLE_NAME +
            "(" +
            C_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,  " +
            C_DEPT_ID + "  " + "INTEGER,  " +
            C_DEPT_NAME + " TEXT, " +
            C_PARENTID + " INTEGER" +
            ")";
    private static final String CREATE_INDEX = "CREATE INDEX IF NOT EXISTS " +
            C_ID + " on " + TABLE_NAME +
            "(" + C_ID + ")";

    /**
     * Reads columns by position, so it depends on the select order dept_id, dept_name,
     * dept_parentId in loadAllDepts. The DeptBean id is dept_id, not the autoincrement id column.
     */
    private DeptBean cursorToDept(Cursor c) {
        DeptBean departmentBean = new DeptBean();
        departmentBean.setId(c.getInt(0));
        departmentBean.setName((c.getString(1)));
        departmentBean.setPid(c.getInt(2));
        return departmentBean;
    }

    /**
     * Removes only rows whose parent equals deptId, not deeper descendants. The id is bound as a
     * parameter rather than joined into the SQL text.
     */
    public void deleteByParentId(String deptId) {
        String delete = "delete from department where dept_parentId=?";
        SQLiteDatabase db = DbManager.writableDatabase();
        db.execSQL(delete, new Object[]{deptId});
    }

    public List<DeptBean> loadAllDepts() {
        SQLiteDatabase db = DbManager.writableDatabase();
        String query = "select dept_id,dept_name,dept_parentId from department";
        Cursor cursor = db.rawQuery(query, null);
        // A null cursor yields an empty list, so callers can iterate the result without a null
        // check.
        if (cursor == null) {
            return new ArrayList<>();
        }
        List<DeptBean> deptBeans = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            deptBeans.add(cursorToDept(cursor));
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return deptBeans;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table is created first because the index is built on it.
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_INDEX);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
