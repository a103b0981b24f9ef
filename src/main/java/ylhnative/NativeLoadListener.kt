package ylhnative

import com.homework.fastad.common.model.RenderModel
import com.qq.e.ads.nativ.NativeUnifiedADData

/** A YLH ad loaded with the server's drawing of it, or why not. */
interface NativeLoadListener {
    fun onAdLoaded(adData: NativeUnifiedADData, adModel: RenderModel)
    /**
     * message may be null when the ad SDK gives no error text.
     */
    fun onError(code: Int, message: String?)
}
