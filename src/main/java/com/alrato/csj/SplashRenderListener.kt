/*
 * Passes render results back to CsjHalfSplashAdapter. Success stores a CsjSplashAd built from the
 * adapter's feedAd, the RenderModel and the slot, then signals that the ad has loaded; failure
 * forwards the error.
 */
package com.alrato.csj

import com.alrato.csj.half.open.CsjAdSlot
import com.homework.fastad.common.model.RenderModel
import com.alrato.csj.half.splash.CsjSplashAd

class SplashRenderListener(
    private val adapter: CsjHalfSplashAdapter,
    private val slot: CsjAdSlot,
) : callback.RenderCallback {

    override fun onSuccess(renderModel: RenderModel) {
        adapter.csjSplashAd = CsjSplashAd(adapter.feedAd, renderModel, slot)
        adapter.onAdLoaded()
    }

    override fun onFailure(error: Int, msg: String) {
        adapter.reportError(error, msg)
    }
}
