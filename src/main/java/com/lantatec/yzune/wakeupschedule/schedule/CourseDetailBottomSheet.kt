/*
 * Shows one timetable course in an expanded bottom sheet, where the user can copy its fields,
 * delete it for some weeks, open it for editing and keep two kinds of notes. The companion factory
 * sends courses with source 1 to a separate calendar sheet and passes the rest, with their
 * overlapping courses, through the argument bundle. onCreate reads those arguments, onViewCreated
 * lists the conflicting courses and picks the one with the highest level, and bindCourseInfo fills
 * the views and then calls loadNoteData. Note edits stay in the fields below until onDismiss or a
 * switch to another conflicting course reports them and writes them through the activity-scoped
 * ScheduleViewModel.
 */
package com.lantatec.yzune.wakeupschedule.schedule

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.snackbar.Snackbar
import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.bean.CourseBean
import com.lantatec.yzune.wakeupschedule.schedule_import.WeekTextFormatter
import com.lantatec.yzune.wakeupschedule.utils.AppWidgetUtils
import com.lantatec.yzune.wakeupschedule.utils.ScheduleUtils

import kotlinx.coroutines.launch

import tracking.EventTracker as Analytics

import databinding.DialogWeekChoiceBinding
import databinding.FragmentCourseDetailBinding
import databinding.PopupCourseMenuBinding
import databinding.ItemConflictBinding

import util.MathUtils

import toast.ToastUtils

class CourseDetailBottomSheet : BottomSheetDialogFragment() {

    companion object {
        /**
         * The course list is first narrowed to courses from the same source as the selected one. A
         * selected course with source 1 is handed to CalendarCourseDetailBottomSheet, and its
         * instance is returned. Otherwise week, course and the filtered list go into the bundle
         * that onCreate reads back.
         */
        fun newInstance(week: Int, selectedCourse: CourseBean, courseList: List<CourseBean>? = null): BottomSheetDialogFragment {
            val filteredList = courseList?.filter { it.source == selectedCourse.source }
            if (selectedCourse.source == 1) {
                return CalendarCourseDetailBottomSheet.newInstance(week, selectedCourse, filteredList)
            }
            return CourseDetailBottomSheet().apply {
                val args = Bundle().apply {
                    putInt("week", week)
                    putParcelable("course", selectedCourse)
                    // A null courseList stays null here, and onCreate then leaves conflictCourses
                    // null.
                    putParcelableArrayList("courseList", filteredList?.toCollection(ArrayList()))
                }
                arguments = args
            }
        }
    }

    private var week: Int = 0
    /**
     * Date string for the shown week and course day, set once notes finish loading. It is the key
     * into weekNotes, and saveNotesIfChanged skips saving while it is empty.
     */
    private var dateKey: String = ""
    private var allWeekNote: String = ""
    /**
     * Last loaded value of the all-weeks note. Edits are compared against it to detect a change.
     */
    private var savedAllWeekNote: String = ""
    private var currentWeekNote: String = ""
    /**
     * Last loaded value of this date's note. syncNoteInput compares against it to set
     * isNoteChanged.
     */
    private var savedCurrentWeekNote: String = ""
    /**
     * False while notes load, so syncNoteInput, saveNotesIfChanged and submitRemarkIfChanged
     * ignore the EditText until it holds this course's text.
     */
    private var noteReady: Boolean = false
    /**
     * Tracks only the per-date note. A change to the all-weeks note is found by comparing strings
     * directly.
     */
    private var isNoteChanged: Boolean = false
    /**
     * True when the shared EditText edits the per-date note, false when it edits the all-weeks
     * note.
     */
    private var isWeekNoteMode: Boolean = true
    /**
     * Set after a successful delete, so the save on dismiss does not write notes for a removed
     * course.
     */
    private var isDeleted: Boolean = false
    /**
     * Blocks a second save while one runs. A call made during a running save returns without
     * saving.
     */
    private var isSaving: Boolean = false

    /**
     * Bound in onViewCreated. onSaveInstanceState reads it, so it relies on the view having been
     * created.
     */
    lateinit var fragmentBinding: FragmentCourseDetailBinding

