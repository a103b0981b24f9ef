/*
 * Shows a paged calendar where page index 15 stands for today and each other page is that many
 * days away, with a header label showing the selected page's date. onCreateView inflates the
 * layout, builds the pager and insets, and starts watching the view model's table-change flag so a
 * sync can raise a toast. Each resume asks the view model to check for table changes and then
 * refreshes the visible page. The add button opens the add screen for the date of the selected
 * page.
 */
package com.lantatec.yzune.wakeupschedule.aaa.calendar.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import tracking.EventTracker as Analytics
import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.LazyLoadBaseFragment
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.aaa.calendar.viewmodel.CurrentTableViewModel
import com.lantatec.yzune.wakeupschedule.ext.RootViewProvider
import com.lantatec.yzune.wakeupschedule.ext.lazyFindFragmentView
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.widget.ShadowFrameLayout
import dateutils.CalendarDateUtils as DateUtils
import display.DensityUtil as DensityUtils
import pager.CalendarPagerAdapter
import toast.ToastUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A simple [Fragment] subclass.
 */
class CalendarFragment : LazyLoadBaseFragment(), RootViewProvider {

    private val viewModel by viewModels<CurrentTableViewModel>()
    private val viewPager: ViewPager by lazyFindFragmentView(R.id.vp_content)

    private val contentLayout: ConstraintLayout by lazyFindFragmentView(R.id.cl_content)
    private val dateText: AppCompatTextView by lazyFindFragmentView(R.id.tv_date)
    private val addButton: ShadowFrameLayout by lazyFindFragmentView(R.id.add_fab)

    /**
     * Page index that stands for today; every date here is today plus (position - centerPosition)
     * days. It stays 0 until setupPager sets it to 15.
     */
    private var centerPosition: Int = 0
    /**
     * Set in onCreateView before initViews touches any of the lazily found views.
     */
    override lateinit var rootView: View

    /**
     * Shows a toast only when the flag is true; false is ignored.
     */
    private class SyncObserver : Observer<Boolean?> {
        private fun showSyncResult(result: Boolean) {
            if (result) {
                ToastUtils.showShort("已同步更新最新课程信息")
            }
        }

        override fun onChanged(result: Boolean?) {
            showSyncResult(result!!)
        }
    }

    private fun observeSyncStatus() {
        // Tied to viewLifecycleOwner, so the observer is dropped with the view and added again on
        // each onCreateView.
        viewModel.tableChanged.observe(viewLifecycleOwner, SyncObserver())
    }

    private fun initViews() {
        (contentLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            // The top margin equals the status bar height, so the content starts below it.
            it.topMargin = DensityUtils.getStatusBarHeight(BaseApplication.getContext())
        }
        // The pager must be set up first so centerPosition is 15; the label then shows today's
        // date, since the offset is zero.
        setupPager()
        updateDateLabel(centerPosition)
        // Bottom margin is 32dp when the ScheduleActivity bottom nav is hidden, otherwise the
        // system bar inset plus 76dp. For example, at density 3 with a 48px inset: 48 + 228 =
        // 276px.
        ViewCompat.setOnApplyWindowInsetsListener(addButton) { view, insets ->
            val windowInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            if ((activity as? ScheduleActivity)?.isBottomNavHidden() == true) {
                layoutParams.bottomMargin = (32 * view.context.resources.displayMetrics.density).toInt()
            } else {
                layoutParams.bottomMargin = windowInsets.bottom + (76 * view.context.resources.displayMetrics.density).toInt()
            }
            view.layoutParams = layoutParams
            insets
        }
        addButton.setOnClickListener {
            activity?.let {
                val calendar = Calendar.getInstance()
                // For example, with currentItem 18 and centerPosition 15, the new entry's time is
                // three days after now.
                calendar.add(Calendar.DATE, viewPager.currentItem - centerPosition)
                it.startActivity(AddCalendarActivity.newIntent(it, calendar.timeInMillis))
                it.overridePendingTransition(R.anim.anim_right_up_open_bottom_in, R.anim.other_hold)
            }
            // Any error from the page's callback is swallowed, so the event below is still logged.
            try { (viewPager.adapter as? CalendarPagerAdapter)?.currentFragment?.onAddCalendarClicked() } catch (_: Throwable) {}
            Analytics.onEvent("JVL_003")
        }
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        // checkTableChanged finishes before the refresh because both steps run in order inside one
        // coroutine.
        lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                viewModel.checkTableChanged()
            }
            try { (viewPager.adapter as? CalendarPagerAdapter)?.currentFragment?.refreshData() } catch (_: Throwable) {}
        }
        Analytics.onEvent("JVL_029")
    }

    override fun onFragmentPause() {
        super.onFragmentPause()
    }

    private fun setupPager() {
        // The same 15 is written again in onPageSelected, so both places must change together.
        centerPosition = 15
        viewPager.adapter = CalendarPagerAdapter(childFragmentManager, centerPosition)
        viewPager.setCurrentItem(centerPosition, false)
        // This call replaces any listener set before it.
        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                updateDateLabel(position)
                // The slide count is the signed day offset; for example, position 12 sends "-3".
                Analytics.onEventWithParam("JVL_024", "slide_count", (position - 15).toString())
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    fun scrollToDate(date: String) {
        if (date.isEmpty()) return
        val days = DateUtils.daysBetween(date, DateUtils.formatDate(Date()))
        // The jump only happens when the target index is inside the adapter's range; otherwise
        // nothing changes. For example, with center 15 and 20 days, index 35 needs a count above
        // 35.
        if (centerPosition + days >= 0 && centerPosition + days < (viewPager.adapter?.count ?: 0))
            viewPager.setCurrentItem(centerPosition + days, false)
    }

    fun updateDateLabel(position: Int) {
        val calendar = Calendar.getInstance()
        val pattern = "yyyy/MM/dd E"
        // Locale.CHINA makes the E field print the weekday name in that locale; a new formatter is
        // built on each call.
        val format: DateFormat = SimpleDateFormat(pattern, Locale.CHINA)
        calendar.add(Calendar.DATE, (position - centerPosition))
        val curDate = calendar.time
        val dateStr = format.format(curDate)
        dateText.text = dateStr
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // Runs before the layout is inflated and the pager creates its pages.
        CalendarDayFragment.resetState()
        rootView = inflater.inflate(R.layout.fragment_calendar, container, false)
        initViews()
        observeSyncStatus()
        Analytics.onEvent("JVL_002")
        return rootView
    }
    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        const val TAG = "CalendarFragment"
    }
}
