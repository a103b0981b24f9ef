/*
 * Shows a collapsible import help banner whose look and text follow an ImportGuideState. A caller
 * sets the state through showState, which stores an optional description, collapses the banner and
 * calls render. render picks the background, icon, title, description, example tint and whether
 * the network checklist or the schedule example is shown. Tapping the header toggles isExpanded
 * and then passes the current state and new expansion to the registered listener.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import.v2

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.lantatec.yzune.wakeupschedule.R

class ImportGuideBanner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var header: LinearLayout
    private lateinit var icon: ImageView
    private lateinit var title: TextView
    private lateinit var action: TextView
    private lateinit var arrow: ImageView
    private lateinit var detail: LinearLayout
    private lateinit var description: TextView
    private lateinit var networkChecklist: LinearLayout
    private lateinit var scheduleExample: LinearLayout
    private lateinit var scheduleExampleLabels: List<TextView>
    /**
     * Holds null when no description was given or the given text was blank, so render falls back
     * to the state's default string.
     */
    private var descriptionOverride: String? = null

    var state: ImportGuideState = ImportGuideState.FIND_SCHEDULE
        private set

    /**
     * The setter updates the detail visibility, the action text, the arrow rotation and the
     * header's content description together. It needs the lateinit views, which init binds before
     * any assignment. The initial false does not run the setter, so the layout decides how the
     * detail first appears.
     */
    var isExpanded: Boolean = false
        set(value) {
            field = value
            detail.isVisible = value
            action.setText(if (value) R.string.import_v2_contract_guide_hide_detail else R.string.import_v2_contract_guide_show_detail)
            arrow.rotation = if (value) 180f else 0f
            header.contentDescription = resources.getString(
                if (value) R.string.import_v2_contract_guide_hide_detail else R.string.import_v2_contract_guide_show_detail
            )
        }

    private var onExpandedChangeListener: ((ImportGuideState, Boolean) -> Unit)? = null

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_import_guide_banner, this, true)
        header = findViewById(R.id.import_guide_header)
        icon = findViewById(R.id.import_guide_status_icon)
        title = findViewById(R.id.import_guide_title)
        action = findViewById(R.id.import_guide_action)
        arrow = findViewById(R.id.import_guide_arrow)
        detail = findViewById(R.id.import_guide_detail)
        description = findViewById(R.id.import_guide_description)
        networkChecklist = findViewById(R.id.import_guide_network_checklist)
        scheduleExample = findViewById(R.id.import_guide_schedule_example)
        // Every render recolors all five labels together.
        scheduleExampleLabels = listOf(
            findViewById(R.id.tv_course_name),
            findViewById(R.id.tv_time),
            findViewById(R.id.tv_location),
            findViewById(R.id.tv_teacher),
            findViewById(R.id.tv_week)
        )

        // The listener is called after the toggle, so it receives the new value. Collapsing
        // through showState does not call it.
        header.setOnClickListener {
            isExpanded = !isExpanded
            onExpandedChangeListener?.invoke(state, isExpanded)
        }
        render()
    }

    fun setOnExpandedChangeListener(listener: ((ImportGuideState, Boolean) -> Unit)?) {
        onExpandedChangeListener = listener
    }

    /**
     * For example, showState(PAGE_UNAVAILABLE, " ") drops the blank text and shows the default
     * unavailable description. It also shows the network checklist, hides the schedule example and
     * leaves the banner collapsed.
     */
    fun showState(newState: ImportGuideState, description: String? = null) {
        descriptionOverride = description?.takeIf { it.isNotBlank() }
        state = newState
        // The banner is collapsed before render, so every state change starts collapsed.
        isExpanded = false
        render()
    }

    private fun render() {
        val isFind = state == ImportGuideState.FIND_SCHEDULE
        val isNotFound = state == ImportGuideState.SCHEDULE_NOT_FOUND
        // Only FIND_SCHEDULE gets blue and only SCHEDULE_NOT_FOUND gets warm. PAGE_UNAVAILABLE,
        // INVALID_SCHEDULE and PARSE_FAILED all get red.
        setBackgroundColor(
            ContextCompat.getColor(
                context,
                if (isFind) R.color.import_guide_blue_bg else if (isNotFound) R.color.import_guide_warm_bg else R.color.import_guide_red_bg
            )
        )
        icon.setImageResource(
            if (isFind) R.drawable.ic_import_help_bulb
            else if (isNotFound) R.drawable.ic_search
            else R.drawable.ic_import_help_warning
        )
        // The example box and its dividers are blue only for FIND_SCHEDULE. Every other state uses
        // the warm variants.
        scheduleExample.setBackgroundResource(
            if (isFind) R.drawable.bg_import_guide_schedule_example
            else R.drawable.bg_import_guide_schedule_example_warm
        )
        scheduleExample.dividerDrawable = ContextCompat.getDrawable(
            context,
            if (isFind) R.drawable.divider_import_guide_schedule_example
            else R.drawable.divider_import_guide_schedule_example_warm
        )
        renderScheduleExampleLabelColors()
        title.setText(
            when (state) {
                ImportGuideState.FIND_SCHEDULE -> R.string.import_v2_contract_guide_find_title
                ImportGuideState.SCHEDULE_NOT_FOUND -> R.string.import_v2_contract_guide_not_found_title
                ImportGuideState.INVALID_SCHEDULE -> R.string.import_v2_contract_guide_invalid_title
                ImportGuideState.PARSE_FAILED -> R.string.import_v2_contract_guide_parse_failed_title
                ImportGuideState.PAGE_UNAVAILABLE -> R.string.import_v2_contract_guide_unavailable_title
            }
        )
        // FIND_SCHEDULE and SCHEDULE_NOT_FOUND both fall to the else branch and share the
        // not-found description. INVALID_SCHEDULE and PARSE_FAILED share the error description.
        description.text = descriptionOverride ?: resources.getString(
            when (state) {
                ImportGuideState.PAGE_UNAVAILABLE -> R.string.import_v2_contract_guide_unavailable_description
                ImportGuideState.INVALID_SCHEDULE,
                ImportGuideState.PARSE_FAILED -> R.string.import_v2_contract_guide_error_description
                else -> R.string.import_v2_contract_guide_not_found_description
            }
        )
        // The checklist and the schedule example never show together. PAGE_UNAVAILABLE shows the
        // checklist, and every other state shows the example.
        networkChecklist.isVisible = state == ImportGuideState.PAGE_UNAVAILABLE
        scheduleExample.isGone = state == ImportGuideState.PAGE_UNAVAILABLE
    }

    /**
     * These label tints differ from the backgrounds. PAGE_UNAVAILABLE is red here, while
     * INVALID_SCHEDULE and PARSE_FAILED are orange.
     */
    private fun renderScheduleExampleLabelColors() {
        val color = ContextCompat.getColor(
            context,
            when (state) {
                ImportGuideState.FIND_SCHEDULE -> R.color.import_guide_blue
                ImportGuideState.PAGE_UNAVAILABLE -> R.color.import_guide_red
                ImportGuideState.SCHEDULE_NOT_FOUND,
                ImportGuideState.INVALID_SCHEDULE,
                ImportGuideState.PARSE_FAILED -> R.color.import_guide_orange
            }
        )
        // Tint only the first character of each example label
        scheduleExampleLabels.forEach { labelView ->
            val label = SpannableString(labelView.text.toString())
            // An empty label gets no span, because the range 0 to 1 would fall outside its text.
            if (label.isNotEmpty()) {
                label.setSpan(
                    ForegroundColorSpan(color),
                    0,
                    1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            labelView.text = label
        }
    }
}
