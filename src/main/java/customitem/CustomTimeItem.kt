package customitem

import items.TimeItem

/** An inserted custom time (a break, a self-study...) in the time settings list; [isExpanded] shows its remove button. */
class CustomTimeItem(
    startTime: String,
    endTime: String,
    var title: String,
    var isExpanded: Boolean,
    showEndTime: Boolean,
) : TimeItem(startTime, endTime, showEndTime) {
    /**
     * 1 sets custom rows apart from the other view types in the time settings list.
     */
    override fun getViewType(): Int = 1
}
