/*
 * Lets the user add one calendar event or edit one. onCreate fills AddCalendarViewModel from the
 * edited bean or from the day passed in. From then on every control writes into the ViewModel and
 * calls bindViews, which redraws all fields from it, so the ViewModel holds the shown values.
 * Start and end are kept as epoch milliseconds, and moving the start moves the end by the same
 * amount. save checks the form and hands it to the ViewModel, and the screen closes once saveState
 * turns true.
 */
package com.lantatec.yzune.wakeupschedule.aaa.calendar.ui

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import android.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.ManualCalendarBean
import com.lantatec.yzune.wakeupschedule.aaa.calendar.viewmodel.AddCalendarViewModel
import com.lantatec.yzune.wakeupschedule.aaa.calendar.viewmodel.RepeatType
import com.lantatec.yzune.wakeupschedule.aaa.calendar.widget.TimePickerDialog
import com.lantatec.yzune.wakeupschedule.aaa.preference.CommonPreference
import com.lantatec.yzune.wakeupschedule.utils.AppWidgetUtils
import com.lantatec.yzune.wakeupschedule.utils.CourseReminderManager
import dateutils.CalendarDateUtils
import popup.BasePopup
import popup.LabelTypePopup
import popup.RepeatTypePopup
import prefs.getPref
import toast.ToastUtils
import android.view.Gravity
import android.view.View
import java.util.Calendar

/**
 * Adds a calendar event on a day, or edits one: name, place, note, all day, start and end, repeat,
 * label, reminder and countdown push. Saving stores it, sets today's reminders and syncs it
 * ([AddCalendarViewModel.addCalendar]).
 */
class AddCalendarActivity : AppCompatActivity() {
    /**
     * Kept across a screen recreation, so the values picked so far outlive a rotation.
     */
    private val viewModel: AddCalendarViewModel by viewModels()
    /**
     * Null when adding. When set, it picks the edit title, is what isChanged compares against, and
     * makes addCalendar get true.
     */
    private var editBean: ManualCalendarBean? = null

