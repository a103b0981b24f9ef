/*
 * Sends a CSJ ad's title, description and image to the server renderer under "csj", with the price
 * taken from the ad's extra info.
 */
package com.alrato.csj.half.request

import callback.RenderCallback
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.homework.fastad.common.AdSlot
import com.homework.fastad.util.SdkRenderRequest
import org.json.JSONArray
import org.json.JSONObject

/** Asks the ad server to draw a CSJ ad from the material the ad carries. */
object CsjRequestApiAdManager {
    @JvmStatic
    fun request(slot: AdSlot?, ad: TTFeedAd?, traceId: String?, callback: RenderCallback) {
        // A null slot fails at once with 9901, and nothing is sent.
        if (slot == null) return callback.onFailure(9901, "csj ad without slot")
        // A price that is missing or not an Int counts as 0.
        SdkRenderRequest.request(slot, "csj", content(ad), (ad?.mediaExtraInfo?.get("price") as? Int) ?: 0, callback)
    }

    private fun content(ad: TTFeedAd?): String? {
        // Without an image URL the content is null; a missing title or description becomes "".
        val img = ad?.imageUrl ?: return null
        return JSONObject().put("title", ad.title ?: "").put("desc", ad.description ?: "")
            .put("imgUrlList", JSONArray().put(img)).toString()
    }
}
