package listener

import android.view.View

/** The click of one row: hands the clicked view on to the adapter, which adds the row and its item. */
class OnItemClickListener(private val onClick: (View) -> Unit) : View.OnClickListener {
    /**
     * Every click, whatever the view, goes to the one lambda.
     */
    override fun onClick(v: View) = onClick.invoke(v)
}
