/*
 * Shows one calendar day's events and courses as rows: each bind colours, names, times and places
 * an item, and works out its time range for the day that indexOffset picks. Lists are swapped in
 * by updateItems or setDataList, and clicks reach the listener with the row's current position,
 * its item and whether this is the finished list.
 */
package calendaradapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.CalendarBaseBean
import com.lantatec.yzune.wakeupschedule.aaa.calendar.bean.ManualCalendarBean
import dateutils.CalendarDateUtils
import java.util.Calendar

/**
 * The rows of one calendar day (the day [indexOffset] days from today): colour, name, time and
 * place of each event or course. [isFinished] tells the listener which list a row belongs to.
 */
class CalendarDayAdapter(
    var items: ArrayList<CalendarBaseBean>,
    private val indexOffset: Int,
    private val isFinished: Boolean,
    private val listener: OnItemClickListener?,
) : RecyclerView.Adapter<CalendarDayAdapter.Holder>() {

    interface OnItemClickListener {
        fun onItemClick(v: View, position: Int, item: CalendarBaseBean, isFinishedAdapter: Boolean)
        fun onItemLongClick(v: View, position: Int, item: CalendarBaseBean, isFinishedAdapter: Boolean)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val color: View = view.findViewById(R.id.view_color)
        val name: TextView = view.findViewById(R.id.tv_name)
        val time: TextView = view.findViewById(R.id.tv_time)
        val location: TextView = view.findViewById(R.id.tv_location)
    }

    /**
     * Only replaces the list, as setDataList does; the caller must notify the adapter for the rows
     * to redraw.
     */
    fun updateItems(list: ArrayList<CalendarBaseBean>) {
        items = list
    }

    fun setDataList(list: ArrayList<CalendarBaseBean>) {
        items = list
    }

    fun getDataList(): ArrayList<CalendarBaseBean> = items

    fun getItemAt(position: Int): CalendarBaseBean? = items.getOrNull(position)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_calendar_day, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // A colour string that parseColor rejects, such as an empty one, leaves the strip gray
        // instead of failing the bind.
        holder.color.setBackgroundColor(runCatching { Color.parseColor(item.color) }.getOrDefault(Color.GRAY))
        holder.name.text = item.name
        // Set both ways on each bind because holders are reused: only a completed manual event in
        // the finished list is struck through.
        holder.name.paint.isStrikeThruText = isFinished && (item as? ManualCalendarBean)?.isCompleted == true
        // Today's date shifted by indexOffset days, at the present time of day; an offset of 1
        // gives tomorrow.
        val day = Calendar.getInstance().apply { add(Calendar.DATE, indexOffset) }.timeInMillis
        val (start, end) = CalendarDateUtils.getCalendarTimeRange(day, item, item.startTime, item.endTime)
        holder.time.text = if ((item as? ManualCalendarBean)?.isAllDay == 1) {
            holder.itemView.context.getString(R.string.calendar_all_day)
        } else {
            "${CalendarDateUtils.formatTime(start)} - ${CalendarDateUtils.formatTime(end)}"
        }
        holder.location.text = item.location
        holder.location.visibility = if (item.location.isEmpty()) View.GONE else View.VISIBLE
        // bindingAdapterPosition is read when the click happens, so the position is current even
        // if rows moved after this bind, while the item is the one bound here.
        holder.itemView.setOnClickListener { listener?.onItemClick(it, holder.bindingAdapterPosition, item, isFinished) }
        holder.itemView.setOnLongClickListener {
            listener?.onItemLongClick(it, holder.bindingAdapterPosition, item, isFinished)
            true
        }
    }
}
