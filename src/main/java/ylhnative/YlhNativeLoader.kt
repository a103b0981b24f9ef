/*
 * Loads one YLH native ad and turns it into a server-drawn model through a chain of callbacks: the
 * YLH SDK is initialised, a native ad is requested for the placement, and the first ad returned is
 * sent with its material and eCPM to the render request. Each failure along the way (init, the ad
 * request, an empty ad list, the render request) ends in listener.onError, and a finished render
 * is the only path to onAdLoaded.
 */
package ylhnative

import android.app.Activity
import callback.RenderCallback
import com.alrato.ylh.AlraToYlhManager
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.util.AdLoadListener
import com.homework.fastad.util.SdkRenderRequest
import com.qq.e.ads.nativ.NativeUnifiedAD
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.comm.util.AdError
import org.json.JSONArray
import org.json.JSONObject

/** Loads a YLH native ad for the slot's code position and has the ad server draw it. */
object YlhNativeLoader {
    @JvmStatic
    fun load(slot: AdSlot, isExpress: Boolean, activity: Activity?, placementId: String?, listener: NativeLoadListener) {
        AlraToYlhManager.initYlhSDK(object : AdLoadListener {
            override fun success() {
                // A given placementId is used in place of the slot's code position id.
                NativeUnifiedAD(activity, placementId ?: slot.adCodePos.codePosId, object : NativeUnifiedAD.NativeADUnifiedListener {
                    override fun onADLoaded(ads: MutableList<NativeUnifiedADData>?) {
                        // A null or empty list reports "no ad" and stops; if more than one ad
                        // came, only the first is used.
                        val ad = ads?.firstOrNull() ?: return listener.onError(9901, "no ad")
                        SdkRenderRequest.request(slot, "ylh", content(ad), ad.ecpm, object : RenderCallback {
                            override fun onSuccess(model: RenderModel) = listener.onAdLoaded(ad, model)
                            override fun onFailure(code: Int, message: String) = listener.onError(code, message)
                        })
                    }

                    override fun onNoAD(error: AdError?) = listener.onError(error?.errorCode ?: 9901, error?.errorMsg)
                }).loadData(1)
            }

            override fun fail(code: Int, message: String) = listener.onError(code, message)
        })
    }

    /** The material of the ad, as the ad server reads it. */
    private fun content(ad: NativeUnifiedADData): String? {
        // Without an image URL the content is null and goes to the render request as null; for
        // title "A", desc null and image u, the content is
        // {"title":"A","desc":"","imgUrlList":["u"]}.
        val img = ad.imgUrl ?: return null
        return JSONObject().put("title", ad.title ?: "").put("desc", ad.desc ?: "")
            .put("imgUrlList", JSONArray().put(img)).toString()
    }
}