    private lateinit var etName: EditText
    private lateinit var etLocation: EditText
    private lateinit var etNote: EditText
    private lateinit var switchAllDay: CompoundButton
    private lateinit var switchCountdown: CompoundButton
    private lateinit var tvStartDate: TextView
    private lateinit var tvStartTime: TextView
    private lateinit var tvEndDate: TextView
    private lateinit var tvEndTime: TextView
    private lateinit var tvRepeat: TextView
    private lateinit var tvLabel: TextView
    private lateinit var tvReminder: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_calendar)
        etName = findViewById(R.id.et_name)
        etLocation = findViewById(R.id.et_location)
        etNote = findViewById(R.id.et_note)
        switchAllDay = findViewById(R.id.switch_all_day)
        switchCountdown = findViewById(R.id.switch_countdown)
        tvStartDate = findViewById(R.id.tv_start_date)
        tvStartTime = findViewById(R.id.tv_start_time)
        tvEndDate = findViewById(R.id.tv_end_date)
        tvEndTime = findViewById(R.id.tv_end_time)
        tvRepeat = findViewById(R.id.tv_repeat)
        tvLabel = findViewById(R.id.tv_label)
        tvReminder = findViewById(R.id.tv_reminder)

        @Suppress("DEPRECATION")
        editBean = intent.getSerializableExtra(EXTRA_BEAN) as? ManualCalendarBean
        // Read from the preferences on every create, 0 when nothing is stored.
        viewModel.currentIndex = getPref(CommonPreference.ADD_CALENDAR_CURRENT_INDEX, 0)
        // A fresh screen always fills the values. A recreated one keeps the ViewModel's values
        // unless startTime is still 0, which initValues never leaves, so a ViewModel built anew is
        // filled again.
        if (savedInstanceState == null || viewModel.startTime == 0L) initValues()
        findViewById<TextView>(R.id.tv_title).setText(if (editBean == null) R.string.calendar_add_title else R.string.calendar_edit_title)
        // The first bind runs before the listeners below are set, so setting the switches' checked
        // state here triggers none of them.
        bindViews()

        findViewById<View>(R.id.iv_close).setOnClickListener { finish() }
        findViewById<View>(R.id.tv_save).setOnClickListener { save() }
        // adjustTimesForAllDay is called after allDay is updated, so it sees the new mode before
        // everything is redrawn.
        switchAllDay.setOnCheckedChangeListener { _, checked ->
            viewModel.allDay = if (checked) 1 else 0
            viewModel.adjustTimesForAllDay()
            bindViews()
        }
        switchCountdown.setOnCheckedChangeListener { _, checked -> viewModel.countdownPushSwitch = if (checked) 1 else 0 }
        tvStartDate.setOnClickListener { pickDate(true) }
        tvEndDate.setOnClickListener { pickDate(false) }
        tvStartTime.setOnClickListener { pickTime(true) }
        tvEndTime.setOnClickListener { pickTime(false) }
        tvRepeat.setOnClickListener {
            showBelow(RepeatTypePopup(this, viewModel.repeatType) { viewModel.repeatType = it; bindViews() }, tvRepeat)
        }
        tvLabel.setOnClickListener {
            showBelow(LabelTypePopup(this, viewModel.label) { viewModel.label = it; bindViews() }, tvLabel)
        }
        tvReminder.setOnClickListener {
            // The index of the picked option is stored as notificationType unchanged, so the order
            // of reminderOptions must match what reminderLabel reads for each index.
            AlertDialog.Builder(this)
                .setTitle(R.string.calendar_reminder)
                .setItems(CourseReminderManager.reminderOptions()) { _, which -> viewModel.notificationType = which; bindViews() }
                .show()
        }
        // addCalendar reports through saveState. Only a true value closes the screen, and a false
        // one leaves the form open.
        viewModel.saveState.observe(this) { saved -> if (saved) finish() }
    }

    /** The event's own values, or for a new one the next full hour of the chosen day, an hour long. */
    private fun initValues() {
        val bean = editBean
        // Editing copies every stored field into the ViewModel, the countdown push times included.
        if (bean != null) {
            viewModel.manualCalendarBean = bean
            viewModel.name = bean.name
            viewModel.location = bean.location
            viewModel.note = bean.note
            viewModel.allDay = bean.isAllDay
            viewModel.startTime = bean.startTime
            viewModel.endTime = bean.endTime
            viewModel.repeatType = bean.repeatType
            viewModel.notificationType = bean.notificationType
            viewModel.label = bean.label
            viewModel.countdownPushSwitch = bean.countdownPushSwitch
            viewModel.countdownPushNotifyTime = bean.countdownPushNotifyTime
            viewModel.countdownDismissPushTime = bean.countdownDismissPushTime
        } else {
            val now = Calendar.getInstance()
            val start = Calendar.getInstance().apply {
                // Only the day comes from EXTRA_TIME. The hour is the current one with minutes and
                // below cleared, and then one hour is added. Opened at 14:37 this gives 15:00 on
                // that day. At 23:37 the add rolls over to 00:00 of the next day.
                timeInMillis = intent.getLongExtra(EXTRA_TIME, now.timeInMillis)
                set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY))
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
                add(Calendar.HOUR_OF_DAY, 1)
            }
            viewModel.startTime = start.timeInMillis
            // HOUR is 3,600,000 ms, so a new event always starts out one hour long.
            viewModel.endTime = start.timeInMillis + HOUR
        }
        // The text fields are filled only here, and their text goes back into the ViewModel only
        // when save reads it.
        etName.setText(viewModel.name)
        etLocation.setText(viewModel.location)
        etNote.setText(viewModel.note)
    }

    private fun bindViews() {
        switchAllDay.isChecked = viewModel.allDay == 1
        switchCountdown.isChecked = viewModel.countdownPushSwitch == 1
        tvStartDate.text = viewModel.dateFormat.format(viewModel.startTime)
        tvEndDate.text = viewModel.dateFormat.format(viewModel.endTime)
        tvStartTime.text = viewModel.timeFormat.format(viewModel.startTime)
        tvEndTime.text = viewModel.timeFormat.format(viewModel.endTime)
        // In all-day mode only the dates stay visible. The times are hidden but still held in
        // startTime and endTime.
        val timeVisibility = if (viewModel.allDay == 1) View.GONE else View.VISIBLE
        tvStartTime.visibility = timeVisibility
        tvEndTime.visibility = timeVisibility
        tvRepeat.text = RepeatType.label(viewModel.repeatType)
        tvLabel.text = CalendarDateUtils.getLabelName(viewModel.label)
        tvReminder.text = CourseReminderManager.reminderLabel(viewModel.notificationType)
    }

    private fun pickDate(start: Boolean) {
        // The picked date is set on a copy of the field's current value, so its time of day is
        // kept.
        val c = Calendar.getInstance().apply { timeInMillis = if (start) viewModel.startTime else viewModel.endTime }
        DatePickerDialog(this, { _, year, month, day ->
            val picked = Calendar.getInstance().apply {
                timeInMillis = c.timeInMillis
                set(year, month, day)
            }.timeInMillis
            // The end is shifted before the start is overwritten, because the shift is measured
            // from the old start. For example, start 10:00 and end 11:00 on the 3rd, with the 5th
            // picked, moves the end by two days to 11:00 on the 5th.
            if (start) {
                // the end moves with the start, keeping the length
                viewModel.endTime += picked - viewModel.startTime
                viewModel.startTime = picked
            } else {
                // Picking the end date sets only the end, which may then lie before the start.
                // save refuses that case.
                viewModel.endTime = picked
            }
            bindViews()
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun pickTime(start: Boolean) {
        // The dialog opens at the current value of the field being changed.
        TimePickerDialog.show(this, if (start) viewModel.startTime else viewModel.endTime, null, null) { hour, minute ->
            val base = if (start) viewModel.startTime else viewModel.endTime
            // Hour and minute are replaced on the field's own day, and seconds and milliseconds
            // are left as they were.
            val picked = Calendar.getInstance().apply {
                timeInMillis = base
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
            }.timeInMillis
            // As with dates, the end shifts by the start's change. Start 09:00 and end 10:30, with
            // a new start of 13:00, gives 13:00 to 14:30.
            if (start) {
                viewModel.endTime += picked - viewModel.startTime
                viewModel.startTime = picked
            } else {
                viewModel.endTime = picked
            }
            bindViews()
        }
    }

    private fun showBelow(popup: BasePopup, anchor: View) = popup.showAt(anchor, Gravity.END, 0, 0)

    /**
     * The typed text is trimmed into the ViewModel first, so the checks and isChanged see the
     * trimmed values.
     */
    private fun save() {
        viewModel.name = etName.text.toString().trim()
        viewModel.location = etLocation.text.toString().trim()
        viewModel.note = etNote.text.toString().trim()
        // The checks run in order: an empty name, then an end before the start (an equal end
        // passes), then an edit with nothing changed, which just closes. Only after that is the
        // event saved, and the screen closes later through saveState.
        when {
            viewModel.name.isEmpty() -> ToastUtils.showShort(getString(R.string.calendar_name_empty))
            viewModel.endTime < viewModel.startTime -> ToastUtils.showShort(getString(R.string.calendar_end_before_start))
            editBean != null && !viewModel.isChanged(editBean) -> finish()
            else -> viewModel.addCalendar(editBean != null)
        }
    }

    override fun onDestroy() {
        TimePickerDialog.release()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_TIME = "extra_time"
        private const val EXTRA_BEAN = "extra_calendar"
        private const val HOUR = 60 * 60 * 1000L

        /** Adds an event on the day of [timeInMillis]. */
        fun newIntent(context: Context, timeInMillis: Long): Intent =
            Intent(context, AddCalendarActivity::class.java).putExtra(EXTRA_TIME, timeInMillis)

        /** Edits [bean], opened from its occurrence on the day of [timeInMillis]. */
        fun newEditIntent(context: Context, timeInMillis: Long, bean: ManualCalendarBean): Intent =
            newIntent(context, timeInMillis).putExtra(EXTRA_BEAN, bean)

        /** A saved event: the home-screen widgets show it. */
        fun notifyChanged() {
            AppWidgetUtils.updateAll()
        }
    }
}
