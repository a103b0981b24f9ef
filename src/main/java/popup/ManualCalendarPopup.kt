package popup

import android.app.Activity
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.ManualCalendarBean

/**
 * The long-press menu of an event on the day of [timeInMillis]: finish that occurrence (unless it
 * is finished already) or delete the event.
 */
class ManualCalendarPopup(
    activity: Activity,
    timeInMillis: Long,
    bean: ManualCalendarBean,
    listener: OnActionListener,
) : BasePopup(activity) {

    /**
     * Both callbacks run after the popup has closed.
     */
    interface OnActionListener {
        fun onFinish()
        fun onDelete()
    }

    init {
        // A completed event gets only the delete row.
        if (!bean.isCompleted) addItem(context.getString(R.string.calendar_finish)) { listener.onFinish() }
        addItem(context.getString(R.string.calendar_delete)) { listener.onDelete() }
    }
}