    private val viewModel: ScheduleViewModel by activityViewModels()

    private lateinit var course: CourseBean
    /**
     * Courses that overlap the selected one, kept only when their source is 0. With more than one
     * entry they are listed as radio rows.
     */
    private var conflictCourses: List<CourseBean>? = null
    /**
     * Created on first copy. The NONE mode has no locking, which fits calls made only from UI
     * listeners on the main thread.
     */
    private val clipboardManager by lazy(LazyThreadSafetyMode.NONE) {
        requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_course_detail, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            course = it.getParcelable<Parcelable>("course") as CourseBean
            week = it.getInt("week")
            // The list holds the selected course as well, so one entry means there is no other
            // course to choose.
            conflictCourses = it.getParcelableArrayList<CourseBean>("courseList")?.filter { bean -> bean.source == 0 }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the week text across recreation. onViewCreated writes it back after
        // bindCourseInfo, so it replaces the freshly computed text.
        outState.putString("weekStr", fragmentBinding.tvWeekDetail.text as String)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.onEvent("JEN_015")

        (dialog as BottomSheetDialog).behavior.apply {
            saveFlags = BottomSheetBehavior.SAVE_ALL
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }

        fragmentBinding = FragmentCourseDetailBinding.bind(view)

        val conflicts = conflictCourses ?: emptyList()
        if (conflicts.isEmpty()) {
            fragmentBinding.llConflictTitle.visibility = View.GONE
            fragmentBinding.llConflicts.visibility = View.GONE
            fragmentBinding.llConflicts.removeAllViews()
        } else {
            fragmentBinding.llConflictTitle.visibility = View.VISIBLE
            fragmentBinding.llConflicts.visibility = View.VISIBLE
            fragmentBinding.llConflicts.removeAllViews()

            // The shown course becomes the conflicting course with the highest level. On a tie,
            // last() takes the later one in the list, e.g. levels 1, 3, 3 pick the third.
            val maxLevel = conflicts.maxOf { it.level }
            val topCourse = conflicts.last { it.level == maxLevel }
            course = topCourse

            val inflater = LayoutInflater.from(requireContext())
            for (conflictCourse in conflicts) {
                val conflictBinding = ItemConflictBinding.inflate(inflater, fragmentBinding.llConflicts, false)
                conflictBinding.tvConflictName.text = conflictCourse.courseName
                conflictBinding.ivConflictRadio.setImageResource(
                    if (conflictCourse === course) R.drawable.radio_checked else R.drawable.radio_unchecked
                )
                conflictBinding.root.setOnClickListener {
                    onConflictCourseClick(conflictCourse, conflictBinding, conflicts, it)
                }
                fragmentBinding.llConflicts.addView(conflictBinding.root)
            }
        }

        // bindCourseInfo needs the final course, so it must run after the conflict block may have
        // replaced it.
        bindCourseInfo()
        setupClickListeners()

        savedInstanceState?.let {
            fragmentBinding.tvWeekDetail.text = it.getString("weekStr")
        }
    }

    private fun setupClickListeners() {
        fragmentBinding.tvDelete.setOnClickListener { onDeleteClick(it) }
        fragmentBinding.tvEdit.setOnClickListener { onEditClick(it) }
        fragmentBinding.ivMore.setOnClickListener { onMoreClick(it) }
        fragmentBinding.llNote.setOnClickListener { onEditNoteClick(it) }
        fragmentBinding.tvNoteOnce.setOnClickListener { onTabOnceClick(it) }
        fragmentBinding.tvNoteAll.setOnClickListener { onTabAllClick(it) }
        fragmentBinding.tvTitle.setOnLongClickListener { onTitleLongClick(it) }
        fragmentBinding.llTeacher.setOnLongClickListener { onTeacherLongClick(it) }
        fragmentBinding.llRoom.setOnLongClickListener { onRoomLongClick(it) }
        fragmentBinding.llWeek.setOnLongClickListener { onWeekDetailLongClick(it) }
        fragmentBinding.llTime.setOnLongClickListener { onTimeLongClick(it) }
    }

