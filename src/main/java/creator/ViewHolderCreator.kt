package creator

import android.content.Context
import android.view.ViewGroup
import viewholder.BaseViewHolder

/** Makes the row holders of a [adapter.HolidayListAdapter]. */
fun interface ViewHolderCreator<T> {
    /**
     * Called once for each new row holder. viewType picks the kind of holder.
     */
    fun createViewHolder(context: Context, parent: ViewGroup, viewType: Int): BaseViewHolder<T>
}
