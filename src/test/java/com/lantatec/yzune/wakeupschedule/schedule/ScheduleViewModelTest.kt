/*
 * Tests ScheduleViewModel directly on the application context. Rows go in through its courseDao,
 * loadSchedule fills courseList, and each edit is checked by reading the DAO back. The database is
 * reset around each test. Deleting one week from a slot must split its week range in two and drop
 * any part left without a week of the slot's odd/even type. A collision must match week, day and
 * period together.
 */
package com.lantatec.yzune.wakeupschedule.schedule

import androidx.test.core.app.ApplicationProvider
import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.TestDatabase
import com.lantatec.yzune.wakeupschedule.bean.CourseBaseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseDetailBean
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScheduleViewModelTest {
    /**
     * lazy defers building the view model until the test body first uses it, which is after setUp
     * has reset the database.
     */
    private val viewModel by lazy { ScheduleViewModel(ApplicationProvider.getApplicationContext<BaseApplication>()) }

    @Before
    fun setUp() = TestDatabase.reset()

    @After
    fun tearDown() = TestDatabase.reset()

    @Test
    fun deletingOneWeekSplitsTheSlotAndDropsEmptyParts() = runBlocking {
        viewModel.courseDao.insertCourse(CourseBaseBean(1, "化学", "#81c784", 1),
            listOf(CourseDetailBean(1, 5, "F2", "周", 1, 2, 1, 9, 1, 1)))
        // courseList is read only after loadSchedule, and the test loads again after each edit
        // before picking a course from the list.
        viewModel.loadSchedule()
        val course = viewModel.courseList.single()

        // odd weeks 1..9 without week 5: 1..4 and 6..9
        viewModel.deleteCourseInWeek(course, 5)
        assertEquals(listOf(1 to 4, 6 to 9), viewModel.courseDao.getDetailList(1).map { it.startWeek to it.endWeek }.sortedBy { it.first })

        // a part left without a week of its type goes, and with the last part the course
        viewModel.loadSchedule()
        val second = viewModel.courseList.single { it.startWeek == 6 }
        // Odd weeks 6..9 without week 7 would split into 6..6 and 8..9; 6..6 holds no odd week and
        // goes, so only 8..9 stays beside 1..4.
        viewModel.deleteCourseInWeek(second, 7)
        assertEquals(listOf(1 to 4, 8 to 9), viewModel.courseDao.getDetailList(1).map { it.startWeek to it.endWeek }.sortedBy { it.first })
        viewModel.loadSchedule()
        viewModel.courseList.forEach { viewModel.deleteCourseById(it.id, it.tableId) }
        assertTrue(viewModel.courseDao.getCourseBaseList(1).isEmpty())
    }

    @Test
    fun collisionsAreTheCoursesOfThatWeekDayAndPeriod() = runBlocking {
        viewModel.courseDao.insertCourse(CourseBaseBean(1, "体育", "#e57373", 1),
            listOf(CourseDetailBean(1, 2, "", "", 3, 2, 2, 8, 2, 1)))
        viewModel.loadSchedule()
        // The arguments run week, day, first period and last period, as the cases show. The course
        // sits on day 2, periods 3-4, weeks 2..8 of type 2. Week 4, day 2, period 4 hits it, while
        // week 3, period 5 and day 3 each miss.
        assertEquals("体育", viewModel.getCollisionCourses(4, 2, 4, 4).single().courseName)
        assertTrue(viewModel.getCollisionCourses(3, 2, 4, 4).isEmpty())
        assertTrue(viewModel.getCollisionCourses(4, 2, 5, 5).isEmpty())
        assertTrue(viewModel.getCollisionCourses(4, 3, 3, 3).isEmpty())
    }
}
