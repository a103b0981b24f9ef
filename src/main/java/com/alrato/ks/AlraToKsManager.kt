/*
 * Starts the KS SDK at most once, under a lock, and tells each caller whether it is running.
 */
package com.alrato.ks

import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AdLoadListener
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.SdkConfig
import debug.AppDebug

/** Starts the KS SDK once, with the account the strategy names for "ks". */
object AlraToKsManager {
    @Volatile
    private var started = false

    @JvmStatic
    @Synchronized
    fun initKsSdk(listener: AdLoadListener) {
        if (!started) {
            val appId = AlraToStrategyConfig.obtainInstance().getAccountId("ks")
            // An empty account skips KsAdSDK.init; a skipped or failed start leaves started false,
            // so the next call tries again.
            started = appId.isNotEmpty() &&
                KsAdSDK.init(AppDebug.getContext(), SdkConfig.Builder().appId(appId).debug(AppDebug.isDebug()).build())
        }
        // Failure is reported with 9919.
        if (started) listener.success() else listener.fail(9919, "ks sdk not started")
    }
}
