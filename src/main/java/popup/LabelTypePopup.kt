package popup

import android.content.Context
import dateutils.CalendarDateUtils

/** Chooses an event's label (its name and colour); [label] is the current one. */
class LabelTypePopup(context: Context, label: Int, onSelected: (Int) -> Unit) : BasePopup(context) {
    init {
        // Labels are indexed from 0, and the current one is drawn selected.
        for (i in 0 until CalendarDateUtils.labelCount()) addItem(CalendarDateUtils.getLabelName(i), i == label) { onSelected(i) }
    }
}
