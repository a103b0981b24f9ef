/*
 * Shows one manual calendar entry as a read-only card built from CalendarDisplayData: a colored
 * marker, the title, the time, the frequency, and rows for location, reminder and note, which are
 * hidden when empty. The secondary constructor builds that data from a timestamp and a
 * ManualCalendarBean through CalendarDisplayBuilder. The edit, copy and delete buttons report to
 * DetailListener, and each action logs an analytics event. Delete asks for confirmation in a
 * dialog on the top activity and calls onDelete only after the delete button is pressed.
 */
package com.lantatec.yzune.wakeupschedule.aaa.calendar.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.dx.common.ui.dialog.CommonDialog
import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.ManualCalendarBean

import tracking.EventTracker as Analytics

import calendardisplay.CalendarDisplayBuilder
import calendardisplay.CalendarDisplayData

import display.DensityUtil as DensityUtils

class ManualCalendarDetailView(
    context: Context,
    private val displayData: CalendarDisplayData,
    private var listener: DetailListener?
) : FrameLayout(context) {

    /**
     * Builds the display data for the given moment from the bean, then delegates to the primary
     * constructor.
     */
    constructor(
        context: Context,
        timeInMillis: Long,
        calendarBaseBean: ManualCalendarBean,
        listener: DetailListener?
    ) : this(
        context = context,
        displayData = CalendarDisplayBuilder(timeInMillis).build(calendarBaseBean),
        listener = listener
    )

    interface DetailListener {
        fun onEdit()
        fun onDelete()
        fun onCopy(text: String)
    }

    init {
        // Inflating has to happen before initView, because initView looks up the layout's child
        // views.
        View.inflate(context, R.layout.view_manual_calendar_detail, this)
        initView()
        Analytics.onEvent("JVL_014")
    }

    /**
     * Produces labelled lines, one per field. Location, frequency, reminder and note are included
     * only when their conditions hold. trim() removes the final newline, so a title "A" at "9:00"
     * with nothing else gives "日程主题：A\n时间：9:00".
     */
    private fun buildCopyText(): String {
        return buildString {
            append("日程主题：")
            append(displayData.title)
            append('\n')
            append("时间：")
            append(displayData.timeText)
            append('\n')
            if (displayData.location.isNotEmpty()) {
                append("位置：")
                append(displayData.location)
                append('\n')
            }
            // Frequency is copied only for repeating entries, even though its row on screen is
            // always filled.
            if (displayData.isRepeat) {
                append("频率：")
                append(displayData.frequency)
                append('\n')
            }
            // Both the flag and a non-null reminder are required before the reminder line is
            // added.
            if (displayData.hasReminder && displayData.reminder != null) {
                append("提醒时间：")
                append(displayData.reminder)
                append('\n')
            }
            if (displayData.note.isNotEmpty()) {
                append("备注：")
                append(displayData.note)
                append('\n')
            }
        }.trim()
    }

    private fun initView() {
        val colorView = findViewById<ImageView>(R.id.color_view)
        val titleView = findViewById<TextView>(R.id.tv_name)
        val dayView = findViewById<TextView>(R.id.tv_time)
        val locationView = findViewById<TextView>(R.id.tv_location)
        val frequencyView = findViewById<TextView>(R.id.tv_frequency)
        val reminderView = findViewById<TextView>(R.id.tv_reminder)
        val noteView = findViewById<TextView>(R.id.tv_note)
        val copyView = findViewById<View>(R.id.btn_copy)
        val editView = findViewById<View>(R.id.btn_edit)
        val deleteView = findViewById<View>(R.id.btn_delete)

        // Draws a color swatch with 6dp rounded corners, converted to pixels for this screen.
        // parseColor replaces colors that cannot be parsed.
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(parseColor(displayData.color))
            cornerRadius = DensityUtils.dp2px(context, 6f).toFloat()
        }.also { colorView.background = it }

        titleView.text = displayData.title
        dayView.text = displayData.timeText
        frequencyView.text = displayData.frequency
        if (displayData.location.isEmpty()) {
            locationView.visibility = View.GONE
        } else {
            locationView.text = displayData.location
        }

        // A null reminder hides its row; any non-null text is shown.
        displayData.reminder?.let {
            reminderView.text = it
        } ?: run {
            reminderView.visibility = View.GONE
        }

        if (displayData.note.isEmpty()) {
            noteView.visibility = View.GONE
        } else {
            noteView.text = displayData.note
        }
        editView.setOnClickListener {
            listener?.onEdit()
            Analytics.onEvent("JVL_021")
        }

        copyView.setOnClickListener {
            Analytics.onEvent("JVL_015")
            listener?.onCopy(buildCopyText())
        }

        deleteView.setOnClickListener {
            // Without a top activity no dialog is shown and the click does nothing.
            BaseApplication.getTopActivity()?.let {
                CommonDialog(it, R.style.HomeDialog)
                    .setTitleText("提示")
                    .setContent("确定要删除该日程吗？")
                    .setDismissOnBack(true)
                    .setDismissOnOutsideTouch(true)
                    .addButton("取消") {
                        Analytics.onEvent("JVL_019")
                    }
                    .addButton("删除") {
                        listener?.onDelete()
                        Analytics.onEvent("JVL_020")
                    }
                    .show()
                // Both events are logged once the dialog has been shown, before the user picks a
                // button.
                Analytics.onEvent("JVL_016")
                Analytics.onEvent("JVL_018")
            }
        }
    }

    /**
     * Color.parseColor throws on a string it cannot read, and runCatching turns that failure into
     * the fixed fallback color.
     */
    private fun parseColor(value: String): Int {
        val fallbackColor = Color.parseColor("#FE2687")
        return runCatching { Color.parseColor(value) }.getOrElse { fallbackColor }
    }

}
