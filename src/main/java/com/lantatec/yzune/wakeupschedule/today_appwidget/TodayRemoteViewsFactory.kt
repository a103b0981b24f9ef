package com.lantatec.yzune.wakeupschedule.today_appwidget

import android.content.Context
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import kotlinx.coroutines.runBlocking

/**
 * The rows of a list widget: the courses of the day [dayOffset] days from today, one row each;
 * [compact] rows leave out the room.
 */
class TodayRemoteViewsFactory(
    private val context: Context,
    private val dayOffset: Int = 0,
    private val compact: Boolean = false,
) : RemoteViewsService.RemoteViewsFactory {
    /**
     * Replaced whole on each reload; getCount and getViewAt read the latest list.
     */
    private var courses: List<TodayCourseAppWidget.DayCourse> = emptyList()

    override fun onCreate() {}

    // Runs on a binder thread, where waiting for the database is allowed.
    override fun onDataSetChanged() {
        courses = runBlocking { TodayCourseAppWidget.loadDay(context, dayOffset) }
    }

    override fun onDestroy() {
        courses = emptyList()
    }

    override fun getCount(): Int = courses.size

    override fun getViewAt(position: Int): RemoteViews =
        TodayCourseAppWidget.itemViews(context, courses[position], compact)

    override fun getLoadingView(): RemoteViews? = null

    override fun getViewTypeCount(): Int = 1

    /**
     * Ids are positions, not stable ones, because each reload rebuilds the whole list of rows.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun hasStableIds(): Boolean = false
}
