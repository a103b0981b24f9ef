/*
 * Shows one day's calendar items on a page of a day pager. The page position and default position
 * passed to newInstance go into a per-page view model, whose day offset from today sets the date
 * for every time calculation here. When the view model publishes the day's items, the observer
 * either shows an empty state with an import button or splits the items into a finished header and
 * the main list, and may add a schedule status header. Taps open a course bottom sheet or a detail
 * dialog, and long presses on manual items open an action popup. Finish and delete go back to the
 * view model, whose live data drives the next refresh, while results from the school list screen
 * are passed to the activity-scoped schedule view model.
 */
package com.lantatec.yzune.wakeupschedule.aaa.calendar.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.baidu.homework.common.ui.list.CustomRecyclerView
import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.LazyLoadBaseFragment
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.CalendarBaseBean
import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.ManualCalendarBean
import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.ScheduleCalendarBean
import com.lantatec.yzune.wakeupschedule.aaa.calendar.viewmodel.CalendarDayViewModel
import com.lantatec.yzune.wakeupschedule.aaa.calendar.viewmodel.CurrentTableViewModel
import com.lantatec.yzune.wakeupschedule.aaa.calendar.widget.CalendarDetailDialog
import com.lantatec.yzune.wakeupschedule.aaa.calendar.widget.ManualCalendarDetailView
import com.lantatec.yzune.wakeupschedule.aaa.calendar.widget.TodayFinishCalendarLayout
import display.DensityUtil as DimenConverter
import com.lantatec.yzune.wakeupschedule.schedule.CourseDetailBottomSheet
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleActivity
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleViewModel
import com.lantatec.yzune.wakeupschedule.schedule_import.SchoolListActivity
import com.lantatec.yzune.wakeupschedule.utils.FeedbackUtils
import com.lantatec.yzune.wakeupschedule.utils.ScheduleUtils
import kotlinx.coroutines.launch
import tracking.EventTracker as Analytics
import calendaradapter.CalendarDayAdapter
import dateutils.CalendarDateUtils
import popup.ManualCalendarPopup
import toast.ToastUtils
import org.threeten.bp.LocalDate
import java.util.Calendar

/**
 * The page is also the adapter's item click listener; its View.OnClickListener override has an
 * empty body.
 */
class CalendarDayFragment : LazyLoadBaseFragment(), View.OnClickListener, CalendarDayAdapter.OnItemClickListener {
    companion object {
        val TAG = "CalendarDayFragment"

        val logger = DebugLogger(TAG)

        /** Debug lines whose text is built only when written. */
        class DebugLogger(private val tag: String) {
            // Runs the message lambda on every call and writes the result at debug level under the
            // logger's tag.
            fun de(message: () -> String) {
                android.util.Log.d(tag, message())
            }
        }

        /** Called before a new pager makes its day pages: no page keeps a popup from an old one. */
        fun resetState() {
            // Dismisses the popup that any page opened last, because showManualCalendarPopup
            // stores each new popup here as well as in its own page.
            openPopup?.dismiss()
            openPopup = null
        }

        /**
         * Held in the companion, so it is shared by all instances and can outlive the page that
         * set it; showManualCalendarPopup sets it and resetState clears it.
         */
        private var openPopup: ManualCalendarPopup? = null

        /**
         * Puts the position and default position into the arguments so they survive recreation;
         * onCreate copies them into this page's view model.
         */
        fun newInstance(index: Int, defaultIndex: Int): CalendarDayFragment {
            return CalendarDayFragment().apply {
                arguments = Bundle().apply {
                    putInt("position", index)
                    putInt("defaultIndex", defaultIndex)
                }
            }
        }
    }

    private var rootView: View? = null

    private var recyclerView: CustomRecyclerView? = null

    private var emptyLayout: View? = null

    /**
     * Activity-scoped: the activity and every day page share the table data and import handling.
     */
    private val scheduleViewModel: ScheduleViewModel by activityViewModels()
    private val currentTableViewModel: CurrentTableViewModel by activityViewModels()
    /**
     * Fragment-scoped: each day page keeps its own offset, item list and live data.
     */
    private val calendarDayViewModel by viewModels<CalendarDayViewModel>()

