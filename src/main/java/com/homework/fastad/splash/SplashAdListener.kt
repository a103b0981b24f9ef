package com.homework.fastad.splash

import com.homework.fastad.model.CodePos

/** What a splash adapter's template reports to the splash spot. */
interface SplashAdListener {
    fun onAdShown()
    fun onAdSkip(pos: CodePos?)
    fun onAdTimeOver(pos: CodePos?)
    /**
     * BaseSplashAdapter calls it before onAdSkip and before onAdTimeOver.
     */
    fun onAdClosed(pos: CodePos?)
    fun onVipClick()
}
