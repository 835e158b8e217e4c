/*
 * A cross-process SharedPreferences bridge built on ObjectProvider. ObjectProvider.query
 * deserializes the request and calls handle, which reads the action and preference name from the
 * URI path. For a query, it returns one value whose type is chosen from the default value's type.
 * For an edit, it optionally clears the preferences, applies a map of puts and removals, and
 * commits them with apply. The result is always wrapped in a Payload; for edits, or for
 * unsupported default types, the wrapped value is null.
 */
package evvirel.commons.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 跨进程SharedPreferences
 * 
 * <p>
 * URI路径为 /{action}/{name}：action为query时读取name对应SharedPreferences的单个值，
 * 为edit时批量写入（可先清空）。
 * </p>
 */
public final class MultiprocessPreferences extends ObjectProvider {

    
    @Override
    public Serializable handle(Uri uri, Serializable data) {
        
        // ObjectProvider already unwraps one Payload, so a caller must nest a second Payload
        // inside the first one. Anything else is rejected here.
        if (!(data instanceof Payload)) {
            throw new UnsupportedOperationException(
                    "current Provider can only be called by MultiprocessPreferences API.");
        }

        data = ((Payload) data).getData();

        // The path must have at least two segments, such as /query/settings. A shorter path makes
        // get throw IndexOutOfBoundsException.
        List<String> args = uri.getPathSegments();
        String action = args.get(0);
        String name = args.get(1);
        
        Serializable value = null;

        // An action other than "query" or "edit" does nothing and returns a Payload containing
        // null.
        if (action.equals("query")) {
            // A query expects an Object array of {key, defaultValue}.
            String key = (String) ((Object[]) data)[0];
            Object defValue = ((Object[]) data)[1];

            SharedPreferences pref = super.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);

            // The type of the default value decides which getter is used, so callers must pass a
            // default of the stored type. For example, a default of 0 reads an int, and a default
            // of 0L reads a long. A null default is treated as a String lookup.
            if (defValue == null || defValue instanceof String) {
                value = pref.getString(key, (String) defValue);
            }
            else if (defValue instanceof Long) {
                value = pref.getLong(key, (Long) defValue);
            }
            else if (defValue instanceof Float) {
                value = pref.getFloat(key, (Float) defValue);
            }
            else if (defValue instanceof Boolean) {
                value = pref.getBoolean(key, (Boolean) defValue);
            }
            else if (defValue instanceof Integer) {
                value = pref.getInt(key, (Integer) defValue);
            }
        }
        else if (action.equals("edit")) {
            // An edit expects an Object array of {Boolean clear, HashMap of key to new value}.
            boolean clear = (Boolean) ((Object[]) data)[0];
            HashMap<String, ? extends Object> valuesMap = (HashMap<String, ? extends Object>) ((Object[]) data)[1];

            SharedPreferences.Editor editor = super.getContext().getSharedPreferences(name, Context.MODE_PRIVATE).edit();

            // Clearing happens before the puts in the same editor. Because apply runs clear before
            // the puts, clear=true with a map ends up holding only the new entries.
            if (clear) {
                editor.clear();            
            }

            for (Map.Entry<String, ? extends Object> next : valuesMap.entrySet()) {
                String key = next.getKey();
                Object value2 = next.getValue();

                // A null value removes the key. Values of types not listed here are silently
                // skipped.
                if (value2 == null) {
                    editor.remove(key);
                }
                else if (value2 instanceof String) {
                    editor.putString(key, (String) value2);
                }
                else if (value2 instanceof Long) {
                    editor.putLong(key, (Long) value2);
                }
                else if (value2 instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value2);
                }
                else if (value2 instanceof Integer) {
                    editor.putInt(key, (Integer) value2);
                }
                else if (value2 instanceof Float) {
                    editor.putFloat(key, (Float) value2);
                }
            }

            // apply writes asynchronously, so a query from another process that arrives right away
            // may still see the old value.
            editor.apply();
        }
        
        return new Payload(value);
    }
}
