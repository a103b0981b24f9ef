package viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import listener.OnItemClickListener

/** A row of a [adapter.HolidayListAdapter], inflated from [layoutRes]. */
abstract class BaseViewHolder<T>(context: Context, parent: ViewGroup, @LayoutRes layoutRes: Int) :
    RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false)) {

    /**
     * Fails at once if the row's layout has no view with this id, rather than returning null.
     */
    fun findView(@IdRes id: Int): View = itemView.findViewById(id)

    /**
     * Holders are reused across items, so this runs for each bind and must set every view it
     * changes.
     */
    abstract fun bindData(item: T, position: Int)

    /** Joins the row's click to the adapter's item click. */
    abstract fun setClickListener(clickListener: OnItemClickListener)
}
