/*
 * Drives a course editing screen by filling the activity-scoped view model from a saved instance
 * state, from defaults for a new course, or from a stored course loaded by id. It then binds the
 * name, color and credit fields and inflates one row per CourseEditBean. Each row's
 * CourseItemHolder sits in courseItems at the same index as its bean in viewModel.editList and its
 * child view in llCourses, and every add, copy and remove updates all three together. Text
 * watchers and LiveData observers write edits straight back into the view model. Saving records
 * the ids, disables the form and stores the course in a coroutine, putting the ids back if storing
 * fails before it completes.
 */
package com.lantatec.yzune.wakeupschedule.course_add

import tracking.EventTracker as Analytics
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.dx.common.ui.dialog.CommonDialog
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.base_view.BaseFragment
import com.lantatec.yzune.wakeupschedule.bean.CourseBaseBean
import com.lantatec.yzune.wakeupschedule.bean.CourseEditBean
import com.lantatec.yzune.wakeupschedule.bean.TimeBean
import com.lantatec.yzune.wakeupschedule.ext.CourseFormCallback
import com.lantatec.yzune.wakeupschedule.ext.RootViewProvider
import com.lantatec.yzune.wakeupschedule.ext.bindItemView
import com.lantatec.yzune.wakeupschedule.ext.bindView
import com.lantatec.yzune.wakeupschedule.schedule_import.WeekTextFormatter
import com.lantatec.yzune.wakeupschedule.utils.AppWidgetUtils
import com.lantatec.yzune.wakeupschedule.utils.ViewUtils
import com.lantatec.yzune.wakeupschedule.utils.WeekdayUtils
import com.lantatec.yzune.wakeupschedule.widget.colorpicker.ColorPicker
import toast.ToastUtils
import java.util.ArrayList
import java.util.concurrent.CancellationException
import kotlin.random.Random

/**
 * Serves as the color picker's listener and answers the back, save and root view requests of the
 * implemented interfaces.
 */
