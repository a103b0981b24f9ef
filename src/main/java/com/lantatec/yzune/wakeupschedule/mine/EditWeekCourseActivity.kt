/*
 * Lets the user move one course block to another weekday and period range, and choose which
 * teaching weeks move with it. The launcher passes the course, its day, its start period and a
 * colour as intent extras. onCreate loads the current table into the shared ScheduleViewModel,
 * fills the header card from the course and builds a grid of weeks that marks the weeks the course
 * already occupies. Tapping weeks, the select-all and clear-all buttons and the three pickers
 * change the state fields and the week list. Saving checks the periods and weeks and looks for
 * collisions, then deletes the original row and writes the new week ranges plus the original weeks
 * left behind.
 */
package com.lantatec.yzune.wakeupschedule.mine

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dx.common.ui.dialog.CommonDialog
import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.base_view.BaseActivity
import com.lantatec.yzune.wakeupschedule.bean.CourseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseDetailBean
import com.lantatec.yzune.wakeupschedule.bean.TableBean
import com.lantatec.yzune.wakeupschedule.bean.TableConfig
import com.lantatec.yzune.wakeupschedule.ext.lazyFindActivityView
import com.lantatec.yzune.wakeupschedule.manage.ManageHelper
import com.lantatec.yzune.wakeupschedule.schedule.ScheduleViewModel
import com.lantatec.yzune.wakeupschedule.utils.ScheduleUtils
import com.lantatec.yzune.wakeupschedule.utils.SpUtils
import toast.ToastUtils
import adapter.HolidayListAdapter
import viewholder.BaseViewHolder
import listener.OnItemClickListener
import creator.ViewHolderCreator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max

class EditWeekCourseActivity : BaseActivity(), View.OnClickListener {
    /**
     * Weekday the course sits on when opened; onCreate copies it into startWeek. A missing extra
     * gives 0.
     */
    private val extraDay: Int by lazy {
        intent.getIntExtra("extra_day", 0)
    }

    /**
     * Start period of the opened block; onCreate derives endNode from it and the course step.
     */
    private val extraStartNode: Int by lazy {
        intent.getIntExtra("extra_start_node", 0)
    }

    /**
     * Colour for the header card; it is 0 when the extra is absent and is still passed to
     * setColor.
     */
    private val extraBgColor: Int by lazy {
        intent.getIntExtra("extra_schedule_bg_color", 0)
    }

