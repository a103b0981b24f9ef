package com.alrato.csj

import adrender.RenderModelCallback
import com.alrato.csj.half.open.CsjAdSlot
import com.homework.fastad.common.model.RenderModel
import halfsplash.CsjSplashAd

class SplashRenderListener(
    private val adapter: CsjHalfSplashAdapter,
    private val slot: CsjAdSlot,
) : RenderModelCallback {

    override fun onLoaded(renderModel: RenderModel) {
        // Reads the adapter's feedAd, which the feed load set before this render began.
        adapter.csjSplashAd = CsjSplashAd(adapter.feedAd, renderModel, slot)
        // The splash is reported ready only after csjSplashAd exists, so show() has something to
        // display.
        adapter.onSplashReady()
    }

    override fun onLoadFailed(error: Int, msg: String) {
        adapter.reportError(error, msg)
    }
}
