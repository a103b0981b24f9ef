/*
 * Lets the user edit a time table's name, the start and end time of each class period, and extra
 * titled "custom" time rows that sit between periods. start() passes a TimeTableBean; onCreate
 * hands it to the view model, then restores or loads the period times and builds one flat adapter
 * list of custom rows around 60 ClassTimeItem rows. Pickers and the header controls write changes
 * into both the list items and viewModel.timeDetails, while the course-length options go to
 * TimeConfig. On save, buildCustomTimes reads each custom row's place back from its position in
 * that list before the view model stores everything.
 */
package com.lantatec.yzune.wakeupschedule.mine

import tracking.EventTracker as Analytics
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dx.common.ui.dialog.CommonDialog
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.base_view.BaseActivity
import com.lantatec.yzune.wakeupschedule.bean.CustomTimeDetailBean
import com.lantatec.yzune.wakeupschedule.bean.TimeConfig
import com.lantatec.yzune.wakeupschedule.bean.TimeDetailBean
import com.lantatec.yzune.wakeupschedule.bean.TimeTableBean
import com.lantatec.yzune.wakeupschedule.ext.lazyFindActivityView
import com.lantatec.yzune.wakeupschedule.settings.TimeSettingsViewModel
import com.lantatec.yzune.wakeupschedule.settings.items.ClassTimeItem
import com.lantatec.yzune.wakeupschedule.utils.ScheduleUtils
import com.lantatec.yzune.wakeupschedule.widget.SwitchButton
import creator.ViewHolderCreator
import customitem.CustomTimeItem
import androidx.appcompat.app.AlertDialog.Builder as MessageDialogBuilder
import items.TimeItem
import java.util.Calendar
import kotlinx.coroutines.launch
import listener.OnItemClickListener
import adapter.HolidayListAdapter
import toast.ToastUtils as StyledToast
import toast.ToastUtils
import viewholder.BaseViewHolder

/**
 * Implements View.OnClickListener so the back button and the header rows share one onClick that
 * dispatches on view id.
 */
class EditTimeSettingActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * The extra key must match the one read in onCreate, which throws when the extra is
         * absent.
         */
        fun start(context: Context, timeTableBean: TimeTableBean) {
            val intent = Intent(context, EditTimeSettingActivity::class.java)
                .putExtra("timeTable", timeTableBean)
            context.startActivity(intent)
        }
    }

    /**
     * Holds the time table being edited and timeDetails, a mutable list where element i holds the
     * times of period i + 1.
     */
    private val viewModel: TimeSettingsViewModel by viewModels()
    private val backButton: ImageView by lazyFindActivityView(R.id.back_button)
    private val nameLabel: TextView by lazyFindActivityView(R.id.tv_time_setting_name_text)
    private val nameInput: TextView by lazyFindActivityView(R.id.tv_time_setting_name)
    private val sameLenSwitch: SwitchButton by lazyFindActivityView(R.id.sw_same_len)
    private val courseLenRow: LinearLayout by lazyFindActivityView(R.id.ll_course_len)
    private val sameLenHint: TextView by lazyFindActivityView(R.id.tv_same_len_hint)
    private val courseLenText: TextView by lazyFindActivityView(R.id.tv_course_len)
    private val addButton: LinearLayout by lazyFindActivityView(R.id.ll_add)
    private val customTimesRow: LinearLayout by lazyFindActivityView(R.id.ll_custom_times)
    private val expandIcon: ImageView by lazyFindActivityView(R.id.iv_expand)
    private val expandText: TextView by lazyFindActivityView(R.id.tv_expand_text)
    private val timeList: RecyclerView by lazyFindActivityView(R.id.rv_time)

    /**
     * Shared by every custom row: new and reloaded custom items take it as isExpanded, and
     * expanded rows show their remove badge but cannot be dragged.
     */
    private var expanded = false
    /**
     * Guards reportCustomContent so the custom titles are reported at most once.
     */
    private var hasSaved = false
    /**
     * Keyed by viewModel.timeTable.id, so its first access has to follow initTimeTable in
     * onCreate; NONE skips the lazy initialiser's locking.
     */
    private val timeConfig: TimeConfig by lazy(LazyThreadSafetyMode.NONE) {
        TimeConfig(this, viewModel.timeTable.id)
    }

    /**
     * View type 0 gets the class-period holder and any other type the custom-row holder. The click
     * handler acts on the data item and the id of the tapped view.
     */
    private val adapter: HolidayListAdapter<TimeItem> =
        HolidayListAdapter(object : ViewHolderCreator<TimeItem> {
            override fun createViewHolder(
                context: Context,
                parent: ViewGroup,
                viewType: Int,
            ): BaseViewHolder<TimeItem> =
                when (viewType) {
                    0 -> ClassTimeViewHolder(context, parent)
                    else -> CustomTimeViewHolder(context, parent)
                }
        }) { view, clickedPosition, item ->
            val position = indexOfItem(item) ?: clickedPosition
            // A position outside the current list ends the click without doing anything.
            val data = adapter.data.getOrNull(position) ?: return@HolidayListAdapter
            when (view.id) {
                // iv_add is the badge on custom rows, which is visible only while the row is
                // expanded, so tapping it removes that row.
                R.id.iv_add -> removeItem(position)

                R.id.tv_end_time -> {
                    // With one shared course length the end time is derived from the start time,
                    // so taps on the end label are ignored.
                    if (timeConfig.sameCourseLen) return@HolidayListAdapter
                    if (data is ClassTimeItem) pickClassTime(data, position, isStart = false)
                    else if (data is CustomTimeItem) pickCustomTime(data, position, isStart = false)
                }

                R.id.tv_delete -> (data as? CustomTimeItem)?.isExpanded

                R.id.tv_start_time -> {
                    if (data is ClassTimeItem) pickClassTime(data, position, isStart = true)
                    else if (data is CustomTimeItem) pickCustomTime(data, position, isStart = true)
                }
            }
        }

    /**
     * Created lazily so the inner DragCallback is built only once setupRecyclerView attaches it.
     */
    private val dragHelper by lazy(LazyThreadSafetyMode.NONE) {
        ItemTouchHelper(DragCallback())
    }

    /**
     * Snapshot of a row's background, elevation and translationZ taken before the drag highlight
     * is applied, so clearView can put them back.
     */
    private data class DraggingItemState(
        val view: View,
        val background: Drawable?,
        val elevation: Float,
        val translationZ: Float,
    )

    /**
     * Set when a drag starts and cleared in restoreDragView; it holds at most one row at a time.
     */
    private var draggingState: DraggingItemState? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.logEvent("")

        // Missing the extra is treated as a programming error, and the activity crashes instead of
        // editing an empty table.
        val timeTable = intent.extras?.getParcelable<TimeTableBean>("timeTable")
            ?: throw IllegalArgumentException("timeTable is required")
        viewModel.initTimeTable(timeTable)

        launchTask {
            // 如果之前有保存过的 TimeDetail 数据，优先恢复
            val savedTimeDetails = savedInstanceState?.getParcelableArrayList<TimeDetailBean>("saved_state_time_list")
            // Times saved before the activity was recreated win over stored data, so edits that
            // were not yet saved survive recreation.
            if (savedTimeDetails != null) {
                viewModel.timeDetails.clear()
                viewModel.timeDetails.addAll(savedTimeDetails)
            } else {
                viewModel.timeDetails.clear()
                viewModel.timeDetails.addAll(viewModel.loadTimeDetails(viewModel.timeTable.id))
                // A table with no stored period times starts from the view model's default times.
                if (viewModel.timeDetails.isEmpty()) {
                    viewModel.timeDetails.addAll(viewModel.loadDefaultTimes(viewModel.timeTable.id))
                }
            }
            // The stored course length goes to the view model before the rows are copied from
            // timeDetails, so the built rows reflect it.
            if (timeConfig.sameCourseLen) {
                viewModel.updateCourseLen(timeConfig.courseLen)
            }
            // Rebuilds the whole list, so a full refresh follows instead of item-level
            // notifications.
            syncTimesFromViewModel()
            adapter.notifyDataSetChanged()
            updateCustomTimesVisibility()
        }

        setContentView(R.layout.activity_edit_time_setting)
        // 状态栏图标使用深色
        val insetsController = androidx.core.view.WindowInsetsControllerCompat(window, window.decorView)
        insetsController.isAppearanceLightStatusBars = true
        // Pads the content by the system-bar insets on all four sides and returns the insets
        // unconsumed.
        findViewById<View>(R.id.main_content).let { contentView ->
            ViewCompat.setOnApplyWindowInsetsListener(contentView) { v, insets ->
                val statusBarHeight = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(statusBarHeight.left, statusBarHeight.top, statusBarHeight.right, statusBarHeight.bottom)
                insets
            }
        }

        // Runs after initTimeTable above, because bindHeader reads the table name and timeConfig.
        bindHeader()
        setupRecyclerView()

        backButton.setOnClickListener(this)
        nameLabel.setOnClickListener(this)
        courseLenRow.setOnClickListener(this)
        addButton.setOnClickListener(this)
        customTimesRow.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Rows whose title is still blank are kept on screen but are skipped by buildCustomTimes.
        super.onSaveInstanceState(outState)
        // Before the times have loaded there is nothing to keep, and the next start loads them again.
        if (viewModel.timeDetails.isNotEmpty()) {
            outState.putParcelableArrayList("saved_state_time_list", ArrayList(viewModel.timeDetails))
        }
    }

    /**
     * isFinishing excludes configuration-change destroys, so the custom titles are reported only
     * when the screen really closes.
     */
    override fun onDestroy() {
        if (isFinishing) {
            reportCustomContent()
        }
        super.onDestroy()
    }

    /**
     * "Yes" goes through confirmSaveOrExit, which can still keep the screen open if the name is
     * empty or saving throws; "No" finishes and discards every edit.
     */
    override fun onBackPressed() {
        MessageDialogBuilder(this)
            .setMessage("需要保存以使设置生效吗？")
            .setPositiveButton(R.string.text_yes) { _, _ ->
                confirmSaveOrExit()
            }.setNegativeButton(R.string.text_no) { _, _ ->
                finish()
            }.show()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back_button -> onBackPressed()
            // Tapping the name label saves directly, without the back-press question.
            R.id.tv_time_setting_name_text -> confirmSaveOrExit()
            R.id.ll_course_len -> showCourseLenPicker()
            // New custom rows go to position 0, before period 1, so they save with insertAfterNode
            // 0 until dragged. With a shared length of 45 minutes the end is
            // calculateEndTime("08:00", 45); otherwise it is fixed at "08:50".
            R.id.ll_add -> {
                Analytics.logEvent("")
                val insertedItem =
                    CustomTimeItem(
                        startTime = "08:00",
                        endTime =
                            if (timeConfig.sameCourseLen) {
                                ScheduleUtils.calculateEndTime("08:00", timeConfig.courseLen)
                            } else {
                                "08:50"
                            },
                        title = "",
                        isExpanded = expanded,
                        showEndTime = !timeConfig.sameCourseLen,
                    )
                adapter.addItem(0, insertedItem)
                timeList.scrollToPosition(0)
                updateCustomTimesVisibility()
            }

            R.id.ll_custom_times -> {
                Analytics.logEvent("")
                // Flips the shared flag and pushes it into every custom row, then refreshes the
                // toggle's icon and text.
                expanded = !expanded
                applySameLenToItems(expanded)
                updateExpandToggle()
            }
        }
    }

    private fun bindHeader() {
        nameInput.text = viewModel.timeTable.name
        sameLenSwitch.isChecked = timeConfig.sameCourseLen
        courseLenText.text = getString(R.string.text_course_len_minute, timeConfig.courseLen)
        updateSameLenHint(timeConfig.sameCourseLen)

        // Turning the shared length on recomputes end times, while turning it off only refreshes
        // the rows. In both cases applyNameStyle and the end-time taps depend on the flag for
        // every row, which is why the whole list is refreshed.
        sameLenSwitch.setOnCheckedChangeListener { same ->
            timeConfig.sameCourseLen = same
            updateSameLenHint(same)
            if (same) {
                viewModel.updateCourseLen(timeConfig.courseLen)
                syncClassTimeEnds()
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * The divider is a 1-pixel rectangle inset by 16 dp on the left and right, which is 32 px at a
     * density of 2.0. The decoration count check keeps repeat calls from stacking dividers.
     */
    private fun setupRecyclerView() {
        timeList.layoutManager = LinearLayoutManager(this)
        timeList.isFocusableInTouchMode = true

        if (timeList.itemDecorationCount == 0) {
            val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
            divider.setDrawable(InsetDrawable(GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setSize(1, 1)
                setColor(ContextCompat.getColor(this@EditTimeSettingActivity, R.color.time_setting_divider))
            }, (16f * resources.displayMetrics.density).toInt(), 0, (16f * resources.displayMetrics.density).toInt(), 0))
            timeList.addItemDecoration(divider)
        }
        timeList.adapter = adapter
        dragHelper.attachToRecyclerView(timeList)
    }

    /**
     * Tracking type 1 marks the course-length picker; the start and end time pickers use 2 and 3.
     */
    private fun showCourseLenPicker() {
        trackTypeClick(1)
        CourseLenPicker().show(this, timeConfig.courseLen) { minutes ->
            trackTypeChoice(1)
            // The new length is stored in TimeConfig, shown in the header, and passed to the view
            // model. Then every row's end time is recomputed and the whole list is redrawn.
            timeConfig.courseLen = minutes
            courseLenText.text = getString(R.string.text_course_len_minute, minutes)
            viewModel.updateCourseLen(minutes)
            syncClassTimeEnds()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Blank-titled custom rows are dropped by buildCustomTimes, so the dialog asks first. Its
     * second button saves anyway, and it can't be dismissed by back or by touching outside.
     */
    private fun confirmSaveOrExit() {
        if (hasBlankCustomTime()) {
            CommonDialog(this)
                .setTitleText("")
                .setContent("")
                .setDismissOnBack(false)
                .setDismissOnOutsideTouch(false)
                .addButton("") {}
                .addButton("") { saveAndExit() }
                .show()
        } else {
            saveAndExit()
        }
    }

    /**
     * An empty name shows a toast and keeps the screen open. An exception from either save call is
     * shown as a long toast with its message, and the activity stays open with the edits intact.
     * The table is saved before its custom times, and RESULT_OK is set only after both succeed.
     */
    private fun saveAndExit() {
        lifecycleScope.launch {
            try {
                val name = nameInput.text.toString()
                if (name.isEmpty()) {
                    ToastUtils.showToast(this@EditTimeSettingActivity, "名称不能为空>_<")
                    return@launch
                }
                viewModel.timeTable.name = name
                viewModel.saveTimeTable()
                viewModel.saveCustomTimes(viewModel.timeTable.id, buildCustomTimes())
                StyledToast.success(this@EditTimeSettingActivity, "").show()
                viewModel.notifySaved()
                setResult(RESULT_OK)
                finish()
            } catch (e: Exception) {
                StyledToast.error(this@EditTimeSettingActivity, "${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * A row counts as blank when its title is empty or whitespace only, the same test
     * buildCustomTimes uses to skip rows.
     */
    private fun hasBlankCustomTime(): Boolean = adapter.data.any { it is CustomTimeItem && it.title.isBlank() }

    /**
     * Sends the non-blank custom titles joined with commas, for example "Lunch,Nap", after the
     * hasSaved guard.
     */
    private fun reportCustomContent() {
        if (hasSaved) return
        hasSaved = true
        val content =
            adapter.data
                .filterIsInstance<CustomTimeItem>()
                .map { it.title }
                .filter { it.isNotBlank() }
                .joinToString(",")
        Analytics.logEventParam("", "content", content)
    }

    private fun trackTypeClick(type: Int) {
        Analytics.logEventParam("", "type", type.toString())
    }

    private fun trackTypeChoice(type: Int) {
        Analytics.logEventParam("", "type", type.toString())
    }

    /**
     * Searches by reference (===) instead of equals, so two rows with identical values still
     * resolve to the one that was tapped; a null item or a row no longer in the list gives null.
     */
    private fun indexOfItem(item: TimeItem?): Int? {
        val target = item ?: return null
        return adapter.data.indexOfFirst { it === target }.takeIf { it != -1 }
    }

    /**
     * The title is read before removal so it can be reported; a class row or a bad position
     * reports an empty value.
     */
    private fun removeItem(position: Int) {
        val title = (adapter.data.getOrNull(position) as? CustomTimeItem)?.title
        Analytics.logEventParam("", "content", title ?: "")
        adapter.removeAt(position)
        updateCustomTimesVisibility()
    }

    /**
     * Only a custom row may be the source, but the target may be a class row, so dragging moves a
     * custom row across periods. From [C, P1, P2], moving index 0 to 1 gives [P1, C, P2], and C
     * then saves with insertAfterNode 1.
     */
    private fun moveItem(
        from: Int,
        to: Int,
    ): Boolean {
        val items = adapter.data
        if (from !in items.indices || to !in items.indices || from == to) return false
        if (items[from] !is CustomTimeItem) return false
        items.add(to, items.removeAt(from))
        adapter.notifyItemMoved(from, to)
        return true
    }

    /**
     * Drag starts on long press in the up and down directions only, and swiping is disabled by
     * passing 0 swipe directions.
     */
    private inner class DragCallback : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {
        override fun isLongPressDragEnabled(): Boolean = true

        override fun getDragDirs(
            rv: RecyclerView,
            vh: RecyclerView.ViewHolder,
        ): Int {
            // Returns 0 for class rows and for expanded custom rows, so only collapsed custom rows
            // can be picked up.
            val item = adapter.data.getOrNull(vh.bindingAdapterPosition)
            val movable = item is CustomTimeItem && !item.isExpanded
            return if (movable) ItemTouchHelper.UP or ItemTouchHelper.DOWN else 0
        }

        override fun onMove(
            rv: RecyclerView,
            src: RecyclerView.ViewHolder,
            dst: RecyclerView.ViewHolder,
        ): Boolean = moveItem(src.bindingAdapterPosition, dst.bindingAdapterPosition)

        override fun onSelectedChanged(
            viewHolder: RecyclerView.ViewHolder?,
            actionState: Int,
        ) {
            super.onSelectedChanged(viewHolder, actionState)
            // Only the start of a drag highlights the row; the idle state is handled by clearView.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                viewHolder?.itemView?.let { highlightDragView(it) }
                Analytics.logEvent("")
            }
        }

        override fun clearView(
            rv: RecyclerView,
            vh: RecyclerView.ViewHolder,
        ) {
            super.clearView(rv, vh)
            // Runs when the drag ends, including when the row did not move, so the highlight is
            // always removed.
            restoreDragView(vh.itemView)
        }

        override fun onSwiped(
            viewHolder: RecyclerView.ViewHolder,
            direction: Int,
        ) {}
    }

    /**
     * The tv_delete view here shows the period label built from item.index, and only the start and
     * end labels forward clicks.
     */
    private inner class ClassTimeViewHolder(
        context: Context,
        parent: ViewGroup,
    ) : BaseViewHolder<TimeItem>(context, parent, R.layout.item_time_setting_edit) {
        private val deleteButton: TextView by lazy { findView(R.id.tv_delete) as TextView }
        private val timeLabel: TextView by lazy { findView(R.id.tv_start_time) as TextView }
        private val rangeLabel: TextView by lazy { findView(R.id.tv_end_time) as TextView }

        override fun bindData(
            itemData: TimeItem,
            type: Int,
        ) {
            bindClassTime(itemData, type)
        }

        override fun setClickListener(clickListener: OnItemClickListener) {
            timeLabel.setOnClickListener(clickListener)
            rangeLabel.setOnClickListener(clickListener)
        }

        fun bindClassTime(
            itemData: TimeItem,
            type: Int,
        ) {
            val item = itemData as ClassTimeItem
            val context = itemView.context
            deleteButton.text = context.getString(R.string.lesson_name_holder, item.index)
            deleteButton.setTextColor(ContextCompat.getColor(context, R.color.app_text_primary))
            timeLabel.text = item.startTime
            rangeLabel.text = item.endTime
            // Dims the end label while the shared course length is on, since the end time is then
            // derived and not editable.
            applyNameStyle(rangeLabel)
        }
    }

    /**
     * In this layout tv_delete holds the row's title, and iv_add is the remove badge; all four
     * views forward clicks to the adapter handler.
     */
    private inner class CustomTimeViewHolder(
        context: Context,
        parent: ViewGroup,
    ) : BaseViewHolder<TimeItem>(context, parent, R.layout.item_custom_time_setting) {
        private val dragHandle: ImageView by lazy { findView(R.id.iv_drag) as ImageView }
        private val contentInput: TextView by lazy { findView(R.id.tv_delete) as TextView }
        private val startLabel: TextView by lazy { findView(R.id.tv_start_time) as TextView }
        private val endLabel: TextView by lazy { findView(R.id.tv_end_time) as TextView }
        private val sameLenBadge: ImageView by lazy { findView(R.id.iv_add) as ImageView }
        private var textWatcher: TextWatcher? = null

        override fun bindData(
            itemData: TimeItem,
            type: Int,
        ) {
            bindCustomTime(itemData, type)
        }

        override fun setClickListener(clickListener: OnItemClickListener) {
            contentInput.setOnClickListener(clickListener)
            startLabel.setOnClickListener(clickListener)
            endLabel.setOnClickListener(clickListener)
            sameLenBadge.setOnClickListener(clickListener)
        }

        fun bindCustomTime(
            itemData: TimeItem,
            type: Int,
        ) {
            val item = itemData as CustomTimeItem
            // The old watcher must come off before the text is set. Otherwise setting the text on
            // a recycled holder would write this row's title into the item it was bound to before,
            // and watchers would pile up on the view.
            textWatcher?.let { contentInput.removeTextChangedListener(it) }
            contentInput.text = item.title
            textWatcher =
                CustomTimeWatcher(item)
                    .also { contentInput.addTextChangedListener(it) }
            startLabel.text = item.startTime
            endLabel.text = item.endTime
            applyNameStyle(endLabel)

            // Expanded rows show the remove badge, and their drag handle is disabled and faded to
            // 40 percent opacity, matching getDragDirs refusing to drag them.
            sameLenBadge.visibility = if (item.isExpanded) View.VISIBLE else View.GONE
            dragHandle.isEnabled = !item.isExpanded
            dragHandle.alpha = if (item.isExpanded) 0.4f else 1f
        }

        /**
         * Bound to one item, so each bind replaces it to keep title edits going to the row
         * currently shown.
         */
        private inner class CustomTimeWatcher(
            private val item: CustomTimeItem,
        ) : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int,
            ) {}

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {}

            override fun afterTextChanged(s: Editable?) {
                // The title changes only in memory and reaches storage only through
                // buildCustomTimes on save.
                item.title = s?.toString().orEmpty()
            }
        }
    }

    /**
     * Lifts the row by 8 dp on both elevation and translationZ, which is 24 px at a density of
     * 3.0, after storing its previous look.
     */
    private fun highlightDragView(view: View) {
        draggingState = DraggingItemState(view, view.background, view.elevation, view.translationZ)
        view.setBackgroundResource(R.drawable.bg_time_setting_drag_item)
        val pressedZ = 8f * resources.displayMetrics.density
        view.elevation = pressedZ
        view.translationZ = pressedZ
    }

    private fun restoreDragView(view: View) {
        val state = draggingState
        // If the snapshot belongs to another view, the row is reset to no background and zero
        // elevation instead of restoring a mismatched state.
        if (state?.view === view) {
            view.background = state.background
            view.elevation = state.elevation
            view.translationZ = state.translationZ
        } else {
            view.background = null
            view.elevation = 0f
            view.translationZ = 0f
        }
        draggingState = null
    }

    private fun applyNameStyle(view: TextView) {
        view.alpha = 1f
        // 0x66 alpha is about 40 percent opacity when end times are derived, and 0xFF is fully
        // opaque otherwise; view alpha is reset so only the colour carries the dimming.
        view.setTextColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(view.context, R.color.text_foreground), if (timeConfig.sameCourseLen) 0x66 else 0xFF))
    }

    /**
     * Sets isExpanded on every custom row to the given value and notifies only the rows that
     * actually changed.
     */
    private fun applySameLenToItems(isFixed: Boolean) {
        adapter.data.forEachIndexed { index, item ->
            if (item is CustomTimeItem && item.isExpanded != isFixed) {
                item.isExpanded = isFixed
                adapter.notifyItemChanged(index)
            }
        }
    }

    /**
     * Class rows copy their end time from timeDetails at index - 1, and rows past the end of that
     * list keep theirs. Custom rows get their own start plus courseLen, computed even when the
     * shared length is off. The caller must refresh the adapter afterwards.
     */
    private fun syncClassTimeEnds() {
        adapter.data.forEach { item ->
            when (item) {
                is ClassTimeItem -> {
                    val dataIndex = item.index - 1
                    if (dataIndex in viewModel.timeDetails.indices) {
                        item.endTime = viewModel.timeDetails[dataIndex].endTime
                    }
                }
                is CustomTimeItem -> {
                    item.endTime = ScheduleUtils.calculateEndTime(item.startTime, timeConfig.courseLen)
                    item.showEndTime = !timeConfig.sameCourseLen
                }
            }
        }
    }

    /**
     * The expand toggle row is shown only while at least one custom row exists.
     */
    private fun updateCustomTimesVisibility() {
        val hasDynamic = adapter.data.any { it is CustomTimeItem }
        customTimesRow.visibility = if (hasDynamic) View.VISIBLE else View.GONE
    }

    /**
     * The course-length row appears only while the shared length is on, since the length is not
     * used otherwise.
     */
    private fun updateSameLenHint(sameLen: Boolean) {
        if (sameLen) {
            sameLenHint.text = "修改上课时间会跟随联动"
            courseLenRow.visibility = View.VISIBLE
        } else {
            sameLenHint.text = "可随意调整节上课时间"
            courseLenRow.visibility = View.GONE
        }
    }

    private fun updateExpandToggle() {
        expandText.text = if (expanded) "" else ""
        expandIcon.setImageResource(if (expanded) R.drawable.ic_svg_eye_off else R.drawable.ic_svg_eye)
    }

    /**
     * Walks the list in display order. insertAfterNode is the index of the nearest class row
     * above, or 0 when none, and sortOrder counts non-blank custom rows since that class row. With
     * [C"x", P1, C"", C"y", C"z", P2], x gets (0,0), y gets (1,0) and z gets (1,1); the blank row
     * is skipped and takes no sortOrder.
     */
    private fun buildCustomTimes(): List<CustomTimeDetailBean> {
        val courseUid = viewModel.timeTable.id
        val result = ArrayList<CustomTimeDetailBean>()
        var currentClassIndex = 0
        var posInGroup = 0
        for (item in adapter.data) {
            when (item) {
                is CustomTimeItem -> {
                    if (item.title.isNotBlank()) {
                        result.add(
                            CustomTimeDetailBean(
                                startTime = item.startTime,
                                endTime = item.endTime,
                                title = item.title,
                                timeTable = courseUid,
                                insertAfterNode = currentClassIndex,
                                sortOrder = posInGroup,
                            ),
                        )
                        posInGroup++
                    }
                }
                is ClassTimeItem -> {
                    currentClassIndex = item.index
                    posInGroup = 0
                }
            }
        }
        return result
    }

    /**
     * Adds the group stored for one gap, in the order loadCustomTimes returned it, because groupBy
     * keeps that order and sortOrder is not consulted here.
     */
    private fun appendCustomTimes(
        byInsertAfter: Map<Int, List<CustomTimeDetailBean>>,
        out: MutableList<TimeItem>,
        slot: Int,
    ) {
        byInsertAfter[slot]?.forEach { custom ->
            out.add(
                CustomTimeItem(
                    startTime = custom.startTime,
                    endTime = custom.endTime,
                    title = custom.title,
                    isExpanded = expanded,
                    showEndTime = !timeConfig.sameCourseLen,
                ),
            )
        }
    }

    /**
     * Always builds 60 class rows, and slots past the end of timeDetails get "00:00" placeholders.
     * Each slot is followed by the custom rows saved after it, so a group keyed outside 0..60 gets
     * no rows. It clears adapter.data in place, so the caller must refresh the adapter.
     */
    private suspend fun syncTimesFromViewModel() {
        val models = adapter.data
        models.clear()
        val courseUid = viewModel.timeTable.id
        val loadedCustomTimes = viewModel.loadCustomTimes(courseUid)
        val byInsertAfter = loadedCustomTimes.groupBy { it.insertAfterNode }

        appendCustomTimes(byInsertAfter, models, 0)
        for (slot in 1..60) {
            val index = slot - 1
            if (index in viewModel.timeDetails.indices) {
                val detail = viewModel.timeDetails[index]
                models.add(
                    ClassTimeItem(
                        index = slot,
                        startTime = detail.startTime,
                        endTime = detail.endTime,
                        showEndTime = !timeConfig.sameCourseLen,
                    ),
                )
            } else {
                models.add(
                    ClassTimeItem(
                        index = slot,
                        startTime = "00:00",
                        endTime = "00:00",
                        showEndTime = !timeConfig.sameCourseLen,
                    ),
                )
            }
            appendCustomTimes(byInsertAfter, models, slot)
        }
    }

    /**
     * Seeds the picker with today's date at the row's current time, using 0 for any part that does
     * not parse, so "7:5" becomes 07:05. The result is zero-padded, for example 9 and 5 become
     * "09:05". It is written to both timeDetails and the row, and with a shared length a new start
     * also resets the end. Placeholder rows beyond timeDetails ignore the pick.
     */
    private fun pickClassTime(
        item: ClassTimeItem,
        position: Int,
        isStart: Boolean,
    ) {
        val type = if (isStart) 2 else 3
        trackTypeClick(type)
        val current = if (isStart) item.startTime else item.endTime
        val parts = current.split(':')
        val hour = parts.getOrNull(0)?.toIntOrNull() ?: 0
        val minute = parts.getOrNull(1)?.toIntOrNull() ?: 0
        val calendar = java.util.Calendar.getInstance().apply {
            set(java.util.Calendar.HOUR_OF_DAY, hour)
            set(java.util.Calendar.MINUTE, minute)
            set(java.util.Calendar.SECOND, 0)
            set(java.util.Calendar.MILLISECOND, 0)
        }
        EditTimeSettingSelectTimeBottomSheetDialog().show(this, calendar.timeInMillis, "") {
            hourOfDay,
            minute ->
            trackTypeChoice(type)
            val time = "${if (hourOfDay < 10) "0$hourOfDay" else hourOfDay}:${if (minute < 10) "0$minute" else minute}"
            val dataIndex = item.index - 1
            if (dataIndex in viewModel.timeDetails.indices) {
                if (isStart) {
                    viewModel.timeDetails[dataIndex].startTime = time
                    item.startTime = time
                    if (timeConfig.sameCourseLen) {
                        val endTime = ScheduleUtils.calculateEndTime(time, timeConfig.courseLen)
                        viewModel.timeDetails[dataIndex].endTime = endTime
                        item.endTime = endTime
                    }
                } else {
                    viewModel.timeDetails[dataIndex].endTime = time
                    item.endTime = time
                }
                adapter.notifyItemChanged(position)
            }
        }
    }

    /**
     * Same parsing and formatting as pickClassTime, but only the row itself changes, because
     * custom times live in the list until buildCustomTimes runs on save.
     */
    private fun pickCustomTime(
        item: CustomTimeItem,
        position: Int,
        isStart: Boolean,
    ) {
        val type = if (isStart) 2 else 3
        trackTypeClick(type)
        val current = if (isStart) item.startTime else item.endTime
        val parts = current.split(':')
        val hour = parts.getOrNull(0)?.toIntOrNull() ?: 0
        val minute = parts.getOrNull(1)?.toIntOrNull() ?: 0
        val calendar = java.util.Calendar.getInstance().apply {
            set(java.util.Calendar.HOUR_OF_DAY, hour)
            set(java.util.Calendar.MINUTE, minute)
            set(java.util.Calendar.SECOND, 0)
            set(java.util.Calendar.MILLISECOND, 0)
        }
        EditTimeSettingSelectTimeBottomSheetDialog().show(this, calendar.timeInMillis, "") { hourOfDay, minute ->
            trackTypeChoice(type)
            val time =
                "${if (hourOfDay < 10) "0$hourOfDay" else hourOfDay}:${if (minute < 10) "0$minute" else minute}"
            if (isStart) {
                item.startTime = time
                if (timeConfig.sameCourseLen) {
                    item.endTime = ScheduleUtils.calculateEndTime(time, timeConfig.courseLen)
                }
            } else {
                item.endTime = time
            }
            adapter.notifyItemChanged(position)
        }
    }
}
