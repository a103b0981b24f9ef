package listener

import android.view.View

/** The click of an item of a list: the clicked view, the item's position and the item. */
fun interface ItemClick<T> {
    /**
     * The item is nullable, so a handler has to cope with a null item.
     */
    fun onClick(view: View, position: Int, item: T?)
}
