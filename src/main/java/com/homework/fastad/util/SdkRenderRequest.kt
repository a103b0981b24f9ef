/*
 * Sends one render request per call and reports the outcome to the RenderCallback, through
 * onSuccess with the model or onFailure with a code and message.
 */
package com.homework.fastad.util

import callback.RenderCallback
import com.baidu.homework.common.net.Net
import com.baidu.homework.common.net.NetError
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import debug.AppDebug

/** Asks the ad server to draw a network ad (/adxserver/ad/sdkadrender) from the material it carries (content). */
object SdkRenderRequest {
    @JvmStatic
    fun request(slot: AdSlot, adnId: String, content: String?, price: Int, callback: RenderCallback) {
        // Without material there is nothing to render, so the callback fails at once with 9901 and
        // no request is made.
        if (content == null) {
            callback.onFailure(9901, "$adnId ad without material")
            return
        }
        val input = RenderModel.Input.forRender(0L, 0, 0, slot.adCodePos.codePosId, adnId, content, price, null)
        Net.request(AppDebug.getContext(), input, object : Net.SuccessListener<RenderModel>() {
            override fun onResponse(response: RenderModel?) {
                // A success whose body parsed to null is reported as a failure with the same 9901
                // code.
                if (response == null) callback.onFailure(9901, "no render") else callback.onSuccess(response)
            }
        }, object : Net.ErrorListener() {
            override fun onErrorResponse(error: NetError?) {
                // Passes on the NetError's own code and message; when either is missing,
                // NETWORK_ERROR and "render failed" are used.
                callback.onFailure(error?.errorCode?.code ?: NetError.NETWORK_ERROR, error?.errorCode?.errorInfo ?: "render failed")
            }
        })
    }
}
