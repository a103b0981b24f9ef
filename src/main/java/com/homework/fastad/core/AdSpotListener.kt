package com.homework.fastad.core

import com.homework.fastad.flow.AlraToExtraInfo
import com.homework.fastad.util.AdError2

/** What a spot tells its host: the load's result and the shown ad's events. */
interface AdSpotListener {
    /**
     * Every event has an empty default, so a host overrides only the ones it needs.
     */
    fun onAdLoadSuccess(alraToExtraInfo: AlraToExtraInfo) {}
    fun onAdLoadFail(error: AdError2) {}
    fun onAdRenderFail(error: AdError2) {}
    fun onAdExposure() {}
    fun onAdClicked() {}
    fun onAdClose() {}
}
