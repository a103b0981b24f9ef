/*
 * Keeps at most one detail sheet for a calendar item. showDetail closes any open sheet, builds the
 * body for the item's kind and stores the new sheet in the shared field, which dismissDetail and
 * the sheet's own dismiss listener clear. Any other kind of item returns before a sheet is made.
 */
package com.lantatec.yzune.wakeupschedule.aaa.calendar.widget

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.CalendarBaseBean
import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.ManualCalendarBean
import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.ScheduleCalendarBean
import com.lantatec.yzune.wakeupschedule.bean.TableConfig
import com.lantatec.yzune.wakeupschedule.bean.TimeDetailBean
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleViewModel

/** The one open detail sheet of a calendar item: an event's detail, or a course's. */
object CalendarDetailDialog {
    private var dialog: BottomSheetDialog? = null

    fun showDetail(
        activity: Activity,
        timeInMillis: Long,
        item: CalendarBaseBean,
        timeList: List<TimeDetailBean>,
        tableSettings: TableConfig,
        listener: ManualCalendarDetailView.DetailListener,
    ) {
        // The previous sheet is closed first, so only one sheet is ever held and shown by this
        // object.
        dismissDetail()
        val content = when (item) {
            is ManualCalendarBean -> ManualCalendarDetailView(activity, timeInMillis, item, listener)
            is ScheduleCalendarBean -> {
                // the course's other slots of the shown table, by day
                val courses = (activity as? FragmentActivity)?.let {
                    // The map comes from the activity's ScheduleViewModel. It is empty when the
                    // activity is not a FragmentActivity or when courseMap is null.
                    ViewModelProvider(it)[ScheduleViewModel::class.java]
                }?.courseMap.orEmpty()
                ScheduleCalendarDetailView(activity, timeInMillis, item, timeList, courses)
            }
            else -> return
        }
        dialog = BottomSheetDialog(activity).apply {
            setContentView(content)
            // The old sheet's dismiss can be reported after a new sheet is stored. The identity
            // check stops that late report from clearing the field that now holds its successor.
            setOnDismissListener { if (dialog === this) dialog = null }
            show()
        }
    }

    fun dismissDetail() {
        // Does nothing when no sheet is open; the field is cleared either way.
        dialog?.dismiss()
        dialog = null
    }
}
