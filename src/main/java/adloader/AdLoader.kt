package adloader

import com.baidu.homework.common.net.Net
import com.baidu.homework.common.net.NetError
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.AlraToKtUtil
import com.dradenor.gson.GsonUtils
import debug.AppDebug

/**
 * Loads an own-server ad: asks the ad server for the material of the slot's code position
 * (/adxserver/ad/getadmaterial) and hands back the RenderModel the templates draw. A reply without
 * a usable file is an error.
 */
object AdLoader {
    /** No usable creative in the reply. */
    const val ERROR_NO_MATERIAL = 9930

    @JvmStatic
    fun load(adSlot: AdSlot, adType: Int, loadParams: Map<String, Any>?, callback: AdLoadCallback) {
        val codePos = adSlot.adCodePos
        val input = RenderModel.Input.forMaterial(
            adType,
            0L,
            0,
            0,
            codePos.codePosId,
            AlraToStrategyConfig.obtainInstance().getAccountId(codePos.adnId),
            if (loadParams.isNullOrEmpty()) "" else GsonUtils.toJson(loadParams),
            adSlot.adPos.extraAdPosId
        )
        AdLogger.d("AdLoader 请求物料 $codePos")
        Net.request(AppDebug.getContext(), input, object : Net.SuccessListener<RenderModel>() {
            override fun onResponse(response: RenderModel?) {
                // A reply whose file list yields no file material is an error, just like an empty
                // reply.
                if (response == null || AlraToKtUtil.pickFileMaterial(response.adMaterial?.fileList) == null) {
                    callback.onError(ERROR_NO_MATERIAL, "no material")
                    return
                }
                callback.onLoaded(response)
            }
        }, object : Net.ErrorListener() {
            override fun onErrorResponse(error: NetError?) {
                // An error without a code falls back to NETWORK_ERROR; its description may be
                // null.
                callback.onError(error?.errorCode?.code ?: NetError.NETWORK_ERROR, error?.errorCode?.errorInfo)
            }
        })
    }
}
