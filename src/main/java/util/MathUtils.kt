package util

import android.util.Log

/** Number bounds, and the report of a caught failure that a screen carries on after. */
object MathUtils {
    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int = value.coerceIn(min, maxOf(min, max))

    @JvmStatic
    fun clamp(value: Float, min: Float, max: Float): Float = value.coerceIn(min, maxOf(min, max))

    @JvmStatic
    fun atLeast(value: Int, min: Int): Int = value.coerceAtLeast(min)

    @JvmStatic
    fun atLeast(value: Long, min: Long): Long = value.coerceAtLeast(min)

    /** [value], at most [max]. */
    @JvmStatic
    fun limit(value: Float, max: Float): Float = value.coerceAtMost(max)

    @JvmStatic
    fun toLongOrDefault(value: Any?, default: Long): Long = value?.toString()?.trim()?.toLongOrNull() ?: default

    @JvmStatic
    fun reportException(e: Throwable?) {
        Log.e("Exception", "caught", e)
    }
}
