/*
 * Reads and writes the report_query table set up by ReportOpenHelper. It offers a transactional
 * batch insert, a read of an appId's oldest row, a delete by id and a delete of the oldest rows.
 * Before each batch, trimIfNeeded checks the file size and free disk space. When a limit is
 * crossed, it deletes as many of the oldest rows, across all appIds, as the batch holds. "Oldest"
 * means lowest autoincrement _id, so loadFirst followed by deleteById walks rows in insertion
 * order. Database errors are logged and become 0 or null instead of being thrown.
 */
package com.sf.gather.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.sf.gather.log.Logger2;
import com.sf.gather.model.QueryModel;

import java.util.List;

public class ReportDao extends ReportOpenHelper {
    /**
     * Both limits default to 10 MiB; a negative value switches off the matching check in
     * trimIfNeeded.
     */
    private long maxDbBytes = 10*1024*1024;
    private long minFreeBytes = 10*1024*1024;

    public ReportDao(Context context, String appId) {
        super(context.getApplicationContext(),appId);
    }

    private void trimIfNeeded(int expectInsertRecords) {
        // With no database file yet, there is nothing to measure or trim.
        if (!databaseFile.exists()) {
            return;
        }
        // 数据库文件超过上限，或剩余空间低于下限时，删除最早插入的 expectInsertRecords 条
        final long freeSpace = databaseFile.getFreeSpace();
        final long length = databaseFile.length();
        if ((maxDbBytes >= 0 && maxDbBytes < length)
                || (minFreeBytes >= 0 && minFreeBytes > freeSpace)) {
            // Passing null as appId removes the oldest rows of every appId, not only those of the
            // app inserting.
            deleteOldest(null, expectInsertRecords);
            return;
        }
        // 剩余空间不足以写入本批数据时，同样删除最早插入的记录
        if (freeSpace < (long) expectInsertRecords * 512L) {
            deleteOldest(null, expectInsertRecords);
            return;
        }
    }

    private void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Selects up to limit _id values in ascending order, for one appId or for all. It then deletes
     * them in one statement with one placeholder per id and returns the number of rows deleted.
     */
    public int deleteOldest(String appId, int limit) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (TextUtils.isEmpty(appId)) {
                cursor = db.query("report_query", new String[]{"_id"}, null, null, null,
                        null, "_id ASC", Integer.toString(limit));
            } else {
                cursor = db.query("report_query", new String[]{"_id"}, "appId=?", new String[]{appId}, null,
                        null, "_id ASC", Integer.toString(limit));
            }
            // Returning here also avoids building an empty IN () list.
            if (!cursor.moveToFirst()) {
                return 0;
            }

            StringBuilder idBufs = new StringBuilder();
            StringBuilder phs = new StringBuilder();
            do {
                idBufs.append(cursor.getString(0) + ",");
                phs.append("?,");
            } while (cursor.moveToNext());
            final String format = phs.toString();
            // Drops the trailing comma, turning "?,?,?," into "?,?,?". split(",") on "4,5,6,"
            // yields three ids, because trailing empty strings are discarded, so the arguments
            // match the placeholders.
            final String substring = format.substring(0, format.length() - 1);
            return db.delete("report_query", "_id in (" + substring + ")", idBufs.toString().split(","));
        } catch (Exception e) {
            Logger2.error("DBHelper", "appId=" + appId, e);
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }

    public int insertAll(List<QueryModel> list) {
        // Trimming runs outside the insert transaction, so its deletions stay even if the insert
        // fails.
        trimIfNeeded(list.size());
        int sumExpandCount = 0;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.beginTransaction();
            String sql = "insert into report_query( appId, create_time, body, header, from_time, to_time, count, type) values (?,?,?,?,?,?,?,?)";
            // One compiled statement is rebound for each row, with indices in the column order of
            // the SQL. A null string field makes bindString throw, which rolls back the whole
            // batch.
            SQLiteStatement stmt = db.compileStatement(sql);
            for (QueryModel model : list) {
                stmt.bindString(1, model.appId);
                stmt.bindLong(2, model.createTime);
                stmt.bindString(3, model.body);
                stmt.bindString(4, model.header);
                stmt.bindLong(5, model.fromTime);
                stmt.bindLong(6, model.toTime);
                stmt.bindLong(7, model.count);
                stmt.bindLong(8, model.type);
                long result = stmt.executeInsert();
                if (result > 0) {
                    // The new row id is written back into the caller's model.
                    model.id = result;
                    // Rows of type 1 are stored but not counted. For example, counts 3 (type 0), 5
                    // (type 1) and 2 (type 0) return 5.
                    if (model.type != 1) {
                        sumExpandCount += model.count;
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.error("DBHelper", null, e);
            // Without setTransactionSuccessful, endTransaction rolls back every row. 0 is then
            // returned, although ids already written into models remain set.
            sumExpandCount = 0;
        } finally {
            if (db != null)
                db.endTransaction();
        }
        return sumExpandCount;
    }

    public QueryModel loadFirst(String appId) {
        QueryModel queryModel = null;
        long id, createTime, fromTime, toTime;
        int count, type;
        String body, header;
        Cursor cursor = null;
        try {
            // A null column list selects every column, and the limit of "1" with "_id ASC" gives
            // this appId's earliest row.
            cursor = getReadableDatabase().query("report_query", null, "appId=?", new String[]{appId}, null,
                    null, "_id ASC", "1");
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Columns are found by name, so their order in the table does not matter.
            id = cursor.getLong(cursor.getColumnIndex("_id"));
            createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
            body = cursor.getString(cursor.getColumnIndex("body"));
            header = cursor.getString(cursor.getColumnIndex("header"));
            fromTime = cursor.getLong(cursor.getColumnIndex("from_time"));
            toTime = cursor.getLong(cursor.getColumnIndex("to_time"));
            count = cursor.getInt(cursor.getColumnIndex("count"));
            type = cursor.getInt(cursor.getColumnIndex("type"));
            queryModel = new QueryModel(id, appId, createTime, body, header, fromTime, toTime, count, type);
        } catch (Exception e) {
            Logger2.error("DBHelper", "appId=" + appId, e);
            return null;
        } finally {
            closeCursor(cursor);
        }
        return queryModel;
    }

    public void setMaxDbBytes(long maxDbBytes) {
        this.maxDbBytes = maxDbBytes;
    }

    public void setMinFreeBytes(long minFreeBytes) {
        this.minFreeBytes = minFreeBytes;
    }

    public void deleteById(long id) {
        try {
            // The id travels as a string selection argument.
            getWritableDatabase().delete("report_query", "_id=?", new String[]{"" + id});
        } catch(Exception e){
            Logger2.error("DBHelper", "id=" + id, e);
        }
    }

}
