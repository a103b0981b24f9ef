/*
 * Reads the timetable currently shown, turns each course's runs of consecutive teaching weeks into
 * reminder plan items, and submits them as one plan through a feedback client. doWork first waits
 * for the client's callback registration to deliver a value. It then reads the reminder lead time
 * and hands off to buildAndSubmitPlan, which queries the database and calls buildPlanItem once per
 * run. Each item carries a DynamicIslandEnvelope serialized with Gson as its extra. The client's
 * callback calls are wrapped with suspendCancellableCoroutine so they can be awaited in sequence.
 */
package com.lantatec.yzune.wakeupschedule.utils

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.bean.CourseBean
import com.lantatec.yzune.wakeupschedule.bean.TableBean
import com.lantatec.yzune.wakeupschedule.bean.TableConfig
import com.lantatec.yzune.wakeupschedule.chooser.utils.LogUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import plan.ReminderPlan
import island.DynamicIslandService
import feedback.FeedbackClient
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

class HonorDynamicIslandNotificationWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {
    /**
     * 课程提醒卡片的数据，序列化为 JSON 后作为计划项的附加内容
     */
    data class DynamicIslandEnvelope(
        val version: String = "1.0",
        val businessType: String = "lesson_remind",
        val orderNo: String,
        val layout: String = "plan_normal",
        val startTime: Long,
        val countdownTargetTime: String,
        val businessStatus: String = "ABOUT_TO_START",
        val homePage: HomePageBody,
        val notificationText: String,
        val capsuleText: String,
        val aodText: String,
        val color: String,
    )

    /**
     * buildPlanItem fills url with the app's own deep link, so the default empty url is never used
     * there.
     */
    data class HomePageBody(
        val packageName: String,
        val url: String = ""
    )

    /**
     * In buildPlanItem, content is the class time range followed directly by the room, with no
     * separator between them.
     */
    data class NotificationTextBody(
        val content: String,
        val buttonText: String,
        val title: String,
        val subContent: String,
        val iconUrl: String = "",
        val illustrationUrl: String = ""
    )

    data class CapsuleTextBody(
        val content: String,
        val businessName: String = ""
    )

    data class AodTextBody(
        val aodIconUrl: String = ""
    )

    data class ColorBody(
        val templateColor: String = "8"
    )

    /**
     * registerFeedbackCallback suspends until the client calls back once, and its returned code is
     * discarded. The result code of submitPlan is only passed to reportResultCode, so the worker
     * returns success whatever the service answers.
     */
    override suspend fun doWork(): Result {
        val client = DynamicIslandService.getInstance(applicationContext).getFeedbackClient()
        registerFeedbackCallback(client)

        /**
         * Defaults to 20 minutes when unset; zero or negative stored values are replaced with 15
         * in buildAndSubmitPlan.
         */
        val reminderMin = applicationContext.getPrefs().getInt("reminder_min", 20)
        buildAndSubmitPlan(client, reminderMin)
        return Result.success()
    }

    private suspend fun buildAndSubmitPlan(client: FeedbackClient, reminderMin: Int) {
        val min = if (reminderMin > 0) reminderMin else 15

        val plan = ReminderPlan()
        plan.setAppId("YOUR_APP_ID") // 应用 id
        plan.setTimestamp(System.currentTimeMillis())
        val appDb = AppDatabase.getDatabase(applicationContext)
        val courseDao = appDb.courseDao()
        val tableDao = appDb.tableDao()
        val timeDetailDao = appDb.timeDetailDao()

        // When the table row is missing, a TableBean built from the id alone supplies the time
        // table id.
        val tableId = applicationContext.getPrefs().getInt("show_table_id", 1)
        val tableConfig = TableConfig(applicationContext, tableId)
        // Single-digit months and days parse without zero padding; a stored date in any other
        // shape makes parse throw and fails the worker.
        val startDate = LocalDate.parse(tableConfig.startDate, DateTimeFormatter.ofPattern("yyyy-M-d"))
        val timeTableId = (tableDao.getTableById(tableId) ?: TableBean(tableId)).timeTable

        val timeDetails = timeDetailDao.getTimeList(timeTableId)
        val courses = courseDao.getCourseByTable(tableId)

        // 开始时间
        val startTimeDetail = mutableListOf<ReminderPlan.TimeOfDay>()
        // 结束时间
        val endTimeDetail = mutableListOf<ReminderPlan.TimeOfDay>()
        // Index k of both lists holds node k+1, which is why buildPlanItem subtracts one from
        // startNode.
        timeDetails.forEach {
            startTimeDetail.add(parseTime(it.startTime))
            endTimeDetail.add(parseTime(it.endTime))
        }
        val gson = Gson()

        val items = mutableListOf<ReminderPlan.PlanItem>()
        // Each maximal run of consecutive weeks becomes one item. For weeks 1–3 and 5, i=1 gives
        // j=3 and item (1,3); i then moves past 3, week 4 is skipped, and i=5 gives item (5,5).
        courses.forEach {
            var i = 1
            while (i <= tableConfig.maxWeek) {
                if (it.inWeek(i)) {
                    // 找出从第 i 周起连续上课的最后一周
                    var j = i
                    while (it.inWeek(j)) {
                        j++
                    }
                    j -= 1
                    items.add(
                        buildPlanItem(startTimeDetail, endTimeDetail, it, i, j, startDate, min, gson)
                    )
                    // Setting i to the run's last week, followed by i++, resumes the scan just
                    // after the run.
                    i = j
                }
                i++
            }
        }
        plan.setItems(items)
        val result = submitPlan(client, plan)
        reportResultCode(result)
    }

