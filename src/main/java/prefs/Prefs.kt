package prefs

import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.utils.SpUtils

/** Stores a value under [key] in the app's preferences. */
fun putPref(key: String, value: Int) {
    // apply() writes in the background, yet getPref reads the new value back at once.
    SpUtils.getSp(BaseApplication.getContext()).edit().putInt(key, value).apply()
}

/** The value stored under [key], or [default]. */
fun getPref(key: String, default: Int): Int = SpUtils.getSp(BaseApplication.getContext()).getInt(key, default)
