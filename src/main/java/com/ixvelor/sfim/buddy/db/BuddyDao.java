/*
 * Keeps a local table of contacts (buddies) in a SQLCipher database and converts its rows to and
 * from Buddy objects. Every query selects the same column list and passes each row to toBuddy,
 * which picks Buddy or ExternalBuddy from the row's domain and company id. saveBuddies writes
 * through insert-or-replace keyed on friendId, and the search helpers combine LIKE matches on
 * several columns into one list. onCreate and onUpgrade are SchemaCallback hooks that build or
 * migrate the table, and the table must exist before any other method runs.
 */
package com.ixvelor.sfim.buddy.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.ixvelor.sfim.account.AccountManager;
import com.ixvelor.sfim.common.db.DbManager;
import com.ixvelor.sfim.common.db.SchemaCallback;
import com.ixvelor.sfim.contact.model.Buddy;
import com.ixvelor.sfim.contact.model.ExternalBuddy;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import evvirel.commons.util.Logger2;

public class BuddyDao implements SchemaCallback {

    private static BuddyDao instance;
    /**
     * Lazily creates the single shared instance; the second null check inside the lock stops two
     * threads that both saw null from each building their own.
     */
    public static BuddyDao getInstance() {
        if(instance == null) {
            synchronized (BuddyDao.class) {
                if(instance == null) {
                    instance = new BuddyDao();
                }
            }
        }
        return instance;
    }

    /**
     * Birthdays are stored as text in this pattern, for example 1990-05-01 00:00:00; saveBuddies
     * formats with it and toBuddy parses with it, so changing it makes earlier stored birthdays
     * unreadable.
     */
    private final static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Column order here is the order of the values saveBuddies builds, 22 shared fields followed
     * by 6 external-company fields (28 in all). Adding, removing or reordering a name means
     * changing saveBuddies, toBuddy and the CREATE TABLE in onCreate together.
     */
    private static final String columns = "friendId," +
            "friendName," +
            "friendCompanyId," +
            "friendCompanyName," +
            "friendJobNumber," +
            "friendPhone," +
            "friendMobile," +
            "friendEmail," +
            "friendPinyin," +
            "friendGender," +
            "friendType," +
            "friendStatus," +
            "friendLevel," +
            "friendPosition," +
            "friendIcon," +
            "deptName," +
            "deptId," +
            "remark," +
            "attention," +
            "accid," +
            "realAccid," +
            "birthday," +
            "friendCompanyUUID," +
            "domain," +
            "friendCompanyDesc," +
            "friendCompanyExtInfo," +
            "friendExtInfo," +
            "friendCdStatus"
            ;


