/*
 * Shows a list of holiday date adjustments that can be edited, with one master switch and one
 * degree slider, and saves them through HolidayViewModel. Loaded Holidays data flows into the
 * adapter, the switch, the slider and the count texts. Edits change the adapter's item objects in
 * place: the row switches set enable, and the date picker sets start and end. Submit sends those
 * same objects to save(), and a successful save result closes the page. The master switch and the
 * item switches keep each other in step, and refreshColors repaints the slider and state buttons
 * after either changes.
 */
package com.lantatec.yzune.wakeupschedule.settings

import adapter.HolidayListAdapter
import tracking.EventTracker as Analytics
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.aaa.v1.Holidays
import com.lantatec.yzune.wakeupschedule.base_view.BaseActivity
import com.lantatec.yzune.wakeupschedule.ext.lazyFindActivityView
import com.lantatec.yzune.wakeupschedule.utils.HolidayUtils
import com.lantatec.yzune.wakeupschedule.widget.SwitchButton
import creator.ViewHolderCreator
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import listener.OnItemClickListener
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import toast.ToastUtils
import viewholder.BaseViewHolder

/**
 * 放假安排调整页，点击调整项可修改其日期范围。
 */
class HolidayAdjustActivity : BaseActivity() {
    private val holidayViewModel: HolidayViewModel by viewModels()

    private val layoutContainer: LinearLayout by lazyFindActivityView(R.id.linear_layout_container)

    private val backButton: ImageView by lazyFindActivityView(R.id.iv_back)

    private val submitButton: TextView by lazyFindActivityView(R.id.tv_submit)

    private val dndSwitch: SwitchButton by lazyFindActivityView(R.id.switchButton)

    private val holidayCountText: TextView by lazyFindActivityView(R.id.tv_holiday_count)

    private val degreeSeekBar: SeekBar by lazyFindActivityView(R.id.sb_gray)

    private val degreeValueText: TextView by lazyFindActivityView(R.id.tv_gray_value)

    private val recyclerView: RecyclerView by lazyFindActivityView(R.id.recycler_view)

    private val countHintText: TextView by lazyFindActivityView(R.id.tv_count)

    private val enabledStateButton: TextView by lazyFindActivityView(R.id.tv_enabled)

    private val disabledStateButton: TextView by lazyFindActivityView(R.id.tv_disabled)

    /**
     * One picker instance serves every row, and onDestroy releases it.
     */
    private val datePicker = DateRangePicker()

    /**
     * Holds the last Holidays instance applied to the views, so a re-emission of that same object
     * does not overwrite the user's edits.
     */
    private var appliedHolidays: Holidays? = null

    /**
     * The click callback gets the row position and item; a null item opens no picker.
     */
    private val holidayAdapter: HolidayListAdapter<Holidays.HolidaysItem> = HolidayListAdapter(
        ViewHolderCreator { context, parent, viewType ->
            HolidayItemViewHolder(context, parent)
        },
        { _, position, item ->
            item?.let { showDatePicker(position, it) }
        }
    )

