/*
 * Subclasses name a TodayAppWidgetType. onUpdate records each widget id in the database and builds
 * its views inside goAsync, then pushes them on the main thread. WITH_NEXT_DAY and CLASSIC are
 * drawn directly, with one item view added per course. Every other type uses a remote list adapter
 * backed by TodayModernService. The companion's loadDay, dayTitle and itemViews are public so the
 * list side can build its rows the same way.
 */
package com.lantatec.yzune.wakeupschedule.today_appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RemoteViews
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.bean.AppWidgetBean
import com.lantatec.yzune.wakeupschedule.bean.CourseBean
import com.lantatec.yzune.wakeupschedule.bean.TableConfig
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleViewModel
import com.lantatec.yzune.wakeupschedule.utils.ScheduleUtils
import com.lantatec.yzune.wakeupschedule.utils.SpUtils
import com.lantatec.yzune.wakeupschedule.utils.goAsync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate

/**
 * A home-screen widget of the day's courses of the shown table. The two-day style draws today's and
 * tomorrow's courses into its RemoteViews; the list styles fill their list through
 * [TodayModernService] and [TodayRemoteViewsFactory]. Each placed widget is recorded as an [AppWidgetBean].
 */
abstract class TodayCourseAppWidget : AppWidgetProvider() {

    /**
     * Its ordinal is what goes into AppWidgetBean, so reordering the enum changes which type a
     * stored row names.
     */
    abstract fun getAppWidgetType(): TodayAppWidgetType

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val type = getAppWidgetType()
        goAsync {
            val dao = AppDatabase.getDatabase(context).appWidgetDao()
            for (id in appWidgetIds) {
                // Runs on every update for each id, with baseType 0 and an empty last field.
                dao.insertAppWidget(AppWidgetBean(id, BASE_TYPE_TODAY, type.ordinal, ""))
                val views = if (type.isList()) listViews(context, type) else dayViews(context, type)
                // handed to the widget host from the main thread, where a list binds its adapter
                withContext(Dispatchers.Main) {
                    appWidgetManager.updateAppWidget(id, views)
                    // List widgets also need notifyAppWidgetViewDataChanged so their rows are
                    // reloaded. The direct styles already carry their rows in the views.
                    if (type.isList()) appWidgetManager.notifyAppWidgetViewDataChanged(id, R.id.lv_course)
                }
            }
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        goAsync {
            val dao = AppDatabase.getDatabase(context).appWidgetDao()
            // Removes the stored row of each deleted widget.
            appWidgetIds.forEach { dao.deleteAppWidget(it) }
        }
    }

    private fun listViews(context: Context, type: TodayAppWidgetType): RemoteViews {
        // The compact flag reaches the list rows only through the service's data URI.
        val compact = type == TodayAppWidgetType.MODERN_COMPACT || type == TodayAppWidgetType.MODERN_COMPACT_MIUI
        val views = RemoteViews(context.packageName, R.layout.today_course_app_widget_list)
        views.setTextViewText(R.id.tv_date, dayTitle(context, 0))
        // "flag,number" as TodayModernService reads it: the compact flag and the day offset
        val service = Intent(context, TodayModernService::class.java)
            .setData(Uri.fromParts("today", "${if (compact) 1 else 0},0", null))
        views.setRemoteAdapter(R.id.lv_course, service)
        // The host shows tv_empty whenever the adapter reports no rows.
        views.setEmptyView(R.id.lv_course, R.id.tv_empty)
        // Request code 0 with FLAG_IMMUTABLE, so all these widgets share one intent that opens
        // ScheduleActivity.
        views.setOnClickPendingIntent(R.id.widget_root, openApp(context))
        return views
    }

    private suspend fun dayViews(context: Context, type: TodayAppWidgetType): RemoteViews {
        val views = RemoteViews(context.packageName, R.layout.today_course_app_widget_1)
        fillDay(context, views, 0, R.id.tv_date, R.id.ll_today, R.id.tv_empty)
        val withNext = type == TodayAppWidgetType.WITH_NEXT_DAY
        views.setViewVisibility(R.id.ll_next_day_section, if (withNext) View.VISIBLE else View.GONE)
        // Today's section is always filled. For CLASSIC the next-day section is hidden and never
        // filled.
        if (withNext) fillDay(context, views, 1, R.id.tv_next_date, R.id.ll_next_day, R.id.tv_next_empty)
        views.setOnClickPendingIntent(R.id.widget_root, openApp(context))
        return views
    }

