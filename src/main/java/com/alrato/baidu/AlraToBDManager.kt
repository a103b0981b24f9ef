package com.alrato.baidu

import com.baidu.mobads.sdk.api.BDAdConfig
import com.baidu.mobads.sdk.api.RequestParameters
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AdLoadListener
import debug.AppDebug

/** Starts the Baidu SDK once, with the account the strategy names for "baidu". */
object AlraToBDManager {
    @Volatile
    private var started = false

    /** The request settings of the feed loads and bidding tokens. */
    @JvmStatic
    val biddingParams: RequestParameters = RequestParameters.Builder().build()

    /**
     * Synchronized, so concurrent callers cannot both run the init. An empty account id leaves
     * started false, so every later call tries again and fails with 9917.
     */
    @JvmStatic
    @Synchronized
    fun initBaiduSDK(listener: AdLoadListener) {
        if (!started) {
            val appsid = AlraToStrategyConfig.obtainInstance().getAccountId("baidu")
            if (appsid.isNotEmpty()) {
                BDAdConfig.Builder().setAppsid(appsid).build(AppDebug.getContext()).init()
                started = true
            }
        }
        // The listener is called exactly once per call, on the caller's thread, before this
        // returns.
        if (started) listener.success() else listener.fail(9917, "baidu sdk not started")
    }
}
