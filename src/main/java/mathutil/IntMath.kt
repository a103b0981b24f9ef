package mathutil

object IntMath {
    @JvmStatic
    fun coerceAtMost(value: Float, max: Float): Float = if (value > max) max else value
}
