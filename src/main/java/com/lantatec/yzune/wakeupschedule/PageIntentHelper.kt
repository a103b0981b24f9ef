package com.lantatec.yzune.wakeupschedule

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.lantatec.yzune.wakeupschedule.bean.TimeTableBean
import com.lantatec.yzune.wakeupschedule.mine.EditTimeSettingActivity
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleViewModel
import com.lantatec.yzune.wakeupschedule.schedule_settings.ScheduleSettingActivity
import com.lantatec.yzune.wakeupschedule.settings.HolidayAdjustActivity
import com.lantatec.yzune.wakeupschedule.utils.SpUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * The native pages that web pages open by name (openNativePage): the name is the page URL's last
 * path segment, or its host ("holidayAdjust", "wakeup://native/holidayAdjust"). Another URL is
 * opened as a link.
 */
object PageIntentHelper {
    const val PAGE_HOLIDAY_ADJUST = "holidayAdjust"
    const val PAGE_EDIT_TIME_SETTING = "editTimeSetting"
    const val PAGE_SCHEDULE_SETTING = "scheduleSetting"

    /** The timetable import from the school's system: opened by [aaa.nativerouter.ImportFromEasRouter]. */
    const val PAGE_IMPORT_FROM_EAS = "importFromEas"

    fun pageName(pageUrl: String?): String? = Uri.parse(pageUrl.orEmpty()).let { it.lastPathSegment ?: it.host }

    fun createIntent(activity: Activity, pageUrl: String?): Intent {
        val uri = Uri.parse(pageUrl.orEmpty())
        // Any name not listed here, null included, opens the URL with ACTION_VIEW.
        return when (pageName(pageUrl)) {
            PAGE_HOLIDAY_ADJUST -> Intent(activity, HolidayAdjustActivity::class.java)
            // The time table that the shown course table follows.
            PAGE_EDIT_TIME_SETTING -> Intent(activity, EditTimeSettingActivity::class.java)
                .putExtra("timeTable", shownTimeTable(activity))
            PAGE_SCHEDULE_SETTING -> Intent(activity, ScheduleSettingActivity::class.java)
            else -> Intent(Intent.ACTION_VIEW, uri)
        }
    }

    /**
     * The calling thread waits while the queries run on IO, so a call from the main thread blocks
     * it until they finish.
     */
    private fun shownTimeTable(activity: Activity): TimeTableBean = runBlocking(Dispatchers.IO) {
        val db = AppDatabase.getDatabase(activity)
        val tableId = SpUtils.getSp(activity).getInt(ScheduleViewModel.SHOW_TABLE_ID, 1)
        // With no saved table id, table 1 is used. With no such table, time table 1 is used.
        val timeTableId = db.tableDao().getTableById(tableId)?.timeTable ?: 1
        // A missing time table still yields a TimeTableBean with this id and an empty name, so the
        // extra is never null.
        db.timeDetailDao().getTimeTable(timeTableId) ?: TimeTableBean(timeTableId, "")
    }
}
