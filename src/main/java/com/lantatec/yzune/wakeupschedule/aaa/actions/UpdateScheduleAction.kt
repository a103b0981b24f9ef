/*
 * Applies plugin requests that edit the course table shown in a schedule activity, or restore a
 * saved snapshot of that table. onPluginAction branches on params.type: type 1 hands the request
 * to runPluginUpdate on the main thread, and type 2 saves the snapshot stored in
 * lastScheduleDataMap under the session id back through ImportViewModel. executeAction parses one
 * JSON argument set and routes deleteCourse, moveCourse or addCourse to a helper. Each helper does
 * its database work on Dispatchers.IO and adds one to successCount when the edit applies. The
 * internal helpers below expand, match, merge and split course details through CourseDao.
 */
package com.lantatec.yzune.wakeupschedule.aaa.actions

import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import plugincallback.ActionCallback
import com.lantatec.yzune.wakeupschedule.chooser.utils.LogUtils
import com.lantatec.yzune.wakeupschedule.bean.CourseBaseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseDetailBean
import com.lantatec.yzune.wakeupschedule.bean.LocateCourse
import com.lantatec.yzune.wakeupschedule.bean.UpdateScheduleArgs
import com.lantatec.yzune.wakeupschedule.dao.CourseDao
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleViewModel
import com.lantatec.yzune.wakeupschedule.schedule_import.ImportViewModel
import com.lantatec.yzune.wakeupschedule.schedule_import.WeekTextFormatter
import com.lantatec.yzune.wakeupschedule.utils.SpUtils
import com.lantatec.yzune.wakeupschedule.utils.ViewUtils
import com.syronix.action.model.HYWakeup_updateScheduleModel
import com.dradenor.gson.GsonUtils as JsonUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import plugin.PluginCall
import toast.ToastUtils

@Suppress("DuplicatedCode")
class UpdateScheduleAction {
    /**
     * Reset to 0 at the start of every type 1 request and raised by one for each delete, move or
     * add that reports success; only this class can change it.
     */
    internal var successCount = 0
        private set

    fun onPluginAction(call: PluginCall, params: HYWakeup_updateScheduleModel.Param, callback: ActionCallback) {
        // With no activity, or with one that is finishing or destroyed, the request ends without
        // calling the callback.
        val activity = call.activity ?: return
        LogUtils.d(TAG, "onPluginAction: type=${params.type}, id=${params.id}, sessionId=${params.sessionId}")
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        // Types other than 1 and 2, and hosts that are not a FragmentActivity, fall through
        // without any callback.
        when (params.type) {
            1L -> {
                if (activity is FragmentActivity) {
                    // Empty content only shows a toast; the callback is not called on this path.
                    if (params.content.isEmpty()) {
                        ToastUtils.show(activity, "更新课表失败，数据异常")
                        return
                    }
                    // Cleared before launching, so the count covers only the edits of this
                    // request.
                    successCount = 0
                    // The shown table is backed up for the session first, then the actions run one
                    // at a time in list order, each awaiting its IO work.
                    activity.lifecycleScope.launch(Dispatchers.Main) {
                        runPluginUpdate(activity, params, this@UpdateScheduleAction, callback)
                    }
                }
            }

            2L -> {
                if (activity is FragmentActivity) {
                    val sessionId = params.sessionId
                    // Every result from this branch carries code 0; only success (1 or 0) tells
                    // the caller whether the restore worked.
                    if (sessionId.isNullOrEmpty()) {
                        // 失败回调
                        callback.onResult(
                            HYWakeup_updateScheduleModel.Result().apply {
                                this.success = 0L
                                this.code = 0L
                            }
                        )
                        return
                    }
                    // The snapshot is a string keyed by session id; a missing entry fails the same
                    // way as a missing session id.
                    val scheduleData = lastScheduleDataMap[sessionId]

                    if (scheduleData == null) {
                        // 失败回调
                        callback.onResult(
                            HYWakeup_updateScheduleModel.Result().apply {
                                this.success = 0L
                                this.code = 0L
                            }
                        )
                        return
                    }
                    // An empty snapshot also fails, but it shows a toast as well.
                    if (scheduleData.isEmpty()) {
                        ToastUtils.show(activity, "恢复数据失败，数据丢失")
                        // 失败回调
                        callback.onResult(
                            HYWakeup_updateScheduleModel.Result().apply {
                                this.success = 0L
                                this.code = 0L
                            }
                        )
                        return
                    }

                    val viewModel = activity.viewModels<ImportViewModel>().value

                    // The restore runs on IO, so the callback is invoked from a background thread
                    // in both the success and the failure case.
                    activity.lifecycleScope.launch(Dispatchers.IO) {
                        runCatching {
                            viewModel.setData(scheduleData)
                            // The id returned by saveSchedule is the table that the activity
                            // redraws on the main thread.
                            val updatedTableId = viewModel.saveSchedule()
                            withContext(Dispatchers.Main) {
                                if (activity is ScheduleActivity) {
                                    activity.refreshTable(updatedTableId)
                                }
                            }
                            callback.onResult(
                                HYWakeup_updateScheduleModel.Result().apply {
                                    this.success = 1L
                                    this.code = 0L
                                }
                            )
                        }.onFailure {
                            it.printStackTrace()
                            callback.onResult(
                                HYWakeup_updateScheduleModel.Result().apply {
                                    this.success = 0L
                                    this.code = 0L
                                }
                            )
                        }
                    }
                }
            }
        }
    }

