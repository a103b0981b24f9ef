/*
 * Passes render results back to the adapter. On success it combines the adapter's stored feed ad
 * with the render model into a HalfInterstitialAd and marks the ad loaded; on failure it reports
 * the error.
 */
package com.alrato.csj

import com.alrato.csj.half.open.CsjAdSlot
import com.homework.fastad.common.model.RenderModel
import halfad.HalfInterstitialAd

class RenderCallback(private val adapter: CsjHalfInterstitialAdapter, private val slot: CsjAdSlot) :
    callback.RenderCallback {
    override fun onSuccess(renderModel: RenderModel) {
        adapter.ad = HalfInterstitialAd(adapter.nativeAd, renderModel, slot)
        adapter.onAdLoaded()
    }

    override fun onFailure(code: Int, msg: String) {
        adapter.reportError(code, msg)
    }
}