    private suspend fun fillDay(context: Context, views: RemoteViews, offset: Int, titleId: Int, listId: Int, emptyId: Int) {
        val courses = loadDay(context, offset)
        views.setTextViewText(titleId, dayTitle(context, offset))
        // Cleared first so the list holds only the loaded courses.
        views.removeAllViews(listId)
        courses.forEach { views.addView(listId, itemViews(context, it, false)) }
        views.setViewVisibility(emptyId, if (courses.isEmpty()) View.VISIBLE else View.GONE)
        // The empty text depends on the offset: 0 uses today's text, and any other offset uses
        // tomorrow's.
        views.setTextViewText(emptyId, context.getString(if (offset == 0) R.string.widget_no_course_today else R.string.widget_no_course_tomorrow))
    }

    private fun openApp(context: Context): PendingIntent = PendingIntent.getActivity(
        context, 0, Intent(context, ScheduleActivity::class.java), PendingIntent.FLAG_IMMUTABLE
    )

    /**
     * Only WITH_NEXT_DAY and CLASSIC are drawn directly; every other type, including any added
     * later, uses the list.
     */
    private fun TodayAppWidgetType.isList() = this != TodayAppWidgetType.WITH_NEXT_DAY && this != TodayAppWidgetType.CLASSIC

    /** One course of a day with the clock times of its periods. */
    data class DayCourse(val course: CourseBean, val startTime: String, val endTime: String)

    companion object {
        /** [AppWidgetBean.baseType] of the day's-courses widgets. */
        const val BASE_TYPE_TODAY = 0

        /** The courses of the shown table on the day [offset] days from today, by first period. */
        suspend fun loadDay(context: Context, offset: Int): List<DayCourse> {
            val db = AppDatabase.getDatabase(context)
            // The preference id (default 1) is passed through getCurrentTableId, and its answer is
            // the table used. A missing table gives an empty day.
            val tableId = db.tableDao().getCurrentTableId(SpUtils.getSp(context).getInt(ScheduleViewModel.SHOW_TABLE_ID, 1))
            val table = db.tableDao().getTableById(tableId) ?: return emptyList()
            // An empty startDate on the table falls back to the one in TableConfig for that id.
            val startDate = table.startDate.ifEmpty { TableConfig(context, tableId).startDate }
            val date = LocalDate.now().plusDays(offset.toLong())
            val week = ScheduleUtils.getWeek(startDate, date)
            val times = db.timeDetailDao().getTimeList(table.timeTable).associateBy { it.node }
            // dayOfWeek.value runs from 1 for Monday to 7 for Sunday and is compared with
            // course.day. inWeek then checks the week number counted from the start date.
            return db.courseDao().getCourseByTable(tableId)
                .filter { it.day == date.dayOfWeek.value && it.inWeek(week) }
                .sortedBy { it.startNode }
                .map {
                    // Courses with their own time keep it. Others take the start of startNode and
                    // the end of startNode + step - 1, so startNode 3 with step 2 runs from the
                    // start of period 3 to the end of period 4. A period missing from the time
                    // table gives an empty string.
                    if (it.ownTime) DayCourse(it, it.startTime, it.endTime)
                    else DayCourse(it, times[it.startNode]?.startTime.orEmpty(), times[it.startNode + it.step - 1]?.endTime.orEmpty())
                }
        }

        /** "12月12日 周六" for the day [offset] days from today. */
        fun dayTitle(context: Context, offset: Int): String {
            val date = LocalDate.now().plusDays(offset.toLong())
            return context.getString(R.string.widget_day_title, date.monthValue, date.dayOfMonth,
                ScheduleUtils.getWeekText(context, date.dayOfWeek.value))
        }

        fun itemViews(context: Context, item: DayCourse, compact: Boolean): RemoteViews {
            val views = RemoteViews(context.packageName, R.layout.today_course_app_widget_item)
            views.setTextViewText(R.id.tv_course_name, item.course.courseName)
            views.setTextViewText(R.id.tv_time, "${item.startTime}-${item.endTime}")
            views.setTextViewText(R.id.tv_room, item.course.room.orEmpty())
            // The room is hidden in compact rows and when it is empty, but its text is set either
            // way.
            views.setViewVisibility(R.id.tv_room, if (compact || item.course.room.isNullOrEmpty()) View.GONE else View.VISIBLE)
            return views
        }
    }
}
