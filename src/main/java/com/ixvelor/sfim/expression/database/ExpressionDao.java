/*
 * A process-wide singleton that reads and writes the expression table through DbManager's
 * database. Each row is keyed by url and also carries sort, localpath, width and height. queryAll
 * returns rows in sort order. saveAll inserts new urls and updates only sort for known ones.
 * addExpression appends a new url at the end. deleteAll removes a batch of urls in one statement,
 * and resetInstance drops the singleton so the next getInstance builds a new one.
 */
package com.ixvelor.sfim.expression.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.ixvelor.sfim.analytics.Analytics;
import com.ixvelor.sfim.common.db.DbManager;
import com.ixvelor.sfim.expression.model.ExpressionBean;

import java.util.ArrayList;
import java.util.List;

public class ExpressionDao {
    private static ExpressionDao instance;

    private ExpressionDao(Context context){

    }

    /**
     * synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized ExpressionDao getInstance(Context context) {
        if (instance == null) {
            instance = new ExpressionDao(context);
        }
        return instance;
    }

    /**
     * Reads every remaining row from the cursor's current position, looking up columns by name.
     * The caller closes the cursor.
     */
    private List<ExpressionBean> cursorToList(Cursor cursor) {
        List<ExpressionBean> expressions = new ArrayList<ExpressionBean>();
        while (cursor.moveToNext()) {
            ExpressionBean bean = new ExpressionBean();
            bean.setUrl(cursor.getString(cursor.getColumnIndex("url")));
            bean.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
            bean.setLocalPath(cursor.getString(cursor.getColumnIndex("localpath")));
            bean.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
            bean.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
            expressions.add(bean);
        }
        return expressions;
    }

    public static void resetInstance() {
        instance = null;
    }


    /**
     * Existing rows keep their localpath, width and height; only sort changes. Each url costs one
     * lookup query before its insert or update.
     */
    public synchronized void saveAll(List<ExpressionBean> expressions) {
        if (expressions == null || expressions.isEmpty()){
            return;
        }
        for (int i = 0; i < expressions.size(); i++) {
            ExpressionBean bean = expressions.get(i);
            // Entries without a url are skipped, since rows are identified by url.
            if (TextUtils.isEmpty(bean.getUrl())) {
                continue;
            }
            if (!existsByUrl(bean.getUrl())) {
                ContentValues values = new ContentValues();
                values.put("url", bean.getUrl());
                values.put("sort", bean.getSort());
                values.put("localpath", bean.getLocalPath());
                values.put("width", bean.getWidth());
                values.put("height", bean.getHeight());
                DbManager.writableDatabase().insert("expression", null, values);
            } else {
                ContentValues values = new ContentValues();
                values.put("sort", bean.getSort());
                DbManager.writableDatabase().update("expression", values, "url=?", new String[]{bean.getUrl()});
            }
        }
    }


    public synchronized boolean addExpression(ExpressionBean bean) {
        if (!existsByUrl(bean.getUrl())) {
            // A new row gets sort equal to the current row count; e.g. with 5 rows stored, it gets
            // sort 5.
            int sort = count();
            ContentValues values = new ContentValues();
            values.put("url", bean.getUrl());
            values.put("sort", sort);
            values.put("localpath", bean.getLocalPath());
            values.put("width", bean.getWidth());
            values.put("height", bean.getHeight());
            DbManager.writableDatabase().insert("expression", null, values);
            return true;
        }
        // Returns false without writing when the url already exists.
        return false;
    }


    public boolean existsByUrl(String url) {
        String sql = "SELECT * FROM expression where url = ?";
        Cursor cursor = DbManager.writableDatabase().rawQuery(sql, new String[]{url});
        // The cursor is closed on both branches before returning.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.close();
            return true;
        } else if (cursor != null) {
            cursor.close();
        }
        return false;
    }


    public List<ExpressionBean> queryAll() {
        /**
         * order by
         */
        String sql = "SELECT * FROM expression ORDER BY sort ASC";
        Cursor cursor = DbManager.writableDatabase().rawQuery(sql, null);
        // The cursor is closed here once the list is built.
        List<ExpressionBean> beans = cursorToList(cursor);
        cursor.close();
        return beans;
    }


    public void deleteAll(List<ExpressionBean> expressions) {

        if (expressions == null || expressions.isEmpty()){
            return;
        }
        // 每个 url 对应一个占位符
        StringBuilder placeholders = new StringBuilder();
        // Example: three beans give urls [u1,u2,u3] and placeholders "?,?,?", so the statement
        // becomes delete ... where url in (?,?,?).
        Object[] urls = new Object[expressions.size()];
        for (int i = 0; i < expressions.size(); i++) {
            urls[i] = expressions.get(i).getUrl();
            placeholders.append(i == 0 ? "?" : ",?");
            // One analytics event is sent per bean, before the delete runs.
            Analytics.onEvent("user_defined_del");
        }


        String sql = "delete from expression where url in (" + placeholders + ")";
        DbManager.writableDatabase().execSQL(sql, urls);
    }


    /**
     * Counts by loading all rows; a null cursor yields 0.
     */
    public int count() {
        String sql = "SELECT * FROM expression ORDER BY sort ASC";
        Cursor cursor = DbManager.writableDatabase().rawQuery(sql, null);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
