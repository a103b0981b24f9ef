/*
 * Checks for exposure when the view attaches, or at once if it is already attached, with each
 * check posted to the view's queue; the exposed flag limits the callback to one run.
 */
package interact

import android.view.View
import com.homework.fastad.FastAdType
import com.homework.fastad.model.CodePos

/** Watches an ad's view: the exposure callback runs once, when the view is first shown on a page. */
class InteractView(private val type: FastAdType, private val view: View, private val codePos: CodePos) {
    private var onExposure: (() -> Unit)? = null
    private var exposed = false
    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            v.post { check() }
        }

        override fun onViewDetachedFromWindow(v: View) {}
    }

    fun setOnExposure(block: () -> Unit) {
        onExposure = block
        view.addOnAttachStateChangeListener(attachListener)
        if (view.isAttachedToWindow) view.post { check() }
    }

    private fun check() {
        // isShown needs the view and every ancestor visible and attached, so an attached but
        // hidden view waits for a later attach.
        if (exposed || !view.isShown) return
        exposed = true
        onExposure?.invoke()
    }

    fun release() {
        view.removeOnAttachStateChangeListener(attachListener)
        onExposure = null
    }
}
