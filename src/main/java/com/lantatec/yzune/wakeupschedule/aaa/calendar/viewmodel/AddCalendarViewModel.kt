/*
 * Holds the form state for adding or editing a manual calendar entry and saves it as a
 * ManualCalendarBean. The UI fills the public vars and, for edit mode, manualCalendarBean before
 * calling addCalendar. On an IO coroutine, addCalendar derives the date fields, updates or inserts
 * the bean through the DAO, reschedules reminders, notifies the activity, sends the entry as a
 * one-item sync request and finally sets saveState on the main thread. isChanged checks the form
 * against a stored bean for unsaved edits, and adjustTimesForAllDay rewrites both times according
 * to allDay.
 */
package com.lantatec.yzune.wakeupschedule.aaa.calendar.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.baidu.homework.common.net.NetError
import com.baidu.homework.common.net.Net
import com.google.gson.Gson
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.ManualCalendarBean
import com.lantatec.yzune.wakeupschedule.aaa.calendar.model.CalendarSynchronize
import com.lantatec.yzune.wakeupschedule.aaa.calendar.model.CalenderSynchronizedItem
import com.lantatec.yzune.wakeupschedule.aaa.calendar.ui.AddCalendarActivity
import com.lantatec.yzune.wakeupschedule.aaa.preference.CommonPreference
import com.lantatec.yzune.wakeupschedule.utils.CourseReminderManager
import com.lantatec.yzune.wakeupschedule.utils.ViewUtils
import prefs.putPref
import dateutils.CalendarDateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddCalendarViewModel(application: Application) : AndroidViewModel(application) {

    private val appDatabase = AppDatabase.getInstance(application)
    private val dao = appDatabase.manualCalendarDao()

    val saveState = MutableLiveData<Boolean>()

    /**
     * These formatters use the default locale and time zone; dateTimeFormat is also what isChanged
     * compares with, so times match only to the minute.
     */
    val dateTimeFormat = SimpleDateFormat("yyyy年MM月dd日 HH:mm")
    val timeFormat = SimpleDateFormat("HH:mm")
    val dateFormat = SimpleDateFormat("yyyy年MM月dd日")
    /**
     * Produces the eight-digit day strings stored in effectiveDate and disusedDate.
     */
    val compactDateFormat = SimpleDateFormat("yyyyMMdd")

    var name = ""
    var location = ""
    var note = ""
    var countdownPushNotifyTime = 20
    var countdownDismissPushTime = 15
    var countdownPushSwitch = 0
    var allDay = 0
    var startTime = 0L
    var endTime = 0L
    var notificationType = 0
    var repeatType = 0
    var label = 0
    /**
     * Palette counter: it is incremented and persisted on every save, and its value modulo 12
     * picks the colour slot.
     */
    var currentIndex = 0

    /**
     * Existing entry being edited; when it is null, a save inserts a new row even in edit mode.
     */
    var manualCalendarBean: ManualCalendarBean? = null

    fun addCalendar(isEditMode: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val disusedDate: String
            var startDay = ""
            var endDay = ""

            // A non-repeating entry expires on the day of endTime, while a repeating one expires
            // ten years after startTime.
            if (repeatType == 0) {
                disusedDate = compactDateFormat.format(endTime)
            } else {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = startTime
                calendar.add(Calendar.YEAR, 10)
                disusedDate = compactDateFormat.format(calendar.time)
            }

            // Only repeat types 2, 3 and 4 fill startDay and endDay; for 0, 1 or any other value
            // both stay empty strings.
            when (repeatType) {
                2 -> {
                    startDay = CalendarDateUtils.formatTime(startTime)
                    endDay = CalendarDateUtils.formatTime(endTime)
                }
                3 -> {
                    startDay = CalendarDateUtils.formatDate(startTime)
                    endDay = CalendarDateUtils.formatDate(endTime)
                }
                4 -> {
                    startDay = CalendarDateUtils.formatDateTime(startTime)
                    endDay = CalendarDateUtils.formatDateTime(endTime)
                }
            }

            // The prefix increment means the stored value and the colour index are the same new
            // number, e.g. 11 becomes 12 and selects slot 0.
            putPref(CommonPreference.ADD_CALENDAR_CURRENT_INDEX, ++currentIndex)
            // toHexString keeps the alpha byte of an opaque colour, so 0xFF3366CC becomes
            // "#ff3366cc".
            val color = "#" + Integer.toHexString(ViewUtils.getPaletteColor(BaseApplication.context(), currentIndex % 12))

            // The edit path mutates the existing bean in place and calls update, so the caller's
            // reference sees the new values too.
            val bean = if (isEditMode && manualCalendarBean != null) {
                manualCalendarBean!!.apply {
                    this.name = this@AddCalendarViewModel.name
                    location = this@AddCalendarViewModel.location
                    this.color = color
                    this.startTime = this@AddCalendarViewModel.startTime
                    this.endTime = this@AddCalendarViewModel.endTime
                    this.isAllDay = this@AddCalendarViewModel.allDay
                    this.effectiveDate = compactDateFormat.format(this@AddCalendarViewModel.startTime)
                    this.disusedDate = disusedDate
                    this.repeatType = this@AddCalendarViewModel.repeatType
                    this.startDay = startDay
                    this.endDay = endDay
                    this.notificationType = this@AddCalendarViewModel.notificationType
                    this.note = this@AddCalendarViewModel.note
                    this.label = this@AddCalendarViewModel.label
                    this.countdownPushSwitch = this@AddCalendarViewModel.countdownPushSwitch
                    this.countdownPushNotifyTime = this@AddCalendarViewModel.countdownPushNotifyTime
                    this.countdownDismissPushTime = this@AddCalendarViewModel.countdownDismissPushTime
                }.also { dao.update(it) }
            } else {
                ManualCalendarBean(
                    name = name,
                    location = location,
                    color = color,
                    startTime = startTime,
                    endTime = endTime,
                    isAllDay = allDay,
                    startDay = startDay,
                    endDay = endDay,
                    effectiveDate = compactDateFormat.format(startTime),
                    disusedDate = disusedDate,
                    repeatType = repeatType,
                    notificationType = notificationType,
                    note = note,
                    label = label,
                    countdownPushSwitch = countdownPushSwitch,
                    countdownPushNotifyTime = countdownPushNotifyTime,
                    countdownDismissPushTime = countdownDismissPushTime
                ).also { dao.insert(it) }
            }

            // Reminders are rescheduled only after the database write, so the schedule reads the
            // saved row.
            CourseReminderManager.scheduleTodayRemindersSync(BaseApplication.appContext())
            AddCalendarActivity.notifyChanged()

            // The sync payload is built from the saved bean, wrapped in a single-element list and
            // serialised with Gson.
            val request = CalenderSynchronizedItem(
                bean.calendarId, bean.rootNodeId, bean.updateTime.toLong(), bean.name, bean.location, bean.color,
                bean.isAllDay, bean.startTime, bean.endTime, bean.effectiveDate, bean.disusedDate,
                bean.startDay, bean.endDay, bean.repeatType, bean.notificationType, bean.note, bean.label
            ).let { listOf(it) }

            Net.request(BaseApplication.context(),
            CalendarSynchronize.SynchronizeRequest.create(Gson().toJson(request), "0"),
            object : Net.SuccessListener<CalendarSynchronize>() {
                override fun onResponse(response: CalendarSynchronize?) {
                }
            },
            object : Net.ErrorListener() {
                override fun onErrorResponse(netError: NetError) {
                }
            })

            // LiveData.value may only be set on the main thread, hence the switch away from the IO
            // dispatcher.
            withContext(Dispatchers.Main) {
                saveState.value = true
            }
        }
    }

    /**
     * A null bean counts as unchanged. Times are compared by their minute-precision formatted
     * text, so 09:30:15 and 09:30:45 are treated as equal.
     */
    fun isChanged(bean: ManualCalendarBean?): Boolean {
        bean ?: return false
        return name != bean.name
            || location != bean.location
            || dateTimeFormat.format(bean.startTime) != dateTimeFormat.format(startTime)
            || dateTimeFormat.format(bean.endTime) != dateTimeFormat.format(endTime)
            || allDay != bean.isAllDay
            || repeatType != bean.repeatType
            || notificationType != bean.notificationType
            || note != bean.note
            || label != bean.label
            || countdownPushSwitch != bean.countdownPushSwitch
            || countdownPushNotifyTime != bean.countdownPushNotifyTime
            || countdownDismissPushTime != bean.countdownDismissPushTime
    }

    /**
     * This overwrites both times in place, so call it after allDay, startTime and endTime are set
     * and before saving.
     */
    fun adjustTimesForAllDay() {
        if (allDay == 1) {
            startTime = CalendarDateUtils.startOfDay(startTime)
            endTime = CalendarDateUtils.endOfDay(endTime)
        } else {
            startTime = CalendarDateUtils.withMinute(startTime, 0)
            endTime = CalendarDateUtils.withMinute(endTime, 59)
        }
    }

    companion object {
        const val TAG = "AddCalendarViewModel"
    }
}
