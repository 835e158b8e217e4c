/*
 * Maps ATCacheBean objects to and from the ATCACHE_BEAN SQLite table through greenDAO's
 * AbstractDao, keyed by the session id string. The static createTable and dropTable manage the
 * schema. bindValues writes an entity into a prepared statement for inserts and updates, while
 * readKey and the readEntity overloads read columns back at a cursor offset. Column positions 0 to
 * 2 in Properties, in the SQL text and in the cursor reads must stay in the same order.
 */
package com.ixvelor.sfim.team.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ixvelor.sfim.greendao.bean.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ATCacheBeanDao extends AbstractDao<ATCacheBean, String> {

    public static final String TABLENAME = "ATCACHE_BEAN";

    /**
     * Properties of entity ATCacheBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property sessionId = new Property(0, String.class, "sessionId", true, "SESSION_ID");
        public final static Property messageId = new Property(1, String.class, "messageId", false, "MESSAGE_ID");
        public final static Property contacts = new Property(2, String.class, "contacts", false, "CONTACTS");
    }

    public ATCacheBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing schema does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"" + "ATCACHE_BEAN" + "\" (" + //
                "\"SESSION_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: sessionId
                "\"MESSAGE_ID\" TEXT," + // 1: messageId
                "\"CONTACTS\" TEXT);"); // 2: contacts
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + "ATCACHE_BEAN" + "\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ATCacheBean entity) {
        // Clearing first leaves null fields as SQL NULL when a reused statement is bound again.
        stmt.clearBindings();

        // SQLite bind indexes start at 1, so column 0 is bind index 1; the NOT NULL key is bound
        // unchecked, and Android's bindString throws on a null value.
        stmt.bindString(1, entity.getSessionId());

        String messageId = entity.getMessageId();
        if (messageId != null) {
            stmt.bindString(2, messageId);
        }

        String contacts = entity.getContacts();
        if (contacts != null) {
            stmt.bindString(3, contacts);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public ATCacheBean readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so absent values come back as null; sessionId
        // is read directly because its column is NOT NULL.
        ATCacheBean entity = new ATCacheBean( //
            cursor.getString(offset + 0), // sessionId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // messageId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // contacts
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ATCacheBean entity, int offset) {
        entity.setSessionId(cursor.getString(offset + 0));
        entity.setMessageId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContacts(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(ATCacheBean entity, long rowId) {
        // The key is the entity's own session id, so the SQLite row id from the insert is ignored.
        return entity.getSessionId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ATCacheBean entity) {
        if(entity != null) {
            return entity.getSessionId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
