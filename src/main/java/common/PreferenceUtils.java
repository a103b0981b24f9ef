/*
 * Stores preferences keyed by enum constants. Each constant's declaring class names a private
 * SharedPreferences file and the constant's name is the key, all reached through the app context
 * from AppDebug. Objects are stored as gson JSON strings and read back with a fallback to a fresh
 * instance.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradenor.gson.GsonUtils;

import debug.AppDebug;

/**
 * Preferences by enum key: each key's enum class is its file. Objects are stored as gson JSON;
 * getObject gives a fresh instance when nothing (or nothing readable) is stored.
 */
public final class PreferenceUtils {
    private PreferenceUtils() {
    }

    private static SharedPreferences prefs(Enum<?> key) {
        // Example: constant FOO of an enum Keys lands under key "FOO" in file "Keys"; two enums
        // with the same simple name share one file.
        return AppDebug.getContext().getSharedPreferences(key.getDeclaringClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    public static String getString(Enum<?> key) {
        return prefs(key).getString(key.name(), null);
    }

    public static void putString(Enum<?> key, String value) {
        // apply writes to disk asynchronously, but the new value can be read at once.
        prefs(key).edit().putString(key.name(), value).apply();
    }

    public static int getInt(Enum<?> key) {
        return prefs(key).getInt(key.name(), 0);
    }

    public static boolean getBoolean(Enum<?> key) {
        return prefs(key).getBoolean(key.name(), false);
    }

    public static void remove(Enum<?> key) {
        prefs(key).edit().remove(key.name()).apply();
    }

    public static void putObject(Enum<?> key, Object value) {
        // A null object stores a null string, which removes the entry.
        putString(key, value == null ? null : GsonUtils.toJson(value));
    }

    public static <T> T getObject(Enum<?> key, Class<T> cls) {
        String json = getString(key);
        T value = null;
        if (json != null) {
            // JSON that fails to parse is printed and treated as if nothing were stored.
            try {
                value = GsonUtils.fromJson(json, cls);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (value != null) return value;
        try {
            // The fallback needs a no-argument constructor; without one, or if it cannot be
            // called, the result is null.
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
