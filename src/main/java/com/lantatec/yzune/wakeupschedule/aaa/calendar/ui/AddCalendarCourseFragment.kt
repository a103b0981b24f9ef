/*
 * Shows a form for creating or editing a calendar entry, backed by AddCalendarCourseViewModel. The
 * host builds it with newInstance, and onViewCreated passes those arguments to
 * viewModel.configure. When the view model reports Ready, the fields are filled from its state and
 * listeners are attached once; from then on each edit is written straight back into the view
 * model. Saving runs validate and then save, and the save result LiveData drives the widget
 * refresh, the result delivery and closing. Back presses, from the dispatcher or from a host
 * dialog, go through confirmExit, which asks before discarding changes.
 */
package com.lantatec.yzune.wakeupschedule.aaa.calendar.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import com.dx.common.ui.dialog.CommonDialog
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.aaa.calendar.viewmodel.AddCalendarCourseViewModel
import com.lantatec.yzune.wakeupschedule.aaa.calendar.viewmodel.RepeatType
import com.lantatec.yzune.wakeupschedule.aaa.calendar.widget.TimePickerDialog
import com.lantatec.yzune.wakeupschedule.ext.CourseFormCallback
import com.lantatec.yzune.wakeupschedule.ext.EdgeToEdgeHost
import com.lantatec.yzune.wakeupschedule.ext.RootViewProvider
import com.lantatec.yzune.wakeupschedule.ext.lazyFindFragmentView
import com.lantatec.yzune.wakeupschedule.mine.DatePicker
import com.lantatec.yzune.wakeupschedule.utils.AppWidgetUtils
import com.lantatec.yzune.wakeupschedule.widget.SwitchButton

import java.util.Calendar

import keyboard.KeyboardUtils

import dateutils.CalendarDateUtils

import popup.BasePopup
import popup.LabelTypePopup
import popup.RepeatTypePopup

import toast.ToastUtils

import tracking.EventTracker as Analytics

import org.threeten.bp.LocalDate

class AddCalendarCourseFragment : Fragment(), RootViewProvider, CourseFormCallback {

    companion object {
        /**
         * Packs every parameter into the arguments bundle under the same keys onViewCreated reads
         * back. The courseId default of -1 matches the default used when reading extra_course_id.
         */
        fun newInstance(
            timestamp: Long,
            tableId: Int,
            maxWeek: Int,
            nodes: Int,
            startTime: String?,
            endTime: String?,
            courseId: Int = -1,
            timeRangeStart: String? = null,
            timeRangeEnd: String? = null
        ): AddCalendarCourseFragment {
            val extras = Bundle().apply {
                putLong("extra_timestamp", timestamp)
                putInt("extra_table_id", tableId)
                putInt("extra_max_week", maxWeek)
                putInt("extra_nodes", nodes)
                putString("extra_start_time", startTime)
                putString("extra_end_time", endTime)
                putInt("extra_course_id", courseId)
                putString("extra_time_range_start", timeRangeStart)
                putString("extra_time_range_end", timeRangeEnd)
            }
            return AddCalendarCourseFragment().also { it.arguments = extras }
        }
    }

    /**
     * Scoped to this fragment, so its state outlives view recreation while the fragment itself
     * lives.
     */
    private val viewModel: AddCalendarCourseViewModel by viewModels()
    /**
     * One picker is reused for both date fields and is released in onDestroyView.
     */
    private val picker = DatePicker()
    /**
     * Assigned in onCreateView; calling getContainerView before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContainerView: View
    /**
     * Becomes true only after the Ready state has bound values and listeners. It gates saving and
     * the exit dialog and stops a second binding when Ready is delivered again.
     */
    private var isContentReady = false

    private val closeBtn by lazyFindFragmentView<View>(R.id.close_action_view)
    private val etName by lazyFindFragmentView<EditText>(R.id.et_name)
    private val clearNameBtn by lazyFindFragmentView<ImageView>(R.id.btn_clear_name)
    private val etTeacher by lazyFindFragmentView<EditText>(R.id.et_teacher)
    private val teTeacher by lazyFindFragmentView<TextView>(R.id.te_teacher)
    private val switchAllDay by lazyFindFragmentView<SwitchButton>(R.id.switch_all_day)
    private val teStartDate by lazyFindFragmentView<TextView>(R.id.te_start_date)
    private val teStartTime by lazyFindFragmentView<TextView>(R.id.te_start_time)
    private val teEndDate by lazyFindFragmentView<TextView>(R.id.te_end_date)
    private val teEndTime by lazyFindFragmentView<TextView>(R.id.te_end_time)
    private val repeatTypeSelector by lazyFindFragmentView<TextView>(R.id.repeat_type_selector)
    private val teLabel by lazyFindFragmentView<TextView>(R.id.te_label)
    private val etLocation by lazyFindFragmentView<EditText>(R.id.et_location)
    private val colorTag by lazyFindFragmentView<View>(R.id.color_tag)