    /**
     * Registered as a field initializer, so registration happens before the fragment is created,
     * as the result API requires; every launch through launchActivityForResult reports to
     * handleActivityResult.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::handleActivityResult)

    private var calendarAdapter: CalendarDayAdapter? = null
    private var emptyTextView: TextView? = null
    private var todayFinishLayout: TodayFinishCalendarLayout? = null
    private var scheduleStatusHeader: View? = null
    /**
     * Popup of this page only; the companion's openPopup refers to the same popup so other pages
     * can dismiss it.
     */
    private var manualDetailPopup: ManualCalendarPopup? = null

    /**
     * Must run before initObserver, because the observers write into the views and the adapter
     * that are looked up and built here.
     */
    private fun initView() {
        emptyLayout = rootView?.findViewById(R.id.empty_layout)
        rootView?.findViewById<View>(R.id.btn_import)?.setOnClickListener {
            openSchoolList()
            Analytics.logEvent("JVL_033")
        }

        emptyTextView = rootView?.findViewById(R.id.tv_empty)
        recyclerView = rootView?.findViewById(R.id.recycler_view)
        // Starts with an empty list that the calendarsLiveData observer replaces with the day's
        // unfinished items.
        calendarAdapter = CalendarDayAdapter(arrayListOf(), calendarDayViewModel.indexOffset, false, this)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.adapter = calendarAdapter
        rootView?.let {
            ViewCompat.setOnApplyWindowInsetsListener(it) { _, insets ->
                recyclerView?.let { list ->
                    // bottom padding covers the system bars plus 44dp
                    val bottomPadding = if ((activity as? ScheduleActivity)?.isBottomNavHidden() == true) {
                        // With the bottom navigation hidden the list gets no bottom padding.
                        // Otherwise a 48px bar on a density-3 screen gives 48 + 132 = 180px.
                        0
                    } else {
                        insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom + DimenConverter.dpToPx(44f)
                    }
                    list.setPadding(list.paddingLeft, list.paddingTop, list.paddingRight, bottomPadding)
                }
                // The insets are returned unchanged, not consumed.
                insets
            }
        }
    }

