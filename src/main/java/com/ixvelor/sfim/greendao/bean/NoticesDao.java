/*
 * Maps Notices objects to the NOTICES table. Properties fixes nine column positions and
 * createTable declares the columns in that order. bindValues writes an entity into a prepared
 * statement, and the readEntity methods rebuild it from a cursor at the same positions. Nullable
 * fields go in as NULL, the two int fields are always written, and isread is kept as an integer.
 */
package com.ixvelor.sfim.greendao.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "NOTICES".
*/
public class NoticesDao extends AbstractDao<Notices, Long> {

    public static final String TABLENAME = "NOTICES";

    /**
     * Properties of entity Notices.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal must match the column order in createTable, the bind index minus one and
         * the cursor offset; inserting a column in the middle means shifting all three.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property NoticeId = new Property(1, String.class, "noticeId", false, "NOTICE_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        /**
         * int.class marks htext and flag as primitive, matching their NOT NULL columns.
         */
        public final static Property Htext = new Property(4, int.class, "htext", false, "HTEXT");
        public final static Property Flag = new Property(5, int.class, "flag", false, "FLAG");
        public final static Property Url = new Property(6, String.class, "url", false, "URL");
        public final static Property TimeStamp = new Property(7, Long.class, "timeStamp", false, "TIME_STAMP");
        public final static Property Isread = new Property(8, Boolean.class, "isread", false, "ISREAD");
    }

    public NoticesDao(DaoConfig config) {
        super(config);
    }

    public NoticesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false the plain CREATE TABLE fails if NOTICES already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"NOTICES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NOTICE_ID\" TEXT," + // 1: noticeId
                "\"TITLE\" TEXT," + // 2: title
                "\"CONTENT\" TEXT," + // 3: content
                "\"HTEXT\" INTEGER NOT NULL ," + // 4: htext
                "\"FLAG\" INTEGER NOT NULL ," + // 5: flag
                "\"URL\" TEXT," + // 6: url
                "\"TIME_STAMP\" INTEGER," + // 7: timeStamp
                "\"ISREAD\" INTEGER);"); // 8: isread
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true the drop is skipped silently when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTICES\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Notices entity) {
        // The reused statement would otherwise keep the previous entity's values in the slots that
        // are left unbound for null fields below.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String noticeId = entity.getNoticeId();
        if (noticeId != null) {
            stmt.bindString(2, noticeId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
        // No null check is needed: the getters return int, so the NOT NULL columns always get a
        // value, 0 by default.
        stmt.bindLong(5, entity.getHtext());
        stmt.bindLong(6, entity.getFlag());

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }

        Long timeStamp = entity.getTimeStamp();
        if (timeStamp != null) {
            stmt.bindLong(8, timeStamp);
        }

        Boolean isread = entity.getIsread();
        if (isread != null) {
            // true is stored as 1 and false as 0; a null flag leaves the column NULL.
            stmt.bindLong(9, isread ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Notices readEntity(Cursor cursor, int offset) {
        // htext and flag are read without an isNull check because their columns are NOT NULL;
        // isread is true for any stored value other than 0, so a stored 1 reads back as true.
        Notices entity = new Notices( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // noticeId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.getInt(offset + 4), // htext
            cursor.getInt(offset + 5), // flag
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // url
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // timeStamp
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0 // isread
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Notices entity, int offset) {
        // Refills an existing object in place, for example one already held in the identity scope,
        // using the same column order as the constructor above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNoticeId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHtext(cursor.getInt(offset + 4));
        entity.setFlag(cursor.getInt(offset + 5));
        entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTimeStamp(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setIsread(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Notices entity, long rowId) {
        // SQLite assigns the row id when _id was null, and it is written back so the entity can
        // later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Notices entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // true because Notices has setters, so the key can be written back after an insert and the
        // fields refilled in place.
        return true;
    }

}
