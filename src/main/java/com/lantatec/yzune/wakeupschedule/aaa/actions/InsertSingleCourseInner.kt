/*
 * Adds one course detail from a LocateCourse payload to the table selected by the show_table_id
 * preference. It reuses the first course base whose name matches, or creates a new base. Odd or
 * even week types narrow the week range to matching weeks, and a range that ends up empty inserts
 * nothing.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import androidx.fragment.app.FragmentActivity

import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.bean.CourseBaseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseDetailBean
import com.lantatec.yzune.wakeupschedule.bean.LocateCourse
import com.lantatec.yzune.wakeupschedule.utils.SpUtils
import com.lantatec.yzune.wakeupschedule.utils.ViewUtils

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.insertSingleCourseInner(activity: FragmentActivity, payload: LocateCourse) {
    val dao = AppDatabase.getDatabase(activity.applicationContext).courseDao()
    val tableId = SpUtils.getSp(activity).getInt("show_table_id", 1)
    // Matching is by exact name; if names are duplicated, only the first base in list order is
    // used.
    val base = dao.getCourseBaseList(tableId).firstOrNull { it.courseName == payload.courseName }

    // Align the week range to odd weeks (type 1) or even weeks (type 2)
    var startWeek = payload.startWeek
    var endWeek = payload.endWeek
    // For example, weeks 2..9 become 3..9 for type 1 and 2..8 for type 2; any other type keeps the
    // range unchanged.
    if (payload.type == 1) {
        startWeek = if (startWeek % 2 == 1) startWeek else startWeek + 1
        endWeek = if (endWeek % 2 == 1) endWeek else endWeek - 1
    } else if (payload.type == 2) {
        startWeek = if (startWeek % 2 == 0) startWeek else startWeek + 1
        endWeek = if (endWeek % 2 == 0) endWeek else endWeek - 1
    }

    // A range such as 4..4 with type 1 becomes 5..3, so it is rejected here because it holds no
    // matching week.
    if (startWeek <= 0 || endWeek <= 0 || startWeek > endWeek) {
        return
    }

    if (base != null) {
        dao.insertCourseDetail(
            CourseDetailBean(
                base.id,
                payload.day,
                payload.room,
                payload.teacher,
                payload.startNode,
                payload.step,
                startWeek,
                endWeek,
                payload.type,
                tableId,
                ownTime = payload.ownTime == 1,
                startTime = payload.startTime,
                endTime = payload.endTime
            )
        )
    } else {
        // With no bases in the table yet, the new id starts at 1.
        val maxBaseId = dao.getMaxCourseId(tableId) ?: 0
        val baseId = maxBaseId + 1
        // baseId % 9 picks a preset index from 0 to 8, so id 10 uses index 1; the colour int is
        // written as hex with a leading #.
        val color = "#${Integer.toHexString(ViewUtils.getPresetColor(activity.application, baseId % 9))}"
        dao.insertCourse(
            CourseBaseBean(baseId, payload.courseName, color, tableId),
            listOf(
                CourseDetailBean(
                    baseId,
                    payload.day,
                    payload.room,
                    payload.teacher,
                    payload.startNode,
                    payload.step,
                    startWeek,
                    endWeek,
                    payload.type,
                    tableId,
                    ownTime = payload.ownTime == 1,
                    startTime = payload.startTime,
                    endTime = payload.endTime
                )
            )
        )
    }
}
