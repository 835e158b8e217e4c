/*
 * Stores add-buddy apply records in one SQLCipher table and maps them to and from
 * AddBuddyApplyRecordBean. Writes go through toContentValues and reads go through cursorToBean.
 * Both use DATE_FORMAT, so applyTime round-trips as fixed-width text. Booleans are stored as 1/0,
 * and userId is stored as decimal text, with a null written as an empty string. Database handles
 * come from DbManager, and onCreate must have built the table before any query or write runs.
 */
package com.ixvelor.sfim.contact.db;

import android.content.ContentValues;
import android.text.TextUtils;

import com.ixvelor.sfim.common.db.DbManager;
import com.ixvelor.sfim.common.db.SchemaCallback;
import com.ixvelor.sfim.contact.model.AddBuddyApplyRecordBean;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import evvirel.commons.util.Logger2;

/**
 * 加好友申请记录
 */
public class AddBuddyApplyRecordDao implements SchemaCallback {
    private static AddBuddyApplyRecordDao instance;

    /**
     * Lazily creates the one shared instance on first call. The second null check inside the lock
     * stops two threads that both saw null from each building an instance.
     */
    public static AddBuddyApplyRecordDao getInstance() {
        if (instance == null) {
            synchronized (AddBuddyApplyRecordDao.class) {
                if (instance == null) {
                    instance = new AddBuddyApplyRecordDao();
                }
            }
        }
        return instance;
    }

    /**
     * Zero-padded, fixed-width pattern, so comparing two stored strings character by character
     * gives the same order as comparing the times; the APPLY_TIME DESC queries rely on this.
     * Formatting and parsing both use the device's default time zone.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final String TABLE = "add_buddy_apply_record";
    private static final String APPLY_ID = "applyId";
    private static final String DOMAIN = "domain";
    private static final String COMPANY_NAME = "companyName";
    private static final String USER_NAME = "userName";
    private static final String ICON = "icon";
    private static final String APPLY_TIME = "applyTime";
    private static final String MESSAGE = "message";
    private static final String IS_ADDED = "isAdded";//已添加
    private static final String IS_LEAVED = "isLeaved";//是否为离职员工
    private static final String ACCID = "accid";
    private static final String IS_NEW = "isNew";
    private static final String USER_ID = "userId";
    /**
     * Projection for the full-row queries. cursorToBean looks up each of these names with
     * getColumnIndexOrThrow, so dropping one here makes it throw; their order does not matter.
     */
    private static final String[] COLUMNS = new String[]{APPLY_ID,
            DOMAIN,
            COMPANY_NAME,
            USER_NAME,
            ICON,
            APPLY_TIME,
            MESSAGE,
            IS_ADDED,
            IS_LEAVED,
            ACCID,
            IS_NEW,
            USER_ID};
    /**
     * applyId is the primary key, so insert of an existing applyId fails and returns -1 instead
     * of replacing the row.
     */
    private static final String CREATE_TABLE_SQL = new StringBuilder("CREATE TABLE ")
            .append(TABLE)
            .append(" (")
            .append(APPLY_ID).append(" TEXT,")
            .append(DOMAIN).append(" TEXT,")
            .append(COMPANY_NAME).append(" TEXT,")
            .append(USER_NAME).append(" TEXT,")
            .append(ICON).append(" TEXT,")
            .append(APPLY_TIME).append(" TEXT,")
            .append(MESSAGE).append(" TEXT,")
            .append(IS_ADDED).append(" INTEGER,")
            .append(IS_LEAVED).append(" INTEGER,")
            .append(ACCID).append(" TEXT,")
            .append(IS_NEW).append(" INTEGER,")
            .append(USER_ID).append(" TEXT,")
            .append(" PRIMARY KEY(").append(APPLY_ID).append(")")
            .append(")")
            .toString();