    /**
     * The course being edited, read with the typed overload on API 33 and later. onCreate finishes
     * the activity when this is null, and the methods that need it return early on null.
     */
    private val courseBean: CourseBean? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("extra_detail", CourseBean::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra("extra_detail")
        }
    }

    private val backButton: ImageView by lazyFindActivityView(R.id.back_button)
    private val saveButton: TextView by lazyFindActivityView(R.id.save_button)
    private val courseBackground: ImageView by lazyFindActivityView(R.id.course_bg)
    private val nameView: TextView by lazyFindActivityView(R.id.course_name)
    private val weekRangeView: TextView by lazyFindActivityView(R.id.course_week_detail)
    private val timeView: TextView by lazyFindActivityView(R.id.course_time)
    private val roomView: TextView by lazyFindActivityView(R.id.course_room)
    private val teacherView: TextView by lazyFindActivityView(R.id.course_teacher)
    private val noteView: TextView by lazyFindActivityView(R.id.course_note)
    private val creditView: TextView by lazyFindActivityView(R.id.course_credit)
    private val roomContainer: View by lazyFindActivityView(R.id.course_room_container)
    private val teacherContainer: View by lazyFindActivityView(R.id.course_teacher_container)
    private val noteContainer: View by lazyFindActivityView(R.id.course_note_container)
    private val selectedWeeksView: TextView by lazyFindActivityView(R.id.week_title)
    private val creditContainer: View by lazyFindActivityView(R.id.course_credit_container)
    private val clearAllButton: LinearLayout by lazyFindActivityView(R.id.clear_all_week_button)
    private val selectAllButton: LinearLayout by lazyFindActivityView(R.id.select_all_week_button)
    private val weekRecyclerView: RecyclerView by lazyFindActivityView(R.id.week_recycler_view)
    private val weeksSummaryView: TextView by lazyFindActivityView(R.id.week_summary)
    private val weekSelector: View by lazyFindActivityView(R.id.week_view)
    private val weekValueView: TextView by lazyFindActivityView(R.id.week_text)
    private val startNodeSelector: View by lazyFindActivityView(R.id.start_view)
    private val endNodeSelector: View by lazyFindActivityView(R.id.end_view)
    private val startNodeValueView: TextView by lazyFindActivityView(R.id.start_text)
    private val endNodeValueView: TextView by lazyFindActivityView(R.id.end_text)

    // Selected day of the week for the edited course
    private var startWeek = 1
    /**
     * First and last period of the target slot, both inclusive; saving requires startNode <=
     * endNode and stores endNode - startNode + 1 as the step.
     */
    private var startNode = 0
    private var endNode = 0
    /**
     * Running count of weekItems whose selected flag is set; every toggle, select-all and
     * clear-all updates it together with the items, so the header text stays in step.
     */
    private var selectedWeekCount = 0

    private val viewModel: ScheduleViewModel by viewModels()
    /**
     * One item per week from 1 to the table's maxWeek in ascending order; the range-building loops
     * in save and update rely on that order.
     */
    private val weekItems: MutableList<WeekItem> = mutableListOf()

    /**
     * Grid adapter; a tap flips the tapped week in place and redraws only that cell, and taps with
     * no item are ignored.
     */
    private val weekAdapter: HolidayListAdapter<WeekItem> = HolidayListAdapter(
        object : ViewHolderCreator<WeekItem> {
            override fun createViewHolder(context: Context, parent: ViewGroup, viewType: Int): BaseViewHolder<WeekItem> {
                return WeekViewHolder(context, parent)
            }
        },
        { _, position, item ->
            if (item == null) return@HolidayListAdapter
            toggleWeekItem(item, position)
        }
    )

    companion object {
        // Entry point; the extra keys written here must match the keys the lazy fields read.
        fun start(context: Context, startNode: Int, day: Int, bgColor: Int, detail: CourseBean) {
            context.startActivity(
                Intent(context, EditWeekCourseActivity::class.java).apply {
                    putExtra("extra_start_node", startNode)
                    putExtra("extra_day", day)
                    putExtra("extra_schedule_bg_color", bgColor)
                    putExtra("extra_detail", detail)
                }
            )
        }
    }

    /**
     * Draws one week number on a themed oval when selected and on a gray one otherwise, and
     * forwards taps on the row to the adapter's listener.
     */
    private inner class WeekViewHolder(
        context: Context,
        parent: ViewGroup,
        layoutRes: Int = R.layout.item_edit_course_week
    ) : BaseViewHolder<WeekItem>(context, parent, layoutRes) {
        private val weekText = findView(R.id.max) as TextView

        override fun bindData(itemData: WeekItem, position: Int) {
            weekText.text = itemData.week.toString()
            if (itemData.selected) {
                weekText.setBackgroundResource(R.drawable.bg_shape_oval_theme)
            } else {
                weekText.setBackgroundResource(R.drawable.bg_shape_oval_gray)
            }
        }

        override fun setClickListener(clickListener: OnItemClickListener) {
            itemView.setOnClickListener(clickListener)
        }
    }

    /**
     * week is the 1-based week number and selected is the current choice; original records whether
     * the course occupied that week when loaded, and updateCourse uses it to return deselected
     * weeks to the old slot.
     */
    private data class WeekItem(
        val week: Int,
        var selected: Boolean,
        var original: Boolean
    )

    /**
     * The count is set to maxWeek instead of being counted, which matches because weekItems holds
     * exactly weeks 1..maxWeek.
     */
    private fun selectAllWeeks() {
        weekItems.forEach { it.selected = true }
        weekAdapter.notifyDataSetChanged()
        selectedWeekCount = viewModel.table.maxWeek
        refreshSelectedWeeks()
    }

    private fun clearAllWeeks() {
        weekItems.forEach { it.selected = false }
        weekAdapter.notifyDataSetChanged()
        selectedWeekCount = 0
        refreshSelectedWeeks()
    }

    /**
     * Updates the counter title. Clear-all shows as selected while any week is chosen, and
     * select-all while at least one week is not; for example, 20 of 20 weeks leaves only clear-all
     * active.
     */
    private fun refreshSelectedWeeks() {
        selectedWeeksView.text = "已选 $selectedWeekCount 周"
        clearAllButton.isSelected = selectedWeekCount != 0
        selectAllButton.isSelected = selectedWeekCount != viewModel.table.maxWeek
    }

    /**
     * Collapses the selected weeks into runs of consecutive numbers. For example, 1,2,3,5,7,8
     * gives 第1-3周,第5-5周,第7-8周, so a single week still prints as a range. An empty selection clears
     * the text.
     */
    private fun refreshWeeksSummary() {
        val builder = StringBuilder()
        val selectedWeeks = weekItems.filter { it.selected }.map { it.week }
        if (selectedWeeks.isNotEmpty()) {
            var previousWeek = selectedWeeks[0]
            var lastWeek = previousWeek

            for (i in 1 until selectedWeeks.size) {
                val currentWeek = selectedWeeks[i]
                // A gap ends the current run, which is written out before the new run starts at
                // currentWeek.
                if (currentWeek != lastWeek + 1) {
                    builder.append("第$previousWeek-${lastWeek}周,")
                    previousWeek = currentWeek
                }
                lastWeek = currentWeek
            }
            builder.append("第$previousWeek-${lastWeek}周")
        }
        weeksSummaryView.text = builder.toString()
    }

    /**
     * Adjusts the count from the state before the flip, so the count and the item agree, then
     * refreshes the header and the summary.
     */
    private fun toggleWeekItem(item: WeekItem, position: Int) {
        if (item.selected) {
            selectedWeekCount -= 1
        } else {
            selectedWeekCount += 1
        }
        item.selected = !item.selected
        weekAdapter.notifyItemChanged(position)
        refreshSelectedWeeks()
        refreshWeeksSummary()
    }

    /**
     * The pickers write straight into the state fields; nothing is checked until save.
     */
    private fun showWeekPicker() {
        WeekdayPickerDialog().show(this, startWeek) { selected ->
            startWeek = selected
            weekValueView.text = ScheduleUtils.getWeekText(this, startWeek)
        }
    }

    private fun showStartNodePicker() {
        StartNodePickerDialog().show(this, viewModel.table.nodes, startNode) { selected ->
            startNode = selected
            startNodeValueView.text = "第${startNode}节"
        }
    }

    /**
     * Passes the current start period to the end picker; the order of start and end is only
     * enforced in saveEditCourse.
     */
    private fun showEndNodePicker() {
        EndNodePickerDialog().show(this, startNode, viewModel.table.nodes, startNode) { selected ->
            endNode = selected
            endNodeValueView.text = "第${endNode}节"
        }
    }

    /**
     * Runs once from onCreate. On the IO dispatcher it loads every stored part of the course that
     * matches its id, table, day, start period, step and type, then builds the week grid back on
     * the main thread.
     */
    private fun initWeekRecyclerView() {
        val course = courseBean ?: return

        // Five weeks per grid row.
        weekRecyclerView.layoutManager = GridLayoutManager(this, 5)
        weekRecyclerView.adapter = weekAdapter

        lifecycleScope.launch {
            val courses = withContext(Dispatchers.IO) {
                viewModel.getCoursesById(
                    id = course.id,
                    tableId = course.tableId,
                    day = course.day,
                    startNode = course.startNode,
                    step = course.step,
                    type = course.type
                )
            }
            val maxWeek = viewModel.table.maxWeek
            // Expands each part's week span. Type 0 keeps every week; otherwise only weeks with
            // the same parity as the type are kept. For example, weeks 3..8 with type 2 give 4, 6,
            // 8, and with type 1 give 3, 5, 7. The set removes weeks shared by several parts.
            val selectedWeekSet = courses
                .flatMap { c -> (c.startWeek..c.endWeek).filter { c.type == 0 || it % 2 == c.type % 2 } }
                .toSet()

            // Weeks outside 1..maxWeek get no grid item; each selected week is also marked as
            // original.
            for (week in 1..maxWeek) {
                val selected = week in selectedWeekSet
                if (selected) {
                    selectedWeekCount += 1
                }
                weekItems.add(WeekItem(week = week, selected = selected, original = selected))
            }

            weekAdapter.setData(weekItems)
            refreshSelectedWeeks()
            refreshWeeksSummary()
        }
    }

    /**
     * Validates the edit and builds the new rows, then either saves directly or asks the user
     * first when the new slot collides.
     */
    private fun saveEditCourse() {
        val course = courseBean ?: return

        lifecycleScope.launch {
            // Equal start and end periods pass this check and give a one-period step.
            if (startNode > endNode) {
                ToastUtils.showToast(this@EditWeekCourseActivity, "开始节次必须小于结束节次")
                return@launch
            }

            val selectedWeeks = weekItems
                .filter { it.selected }
                .map { it.week }

            if (selectedWeeks.isEmpty()) {
                ToastUtils.showToast(this@EditWeekCourseActivity, "请先选择周")
                return@launch
            }

            val editedCourse = ScheduleUtils.courseBeanToDetailBean(course)
            // Snapshot taken before the edits below, so it still describes the stored row that
            // updateCourse deletes and reuses for the weeks left behind.
            val originalCourseCopy = editedCourse.copy()
            editedCourse.apply {
                day = this@EditWeekCourseActivity.startWeek
                startNode = this@EditWeekCourseActivity.startNode
                // Inclusive span; for example, periods 3 to 4 give step 2.
                step = this@EditWeekCourseActivity.endNode - this@EditWeekCourseActivity.startNode + 1
            }

            val ranges = mutableListOf<CourseDetailBean>()
            // Every chosen week is checked at the chosen day and periods; the moved slot itself is
            // no collision. Only the first course found in conflict is kept; it is the one named in
            // the dialog.
            val firstConflictCourse: CourseBean? = selectedWeeks.firstNotNullOfOrNull { week ->
                viewModel.getCollisionCourses(week, startWeek, startNode, endNode)
                    .firstOrNull { it.id != course.id || it.day != course.day || it.startNode != course.startNode }
            }
            val hasCollision = firstConflictCourse != null

            // selectedWeeks is not empty here, so index 0 exists. The run splitting matches the
            // summary: weeks 1,2,3,5 become two copies spanning 1-3 and 5-5, each carrying the new
            // day and periods.
            var rangeStart = selectedWeeks[0]
            var rangeEnd = rangeStart

            for (i in 1 until selectedWeeks.size) {
                val week = selectedWeeks[i]
                if (week != rangeEnd + 1) {
                    ranges += editedCourse.copy(startWeek = rangeStart, endWeek = rangeEnd)
                    rangeStart = week
                }
                rangeEnd = week
            }

            ranges += editedCourse.copy(startWeek = rangeStart, endWeek = rangeEnd)

            // Cancel does nothing and leaves the screen open, while keep-both saves despite the
            // conflict. The week shown is the later of the first chosen week and the conflicting
            // course's own start week.
            if (hasCollision) {
                firstConflictCourse?.let { conflict ->
                    CommonDialog(this@EditWeekCourseActivity)
                        .setTitleText("课程冲突")
                        .setContent(
                            "您当前的课程调整与原课程" +
                                "【${conflict.courseName} 第${max(selectedWeeks[0], conflict.startWeek)}周 ${ScheduleUtils.getWeekText(this@EditWeekCourseActivity, conflict.day)} 第${conflict.startNode}-${conflict.startNode + conflict.step - 1}节次】" +
                                "安排有冲突"
                        )
                        .setDismissOnBack(false)
                        .setDismissOnOutsideTouch(false)
                        .addButton("取消") { }
                        .addButton("保留两者") { updateCourse(originalCourseCopy, ranges) }
                        .show()
                }
            } else {
                updateCourse(originalCourseCopy, ranges)
            }
        }
    }

    /**
     * Replaces the stored course. It removes the original row, rebuilds it only for weeks that
     * were original but are now deselected, then inserts the moved ranges and those remainders on
     * the IO dispatcher. Weeks that were original and are still selected therefore move to the new
     * slot.
     */
    private fun updateCourse(
        originalCourse: CourseDetailBean,
        newCourses: List<CourseDetailBean>
    ) {
        lifecycleScope.launch {
            viewModel.deleteCourseDetail(originalCourse)

            val remainingWeeks = weekItems
                .filter { !it.selected && it.original }
                .map { it.week }

            val remainingRanges = mutableListOf<CourseDetailBean>()
            // When every original week stays selected, nothing is restored. For example, original
            // weeks 1-8 with 5-8 still selected restore one copy spanning 1-4.
            if (remainingWeeks.isNotEmpty()) {
                var rangeStart = remainingWeeks[0]
                var rangeEnd = rangeStart

                for (i in 1 until remainingWeeks.size) {
                    val week = remainingWeeks[i]
                    if (week != rangeEnd + 1) {
                        remainingRanges += originalCourse.copy(
                            startWeek = rangeStart,
                            endWeek = rangeEnd
                        )
                        rangeStart = week
                    }
                    rangeEnd = week
                }

                remainingRanges += originalCourse.copy(
                    startWeek = rangeStart,
                    endWeek = rangeEnd
                )
            }

            withContext(Dispatchers.IO) {
                newCourses.forEach { viewModel.insertCourseDetail(it) }
                remainingRanges.forEach { viewModel.insertCourseDetail(it) }
            }

            // Runs only after all inserts finish, because the IO block suspends this coroutine;
            // the screen then closes.
            ManageHelper.notifyUpdate(0)
            finish()
        }
    }

    /**
     * Pads the view by the system bar insets so its content clears the status and navigation bars,
     * and returns the insets unchanged.
     */
    private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.updatePadding(
            left = systemBars.left,
            top = systemBars.top,
            right = systemBars.right,
            bottom = systemBars.bottom
        )
        return insets
    }

    /**
     * Single listener for every clickable view, registered at the end of onCreate; clicks from
     * other ids, or a null view, do nothing.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.back_button -> finish()
            R.id.save_button -> saveEditCourse()
            R.id.clear_all_week_button -> clearAllWeeks()
            R.id.select_all_week_button -> selectAllWeeks()
            R.id.week_view -> showWeekPicker()
            R.id.start_view -> showStartNodePicker()
            R.id.end_view -> showEndNodePicker()
        }
    }

    /**
     * Order matters here: the layout is set before any view is touched, the activity exits without
     * a course, and the table load starts before the header and the week grid are filled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_week_class)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.activity_root)) { v: View, insets: WindowInsetsCompat ->
            applyWindowInsets(
                v,
                insets
            )
        }

        val originalCourse = courseBean
        if (originalCourse == null) {
            finish()
            return
        }

        // Table shown on the main schedule; defaults to 1 when no preference is stored.
        val tableId = SpUtils.getPreferences(BaseApplication.getContext()).getInt("show_table_id", 1)
        viewModel.tableConfig = TableConfig(BaseApplication.getContext(), tableId)

        // Loads the table and groups its courses by day into the view model. If loading the table
        // throws, a TableBean built from the id alone is used and the courses are still loaded.
        lifecycleScope.launch {
            try {
                viewModel.table = viewModel.getTableById(tableId)
                val mainCourses = viewModel.getCourseListByTable(viewModel.table.id)
                viewModel.courseMap = mainCourses.groupBy { it.day }
            } catch (ex: Exception) {
                viewModel.table = TableBean(tableId)
                val mainCourses = viewModel.getCourseListByTable(viewModel.table.id)
                viewModel.courseMap = mainCourses.groupBy { it.day }
                ex.printStackTrace()
            }
        }

        originalCourse.let {
            try {
                // Rounded card in the colour passed by the launcher, with a 4 dp radius converted
                // to pixels; a fixed drawable is used instead if this throws.
                courseBackground.background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    cornerRadius = resources.displayMetrics.density * 4
                    setColor(extraBgColor)
                }
            } catch (ex: Exception) {
                courseBackground.setBackgroundResource(R.drawable.bg_shape_classitem_3)
                ex.printStackTrace()
            }

            // Clock times are shown only when both the start and end times are non-empty.
            val timeText = if (it.startTime.isNotEmpty() && it.endTime.isNotEmpty()) {
                "${it.startTime}-${it.endTime}"
            } else {
                ""
            }

            nameView.text = it.courseName
            weekRangeView.text = "第${it.startWeek}-${it.endWeek}周"
            // The last period is start + step - 1; for example, start 3 with step 2 shows 第3-4节.
            timeView.text = "${ScheduleUtils.getWeekText(this, it.day)} 第${it.startNode}-${it.startNode + it.step - 1}节 $timeText"

            // Room and teacher rows are hidden when their text is blank, so the card shows only
            // filled fields.
            if (it.room?.isBlank() == true) {
                roomContainer.visibility = View.GONE
            } else {
                roomContainer.visibility = View.VISIBLE
                roomView.text = it.room
            }

            if (it.teacher?.isBlank() == true) {
                teacherContainer.visibility = View.GONE
            } else {
                teacherContainer.visibility = View.VISIBLE
                teacherView.text = it.teacher
            }

            // The note row is hidden when the note is blank.
            if (it.note.isBlank()) {
                noteContainer.visibility = View.GONE
            } else {
                noteContainer.visibility = View.VISIBLE
                noteView.text = it.note
            }

            // Zero or negative credit hides the credit row.
            if (it.credit <= 0f) {
                creditContainer.visibility = View.GONE
            } else {
                creditContainer.visibility = View.VISIBLE
                creditView.text = "${it.credit}学分"
            }

            // The grid load only touches the week list and counters, so it does not depend on the
            // slot fields set just below.
            initWeekRecyclerView()
            startWeek = extraDay
            startNode = extraStartNode
            // Keeps the original length of the block; for example, start 5 with step 3 gives end
            // 7.
            endNode = startNode + it.step - 1
            weekValueView.text = ScheduleUtils.getWeekText(this, startWeek)
            startNodeValueView.text = "第${startNode}节"
            endNodeValueView.text = "第${endNode}节"
        }

        backButton.setOnClickListener(this)
        saveButton.setOnClickListener(this)
        clearAllButton.setOnClickListener(this)
        selectAllButton.setOnClickListener(this)
        weekSelector.setOnClickListener(this)
        startNodeSelector.setOnClickListener(this)
        endNodeSelector.setOnClickListener(this)
    }
}
