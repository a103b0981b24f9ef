/*
 * Builds a vertical view for one course in one week: a text summary above a row of three tappable
 * actions. The date comes from the term start date, the week and the course's day. The times come
 * from the course itself or from the node table. Each action only calls the ActionListener, so
 * copying, moving and deleting are done by the caller.
 */
package com.lantatec.yzune.wakeupschedule.aaa.calendar.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.bean.CourseBean
import com.lantatec.yzune.wakeupschedule.bean.TimeDetailBean
import com.lantatec.yzune.wakeupschedule.utils.ScheduleUtils

/**
 * The body of the detail sheet of a course added from the calendar form: its date and time, its
 * room and note, and the actions copy, move to the next week and delete.
 */
class CourseDetailCalendarView(
    private val course: CourseBean,
    private val week: Int,
    private val startDate: String,
    private val timeMap: Map<Int, TimeDetailBean>,
    private val courseList: List<CourseBean>,
    private val listener: ActionListener
) {
    interface ActionListener {
        fun onCopyText(text: String)
        fun onCourseMove(targetWeek: Long)
        fun onDelete()
    }

    fun createView(context: Context): View {
        val date = ScheduleUtils.getDateString(startDate, week, course.day)
        // Without its own time, a course takes the start of its first node and the end of its
        // last. For example, startNode 3 and step 2 use node 3's start and node 4's end (3 + 2 -
        // 1). A node missing from timeMap gives an empty time.
        val start = if (course.ownTime) course.startTime else timeMap[course.startNode]?.startTime.orEmpty()
        val end = if (course.ownTime) course.endTime else timeMap[course.startNode + course.step - 1]?.endTime.orEmpty()
        // Blank parts, such as no room or an empty note, are dropped so the text has no empty
        // lines. The same text is what the copy action hands over.
        val text = listOf(course.courseName, "$date ${ScheduleUtils.getWeekText(context, course.day)} $start-$end",
            course.room.orEmpty(), course.courseNote).filter { it.isNotBlank() }.joinToString("\n")
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply {
                this.text = text
                setTextColor(ContextCompat.getColor(context, R.color.app_text_primary))
            })
            val actions = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
            actions.addView(action(context, R.string.course_copy_all) { listener.onCopyText(text) })
            // The target is the following week as a Long, so week 5 gives 6.
            actions.addView(action(context, R.string.schedule_next_week) { listener.onCourseMove(week + 1L) })
            actions.addView(action(context, R.string.course_detail_delete) { listener.onDelete() })
            addView(actions)
        }
    }

    private fun action(context: Context, label: Int, onClick: () -> Unit) = TextView(context).apply {
        setText(label)
        gravity = Gravity.CENTER
        // The padding is in pixels, not dp.
        setPadding(24, 24, 24, 24)
        setTextColor(ContextCompat.getColor(context, R.color.app_theme_color))
        setOnClickListener { onClick() }
    }
}