    private fun onDeleteClick(view: View) {
        Analytics.onEvent("JEN_016")
        // A course that does not fall in the shown week cannot be deleted from here. Only a toast
        // is shown.
        if (!course.inWeek(week)) {
            ToastUtils.makeText(BaseApplication.getContext(), getString(R.string.course_not_in_week), 1).show()
            return
        }
        showWeekChoiceDialog()
    }

    private fun onEditClick(view: View) {
        Analytics.onEvent("JEN_017")
        // The sheet is dismissed first, so onDismiss saves any note edits before the edit screen
        // opens.
        dismiss()
        val parent = requireActivity()
        (parent as? ScheduleActivity)?.scheduleFragment?.startAddCourseActivity {
            // The lambda's receiver is the Intent that startAddCourse fills with extras.
            startAddCourse(this)
        }
    }

    private fun startAddCourse(intent: Intent) {
        // Passes the course's id and table plus the table's week and node counts, which the edit
        // screen reads.
        intent.apply {
            putExtra("id", course.id)
            putExtra("tableId", course.tableId)
            putExtra("maxWeek", viewModel.table.maxWeek)
            putExtra("nodes", viewModel.table.nodes)
        }
    }

    private fun onEditNoteClick(view: View) {
        fragmentBinding.etNote.requestFocus()
    }

    private fun onTabOnceClick(view: View) {
        updateEditState(true)
    }

    private fun onTabAllClick(view: View) {
        updateEditState(false)
    }

    private fun onMoreClick(view: View) {
        showMorePopup(view)
    }

    private fun onTitleLongClick(view: View): Boolean {
        copyToClipboard(course.courseName)
        return true
    }

    private fun onRoomLongClick(view: View): Boolean {
        // Returning false for a blank room leaves the long click unhandled, and nothing is copied.
        if (course.room.isNullOrBlank()) return false
        copyToClipboard(course.room!!)
        return true
    }

    private fun onTeacherLongClick(view: View): Boolean {
        if (course.teacher.isNullOrBlank()) return false
        copyToClipboard(course.teacher!!)
        return true
    }

    private fun onWeekDetailLongClick(view: View): Boolean {
        copyToClipboard(fragmentBinding.tvWeekDetail.text as String)
        return true
    }

    private fun onTimeLongClick(view: View): Boolean {
        copyToClipboard(fragmentBinding.etTime.text as String)
        return true
    }

