/*
 * Lets the user switch a custom start and end time on or off for one lesson and pick those times,
 * handing the choice back to the caller as an activity result. Values come from saved state first,
 * then from intent extras, with blank times falling back to 08:00 and 09:30. The same four extra
 * keys are used for the input intent, the saved state and the result. Each change to the switch or
 * a picked time calls returnResult, so the result set on the activity always matches what the
 * screen shows.
 */
package com.lantatec.yzune.wakeupschedule.course_add

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.aaa.calendar.widget.TimePickerDialog
import com.lantatec.yzune.wakeupschedule.base_view.BaseActivity
import com.lantatec.yzune.wakeupschedule.ext.lazyFindActivityView
import com.lantatec.yzune.wakeupschedule.widget.SwitchButton
import java.util.Calendar
import java.util.Locale

/** 每节课自定义时间编辑页。 */
class CustomTimeActivity : BaseActivity() {

    companion object {
        /**
         * Builds the launch intent and replaces blank times with the defaults before sending them.
         * The position is not used by this screen; it is only echoed back in the result so the
         * caller can tell which entry was edited.
         */
        fun createIntent(
            context: Context,
            enabled: Boolean,
            position: Int,
            startTime: String,
            endTime: String
        ) = Intent(context, CustomTimeActivity::class.java)
            .putExtra("extra_enabled", enabled)
            .putExtra("extra_position", position)
            .putExtra("extra_start_time", startTime.ifBlank { "08:00" })
            .putExtra("extra_end_time", endTime.ifBlank { "09:30" })
    }

    private val root by lazyFindActivityView<View>(R.id.root_view)
    val backButton by lazyFindActivityView<ImageView>(R.id.btn_back)
    val switchRow by lazyFindActivityView<LinearLayout>(R.id.view_switch)
    val enableSwitch by lazyFindActivityView<SwitchButton>(R.id.switch_custom_time)
    val timeLayout by lazyFindActivityView<LinearLayout>(R.id.layout_time)
    val startTimeView by lazyFindActivityView<TextView>(R.id.tv_start_time)
    val endTimeView by lazyFindActivityView<TextView>(R.id.tv_end_time)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_time)
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
        setupInsets()

        // Restored state takes priority over the intent, so times picked before a recreation are
        // kept instead of being reset to the caller's values.
        startTimeView.text = savedInstanceState?.getString("extra_start_time")
            ?: intent.getStringExtra("extra_start_time").orEmpty().ifBlank { "08:00" }
        endTimeView.text = savedInstanceState?.getString("extra_end_time")
            ?: intent.getStringExtra("extra_end_time").orEmpty().ifBlank { "09:30" }
        enableSwitch.isChecked = savedInstanceState?.getBoolean("extra_enabled")
            ?: intent.getBooleanExtra("extra_enabled", false)
        updateTimeLayoutVisibility()
        // The result is set right away, so leaving with the back button without touching anything
        // still returns RESULT_OK with the incoming values.
        returnResult()

        backButton.setOnClickListener { finish() }
        switchRow.setOnClickListener {
            enableSwitch.isChecked = !enableSwitch.isChecked
            updateTimeLayoutVisibility()
            returnResult()
        }
        startTimeView.setOnClickListener { showTimePicker(startTimeView, getString(R.string.set_start_time)) }
        endTimeView.setOnClickListener { showTimePicker(endTimeView, getString(R.string.set_end_time)) }
    }

    override fun onDestroy() {
        // Closes the picker before the activity goes away, since the picker was shown with this
        // activity as its context.
        TimePickerDialog.dismiss()
        super.onDestroy()
    }

    /**
     * Writes the current screen values under the same keys that onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("extra_enabled", enableSwitch.isChecked)
        outState.putString("extra_start_time", startTimeView.text.toString())
        outState.putString("extra_end_time", endTimeView.text.toString())
    }

    private fun setupInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(root, ::applyInsets)
    }

    /**
     * Pads the root view by the system bar insets so content is not drawn under the status or
     * navigation bars. The insets are returned unconsumed.
     */
    private fun applyInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        return insets
    }

    fun updateTimeLayoutVisibility() {
        timeLayout.visibility = if (enableSwitch.isChecked) View.VISIBLE else View.GONE
    }

    /**
     * The picker opens at the time already shown in the view. On confirm, the view gets a
     * zero-padded HH:mm value, so hour 7 and minute 5 become "07:05", and the result is refreshed.
     */
    fun showTimePicker(view: TextView, title: String) {
        TimePickerDialog.show(
            context = this,
            initialTimeMillis = parseTimeToMillis(view.text.toString()),
            title = title,
            onConfirm = { hour, minute ->
                view.text = String.format(Locale.CHINA, "%02d:%02d", hour, minute)
                returnResult()
            },
        )
    }

    /**
     * Only the hour and minute are set, on today's date. "25:70" is clamped to 23:59, "9:7" gives
     * 09:07, and text that is not a number gives 0 for that part.
     */
    fun parseTimeToMillis(time: String): Long {
        val parts = time.split(':')
        val hour = parts.getOrNull(0)?.toIntOrNull()?.coerceIn(0, 23) ?: 0
        val minute = parts.getOrNull(1)?.toIntOrNull()?.coerceIn(0, 59) ?: 0
        val calendar = Calendar.getInstance(Locale.CHINA).apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return calendar.timeInMillis
    }

    /**
     * Position is -1 when the caller did not pass one.
     */
    fun returnResult() {
        setResult(
            RESULT_OK,
            Intent()
                .putExtra("extra_enabled", enableSwitch.isChecked)
                .putExtra("extra_position", intent.getIntExtra("extra_position", -1))
                .putExtra("extra_start_time", startTimeView.text.toString())
                .putExtra("extra_end_time", endTimeView.text.toString())
        )
    }
}
