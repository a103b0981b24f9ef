/*
 * Moves one located course detail to a target slot in the table selected by the show_table_id
 * preference. The source detail is deleted, then reinserted as a copy tied to the target's course
 * base and merged with the target's fields. It returns false when nothing matches or when more
 * than one detail matches.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import androidx.fragment.app.FragmentActivity

import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.bean.LocateCourse
import com.lantatec.yzune.wakeupschedule.utils.SpUtils

import kotlinx.coroutines.CoroutineScope

import toast.ToastUtils

internal suspend fun CoroutineScope.moveCourseApplied(
    activity: FragmentActivity,
    action: UpdateScheduleAction,
    locate: LocateCourse,
    target: LocateCourse
): Boolean {
    val dao = AppDatabase.getDatabase(activity.applicationContext).courseDao()
    val showTableId = SpUtils.getSp(activity).getInt("show_table_id", 1)
    val matchedDetails = action.fetchMatchedDetails(dao, showTableId, locate)
    if (matchedDetails.isEmpty()) {
        return false
    }
    // On an ambiguous match, a short failure toast is shown and nothing is changed.
    if (matchedDetails.size > 1) {
        ToastUtils.showShort(activity, "更新失败")
        return false
    }

    val targetBase = action.resolveCourseBaseForTarget(activity, dao, showTableId, target, locate)
    for (sourceDetail in matchedDetails) {
        dao.deleteCourseDetail(sourceDetail)
        val movedDetail = sourceDetail.copy(id = targetBase.id)
        val mergedDetail = action.mergeCourseDetail(movedDetail, target)
        dao.insertCourseDetail(mergedDetail)
    }
    return true
}
