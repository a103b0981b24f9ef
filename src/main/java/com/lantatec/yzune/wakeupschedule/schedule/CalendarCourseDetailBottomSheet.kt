/*
 * Shows one calendar course in a bottom sheet, built from a week number, the course and an
 * optional course list passed as arguments. onCreate reads the arguments and keeps list entries
 * whose source is 1 as conflicting courses. onCreateView then draws a picker for those conflicts,
 * which may switch the shown course, before placing a CourseDetailCalendarView for that course
 * into flContent. Choosing another conflict raises its level, saves it through the view model and
 * refreshes the schedule and widgets. The calendar view's listener handles copying, moving and
 * deleting.
 */
package com.lantatec.yzune.wakeupschedule.schedule

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lantatec.yzune.wakeupschedule.BaseApplication
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.aaa.calendar.widget.CourseDetailCalendarView
import com.lantatec.yzune.wakeupschedule.bean.CourseBean
import com.lantatec.yzune.wakeupschedule.utils.AppWidgetUtils
import kotlinx.coroutines.launch
import tracking.EventTracker as Analytics
import databinding.CalendarCourseDetailBinding
import databinding.ItemConflictBinding
import logging.logError
import toast.ToastUtils

class CalendarCourseDetailBottomSheet : BottomSheetDialogFragment() {

  companion object {
    /**
     * The list is copied into an ArrayList because the Bundle needs one; a null list stays null,
     * so the sheet shows no conflict section.
     */
    fun newInstance(week: Int, course: CourseBean, courseList: List<CourseBean>?): CalendarCourseDetailBottomSheet {
      return CalendarCourseDetailBottomSheet().apply {
        arguments = Bundle().apply {
          putInt("week", week)
          putParcelable("course", course)
          putParcelableArrayList("courseList", courseList?.let { ArrayList(it) })
        }
      }
    }
  }

  private lateinit var course: CourseBean
  /**
   * Null or empty hides the conflict label and picker.
   */
  private var conflictCourses: List<CourseBean>? = null
  private var week = 0
  private lateinit var fragmentBinding: CalendarCourseDetailBinding

  private val viewModel: ScheduleViewModel by activityViewModels()
  private val clipboardManager by lazy(LazyThreadSafetyMode.NONE) {
    requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
  }

  private fun renderConflictCourses() {
    fragmentBinding.tvTimeConflictCourses.isVisible = !conflictCourses.isNullOrEmpty()
    fragmentBinding.rgTimeConflictCourses.isVisible = !conflictCourses.isNullOrEmpty()
    fragmentBinding.rgTimeConflictCourses.removeAllViews()
    if (conflictCourses.isNullOrEmpty()) return

    val courses = conflictCourses ?: emptyList()
    // maxOf throws on an empty list, which the early return above rules out. With levels [1, 3,
    // 3], maxLevel is 3 and last picks the third course, so the latest of the tied courses is
    // shown.
    val maxLevel = courses.maxOf { it.level }
    val finalCourse = courses.last { it.level == maxLevel }
    course = finalCourse

    val inflater = LayoutInflater.from(requireContext())
    courses.forEach { conflictCourse ->
      val item = ItemConflictBinding.inflate(inflater, this.fragmentBinding.rgTimeConflictCourses, false)
      item.tvConflictName.text = conflictCourse.courseName
      // Identity is compared, so two courses with equal fields are never both marked.
      val isSelected = conflictCourse === finalCourse
      item.ivConflictRadio.setImageResource(if (isSelected) R.drawable.ic_radio_button_on else R.drawable.ic_radio_button_off)
      item.root.setOnClickListener {
        onConflictCourseClick(conflictCourse, this.fragmentBinding.rgTimeConflictCourses, item, courses)
      }

      this.fragmentBinding.rgTimeConflictCourses.addView(item.root)
    }
  }

  private fun onConflictCourseClick(
    conflictCourse: CourseBean,
    radioGroup: LinearLayoutCompat,
    item: ItemConflictBinding,
    courses: List<CourseBean>
  ) {
    // Tapping the course already shown does nothing, which avoids a redundant level update and
    // reload.
    if (course === conflictCourse) return
    if (context != null) {
      highlightSelectedRadio(radioGroup, item.ivConflictRadio)
      selectConflictCourse(conflictCourse, courses)
    }
  }

