/*
 * Maps OtherNotices objects to rows of the OTHER_NOTICES SQLite table for the greenDAO base class,
 * which calls the overridden hooks to insert, load and update rows. One column order is shared
 * throughout: the Properties ordinals, the CREATE TABLE columns, the 1-based bind positions in
 * bindValues and the 0-based cursor offsets in both readEntity methods. A column that is added or
 * moved must change in all four places together. The id is the key, and after an insert the new
 * row id is written back into the entity.
 */
package com.ixvelor.sfim.greendao.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "OTHER_NOTICES".
*/
public class OtherNoticesDao extends AbstractDao<OtherNotices, Long> {

    public static final String TABLENAME = "OTHER_NOTICES";

    /**
     * Properties of entity OtherNotices.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks id as the primary key; its column is named "_id", unlike the
         * upper-case names of the other properties.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Code = new Property(1, String.class, "code", false, "CODE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property TimeStamp = new Property(3, Long.class, "timeStamp", false, "TIME_STAMP");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Url = new Property(5, String.class, "url", false, "URL");
        /**
         * isread is a Boolean in the entity but an INTEGER column in the table; bindValues writes
         * 1 or 0, and readEntity maps any non-zero value back to true.
         */
        public final static Property Isread = new Property(6, Boolean.class, "isread", false, "ISREAD");
    }

    /**
     * Constructor without a session; the second constructor also hands a DaoSession to the base
     * class.
     */
    public OtherNoticesDao(DaoConfig config) {
        super(config);
    }
    
    public OtherNoticesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" is declared INTEGER PRIMARY KEY, which SQLite treats as an alias of the rowid, so
        // inserting a row with a null id gets a fresh id assigned.
        db.execSQL("CREATE TABLE " + constraint + "\"OTHER_NOTICES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CODE\" TEXT," + // 1: code
                "\"CONTENT\" TEXT," + // 2: content
                "\"TIME_STAMP\" INTEGER," + // 3: timeStamp
                "\"TITLE\" TEXT," + // 4: title
                "\"URL\" TEXT," + // 5: url
                "\"ISREAD\" INTEGER);"); // 6: isread
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"OTHER_NOTICES\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OtherNotices entity) {
        // Bindings from any earlier use of the statement are cleared first; each null field below
        // is skipped and so stays bound as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, one more than the Properties ordinal: id is 1, code is
            // 2, and so on up to isread at 7.
            stmt.bindLong(1, id);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(2, code);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        Long timeStamp = entity.getTimeStamp();
        if (timeStamp != null) {
            stmt.bindLong(4, timeStamp);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(6, url);
        }
 
        Boolean isread = entity.getIsread();
        if (isread != null) {
            // true is stored as 1 and false as 0; a null Boolean leaves the column NULL.
            stmt.bindLong(7, isread ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row; the key comes from
        // that column, and a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Long getKey(OtherNotices entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** @inheritdoc */
    @Override
    public OtherNotices readEntity(Cursor cursor, int offset) {
        // Builds a new entity from one cursor row, testing each column with isNull so that missing
        // values become null instead of 0 or false. For example, ISREAD holding 2 reads as true
        // and holding 0 reads as false.
        OtherNotices entity = new OtherNotices( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // code
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // timeStamp
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // url
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0 // isread
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OtherNotices entity, int offset) {
        // Refills an existing entity using the same offsets as the constructor path above, so
        // every field is overwritten, with null wherever the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimeStamp(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsread(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(OtherNotices entity, long rowId) {
        // Because _id aliases the rowid, the rowid returned by the insert is the new id; storing
        // it in the entity lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
}