    /**
     * Maps the cursor's current row to a model object without moving the cursor; callers position
     * it first. Columns are looked up by name, so the query must select every name in columns.
     */
    private Buddy toBuddy(Cursor cursor) {
        String defaultDomain = cursor.getString(cursor.getColumnIndex("domain"));
        Long companyId = cursor.getLong(cursor.getColumnIndex("friendCompanyId"));

        // The same row becomes an ExternalBuddy only when AccountManager.isOtherCompanyDomain
        // returns true for its domain and company id, so one stored record can map to either type.
        boolean isExternalBuddy = AccountManager.isOtherCompanyDomain(defaultDomain, companyId);
        Buddy buddy;
        if(! isExternalBuddy){
            buddy = new Buddy();
        }else{
            buddy = new ExternalBuddy();
        }

        String friendId = cursor.getString(cursor.getColumnIndex("friendId"));
        // An empty or null friendId becomes -1; any other text is parsed as a long, and
        // non-numeric text throws NumberFormatException out of this method.
        buddy.friendId = TextUtils.isEmpty(friendId) ? -1L : Long.valueOf(friendId);
        buddy.friendName = cursor.getString(cursor.getColumnIndex("friendName"));
        buddy.friendCompanyId = companyId;
        buddy.friendCompanyName = cursor.getString(cursor.getColumnIndex("friendCompanyName"));
        buddy.friendJobNumber = cursor.getString(cursor.getColumnIndex("friendJobNumber"));
        buddy.friendPhone = cursor.getString(cursor.getColumnIndex("friendPhone"));
        buddy.friendMobile = cursor.getString(cursor.getColumnIndex("friendMobile"));
        buddy.friendEmail = cursor.getString(cursor.getColumnIndex("friendEmail"));
        buddy.friendPinyin = cursor.getString(cursor.getColumnIndex("friendPinyin"));
        buddy.friendGender = cursor.getInt(cursor.getColumnIndex("friendGender"));
        buddy.friendType = cursor.getString(cursor.getColumnIndex("friendType"));
        buddy.friendStatus = cursor.getString(cursor.getColumnIndex("friendStatus"));
        buddy.friendLevel = cursor.getString(cursor.getColumnIndex("friendLevel"));
        buddy.friendPosition = cursor.getString(cursor.getColumnIndex("friendPosition"));
        buddy.friendIcon = cursor.getString(cursor.getColumnIndex("friendIcon"));
        buddy.deptName = cursor.getString(cursor.getColumnIndex("deptName"));
        buddy.deptId = cursor.getLong(cursor.getColumnIndex("deptId"));

        buddy.remark = cursor.getString(cursor.getColumnIndex("remark"));
        // Any nonzero stored value reads as true, matching the 1 or 0 that saveBuddies writes.
        buddy.attention = cursor.getInt(cursor.getColumnIndex("attention")) == 0 ? false : true;
        buddy.accid = cursor.getString(cursor.getColumnIndex("accid"));
        buddy.realAccid = cursor.getString(cursor.getColumnIndex("realAccid"));
        try {
            String birthdayStr = cursor.getString(cursor.getColumnIndex("birthday"));
            // saveBuddies writes an empty string for a missing birthday, so empty text means no
            // date and is not parsed.
            if(!TextUtils.isEmpty(birthdayStr)) {
                buddy.birthday = dateFormat.parse(birthdayStr);
            }
        } catch (Exception e) {
            // A birthday that does not match dateFormat is logged and left null rather than
            // failing the whole row.
            Logger2.error(BuddyDao.class, "Exceptin.", e);
            buddy.birthday = null;
        }

        // The external-only columns are read only for ExternalBuddy, so on a plain Buddy they are
        // dropped even if the row holds values.
        if(isExternalBuddy){
            ExternalBuddy eb = (ExternalBuddy) buddy;
            eb.friendCompanyUUID = cursor.getString(cursor.getColumnIndex("friendCompanyUUID"));
            eb.domain = defaultDomain;
            eb.friendCompanyDesc = cursor.getString(cursor.getColumnIndex("friendCompanyDesc"));
            eb.friendCompanyExtInfo = cursor.getString(cursor.getColumnIndex("friendCompanyExtInfo"));
            eb.friendExtInfo = cursor.getString(cursor.getColumnIndex("friendExtInfo"));
            eb.friendCdStatus = cursor.getString(cursor.getColumnIndex("friendCdStatus"));
        }

        return buddy;
    }

    /**
     * Turns null into an empty string, so text columns written by saveBuddies hold empty text
     * rather than NULL; for example O'Neil is written as 'O''Neil'.
     */
    private String nullToEmpty(String str) {
        // single quotes are doubled so the value stays inside its SQL literal
        return str == null ? "" : str.replace("'", "''");
    }

