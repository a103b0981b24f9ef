package display

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * dp/px conversion and screen sizes. Calls without a context use the system display metrics.
 * Results in px or dp are rounded to whole pixels.
 */
object DensityUtil {

    /**
     * A null context falls back to the system display metrics, not any context's own
     * configuration.
     */
    private fun metrics(context: Context?): DisplayMetrics =
        context?.resources?.displayMetrics ?: Resources.getSystem().displayMetrics

    @JvmStatic
    fun getDisplayMetrics(context: Context?): DisplayMetrics = metrics(context)

    /**
     * Example: 10 dp at density 2.75 is 27.5, rounded to 28 px.
     */
    @JvmStatic
    fun dp2px(context: Context?, dp: Number): Int = round(dp.toFloat() * metrics(context).density)

    @JvmStatic
    fun dp2px(dp: Number): Int = dp2px(null, dp)

    @JvmStatic
    fun dp(context: Context?, dp: Number): Int = dp2px(context, dp)

    @JvmStatic
    fun dp(dp: Number): Int = dp2px(null, dp)

    @JvmStatic
    fun dpToPx(context: Context?, dp: Number): Int = dp2px(context, dp)

    @JvmStatic
    fun dpToPx(dp: Number): Int = dp2px(null, dp)

    /**
     * Example: 28 px at density 2.75 is about 10.18, giving 10 dp; a round trip can drift by a
     * unit.
     */
    @JvmStatic
    fun px2dp(context: Context?, px: Number): Int = round(px.toFloat() / metrics(context).density)

    @JvmStatic
    fun pxToDp(context: Context?, px: Number): Int = px2dp(context, px)

    /** Rounds half up to a whole pixel. */
    @JvmStatic
    fun round(value: Float): Int = Math.round(value)

    @JvmStatic
    fun getScreenWidth(context: Context?): Int = metrics(context).widthPixels

    /**
     * The cast selects the Context overload; a bare null would be ambiguous with the
     * DisplayMetrics one.
     */
    @JvmStatic
    fun getScreenWidth(): Int = getScreenWidth(null as Context?)

    @JvmStatic
    fun getScreenWidth(dm: DisplayMetrics): Int = dm.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context?): Int = metrics(context).heightPixels

    @JvmStatic
    fun getScreenHeight(): Int = getScreenHeight(null as Context?)

    @JvmStatic
    fun getScreenHeight(dm: DisplayMetrics): Int = dm.heightPixels

    /** The status bar height in px, from the system dimension. */
    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        val res = context?.resources ?: Resources.getSystem()
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when there is no such system dimension, and then the height is
        // 0.
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    /** The status bar height in px as the view's window insets tell it, else the system dimension. */
    @JvmStatic
    fun getStatusBarHeight(context: Context?, view: View?): Int {
        // getRootWindowInsets is null while the view is not attached, so this falls back to the
        // system dimension.
        val insets = view?.let { ViewCompat.getRootWindowInsets(it) }
        val top = insets?.getInsets(WindowInsetsCompat.Type.statusBars())?.top ?: 0
        return if (top > 0) top else getStatusBarHeight(context)
    }
}
