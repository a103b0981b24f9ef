package mathutil

object IntMath {
    /**
     * Clamps from above only, so 5f with max 3f gives 3f and 2f stays 2f.
     */
    @JvmStatic
    fun coerceAtMost(value: Float, max: Float): Float = if (value > max) max else value

    /** [value], or [min] when it is less (a keyboard height that is not known yet). */
    @JvmStatic
    fun fixKeyboardHeight(value: Int, min: Int): Int = if (value < min) min else value
}
