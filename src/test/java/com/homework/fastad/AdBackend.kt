package com.homework.fastad

import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.strategy.NetCallback
import com.lantatec.yzune.wakeupschedule.net.Backend
import com.baidu.homework.common.net.NetError

/** Test helpers of the ad tests: strategy maps for the backend stand-in, and a config fetch. */
object AdBackend {
    fun codePos(id: String, layer: Int, adnId: String = "api") =
        mapOf("codePosId" to id, "adnId" to adnId, "adId" to "", "layer" to layer)

    fun strategy(adPosId: String, codePos: List<Map<String, Any>>, layerTimeout: Long = 1500, totalTimeout: Long = 5000) =
        mapOf(
            "adList" to listOf(
                mapOf(
                    "adId" to adPosId,
                    "codePosList" to codePos.map { it + ("adId" to adPosId) },
                    "config" to mapOf("layerTimeout" to layerTimeout, "totalTimeout" to totalTimeout)
                )
            ),
            "adnList" to listOf(mapOf("adnId" to "api", "accountId" to "acc-api", "cacheDuration" to 0))
        )

    /** An image creative of the backend's set (the image is a data URL, so nothing is fetched). */
    fun imageCreative(title: String) = mapOf(
        "adTplId" to "v1",
        "adMaterial" to mapOf(
            "title" to title, "desc" to "$title desc",
            "fileList" to listOf(mapOf("url" to PNG, "fileType" to 1))
        )
    )

    const val PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="

    class Fetch : NetCallback {
        var done = false
        var response: Any? = null
        var error: NetError? = null
        override fun onError(error: NetError?) {
            this.error = error
            done = true
        }

        override fun onResponse(response: Any?) {
            this.response = response
            done = true
        }
    }

    /**
     * The config is a process-wide singleton: one left by an earlier test may wait for a reply to a main
     * looper that is gone, so each test starts from a new one.
     */
    fun freshConfig() {
        AlraToStrategyConfig::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Lets the app's start-up config load (stored config, then its own fetch) finish first. */
    fun settleStart() {
        val end = System.currentTimeMillis() + 500
        Backend.idleUntil { System.currentTimeMillis() > end }
    }

    /** Fetches the server's strategy into AlraToStrategyConfig and waits for it. */
    fun fetch(): Fetch {
        settleStart()
        val fetch = Fetch()
        AlraToStrategyConfig.obtainInstance().fetchConfig(1, fetch)
        Backend.idleUntil { fetch.done }
        return fetch
    }
}
