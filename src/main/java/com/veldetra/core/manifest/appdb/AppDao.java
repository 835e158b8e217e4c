/*
 * Keeps the app list in the SQLite applist table and click records in appcount, through one
 * writable database opened at construction. Rows come back as JSONObjects whose values are all
 * read as strings. addOrUpdateApps is the sync path: it inserts or updates each server app,
 * deletes local apps the server no longer lists, then renumbers sort from 1 in the current order.
 * Click tracking is separate: recordClick adds one row per click, queryClickCounts returns those
 * rows, and clearClickCounts empties the table.
 */
package com.veldetra.core.manifest.appdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDao  {
   
    private Context context;
    private SQLiteDatabase database;
    private AppDbHelper dbHelper;
    /**
     * Only the insert and update calls use this field. The queries and deleteApp write "applist"
     * directly, so a table rename has to touch both.
     */
    private String tableName = "applist";

    /**
     * The helper comes from AppDbHelper.getInstance, so every AppDao shares one helper, and this
     * instance keeps its database for all calls.
     */
    public AppDao(Context context) {
        this.context = context;
        dbHelper = AppDbHelper.getInstance(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Turns each remaining cursor row into a JSONObject of all eighteen applist columns read as
     * strings, so sort comes back as text such as "3". A NULL column leaves its key out, because
     * JSONObject.put with null removes the key. If a column is absent, the exception is logged and
     * the row is still added with the keys put before it. The cursor is not closed here.
     */
    private List<JSONObject> readApps(Cursor cursor) {
        List<JSONObject> result = new ArrayList<>();
        JSONObject json;
        while (cursor.moveToNext()) {
            json = new JSONObject();
            try {
                json.put("syskey", cursor.getString(cursor.getColumnIndex("syskey")));
                json.put("sysname", cursor.getString(cursor.getColumnIndex("sysname")));
                json.put("accessfile", cursor.getString(cursor.getColumnIndex("accessfile")));
                json.put("bigpicfile", cursor.getString(cursor.getColumnIndex("bigpicfile")));
                json.put("smallpicfile", cursor.getString(cursor.getColumnIndex("smallpicfile")));
                json.put("loginurl", cursor.getString(cursor.getColumnIndex("loginurl")));
                json.put("loadurl", cursor.getString(cursor.getColumnIndex("loadurl")));
                json.put("type", cursor.getString(cursor.getColumnIndex("type")));
                json.put("permversion", cursor.getString(cursor.getColumnIndex("permversion")));
                json.put("visiturl", cursor.getString(cursor.getColumnIndex("visiturl")));
                json.put("host", cursor.getString(cursor.getColumnIndex("host")));
                json.put("needupdate", cursor.getString(cursor.getColumnIndex("needupdate")));
                json.put("sort", cursor.getString(cursor.getColumnIndex("sort")));
                json.put("category1", cursor.getString(cursor.getColumnIndex("category1")));
                json.put("category2", cursor.getString(cursor.getColumnIndex("category2")));
                json.put("category1name", cursor.getString(cursor.getColumnIndex("category1name")));
                json.put("category2name", cursor.getString(cursor.getColumnIndex("category2name")));
                json.put("extend1", cursor.getString(cursor.getColumnIndex("extend1")));
            } catch (Exception e) {
                Log.d("AppManager", Log.getStackTraceString(e));
            }
            result.add(json);
        }
        return result;
    }

    /**
     * Builds one placeholder per key, so ["a","b"] gives "not in (?,?)" bound to a and b, and keys
     * never enter the SQL text. Its caller only passes a non-empty list.
     */
    private List<JSONObject> queryExcluding(List<String> syskeys) {
        String selection = "SELECT * FROM applist where syskey not in (";
        String[] selectionArgs = new String[syskeys.size()];
        for (int i = 0; i < syskeys.size(); i++) {
            selection += i == 0 ? "?" : ",?";
            selectionArgs[i] = syskeys.get(i);
        }
        selection += ")";

        Cursor cursor = database.rawQuery(selection, selectionArgs);
        List<JSONObject> apps = readApps(cursor);
        cursor.close();
        return apps;
    }

    public List<JSONObject> queryAll() {
        String selection = "SELECT * FROM applist";
        Cursor cursor = database.rawQuery(selection, null);
        List<JSONObject> apps = readApps(cursor);
        cursor.close();
        return apps;
    }

    /**
     * Sets sort for the row with this syskey. An unknown key changes nothing.
     */
    public void updateSort(String syskey, int sort) {
        ContentValues values = new ContentValues();
        values.put("sort", sort);
        String whereClause = "syskey = ?";
        String[] whereArgs = {
                syskey,
        };
        database.update(tableName, values, whereClause, whereArgs);
    }

    public void updateExtend(String syskey, String extend1) {
        ContentValues values = new ContentValues();
        values.put("extend1", extend1);
        String whereClause = "syskey = ?";
        String[] whereArgs = {
                syskey,
        };
        database.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * Renumbers sort as 1..n in list order, so [x,y,z] get 1, 2 and 3. An entry without syskey is
     * skipped, but its number is still used up.
     */
    public void updateSortOrder(List<JSONObject> apps) {
        for (int i = 0; i < apps.size(); i++) {
            JSONObject json = apps.get(i);
            try {
                updateSort(json.getString("syskey"), i + 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each server entry is inserted or updated depending on hasApp, and its key is collected. Then
     * every local row whose key is not in that list is deleted, and the rest, read in sort order,
     * are renumbered from 1. An empty array does nothing, so it never clears the list. A failure
     * stops the sync at that point and keeps the earlier writes, since no transaction wraps them.
     */
    public void addOrUpdateApps(JSONArray apps, String host)  {
        try{
            int size = apps.length();
            if (size > 0) {
                JSONObject json;
                ArrayList<String> serverKeys = new ArrayList<String>();
                for (int i = 0; i < size; i++) {
                    json = apps.getJSONObject(i);
                    String syskey = json.getString("syskey");
                    if (hasApp(syskey))
                        updateApp(json, host);
                    else
                        insertApp(json, host);

                    serverKeys.add(syskey);
                }
                if (serverKeys.size() > 0) {
                    List<JSONObject> allExistApps = queryExcluding(serverKeys);
                    for (int i = 0; i < allExistApps.size(); i++) {
                        json = allExistApps.get(i);
                        deleteApp(json.getString("syskey"));
                    }
                    List<JSONObject> dbApps = queryAllSorted(); //if exist app to delete, should update order
                    updateSortOrder(dbApps);
                }
            }
        }catch (Exception e){
            Log.e("addOrUpdateApps", Log.getStackTraceString(e));
        }
    }

    /**
     * count is taken before the insert, so without servorder a new row gets the current row count
     * as sort; with 5 rows present, it gets 5. needupdate is always "1". An empty or missing
     * category1 becomes "1". A missing sysname, bigpicfile, smallpicfile, type or permversion
     * throws, and the row is not inserted, only logged.
     */
    public void insertApp(JSONObject payload, String host) {
        int count = count();
        ContentValues values = new ContentValues();

        try {
            values.put("syskey", payload.getString("syskey"));
            values.put("sysname", payload.getString("sysname"));
            values.put("accessfile", payload.has("accessfile")?payload.getString("accessfile"):"");
            values.put("bigpicfile", payload.getString("bigpicfile"));
            values.put("smallpicfile", payload.getString("smallpicfile"));
            values.put("loginurl", payload.has("loginurl")?payload.getString("loginurl"):"");
            values.put("loadurl", payload.getString("type").equals("1")?"file:///android_asset/webcache/"+payload.getString("syskey"):payload.getString("loadurl"));
            values.put("type", payload.getString("type"));
            values.put("permversion", payload.getString("permversion"));
            values.put("visiturl", payload.has("visiturl")?payload.getString("visiturl"):"");
            values.put("host", host);
            values.put("needupdate", "1");
            if (payload.has("servorder"))
                values.put("sort", payload.getString("servorder"));
            else
                values.put("sort", count);
            values.put("category1", payload.has("category1")?(payload.getString("category1").equals("")?"1":payload.getString("category1")):"1");
            values.put("category2", payload.has("category2")? payload.getString("category2"):"");
            values.put("extend1", payload.has("extend1")? payload.getString("extend1"):"");
            values.put("category1name", payload.has("category1name")? payload.getString("category1name"):"");
            if (payload.has("category2name")) {
                values.put("category2name", payload.getString("category2name"));
            }else{
                values.put("category2name", "");
            }
            database.insert(tableName, null, values);
        }catch (Exception e) {
            Log.e("insertAppInfo", Log.getStackTraceString(e));
        }
    }

    /**
     * True when at least one row has this syskey.
     */
    public boolean hasApp(String syskey) {
        String selection = "SELECT * FROM applist where syskey = ?";
        String[] selectionArgs = { syskey };

        Cursor cursor = database.rawQuery(selection, selectionArgs);
        if (null != cursor && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }

        cursor.close();
        return false;
    }

    /**
     * sort has INTEGER affinity, so a servorder stored from text such as "10" still orders after
     * "9".
     */
    public List<JSONObject> queryAllSorted() {
        String selection = "SELECT * FROM applist order by sort";
        Cursor cursor = database.rawQuery(selection, null);
        List<JSONObject> apps = readApps(cursor);
        cursor.close();
        return apps;
    }

    /**
     * insertApp and updateApp store "1" when category1 is empty or missing, so "1" also returns
     * apps that came without a category.
     */
    public List<JSONObject> queryByCategory(String category) {
        // a null category matches no row
        if (category == null) {
            return new ArrayList<>();
        }
        String selection = "SELECT * FROM applist where category1 = ? order by sort";
        Cursor cursor = database.rawQuery(selection, new String[]{category});

        List<JSONObject> result = readApps(cursor);
        cursor.close();
        return result;
    }

    /**
     * Applies the same field rules as insertApp but matches on syskey and leaves syskey unchanged.
     * Absent optional keys overwrite stored values with "", including an extend1 set through
     * updateExtend. Without servorder, sort becomes the row count, which includes this row.
     */
    public void updateApp(JSONObject payload, String host) {
        int count = count();
        ContentValues values = new ContentValues();
        try {
            values.put("sysname", payload.getString("sysname"));
            values.put("accessfile", payload.has("accessfile")?payload.getString("accessfile"):"");
            values.put("bigpicfile", payload.getString("bigpicfile"));
            values.put("smallpicfile", payload.getString("smallpicfile"));
            values.put("loginurl", payload.has("loginurl")?payload.getString("loginurl"):"");
            values.put("loadurl", payload.getString("type").equals("1")?"file:///android_asset/webcache/"+payload.getString("syskey"):payload.getString("loadurl"));
            values.put("type", payload.getString("type"));
            values.put("permversion", payload.getString("permversion"));
            values.put("visiturl", payload.has("visiturl")?payload.getString("visiturl"):"");
            values.put("host", host);
            values.put("needupdate", "1");
            if (payload.has("servorder"))
                values.put("sort", payload.getString("servorder"));
            else
                values.put("sort", count);
            values.put("category1",payload.has("category1")?(payload.getString("category1").equals("")?"1":payload.getString("category1")):"1");
            values.put("category2", payload.has("category2")? payload.getString("category2"):"");
            values.put("extend1", payload.has("extend1")? payload.getString("extend1"):"");
            values.put("category1name", payload.has("category1name")? payload.getString("category1name"):"");
            values.put("category2name", payload.has("category2name")? payload.getString("category2name"):"");

            String whereClause = "syskey = ?";
            String[] whereArgs = {
                    payload.getString("syskey"),
            };
            database.update(tableName, values, whereClause, whereArgs);
        }catch (Exception e) {
            Log.e("updateAllInfo", Log.getStackTraceString(e));
        }
    }

    /**
     * Returns one entry per click row, not an aggregated count, each with syskey and clicktime
     * strings.
     */
    public List<JSONObject> queryClickCounts() {
        String selection = "SELECT * FROM appcount";
        Cursor cursor = database.rawQuery(selection, null);

        List<JSONObject> result = new ArrayList<>();
        JSONObject json;
        while (cursor.moveToNext()) {
            json = new JSONObject();
            try {
                json.put("syskey", cursor.getString(cursor.getColumnIndex("syskey")));
                json.put("clicktime", cursor.getString(cursor.getColumnIndex("clicktime")));
            } catch (Exception e) {
                Log.d("AppManager", Log.getStackTraceString(e));
            }
            result.add(json);
        }
        cursor.close();
        return result;
    }

    public void deleteApp(String syskey) {
        database.delete("applist", "syskey=?", new String[] {syskey});
    }

    /**
     * Counts rows by reading every row into JSON, so the cost grows with table size. insertApp and
     * updateApp each call this once.
     */
    public int count() {
        List<JSONObject> allApps = queryAll();
        if (null != allApps) {
            return allApps.size();
        } else {
            return 0;
        }
    }

    /**
     * Gives zero or one entry, since syskey is the primary key.
     */
    public List<JSONObject> queryApp(String syskey) {
        String selection = "SELECT * FROM applist where syskey = ?";
        String[] selectionArgs = { syskey };
        Cursor cursor = database.rawQuery(selection, selectionArgs);
        List<JSONObject> apps = readApps(cursor);
        cursor.close();
        return apps;
    }

    public void clearClickCounts() {
        database.delete("appcount", null, null);
    }

    /**
     * Sets needupdate to "0". The next insertApp or updateApp for this key sets it back to "1".
     */
    public void markNotNeedUpdate(String syskey) {
        ContentValues values = new ContentValues();
        values.put("needupdate", "0");
        String whereClause = "syskey = ?";
        String[] whereArgs = {
                syskey,
        };
        database.update(tableName, values, whereClause, whereArgs);
    }

    /**
     * Appends one row per click. The time uses local time with hours, minutes and seconds
     * separated by hyphens.
     */
    public void recordClick(String syskey) {
        ContentValues values = new ContentValues();
        values.put("syskey", syskey);
        String date = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date());
        values.put("clicktime", date);
        database.insert("appcount", null, values);
    }
}