    internal suspend fun executeAction(activity: FragmentActivity, actionName: String, actionArgs: String?) {
        LogUtils.d(TAG, "executeAction: actionName=$actionName, actionArgs=$actionArgs")
        // When parsing yields null, a toast is shown and nothing is changed or counted.
        val args = JsonUtils.fromJson(actionArgs, UpdateScheduleArgs::class.java)
        if (args == null) {
            ToastUtils.show(activity, "更新课表失败，数据解析异常")
            return
        }
        // A blank scheduleTid skips the action silently: no toast and no count.
        if (args.scheduleTid.isBlank()) {
            return
        }

        // Names are matched exactly; any other name shows a toast and changes nothing.
        when (actionName) {
            "deleteCourse" -> {
                deleteCourse(activity = activity, args = args)
            }

            "moveCourse" -> {
                moveCourse(activity = activity, args = args)
            }

            "addCourse" -> {
                insertSingleCourse(activity = activity, args = args)
            }

            else -> {
                ToastUtils.show(activity, "更新课表失败，指令异常")
            }
        }
    }

    private suspend fun deleteCourse(activity: FragmentActivity, args: UpdateScheduleArgs) {
        // Without a locate the delete is skipped silently.
        val locateCourse = args.locate ?: return
        LogUtils.d(TAG, "deleteCourse: locate=$locateCourse")
        try {
            // The weeks are taken out of every matched detail of the shown table; a course left
            // without details goes with them.
            val deleted = withContext(Dispatchers.IO) {
                deleteCourseApplied(activity, this@UpdateScheduleAction, locateCourse)
            }
            // Only a true result counts. Exceptions are printed and swallowed, so the caller's
            // sequence of actions continues.
            if (deleted) {
                successCount += 1
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    private suspend fun moveCourse(activity: FragmentActivity, args: UpdateScheduleArgs) {
        val locateCourse = args.locate ?: return
        val targetCourse = args.target ?: run {
            ToastUtils.show(activity, "更新课表失败，参数异常")
            return
        }

        // The move goes ahead when at least one of the two names is non-blank after trimming.
        if (targetCourse.courseName.trim().isEmpty() && locateCourse.courseName.trim().isEmpty()) {
            ToastUtils.show(activity, "更新课表失败，课程名称为空")
            return
        }

        LogUtils.d(TAG, "moveCourse: locate=$locateCourse, target=$targetCourse")
        try {
            val moved = withContext(Dispatchers.IO) {
                moveCourseApplied(activity, this@UpdateScheduleAction, locateCourse, targetCourse)
            }
            if (moved) {
                successCount += 1
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    private suspend fun insertSingleCourse(activity: FragmentActivity, args: UpdateScheduleArgs) {
        val payload = args.target ?: run {
            ToastUtils.show(activity, "更新课表失败，参数异常")
            return
        }

        if (payload.courseName.trim().isEmpty()) {
            ToastUtils.show(activity, "更新课表失败，课程名称为空")
            return
        }

        // Invalid payloads return silently: day must be 1..7, step at least 1, startWeek at least
        // 1, and startWeek no later than endWeek (start 3, end 2 is rejected).
        if (payload.day !in 1..7) {
            return
        }
        if (payload.step <= 0) {
            return
        }
        if (payload.startWeek <= 0 || payload.endWeek < 0 || payload.startWeek > payload.endWeek) {
            return
        }

        LogUtils.d(TAG, "insertSingleCourse: payload=$payload")
        try {
            withContext(Dispatchers.IO) {
                // The name is stored trimmed, so " Math " is inserted as "Math".
                insertSingleCourseInner(activity, payload.copy(courseName = payload.courseName.trim()))
            }
            // Counted whenever the insert did not throw.
            successCount += 1
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    internal suspend fun notifyScheduleChanged(activity: FragmentActivity) {
        // The table shown is read from preferences and defaults to id 1 when none is stored.
        val tableId = SpUtils.getSp(activity).getInt("show_table_id", 1)
        val viewModel = activity.viewModels<ScheduleViewModel>().value
        val table = viewModel.getTableById(tableId)
        withContext(Dispatchers.Main) {
            // The view model is refreshed on Main; the activity redraw that follows runs on the
            // caller's dispatcher.
            viewModel.refresh()
        }
        (activity as? ScheduleActivity)?.refreshTable(table.id)
    }

    internal fun rangeWeeks(startWeek: Int, endWeek: Int): Set<Int> {
        // The bounds are ordered first, so rangeWeeks(5, 3) and rangeWeeks(3, 5) both give {3, 4,
        // 5}.
        val start = minOf(startWeek, endWeek)
        val end = maxOf(startWeek, endWeek)
        return (start..end).toSet()
    }

    internal fun mergeCourseDetail(origin: CourseDetailBean, locate: LocateCourse): CourseDetailBean {
        // An explicit step wins. Otherwise the node span is used (startNode 3, endNode 4 gives 2).
        // Otherwise the origin's step is kept.
        val resolvedStep = when {
            locate.step > 0 -> locate.step
            locate.endNode >= locate.startNode && locate.endNode > 0 -> locate.endNode - locate.startNode + 1
            else -> origin.step
        }
        // Day, start node and week range always come from locate. Null teacher or room and empty
        // times keep the origin's values, and ownTime is true only for flag 1.
        return origin.copy(
            day = locate.day,
            startNode = locate.startNode,
            step = resolvedStep,
            startWeek = locate.startWeek,
            endWeek = locate.endWeek,
            teacher = locate.teacher ?: origin.teacher,
            room = locate.room ?: origin.room,
            ownTime = locate.ownTime == 1,
            startTime = locate.startTime.ifEmpty { origin.startTime },
            endTime = locate.endTime.ifEmpty { origin.endTime }
        )
    }

    /**
     * Removes the given weeks from a detail; the remaining weeks are stored again as new segments.
     * Returns false when none of the given weeks belonged to the detail.
     */
    internal suspend fun deleteWeeksFromDetail(
        dao: CourseDao,
        origin: CourseDetailBean,
        weeksToRemove: Set<Int>
    ): Boolean {
        // Example: a type 0 detail for weeks 1–6 minus {3} leaves {1, 2, 4, 5, 6}.
        val originalWeeks = expandWeeks(origin)
        val remaining = originalWeeks - weeksToRemove
        // If no removed week overlaps the detail, it returns false and the database is left
        // untouched.
        if (remaining.size == originalWeeks.size) {
            return false
        }
        // The original row is deleted first; when nothing remains, the detail is simply gone and
        // this still counts as a removal.
        dao.deleteCourseDetail(origin)
        if (remaining.isEmpty()) {
            return true
        }
        // The remaining weeks, sorted, are grouped by toWeekBeans. Each group is inserted as a
        // copy of the origin that differs only in start, end and type.
        val segments = WeekTextFormatter.toWeekBeans(remaining.sorted().toMutableList())
        segments.forEach { segment ->
            dao.insertCourseDetail(
                origin.copy(
                    startWeek = segment.start,
                    endWeek = segment.end,
                    type = segment.type
                )
            )
        }
        return true
    }

    // type 0: every week, 1: odd weeks, 2: even weeks
    private fun expandWeeks(detail: CourseDetailBean): Set<Int> {
        // An inverted range has no weeks.
        if (detail.startWeek > detail.endWeek) {
            return emptySet()
        }
        return when (detail.type) {
            0 -> (detail.startWeek..detail.endWeek).toSet()
            else -> {
                var start = detail.startWeek
                // The start moves to the first week of the right parity. For odd type 1 with weeks
                // 2–7, the start becomes 3, giving {3, 5, 7}. For even type 2 with weeks 1–1, the
                // start becomes 2, which is past the end, so the result is empty. Any other
                // non-zero type takes every second week from startWeek unshifted.
                if (start % 2 == 1 && detail.type == 2 || start % 2 == 0 && detail.type == 1) {
                    start += 1
                }
                if (start > detail.endWeek) {
                    return emptySet()
                }
                (start..detail.endWeek step 2).toSet()
            }
        }
    }

    internal suspend fun fetchMatchedDetails(
        dao: CourseDao,
        tableId: Int,
        locate: LocateCourse,
        ignoreWeek: Boolean = false
    ): List<CourseDetailBean> {
        val allDetails = dao.getDetailList(tableId)
        if (allDetails.isEmpty()) {
            return emptyList()
        }
        // Bases are keyed by their id and looked up with detail.id, so a detail's id names the
        // course base it belongs to.
        val baseMap = dao.getCourseBaseList(tableId).associateBy { it.id }
        val locateOwnTime = locate.ownTime == 1

        // Day, start node, ownTime and, unless ignoreWeek, the exact week range must match. The
        // other locate fields narrow the match only when they are set, since empty or zero values
        // act as wildcards.
        return allDetails.filter { detail ->
            if (detail.day != locate.day) return@filter false
            if (detail.startNode != locate.startNode) return@filter false
            if (!ignoreWeek && (detail.startWeek != locate.startWeek || detail.endWeek != locate.endWeek)) {
                return@filter false
            }
            if (detail.ownTime != locateOwnTime) return@filter false

            // Own-time details are matched by clock times, the others by step and end node.
            if (locateOwnTime) {
                if (locate.startTime.isNotEmpty() && detail.startTime != locate.startTime) return@filter false
                if (locate.endTime.isNotEmpty() && detail.endTime != locate.endTime) return@filter false
            } else {
                if (locate.step > 0 && detail.step != locate.step) return@filter false
                // Example: endNode 4 matches a detail with startNode 3 and step 2, because 3 + 2 -
                // 1 = 4.
                if (locate.endNode > 0 && detail.startNode + detail.step - 1 != locate.endNode) return@filter false
            }

            if (locate.teacher.isNotEmpty() && detail.teacher != locate.teacher) return@filter false
            if (locate.room.isNotEmpty() && detail.room != locate.room) return@filter false

            if (locate.courseName.isNotEmpty()) {
                // A detail whose base is not found never matches a named locate.
                val baseName = baseMap[detail.id]?.courseName
                return@filter baseName == locate.courseName
            }
            true
        }
    }

    internal suspend fun resolveCourseBaseForTarget(
        activity: FragmentActivity,
        dao: CourseDao,
        tableId: Int,
        targetCourse: LocateCourse,
        locateCourse: LocateCourse
    ): CourseBaseBean {
        // The trimmed target name is preferred; otherwise the locate's name is used as given.
        var preferredName = targetCourse.courseName.trim()
        if (preferredName.isEmpty()) {
            preferredName = locateCourse.courseName
        }
        if (preferredName.isNotEmpty()) {
            // An existing base in the same table with exactly this name is reused, so no duplicate
            // course is created.
            val existing = dao.getCourseBaseList(tableId).firstOrNull { it.courseName == preferredName }
            if (existing != null) {
                return existing
            }
        }

        // The new id is one past the table's highest course id, or 1 for an empty table. For
        // example, a max of 10 gives id 11 and color index 11 % 9 = 2. An empty name still
        // produces a new base.
        val startId = (dao.getMaxCourseId(tableId) ?: 0) + 1
        val newId = startId
        val colorIndex = newId % 9
        val newBase = CourseBaseBean(
            id = newId,
            courseName = preferredName,
            color = "#" + Integer.toHexString(ViewUtils.getPresetColor(activity.application, colorIndex)),
            tableId = tableId
        )
        dao.insertCourseBase(newBase)
        return newBase
    }

    companion object {
        private const val TAG = "UpdateScheduleAction"

        /**
         * Shared by every instance for the whole process; the type 2 restore reads it by session
         * id.
         */
        var lastScheduleDataMap: MutableMap<String, String> = mutableMapOf()
    }
}