    private fun buildPlanItem(
        startTimeDetail: MutableList<ReminderPlan.TimeOfDay>,
        endTimeDetail: MutableList<ReminderPlan.TimeOfDay>,
        course: CourseBean,
        fromWeek: Int,
        toWeek: Int,
        startDate: LocalDate,
        reminderMin: Int,
        gson: Gson
    ): ReminderPlan.PlanItem {
        val planItem = ReminderPlan.PlanItem()
        // The offset is days from the term start date to the course weekday, wrapped into 0..6.
        // For example, with the term starting on a Monday (1), a course on day 3 and weeks 1–3,
        // the alarm offset is 0+2=2 and the display offset is 21+2=23. A course on day 1 with a
        // start on day 3 gets -2+7=5.
        val days2First2Display = 7 * toWeek + (course.day - startDate.dayOfWeek.value).let {
            if (it < 0) it + 7 else it
        }
        val days2First2Alarm = 7 * (fromWeek - 1) + (course.day - startDate.dayOfWeek.value).let {
            if (it < 0) it + 7 else it
        }
        val startDate1 = startDate.plusDays(days2First2Alarm.toLong())
        // Custom-timed courses use their own strings; otherwise the end comes from the last node
        // of the span. For startNode 3 and step 2, the end index is 3, which is node 4.
        val startTime =
            if (course.ownTime) parseTime(course.startTime) else copyTimeOfDay(startTimeDetail[course.startNode - 1])
        val endTime =
            if (course.ownTime) parseTime(course.endTime) else copyTimeOfDay(endTimeDetail[course.startNode + course.step - 2])

        val startDateTime = startDate1.atStartOfDay(ZoneId.systemDefault())
            .plusHours(startTime.getHour().toLong())
            .plusMinutes(startTime.getMinute().toLong())
        planItem.setName(course.courseName)
        planItem.setStartDate(
            startDate.plusDays(days2First2Alarm.toLong())
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        )
        planItem.setEndDate(
            startDate.plusDays(days2First2Display.toLong())
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        )
        // Days takes the course weekday in the same numbering that is compared with
        // dayOfWeek.value above.
        planItem.setType(2)
        planItem.setDays(listOf(course.day))
        planItem.setRemindTime(advanceTime(startTime, reminderMin))
        planItem.setStartTime(copyTimeOfDay(startTime))
        // The id plus the first alarm date gives each run its own order number, because runs of
        // one course start on different dates.
        val orderNo = "${course.id}_${startDate1.format(DateTimeFormatter.ofPattern("yyyyMMdd"))}"
        val iconUrl =
            "https://cdn.example/attachfile/icon_256_256.png"
        val extraContent =
            gson.toJson(
                NotificationTextBody(
                    content = "${formatTime(startTime)}-${formatTime(endTime)}${course.room}",
                    buttonText = "关闭提醒",
                    title = course.courseName,
                    subContent = "上课",
                    iconUrl = iconUrl,
                    illustrationUrl = iconUrl
                )
            )
        val capsuleText =
            gson.toJson(
                CapsuleTextBody(content = "准备上课", businessName = "准备上课")
            )
        val aodIconUrl =
            "https://cdn.example/attachfile/aod_icon_216_216.png"
        val aodText = gson.toJson(
            AodTextBody(aodIconUrl)
        )
        val color = gson.toJson(
            ColorBody("8")
        )
        // The lead time is given in seconds as text; for example, 20 minutes gives "1200".
        val countdownTargetTime = "${reminderMin * 60}"
        val homePage = HomePageBody(packageName = applicationContext.packageName, url = "wakeupschedule://main/")
        val extra = DynamicIslandEnvelope(
            orderNo = orderNo,
            startTime = startDateTime.toInstant().toEpochMilli(),
            countdownTargetTime = countdownTargetTime,
            homePage = homePage,
            notificationText = extraContent,
            capsuleText = capsuleText,
            aodText = aodText,
            color = color
        )
        LogUtils.debug("HonorDynamicIslandNotificationWorker", "$extra")
        planItem.setExtra(gson.toJson(extra))
        return planItem
    }