    /**
     * 创建好友申请实体对象
     *
     * @param cursor
     * @return
     */
    private AddBuddyApplyRecordBean cursorToBean(Cursor cursor) {
        AddBuddyApplyRecordBean result = new AddBuddyApplyRecordBean();
        //申请ID
        result.applyId = cursor.getString(cursor.getColumnIndexOrThrow(APPLY_ID));
        //申请时间
        try {
            // A missing or empty time leaves applyTime unset. Any exception in this block,
            // including a parse failure, is logged rather than thrown, so one bad time does not
            // lose the whole row.
            String applyTime = cursor.getString(cursor.getColumnIndexOrThrow(APPLY_TIME));
            if (!TextUtils.isEmpty(applyTime)) {
                // Turns the stored text back into epoch milliseconds, reversing the format call in
                // toContentValues.
                Date date = DATE_FORMAT.parse(applyTime);
                if (date != null) {
                    result.applyTime = date.getTime();
                }
            }
        } catch (Exception e) {
            Logger2.error(AddBuddyApplyRecordDao.class, "Exception.", e);
        }
        //公司名称
        result.companyName = cursor.getString(cursor.getColumnIndexOrThrow(COMPANY_NAME));
        //域名
        result.domain = cursor.getString(cursor.getColumnIndexOrThrow(DOMAIN));
        //头像URL
        result.icon = cursor.getString(cursor.getColumnIndexOrThrow(ICON));
        //是否已添加
        result.isAdded = cursor.getInt(cursor.getColumnIndexOrThrow(IS_ADDED)) != 0;
        //是否为离职员工
        result.isLeaved = cursor.getInt(cursor.getColumnIndexOrThrow(IS_LEAVED)) != 0;
        //消息内容
        result.message = cursor.getString(cursor.getColumnIndexOrThrow(MESSAGE));
        //申请人姓名
        result.userName = cursor.getString(cursor.getColumnIndexOrThrow(USER_NAME));
        //申请人的IM系统ID
        result.accid = cursor.getString(cursor.getColumnIndexOrThrow(ACCID));
        //是否已读、未读
        result.isNew = cursor.getInt(cursor.getColumnIndexOrThrow(IS_NEW)) != 0;
        //申请人的员工ID
        String userId = cursor.getString(cursor.getColumnIndexOrThrow(USER_ID));
        // An empty string is how a null userId is stored, so it leaves the field unset. Any other
        // non-numeric text makes Long.parseLong throw NumberFormatException, which is not caught
        // here.
        if (!TextUtils.isEmpty(userId)) {
            result.userId = Long.parseLong(userId);
        }
        return result;
    }

    /**
     * Builds a full row, so insert and updateByUserId both write every column. DateFormat.format
     * treats the applyTime number as epoch milliseconds. A null applyTime or userId becomes an
     * empty string rather than SQL NULL.
     */
    private ContentValues toContentValues(AddBuddyApplyRecordBean bean) {
        ContentValues values = new ContentValues();
        //申请ID
        values.put(APPLY_ID, bean.applyId);
        //申请时间
        values.put(APPLY_TIME, bean.applyTime == null ? "" : DATE_FORMAT.format(bean.applyTime));
        //公司名称
        values.put(COMPANY_NAME, bean.companyName);
        //域名
        values.put(DOMAIN, bean.domain);
        //头像URL
        values.put(ICON, bean.icon);
        //是否已添加
        values.put(IS_ADDED, bean.isAdded ? 1 : 0);
        //是否为离职员工
        values.put(IS_LEAVED, bean.isLeaved ? 1 : 0);
        //消息内容
        values.put(MESSAGE, bean.message);
        //申请人姓名
        values.put(USER_NAME, bean.userName);
        //申请人的IM系统ID
        values.put(ACCID, bean.accid);
        //是否已读、未读
        values.put(IS_NEW, bean.isNew ? 1 : 0);
        //申请人的员工ID
        values.put(USER_ID, bean.userId == null ? "" : bean.userId + "");
        return values;
    }

