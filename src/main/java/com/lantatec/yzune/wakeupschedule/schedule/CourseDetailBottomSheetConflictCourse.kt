/*
 * Lets the course detail sheet resolve a conflicting course through its view model, then refreshes
 * the schedule and all app widgets.
 */
package com.lantatec.yzune.wakeupschedule.schedule

import com.lantatec.yzune.wakeupschedule.bean.CourseBean
import com.lantatec.yzune.wakeupschedule.utils.AppWidgetUtils

suspend fun CourseDetailBottomSheet.showConflictCourse(conflictCourse: CourseBean){
    val viewModel = getViewModel()
    conflictCourse.also {
        viewModel.handleConflictCourse(it)
    }
    (activity as? ScheduleActivity)?.scheduleFragment?.reloadCourses()
    AppWidgetUtils.updateAll()
}
