package util;

import android.content.Context;
import android.content.SharedPreferences;

import appcontext.AppContextHolder;

/**
 * Reads and writes {@link PreferenceItem.Key} preferences in the shared preferences file of the
 * key's namespace; a key never written reads as its default value.
 */
public final class PreferenceHelper {
    private PreferenceHelper() {
    }

    private static SharedPreferences prefs(PreferenceItem.Key key) {
        return AppContextHolder.getApplication().getSharedPreferences(key.getNameSpace(), Context.MODE_PRIVATE);
    }

    public static void set(PreferenceItem.Key key, Object value) {
        SharedPreferences.Editor editor = prefs(key).edit();
        if (value == null) {
            editor.remove(key.name());
        } else if (value instanceof Boolean) {
            editor.putBoolean(key.name(), (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key.name(), (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key.name(), (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key.name(), (Float) value);
        } else {
            editor.putString(key.name(), value.toString());
        }
        editor.apply();
    }

    public static Object get(PreferenceItem.Key key) {
        Object value = prefs(key).getAll().get(key.name());
        return value != null ? value : key.getDefaultValue();
    }

    public static Object get(PreferenceItem.Key key, Class clazz) {
        Object value = get(key);
        return clazz.isInstance(value) ? value : key.getDefaultValue();
    }

    public static boolean getBoolean(PreferenceItem.Key key) {
        return Boolean.TRUE.equals(get(key, Boolean.class));
    }

    public static void setBoolean(PreferenceItem.Key key, boolean value) {
        set(key, value);
    }

    public static int getInt(PreferenceItem.Key key) {
        Object value = get(key, Integer.class);
        return value instanceof Integer ? (Integer) value : 0;
    }
}