    /**
     * 根据域名、accid删除申请记录
     *
     * @param domain
     * @param accid
     * @return
     */
    public int deleteByDomainAndAccid(String domain, String accid) {
        // Removes every row that matches both domain and accid, and returns how many were deleted
        // (0 when none match).
        String whereClause = DOMAIN + " = ? and " + ACCID + " = ?";
        String[] whereArgs = new String[]{domain, accid};
        SQLiteDatabase db = DbManager.writableDatabase();
        return db.delete(TABLE, whereClause, whereArgs);
    }


    public long insert(AddBuddyApplyRecordBean bean) {
        ContentValues values = toContentValues(bean);
        SQLiteDatabase db = DbManager.writableDatabase();
        return db.insert(TABLE, null, values);
    }


    /**
     * 获取用户最新一条好友申请记录
     *
     * @return
     */
    public AddBuddyApplyRecordBean getLatestByUserId(Long userId) {
        // userId becomes decimal text to match the stored form; for example, 42 becomes "42". A
        // null userId becomes "null", which matches no row, because a null is stored as an empty
        // string.
        String selection = USER_ID + " = ?";
        String[] selectionArgs = new String[]{userId + ""};
        // Because of DATE_FORMAT, text order is time order, so the newest record comes first; rows
        // with an empty applyTime sort last.
        String orderBy = APPLY_TIME + " DESC";
        Cursor cursor = null;
        SQLiteDatabase db = null;
        AddBuddyApplyRecordBean result = null;
        try {
            db = DbManager.readableDatabase();
            cursor = db.query(TABLE, COLUMNS, selection, selectionArgs, null, null, orderBy);
            // Only the first row is read; the result stays null when no record has this userId.
            if (cursor.moveToNext()) {
                result = cursorToBean(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The statement has no IF NOT EXISTS, so it throws if the table already exists.
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Matches on userId, not applyId, so every row for that user is overwritten with all of the
     * bean's columns, applyId included. Returns the number of rows changed, which is 0 when
     * bean.userId is null, because that becomes "null".
     */
    public int updateByUserId(AddBuddyApplyRecordBean bean) {
        String whereClause = USER_ID + " = ?";
        String[] whereArgs = new String[]{"" + bean.userId};
        ContentValues values = toContentValues(bean);
        SQLiteDatabase db = DbManager.writableDatabase();
        return db.update(TABLE, values, whereClause, whereArgs);
    }


    /**
     * 列出所有申请记录
     *
     * @return
     */
    public List<AddBuddyApplyRecordBean> listAll() {
        // Returns an empty list, never null, when the table has no rows. Rows come newest first,
        // using the same text ordering as getLatestByUserId.
        List<AddBuddyApplyRecordBean> results = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        AddBuddyApplyRecordBean result = null;
        try {
            db = DbManager.readableDatabase();
            String orderBy = APPLY_TIME + " DESC";
            cursor = db.query(TABLE, COLUMNS, null, null, null, null, orderBy);
            while (cursor.moveToNext()) {
                result = cursorToBean(cursor);
                results.add(result);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * 将所有未读的申请记录标记为已读
     *
     * @return
     */
    public int markAllAsRead() {
        // There is no where clause, so every row gets isNew 0 whether or not it was unread; the
        // return value counts every row touched.
        ContentValues values = new ContentValues();
        values.put(IS_NEW, 0);
        SQLiteDatabase db = DbManager.writableDatabase();
        return db.update(TABLE, values, null, null);
    }

    /**
     * 获取未读好友申请数量
     */
    public int getUnreadCount() {
        Cursor cursor = null;
        SQLiteDatabase db;
        try {
            String[] columns = new String[]{
                    APPLY_ID
            };
            // toContentValues stores isNew only as 1 or 0, so matching "1" counts the unread rows.
            // Only applyId is fetched, because the row count is all that is used.
            String where = IS_NEW + " = ?";
            String[] whereArgs = new String[]{"1"};
            db = DbManager.readableDatabase();
            cursor = db.query(TABLE, columns, where, whereArgs, null, null, null);
            if (cursor == null) {
                return 0;
            }
            return cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


}