    /**
     * Subtracts the lead time with a borrow from the hour and wraps past midnight without changing
     * the day. For example, 08:10 minus 20 gives 07:50, and 00:10 minus 20 gives 23:50.
     */
    private fun advanceTime(origin: ReminderPlan.TimeOfDay, reminderMin: Int): ReminderPlan.TimeOfDay {
        var hour = origin.getHour()
        var min = origin.getMinute()
        min -= reminderMin
        while (min < 0) {
            hour--
            min += 60
        }
        if (hour < 0)
            hour += 24
        val result = ReminderPlan.TimeOfDay().apply {
            setHour(hour)
            setMinute(min)
        }
        return result
    }

    private suspend fun reportMessage(message: String) {
    }

    /**
     * Maps the service's result code to a message; 0 means success, and any unlisted code falls
     * into the last branch.
     */
    private suspend fun reportResultCode(code: Int) {
        when (code) {
            10001 -> reportMessage("未授权") // 未授权 10001
            10002 -> reportMessage("接口流控，短时间内调用次数太频繁") // 接口流控，短时间内调用次数太频繁 10002
            10003 -> reportMessage("参数校验不通过") // 参数校验不通过 10003
            10004 -> reportMessage("服务内部异常") // 服务内部异常 10004
            0 -> reportMessage("成功") // 成功 0
            else -> reportMessage("其他错误")
        }
    }

    /**
     * Returns a fresh instance so that plan items never share the mutable TimeOfDay objects held
     * in the node lists.
     */
    private fun copyTimeOfDay(other: ReminderPlan.TimeOfDay): ReminderPlan.TimeOfDay {
        val planItem = ReminderPlan.TimeOfDay()
        planItem.setHour(other.getHour())
        planItem.setMinute(other.getMinute())
        return planItem
    }

    /**
     * Resumes with the code passed to the client's callback. The handler given to resume runs only
     * if the coroutine was already cancelled, and here it does nothing.
     */
    private suspend fun submitPlan(client: FeedbackClient, plan: ReminderPlan) =
        suspendCancellableCoroutine<Int> { continuation ->
            client.submitPlan(plan) {
                continuation.resume(
                    it,
                    PlanSubmitIgnoreErrorHandler
                )
            }
        }

    private object PlanSubmitIgnoreErrorHandler : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {}
    }

    /**
     * Same bridge as submitPlan, applied to callback registration.
     */
    private suspend fun registerFeedbackCallback(client: FeedbackClient) =
        suspendCancellableCoroutine<Int> { continuation ->
            client.registerCallback {
                continuation.resume(
                    it,
                    FeedbackIgnoreErrorHandler
                )
            }
        }

    private object FeedbackIgnoreErrorHandler : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {}
    }

    /**
     * Splits "H:mm" on the colon and trims each part, so " 8:05" becomes 8 and 5. Text without a
     * colon or with non-numeric parts throws, and any parts after the minute are ignored.
     */
    private fun parseTime(time: String): ReminderPlan.TimeOfDay {
        val i = time.split(":").map { it.trim().toInt() }
        return ReminderPlan.TimeOfDay().apply {
            setHour(i[0])
            setMinute(i[1])
        }
    }

    /**
     * Zero-pads both fields, so 8 and 5 become "08:05".
     */
    private fun formatTime(time: ReminderPlan.TimeOfDay): String {
        return "%02d:%02d".format(time.getHour(), time.getMinute())
    }
}
