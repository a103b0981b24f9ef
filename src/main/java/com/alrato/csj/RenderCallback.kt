package com.alrato.csj

import com.alrato.csj.half.open.CsjAdSlot
import com.homework.fastad.common.model.RenderModel
import halfad.HalfInterstitialAd
import render.RenderListener

class RenderCallback(private val adapter: CsjHalfInterstitialAdapter, private val slot: CsjAdSlot) :
    RenderListener {
    /**
     * Wraps the adapter's current nativeAd with the rendered model and only then reports load
     * success, so doShow finds ad set.
     */
    override fun onRendered(renderModel: RenderModel) {
        adapter.ad = HalfInterstitialAd(adapter.nativeAd, renderModel, slot)
        adapter.handleSucceed()
    }

    /**
     * Render failure goes to the same failure path as a load error.
     */
    override fun onRenderFailed(code: Int, msg: String) {
        adapter.handleFailed(code, msg)
    }
}
