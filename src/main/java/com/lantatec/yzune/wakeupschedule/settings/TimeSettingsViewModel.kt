package com.lantatec.yzune.wakeupschedule.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.bean.CustomTimeDetailBean
import com.lantatec.yzune.wakeupschedule.bean.TimeDetailBean
import com.lantatec.yzune.wakeupschedule.bean.TimeTableBean
import com.lantatec.yzune.wakeupschedule.utils.AppWidgetUtils
import com.lantatec.yzune.wakeupschedule.utils.ScheduleUtils

/**
 * The time table of the time settings page: its name, its class periods' times and the custom
 * times inserted between them, loaded from and saved to the database.
 */
class TimeSettingsViewModel(application: Application) : AndroidViewModel(application) {
    private val db = AppDatabase.getDatabase(application)

    /**
     * initTimeTable must run before saveTimeTable; otherwise reading this throws.
     */
    lateinit var timeTable: TimeTableBean
        private set

    /** The periods' times being edited, period 1 first. */
    val timeDetails = mutableListOf<TimeDetailBean>()

    fun initTimeTable(timeTable: TimeTableBean) {
        this.timeTable = timeTable
    }

    suspend fun loadTimeDetails(timeTableId: Int): List<TimeDetailBean> = db.timeDetailDao().getTimeList(timeTableId)

    /** The times of a new time table: periods from 08:00, 45 minutes each with 10-minute breaks. */
    fun loadDefaultTimes(timeTableId: Int): List<TimeDetailBean> = (1..DEFAULT_NODES).map { node ->
        val start = 8 * 60 + (node - 1) * 55
        TimeDetailBean(node, clock(start), clock(start + 45), timeTableId)
    }

    /** Every period lasts [minutes]: each end follows from its start. */
    fun updateCourseLen(minutes: Int) {
        // Only end times change; the start times stay as edited.
        timeDetails.forEach { it.endTime = ScheduleUtils.calculateEndTime(it.startTime, minutes) }
    }

    suspend fun loadCustomTimes(timeTableId: Int): List<CustomTimeDetailBean> =
        db.customTimeDetailDao().loadCustomDetails(timeTableId)

    /** Stores the time table's name and its periods' times. */
    suspend fun saveTimeTable() {
        db.timeDetailDao().saveTimeTable(timeTable)
        // The table row is stored first. Each period is copied onto this table's id, whatever id
        // it was loaded with.
        db.timeDetailDao().insertTimeList(timeDetails.map { it.copy(timeTable = timeTable.id) })
    }

    /** The custom times of the time table become [list]. */
    suspend fun saveCustomTimes(timeTableId: Int, list: List<CustomTimeDetailBean>) =
        db.customTimeDetailDao().saveCustomDetailData(timeTableId, list)

    /** The widgets redraw with the saved times. */
    fun notifySaved() = AppWidgetUtils.updateAll()

    /**
     * Two digits each: 535 minutes gives "08:55".
     */
    private fun clock(minutes: Int) = "%02d:%02d".format(minutes / 60 % 24, minutes % 60)

    private companion object {
        const val DEFAULT_NODES = 20
    }
}
