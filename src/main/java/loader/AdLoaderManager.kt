/*
 * Initialises the Baidu SDK, then loads one feed ad, packs its text and image as JSON and has the
 * ad server render it. The callback gets the Baidu ad with the resulting model, or the error code
 * of whichever step failed. A manager is created only when none is passed in, and it is handed to
 * onManager so that the caller can reuse it.
 */
package loader

import android.app.Activity
import callback.RenderCallback
import com.alrato.baidu.AlraToBDManager
import com.baidu.mobads.sdk.api.BaiduNativeManager
import com.baidu.mobads.sdk.api.NativeResponse
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.util.AdLoadListener
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.SdkRenderRequest
import debug.AppDebug
import org.json.JSONArray
import org.json.JSONObject

/** Loads a Baidu feed ad for the slot's code position and has the ad server draw it. */
object AdLoaderManager {
    @JvmStatic
    fun loadNative(
        type: FastAdType,
        slot: AdSlot,
        manager: BaiduNativeManager?,
        useAppContext: Boolean,
        activity: Activity?,
        tag: String?,
        callback: NativeAdCallback,
        onManager: (BaiduNativeManager) -> Unit
    ) {
        AlraToBDManager.initBaiduSDK(object : AdLoadListener {
            override fun success() {
                // The application context is used when asked for, or when there is no activity.
                val context = if (useAppContext || activity == null) AppDebug.getApplication() else activity
                val nativeManager = manager ?: BaiduNativeManager(context, slot.adCodePos.codePosId).also(onManager)
                AdLogger.d("baidu load $type ${slot.adCodePos} $tag")
                nativeManager.loadFeedAd(AlraToBDManager.biddingParams, object : BaiduNativeManager.FeedAdListener {
                    override fun onNativeLoad(ads: MutableList<NativeResponse>?) {
                        // Only the first ad is used; a null or empty list reports 9901.
                        val ad = ads?.firstOrNull() ?: return callback.onError(9901, "no ad")
                        // ecpmLevel is a string: "35" is sent as 35, and a missing or non-numeric
                        // value is sent as 0.
                        SdkRenderRequest.request(slot, "baidu", content(ad), ad.ecpmLevel?.toIntOrNull() ?: 0, object : RenderCallback {
                            override fun onSuccess(model: RenderModel) = callback.onLoadSuccess(ad, model)
                            override fun onFailure(code: Int, message: String) = callback.onError(code, message)
                        })
                    }

                    override fun onNativeFail(code: Int, msg: String?, ad: NativeResponse?) = callback.onError(code, msg)
                    override fun onNoAd(code: Int, msg: String?, ad: NativeResponse?) = callback.onError(code, msg)
                    // Video download and landing-page events are ignored; only load, failure and
                    // no-ad reach the callback.
                    override fun onVideoDownloadSuccess() {}
                    override fun onVideoDownloadFailed() {}
                    override fun onLpClosed() {}
                })
            }

            override fun fail(code: Int, message: String) = callback.onError(code, message)
        })
    }

    /** The material of the ad, as the ad server reads it. */
    private fun content(ad: NativeResponse): String? {
        // Without an image the content is null. A missing title or description becomes an empty
        // string.
        val img = ad.imageUrl ?: return null
        return JSONObject().put("title", ad.title ?: "").put("desc", ad.desc ?: "")
            .put("imgUrlList", JSONArray().put(img)).toString()
    }
}
