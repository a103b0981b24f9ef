package com.lantatec.yzune.wakeupschedule.chooser.utils

import android.content.Context
import com.google.gson.Gson
import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.aaa.model.GradeInfo

/** The grade and school of a user who is not logged in, kept in the preferences file "grade_info". */
object GradeInfoStore {
    private const val KEY_INFO = "info"

    /**
     * Looked up on each call; the platform caches the file after the first load.
     */
    private fun sp() = BaseApplication.getContext().getSharedPreferences("grade_info", Context.MODE_PRIVATE)

    /** The stored info, or null before any was saved. */
    @JvmStatic
    fun getInfo(): GradeInfo? = sp().getString(KEY_INFO, null)?.let { Gson().fromJson(it, GradeInfo::class.java) }

    @JvmStatic
    fun saveInfo(info: GradeInfo) {
        // Replaces the stored info with its JSON. apply() writes in the background, and reads
        // right after already see it.
        sp().edit().putString(KEY_INFO, Gson().toJson(info)).apply()
    }
}