  private fun deleteCalendarCourse() {
        lifecycleScope.launch {
            try {
                // The owning table's updateTime is set to the current time in milliseconds as a
                // string before the course row is deleted.
                viewModel.tableDao.getTableById(course.tableId)?.let {
                    it.updateTime = System.currentTimeMillis().toString()
                    viewModel.tableDao.updateTable(it)
                }
                viewModel.deleteCourseById(course.id, course.tableId)
                ToastUtils.makeText(BaseApplication.appContext, getString(R.string.deleted))
                    .show()
                (activity as? ScheduleActivity)?.scheduleFragment?.reloadCourses()
                AppWidgetUtils.updateAll()
                // The sheet closes only on success; on an exception it stays open, shows the
                // message in a long toast and logs the error.
                dismiss()
            } catch (e: Exception) {
                ToastUtils.makeLongText(
                    BaseApplication.appContext,
                    BaseApplication.appContext.getString(R.string.save_failed_format, e.message)
                )
                    .show()
                e.logError()
            }
        }
        }

  private val listener = object : CourseDetailCalendarView.ActionListener {
    override fun onCopyText(text: String) {
      clipboardManager.setPrimaryClip(ClipData.newPlainText("label", text))
      ToastUtils.makeText(BaseApplication.appContext, "已复制日程信息").show()
    }

    override fun onCourseMove(targetWeek: Long) {
      // The sheet closes first, then the schedule fragment moves the current course; nothing
      // happens if the host is not a ScheduleActivity.
      dismiss()
      (activity as? ScheduleActivity)?.scheduleFragment?.moveCourse(course, targetWeek)
    }

    override fun onDelete() {
      deleteCalendarCourse()
    }
  }

  private fun refreshCalendarView() {
    val startDate = viewModel.table.startDate
    val timeMap = viewModel.timeMap
    val courseList = viewModel.courseList

    // A new view is built on each call from the current course and the view model's table start
    // date, time map and course list.
    val calendarView = CourseDetailCalendarView(
      course, week, startDate, timeMap, courseList, listener
    )
    // Old content is removed so that switching courses replaces the view and does not stack views.
    fragmentBinding.flContent.removeAllViews()
    fragmentBinding.flContent.addView(
      calendarView.createView(requireContext()),
      FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT
      )
    )
  }

  /**
   * Writing the chosen course back into the arguments lets onCreate restore the selection when the
   * fragment is recreated.
   */
  private fun saveArguments(courseList: List<CourseBean>) {
    arguments?.apply {
      putParcelable("course", course)
      putParcelableArrayList("courseList", ArrayList(courseList))
    }
  }

  private fun selectConflictCourse(conflictCourse: CourseBean, courseList: List<CourseBean>) {
    this.course = conflictCourse
        refreshCalendarView()
    // The selected course gets a level above all the conflicting ones
    conflictCourse.level = courseList.maxOf { it.level } + 1
    saveArguments(courseList)
    // The fragment is looked up now because the coroutine below may finish after this sheet is
    // gone.
    val fragment = (activity as? ScheduleActivity)?.scheduleFragment
    // viewModelScope is used, so the level update, reload and widget refresh can continue after
    // the sheet is dismissed.
    viewModel.viewModelScope.launch {
      viewModel.updateCourseLevel(conflictCourse)
            fragment?.reloadCourses()
      AppWidgetUtils.updateAll()
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    fragmentBinding = CalendarCourseDetailBinding.inflate(inflater, container, false)
    // The conflicts must be rendered first, because rendering can change course to the
    // highest-level conflict before the calendar view is built.
    renderConflictCourses()
    refreshCalendarView()
    return fragmentBinding.root
  }

  /**
   * The radio in every row is turned off before the selected one is turned on, so exactly one
   * shows as selected.
   */
  private fun highlightSelectedRadio(radioGroup: ViewGroup, selectedRadio: AppCompatImageView) {
    for (i in 0 until radioGroup.childCount) {
      val view = radioGroup.getChildAt(i)
      val radio = view.findViewById<AppCompatImageView?>(R.id.iv_conflict_radio)
      radio?.setImageResource(R.drawable.ic_radio_button_off)
    }
    selectedRadio.setImageResource(R.drawable.ic_radio_button_on)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.apply {
      // The arguments must hold a course, as newInstance provides; without it, !! throws here.
      course = getParcelable("course")!!
      week = getInt("week")
      val courseList = getParcelableArrayList<CourseBean>("courseList")
      // Only list entries with source equal to 1 count as conflicts; the full list is not kept.
      conflictCourses = courseList?.filter { it.source == 1 }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    Analytics.logEvent("JEN_015")

    (dialog as BottomSheetDialog).behavior.apply {
      // The sheet opens fully expanded and skips the collapsed state; SAVE_ALL keeps the
      // behavior's settings across recreation.
      saveFlags = BottomSheetBehavior.SAVE_ALL
      this.skipCollapsed = true
      this.state = BottomSheetBehavior.STATE_EXPANDED
    }
  }
}