class AddCourseFragment : BaseFragment(), RootViewProvider, CourseFormCallback,
    ColorPicker.OnColorChangedListener {

    /**
     * activityViewModels returns the instance owned by the activity, so its data outlives this
     * fragment's view; resetCourseState and restoreState therefore overwrite it explicitly.
     */
    private val viewModel: AddCourseViewModel by activityViewModels()
    lateinit var mContainerView: View
    /**
     * Set to true only once course data is in the view model. It gates the exit dialog and saving,
     * and decides whether onSaveInstanceState writes any course data.
     */
    var pageInitialized = false
    /**
     * True from the start of a save until the save fails or is cancelled, so a second tap cannot
     * start a parallel save.
     */
    var saving = false
    /**
     * Ids as they were just before the current save. While it is non-null, onSaveInstanceState
     * writes these instead of ids the save may already have changed.
     */
    var editSnapshot: EditSnapshot? = null
    private val etName: EditText by bindView(R.id.et_name)
    private val ivClearName: ImageView by bindView(R.id.iv_clear_name)
    private val colorView: View by bindView(R.id.color_view)
    private val colorIcon: ImageView by bindView(R.id.iv_color)
    private val etCredit: EditText by bindView(R.id.et_credit)
    private val llCourses: LinearLayout by bindView(R.id.ll_courses)
    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the fragment is started.
     */
    private val customTimeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleCustomTimeResult(result)
    }
    /**
     * Kept index-aligned with viewModel.editList and with the children of llCourses.
     */
    private val courseItems = arrayListOf<CourseItemHolder>()

    override fun getContainerView(): View = mContainerView

    /**
     * Stored as "#" plus hex ARGB. For example, opaque red 0xFFFF0000 becomes "#ffff0000", which
     * Color.parseColor in bindBaseInfo reads back.
     */
    override fun onColorSelected(dialogId: Int, color: Int) {
        updateColorIcon(color)
        viewModel.courseBase.color = "#" + Integer.toHexString(color)
    }

    /**
     * Before data is loaded there is nothing to lose, so the activity closes without asking.
     */
    override fun onBackRequested() {
        if (pageInitialized) {
            showExitDialog()
        } else {
            requireActivity().finish()
        }
    }

    /**
     * Ignored until the course is loaded and while a save is running.
     */
    override fun onSaveRequested() {
        if (pageInitialized && !saving) {
            Analytics.logEvent("JEN_003")
            saveAndExit()
        }
    }

    private fun showExitDialog() {
        Analytics.logEvent("JEN_002")
        // The button labelled with the cancel string closes the activity, and the second button
        // keeps the user editing. Back and outside touches dismiss the dialog.
        CommonDialog(requireContext())
            .setTitleText("退出课程编辑吗？")
            .setContent(getString(R.string.tip_contain))
            .setDismissOnBack(true)
            .setDismissOnOutsideTouch(true)
            .addButton(getString(R.string.dialog_cancel), ::onExitConfirmed)
            .addButton("继续编辑", ::onContinueEditing)
            .show()
    }

    private fun onExitConfirmed(view: View) {
        requireActivity().finish()
    }

    private fun onContinueEditing(view: View) {}

    /**
     * Handles the result from CustomTimeActivity, whose position extra is the row index given to
     * createIntent. An absent extra yields -1, and a row removed in the meantime leaves an
     * out-of-range index; both drop the result. Missing time extras keep the current values.
     */
    private fun handleCustomTimeResult(result: ActivityResult) {
        if (result.resultCode != Activity.RESULT_OK) return
        val data = result.data ?: return
        val position = data.getIntExtra("extra_position", -1)
        if (position !in viewModel.editList.indices || position !in courseItems.indices) return
        viewModel.editList[position].ownTime = data.getBooleanExtra("extra_enabled", viewModel.editList[position].ownTime)
        viewModel.editList[position].startTime = data.getStringExtra("extra_start_time") ?: viewModel.editList[position].startTime
        viewModel.editList[position].endTime = data.getStringExtra("extra_end_time") ?: viewModel.editList[position].endTime
        updateOwnTimeText(courseItems[position])
    }

    /**
     * Also guarded here, so a direct call cannot start a second save while one is running.
     */
    private fun saveAndExit() {
        if (saving) return
        val baseBean = viewModel.courseBase
        // The name watcher stores trimmed text, so a name of only spaces is rejected here too.
        if (baseBean.courseName.isBlank()) {
            ToastUtils.warning(requireContext(), getString(R.string.tip_format_1)).show()
            return
        }
        saving = true
        // The four values are captured before the save can change them, so applySnapshot can
        // return the view model to this point.
        val snapshotId = baseBean.id
        val snapshotFlag = viewModel.saveUpdateFlag
        val snapshotNewId = viewModel.newId
        val snapshotIds = viewModel.editList.map { it.id }
        editSnapshot = EditSnapshot(snapshotId, snapshotFlag, snapshotNewId, snapshotIds)
        // Disabling the whole tree stops edits from reaching editList while the save reads it.
        setViewTreeEnabled(mContainerView, false)
        launch {
            // editSnapshot was set just above on the same thread, so it is non-null here.
            val snapshot = editSnapshot ?: error("Required value was null.")
            // Once the course is stored, later failures must not roll back the ids
            var saved = false
            try {
                var existCourse: CourseBaseBean? = null
                // A lookup for an existing course runs only for a course without an id, or when
                // the update flag is off. When a course is found, its id replaces baseBean's.
                if (baseBean.id == -1 || !viewModel.saveUpdateFlag) {
                    existCourse = viewModel.loadExistingCourse()
                }
                existCourse?.id?.let { baseBean.id = it }
                // newId is allocated once per save attempt: one more than allocateNewId's result,
                // or 0 when that is null. A result of 41 gives 42.
                if (viewModel.newId == -1) {
                    viewModel.newId = viewModel.allocateNewId()?.plus(1) ?: 0
                }
                // Tells saveCourse whether an existing record was found.
                viewModel.saveCourse(existCourse != null)
                saved = true
                AppWidgetUtils.updateAll()
                ToastUtils.success(requireContext(), R.string.tip_success).show()
                requireActivity().apply {
                    // The saved base bean goes back to the caller in the result intent under
                    // "course".
                    setResult(Activity.RESULT_OK, Intent().putExtra("course", baseBean))
                    finish()
                }
            } catch (e: CancellationException) {
                if (!saved) {
                    applySnapshot(snapshot)
                }
                editSnapshot = null
                saving = false
                throw e
            } catch (e: Exception) {
                if (!saved) {
                    applySnapshot(snapshot)
                }
                editSnapshot = null
                saving = false
                setViewTreeEnabled(mContainerView, true)
                ToastUtils.error(requireContext(), getString(R.string.tip_3, e.message), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * zip pairs rows with captured ids by index and stops at the shorter list. Because the form is
     * disabled during the save, the two lists have the same length.
     */
    private fun applySnapshot(snapshot: EditSnapshot) {
        viewModel.courseBase.id = snapshot.id
        viewModel.saveUpdateFlag = snapshot.updateFlag
        viewModel.newId = snapshot.newId
        viewModel.editList.zip(snapshot.ids).forEach { (edit, id) -> edit.id = id }
    }

    /**
     * Rows with an empty note take the course-level note. Rows that already have their own note
     * keep it.
     */
    private fun fillCourseNotes() {
        viewModel.editList.forEach {
            if (it.courseNote.isEmpty()) {
                it.courseNote = viewModel.courseBase.note
            }
        }
    }

    /**
     * An id of -1 means a new course. Missing arguments default to day 1 and nodes 1 to 2, and the
     * form is shown at once.
     */
    private fun initCourse(bundle: Bundle) {
        val id = bundle.getInt("id", -1)
        if (id == -1) {
            viewModel.initDefault(
                viewModel.defaultTableId,
                bundle.getInt("day", 1),
                bundle.getInt("startNode", 1),
                bundle.getInt("endNode", 2)
            )
            pageInitialized = true
            showContent()
            return
        }
        loadCourse(id)
    }

    /**
     * Loading runs asynchronously, and the container stays hidden until showContent. If no course
     * comes back, a warning is shown and the activity closes.
     */
    private fun loadCourse(id: Int) {
        launch {
            val courseBaseBean = viewModel.loadCourseBase(id)
            if (courseBaseBean == null) {
                ToastUtils.warning(requireContext(), "无法读取课程相关信息>_<").show()
                requireActivity().finish()
                return@launch
            }
            // The view model's existing courseBase object is updated field by field, and the
            // loaded object is not stored.
            viewModel.courseBase.apply {
                this.id = courseBaseBean.id
                color = courseBaseBean.color
                courseName = courseBaseBean.courseName
                tableId = courseBaseBean.tableId
                credit = courseBaseBean.credit
                note = courseBaseBean.note
            }
            // Cleared first, so editList holds only what loadCourseItems adds for this course and
            // table.
            viewModel.editList.clear()
            viewModel.loadCourseItems(id, viewModel.tableIdOrDefault)
            fillCourseNotes()
            pageInitialized = true
            showContent()
        }
    }

    /**
     * Each field gets its value before its watcher is attached, so filling the form triggers no
     * model writes or analytics. This runs once per showContent.
     */
    private fun bindBaseInfo() {
        val courseBase = viewModel.courseBase
        etName.setText(courseBase.courseName)
        etName.setSelection(courseBase.courseName.length)
        ivClearName.visibility = if (courseBase.courseName.isNotEmpty()) View.VISIBLE else View.GONE
        etName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // The trimmed text is stored, but the clear icon and the bold typeface follow the
                // raw text. A field holding "  " therefore shows the clear icon while the stored
                // name is empty.
                courseBase.courseName = p0?.toString()?.trim().orEmpty()
                ivClearName.visibility = if (!p0.isNullOrEmpty()) View.VISIBLE else View.GONE
                Analytics.logEvent("JEN_004")
                etName.typeface = Typeface.create(
                    Typeface.DEFAULT,
                    if (p0.isNullOrEmpty()) Typeface.NORMAL else Typeface.BOLD
                )
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
        ivClearName.setOnClickListener {
            etName.setText("")
        }
        // A course without a color gets a random preset, indexes 0 to 8.
        if (courseBase.color.isBlank()) {
            courseBase.color = "#" + Integer.toHexString(
                ViewUtils.getPresetColor(
                    requireActivity().application,
                    (0 until 9).random(Random)
                )
            )
        }
        updateColorIcon(Color.parseColor(courseBase.color))
        // The picker starts from the current color with alpha disabled, and the choice returns
        // through onColorSelected.
        colorView.setOnClickListener {
            Analytics.logEvent("JEN_005")
            ColorPicker.newBuilder()
                .setColor(Color.parseColor(viewModel.courseBase.color))
                .setAlphaEnabled(false)
                .show(requireActivity())
        }
        // A credit of 0 leaves the field empty.
        if (courseBase.credit > 0f) {
            etCredit.setText(courseBase.credit.toString())
        }
        etCredit.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) Analytics.logEvent("JEN_006")
        }
        etCredit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                val text = p0?.toString()?.trim().orEmpty()
                // For example, "3.5" gives 3.5f, "-2" is raised to 0f, an unparseable "." keeps
                // the previous credit, and an empty field gives 0f.
                courseBase.credit = if (text.isNotEmpty()) {
                    try {
                        text.toFloat().coerceAtLeast(0f)
                    } catch (e: Exception) {
                        courseBase.credit
                    }
                } else 0f
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
    }

    private fun updateColorIcon(color: Int) {
        colorIcon.imageTintList = ColorStateList.valueOf(color)
    }

    /**
     * The container becomes visible only after the fields and rows are bound.
     */
    private fun showContent() {
        bindBaseInfo()
        rebuildCourseItems()
        mContainerView.visibility = View.VISIBLE
    }

    /**
     * Rows are removed from the end so the remaining indexes stay valid, and each removal detaches
     * that row's observers.
     */
    private fun rebuildCourseItems() {
        while (courseItems.isNotEmpty()) {
            removeCourseItemAt(courseItems.lastIndex)
        }
        viewModel.editList.forEachIndexed { index, bean -> addCourseItem(bean, index) }
        refreshCourseIndexes()
    }

    /**
     * The observers are tied to viewLifecycleOwner. Once active, LiveData delivers the current
     * value, so the week and time texts fill themselves. The holder keeps both observers so
     * removeCourseItemAt can detach them.
     */
    private fun addCourseItem(bean: CourseEditBean, index: Int) {
        val view = layoutInflater.inflate(R.layout.item_add_course_content, llCourses, false)
        val holder = CourseItemHolder(view, bean).also { holder ->
            holder.weekObserver = Observer<ArrayList<Int>> { weeks ->
                updateWeeks(holder, weeks)
            }
            holder.timeObserver = Observer<TimeBean> { time ->
                updateTime(holder, time)
            }
            bean.weekList.observe(viewLifecycleOwner, holder.weekObserver)
            bean.time.observe(viewLifecycleOwner, holder.timeObserver)
        }
        bindCourseItem(holder)
        // The view and the holder are inserted at the same index so they stay aligned with
        // editList.
        llCourses.addView(view, index)
        courseItems.add(index, holder)
    }

    /**
     * The copy gets fresh MutableLiveData objects so the two rows do not share observers or later
     * time changes. The other fields come from the data-class copy.
     */
    private fun copyCourseItem(holder: CourseItemHolder) {
        val sourceBean = holder.bean
        val bean = sourceBean.copy(
            time = MutableLiveData<TimeBean>().apply { value = sourceBean.time.value },
            weekList = MutableLiveData<ArrayList<Int>>().apply { value = sourceBean.weekList.value }
        )
        // The copy goes directly after its source: copying row 0 inserts at 1 and shifts later
        // rows down, and refreshCourseIndexes renumbers them.
        val index = courseItems.indexOf(holder) + 1
        viewModel.editList.add(index, bean)
        addCourseItem(bean, index)
        refreshCourseIndexes()
    }

    private fun removeCourseItem(holder: CourseItemHolder) {
        // At least one time row must remain, so removing the last one only shows a warning.
        if (viewModel.editList.size == 1) {
            ToastUtils.warning(requireContext(), getString(R.string.tip_course_num_lim)).show()
            return
        }
        val index = courseItems.indexOf(holder)
        viewModel.editList.removeAt(index)
        removeCourseItemAt(index)
        refreshCourseIndexes()
    }

    /**
     * Observers are detached explicitly because they would otherwise stay registered until the
     * view lifecycle ends.
     */
    private fun removeCourseItemAt(index: Int) {
        val holder = courseItems.removeAt(index)
        holder.bean.weekList.removeObserver(holder.weekObserver)
        holder.bean.time.removeObserver(holder.timeObserver)
        llCourses.removeViewAt(index)
    }

    /**
     * Labels are numbered from 1, so the row at index 0 shows 1.
     */
    private fun refreshCourseIndexes() {
        courseItems.forEachIndexed { index, item ->
            item.tvIndex.text = getString(R.string.text_course_num_fmt, index + 1)
        }
    }

    private fun bindCourseItem(holder: CourseItemHolder) {
        val bean = holder.bean
        updateOwnTimeText(holder)
        // Room and teacher are stored trimmed, while the note is stored as typed.
        bindTextField(
            editText = holder.etRoom,
            value = bean.room ?: ""
        ) { bean.room = it.trim() }
        bindTextField(
            editText = holder.etTeacher,
            value = bean.teacher ?: ""
        ) { bean.teacher = it.trim() }
        bindTextField(
            editText = holder.etNote,
            value = bean.courseNote
        ) { bean.courseNote = it }
        holder.btnWeek.setOnClickListener {
            Analytics.logEvent("JEN_008")
            // The index is looked up at click time, because copies and removals shift rows after
            // binding.
            SelectWeekBottomSheet.newInstance(courseItems.indexOf(holder)).show(parentFragmentManager, "selectWeek")
        }
        holder.btnTime.setOnClickListener {
            Analytics.logEvent("JEN_009")
            // The dialog starts from the row's time, or a default TimeBean when none is set.
            // Setting the LiveData value runs updateTime through the row's observer.
            CustomTimeDialog().show(
                requireActivity(),
                viewModel.maxNodes,
                holder.bean.time.value ?: TimeBean()
            ) { day, startNode, endNode ->
                holder.bean.time.value = TimeBean(day, startNode, endNode)
            }
        }
        holder.btnCopy.setOnClickListener { copyCourseItem(holder) }
        holder.btnRemove.setOnClickListener { removeCourseItem(holder) }
        // The row's current index travels to CustomTimeActivity and returns as the position in
        // handleCustomTimeResult. A holder no longer in the list launches nothing.
        holder.btnOwnTime.setOnClickListener {
            Analytics.logEvent("JEN_010")
            val index = courseItems.indexOf(holder)
            if (index >= 0) {
                customTimeLauncher.launch(
                    CustomTimeActivity.createIntent(
                        requireContext(),
                        bean.ownTime,
                        index,
                        bean.startTime,
                        bean.endTime
                    )
                )
            }
        }
    }

    /**
     * Shows the row's own start and end times when ownTime is set, and the system-time text
     * otherwise.
     */
    private fun updateOwnTimeText(holder: CourseItemHolder) {
        val bean = holder.bean
        holder.tvOwnTime.text = if (bean.ownTime) {
            getString(R.string.text_own_time_format, bean.startTime, bean.endTime)
        } else {
            getString(R.string.text_use_system_time)
        }
    }

    /**
     * The text is set before the watcher is attached, so the initial value does not call
     * onTextChanged.
     */
    private fun bindTextField(editText: EditText, value: String, onTextChanged: (String) -> Unit) {
        editText.setText(value)
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                onTextChanged(p0?.toString().orEmpty())
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })
    }

    private fun updateWeeks(holder: CourseItemHolder, weeks: ArrayList<Int>) {
        holder.tvWeeks.text = WeekTextFormatter.format(requireContext(), weeks)
    }

    private fun updateTime(holder: CourseItemHolder, time: TimeBean) {
        holder.tvTime.text = getString(
            R.string.text_time_fmt,
            WeekdayUtils.getWeekdayName(requireContext(), time.day),
            time.startNode,
            time.endNode
        )
    }

    /**
     * Returns false, and the caller then starts fresh, if the page was not initialized, the base
     * bean is missing, the row list is empty, or the table differs. It also returns false for an
     * id mismatch: arguments with id 7 and a saved id of 9 are rejected. With an argument id of
     * -1, the id check is skipped.
     */
    private fun restoreState(bundle: Bundle, id: Int): Boolean {
        if (!bundle.getBoolean(KEY_PAGE_INITIALIZED)) return false
        val savedBase = bundle.getParcelable<CourseBaseBean>(KEY_SAVED_BASE_BEAN) ?: return false
        val savedItems = bundle.getParcelableArrayList<CourseEditSavedState>(KEY_SAVED_EDIT_LIST)
            ?.takeIf { it.isNotEmpty() } ?: return false
        if ((id != -1 && savedBase.id != id) || savedBase.tableId != viewModel.tableIdOrDefault) return false
        viewModel.courseBase.apply {
            this.id = savedBase.id
            color = savedBase.color
            courseName = savedBase.courseName
            tableId = savedBase.tableId
            note = savedBase.note
            credit = savedBase.credit
        }
        viewModel.editList.clear()
        viewModel.editList.addAll(savedItems.map { it.toBean() })
        // The defaults true and -1 match the values set by resetCourseState.
        viewModel.saveUpdateFlag = bundle.getBoolean(KEY_SAVE_UPDATE_FLAG, true)
        viewModel.newId = bundle.getInt(KEY_NEW_ID, -1)
        pageInitialized = true
        return true
    }

    /**
     * Flattens the LiveData values into plain fields for the bundle. A null time becomes a default
     * TimeBean, and null weeks become an empty list.
     */
    private fun CourseEditBean.toSavedState(): CourseEditSavedState {
        val currentTime = time.value ?: TimeBean()
        val currentWeeks = weekList.value ?: emptyList()
        return CourseEditSavedState(
            id = id,
            day = currentTime.day,
            startNode = currentTime.startNode,
            endNode = currentTime.endNode,
            room = room,
            teacher = teacher,
            weekList = ArrayList(currentWeeks),
            tableId = tableId,
            level = level,
            ownTime = ownTime,
            startTime = startTime,
            endTime = endTime,
            courseNote = courseNote,
            weekNotes = weekNotes,
            note = note,
            source = source,
            label = label
        )
    }

    /**
     * Rebuilds a bean with fresh LiveData objects holding the saved time and a new copy of the
     * week list.
     */
    private fun CourseEditSavedState.toBean() = CourseEditBean(
        id = id,
        time = MutableLiveData<TimeBean>().apply { value = TimeBean(day, startNode, endNode) },
        room = room,
        teacher = teacher,
        weekList = MutableLiveData<ArrayList<Int>>().apply { value = ArrayList(weekList) },
        tableId = tableId,
        level = level,
        ownTime = ownTime,
        startTime = startTime,
        endTime = endTime,
        courseNote = courseNote,
        weekNotes = weekNotes,
        note = note,
        source = source,
        label = label
    )

    /**
     * Views are looked up lazily inside the row's own view. Both observers are assigned in
     * addCourseItem before they are registered or removed.
     */
    class CourseItemHolder(val containerView: View, val bean: CourseEditBean) {
        lateinit var weekObserver: Observer<ArrayList<Int>>
        lateinit var timeObserver: Observer<TimeBean>
        val tvOwnTime: TextView by containerView.bindItemView(R.id.tv_own_time)
        val etNote: EditText by containerView.bindItemView(R.id.et_note)
        val etRoom: EditText by containerView.bindItemView(R.id.et_room)
        val etTeacher: EditText by containerView.bindItemView(R.id.et_teacher)
        val btnTime: View by containerView.bindItemView(R.id.btn_time)
        val btnWeek: View by containerView.bindItemView(R.id.btn_week)
        val btnCopy: TextView by containerView.bindItemView(R.id.btn_copy)
        val btnRemove: TextView by containerView.bindItemView(R.id.btn_remove)
        val btnOwnTime: View by containerView.bindItemView(R.id.btn_own_time)
        val tvWeeks: TextView by containerView.bindItemView(R.id.tv_weeks)
        val tvTime: TextView by containerView.bindItemView(R.id.tv_time)
        // Shows the 1-based row number written by refreshCourseIndexes.
        val tvIndex: TextView by containerView.bindItemView(R.id.tv_dummy_text)
    }

    companion object {
        private const val KEY_PAGE_INITIALIZED = "page_initialized"
        private const val KEY_SAVED_BASE_BEAN = "saved_baseBean"
        private const val KEY_SAVED_EDIT_LIST = "saved_editList"
        private const val KEY_SAVE_UPDATE_FLAG = "saved_update_flag"
        private const val KEY_NEW_ID = "saved_new_id"
        /**
         * Arguments read later are tableId, maxWeek, nodes, id, day, startNode and endNode.
         */
        fun newInstance(args: Bundle): AddCourseFragment {
            return AddCourseFragment().apply {
                arguments = args
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_add_course, container, false).apply {
            mContainerView = this
        }
    }

    /**
     * The flag is always written, but course data only once loaded. During a save, the ids are
     * taken from editSnapshot, so a restored screen gets the pre-save ids. getOrNull falls back to
     * a row's own id when the snapshot has no entry at that index.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_PAGE_INITIALIZED, pageInitialized)
        if (!pageInitialized) return
        val snapshot = editSnapshot
        val baseBean = viewModel.courseBase.copy(id = snapshot?.id ?: viewModel.courseBase.id)
        val editList = viewModel.editList.mapIndexed { index, item ->
            item.toSavedState().copy(id = snapshot?.ids?.getOrNull(index) ?: item.id)
        }
        outState.putParcelable(KEY_SAVED_BASE_BEAN, baseBean)
        outState.putBoolean(KEY_SAVE_UPDATE_FLAG, snapshot?.updateFlag ?: viewModel.saveUpdateFlag)
        outState.putInt(KEY_NEW_ID, snapshot?.newId ?: viewModel.newId)
        outState.putParcelableArrayList(KEY_SAVED_EDIT_LIST, ArrayList(editList))
    }

    /**
     * The arguments are copied into the shared view model on every view creation. The container
     * stays hidden until showContent.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = requireArguments()
        viewModel.tableId = bundle.getInt("tableId")
        viewModel.maxWeek = bundle.getInt("maxWeek")
        viewModel.maxNodes = bundle.getInt("nodes")
        Analytics.logEvent("JEN_001")
        mContainerView.visibility = View.GONE
        val restoredId = bundle.getInt("id", -1)
        // If restoring succeeds, notes are refilled and the form is shown. Otherwise the view
        // model is reset, because it may still hold data from an earlier use, and the course is
        // started or loaded from the arguments.
        if (savedInstanceState != null && restoreState(savedInstanceState, restoredId)) {
            fillCourseNotes()
            showContent()
        } else {
            resetCourseState()
            initCourse(bundle)
        }
    }

    /**
     * Restores the "new course" values that initCourse and saveAndExit test: id -1, newId -1, the
     * update flag on, and an empty color so bindBaseInfo picks a preset.
     */
    private fun resetCourseState() {
        pageInitialized = false
        viewModel.editList.clear()
        viewModel.courseBase.apply {
            id = -1
            courseName = ""
            color = ""
            tableId = viewModel.tableIdOrDefault
            note = ""
            credit = 0f
        }
        viewModel.saveUpdateFlag = true
        viewModel.newId = -1
    }
}
