package com.alrato.ks

import com.homework.alrato.model.AdPos
import com.homework.alrato.model.CodePos
import com.homework.alrato.util.AdCallback
import com.homework.alrato.util.AdLoadListener
import com.homework.alrato.util.AdLogger
import com.homework.alrato.util.AdTrackLog
import com.homework.alrato.util.logError
import com.homework.alrato.util.logInfo
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsFeedAd
import com.kwad.sdk.api.KsScene
import com.kwad.sdk.api.model.AdExposureFailedReason
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import debug.AppDebug
import bidding.BiddingResult
import org.json.JSONArray
import org.json.JSONObject

object KsAdUtils {

    /**
     * 反射方式提取广告信息
     */
    fun buildAdInfoJson(ad: KsFeedAd?): String? {
        if (ad == null) return null

        try {
            // Both fields are read by reflection, so a renamed or missing field yields null from
            // getFieldValue and the method returns null.
            val adTemplate = getFieldValue(ad, "mAdTemplate")
            val adInfo = if (adTemplate != null) getFieldValue(adTemplate, "mOriginJString") else null
            val jsonStr = adInfo as? String ?: return null

            val rootJson = JSONObject(jsonStr)
            val adInfoArray = rootJson.optJSONArray("adInfo")
            // Only the first entry of "adInfo" is used; a missing or empty array, or a non-object
            // entry, returns null.
            val firstAdInfo = adInfoArray?.opt(0) as? JSONObject ?: return null

            // 提取 AdBaseInfo
            var description: String? = null
            var appName: String? = null
            var packageName: String? = null
            var adOwner: String? = null
            // optString gives "" for a missing key, so absent values are later dropped by the
            // isNullOrBlank checks.
            if (firstAdInfo.optJSONObject("adBaseInfo") != null) {
                try {
                    with(firstAdInfo.optJSONObject("adBaseInfo")) {
                        description = optString("adDescription")
                        appName = optString("realAppName")
                        packageName = optString("appPackageName")
                        adOwner = optString("corporationName")
                    }
                } catch (e: Exception) {
                    if (AppDebug.isDebug()) {
                        "解析adBaseInfo异常".logInfo()
                    }
                }
            }

            // 提取 AdMaterialInfo
            var materialType = 0
            var materialUrl: String? = null
            if (firstAdInfo.optJSONObject("adMaterialInfo") != null) {
                try {
                    with(firstAdInfo.optJSONObject("adMaterialInfo")) {
                        materialType = optInt("materialType")
                        val materialArray = optJSONArray("materialFeature")
                        val firstMaterial = materialArray?.opt(0) as? JSONObject
                        materialUrl = firstMaterial?.optString("materialUrl")
                    }
                } catch (e: Exception) {
                    if (AppDebug.isDebug()) {
                        "解析adMaterialInfo异常".logInfo()
                    }
                }
            }

            // 提取 AdConversionInfo
            var h5Url: String? = null
            var kwaiLandingPageUrl: String? = null
            var deeplinkUrl: String? = null
            var marketUrl: String? = null
            var downLoadUrl: String? = null
            if (firstAdInfo.optJSONObject("adConversionInfo") != null) {
                try {
                    with(firstAdInfo.optJSONObject("adConversionInfo")) {
                        h5Url = optString("h5Url")
                        kwaiLandingPageUrl = optString("kwaiLandingPageUrl")
                        deeplinkUrl = optString("deeplinkUrl")
                        marketUrl = optString("marketUrl")
                        downLoadUrl = optString("appDownloadUrl")
                    }
                } catch (e: Exception) {
                    if (AppDebug.isDebug()) {
                        "解析adConversionInfo异常".logInfo()
                    }
                }
            }

            // 构建 urlList
            val urlList = mutableListOf<String>()
            // Order is kept: h5Url comes before kwaiLandingPageUrl, and deeplinkUrl before
            // marketUrl.
            if (!h5Url.isNullOrBlank()) urlList.add(h5Url!!)
            if (!kwaiLandingPageUrl.isNullOrBlank()) urlList.add(kwaiLandingPageUrl!!)

            val deeplinkList = mutableListOf<String>()
            if (!deeplinkUrl.isNullOrBlank()) deeplinkList.add(deeplinkUrl!!)
            if (!marketUrl.isNullOrBlank()) deeplinkList.add(marketUrl!!)

            // 构建 JSON
            val json = JSONObject()
            if (!description.isNullOrBlank()) json.put("desc", description)

            if (!materialUrl.isNullOrBlank()) {
                // Only materialType 1 is treated as video; any other value, including the default
                // 0, goes to imgUrlList.
                if (materialType == 1) { // 视频
                    json.put("videoUrlList", JSONArray(listOf(materialUrl!!)))
                } else { // 图片
                    json.put("imgUrlList", JSONArray(listOf(materialUrl!!)))
                }
            }

            if (urlList.isNotEmpty()) {
                json.put("targetUrl", JSONArray(urlList))
            }

            if (deeplinkList.isNotEmpty()) {
                json.put("deeplinkList", JSONArray(deeplinkList))
            }

            if (!adOwner.isNullOrBlank()) json.put("adOwner", adOwner)
            if (!appName.isNullOrBlank()) json.put("appName", appName)
            if (!packageName.isNullOrBlank()) json.put("packageName", packageName)
            if (!downLoadUrl.isNullOrBlank()) json.put("downLoadUrl", downLoadUrl)
            return json.toString()

        } catch (e: Exception) {
            // Any parse failure ends in a null return.
            e.printStackTrace()
        }
        return null
    }