    /**
     * Needs initView to have run first. All three observers bind to viewLifecycleOwner, so they
     * stop with the view.
     */
    private fun initObserver() {
        calendarDayViewModel.calendarsLiveData.observe(viewLifecycleOwner) { calendarList ->
            val dayIndex = calendarDayViewModel.indexOffset
            // Views change only after the table list has been fetched inside this coroutine.
            lifecycleScope.launch {
                val tableList = scheduleViewModel.getTableList()
                // With no items and no imported tables the page shows only the empty layout and
                // its import button, and any status header is dropped.
                if (calendarList.isEmpty() && tableList.isEmpty()) {
                    emptyLayout?.visibility = View.VISIBLE
                    recyclerView?.visibility = View.GONE
                    emptyTextView?.visibility = View.GONE

                    removeScheduleStatusHeader()
                    Analytics.logEvent("JVL_032")
                } else {
                    emptyLayout?.visibility = View.GONE
                    recyclerView?.visibility = View.VISIBLE

                    val hasScheduleCalendars = calendarList.any { it is ScheduleCalendarBean }
                    val hasManualCalendars = calendarList.any { it is ManualCalendarBean }

                    // Status "1" means tables exist but this day has no items, so the header and
                    // the empty text show above an empty list. Status "2" means course items only,
                    // with no manual ones.
                    if (calendarList.isEmpty() && tableList.isEmpty().not()) {
                        showScheduleStatusHeader("1")
                        emptyTextView?.visibility = View.VISIBLE
                    } else if (hasScheduleCalendars && !hasManualCalendars && tableList.isEmpty().not()) {
                        showScheduleStatusHeader("2")
                        emptyTextView?.visibility = View.GONE
                    } else {
                        removeScheduleStatusHeader()
                        emptyTextView?.visibility = View.GONE
                    }

                    // A negative offset is a past day. Every item goes into the finished header,
                    // and the main adapter is not updated in this branch.
                    if (dayIndex < 0) {
                        addTodayFinishLayout()
                        todayFinishLayout?.update(calendarList, true)
                    } else {
                        val finishedList = arrayListOf<CalendarBaseBean>()
                        val unFinishedList = arrayListOf<CalendarBaseBean>()
                        // Same clock time on the shown day: at 10:00 on the 5th, offset 2 gives
                        // 10:00 on the 7th. It places each item's times on that day.
                        val calendarClickTime = Calendar.getInstance().apply {
                            add(Calendar.DAY_OF_MONTH, dayIndex)
                        }.timeInMillis
                        // past or completed items go to the finished header, the rest stay in the list
                        calendarList.forEach {
                            // The second element of the range returned for the item on that day is
                            // compared with now. The item counts as finished once that moment has
                            // passed, or when it is a manual item marked completed.
                            val beginTime =
                                CalendarDateUtils.getCalendarTimeRange(calendarClickTime, it, it.startTime, it.endTime).second.toLong()
                            if (beginTime < System.currentTimeMillis() || ((it as? ManualCalendarBean)?.isCompleted == true)) {
                                finishedList.add(it)
                            } else {
                                unFinishedList.add(it)
                            }
                        }

                        // The header is removed and rebuilt, not reused, so it starts fresh with
                        // the sorted list. The flag tells it whether nothing is left unfinished.
                        if (finishedList.isNotEmpty()) {
                            calendarDayViewModel.sortCalendars(finishedList)
                            removeTodayFinishLayout()
                            addTodayFinishLayout()
                            todayFinishLayout?.update(finishedList, unFinishedList.isEmpty())
                        } else {
                            removeTodayFinishLayout()
                        }
                        // The adapter holds only unfinished items, so its positions index
                        // unFinishedList, and the delete handlers rely on that.
                        calendarAdapter?.setDataList(unFinishedList)
                        calendarAdapter?.notifyDataSetChanged()
                    }
                }
            }

            // Runs at emission time, outside the coroutine, and only for today. It reads the view
            // model's flags, not the local ones: both kinds give "4", courses only "2", manual
            // only "3", neither "1".
            if (dayIndex == 0) {
                if (calendarDayViewModel.hasScheduleCalendars && calendarDayViewModel.hasManualCalendars) {
                    Analytics.logEventWithParam("JVL_030", "schedule_status", "4")
                } else if (calendarDayViewModel.hasScheduleCalendars && !calendarDayViewModel.hasManualCalendars) {
                    Analytics.logEventWithParam("JVL_030", "schedule_status", "2")
                } else if (!calendarDayViewModel.hasScheduleCalendars && calendarDayViewModel.hasManualCalendars) {
                    Analytics.logEventWithParam("JVL_030", "schedule_status", "3")
                } else {
                    Analytics.logEventWithParam("JVL_030", "schedule_status", "1")
                }
            }
        }

        // Emits a main-adapter position whose item moves into the finished header, and a negative
        // value means nothing moves. The header is created if the day had none.
        calendarDayViewModel.indexLiveData.observe(viewLifecycleOwner) {
            if (it >= 0) {
                val item = calendarAdapter?.getItemAt(it)
                if (item != null) {
                    addTodayFinishLayout()
                    todayFinishLayout?.addFinishCalendar(item, calendarDayViewModel)
                }
            }
        }

        // After a delete, the detail dialog and popup close and the day reloads, which rebuilds
        // both lists.
        calendarDayViewModel.deleteStateLiveData.observe(viewLifecycleOwner) { delete ->
            if (delete) {
                CalendarDetailDialog.dismissDetail()
                dismissPopupAndUpdate()
            }
        }
    }

    private fun openSchoolList() {
        launchActivityForResult(SchoolListActivity::class.java)
    }

    /**
     * The optional lambda can add extras before launch. The Intent is built from the application
     * context.
     */
    private fun launchActivityForResult(target: Class<*>, configIntent: (Intent) -> Unit = {}) {
        val intent = Intent(BaseApplication.getContext(), target)
        configIntent(intent)
        resultLauncher.launch(intent)
    }

    private fun handleActivityResult(result: ActivityResult) {
        // On success the activity switches to the schedule tab. The import is reported with the
        // returned id (-1 when absent) and whether it came from the school list.
        if (result.resultCode == Activity.RESULT_OK) {
            (activity as? ScheduleActivity)?.switchTab("schedule")

            val id = result.data?.getIntExtra("id", -1) ?: -1
            val fromSchoolList = result.data?.getBooleanExtra("extra_from_school_list", false) ?: false
            scheduleViewModel.onTableImported(id, fromSchoolList)
        }
    }

    /**
     * Long presses open the action popup; it does nothing for course items.
     */
    override fun onItemLongClick(v: View, position: Int, item: CalendarBaseBean, isFinishedAdapter: Boolean) {
        showManualCalendarPopup(v, position, item, isFinishedAdapter)
    }

