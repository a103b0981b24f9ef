package util

import android.util.Log

/** Number bounds, and the report of a caught exception (to the log: there is no crash server here). */
object MathUtils {
    @JvmStatic
    fun clamp(value: Int, min: Int, max: Int): Int = if (value < min) min else if (value > max) max else value

    @JvmStatic
    fun atLeast(value: Int, min: Int): Int = if (value < min) min else value

    @JvmStatic
    fun reportException(t: Throwable) {
        Log.e("MathUtils", "caught", t)
    }
}
