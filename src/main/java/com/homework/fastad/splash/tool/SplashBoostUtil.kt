package com.homework.fastad.splash.tool

import com.homework.fastad.strategy.BaseDispatcherStrategy
import com.homework.fastad.util.AdLogger

/**
 * The splash "boost": a second exposure after the splash, through a spot the host registers.
 */
object SplashBoostUtil {
    /** A spot that can expose the partner position of a splash. */
    interface BoostSpot {
        fun exposeBoost(adPosId: String)
        fun destroy()
    }

    /**
     * One spot at a time; a new one replaces the old without destroying it, and null clears it.
     */
    private var boostSpot: BoostSpot? = null

    @JvmStatic
    fun setBoostSpot(spot: BoostSpot?) {
        boostSpot = spot
    }

    @JvmStatic
    fun getBoostSpot(): BoostSpot? = boostSpot

    @JvmStatic
    fun reportTimeout(strategy: BaseDispatcherStrategy?) {
        // Only logs.
        AdLogger.w("splash exposure timed out: ${strategy?.getReportInfo()}")
    }
}