    /**
     * Returns rows whose matchColumn contains matchString anywhere, for example "li" is bound as
     * %li%, limited to friendStatus '1' and sorted by friendPinyin. matchColumn is placed into the
     * SQL as a column name, so callers pass one of the table's column names.
     */
    private List<Buddy> searchBuddies(String matchColumn, String matchString) {
        List<Buddy> buddies = new ArrayList();
        Cursor cursor = null;
        try {
            String sql = "select " + columns +
                    " from buddylist where " +
                    matchColumn + " like ? and friendStatus='1' ORDER BY friendPinyin ASC";
            SQLiteDatabase db = DbManager.writableDatabase();
            cursor = db.rawQuery(sql, new String[]{"%" + matchString + "%"});
            if(cursor == null) {
                return new ArrayList<>();
            }
            while(cursor.moveToNext()) {
                buddies.add(toBuddy(cursor));
            }
        } catch (Exception e) {
            Logger2.error(BuddyDao.class, "Exception.", e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return buddies;
    }

    /**
     * Same matching as searchBuddies, further limited to friendType external or externalFriend.
     */
    private List<ExternalBuddy> searchExternalBuddies(String matchColumn, String matchString) {
        List<ExternalBuddy> buddies = new ArrayList<>();
        Cursor cursor = null;
        try {
            String sql = "select " + columns +
                    " from buddylist where " +
                    matchColumn + " like ? and friendStatus='1' and (friendType='external' or friendType='externalFriend') ORDER BY friendPinyin ASC";
            SQLiteDatabase db = DbManager.writableDatabase();
            cursor = db.rawQuery(sql, new String[]{"%" + matchString + "%"});
            if(cursor == null) {
                return new ArrayList<>();
            }
            while(cursor.moveToNext()) {
                // If toBuddy maps a matched row to a plain Buddy, this cast throws; the catch
                // below logs it and the rows read before it are returned.
                buddies.add((ExternalBuddy) toBuddy(cursor));
            }
        } catch (Exception e) {
            Logger2.error(BuddyDao.class, "Exceptin.", e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return buddies;
    }

    /**
     * friendId is the primary key, so at most one row matches; returns null when none does. A null
     * argument is bound as the text "null" by String.valueOf.
     */
    public Buddy getByFriendId(String friendId) {
        String sql = "select " + columns +
                " from buddylist where friendId=?";
        SQLiteDatabase db = DbManager.writableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(friendId)});
        Buddy buddy = null;
        if(cursor != null) {
            if (cursor.moveToNext()) {
                buddy = toBuddy(cursor);
            }
            if(!cursor.isClosed()) {
                cursor.close();
            }
        }
        return buddy;
    }

    /**
     * Returns every row regardless of type or status. friendId is a TEXT column, so ordering is by
     * text: "10" sorts before "9".
     */
    public List<Buddy> getAll() {
        String sql = "select " + columns +
                " from buddylist ORDER BY friendId ";
        SQLiteDatabase db = DbManager.writableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if(cursor == null) {
            return new ArrayList<>();
        }

        List<Buddy> friends = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            friends.add(toBuddy(cursor));
        }
        if(!cursor.isClosed()) {
            cursor.close();
        }
        return friends;
    }

    /**
     * The id is bound twice so it matches either accid or realAccid; with no ORDER BY, which row
     * is returned when several match is not fixed.
     */
    public Buddy getByAccid(String accid) {
        String sql = "select " + columns +
                " from buddylist where accid=? or realAccid=?";
        SQLiteDatabase db = DbManager.writableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(accid), String.valueOf(accid)});
        Buddy buddy = null;
        if(cursor != null) {
            if (cursor.moveToNext()) {
                buddy = toBuddy(cursor);
            }
            if(!cursor.isClosed()) {
                cursor.close();
            }
        }
        return buddy;
    }

    /**
     * Only friendType colleagueFriend is returned, with no friendStatus filter, and the row whose
     * friendId equals the argument is left out.
     */
    public List<Buddy> getColleaguesExcept(String friendId) {
        String sql = "select " + columns +
                " from buddylist where friendType='colleagueFriend' and friendId<>?";
        SQLiteDatabase db = DbManager.writableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(friendId)});
        if(cursor == null) {
            return new ArrayList<>();
        }

        List<Buddy> friends = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            friends.add(toBuddy(cursor));
        }
        if(!cursor.isClosed()) {
            cursor.close();
        }
        return friends;
    }

    /**
     * Includes both colleague types with no status filter; ordering by the TEXT friendId puts "10"
     * before "9".
     */
    public List<Buddy> getColleagues() {
        String sql = "select " + columns +
                " from buddylist where friendType='colleague' or friendType='colleagueFriend' ORDER BY friendId";
        SQLiteDatabase db = DbManager.writableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if(cursor == null) {
            return new ArrayList<>();
        }

        List<Buddy> friends = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            friends.add(toBuddy(cursor));
        }
        if(!cursor.isClosed()) {
            cursor.close();
        }
        return friends;
    }

    /**
     * Same query and order as getColleagues, since ORDER BY defaults to ascending.
     */
    public List<Buddy> getColleaguesSorted() {
        String sql = "select " + columns +
                " from buddylist where friendType='colleague' or friendType='colleagueFriend' ORDER BY friendId ASC";
        SQLiteDatabase db = DbManager.writableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if(cursor == null) {
            return new ArrayList<>();
        }

        List<Buddy> friends = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            friends.add(toBuddy(cursor));
        }
        if(!cursor.isClosed()) {
            cursor.close();
        }
        return friends;
    }

    /**
     * Only colleague rows of that department are removed, so external contacts sharing the deptId
     * stay.
     */
    public void deleteByDeptId(long deptId) {
        String sql = "delete from buddylist " +
                " where deptId=" + deptId +
                " and (friendType='colleagueFriend' or friendType='colleague')";
        SQLiteDatabase db = DbManager.writableDatabase();
        db.execSQL(sql);
    }

    /**
     * Empties the table but keeps its schema and index.
     */
    public void clear() {
        String sql = "delete from buddylist";
        SQLiteDatabase db = DbManager.writableDatabase();
        db.execSQL(sql);
    }

    /**
     * Writes each buddy as its own "insert or replace ... select" statement, so a row whose
     * friendId already exists is overwritten whole. Values are spliced into the SQL text: text
     * fields quoted through nullToEmpty, while company id, gender, dept id and attention go in
     * unquoted. Example: friendId 7 named Ann gives insert or replace into buddylist
     * (friendId,...) select '7','Ann',... .
     */
    public void saveBuddies(List<? extends Buddy> buddies) {
        StringBuilder insertRawSql = new StringBuilder("insert or replace into ");
        insertRawSql.append(TB_NAME);
        insertRawSql.append(" (").append(columns).append(")");
        StringBuilder s = new StringBuilder();
        // Iterates over a copy, so changes to the caller's list during the loop do not affect it.
        List<Buddy> _buddies = new ArrayList<>(buddies);
        for(Buddy buddy : _buddies) {
            s.append(s.length() == 0 ? " select " : " union select ").append(" '")
                    .append(buddy.friendId == null ? "" : buddy.friendId)
                    .append("','")
                    .append(nullToEmpty(buddy.friendName))
                    .append("',")
                    .append(buddy.friendCompanyId)
                    .append(",'")
                    .append(nullToEmpty(buddy.friendCompanyName))
                    .append("','")
                    .append(nullToEmpty(buddy.friendJobNumber))
                    .append("','")
                    .append(nullToEmpty(buddy.friendPhone))
                    .append("','")
                    .append(nullToEmpty(buddy.friendMobile))
                    .append("','")
                    .append(nullToEmpty(buddy.friendEmail))
                    .append("','")
                    .append(nullToEmpty(buddy.friendPinyin))
                    .append("',")
                    .append(buddy.friendGender)
                    .append(",'")
                    .append(nullToEmpty(buddy.friendType))
                    .append("','")
                    .append(nullToEmpty(buddy.friendStatus))
                    .append("','")
                    .append(nullToEmpty(buddy.friendLevel))
                    .append("','")
                    .append(nullToEmpty(buddy.friendPosition))
                    .append("','")
                    .append(nullToEmpty(buddy.friendIcon))
                    .append("','")
                    .append(nullToEmpty(buddy.deptName))
                    .append("',")
                    .append(buddy.deptId)
                    .append(",'")
                    .append(nullToEmpty(buddy.remark))
                    .append("',")
                    .append(buddy.attention ? 1 : 0)
                    .append(",'")
                    .append(nullToEmpty(buddy.accid))
                    .append("','")
                    .append(nullToEmpty(buddy.realAccid))
                    .append("','")
                    .append(buddy.birthday == null ? "" : dateFormat.format(buddy.birthday))
                    .append("'");
            // Each row needs exactly 28 values; plain buddies fill the six external columns with
            // empty strings so the count still matches columns.
            if(buddy instanceof ExternalBuddy){
                ExternalBuddy eb = (ExternalBuddy)buddy;
                s.append(",'")
                        .append(nullToEmpty(eb.friendCompanyUUID))
                        .append("','")
                        .append(nullToEmpty(eb.domain))
                        .append("','")
                        .append(nullToEmpty(eb.friendCompanyDesc))
                        .append("','")
                        .append(nullToEmpty(eb.friendCompanyExtInfo))
                        .append("','")
                        .append(nullToEmpty(eb.friendExtInfo))
                        .append("','")
                        .append(nullToEmpty(eb.friendCdStatus))
                        .append("'");
            }else{
                s.append(",'")
                        .append("")
                        .append("','")
                        .append("")
                        .append("','")
                        .append("")
                        .append("','")
                        .append("")
                        .append("','")
                        .append("")
                        .append("','")
                        .append("")
                        .append("'");
            }
            SQLiteDatabase db = DbManager.writableDatabase();
            db.execSQL(insertRawSql.append(s.toString()).toString());
            // Cuts the just-appended values back off the statement, leaving only the insert prefix
            // for the next buddy.
            insertRawSql.delete(insertRawSql.length() - s.length(), insertRawSql.length());
            // s is cleared before the next buddy, so each statement carries a single select.
            s.delete(0, s.length());
        }
        if(s.length() > 0) {
            DbManager.writableDatabase().execSQL(insertRawSql.append(s.toString()).toString());
        }
    }

    /**
     * Job-number matches come first, then mobile matches not already present as judged by Buddy's
     * equals; each part keeps its pinyin order.
     */
    public List<Buddy> searchByJobNumberOrMobile(String str) {
        List<Buddy> buddies = searchBuddies("friendJobNumber", str);
        List<Buddy> buddies2 = searchBuddies("friendMobile", str);
         buddies2.removeAll(buddies);
         buddies.addAll(buddies2);
        return buddies;
    }

    /**
     * Keeps active colleagueFriend and externalFriend rows and then drops any buddy whose isRobot
     * returns true.
     */
    public List<Buddy> getFriendsNotRobot() {
        String sql = "select " + columns +
                " from " + TB_NAME + " where (friendType='colleagueFriend' or friendType='externalFriend') and friendStatus='1'";
        SQLiteDatabase db = DbManager.writableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if(cursor == null) {
            return new ArrayList<>();
        }

        List<Buddy> friends = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            Buddy buddy = toBuddy(cursor);
            if(buddy != null && !buddy.isRobot()) {
                friends.add(toBuddy(cursor));
            }
        }
        if(!cursor.isClosed()) {
            cursor.close();
        }
        return friends;
    }

    /**
     * Finds active external contacts whose mobile contains matchString.
     */
    public List<ExternalBuddy> searchExternalByMobile(String matchString) {
        return searchExternalBuddies("friendMobile", matchString);
    }

    /**
     * Substring match on friendPinyin among active contacts, sorted by pinyin.
     */
    public List<Buddy> searchByPinyin(String matchString){
        return searchBuddies("friendPinyin", matchString);
    }

    /**
     * Name matches come first, then department matches, then position matches, each new group
     * without buddies already added as judged by Buddy's equals.
     */
    public List<Buddy> searchByNameDeptPosition(String str) {
        List<Buddy> buddies = searchBuddies("friendName", str);
        List<Buddy> buddies2 = searchBuddies("deptName", str);
        List<Buddy> buddies3 = searchBuddies("friendPosition", str);
        buddies2.removeAll(buddies);
        buddies.addAll(buddies2);
        buddies3.removeAll(buddies);
        buddies.addAll(buddies3);
        return buddies;
    }

    /**
     * Finds active external contacts whose name contains matchString.
     */
    public List<ExternalBuddy> searchExternalByName(String matchString) {
        return searchExternalBuddies("friendName", matchString);
    }

    /**
     * Name of the only table this class reads and writes.
     */
    private static final String TB_NAME = "buddylist";
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Any existing table and its rows are dropped first, so creation always starts from an
        // empty table.
        String sql = "DROP TABLE if exists " + TB_NAME;
        db.execSQL(sql);
        // The primary key on friendId is what lets saveBuddies' insert or replace overwrite an
        // existing contact instead of adding a duplicate.
        sql = "CREATE TABLE IF NOT EXISTS " + TB_NAME +
                "(" +
                " friendId TEXT, " +
                " friendName TEXT," +
                " friendCompanyId INTEGER," +
                " friendCompanyName TEXT," +
                " friendJobNumber TEXT," +
                " friendPhone TEXT," +
                " friendMobile TEXT," +
                " friendEmail TEXT," +
                " friendPinyin TEXT," +
                " friendGender INTEGER," +
                " friendType TEXT," +
                " friendStatus TEXT," +
                " friendLevel TEXT," +
                " friendPosition TEXT," +
                " friendIcon TEXT," +
                " deptName TEXT," +
                " deptId INTEGER," +
                " remark TEXT," +
                " attention INTEGER," +
                " accid TEXT," +
                " realAccid TEXT," +
                " birthday TEXT," +
                " friendCompanyUUID TEXT," +
                " domain TEXT," +
                " friendCompanyDesc TEXT," +
                " friendCompanyExtInfo TEXT," +
                " friendExtInfo TEXT," +
                " friendCdStatus TEXT," +
                " PRIMARY KEY(friendId)" +
                ")";
        db.execSQL(sql);
        // The index name and column both come from the first entry of columns, giving CREATE INDEX
        // IF NOT EXISTS friendId on buddylist(friendId).
        sql = "CREATE INDEX IF NOT EXISTS " + columns.substring(0, columns.indexOf(',')) + " on " + TB_NAME + "(" + columns.substring(0, columns.indexOf(',')) + ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 tables lack the six external-company columns and realAccid, so all seven are
        // added here; the return keeps the version 2 step from adding realAccid a second time.
        if(oldVersion == 1){
            db.execSQL("ALTER TABLE " + TB_NAME + " ADD friendCompanyUUID TEXT");
            db.execSQL("ALTER TABLE " + TB_NAME + " ADD domain TEXT");

            db.execSQL("ALTER TABLE " + TB_NAME + " ADD friendCompanyDesc TEXT");
            db.execSQL("ALTER TABLE " + TB_NAME + " ADD friendCompanyExtInfo TEXT");
            db.execSQL("ALTER TABLE " + TB_NAME + " ADD friendExtInfo TEXT");
            db.execSQL("ALTER TABLE " + TB_NAME + " ADD friendCdStatus TEXT");

            db.execSQL("ALTER TABLE " + TB_NAME + " ADD realAccid TEXT");
            return;
        }

        if(oldVersion == 2){
            // Version 2 tables already have the external columns and lack only realAccid.
            db.execSQL("ALTER TABLE " + TB_NAME + " ADD realAccid TEXT");
            return;
        }
    }
}
