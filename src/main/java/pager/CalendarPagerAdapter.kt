package pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import android.view.ViewGroup
import com.lantatec.yzune.wakeupschedule.aaa.calendar.ui.CalendarDayFragment

/**
 * The day pages of the calendar tab: page [center] is today, the pages on each side the days
 * before and after it. Only the shown page is resumed.
 */
class CalendarPagerAdapter(fm: FragmentManager, private val center: Int) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /** The page shown now. */
    var currentFragment: CalendarDayFragment? = null
        private set

    /**
     * Center days on each side plus today, so center 365 gives 731 pages.
     */
    override fun getCount(): Int = center * 2 + 1

    override fun getItem(position: Int): Fragment = CalendarDayFragment.newInstance(position, center)

    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        // Updated on each page change; it is null when the object is not a day fragment.
        currentFragment = `object` as? CalendarDayFragment
    }
}
