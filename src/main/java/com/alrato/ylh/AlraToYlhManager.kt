/*
 * Starts the YLH SDK at most once and passes its asynchronous start result to the listener.
 */
package com.alrato.ylh

import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AdLoadListener
import com.qq.e.comm.managers.GDTAdSdk
import debug.AppDebug

/** Starts the YLH SDK once, with the account the strategy names for "ylh". */
object AlraToYlhManager {
    @Volatile
    private var started = false

    @JvmStatic
    @Synchronized
    fun initYlhSDK(listener: AdLoadListener) {
        // Once a start has succeeded, later calls answer at once without touching the SDK.
        if (started) {
            listener.success()
            return
        }
        GDTAdSdk.initWithoutStart(AppDebug.getContext(), AlraToStrategyConfig.obtainInstance().getAccountId("ylh"))
        // started becomes true only in the success callback, so after a failed start the next call
        // initialises and starts again.
        GDTAdSdk.start(object : GDTAdSdk.OnStartListener {
            override fun onStartSuccess() {
                started = true
                listener.success()
            }

            // Reports 9918 with the exception's message, or a fixed text when there is none.
            override fun onStartFailed(e: Exception?) = listener.fail(9918, e?.message ?: "ylh sdk not started")
        })
    }
}
