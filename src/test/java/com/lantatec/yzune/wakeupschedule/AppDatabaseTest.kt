/*
 * Tests the app database directly through its DAOs: the default table and its period times, then a
 * course's slots, notes and deletion. TestDatabase.reset runs before and after each test, so every
 * test starts from a newly created database.
 */
package com.lantatec.yzune.wakeupschedule

import androidx.test.core.app.ApplicationProvider
import com.lantatec.yzune.wakeupschedule.bean.CourseBaseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseDetailBean
import com.lantatec.yzune.wakeupschedule.bean.TableConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private val context = ApplicationProvider.getApplicationContext<BaseApplication>()
    private val db by lazy { AppDatabase.getDatabase(context) }

    @Before
    fun setUp() = TestDatabase.reset()

    @After
    fun tearDown() = TestDatabase.reset()

    @Test
    fun newDatabaseHoldsTheDefaultTableWithItsPeriodTimes() = runBlocking {
        val table = db.tableDao().getTableById(1)!!
        assertEquals(TableConfig(context, 1).startDate, table.startDate)
        val times = db.timeDetailDao().getTimeList(table.timeTable)
        // The first period runs 08:00 to 08:45 and the next starts at 08:55, a 10-minute gap.
        assertEquals("08:00", times[0].startTime)
        assertEquals("08:45", times[0].endTime)
        assertEquals("08:55", times[1].startTime)
        // These queries are run off the main thread; ids 5 and 1 both resolve to table 1.
        withContext(Dispatchers.IO) {
            assertEquals(1, db.tableDao().getCurrentTableId(5))
            assertEquals(1, db.tableDao().getCurrentTableId(1))
        }
    }

    @Test
    fun courseSlotsJoinTheirCourseAndGoWithIt() = runBlocking {
        val dao = db.courseDao()
        dao.insertCourse(
            CourseBaseBean(1, "高等数学", "#ff8800", 1, credit = 3.5f),
            listOf(
                CourseDetailBean(1, 1, "A101", "王", 1, 2, 1, 16, 0, 1),
                CourseDetailBean(1, 3, "B202", "王", 3, 2, 1, 15, 1, 1)
            )
        )
        val courses = db.courseDao().getCourseByTable(1)
        // The slots come back ordered by day, 1 then 3, and each carries its course's name, colour
        // and credit.
        assertEquals(listOf(1, 3), courses.map { it.day })
        assertEquals("高等数学", courses[1].courseName)
        assertEquals("#ff8800", courses[1].color)
        assertEquals(3.5f, courses[1].credit)
        // The second slot covers week 3 but not week 4.
        assertTrue(courses[1].inWeek(3) && !courses[1].inWeek(4))
        assertEquals(1, dao.getMaxCourseId(1))

        val slot = courses[0]
        // The slot is picked out by its own fields; the note and the per-date notes are written to
        // that slot only.
        dao.updateCourseNotes(1, 1, slot.day, slot.startNode, slot.startWeek, slot.type, slot.ownTime,
            slot.startTime, "带计算器", mapOf("2026-9-7" to "小测"))
        val noted = dao.getCourseByTable(1)
        assertEquals("带计算器", noted[0].courseNote)
        assertEquals(mapOf("2026-9-7" to "小测"), noted[0].weekNotes)
        // A slot that has no per-date notes reads back as an empty map, not null.
        assertEquals(emptyMap<String, String>(), noted[1].weekNotes)

        dao.deleteCourseBase(1, 1)
        // Deleting the course base also removes its slots.
        assertTrue(dao.getDetailList(1).isEmpty())
    }
}
