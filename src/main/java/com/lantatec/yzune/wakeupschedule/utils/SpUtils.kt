package com.lantatec.yzune.wakeupschedule.utils

import android.content.Context
import android.content.SharedPreferences

/** The app's settings file ("show_table_id" and the other app settings). */
object SpUtils {
    /**
     * Every accessor here opens this one file; settings stored under another name are not read.
     */
    private const val NAME = "config"

    @JvmStatic
    fun getSp(context: Context): SharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences = getSp(context)
}

/** The same settings file, reached as PrefsUtils. */
object PrefsUtils {
    @JvmStatic
    fun getPrefs(context: Context): SharedPreferences = SpUtils.getSp(context)
}

fun Context.getSp(): SharedPreferences = SpUtils.getSp(this)

fun Context.getPrefs(): SharedPreferences = SpUtils.getSp(this)