    private val teLocation by lazyFindFragmentView<TextView>(R.id.te_location)

    /**
     * Character caps enforced by the text watchers in bindListeners. The location field allows
     * 100, the other two 60.
     */
    private val maxLengthName = 60
    private val maxLengthTeacher = 60
    private val maxLengthLocation = 100


    override fun getContainerView(): View = mContainerView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mContainerView = inflater.inflate(R.layout.fragment_add_calendar_course, container, false)
        return mContainerView
    }

    /**
     * Resetting the flag lets the next view bind its own fresh views and listeners when Ready is
     * redelivered. Both pickers are released along with the view.
     */
    override fun onDestroyView() {
        isContentReady = false
        picker.release()
        TimePickerDialog.release()
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        Analytics.onPageEnd("JEM_016")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The timestamp fallback to the current time applies only when the key is absent from the
        // arguments.
        val args = requireArguments()
        // The observers are attached before the view model is configured from the arguments.
        observeViewModel()
        viewModel.configure(
            tableId = args.getInt("extra_table_id"),
            maxWeek = args.getInt("extra_max_week"),
            maxNode = args.getInt("extra_nodes"),
            timestamp = args.getLong("extra_timestamp", System.currentTimeMillis()),
            weekStart = args.getString("extra_start_time"),
            weekEnd = args.getString("extra_end_time"),
            editCourseId = args.getInt("extra_course_id", -1),
            minSelectedStart = args.getString("extra_time_range_start"),
            minSelectedEnd = args.getString("extra_time_range_end")
        )

        // The dispatcher callback is registered only when the host is not an EdgeToEdgeHost. It is
        // tied to viewLifecycleOwner, so it is removed together with the view.
        if (!isHostActivityCompatible()) {
            requireActivity().onBackPressedDispatcher.addCallback(
                viewLifecycleOwner,
                onBackPressed = ::onBackPressedCallback,
            )
        }
    }

    override fun onBackPressedFromDialog() {
        confirmExit()
    }

    /**
     * While loading, the user gets a toast instead of a save attempt, so submitCourse never runs
     * on unbound fields.
     */
    override fun onSaveRequested() {
        if (!isContentReady) {
            ToastUtils.show("日程正在加载，请稍候")
            return
        }
        submitCourse()
    }

    private fun observeViewModel() {
        viewModel.saveStateLiveData.observe(viewLifecycleOwner) { state ->
            handleSaveState(state)
        }
        viewModel.loadStateLiveData.observe(viewLifecycleOwner) { event ->
            handleSaveEvent(event)
        }
    }

    private fun handleSaveState(state: AddCalendarCourseViewModel.UiState) {
        when (state) {
            // The early return keeps a redelivered Ready state from overwriting user edits or
            // stacking duplicate listeners.
            AddCalendarCourseViewModel.UiState.Ready -> {
                if (isContentReady) return
                bindViewsToState()
                bindListeners()
                isContentReady = true
            }
            is AddCalendarCourseViewModel.UiState.Error -> {
                ToastUtils.show(state.message)
                closeScreen()
            }
        }
    }

    private fun handleSaveEvent(event: AddCalendarCourseViewModel.SaveResult?) {
        when (event) {
            is AddCalendarCourseViewModel.SaveResult.Success -> {
                // The event is cleared on both success and error, because LiveData replays its
                // last value to new observers and would otherwise repeat the toast or the close.
                viewModel.clearLoadState()
                AppWidgetUtils.updateAll()
                // The result is reported twice: to fragment-result listeners under
                // add_calendar_result, and as the activity result carrying the saved course. This
                // covers both kinds of host.
                parentFragmentManager.setFragmentResult(
                    "add_calendar_result",
                    Bundle().apply { putBoolean("saved", true) }
                )
                requireActivity().setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra("course", event.course)
                )
                ToastUtils.show("保存成功")
                closeScreen()
            }
            is AddCalendarCourseViewModel.SaveResult.Error -> {
                viewModel.clearLoadState()
                ToastUtils.show(event.message)
            }
            // A null event is ignored.
            null -> Unit
        }
    }

    /**
     * Runs before bindListeners, so these setText calls do not reach the text watchers and do not
     * write the same values back into the view model.
     */
    private fun bindViewsToState() {
        etName.setText(viewModel.getCourseName2())
        etTeacher.setText(viewModel.getRoom())
        etLocation.setText(viewModel.getCourseNote())
        switchAllDay.isChecked = viewModel.isAllDay
        teStartDate.text = viewModel.dateFormat.format(viewModel.startTime)
        teStartTime.text = viewModel.timeFormat.format(viewModel.startTime)
        teEndDate.text = viewModel.dateFormat.format(viewModel.endTime)
        teEndTime.text = viewModel.timeFormat.format(viewModel.endTime)
        // The time fields are hidden for all-day entries, and updateHintVisibility sets the
        // placeholder hints once; after that the watchers keep them in sync.
        repeatTypeSelector.text = RepeatType.label(viewModel.repeatType)
        updateColor(viewModel.label)
        setRepeatVisibility(viewModel.isAllDay)
        updateHintVisibility()
    }

    private fun bindListeners() {
        closeBtn.setOnClickListener {
            hideKeyboard()
        }

        clearNameBtn.setOnClickListener {
            etName.setText("")
            clearNameBtn.visibility = View.INVISIBLE
        }

        // Posted so that focus and the soft keyboard are requested after the view is attached and
        // laid out.
        etName.post {
            focusNameInput()
        }

        etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Overlong input is cut with setText, which fires afterTextChanged again with the
            // truncated text. That second pass takes the else branch and stores the value. For
            // example, 61 characters are cut to 60, the cursor moves to the end and a toast is
            // shown.
            override fun afterTextChanged(s: Editable?) {
                val value = s?.length ?: 0
                if (value > maxLengthName) {
                    etName.setText(s?.subSequence(0, maxLengthName))
                    etName.setSelection(maxLengthName)
                    ToastUtils.show("最多输入${maxLengthName}字")
                } else {
                    viewModel.setCourseName(s?.toString().orEmpty())
                    val empty = value == 0
                    clearNameBtn.visibility = if (empty) View.INVISIBLE else View.VISIBLE
                    // Empty input hides the clear button, keeping its space, and uses a normal
                    // typeface; any text makes it bold.
                    etName.typeface = Typeface.create(Typeface.DEFAULT, if (empty) Typeface.NORMAL else Typeface.BOLD)
                }
            }
        })

        etTeacher.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val value = s?.length ?: 0
                if (value > maxLengthTeacher) {
                    etTeacher.setText(s?.subSequence(0, maxLengthTeacher))
                    etTeacher.setSelection(maxLengthTeacher)
                    ToastUtils.show("最多输入${maxLengthTeacher}字")
                } else {
                    viewModel.setRoom(s?.toString().orEmpty())
                    // teTeacher acts as a placeholder shown only while etTeacher is empty; the
                    // stored value goes through setRoom.
                    teTeacher.visibility = if (value == 0) View.VISIBLE else View.GONE
                }
            }
        })

        etLocation.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val value = s?.length ?: 0
                if (value > maxLengthLocation) {
                    etLocation.setText(s?.subSequence(0, maxLengthLocation))
                    etLocation.setSelection(maxLengthLocation)
                    ToastUtils.show("最多输入${maxLengthLocation}字")
                } else {
                    viewModel.setCourseNote(s?.toString().orEmpty())
                    // Same truncation pattern as the name field, with a 100 character cap;
                    // teLocation shows only while the field is empty.
                    teLocation.visibility = if (value == 0) View.VISIBLE else View.GONE
                }
            }
        })

        // Toggling all-day hides or shows the time fields. The stored start and end times are left
        // unchanged.
        switchAllDay.setOnCheckedChangeListener { isChecked ->
            viewModel.isAllDay = isChecked
            setRepeatVisibility(isChecked)
        }

        // Both date fields open the same picker, because one chosen date is applied to both the
        // start and the end.
        teStartDate.setOnClickListener {
            pickDateRange()
        }

        teEndDate.setOnClickListener {
            pickDateRange()
        }

        teStartTime.setOnClickListener {
            hideKeyboard()
            // Both time pickers share the ownStartTime to ownEndTime bounds. Only the hour and
            // minute of the start time change; its date stays.
            TimePickerDialog.show(
                requireActivity(),
                initialTimeMillis = viewModel.startTime,
                minTimeMillis = viewModel.ownStartTime,
                maxTimeMillis = viewModel.ownEndTime,
            ) { hour, minute ->
                viewModel.startTime = combineTimeMillis(viewModel.startTime, hour, minute)
                // The label is built from the picked values, so 9 and 5 show as 09:05.
                teStartTime.text = String.format("%02d:%02d", hour, minute)
            }
        }

        teEndTime.setOnClickListener {
            hideKeyboard()
            TimePickerDialog.show(
                requireActivity(),
                initialTimeMillis = viewModel.endTime,
                minTimeMillis = viewModel.ownStartTime,
                maxTimeMillis = viewModel.ownEndTime,
            ) { hour, minute ->
                viewModel.endTime = combineTimeMillis(viewModel.endTime, hour, minute)
                teEndTime.text = String.format("%02d:%02d", hour, minute)
            }
        }

        // The popup callback updates the view model and the label together, so they never
        // disagree.
        repeatTypeSelector.setOnClickListener {
            hideKeyboard()
            showPopupAbove(RepeatTypePopup(requireContext(), viewModel.repeatType) { selectedType ->
                viewModel.repeatType = selectedType
                repeatTypeSelector.text = RepeatType.label(selectedType)
            }, repeatTypeSelector)
        }

        teLabel.setOnClickListener {
            hideKeyboard()
            showPopupAbove(LabelTypePopup(requireContext(), viewModel.label) { selection ->
                viewModel.label = selection
                updateColor(selection)
            }, teLabel)
        }
    }

    /**
     * Hides the time fields for all-day entries (isAllDay true) and shows them otherwise.
     */
    private fun setRepeatVisibility(isAllDay: Boolean) {
        val visibility = if (isAllDay) View.GONE else View.VISIBLE
        teStartTime.visibility = visibility
        teEndTime.visibility = visibility
    }

    /**
     * Focus is cleared from all three inputs so none of them reopens the keyboard.
     */
    private fun hideKeyboard() {
        KeyboardUtils.hide(requireActivity())
        etName.clearFocus()
        etTeacher.clearFocus()
        etLocation.clearFocus()
    }

    /**
     * Pops the back stack when this fragment was added to it. Otherwise it finishes the host
     * activity and applies the slide-down exit animation after finish.
     */
    private fun closeScreen() {
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else {
            requireActivity().finish()
            requireActivity().overridePendingTransition(R.anim.slide_nothing, R.anim.slide_to_buttom)
        }
    }

    private fun isHostActivityCompatible(): Boolean = activity is EdgeToEdgeHost

    private fun onBackPressedCallback(onBackPressedCallback: OnBackPressedCallback) {
        confirmExit()
    }

    /**
     * A null week range stops here with a toast. Otherwise the chosen date is bounded by
     * range.start and range.endInclusive.
     */
    private fun pickDateRange() {
        hideKeyboard()
        val range = viewModel.getWeekRange()
        if (range == null) {
            ToastUtils.show("课表日期范围无效，请重试")
            return
        }
        picker.show(
            requireActivity(),
            selectedDate = millisToLocalDate(viewModel.startTime),
            minDate = range.start,
            maxDate = range.endInclusive
        ) { result ->
            viewModel.startTime = localDateToMillis(viewModel.startTime, result)
            viewModel.endTime = localDateToMillis(viewModel.endTime, result)
            teStartDate.text = viewModel.dateFormat.format(viewModel.startTime)
            teEndDate.text = viewModel.dateFormat.format(viewModel.endTime)
        }
    }

    /**
     * Leaves at once when nothing is bound yet or nothing changed. Otherwise it asks for
     * confirmation, and only the exit button closes.
     */
    private fun confirmExit() {
        if (!isContentReady || !viewModel.isModified()) {
            closeScreen()
            return
        }

        CommonDialog(requireContext()).run {
            setTitleText("退出日程编辑吗？")
            setContent("退出将丢失未保存的日程内容，是否确认退出？")
            setDismissOnBack(true)
            setDismissOnOutsideTouch(true)
            addButton("退出") {
                Analytics.onEvent("JVL_012", "exit_schedule", "1")
                closeScreen()
            }
            addButton("继续编辑") {
                Analytics.onEvent("JVL_013", "exit_schedule", "1")
            }
            show()
        }

        // Logged only when the dialog is actually shown, since the early return skips it.
        Analytics.onEvent("JVL_011", "exit_schedule", "1")
    }

    private fun submitCourse() {
        if (!isContentReady) return

        hideKeyboard()
        // Shifts the repeat type up by one for analytics: for example, 3 reports "4", and 0 or any
        // value outside 1 to 4 reports "1". The label below uses the same mapping.
        val repeatCode = when (viewModel.repeatType) {
            1 -> "2"
            2 -> "3"
            3 -> "4"
            4 -> "5"
            else -> "1"
        }
        // Both analytics events are sent before validation, so failed save attempts are counted
        // too.
        Analytics.onEvent("KN6_001", "status", repeatCode)
        val reasonCode = when (viewModel.label) {
            1 -> "2"
            2 -> "3"
            3 -> "4"
            4 -> "5"
            else -> "1"
        }
        Analytics.onEvent("KN6_002", "reason", reasonCode)

        // A non-null message means the input is invalid; it is shown as a toast and save is
        // skipped. The save outcome arrives later through loadStateLiveData.
        val validationMsg = viewModel.validate()
        if (validationMsg != null) {
            ToastUtils.show(validationMsg)
            return
        }

        viewModel.save()
    }

    private fun focusNameInput() {
        // The posted call can run after the fragment is detached; without this guard
        // requireContext would throw.
        if (!isAdded) return
        etName.requestFocus()
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(etName, InputMethodManager.SHOW_IMPLICIT)
    }

    // Places the popup directly above the anchor by offsetting it by its own measured height.
    private fun showPopupAbove(popup: BasePopup, anchor: View) {
        // The content is measured with no constraints so its natural height is known before the
        // popup is shown. For example, a 240 px tall popup gets a yOffset of -240.
        popup.contentView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val yOffset = -popup.contentView.measuredHeight
        popup.showAt(
            anchor = anchor,
            gravity = Gravity.TOP or Gravity.END,
            xOffset = 0,
            yOffset = yOffset
        )
    }

    /**
     * The label string must be in a format Color.parseColor accepts; otherwise parseColor throws
     * IllegalArgumentException.
     */
    private fun updateColor(reason: Int) {
        teLabel.text = CalendarDateUtils.getLabelName(reason)
        colorTag.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.parseColor(CalendarDateUtils.getLabelColor(reason)))
        }
    }

    private fun updateHintVisibility() {
        teTeacher.visibility = if (viewModel.getRoom().isEmpty()) View.VISIBLE else View.GONE
        teLocation.visibility = if (viewModel.getCourseNote().isEmpty()) View.VISIBLE else View.GONE
        clearNameBtn.visibility = if (viewModel.getCourseName2().isEmpty()) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Uses the default time zone, and adds 1 because Calendar months start at 0; for example,
     * Calendar.MONTH 0 becomes month 1.
     */
    private fun millisToLocalDate(millis: Long): LocalDate {
        val calendar = Calendar.getInstance().apply { timeInMillis = millis }
        return LocalDate.of(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + 1,
            calendar.get(Calendar.DAY_OF_MONTH)
        )
    }

    /**
     * Replaces only the year, month and day and keeps the reference's time of day. LocalDate
     * monthValue 3 becomes Calendar.MONTH 2.
     */
    private fun localDateToMillis(referenceMillis: Long, selectedDate: LocalDate): Long {
        val calendar = Calendar.getInstance().apply {
            timeInMillis = referenceMillis
            set(Calendar.YEAR, selectedDate.year)
            set(Calendar.MONTH, selectedDate.monthValue - 1)
            set(Calendar.DAY_OF_MONTH, selectedDate.dayOfMonth)
        }
        return calendar.timeInMillis
    }

    /**
     * Keeps the reference's date, sets the hour and minute, and zeroes seconds and milliseconds.
     * For example, 14 and 5 give 14:05:00.000 on the same day.
     */
    private fun combineTimeMillis(referenceMillis: Long, hour: Int, minute: Int): Long {
        val calendar = Calendar.getInstance().apply {
            timeInMillis = referenceMillis
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return calendar.timeInMillis
    }
}
