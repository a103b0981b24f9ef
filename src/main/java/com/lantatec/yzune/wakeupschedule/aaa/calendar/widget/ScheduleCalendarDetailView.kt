/*
 * Shows the details of one course from a ScheduleCalendarBean: color, name, room, the weeks it
 * runs, the node range with start and end times, teacher, note and credit. The weeks come from
 * allCourseList, which is keyed by day. Every entry that matches this course's id, day, start
 * node, length, teacher and room adds its week list. Times come from the course itself when
 * ownTime is set, and otherwise from scheduleTimeList, looked up by node. If the bean has no
 * course, nothing beyond the inflated layout is filled in.
 */
package com.lantatec.yzune.wakeupschedule.aaa.calendar.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.ScheduleCalendarBean
import com.lantatec.yzune.wakeupschedule.bean.CourseBean
import com.lantatec.yzune.wakeupschedule.bean.TimeDetailBean
import com.lantatec.yzune.wakeupschedule.schedule_import.WeekTextFormatter

import tracking.EventTracker as Analytics

import display.DensityUtil as DensityUtils

class ScheduleCalendarDetailView(
    context: Context,
    val timeInMillis: Long,
    val scheduleCalendarBean: ScheduleCalendarBean,
    val scheduleTimeList: List<TimeDetailBean>,
    val allCourseList: Map<Int, List<CourseBean>>
) : FrameLayout(context) {

    init {
        init()
    }

    private fun init() {
        View.inflate(context, R.layout.view_schedule_calendar_detail, this)
        initView()
        Analytics.onEvent("JVL_017")
    }

    private fun initView() {
        val colorView = findViewById<ImageView>(R.id.color_view)
        val titleView = findViewById<TextView>(R.id.tv_name)
        val dayView = findViewById<TextView>(R.id.tv_day)
        val timeView = findViewById<TextView>(R.id.tv_time)
        val locationView = findViewById<TextView>(R.id.tv_location)
        val teacherView = findViewById<TextView>(R.id.tv_teacher)
        val creditView = findViewById<TextView>(R.id.tv_credit)
        val noteView = findViewById<TextView>(R.id.tv_note)

        // Every field is filled inside this block, so a null course leaves the layout's default
        // content.
        scheduleCalendarBean.courseBean?.let { courseBean ->
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(Color.parseColor(courseBean.color))
                cornerRadius = DensityUtils.dp2px(context, 6f).toFloat()
            }.also { colorView.background = it }
            titleView.text = courseBean.courseName
            // Only an empty string hides the row. A null room leaves the row visible and sets its
            // text to null.
            if (courseBean.room?.isEmpty() == true) {
                locationView.visibility = View.GONE
            } else {
                locationView.text = courseBean.room
            }
            // Weeks from all matching entries are added in the order the entries appear, with no
            // sorting or removal of repeats.
            val otherWeekList = arrayListOf<Int>()
            val allCourseListByDay = allCourseList[courseBean.day]
            allCourseListByDay?.let { list->
                list.filter {
                    it.id == courseBean.id
                            && it.day == courseBean.day
                            && it.startNode == courseBean.startNode
                            && it.step == courseBean.step
                            && it.teacher == courseBean.teacher
                            && it.room == courseBean.room
                }.forEach {
                    // Type 0 means every week; start week 1 and end week 8 give weeks 1 through 8.
                    val weekList = if (it.type == 0) {
                        IntRange(it.startWeek, it.endWeek).toList()
                    } else {
                        // Move the start week onto the first week matching the odd/even type
                        val start = if (it.startWeek % 2 == 1 && it.type == 2 || it.startWeek % 2 == 0 && it.type == 1) it.startWeek + 1 else it.startWeek
                        (IntRange(start, it.endWeek) step 2).toList()
                    }
                    otherWeekList.addAll(weekList)
                }
            }
            dayView.text = WeekTextFormatter.format(context, otherWeekList)
            // When ownTime is set, the course's own start and end times are shown next to its node
            // range.
            if (courseBean.ownTime) {
                timeView.text = context.getString(
                    R.string.course_timeinfo_roughly,
                    courseBean.startNode,
                    courseBean.startNode + courseBean.step - 1,
                    courseBean.startTime,
                    courseBean.endTime
                )
            } else {
                // Nodes count from 1, so the first node is at index startNode - 1 and the last at
                // startNode + step - 2. Start node 3 with step 2 reads indexes 2 and 3. A missing
                // entry shows as an empty string.
                val startTime = scheduleTimeList.getOrNull(courseBean.startNode - 1)?.startTime ?: ""
                val endTime =
                    scheduleTimeList.getOrNull(courseBean.startNode + courseBean.step - 2)?.endTime ?: ""
                timeView.text = context.getString(
                    R.string.course_timeinfo_roughly,
                    courseBean.startNode,
                    courseBean.startNode + courseBean.step - 1,
                    startTime,
                    endTime
                )
            }
            // As with the room, only an empty teacher hides the row; null keeps it visible.
            if (courseBean.teacher?.isEmpty() == true) {
                teacherView.visibility = View.GONE
            } else {
                teacherView.text = courseBean.teacher
            }
            if (courseBean.note.isEmpty()) {
                noteView.visibility = View.GONE
            } else {
                noteView.text = courseBean.note
            }
            // A credit of zero or less hides the row. Otherwise the number is shown as Kotlin
            // prints it, so 2.5 becomes "2.5 学分".
            if (courseBean.credit > 0f) {
                creditView.text = "${courseBean.credit} 学分"
            } else {
                creditView.visibility = View.GONE
            }
        }
    }

}
