/*
 * Builds the list of entries shown for one day of a paged day view by merging the user's manual
 * events from the app database with timetable courses, and lets the user delete a manual event or
 * mark it finished. The day shown is today moved by currentIndex minus defaultIndex days, so
 * callers set both indices before calling updateData. updateData loads and sorts the list on a
 * background dispatcher, then posts it to calendarsLiveData on the main thread. Delete and finish
 * first write to the local tables, then send a server request whose callbacks do nothing, then
 * signal the UI through deleteStateLiveData or indexLiveData.
 */
package com.lantatec.yzune.wakeupschedule.aaa.calendar.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.baidu.homework.common.net.NetError
import com.baidu.homework.common.net.Net
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.CalendarBaseBean
import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.FinishCalendarBean
import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.ManualCalendarBean
import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.ScheduleCalendarBean
import com.lantatec.yzune.wakeupschedule.aaa.calendar.model.CalendarDeleted
import com.lantatec.yzune.wakeupschedule.aaa.calendar.model.CalendarFinished
import com.lantatec.yzune.wakeupschedule.aaa.calendar.ui.CalendarDayFragment
import com.lantatec.yzune.wakeupschedule.utils.CourseReminderManager
import com.lantatec.yzune.wakeupschedule.utils.ScheduleUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import dateutils.CalendarDateUtils
import errorutils.logException
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime

class CalendarDayViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        const val TAG = "CalendarDayViewModel"
    }

    val calendarsLiveData = MutableLiveData<ArrayList<CalendarBaseBean>>()

    /**
     * Page index of the day being shown, read against defaultIndex, the index that stands for
     * today; with defaultIndex 500 and currentIndex 502 the view shows the day after tomorrow.
     */
    var currentIndex: Int = 0

    var defaultIndex: Int = 0

    /**
     * Days between the shown day and today; zero means today is shown.
     */
    val indexOffset: Int
        get() = currentIndex - defaultIndex

    /**
     * Like hasManualCalendars, this is set only by a load made while indexOffset is 0, so it keeps
     * describing today after the user pages to other days.
     */
    var hasScheduleCalendars: Boolean = false
        private set

    var hasManualCalendars: Boolean = false
        private set

    /**
     * Starts at -1; finishCalendar posts the list position of the entry it completed.
     */
    val indexLiveData = MutableLiveData<Int>(-1)

    /**
     * Set to true once deleteCalendar has finished its local delete and sent its request.
     */
    val deleteStateLiveData = MutableLiveData<Boolean>()

    private val mAppDataBase: AppDatabase = AppDatabase.getDatabase(application)
    private val manualCalendarDao = mAppDataBase.manualCalendarDao()

    // All-day manual calendars come first, the rest are ordered by start time, then by end time.
    private fun compareCalendars(
        calendarTime: Long,
        o1: CalendarBaseBean,
        o2: CalendarBaseBean,
    ): Int {
        val mStartTime1 = o1.startTime
        val mStartTime2 = o2.startTime
        val mEndTime1 = o1.endTime
        val mEndTime2 = o2.endTime
        // Both entries are compared by the ranges getCalendarTimeRange gives for calendarTime, the
        // shown day, not by their stored start and end fields.
        val (startTime1, endTime1) = CalendarDateUtils.getCalendarTimeRange(
            calendarTime,
            o1,
            mStartTime1,
            mEndTime1
        )

        val (startTime2, endTime2) = CalendarDateUtils.getCalendarTimeRange(
            calendarTime,
            o2,
            mStartTime2,
            mEndTime2
        )

        val isAllDay1 = o1 is ManualCalendarBean && o1.isAllDay == 1
        val isAllDay2 = o2 is ManualCalendarBean && o2.isAllDay == 1
        // A non-all-day entry against an all-day one takes neither of the first two branches and
        // returns 1. Otherwise the earlier start goes first, and equal starts fall back to end
        // time, so 9:00–10:00 against 9:00–11:00 gives -1.
        return if (isAllDay1 && !isAllDay2) {
            -1
        } else if ((isAllDay1 || !isAllDay2) &&
            (if (startTime1 == startTime2) endTime1 <= endTime2 else startTime1 <= startTime2)
        ) {
            -1
        } else {
            1
        }
    }

    /**
     * day and index should name the same day: the manual query uses the date, while the course
     * lookup turns index into an offset from today. updateData derives both from currentIndex.
     */
    private suspend fun getDayCalendars(
        day: Date,
        index: Int,
    ): ArrayList<CalendarBaseBean> {

        Calendar.getInstance().apply { time = day }

        val allCalendars = arrayListOf<CalendarBaseBean>()

        val dayManualCalendars = getDayManualCalendars(day)
        allCalendars.addAll(dayManualCalendars)

        val dayScheduleCalendars = getDayScheduleCalendars(index)
        allCalendars.addAll(dayScheduleCalendars)

        // The flags are only refreshed while today is shown; loads for other days leave them
        // unchanged.
        if (indexOffset == 0) {
            hasManualCalendars = dayManualCalendars.isNotEmpty()
            hasScheduleCalendars = dayScheduleCalendars.isNotEmpty()
        }

        // The merged list is sorted in place before it is returned.
        return allCalendars
            .also {
                sortCalendars(it)
            }
    }

    fun deleteCalendar(
        allCalendars: ArrayList<CalendarBaseBean>?,
        index: Int,
        calendarBaseBean: ManualCalendarBean,
    ) {
        viewModelScope.launch {
            withContext(Dispatchers.Default) {
                // Rows are deleted by rootNodeId, so every row sharing that root goes, while the
                // in-memory removal below matches on calendarId.
                manualCalendarDao.deleteByRootNodeId(calendarBaseBean.rootNodeId)
                // Today's alarms are set anew, so the deleted event no longer reminds.
                CourseReminderManager.scheduleTodayRemindersSync(getApplication())
                // A null list skips the in-memory removal; otherwise each manual entry with the
                // deleted calendarId leaves the caller's list, including a copy flagged as started
                // yesterday.
                allCalendars?.let { allCalendarsNotNull ->
                    val deleteCal = allCalendarsNotNull.filter {
                        (it as? ManualCalendarBean)?.calendarId == calendarBaseBean.calendarId
                    }
                    allCalendarsNotNull.removeAll(deleteCal)
                }
                val request = CalendarDeleted.DeletedRequest.create(calendarBaseBean.calendarId)
                // Both callbacks are empty, so deleteStateLiveData below is set to true whatever
                // the server answers.
                Net.request(
                    BaseApplication.instance,
                    request,
                    object : Net.SuccessListener<CalendarDeleted>() {
                        override fun onResponse(response: CalendarDeleted?) {

                        }

                    },
                    object : Net.ErrorListener() {
                        override fun onErrorResponse(netError: NetError) {
                        }

                    }

                )
            }
            withContext(Dispatchers.Main) {
                deleteStateLiveData.value = true
            }
        }
    }

    fun finishCalendar(
        timeInMillis: Long,
        position: Int,
        calendarBaseBean: ManualCalendarBean,
    ) {
        viewModelScope.launch {
            withContext(Dispatchers.Default) {

                // The occurrence of a possibly repeating event on the day at timeInMillis is found
                // from the stored start, end and repeatType.
                val (repeatStartTime, repeatEndTime) = CalendarDateUtils.getRepeatTimeRange(
                    timeInMillis,
                    calendarBaseBean.startTime,
                    calendarBaseBean.endTime,
                    calendarBaseBean.repeatType,
                )

                // For the copy added by getDayManualCalendars, both ends go through
                // getYesterdayTime, so the record names the occurrence that began the day before.
                val (startTime, endTime) = if (calendarBaseBean.isDayRepeatStartYesterDayEndToday) {
                    CalendarDateUtils.getYesterdayTime(repeatStartTime) to CalendarDateUtils
                        .getYesterdayTime(repeatEndTime)
                } else {
                    repeatStartTime to repeatEndTime
                }

                // These yyyyMMdd-style strings are what getDayManualCalendars later matches finish
                // records against.
                val startDate = CalendarDateUtils.formatDate(Date(startTime))
                val endDate = CalendarDateUtils.formatDate(Date(endTime))

                val finishDao = AppDatabase
                    .getDatabase(getApplication())
                    .finishCalendarDao()

                finishDao.insert(
                    FinishCalendarBean(
                        rootNodeId = calendarBaseBean.rootNodeId,
                        calendarId = calendarBaseBean.calendarId,
                        startDate = startDate,
                        endDate = endDate,
                    )
                )

                // Marking the bean in memory lets the shown row update without a reload.
                calendarBaseBean.isCompleted = true

                val request = CalendarFinished.FinishedRequest.create(
                    calendarBaseBean.calendarId,
                    endDate,
                    startDate

                )
                Net.request(
                    BaseApplication.instance,
                    request,
                    object : Net.SuccessListener<CalendarFinished>() {
                        override fun onResponse(response: CalendarFinished?) {

                        }

                    },
                    object : Net.ErrorListener() {
                        override fun onErrorResponse(netError: NetError) {

                        }

                    }

                )

            }
            // The position is posted on the main thread after the insert and the request call have
            // returned.
            withContext(Dispatchers.Main) {
                indexLiveData.value = position
            }
        }
    }


    /**
     * Manual events for one day are read with the date string, the day's start and end times and
     * its weekday, and finished ones are flagged from the finish table.
     */
    private suspend fun getDayManualCalendars(day: Date): ArrayList<ManualCalendarBean> {
        val yyyyMMdd = CalendarDateUtils.formatDate(day)
        val startTime = CalendarDateUtils.formatStartTime(day.time)
        val endTime = CalendarDateUtils.formatEndTime(day.time)
        val weekDay = CalendarDateUtils.getWeekDay(day.time)

        CalendarDayFragment.logger
            .de { "getDayCalendars yyyyMMdd :$yyyyMMdd" }

        val allCalendars = manualCalendarDao.getCalendarsByDate(
            yyyyMMdd,
            startTime,
            endTime,
            weekDay,
        ) as ArrayList<ManualCalendarBean>

        // mapNotNull makes a separate list, so the copies added below go into allCalendars and are
        // not scanned again by the filter.
        val manualCalendars = allCalendars.mapNotNull {
            it as? ManualCalendarBean
        }

        // Calendars spanning several days that did not start on this day are added once more,
        // flagged as started the day before.
        manualCalendars.filter {
            // Each entry whose start and end fall on different days, that did not start on this
            // day and whose repeatType is 1 gets a flagged copy, so it shows once as itself and
            // once as carried over from yesterday.
            !CalendarDateUtils.isSameDay(it.startTime, it.endTime)
                    && !CalendarDateUtils.isSameDay(it.startTime, day.time)
                    && it.repeatType == 1
        }.map {
            it.copy().apply {
                isDayRepeatStartYesterDayEndToday = true
            }
        }.also {
            allCalendars.addAll(it)
        }

        CalendarDayFragment.logger.de {
            "getDayCalendars allCalendars size :${allCalendars.size},allCalendars :$allCalendars"
        }

        val allFinishCalendarsByDate = AppDatabase
            .getDatabase(BaseApplication.instance)
            .finishCalendarDao()
            .getFinishCalendarsByDate(yyyyMMdd)

        CalendarDayFragment.logger.de {
            "getDayCalendars allFinishCalendarsByDate size :${allFinishCalendarsByDate.size}"
        }

        // Keying on calendarId plus the flag keeps an event and its carried-over copy apart; if
        // two entries share a key, associateBy keeps the last one.
        val allCalendarsHashMap = allCalendars.associateBy {
            it.calendarId to it.isDayRepeatStartYesterDayEndToday
        }

        // A finish record whose endDate is this day completes the carried-over copy when one
        // exists; any other record completes the unflagged entry with that calendarId, and
        // unmatched records are ignored.
        allFinishCalendarsByDate.forEach { finishCalendarBean ->
            if (finishCalendarBean.endDate == yyyyMMdd
                && allCalendarsHashMap.containsKey(
                    finishCalendarBean.calendarId to true
                )
            ) {
                allCalendarsHashMap[finishCalendarBean.calendarId to true]?.isCompleted = true
            } else {
                allCalendarsHashMap[finishCalendarBean.calendarId to false]?.isCompleted = true
            }
        }

        return allCalendars
    }

    /**
     * The shown day is found again from index as today plus index minus defaultIndex days, and
     * each course on that date becomes an entry with its time range on that day.
     */
    private suspend fun getDayScheduleCalendars(index: Int): ArrayList<ScheduleCalendarBean> {

        val allCalendars = arrayListOf<ScheduleCalendarBean>()

        // dateTime keeps the current time of day and is used only to place course times on the
        // target day.
        val dateTime = LocalDateTime.now().plusDays((index - defaultIndex).toLong())
        val localDate = LocalDate.now().plusDays((index - defaultIndex).toLong())
        CalendarDayFragment.logger
            .de {
                "getDayCalendars index :$index" +
                        ",mDefaultIndex :$defaultIndex" +
                        ",localDate :$localDate"
            }

        val courseBeans = ScheduleUtils.getCourses(
            getApplication(),
            localDate,
        )
        courseBeans.forEach { courseBean ->
            val (startTime, endTime) = ScheduleUtils.getCourseTimeRange(
                BaseApplication.instance,
                courseBean,
                dateTime
            )
            allCalendars.add(
                ScheduleCalendarBean(
                    courseBean.courseName,
                    courseBean.room ?: "",
                    courseBean.color,
                    startTime,
                    endTime,
                    courseBean
                )
            )
        }
        CalendarDayFragment.logger
            .de {
                "todayCourseList  size :${courseBeans.size}"
            }
        return allCalendars
    }

    fun sortCalendars(
        list: MutableList<CalendarBaseBean>
    ) {
        // Reference time for the comparator: the current moment moved by the same day offset that
        // updateData uses, so the sort ranks entries by their times on the shown day.
        val calendarTime = Calendar.getInstance()
            .apply {
                add(Calendar.DATE, currentIndex - defaultIndex)
            }.timeInMillis

        // Any exception thrown while sorting is logged, and the list is left in whatever order the
        // sort reached.
        try {
            list.sortWith {
                p0: CalendarBaseBean, p1: CalendarBaseBean ->
                val compareCalendars = compareCalendars(calendarTime, p0, p1)
                compareCalendars
            }
        } catch (e: Exception) {
            e.logException()
        }
    }

    /**
     * Loads the day currentIndex points to and posts the sorted entries; with defaultIndex 10 and
     * currentIndex 7 it loads the day three days before today.
     */
    fun updateData() {
        viewModelScope.launch {
            var result = arrayListOf<CalendarBaseBean>()
            withContext(Dispatchers.Default) {
                val now = Calendar.getInstance()
                val format = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
                now.add(Calendar.DATE, -defaultIndex + currentIndex)

                result = getDayCalendars(
                    now.time,
                    currentIndex
                )
            }
            withContext(Dispatchers.Main) {
                calendarsLiveData.value = result
            }
        }
    }

}
