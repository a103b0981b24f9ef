package com.lantatec.yzune.wakeupschedule.schedule

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.behavior.PullDownBehavior
import com.lantatec.yzune.wakeupschedule.manage.BannerRepository
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.lantatec.yzune.wakeupschedule.bean.CourseBean
import com.lantatec.yzune.wakeupschedule.bean.SkinBean
import com.lantatec.yzune.wakeupschedule.course_add.AddCalendarOrCourseActivity
import com.lantatec.yzune.wakeupschedule.mine.EditWeekCourseActivity
import com.lantatec.yzune.wakeupschedule.utils.ScheduleSpUtils
import com.lantatec.yzune.wakeupschedule.utils.ScheduleUtils
import kotlinx.coroutines.launch

/**
 * The course grid of the shown table: one column a day, one row a class period, the courses of
 * the shown week as blocks in their colours. A tap on an empty cell marks it with a "+" that adds
 * a course there; a tap on a course opens its detail sheet.
 */
class ScheduleFragment : Fragment() {
    private val viewModel: ScheduleViewModel by activityViewModels()

    /** A saved course form redraws the grid. */
    private val addCourseLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) reloadCourses()
    }

    /** The shown week; 0 until the table is loaded, then the current week. */
    var week = 0
        private set
    private var addCell: View? = null

    private lateinit var tvWeek: TextView
    private lateinit var llDays: LinearLayout
    private lateinit var llGrid: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_schedule, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvWeek = view.findViewById(R.id.tv_week)
        llDays = view.findViewById(R.id.ll_days)
        llGrid = view.findViewById(R.id.ll_grid)
        view.findViewById<View>(R.id.tv_prev_week).setOnClickListener { showWeek(week - 1) }
        view.findViewById<View>(R.id.tv_next_week).setOnClickListener { showWeek(week + 1) }
        view.findViewById<View>(R.id.iv_add).setOnClickListener { startAddCourseActivity { } }
        viewModel.loaded.observe(viewLifecycleOwner) {
            // The first load starts on today's week; later reloads keep the week the user moved
            // to. After the first showWeek, week is never 0 again.
            showWeek(if (week == 0) viewModel.currentWeek() else week)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // The channel is conflated, so changes sent before this loop takes one collapse into a
            // single reload. The loop ends when the view's lifecycle is destroyed.
            for (change in viewModel.courseChangeChannel) {
                viewModel.loadSchedule()
            }
        }
        reloadCourses()
        // The pull-down panel opens once the banner config has a diversion banner for it.
        val pullDown = view.findViewById<View>(R.id.schedule_pull_down)
        // This throws if the pull-down view's layout params do not carry a PullDownBehavior.
        val behavior = (pullDown.layoutParams as CoordinatorLayout.LayoutParams).behavior as PullDownBehavior
        BannerRepository.bannerConf().observe(viewLifecycleOwner) { conf ->
            val banner = conf?.homeDiversionBanner
            // Pulling down is enabled only for a diversion banner with a title or a picture; a
            // null config disables it.
            behavior.isPullDownEnabled = banner != null && (banner.showTitle.isNotEmpty() || banner.pic.isNotEmpty())
            behavior.autoShowTriggered()
        }
    }

    /** Reloads the table and its courses from the database and draws them again. */
    fun reloadCourses() {
        viewModel.refresh()
    }

    /** Shows [target] (kept within 1 .. the table's number of weeks). */
    fun showWeek(target: Int) {
        // The maxOf keeps the range at least 1..1 when the table has 0 weeks, since coerceIn
        // throws on an empty range. With 20 weeks, a target of 25 gives 20 and 0 gives 1.
        week = target.coerceIn(1, maxOf(1, viewModel.table.maxWeek))
        viewModel.shownWeek = week
        val current = viewModel.currentWeek()
        // The "not started" title shows only while today is before week 1 and week 1 is shown.
        tvWeek.text = if (current < 1 && week == 1) getString(R.string.schedule_week_not_started)
        else getString(R.string.schedule_week_title, week)
        drawGrid()
    }

    private fun drawGrid() {
        val context = requireContext()
        val density = resources.displayMetrics.density
        // The shown table's skin, when one was chosen (schedule settings page).
        skin = ScheduleSpUtils.getSkin(context, viewModel.table.id)
        // The item height is in dp: 56 dp at density 3 gives 168 px.
        val cellHeight = ((skin?.itemHeight ?: CELL_HEIGHT_DP) * density).toInt()
        val labelColor = skinColor(skin?.textColor) ?: ContextCompat.getColor(context, R.color.app_text_secondary)
        // The week-day header sits on the skin's background too, as its labels take the skin's text colour.
        llGrid.background = skinColor(skin?.background)?.let { android.graphics.drawable.ColorDrawable(it) }
        // The header gets its own drawable from the same state, because one drawable instance
        // cannot back two views.
        llDays.background = llGrid.background?.constantState?.newDrawable()
        val nodes = viewModel.table.nodes
        // The old "+" mark lives in the columns removed below, so it is forgotten here.
        addCell = null

        llDays.removeAllViews()
        // This empty cell over the period column lines the day labels up with the day columns.
        llDays.addView(TextView(context), LinearLayout.LayoutParams((NODE_WIDTH_DP * density).toInt(), ViewGroup.LayoutParams.MATCH_PARENT))
        for (day in 1..7) {
            llDays.addView(TextView(context).apply {
                text = ScheduleUtils.getWeekText(context, day)
                gravity = Gravity.CENTER
                setTextColor(labelColor)
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        }

        llGrid.removeAllViews()
        val nodeColumn = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        for (node in 1..nodes) {
            nodeColumn.addView(TextView(context).apply {
                // The period's number over its start time in the table's time table.
                text = listOfNotNull(node.toString(), viewModel.timeMap[node]?.startTime).joinToString("\n")
                textSize = 10f
                gravity = Gravity.CENTER
                setTextColor(labelColor)
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight))
        }
        llGrid.addView(nodeColumn, LinearLayout.LayoutParams((NODE_WIDTH_DP * density).toInt(), cellHeight * nodes))

        for (day in 1..7) {
            val column = FrameLayout(context)
            column.tag = day
            column.setOnClickListener(null)
            // A tap on free space gives the period under the finger.
            column.setOnTouchListener { v, event ->
                if (event.action == android.view.MotionEvent.ACTION_UP) {
                    // The period comes from the touch height: y = 130 px with 56 px cells gives
                    // 130 / 56 + 1 = 3. Rows below the last period are dropped in showAddCell.
                    showAddCell(v as FrameLayout, day, event.y.toInt() / cellHeight + 1, cellHeight)
                    v.performClick()
                }
                // Consuming every event keeps the gesture on this column, so ACTION_UP reaches
                // this listener.
                true
            }
            for (course in shownCourses(day)) {
                // A course that starts at period 3 and lasts 2 periods, with 168 px cells, gets a
                // top margin of 336 px and a height of 336 px.
                column.addView(courseView(course, day), FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, cellHeight * course.step
                ).apply { topMargin = cellHeight * (course.startNode - 1) })
            }
            llGrid.addView(column, LinearLayout.LayoutParams(0, cellHeight * nodes, 1f))
        }
    }

    /** The courses of [day] in the shown week; of courses that overlap, the one with the highest level. */
    private fun shownCourses(day: Int): List<CourseBean> {
        // A course is hidden only when an overlapping course has a strictly higher level. Of the
        // courses left that start at the same period, the first in the list wins.
        val inWeek = viewModel.courseMap[day].orEmpty().filter { it.inWeek(week) }
        return inWeek.filter { course ->
            inWeek.none { other -> other !== course && overlaps(course, other) && other.level > course.level }
        }.distinctBy { it.startNode }
    }

    /**
     * Periods are half-open, [startNode, startNode + step). Periods 1–2 (step 2) and a course
     * starting at 3 do not overlap.
     */
    private fun overlaps(a: CourseBean, b: CourseBean) =
        a.startNode < b.startNode + b.step && b.startNode < a.startNode + a.step

    /** The courses of [day] in the shown week that overlap [course], itself included. */
    fun conflictsOf(course: CourseBean): List<CourseBean> =
        viewModel.courseMap[course.day].orEmpty().filter { it.inWeek(week) && overlaps(it, course) }

    private fun courseView(course: CourseBean, day: Int): TextView {
        val context = requireContext()
        // A null or unreadable course colour falls back to the theme colour.
        val color = runCatching { Color.parseColor(course.color) }.getOrDefault(ContextCompat.getColor(context, R.color.app_theme_color))
        return TextView(context).apply {
            text = listOfNotNull(course.courseName, course.room?.takeIf { it.isNotBlank() }?.let { "@$it" }).joinToString("\n")
            textSize = 11f
            setPadding(4, 4, 4, 4)
            setTextColor(skinColor(skin?.courseTextColor) ?: ContextCompat.getColor(context, R.color.schedule_course_text))
            background = GradientDrawable().apply {
                cornerRadius = (skin?.radius ?: 4) * resources.displayMetrics.density
                // The skin's itemAlpha is a percentage, so 60 becomes 60 * 255 / 100 = 153.
                setColor(skin?.let { androidx.core.graphics.ColorUtils.setAlphaComponent(color, it.itemAlpha * 255 / 100) } ?: color)
                setStroke(2, skinColor(skin?.strokeColor) ?: Color.WHITE)
            }
            setOnClickListener { onCourseClick(course) }
            // A long press moves the course's slot (its weeks, day and periods) on the week-course screen.
            setOnLongClickListener { EditWeekCourseActivity.start(context, course.startNode, day, color, course); true }
        }
    }

    private var skin: SkinBean? = null

    /** A colour of the skin ("#AARRGGBB"); null for none or an unreadable one. */
    private fun skinColor(value: String?): Int? = value?.takeIf { it.isNotEmpty() }?.let { runCatching { Color.parseColor(it) }.getOrNull() }

    private fun onCourseClick(course: CourseBean) {
        val conflicts = conflictsOf(course)
        // The conflicts include the course itself, so they are passed only when at least one other
        // course overlaps it.
        CourseDetailBottomSheet.newInstance(week, course, if (conflicts.size > 1) conflicts else null)
            .show(parentFragmentManager, "courseDetail")
    }

    /** Opens the course form for the shown table; [block] adds the form's extras (a course id, a slot). */
    fun startAddCourseActivity(block: android.content.Intent.() -> Unit) {
        val table = viewModel.table
        // [block] runs on the finished intent, so its extras are added after the form's own.
        addCourseLauncher.launch(
            AddCalendarOrCourseActivity.createIntent(
                requireContext(), table.id, table.maxWeek, table.nodes, System.currentTimeMillis(),
                null, null, 0, null, null, null, null, null
            ).apply(block)
        )
    }

    /** Moves the course's slot so that it begins in [targetWeek], keeping its length in weeks. */
    fun moveCourse(course: CourseBean, targetWeek: Long) {
        // The old slot is deleted before its moved copy is inserted, and the grid reloads only
        // after both are done.
        viewLifecycleOwner.lifecycleScope.launch {
            val detail = ScheduleUtils.courseBeanToDetailBean(course)
            viewModel.deleteCourseDetail(detail)
            val start = targetWeek.toInt()
            // A slot covering weeks 3..10 moved to week 5 covers 5..12.
            viewModel.insertCourseDetail(detail.copy(startWeek = start, endWeek = start + course.endWeek - course.startWeek))
            viewModel.loadSchedule()
        }
    }

    /** Marks the empty cell of [node] on [day]; a second tap on the mark adds a course there. */
    private fun showAddCell(column: FrameLayout, day: Int, node: Int, cellHeight: Int) {
        // A tap below the last period adds no mark.
        if (node > viewModel.table.nodes) return
        // Only one mark exists at a time: the previous one is removed from whichever column holds
        // it.
        addCell?.let { (it.parent as? ViewGroup)?.removeView(it) }
        // The mark spans two periods, or one at the last period: with 12 periods, node 5 gives
        // 5..6 and node 12 gives 12..12.
        val endNode = minOf(node + 1, viewModel.table.nodes)
        val cell = FrameLayout(requireContext()).apply {
            addView(ScheduleAddCourseItemLayout(context).apply {
                setOnClickListener {
                    startAddCourseActivity {
                        putExtra("day", day)
                        putExtra("startNode", node)
                        putExtra("endNode", endNode)
                    }
                }
            }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            addView(ScheduleAddCourseArrowLayout(context), FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
        }
        column.addView(cell, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight * (endNode - node + 1))
            .apply { topMargin = cellHeight * (node - 1) })
        addCell = cell
    }

    companion object {
        private const val CELL_HEIGHT_DP = 56
        private const val NODE_WIDTH_DP = 32
    }
}
