/*
 * Builds a vertical list inside a focusable popup window. Subclasses add rows with addItem, and
 * callers show the popup under an anchor. Each row closes the window before running its action.
 */
package popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lantatec.yzune.wakeupschedule.R

/** A small menu popup: a column of tappable rows; a tap on a row closes it. */
open class BasePopup(protected val context: Context) {
    private val list = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundResource(R.drawable.shape_calendar_popup_bg)
    }
    /**
     * Focusable, with a transparent background and outside touches on, so a tap outside or the
     * back key dismisses it.
     */
    private val window = PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
    }

    val contentView: View get() = list

    /** Adds a row; [selected] rows are drawn in the theme colour. */
    protected fun addItem(text: String, selected: Boolean = false, onClick: () -> Unit): TextView =
        TextView(context).apply {
            this.text = text
            // 12 dp in pixels, for example 36 px at density 3; the sides get twice that.
            val pad = (12 * resources.displayMetrics.density).toInt()
            setPadding(pad * 2, pad, pad * 2, pad)
            setTextColor(ContextCompat.getColor(context, if (selected) R.color.app_theme_color else R.color.app_text_primary))
            setOnClickListener {
                // Dismissing first means that any popup or dialog the action opens appears after
                // this one is gone.
                dismiss()
                onClick()
            }
            list.addView(this)
        }

    fun showAt(anchor: View, gravity: Int, xOffset: Int, yOffset: Int) {
        window.showAsDropDown(anchor, xOffset, yOffset, gravity)
    }

    fun dismiss() {
        // The check lets dismiss run when the popup was never shown or is already closed.
        if (window.isShowing) window.dismiss()
    }
}
