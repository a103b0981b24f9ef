package preview

import android.graphics.Rect
import display.DensityUtil

/** The scan window on screen: a centred square of 70% of the screen width, a quarter down the screen. */
object PreviewFrameProvider {
    @JvmStatic
    fun getFrameRect(): Rect {
        val width = DensityUtil.getScreenWidth()
        val size = width * 7 / 10
        val left = (width - size) / 2
        val top = DensityUtil.getScreenHeight() / 4
        return Rect(left, top, left + size, top + size)
    }
}
