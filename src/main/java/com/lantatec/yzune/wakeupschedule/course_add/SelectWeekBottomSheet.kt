/*
 * Bottom sheet for choosing the weeks of the course at a given index in the view model's edit
 * list. It copies that course's week list into a sorted set. A five-column grid shows weeks 1 to
 * maxWeek, and each cell reads the set and toggles its week. The odd, even and all buttons replace
 * the whole set. Every change redraws the affected cells and then refreshes the three button
 * icons. Confirm writes the set back to the course's week list, but only when at least one week is
 * chosen.
 */
package com.lantatec.yzune.wakeupschedule.course_add

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lantatec.yzune.wakeupschedule.R
import toast.ToastUtils

class SelectWeekBottomSheet : BottomSheetDialogFragment() {

    companion object {
        /**
         * The index goes into the arguments Bundle, so it survives fragment recreation; onCreate
         * reads it back.
         */
        fun newInstance(position: Int): SelectWeekBottomSheet {
            return SelectWeekBottomSheet().apply {
                arguments = Bundle().apply { putInt("position", position) }
            }
        }
    }

    private val viewModel by activityViewModels<AddCourseViewModel>()
    /**
     * A sorted set keeps no duplicates and stays ascending, so {5, 1, 3} is saved as [1, 3, 5].
     */
    private val selectedWeeks = sortedSetOf<Int>()
    private lateinit var mContainerView: View
    /**
     * -1 means no course: getOrNull(-1) returns null, so nothing is loaded or saved.
     */
    private var position = -1
    private lateinit var weekAdapter: WeekAdapter

    // 视图
    private val closeButton by lazy(LazyThreadSafetyMode.NONE) { mContainerView.findViewById<ImageView>(R.id.close_button) }
    private val tvOdd by lazy(LazyThreadSafetyMode.NONE) { mContainerView.findViewById<TextView>(R.id.tv_odd) }
    private val tvEven by lazy(LazyThreadSafetyMode.NONE) { mContainerView.findViewById<TextView>(R.id.tv_even) }
    private val tvAll by lazy(LazyThreadSafetyMode.NONE) { mContainerView.findViewById<TextView>(R.id.tv_all) }
    private val tvConfirm by lazy(LazyThreadSafetyMode.NONE) { mContainerView.findViewById<TextView>(R.id.tv_confirm) }
    private val recyclerView by lazy(LazyThreadSafetyMode.NONE) { mContainerView.findViewById<RecyclerView>(R.id.week_list_view) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The -1 fallback applies only when there are no arguments at all; a Bundle without the
        // key gives 0.
        position = arguments?.getInt("position") ?: -1

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // This must run before onViewCreated touches any of the lazy views above, which all search
        // this root.
        mContainerView = inflater.inflate(R.layout.dialog_week_select, container, false)
        return mContainerView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (dialog as? BottomSheetDialog)?.behavior?.apply {
            // Opens fully expanded; when dragged down, the sheet skips the collapsed state and is
            // dismissed.
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }
        // 底部留出导航栏的高度
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val bottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            // The bottom padding equals the navigation bar height; the insets are returned
            // unconsumed so child views still receive them.
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottom)
            insets
        }
        val currentCourse = viewModel.editList.getOrNull(position)
        // If the course or its week list is missing, the grid starts with nothing selected.
        currentCourse?.weekList?.value?.let { selectedWeeks.addAll(it) }
        weekAdapter = WeekAdapter()
        // Five per row, so maxWeek 20 gives four rows.
        recyclerView.layoutManager = GridLayoutManager(requireContext(), 5)
        recyclerView.adapter = weekAdapter
        // 事件绑定
        closeButton.setOnClickListener { dismiss() }
        tvOdd.setOnClickListener { selectWeekParity(1) }
        tvEven.setOnClickListener { selectWeekParity(2) }
        tvAll.setOnClickListener { toggleAll() }
        tvConfirm.setOnClickListener { onConfirm() }
        // 初始更新单双切换
        updateToggleStates()
    }

    private fun onConfirm() {
        if (selectedWeeks.isEmpty()) {
            ToastUtils.makeText(requireContext(), getString(R.string.select_week)).show()
            return
        }
        // Saves a new list, so later edits to the set leave the saved value unchanged.
        viewModel.editList.getOrNull(position)?.weekList?.value = ArrayList(selectedWeeks)
        dismiss()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun selectWeekParity(startWeek: Int) {
        selectedWeeks.clear()
        // startWeek 1 with maxWeek 20 gives 1, 3 … 19; startWeek 2 gives 2, 4 … 20. Any earlier
        // selection is discarded.
        for (week in startWeek..viewModel.maxWeek step 2) {
            selectedWeeks.add(week)
        }
        // Any cell may have changed, so the whole grid is redrawn.
        weekAdapter.notifyDataSetChanged()
        updateToggleStates()
    }

    private fun setToggleHighlight(view: TextView, selected: Boolean) {
        // Sets only the start drawable; 0 clears the other three sides.
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (selected) R.drawable.ic_check_radio else R.drawable.ic_uncheck_radio,
            0,
            0,
            0
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    fun toggleAll() {
        // When the set size equals maxWeek, the button clears everything; otherwise it selects
        // every week from 1 to maxWeek.
        val isAll = selectedWeeks.size == viewModel.maxWeek
        selectedWeeks.clear()
        if (!isAll) {
            selectedWeeks.addAll(1..viewModel.maxWeek)
        }
        weekAdapter.notifyDataSetChanged()
        updateToggleStates()
    }

    fun updateToggleStates() {
        // 1 and 2 match the start weeks that selectWeekParity uses for the odd and even buttons.
        val parity = viewModel.getWeekType(ArrayList(selectedWeeks))
        setToggleHighlight(tvOdd, parity == 1)
        setToggleHighlight(tvEven, parity == 2)
        // The isNotEmpty check stops an empty set from counting as "all" when maxWeek is 0.
        setToggleHighlight(tvAll, selectedWeeks.isNotEmpty() && selectedWeeks.size == viewModel.maxWeek)
    }

    inner class WeekAdapter : RecyclerView.Adapter<WeekAdapter.DayViewHolder>() {

        inner class DayViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_item_week_select, parent, false) as TextView
            return DayViewHolder(view)
        }

        /**
         * One cell per week.
         */
        override fun getItemCount(): Int = viewModel.maxWeek

        override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
            // Row 0 shows week 1.
            val day = position + 1
            val isSelected = selectedWeeks.contains(day)
            holder.textView.apply {
                text = day.toString()
                setBackgroundResource(if (isSelected) R.drawable.button_oval_selected else R.drawable.button_oval_normal)
                setTextColor(ContextCompat.getColor(context, if (isSelected) R.color.white else R.color.primary_text))
                // The listener captures this bind's day and position; each rebind replaces it.
                setOnClickListener {
                    if (selectedWeeks.contains(day)) {
                        selectedWeeks.remove(day)
                    } else {
                        selectedWeeks.add(day)
                    }
                    // Only this cell is redrawn, but the button icons are refreshed because the
                    // parity or all state may have changed.
                    notifyItemChanged(position)
                    updateToggleStates()
                }
            }
        }
    }
}
