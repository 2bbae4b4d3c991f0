/*
 * Wraps one private SharedPreferences file. put chooses the typed setter from the value's runtime
 * class and writes at once. get returns the stored object as it was stored, or the default when
 * the key is absent.
 */
package common.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file read and written by key, typed by the value's class.
 */
public class PrefsHelper {
    private final SharedPreferences sp;

    public PrefsHelper(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public Object get(String key, Object defaultValue) {
        if (!sp.contains(key)) {
            return defaultValue;
        }
        // The result keeps its stored type, so an Integer put returns an Integer and the caller
        // must cast.
        return sp.getAll().get(key);
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other class, Double included, is stored as its String.valueOf text: 1.5d becomes
            // "1.5" and null becomes "null".
            editor.putString(key, String.valueOf(value));
        }
        // commit writes synchronously, so a get right after sees the value.
        editor.commit();
    }
}