    /**
     * 维护单个调整项的名称、起止时间和启用状态。
     */
    inner class HolidayItemViewHolder(
        context: Context,
        parent: ViewGroup
    ) : BaseViewHolder<Holidays.HolidaysItem>(context, parent, R.layout.item_holiday_adjust) {

        private val nameText: TextView = findView(R.id.tv_name) as TextView

        private val rangeText: TextView = findView(R.id.tv_range) as TextView

        private val enableSwitch: SwitchButton = findView(R.id.switch_item) as SwitchButton

        private val dividerView: View = findView(R.id.divider)

        override fun bindData(data: Holidays.HolidaysItem, position: Int) {
            bindItemData(data, position)
        }

        override fun setClickListener(clickListener: OnItemClickListener) {
            itemView.setOnClickListener(clickListener)
        }

        // Writes the item's name, formatted range and enable flag into the row. Toggling the
        // switch changes the item object directly, so submit sees the change without a separate
        // copy.
        fun bindItemData(item: Holidays.HolidaysItem, position: Int) {
            nameText.text = item.desc
            rangeText.text = formatDateRange(item.start, item.end)
            enableSwitch.isChecked = item.enable == 1
            enableSwitch.setOnCheckedChangeListener { isChecked ->
                item.enable = if (isChecked) 1 else 0
                // After each item toggle, the master switch is recomputed so it stays on while any
                // item is enabled.
                syncDndSwitch()
            }
            // The divider is hidden only on the last row, measured against the adapter's current
            // item count.
            dividerView.visibility = if (position == holidayAdapter.itemCount - 1) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_holiday_adjust)
        Analytics.onEvent("KHP_004")
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
        // Pads the root container by the system bar insets so content stays clear of the status
        // and navigation bars, then returns the insets unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(layoutContainer) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom
            )
            insets
        }
        // Listeners and collectors are set up before load() asks the view model for data.
        initView()
        holidayViewModel.load()
    }

    override fun onDestroy() {
        datePicker.release()
        super.onDestroy()
    }

    /**
     * 按生命周期订阅数据与保存结果。
     */
    private fun initView() {
        lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return; data already shown is not
            // re-applied, so edits made on this page are kept.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // A null emission is always applied and resets the views to their empty state.
                    // A non-null emission is skipped only when it is the same instance already
                    // applied.
                    holidayViewModel.holidaysFlow().collectLatest { holidays ->
                        if (holidays != null && holidays === appliedHolidays) return@collectLatest
                        appliedHolidays = holidays
                        // A missing year becomes 0, which updateHolidayCounts shows as the
                        // no-holidays texts.
                        updateHolidayCounts(holidays?.year ?: 0)
                        // Without data, the slider falls back to a fixed default degree.
                        degreeSeekBar.progress = holidays?.grayDegree ?: 72
                        dndSwitch.isChecked = (holidays?.dndSwitch == 1)
                        holidayAdapter.setData(holidays?.holidays.orEmpty())
                        // Colors are refreshed with the progress read back from the slider after
                        // it was set, after the switch state has been updated.
                        refreshColors(degreeSeekBar.progress)
                    }
                }
                launch {
                    // A successful save closes the page; a failed one shows a toast and keeps the
                    // edits on screen.
                    holidayViewModel.saveResultFlow().collectLatest { success ->
                        if (success) finish() else ToastUtils.show(this@HolidayAdjustActivity, "保存失败")
                    }
                }
            }
        }
        backButton.setOnClickListener { finish() }
        submitButton.setOnClickListener {
            val dnd = if (dndSwitch.isChecked) 1 else 0
            // These are the live adapter items, already carrying every switch and date edit made
            // on this page.
            val items = holidayAdapter.data
            reportSubmission(dnd, items)
            holidayViewModel.save(dnd, degreeSeekBar.progress, items)
        }
        dndSwitch.setOnCheckedChangeListener { isChecked ->
            setAllItemsEnabled(isChecked)
            refreshColors(degreeSeekBar.progress)
            Analytics.onEvent("KHP_005", "status", if (isChecked) "1" else "2")
        }

        recyclerView.adapter = holidayAdapter

        // Shows the slider's starting value before any data arrives.
        degreeValueText.text = "${degreeSeekBar.progress}%"
        refreshColors(degreeSeekBar.progress)

        degreeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                degreeValueText.text = "${progress}%"
                refreshColors(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

    /**
     * 根据 year 更新提示文案。
     */
    private fun updateHolidayCounts(year: Int) {
        // Only a positive year fills the two count strings; zero or a negative value shows the
        // no-holiday texts.
        if (year > 0) {
            holidayCountText.text = getString(R.string.holiday_count, year)
            countHintText.text = getString(R.string.count, year)
            return
        }
        holidayCountText.setText(R.string.has_no_days)
        countHintText.setText(R.string.no_vacation)
    }

    /**
     * 上报提交事件。
     *
     * @param dnd 全局开关
     * @param items 调整项
     */
    private fun reportSubmission(dnd: Int, items: List<Holidays.HolidaysItem>) {
        // The degree is reported only when the master switch is on.
        if (dnd == 1) {
            Analytics.onEvent(
                "KHP_006",
                "degree",
                degreeSeekBar.progress.toString()
            )
        }
        // Only enabled items are reported, and items whose desc matches no holiday are dropped.
        // For example, two enabled items containing 春节 and one containing 国庆 give "2,7". With no
        // matches the value is an empty string.
        val providedDay = items.asSequence()
            .filter { it.enable == 1 }
            .mapNotNull { parseHolidayType(it.desc) }
            .distinct()
            .joinToString(",")
        Analytics.onEvent("KHP_007", "day", providedDay)
    }

    /**
     * 根据描述中的节日名称映射为节日编号，未匹配时返回 null。
     */
    private fun parseHolidayType(desc: String): Int? {
        // Checks run in order and the first match wins, so a desc containing both 春节 and 国庆 maps
        // to 2.
        return when {
            desc.contains("元旦") -> 1
            desc.contains("春节") -> 2
            desc.contains("清明") -> 3
            desc.contains("劳动") -> 4
            desc.contains("端午") -> 5
            desc.contains("中秋") -> 6
            desc.contains("国庆") -> 7
            else -> null
        }
    }

    /**
     * 为单个调整项显示日期范围选择器。
     */
    private fun showDatePicker(position: Int, item: Holidays.HolidaysItem) {
        // A missing start opens the picker on today, and a missing end defaults to the start.
        val start = item.start.toLocalDate() ?: LocalDate.now()
        val end = item.end.toLocalDate() ?: start
        datePicker.show(this, start, end) { pickedStart, pickedEnd ->
            item.start = pickedStart.toStartEpochSecond()
            item.end = pickedEnd.toEndEpochSecond()
            holidayAdapter.notifyItemChanged(position)
        }
    }

    /**
     * 根据灰度值和总开关状态刷新拖动条与状态按钮颜色。
     */
    private fun refreshColors(degree: Int) {
        // The slider can be dragged only while the master switch is on.
        degreeSeekBar.isEnabled = dndSwitch.isChecked
        val enabledColor = HolidayUtils.getDegreeColor(degree)
        // While the switch is on, both state buttons use the degree color; while it is off, each
        // uses its own fixed tint.
        val enabledTint = if (dndSwitch.isChecked) enabledColor else 0xb8eea039.toInt()
        val disabledTint = if (dndSwitch.isChecked) enabledColor else 0xb855ded1.toInt()
        enabledStateButton.backgroundTintList = ColorStateList.valueOf(enabledTint)
        disabledStateButton.backgroundTintList = ColorStateList.valueOf(disabledTint)
    }

    /**
     * 根据子项启用状态更新总开关，任一子项开启时总开关为开。
     */
    private fun syncDndSwitch() {
        // If every item is off the switch turns off; if any item is on, it turns on.
        dndSwitch.isChecked = holidayAdapter.data.any { it.enable == 1 }
        refreshColors(degreeSeekBar.progress)
    }

    /**
     * 点击总开关时同步设置所有调整项状态。
     */
    private fun setAllItemsEnabled(enabled: Boolean) {
        val targetEnable = if (enabled) 1 else 0
        holidayAdapter.data.forEach { it.enable = targetEnable }
        // Rebinds every row so each item switch shows its new enable value.
        holidayAdapter.notifyDataSetChanged()
    }

    /**
     * 将秒级时间戳转为本地日期，非正数时返回 null。
     */
    private fun Int.toLocalDate(): LocalDate? {
        // Zero and negative values count as unset, so formatDateRange and showDatePicker use their
        // fallbacks.
        if (this <= 0) return null
        return Instant.ofEpochSecond(toLong())
            .atZone(SHANGHAI_ZONE)
            .toLocalDate()
    }

    /**
     * 取当天 0 点的秒级时间戳。
     */
    private fun LocalDate.toStartEpochSecond(): Int {
        return atStartOfDay(SHANGHAI_ZONE).toEpochSecond().toInt()
    }

    /**
     * 取当天 23:59:59 的秒级时间戳。
     */
    private fun LocalDate.toEndEpochSecond(): Int {
        // An end stored this way converts back, through toLocalDate, to the same calendar date. So
        // a one-day item with a start and end on the same day formats as a single date.
        return atTime(23, 59, 59).atZone(SHANGHAI_ZONE).toEpochSecond().toInt()
    }

    /**
     * 格式化“x月x号-x月x号”的展示文本，起始时间无效时返回空串。
     */
    private fun formatDateRange(startEpoch: Int, endEpoch: Int): String {
        val start = startEpoch.toLocalDate() ?: return ""
        // If only the end is unset, just the start date is shown.
        val end = endEpoch.toLocalDate() ?: return formatDate(start)
        val startText = formatDate(start)
        // For example, October 1 to October 7 formats as "10月1号-10月7号", and a single day, October
        // 1, formats as "10月1号".
        return if (start == end) {
            startText
        } else {
            "$startText-${formatDate(end)}"
        }
    }

    private fun formatDate(date: LocalDate): String {
        return "${date.monthValue}月${date.dayOfMonth}号"
    }

    companion object {
        /**
         * All conversions between dates and epoch seconds on this page use this fixed zone,
         * whatever the zone of the device.
         */
        val SHANGHAI_ZONE: ZoneId = ZoneId.of("Asia/Shanghai")

        /**
         * Opens this page from any Context.
         */
        fun start(activity: Context) {
            val intent = Intent(activity, HolidayAdjustActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