    /**
     * Taps open either the course sheet or the generic detail dialog.
     */
    override fun onItemClick(v: View, position: Int, item: CalendarBaseBean, isFinishedAdapter: Boolean) {
        showCalendarDetail(position, item, isFinishedAdapter)
    }

    private fun showCalendarDetail(position: Int, item: CalendarBaseBean, isFinishedAdapter: Boolean) {
        activity?.let { activity ->
            val calendarClickTime = Calendar.getInstance().apply {
                add(Calendar.DAY_OF_MONTH, calendarDayViewModel.indexOffset)
            }.timeInMillis

            // Only course items whose course bean has source 1 get the course bottom sheet. Every
            // other item, other course items included, goes to the detail dialog.
            val scheduleBean = (item as? ScheduleCalendarBean)?.courseBean?.takeIf { it.source == 1 }
            if (scheduleBean != null) {
                CalendarDetailDialog.dismissDetail()
                val currentDate = LocalDate.now().plusDays(calendarDayViewModel.indexOffset.toLong())
                // Week number from the table's start date to the shown day; an offset of 3
                // measures to today plus three days.
                val week = ScheduleUtils.getWeek(scheduleViewModel.table.startDate, currentDate)
                CourseDetailBottomSheet.newInstance(week, scheduleBean).apply {
                    // When the sheet is destroyed the page reloads, but only while this fragment
                    // is still added.
                    lifecycle.addObserver(object : DefaultLifecycleObserver {
                        override fun onDestroy(owner: LifecycleOwner) {
                            if (this@CalendarDayFragment.isAdded) {
                                dismissPopupAndUpdate()
                            }
                        }
                    })
                }.show(activity.supportFragmentManager, "courseDetail")
            } else {
                CalendarDetailDialog.showDetail(
                    activity,
                    calendarClickTime,
                    item,
                    scheduleViewModel.timeDetails,
                    scheduleViewModel.getTableSettings(),
                    object : ManualCalendarDetailView.DetailListener {
                        override fun onCopy(copyStr: String) {
                            val cm = ClipData.newPlainText("label", copyStr)

                            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                            clipboard?.setPrimaryClip(cm)
                            ToastUtils.showToast("已复制日程信息")
                        }

                        // Only manual items can be edited. The edit screen gets the shown day's
                        // time and the item, and the dialog closes after launch.
                        override fun onEdit() {
                            (item as? ManualCalendarBean)?.let {
                                this@CalendarDayFragment.activity?.let {
                                    it.startActivity(
                                        AddCalendarActivity.newEditIntent(
                                            it,
                                            calendarClickTime,
                                            item
                                        )
                                    )
                                    it.overridePendingTransition(R.anim.slide_bottom_in, R.anim.no_anim)
                                }
                                CalendarDetailDialog.dismissDetail()
                            }
                        }

                        // Does nothing for items that are not manual.
                        override fun onDelete() {
                            (item as? ManualCalendarBean)?.let {
                                // An item from the finished header is
                                // deleted from that header's list, since the adapter position
                                // alone would point at the wrong list.
                                if (isFinishedAdapter) {
                                    calendarDayViewModel.deleteCalendar(todayFinishLayout?.getFinishCalendarList(), position, item)
                                } else {
                                    calendarDayViewModel.deleteCalendar(calendarAdapter?.getDataList(), position, it)
                                }
                            }
                        }
                    })
            }
        }
    }

