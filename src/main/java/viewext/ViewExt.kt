package viewext

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import java.util.WeakHashMap

private val radii = WeakHashMap<View, Int>()

/** Rounds the view's corners by this many dp (clips it to a rounded outline); 0 leaves it square. */
var View.radius: Int
    get() = radii[this] ?: 0
    set(value) {
        radii[this] = value
        val px = value * resources.displayMetrics.density
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, px)
        }
        clipToOutline = value > 0
    }
