/*
 * Shows a collapsible "completed today" section: a header row with a count and an arrow icon,
 * above a non-scrolling RecyclerView. initView must run first, because it creates the adapter
 * whose item list the data methods read and change; until then, adapter updates are skipped.
 * Tapping the header shows or hides the list, rotates the arrow and changes the header padding.
 * The whole section hides itself whenever the list is empty.
 */
package com.lantatec.yzune.wakeupschedule.aaa.calendar.widget

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.CalendarBaseBean
import com.lantatec.yzune.wakeupschedule.aaa.calendar.viewmodel.CalendarDayViewModel
import display.DensityUtil as DimenConverter
import com.lantatec.yzune.wakeupschedule.ext.lazyFindView
import com.lantatec.yzune.wakeupschedule.layoutmanager.NoScrollerLayoutManager
import tracking.EventTracker as Analytics
import calendaradapter.CalendarDayAdapter

@SuppressLint("SetTextI18n")
class TodayFinishCalendarLayout(context: Context) : FrameLayout(context), View.OnClickListener {

    /**
     * Header row and click target for toggling; its bottom padding is 16dp when collapsed and 8dp
     * when expanded.
     */
    private val todayFinishCountLayout by lazyFindView<LinearLayout>(R.id.ll_today_finish_count)
    private val todayFinishCount by lazyFindView<TextView>(R.id.tv_today_finish_count)
    /**
     * Arrow icon whose rotation marks the state: 180° while expanded and 0° when collapsed.
     */
    private val finishCalendarImage by lazyFindView<ImageView>(R.id.iv_finish_calendar)
    private val recyclerView by lazyFindView<RecyclerView>(R.id.rv_finish_calendar)
    /**
     * The rotation animation in flight, kept so that a new toggle or detaching from the window can
     * cancel it.
     */
    private var currentAnimator: ObjectAnimator? = null

    /**
     * Null until initView runs; its items list is the single store of finished entries shown here.
     */
    private var calendarDayAdapter: CalendarDayAdapter? = null

    init {
        View.inflate(context, R.layout.calendar_layout_today_finish, this)
        todayFinishCountLayout.setOnClickListener(this)
    }

    /**
     * Creates the adapter with an empty list, so items arrive later through update or
     * addFinishCalendar.
     */
    fun initView(viewType: Int, onItemClickListener: CalendarDayAdapter.OnItemClickListener) {
        recyclerView.layoutManager = NoScrollerLayoutManager(context)
        calendarDayAdapter = CalendarDayAdapter(ArrayList(), viewType, true, onItemClickListener)
        recyclerView.adapter = calendarDayAdapter

        Analytics.trackEvent("JVL_023")
    }

    /**
     * Returns the adapter's own list, so changes to it affect what is shown; before initView it
     * returns a new empty list tied to nothing.
     */
    fun getFinishCalendarList(): ArrayList<CalendarBaseBean> {
        return calendarDayAdapter?.items ?: ArrayList()
    }

    /**
     * Appends the item, rewrites the count, then passes that same list to the view model's
     * sortCalendars before redrawing. For example, 2 shown items become 已完成（3）. Before initView,
     * only the visibility changes.
     */
    fun addFinishCalendar(itemData: CalendarBaseBean, viewModel: CalendarDayViewModel) {
        visibility = View.VISIBLE
        calendarDayAdapter?.apply {
            val finishCalendarList = items
            finishCalendarList.add(itemData)
            val finishSize = finishCalendarList.size
            todayFinishCount.text = "已完成（${finishSize}）"
            viewModel.sortCalendars(finishCalendarList)
            notifyDataSetChanged()
        }
    }

    /**
     * Re-syncs visibility and the header count with the adapter's list: an empty list hides the
     * section, and any other list shows it with a fresh count. Inside apply, the bare
     * notifyDataSetChanged call resolves to the RecyclerView adapter's method, not this one, so it
     * does not recurse.
     */
    fun notifyDataSetChanged() {
        calendarDayAdapter?.apply {
            if (items.isNotEmpty()) {
                visibility = View.VISIBLE
                val finishSize = items.size
                todayFinishCount.text = "已完成（${finishSize}）"
            } else {
                visibility = View.GONE
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Replaces the adapter's contents with list. expand = true forces the list open, while false
     * leaves the current open or closed state as it is. An empty list hides the section without
     * touching the adapter.
     */
    fun update(list: ArrayList<CalendarBaseBean>, expand: Boolean) {
        if (list.isEmpty()) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            if (expand) {
                recyclerView.visibility = View.VISIBLE
                startRotationAnimation(false)
            }
            todayFinishCount.text = "已完成（${list.size}）"
            calendarDayAdapter?.updateItems(list)
            calendarDayAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Decides the direction from whether the list is visible now: collapsing turns the arrow back
     * to 0° and expanding turns it to 180°.
     */
    override fun onClick(v: View?) {
        if (recyclerView.isVisible) {
            recyclerView.visibility = View.GONE
            startRotationAnimation(true)
            todayFinishCountLayout.setPadding(
                todayFinishCountLayout.paddingLeft,
                todayFinishCountLayout.paddingTop,
                todayFinishCountLayout.paddingRight,
                DimenConverter.dp2px(16)
            )

            Analytics.trackEvent("JVL_023")
        } else {
            recyclerView.visibility = View.VISIBLE
            startRotationAnimation(false)
            todayFinishCountLayout.setPadding(
                todayFinishCountLayout.paddingLeft,
                todayFinishCountLayout.paddingTop,
                todayFinishCountLayout.paddingRight,
                DimenConverter.dp2px(8)
            )

            Analytics.trackEvent("JVL_022")
        }
    }

    /**
     * fromExpand = true means collapsing, with a target of 0°; false means expanding, with a
     * target of 180°.
     */
    fun startRotationAnimation(fromExpand: Boolean) {
        currentAnimator?.cancel()

        // Starting from the current angle lets a reversal partway through continue smoothly. For
        // example, collapsing at 90° animates from 90° to 0° rather than jumping.
        val startRotation = finishCalendarImage.rotation
        val endRotation = if (fromExpand) {
            0f
        } else {
            180f
        }

        currentAnimator = ObjectAnimator.ofFloat(
            finishCalendarImage,
            "rotation",
            startRotation,
            endRotation
        ).apply {
            duration = 300
            interpolator = FastOutSlowInInterpolator()
            start()
        }
    }


    /**
     * Cancels any running rotation so it stops driving a view that has left the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        currentAnimator?.cancel()
    }
}