    /**
     * Course items get no popup.
     */
    private fun showManualCalendarPopup(v: View, position: Int, item: CalendarBaseBean, isFinishedAdapter: Boolean) {
        if (item !is ManualCalendarBean) return

        activity?.let { activity ->
            val calendarClickTime = Calendar.getInstance().apply {
                add(Calendar.DAY_OF_MONTH, calendarDayViewModel.indexOffset)
            }.timeInMillis
            // Finish and delete pass the position to the view model, and its live data then drives
            // the refresh.
            manualDetailPopup = ManualCalendarPopup(
                activity,
                calendarClickTime,
                item,
                object : ManualCalendarPopup.OnActionListener {
                    override fun onFinish() {
                        calendarDayViewModel.finishCalendar(calendarClickTime, position, item)
                    }

                    override fun onDelete() {
                        // This uses the same rule as the detail dialog: the finished flag means
                        // the position belongs to the
                        // finished header list.
                        if (isFinishedAdapter) {
                            calendarDayViewModel.deleteCalendar(todayFinishLayout?.getFinishCalendarList(), position, item)
                        } else {
                            calendarDayViewModel.deleteCalendar(calendarAdapter?.getDataList(), position, item)
                        }
                    }
                }
            ).also { popup ->
                openPopup = popup
                // Measures with unspecified specs to get the popup's natural height before it is
                // shown, because an unshown view has no measured size.
                popup.contentView?.let { contentView ->
                    contentView.measure(
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                    val popupHeight = contentView.measuredHeight

                    // Offsets the popup upward by its own height plus half the anchor's: a 120px
                    // popup over an 80px row gives -160.
                    popup.showAt(v, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, -popupHeight - v.measuredHeight / 2)
                }
                // Gives haptic feedback for the long press after the popup is shown.
                FeedbackUtils.notifyLongPress()
            }
        }
    }

    /**
     * Each time the page resumes, its popup closes and the day reloads.
     */
    override fun onFragmentResume() {
        super.onFragmentResume()
        dismissPopupAndUpdate()
    }

    override fun onFragmentPause() {
        super.onFragmentPause()
    }

    override fun onClick(v: View?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getInt already returns 0 for a missing key; the elvis covers missing arguments.
        calendarDayViewModel.currentIndex = arguments?.getInt("position") ?: 0
        calendarDayViewModel.defaultIndex = arguments?.getInt("defaultIndex") ?: 0
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Views and observers are set up again on every view creation, in the order initObserver
     * requires.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_calendar_day, container, false)
        initView()
        initObserver()
        return rootView
    }

    /**
     * Builds the header at most once, until removeTodayFinishLayout clears the field, and passes
     * this page in as its listener. Without a context nothing is added.
     */
    private fun addTodayFinishLayout() {
        if (todayFinishLayout == null) {
            context?.let { context ->
                todayFinishLayout = TodayFinishCalendarLayout(context).also {
                    it.initView(calendarDayViewModel.indexOffset, this)
                    recyclerView?.addHeaderView(it)
                }
            }
        }
    }

    private fun removeTodayFinishLayout() {
        if (todayFinishLayout != null) {
            // Clearing the field lets the next add build a fresh header.
            recyclerView?.removeHeaderView(todayFinishLayout!!)
            todayFinishLayout = null
        }
    }

    /**
     * Only one status header exists at a time. A later call with another status keeps the existing
     * header, whose click handler still logs the status it was built with, and also skips the
     * impression event.
     */
    private fun showScheduleStatusHeader(status: String) {
        if (scheduleStatusHeader != null) {
            return
        }
        recyclerView?.let { recyclerView ->
            scheduleStatusHeader = LayoutInflater.from(recyclerView.context)
                .inflate(R.layout.item_schedule_status, recyclerView, false).apply {
                findViewById<TextView>(R.id.tv_add)?.setOnClickListener {
                    startAddCalendar()
                    Analytics.logEventWithParam("JVL_005", "schedule_status", status)
                }
                recyclerView.addHeaderView(this)
            }
        }
        Analytics.logEventWithParam("JVL_004", "schedule_status", status)
    }

    /**
     * Safe to call when no header exists; the field is cleared so a later show inflates a new one.
     */
    fun removeScheduleStatusHeader() {
        scheduleStatusHeader?.let {
            recyclerView?.removeHeaderView(it)
            scheduleStatusHeader = null
        }
    }

    /** The add button of the tab was tapped while this page is shown. */
    fun onAddCalendarClicked() {
        // Only closes this page's popup.
        manualDetailPopup?.dismiss()
    }

    /** Reloads the day's items. */
    fun refreshData() = dismissPopupAndUpdate()

    /**
     * Reloads through updateData, whose new list reaches the calendarsLiveData observer.
     */
    fun dismissPopupAndUpdate() {
        manualDetailPopup?.dismiss()
        calendarDayViewModel.updateData()
    }

    /**
     * Opens the add screen for the shown day at the current clock time, with the same slide-up
     * animation as edit.
     */
    private fun startAddCalendar() {
        (activity)?.let {
            it.startActivity(
                AddCalendarActivity.newIntent(
                    it, Calendar.getInstance().apply {
                        add(Calendar.DAY_OF_MONTH, calendarDayViewModel.indexOffset)
                    }.timeInMillis
                )
            )
            it.overridePendingTransition(R.anim.slide_bottom_in, R.anim.no_anim)
        }
    }
}
