package adcontrol

/** Blocks the splash boost while set (e.g. when a splash was shown from a warm start). */
object SplashGuard {
    /**
     * Stays set until a caller clears it; nothing here resets it.
     */
    @JvmStatic
    var blocked: Boolean = false

    @JvmStatic
    fun isBlocked(): Boolean = blocked
}
