/*
 * Removes a located week range from the matching course details in the table selected by the
 * show_table_id preference (default 1). Afterwards it deletes any course base left without
 * details. It returns true only when at least one detail actually changed.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import androidx.fragment.app.FragmentActivity

import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.bean.LocateCourse
import com.lantatec.yzune.wakeupschedule.utils.SpUtils

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.deleteCourseApplied(
    activity: FragmentActivity,
    action: UpdateScheduleAction,
    locate: LocateCourse
): Boolean {
    val dao = AppDatabase.getDatabase(activity.applicationContext).courseDao()
    val showTableId = SpUtils.getSp(activity).getInt("show_table_id", 1)
    val matchedDetails = action.fetchMatchedDetails(dao, showTableId, locate, true)
    if (matchedDetails.isEmpty()) {
        return false
    }

    val baseIds = matchedDetails.map { it.id }.toSet()
    val deleteWeeks = action.rangeWeeks(locate.startWeek, locate.endWeek)

    var hasChanged = false
    for (detail in matchedDetails) {
        if (action.deleteWeeksFromDetail(dao, detail, deleteWeeks)) {
            hasChanged = true
        }
    }

    // Bases are pruned only when some detail lost weeks; otherwise false tells the caller that
    // nothing was removed.
    if (!hasChanged) {
        return false
    }

    // Remove course bases that no longer have any details
    for (baseId in baseIds) {
        // This check runs only after every detail has been processed, so a base is dropped only
        // once no detail in this table still references it.
        val remainedDetails = dao.getDetailsByBase(baseId, showTableId)
        if (remainedDetails.isEmpty()) {
            dao.deleteCourseBase(baseId, showTableId)
        }
    }

    return true
}
