package com.alrato.ks.half.request

import callback.RenderCallback
import com.alrato.ks.KsAdUtils
import com.homework.fastad.common.AdSlot
import com.homework.fastad.util.SdkRenderRequest
import com.kwad.sdk.api.KsFeedAd
import com.kwad.sdk.api.KsNativeAd

/** Asks the ad server to draw a KS ad from the material the ad carries (KsAdUtils.buildAdInfoJson). */
object KsRequestApiAdManager {
    @JvmStatic
    fun request(slot: AdSlot, ad: KsNativeAd?, traceId: String?, callback: RenderCallback) {
        // A native ad that is not a KsFeedAd is passed to the JSON builder as null. A null ad
        // sends price 0.
        SdkRenderRequest.request(slot, "ks", KsAdUtils.buildAdInfoJson(ad as? KsFeedAd), ad?.ecpm ?: 0, callback)
    }
}
