package loader

import com.baidu.mobads.sdk.api.NativeResponse
import com.homework.fastad.common.model.RenderModel

/** A Baidu ad loaded with the server's drawing of it, or why not. */
interface NativeAdCallback {
    fun onLoadSuccess(adData: NativeResponse, adModel: RenderModel)
    /**
     * The message may be null, as the SDK's fail callbacks pass it on.
     */
    fun onError(code: Int, msg: String?)
}