    private fun showWeekChoiceDialog() {
        val act = activity
        if (act == null || act.isFinishing) return
        // Returns early if the activity is gone or finishing, since the dialog needs a live
        // window.
        val dialog = BottomSheetDialog(act)
        val contentView = LayoutInflater.from(act).inflate(R.layout.dialog_week_choice, null, false)
        dialog.setContentView(contentView)
        // Clears the default sheet background so the layout's own background shows, and dims the
        // screen behind at half strength.
        dialog.findViewById<View>(R.id.design_bottom_sheet)?.setBackgroundColor(Color.TRANSPARENT)
        dialog.window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.5f)
        }
        val bindingDialog = DialogWeekChoiceBinding.bind(contentView)
        val day = ScheduleUtils.getWeekText(requireContext(), course.day)
        bindingDialog.tvWeekOne.text = getString(R.string.week_choice_1, week, day)
        bindingDialog.tvWeekTwo.text = getString(R.string.week_choice_2, day)
        bindingDialog.tvWeekThree.text = getString(R.string.week_choice_3)
        // Option indexes map to performDelete types: 0 removes only this week, 1 removes this and
        // later weeks, 2 removes the course by id.
        bindingDialog.tvWeekOne.setOnClickListener { performDelete(0, dialog) }
        bindingDialog.tvWeekTwo.setOnClickListener { performDelete(1, dialog) }
        bindingDialog.tvWeekThree.setOnClickListener { performDelete(2, dialog) }
        bindingDialog.tvWeekCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun performDelete(type: Int, dialog: BottomSheetDialog) {
        // The choice dialog closes before the database work starts, and the work runs in the
        // fragment's lifecycleScope.
        dialog.dismiss()
        lifecycleScope.launch {
            try {
                val oldTable = viewModel.tableDao.getTable(course.tableId)
                // The table's updateTime is set to the current time in milliseconds before any
                // delete.
                if (oldTable != null) {
                    oldTable.updateTime = System.currentTimeMillis().toString()
                    viewModel.tableDao.updateTable(oldTable)
                }
                when (type) {
                    0 -> viewModel.deleteCourseInWeek(course, week)
                    1 -> viewModel.deleteCourseAfterWeek(course)
                    2 -> viewModel.deleteCourseById(course.id, course.tableId)
                }
                ToastUtils.makeShort(BaseApplication.getContext(), getString(R.string.course_deleted_current_week)).show()
                (requireActivity() as? ScheduleActivity)?.scheduleFragment?.reloadCourses()
                AppWidgetUtils.updateAll()
                isDeleted = true
                dismiss()
            } catch (e: Exception) {
                ToastUtils.makeLong(
                    BaseApplication.getContext(),
                    BaseApplication.getContext().getString(R.string.db_error_msg, e.message)
                ).show()
                MathUtils.reportException(e)
            }
        }
    }

    private fun onConflictCourseClick(conflictCourse: CourseBean, selectedBinding: ItemConflictBinding, conflicts: List<CourseBean>, view: View) {
        // Clicking the course already shown, or a click after the fragment lost its context, does
        // nothing.
        if (course === conflictCourse || context == null) return
        // Pending note edits are reported and saved while course and dateKey still refer to the
        // old course.
        submitRemarkIfChanged()
        saveNotesIfChanged()
        highlightSelectedRadio(selectedBinding.ivConflictRadio)
        course = conflictCourse
        bindCourseInfo()
        // Raise the chosen course above every other conflicting course
        val maxLevel = conflicts.maxOf { it.level }
        // maxLevel includes the chosen course's own level. With levels 1 and 4, the chosen course
        // becomes 5, which is higher than every level in the list.
        conflictCourse.level = maxLevel + 1
        lifecycleScope.launch {
            viewModel.updateCourseLevel(course)
        }
    }

    private fun showMorePopup(anchorView: View) {
        val inflater = LayoutInflater.from(requireContext())
        val popupView = inflater.inflate(R.layout.popup_course_menu, null)
        // The focusable popup has a transparent background, and touches outside it dismiss it.
        val popupWindow = PopupWindow(popupView, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        // 8 dp converted to pixels and truncated, e.g. density 2.75 gives 22 px of elevation.
        popupWindow.elevation = (8 * anchorView.context.resources.displayMetrics.density).toInt().toFloat()
        val bindingPopup = PopupCourseMenuBinding.bind(popupView)
        bindingPopup.tvCopyAll.setOnClickListener { onCopyAll(popupWindow) }
        bindingPopup.tvCopyNote.setOnClickListener { onCopyNote(popupWindow) }
        // UNSPECIFIED specs let the popup take its natural size, which is needed to place it
        // before it is shown.
        popupView.measure(
            android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED),
            android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED)
        )
        val popupWidth = popupView.measuredWidth
        val popupHeight = popupView.measuredHeight
        val offset = (4 * anchorView.context.resources.displayMetrics.density).toInt()
        // showAsDropDown places the popup below the anchor's left edge by default. The x offset
        // lines up the right edges, and the y offset lifts the popup above the anchor with a 4 dp
        // gap, e.g. popup 300 px and anchor 60 px at density 2 gives y = -368.
        popupWindow.showAsDropDown(anchorView, anchorView.width - popupWidth, -popupHeight - anchorView.height - offset)
    }

    private fun onCopyNote(window: PopupWindow) {
        Analytics.onEvent("JEN_018")
        // Copies the course name as it stands, not a note.
        copyToClipboard(course.courseName)
        window.dismiss()
    }

    private fun onCopyAll(window: PopupWindow) {
        Analytics.onEvent("JEN_019")
        // Builds one line per field as label, colon, value. Credit, teacher, room and note appear
        // only when present, and week and time come from the text already shown.
        val sb = StringBuilder(course.courseName)
        if (course.credit > 0) {
            sb.append("\n").append(getString(R.string.course_credit)).append(getString(R.string.colon)).append(course.credit.toString())
        }
        sb.append("\n").append(getString(R.string.course_week)).append(getString(R.string.colon)).append(fragmentBinding.tvWeekDetail.text as String)
        sb.append("\n").append(getString(R.string.this_week)).append(getString(R.string.colon)).append(fragmentBinding.etTime.text as String)
        if (!course.teacher.isNullOrBlank()) {
            sb.append("\n").append(getString(R.string.course_teacher)).append(getString(R.string.colon)).append(course.teacher)
        }
        if (!course.room.isNullOrBlank()) {
            sb.append("\n").append(getString(R.string.course_room)).append(getString(R.string.colon)).append(course.room)
        }
        // This date's note wins over the all-weeks note. loadNoteData and saveNotesIfChanged set
        // currentWeekNote.
        val note = if (!course.currentWeekNote.isNullOrBlank()) course.currentWeekNote else course.courseNote
        if (!note.isNullOrBlank()) {
            sb.append("\n").append(getString(R.string.course_note)).append(getString(R.string.colon)).append(note)
        }
        copyToClipboard(sb.toString())
        window.dismiss()
    }

    /**
     * saveLast first stores the EditText into the mode being left. loadNoteData passes false so
     * stale text cannot overwrite freshly loaded notes.
     */
    private fun updateEditState(isOnce: Boolean, saveLast: Boolean = true) {
        if (saveLast) syncNoteInput()
        isWeekNoteMode = isOnce
        fragmentBinding.tvNoteOnce.setBackgroundResource(if (isOnce) R.drawable.tab_selected_bg else 0)
        fragmentBinding.tvNoteOnce.setTextColor(if (isOnce) 0xFF141414.toInt() else 0xFF87888A.toInt())
        fragmentBinding.tvNoteOnce.setTypeface(null, if (isOnce) Typeface.BOLD else Typeface.NORMAL)
        fragmentBinding.tvNoteAll.setBackgroundResource(if (isOnce) 0 else R.drawable.tab_selected_bg)
        fragmentBinding.tvNoteAll.setTextColor(if (isOnce) 0xFF87888A.toInt() else 0xFF141414.toInt())
        fragmentBinding.tvNoteAll.setTypeface(null, if (isOnce) Typeface.NORMAL else Typeface.BOLD)
        // The EditText text is replaced only when it differs, so switching to a tab with the same
        // text keeps the cursor. When it is replaced, the cursor moves to the end.
        val text = if (isOnce) weekNoteText() else allWeekNote
        if (fragmentBinding.etNote.text?.toString() != text) {
            fragmentBinding.etNote.setText(text)
            fragmentBinding.etNote.setSelection(fragmentBinding.etNote.text?.length ?: 0)
        }
    }

    private fun bindCourseInfo() {
        // Scrolls back to the top, because the same sheet is reused when another conflicting
        // course is chosen.
        fragmentBinding.scrollView.smoothScrollTo(0, 0)
        fragmentBinding.tvTitle.text = course.courseName
        fragmentBinding.viewTitleAccent.apply {
            background = GradientDrawable().apply {
                this.shape = GradientDrawable.RECTANGLE
                cornerRadius = (2 * context.resources.displayMetrics.density).toInt().toFloat()
                setColor(parseCourseColor())
            }
        }
        if (course.credit > 0) {
            fragmentBinding.llCredit.visibility = View.VISIBLE
            fragmentBinding.tvCredit.text = "${course.credit} 学分"
        } else {
            fragmentBinding.llCredit.visibility = View.GONE
        }
        fragmentBinding.tvTeacher.text = course.teacher
        fragmentBinding.tvRoom.text = course.room
        fragmentBinding.tvRoom.isSingleLine = false
        fragmentBinding.etNote.isSingleLine = true
        fragmentBinding.llTeacher.visibility = if (course.teacher.isNullOrBlank()) View.GONE else View.VISIBLE
        fragmentBinding.llRoom.visibility = if (course.room.isNullOrBlank()) View.GONE else View.VISIBLE

        val weeks = ArrayList<Int>()
        // Gathers every row of this course on the same day and slot with the same teacher and
        // room, so split week ranges merge into one list, e.g. rows for weeks 1-8 and 10-16 give
        // both ranges.
        val dayCourses = viewModel.courseMap[course.day]?.filter {
            it.id == course.id &&
                it.day == course.day &&
                it.startNode == course.startNode &&
                it.step == course.step &&
                it.teacher == course.teacher &&
                it.room == course.room
        } ?: emptyList()
        dayCourses.forEach {
            when (it.type) {
                0 -> weeks.addAll((it.startWeek..it.endWeek).toList())
                else -> {
                    // Odd/even-week courses start on the first week matching their parity
                    val start = if (it.startWeek % 2 == 1 && it.type == 2 || it.startWeek % 2 == 0 && it.type == 1) {
                        it.startWeek + 1
                    } else {
                        it.startWeek
                    }
                    weeks.addAll((start..it.endWeek step 2).toList())
                }
            }
        }
        fragmentBinding.tvWeekDetail.text = WeekTextFormatter.format(requireContext(), weeks)

        try {
            if (course.ownTime) {
                // Courses with ownTime show their own clock times. The node range runs from
                // startNode to startNode + step - 1.
                fragmentBinding.etTime.text = getString(R.string.time_detail, course.startNode, course.startNode + course.step - 1, course.startTime, course.endTime)
            } else {
                // Otherwise times come from the table's node list, which is zero-based. For
                // startNode 3 and step 2 the start is index 2 and the end is index 3, i.e. nodes
                // 3-4. A missing node gives an empty time.
                val startTime = viewModel.timeDetails.getOrNull(course.startNode - 1)?.startTime ?: ""
                val endTime = viewModel.timeDetails.getOrNull(course.startNode + course.step - 2)?.endTime ?: ""
                fragmentBinding.etTime.text = getString(R.string.time_detail, course.startNode, course.startNode + course.step - 1, startTime, endTime)
            }
        } catch (e: Exception) {
            Snackbar.make(fragmentBinding.etTime, fragmentBinding.etTime.context.getString(R.string.course_time_error), Snackbar.LENGTH_LONG).show()
        }
        loadNoteData()
    }

    private fun highlightSelectedRadio(selectedRadio: AppCompatImageView) {
        // Unchecks every row found in the list first, so only the clicked row stays checked.
        for (i in 0 until fragmentBinding.llConflicts.childCount) {
            val rd = fragmentBinding.llConflicts.getChildAt(i).findViewById<AppCompatImageView>(R.id.iv_conflict_radio)
            rd?.setImageResource(R.drawable.radio_unchecked)
        }
        selectedRadio.setImageResource(R.drawable.radio_checked)
    }

    private fun loadNoteData() {
        noteReady = false
        // Captures the course and date key now, because the coroutine runs later and the user may
        // switch courses before it does.
        val loadingCourse = course
        val targetDateKey = ScheduleUtils.getDateString(viewModel.table.startDate, week, course.day)
        lifecycleScope.launch {
            // Another course may have been selected in the meantime
            if (!isSameCourse(loadingCourse, course)) return@launch
            dateKey = targetDateKey
            savedCurrentWeekNote = loadingCourse.weekNotes[targetDateKey] ?: ""
            currentWeekNote = savedCurrentWeekNote
            savedAllWeekNote = loadingCourse.courseNote
            allWeekNote = loadingCourse.courseNote
            isNoteChanged = false
            noteReady = true
            updateEditState(true, saveLast = false)
            // Keeps the bean's currentWeekNote in step with the loaded date, so onCopyAll copies
            // the right note.
            course.currentWeekNote = weekNoteText()
        }
    }

    private fun syncNoteInput() {
        // Does nothing before the view is bound or while notes load, so empty or stale EditText
        // text is never taken as an edit.
        if (!::fragmentBinding.isInitialized || !noteReady) return
        val text = fragmentBinding.etNote.text?.toString().orEmpty()
        if (isWeekNoteMode) {
            currentWeekNote = text
            isNoteChanged = currentWeekNote != savedCurrentWeekNote
        } else {
            allWeekNote = text
        }
    }

    private fun weekNoteText(): String = currentWeekNote

    private fun copyToClipboard(text: String) {
        val clipData = ClipData.newPlainText("", text)
        clipboardManager.setPrimaryClip(clipData)
        ToastUtils.makeShort(BaseApplication.getContext(), getString(R.string.string_copy, text)).show()
    }

    /**
     * Compares the same identifying fields that the note update uses as its key, apart from step
     * and table state.
     */
    private fun isSameCourse(a: CourseBean, b: CourseBean): Boolean {
        return a.id == b.id &&
            a.tableId == b.tableId &&
            a.day == b.day &&
            a.startNode == b.startNode &&
            a.startWeek == b.startWeek &&
            a.type == b.type &&
            a.ownTime == b.ownTime &&
            a.startTime == b.startTime
    }

    private fun parseCourseColor(): Int {
        // A blank or unparseable color string falls back to the fixed default color.
        return runCatching {
            if (course.color.isBlank()) {
                Color.parseColor("#FE2687")
            } else {
                Color.parseColor(course.color)
            }
        }.getOrDefault(Color.parseColor("#FE2687"))
    }

    private fun saveNotesIfChanged() {
        // Skips the save after a delete, during another save, before notes load, or without a date
        // key.
        if (isDeleted || isSaving || !noteReady || dateKey.isEmpty()) return
        syncNoteInput()
        val allUnchanged = allWeekNote == savedAllWeekNote
        if (allUnchanged && !isNoteChanged) return
        isSaving = true
        val saveCourse = course
        val saveWeekNote = currentWeekNote
        val saveCourseNote = allWeekNote
        val saveDate = dateKey
        // The per-date map is copied, so the bean only gets the new map after the database write
        // succeeds.
        val newWeekNotes = saveCourse.weekNotes.toMutableMap()
        // A blank note for this date removes its entry
        if (saveWeekNote.isBlank()) {
            newWeekNotes.remove(saveDate)
        } else {
            newWeekNotes[saveDate] = saveWeekNote
        }
        // Runs in the activity-scoped ViewModel's scope, so the write can finish after this sheet
        // is dismissed. All values are captured above for that reason.
        viewModel.viewModelScope.launch {
            try {
                viewModel.courseDao.updateCourseNotes(saveCourse.tableId, saveCourse.id, saveCourse.day, saveCourse.startNode, saveCourse.startWeek, saveCourse.type, saveCourse.ownTime, saveCourse.startTime, saveCourseNote, newWeekNotes)
                val table = viewModel.tableDao.getTable(saveCourse.tableId)
                if (table != null) {
                    table.updateTime = System.currentTimeMillis().toString()
                    viewModel.tableDao.updateTable(table)
                }
                // The in-memory bean is updated only after the write succeeds, and a message on
                // courseChangeChannel follows. On failure the bean stays unchanged and an error
                // toast is shown.
                saveCourse.courseNote = saveCourseNote
                saveCourse.weekNotes = newWeekNotes
                saveCourse.currentWeekNote = saveWeekNote
                viewModel.courseChangeChannel.send(true)
            } catch (e: Exception) {
                ToastUtils.makeLong(BaseApplication.getContext(), BaseApplication.getContext().getString(R.string.db_error_msg, e.message)).show()
                MathUtils.reportException(e)
            } finally {
                // Runs on success and failure alike, so a failed save does not block later ones.
                isSaving = false
            }
        }
    }

    private fun submitRemarkIfChanged() {
        if (!noteReady) return
        syncNoteInput()
        val allChanged = allWeekNote != savedAllWeekNote
        val weekChanged = currentWeekNote != savedCurrentWeekNote
        if (!allChanged && !weekChanged) return
        // Sends each note's text only when it changed, and an empty string for the one that did
        // not.
        Analytics.onEventWithParams(
            "JEN_021",
            "remark_once", if (weekChanged) currentWeekNote else "",
            "remark_all", if (allChanged) allWeekNote else "",
        )
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Reports the edits, saves them, and then lets the base class finish closing.
        submitRemarkIfChanged()
        saveNotesIfChanged()
        super.onDismiss(dialog)
    }
}
