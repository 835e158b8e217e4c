/*
 * Abstract SQLite open helper that always passes a null cursor factory, so subclasses give only
 * context, database name and schema version.
 */
package evvirel.commons.database;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite数据库助手
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name, final int version) {
        super(context, name, null, version);
    }
}
