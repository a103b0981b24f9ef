/*
 * Checks the calendar's date rules against the database and the date helpers, under Robolectric.
 * Each test starts and ends with a reset database. The first test stores one event per repeat type
 * and asks the DAO which events fall on chosen days, using the same query the day page uses. The
 * second test checks how `CalendarDateUtils` moves an event's clock times onto another day. The
 * third test checks how `AddCalendarCourseViewModel` spreads an event over the table's weekdays
 * and week numbers.
 */
package com.lantatec.yzune.wakeupschedule.aaa.calendar

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.lantatec.yzune.wakeupschedule.AppDatabase
import com.lantatec.yzune.wakeupschedule.TestDatabase
import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.ManualCalendarBean
import com.lantatec.yzune.wakeupschedule.aaa.calendar.viewmodel.AddCalendarCourseViewModel
import com.lantatec.yzune.wakeupschedule.aaa.calendar.viewmodel.RepeatType
import com.lantatec.yzune.wakeupschedule.bean.TableConfig
import dateutils.CalendarDateUtils
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.LocalDate
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CalendarRulesTest {
    /**
     * Robolectric's application context; both the database and the view model are built on it.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Resetting both before and after means a test never sees rows left by another test, and
     * leaves none behind.
     */
    @Before
    fun setUp() = TestDatabase.reset()

    @After
    fun tearDown() = TestDatabase.reset()

    /**
     * `month` is 1-based and becomes `Calendar`'s 0-based month. `clear()` zeroes the seconds and
     * milliseconds, so two calls with the same arguments give equal millis that `assertEquals` can
     * compare. The result is in the default time zone.
     */
    private fun at(year: Int, month: Int, day: Int, hour: Int = 12, minute: Int = 0): Long =
        Calendar.getInstance().apply { clear(); set(year, month - 1, day, hour, minute) }.timeInMillis

    /** The names of the events the day's page lists, as the day view model asks for them. */
    private fun onDay(millis: Long): Set<String> = runBlocking {
        // The date, start, end and weekday are all derived from the single instant `millis`, the
        // way the day page derives them.
        AppDatabase.getDatabase(app).manualCalendarDao().getCalendarsByDate(
            CalendarDateUtils.formatDate(millis), CalendarDateUtils.formatStartTime(millis),
            CalendarDateUtils.formatEndTime(millis), CalendarDateUtils.getWeekDay(millis)
        ).map { it.name }.toSet()
    }

    @Test
    fun eachRepeatTypeShowsOnItsOwnDaysWithinItsDates() {
        val start = at(2026, 3, 4, 9) // a Wednesday
        val dao = AppDatabase.getDatabase(app).manualCalendarDao()
        runBlocking {
            // Types 0 to 4 each get one event, named by the type's label and lasting one hour
            // (3,600,000 ms) from the start. The non-repeating type 0 ends on its start day; the
            // others stay in use for ten more years.
            for (type in 0..4) dao.insert(ManualCalendarBean(
                name = RepeatType.label(type), startTime = start, endTime = start + 3_600_000, repeatType = type,
                effectiveDate = "20260304", disusedDate = if (type == 0) "20260304" else "20360304"))
        }
        // On its start day, every type's event shows.
        assertEquals(setOf("不重复", "每天", "每周", "每月", "每年"), onDay(at(2026, 3, 4)))
        assertEquals(setOf("每天"), onDay(at(2026, 3, 5)))
        assertEquals(setOf("每天", "每周"), onDay(at(2026, 3, 11)))
        assertEquals(setOf("每天", "每月"), onDay(at(2026, 4, 4)))
        // A year on, the day has moved from a Wednesday to a Thursday (365 days is 52 weeks and 1
        // day). So the yearly and monthly events match it, but the weekly one does not.
        assertEquals(setOf("每天", "每月", "每年"), onDay(at(2027, 3, 4)))
        assertEquals(emptySet<String>(), onDay(at(2026, 3, 3)))
        // One day past the repeating events' end date, none of them shows.
        assertEquals(emptySet<String>(), onDay(at(2036, 3, 5)))
    }

    @Test
    fun anOccurrenceKeepsItsTimeOfDayAndLength() {
        val start = at(2026, 3, 4, 9, 30)
        assertEquals(at(2026, 3, 11, 9, 30) to at(2026, 3, 11, 10, 45),
            CalendarDateUtils.getRepeatTimeRange(at(2026, 3, 11), start, at(2026, 3, 4, 10, 45), RepeatType.WEEKLY))
        assertEquals(start to at(2026, 3, 4, 10, 45),
            CalendarDateUtils.getRepeatTimeRange(at(2026, 3, 11), start, at(2026, 3, 4, 10, 45), RepeatType.NONE))
        // a daily event over midnight, shown on the day it ends: the occurrence that began the day before
        val night = ManualCalendarBean(startTime = at(2026, 3, 4, 22), endTime = at(2026, 3, 5, 2), repeatType = RepeatType.DAILY)
            .apply { isDayRepeatStartYesterDayEndToday = true }
        // With the flag set, asking for a day returns the occurrence that started at 22:00 the day
        // before and ends at 2:00 on the asked day.
        assertEquals(at(2026, 3, 9, 22) to at(2026, 3, 10, 2),
            CalendarDateUtils.getCalendarTimeRange(at(2026, 3, 10), night, night.startTime, night.endTime))
        // The result is the first date minus the second, in days. The second case crosses a
        // February month end, giving -1.
        assertEquals(7, CalendarDateUtils.daysBetween("20260311", "20260304"))
        assertEquals(-1, CalendarDateUtils.daysBetween("20260228", "20260301"))
    }

    @Test
    fun aCalendarCourseRepeatsWithinTheTablesWeeks() {
        // The table's week 1 begins with the Monday two days before the Wednesday used below.
        TableConfig(app, 1).startDate = "2026-3-2"
        val viewModel = AddCalendarCourseViewModel(app)
        viewModel.configure(1, 20, 12, at(2026, 3, 4), null, null, -1, null, null)
        val wednesday = LocalDate.of(2026, 3, 4)
        viewModel.repeatType = RepeatType.NONE
        // Each pair is a weekday (1 to 7) and a range of table weeks. A one-off event fills only
        // Wednesday of week 1.
        assertEquals(listOf(3 to 1..1), viewModel.occurrences(wednesday))
        viewModel.repeatType = RepeatType.WEEKLY
        assertEquals(listOf(3 to 1..20), viewModel.occurrences(wednesday))
        viewModel.repeatType = RepeatType.DAILY
        // Monday and Tuesday of week 1 come before the Wednesday start, so those two days begin at
        // week 2.
        assertEquals(listOf(1 to 2..20, 2 to 2..20, 3 to 1..20, 4 to 1..20, 5 to 1..20, 6 to 1..20, 7 to 1..20),
            viewModel.occurrences(wednesday))
        viewModel.repeatType = RepeatType.MONTHLY
        // A monthly event lands on the same day of each month. The next one comes 31 days on,
        // which is four weeks and three days after the Wednesday: a Saturday (6) in week 5. The
        // later ones fall in weeks 10, 14 and 18, and none lands past week 20.
        assertEquals(listOf(3 to 1..1, 6 to 5..5, 1 to 10..10, 4 to 14..14, 6 to 18..18), viewModel.occurrences(wednesday))
        // a date outside the table's weeks has none
        viewModel.repeatType = RepeatType.NONE
        assertEquals(emptyList<Pair<Int, IntRange>>(), viewModel.occurrences(LocalDate.of(2026, 2, 1)))
    }
}
