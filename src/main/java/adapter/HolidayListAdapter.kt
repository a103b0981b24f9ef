/*
 * Keeps its items in a mutable list and pairs each change with the matching notify call. A row's
 * view type comes from its SettingsItem, else 0. Holders come from the creator, each with a click
 * listener that looks up the row's position only when clicked.
 */
package adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lantatec.yzune.wakeupschedule.settings.items.SettingsItem
import creator.ViewHolderCreator
import listener.OnItemClickListener
import viewholder.BaseViewHolder

/**
 * A list adapter over [data]: [creator] makes the rows, a row's click calls [onItemClick] with the
 * clicked view, the row's position and its item.
 */
open class HolidayListAdapter<T>(
    private val creator: ViewHolderCreator<T>,
    private val onItemClick: ((view: View, position: Int, item: T?) -> Unit)? = null
) : RecyclerView.Adapter<BaseViewHolder<T>>() {

    val data: MutableList<T> = mutableListOf()

    fun setData(items: List<T>) {
        data.clear()
        data.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * The index must lie in 0..size, else add throws.
     */
    fun addItem(index: Int, item: T) {
        data.add(index, item)
        notifyItemInserted(index)
    }

    fun removeAt(position: Int) {
        data.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun getItemCount(): Int = data.size

    /** A settings row takes its item's view type. */
    override fun getItemViewType(position: Int): Int = (data[position] as? SettingsItem)?.getViewType() ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> {
        val holder = creator.createViewHolder(parent.context, parent, viewType)
        holder.setClickListener(OnItemClickListener { view ->
            val position = holder.bindingAdapterPosition
            // The position is read at click time, so rows added or removed above still give the
            // right position. NO_POSITION, as while the row is being removed, is ignored, and
            // getOrNull gives null past the end.
            if (position != RecyclerView.NO_POSITION) onItemClick?.invoke(view, position, data.getOrNull(position))
        })
        return holder
    }

    override fun onBindViewHolder(holder: BaseViewHolder<T>, position: Int) = holder.bindData(data[position], position)
}
