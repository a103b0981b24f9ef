/*
 * Inserts the start command's example week, three courses on days 1, 3 and 5 of table 1, through
 * the app's course DAO.
 */
package com.lantatec.yzune.wakeupschedule

import android.content.Context
import com.lantatec.yzune.wakeupschedule.bean.CourseBaseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseDetailBean
import kotlinx.coroutines.runBlocking

/** The start command's example week: a few courses stored through the app's own course DAO. */
object StartCourses {
    @JvmStatic
    fun insert(context: Context) = runBlocking {
        val dao = AppDatabase.getDatabase(context).courseDao()
        dao.insertCourse(CourseBaseBean(1, "高等数学", "#ff8a65", 1), listOf(CourseDetailBean(1, 1, "A101", "李", 1, 2, 1, 16, 0, 1)))
        dao.insertCourse(CourseBaseBean(2, "大学英语", "#4db6ac", 1), listOf(CourseDetailBean(2, 3, "B202", "王", 3, 2, 1, 16, 0, 1)))
        dao.insertCourse(CourseBaseBean(3, "线性代数", "#9575cd", 1), listOf(CourseDetailBean(3, 5, "C303", "赵", 5, 2, 1, 16, 0, 1)))
    }
}