    /**
     * 反射获取字段值
     */
    fun getFieldValue(obj: Any, fieldName: String): Any? {
        return try {
            // getDeclaredField looks only at the runtime class itself, so a field declared in a
            // superclass is not found and null comes back.
            val field = obj::class.java.getDeclaredField(fieldName)
            field.isAccessible = true
            field.get(obj)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Mode 1 maps to 3 and mode 2 maps to 2; any other mode, or a null config, maps to 1.
     */
    fun getVideoPlaybackType(adPos: AdPos): Int {
        return when {
            adPos.config?.videoPlaybackMode == 1 -> {
                3
            }

            adPos.config?.videoPlaybackMode == 2 -> {
                2
            }

            else -> {
                1
            }
        }
    }

    fun getBiddingToken(
        scene: KsScene?,
        codePos: CodePos,
        callback: AdCallback,
        setValue: (KsScene) -> Unit
    ) {
        // Starts empty so onToken always receives a value, which is empty when init or the token
        // request fails.
        var token = ""
        AlraToKsManager.initKsSdk(object : AdLoadListener {
            override fun success() {
                GlobalScope.launch(Dispatchers.Main) {
                    try {
                        // The inner catch swallows request errors, and finally still reports the
                        // token and calls onToken once on this path.
                        try {
                            (scene ?: KsScene.Builder(
                                AdTrackLog.toPosId(codePos.codePosId)
                            ).build().also {
                                // setValue runs only when a scene is built here; a scene passed in
                                // is used as is.
                                setValue(it)
                            }).let { ksScene ->
                                withContext(Dispatchers.IO) {
                                    // The token request runs on IO, and the callback in finally
                                    // then runs back on Main.
                                    token =
                                        KsAdSDK.getLoadManager().getBidRequestTokenV2(ksScene)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } finally {
                        AdTrackLog.reportToken(
                            "ks",
                            token
                        )
                        callback.onToken(token)
                    }
                }
            }

            override fun fail(
                code: Int,
                message: String
            ) {
                AdLogger.log(
                    "ks",
                    "$code---$message"
                )
                // Init failed, so the token is still empty here.
                callback.onToken(token)
            }
        })
    }

    fun reportBiddingResult(
        currentCodePos: CodePos,
        result: BiddingResult,
        reportWin: (Long, Long) -> Unit,
        reportLoss: (Int, AdExposureFailedReason) -> Unit
    ) {
        when (result) {
            is BiddingResult.WinResult -> reportBiddingWin(
                currentCodePos, result.secondCodePos, reportWin
            )

            is BiddingResult.LossResult -> reportBiddingLoss(
                currentCodePos, result.winnerCodePos, reportLoss
            )
        }
    }

    fun reportBiddingLoss(
        currentCodePos: CodePos,
        winner: CodePos?,
        function: (Int, AdExposureFailedReason) -> Unit
    ) {
        // With no winner, the ecpm is 0, the adn type is 2 and isShow is 2.
        val reason = AdExposureFailedReason()
            .setWinEcpm(winner?.price ?: 0)
            .setAdnType(
                if (winner?.adnId == "ks") {
                    //快手广告
                    1
                } else {
                    //其他广告
                    2
                }
            )
            .setIsShow(if (winner != null) 1 else 2)
            .setIsClick(2)
            .setAdnMaterialType(7)
        // Set for every non-ks winner and for no winner; a blank or missing adnId becomes
        // "unknown".
        if (winner?.adnId != "ks") {
            reason.setAdnName(
                winner?.adnId?.takeUnless { it.isBlank() } ?: "unknown"
            )
        }
        winner?.reqId?.takeUnless { it.isBlank() }?.run {
            reason.setAdRequestId(this)
        }

        // runCatching keeps exceptions thrown by the callback from reaching the caller; they are
        // only logged in debug builds.
        runCatching {
            // The first argument is 2 when a winner exists and 0 when none does.
            function(if (winner != null) 2 else 0, reason)
            if (AppDebug.isDebug()) {
                "快手客户端 Bidding 竞败回传：current=$currentCodePos，winner=$winner".logInfo()
            }
        }.onFailure { e ->
            if (AppDebug.isDebug()) {
                "快手客户端 Bidding 竞败回传失败：${e.message}".logError()
            }
        }
    }

    fun reportBiddingWin(
        currentCodePos: CodePos,
        secondCodePos: CodePos?,
        function: (Long, Long) -> Unit
    ) {
        runCatching {
            // A missing runner-up counts as price 0, e.g. current 500 with no second reports (500,
            // 0).
            function(
                currentCodePos.price.toLong(),
                (secondCodePos?.price ?: 0).toLong()
            )
            if (AppDebug.isDebug()) {
                "快手客户端 Bidding 竞胜回传：current=$currentCodePos，second=$secondCodePos".logInfo()
            }
        }.onFailure { e ->
            if (AppDebug.isDebug()) {
                "快手客户端 Bidding 竞胜回传失败：${e.message}".logError()
            }
        }
    }

}
