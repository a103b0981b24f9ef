package com.homework.fastad.util

import com.homework.fastad.strategy.AlraToStrategyConfig

/** Records that a fresh strategy config was applied. */
object ConfigTracker {
    @JvmStatic
    fun track() {
        // This logs the version that obtainInstance() holds at the time of the call.
        AdLogger.i("strategy applied, version ${AlraToStrategyConfig.obtainInstance().getVersion()}")
    }
}
