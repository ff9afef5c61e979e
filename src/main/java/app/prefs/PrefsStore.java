/*
 * Stores settings in the private SharedPreferences file "app_prefs". The runtime type of the
 * default in get, or of the value in put, picks the typed getter or setter. A key must therefore
 * always be read and written with the same type.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: one SharedPreferences file, values read and written by key with the type of
 * the default (or of the value) choosing the getter and setter.
 */
public final class PrefsStore {
    public static final String FILE_NAME = "app_prefs";

    private PrefsStore() {
    }

    private static SharedPreferences prefs(Context context) {
        // The application context is used, so a settings call never holds on to an activity.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A Boolean, Integer, Long or Float default selects that getter; SharedPreferences throws
     * ClassCastException when the stored value has another type. Any other default, or null, reads
     * a String, with the default turned into text, so a Double 1.5 default returns "1.5".
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types are stored as their toString text. A null value passes a null String,
            // which SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes in the background; a get right after it already sees the new value.
        editor.apply();
    }
}
