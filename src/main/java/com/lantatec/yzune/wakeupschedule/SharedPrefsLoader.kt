package com.lantatec.yzune.wakeupschedule

import android.content.Context

/** Reads a settings file into memory ahead of its first use, so that a later read on the main thread does not wait for the disk. */
object SharedPrefsLoader {
    fun load(context: Context, name: String) {
        // Reading every entry forces the whole file into memory; the returned map is not used.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).all
    }
}
