package util

import android.content.Context
import android.content.SharedPreferences
import appcontext.AppContextHolder

/** Reads and writes [PreferenceItem.Key] settings in the app's shared preferences, a file per name space. */
object PreferenceHelper {

    private fun prefs(key: PreferenceItem.Key): SharedPreferences =
        AppContextHolder.getApplication().getSharedPreferences(key.nameSpace, Context.MODE_PRIVATE)

    @JvmStatic
    fun set(key: PreferenceItem.Key, value: Any?) {
        val editor = prefs(key).edit()
        when (value) {
            null -> editor.remove(key.name())
            is Boolean -> editor.putBoolean(key.name(), value)
            is Int -> editor.putInt(key.name(), value)
            is Long -> editor.putLong(key.name(), value)
            is Float -> editor.putFloat(key.name(), value)
            else -> editor.putString(key.name(), value.toString())
        }
        editor.apply()
    }

    /** The stored value, or the key's default when none is stored. */
    @JvmStatic
    fun get(key: PreferenceItem.Key): Any? {
        val prefs = prefs(key)
        if (!prefs.contains(key.name())) return key.defaultValue
        return when (val default = key.defaultValue) {
            is Boolean -> prefs.getBoolean(key.name(), default)
            is Int -> prefs.getInt(key.name(), default)
            is Long -> prefs.getLong(key.name(), default)
            is Float -> prefs.getFloat(key.name(), default)
            else -> prefs.getString(key.name(), default?.toString())
        }
    }

    @JvmStatic
    fun get(key: PreferenceItem.Key, clazz: Class<*>): Any? = get(key)?.takeIf { clazz.isInstance(it) }
}
