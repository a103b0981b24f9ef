package popup

import android.content.Context
import com.lantatec.yzune.wakeupschedule.aaa.calendar.viewmodel.RepeatType

/** Chooses a repeat type; [type] is the current one. */
class RepeatTypePopup(context: Context, type: Int, onSelected: (Int) -> Unit) : BasePopup(context) {
    init {
        // Types run from 0 to COUNT minus 1, and the current one is drawn selected.
        for (i in 0 until RepeatType.COUNT) addItem(RepeatType.label(i), i == type) { onSelected(i) }
    }
}
