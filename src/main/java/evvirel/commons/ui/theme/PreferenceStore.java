/*
 * Wraps one boolean key of a private SharedPreferences file. get(context, name, key) binds the
 * file and key once, and the instance then reads with false as the default and writes through an
 * editor.
 */
package evvirel.commons.ui.theme;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One boolean value kept in a named SharedPreferences file.
 */
final class PreferenceStore {

    private final SharedPreferences prefs;
    private final String key;

    private PreferenceStore(SharedPreferences prefs, String key) {
        this.prefs = prefs;
        this.key = key;
    }

    static PreferenceStore get(Context context, String prefsName, String key) {
        // Each call makes a new wrapper, while the platform hands back the same SharedPreferences
        // object for the same file name within a process.
        return new PreferenceStore(context.getSharedPreferences(prefsName, Context.MODE_PRIVATE), key);
    }

    /** The stored value, false while nothing has been stored. */
    boolean get() {
        return prefs.getBoolean(key, false);
    }

    void set(boolean value) {
        // apply updates the in-memory values at once, so a following get sees the new value, and
        // writes to disk in the background without reporting failure.
        prefs.edit().putBoolean(key, value).apply();
    }
}
