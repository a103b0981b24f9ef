/*
 * Tests KS network ads through the fast-ad flow. Each test registers a KsNativeAd with KsAdSDK
 * under a numeric position, then either hands the matching string id to a shared AdBackend
 * scenario or sets the ad server's strategy itself. In the second case it fetches that strategy,
 * launches the launcher activity and loads a FastFlowExpressSpot for the position. Listener
 * callbacks write into local variables, and AdBackend.idleUntil runs until one is set, so the
 * assertions always run after the load has finished.
 */
package com.homework.fastad

import com.alrato.ks.R
import com.homework.fastad.flow.AlraToExtraInfo
import com.homework.fastad.flow.FastFlowExpressSpot
import com.homework.fastad.flow.FlowAdListener
import com.homework.fastad.util.AdError2
import com.homework.fastad.cache.flow.CacheFlowManager
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsNativeAd
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.net.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A KS flow ad: the network's ad, drawn by the ad server and shown by the app's KS template. */
@RunWith(RobolectricTestRunner::class)
class KsAdTest {

    /**
     * A new Backend rule for each test; its server is where the tests put ad strategies and
     * creatives before fetching.
     */
    @get:Rule
    val backend = Backend()

    /**
     * Resets what serve set for position 8001 after every test; the later tests serve other
     * positions and clear none of them here.
     */
    @After
    fun noFill() = KsAdSDK.serve(8001L, null)

    @Test
    fun ksFlowAdShowsAndReportsItsClick() {
        KsAdSDK.serve(8001L, KsNativeAd(300, "Spoken English in 30 days", AdBackend.PNG))
        // The string "8001" names the same position that serve registered as 8001L.
        AdBackend.networkFlowAdShowsAndReportsItsClick(backend, "8001", "ks", "Spoken English in 30 days", R.id.id_ad_description, R.id.id_ad_download)
    }

    @Test
    fun aKsLoadErrorFallsThroughToTheNextLayer() {
        // Layer 0: a KS position the network does not fill; layer 1: the own server's ad.
        backend.server.setAdStrategy(
            AdBackend.strategy("8001", listOf(AdBackend.codePos("8001", 0, adnId = "ks"), AdBackend.codePos("api-8001", 1)))
        )
        // Only the layer-1 position gets a creative, so a load that ends at layer 0 or fails
        // leaves loaded null.
        backend.server.setAdCreative("api-8001", AdBackend.imageCreative("Own ad"))
        // The strategy is fetched before the launch and the load, so the spot sees the two layers
        // set above.
        AdBackend.fetch()
        val activity = AppStart.launchLauncher()
        var loaded: AlraToExtraInfo? = null
        // Kept so the wait below also ends on a failure; then loaded!! throws and the test fails
        // at once instead of hanging.
        var failed: AdError2? = null
        FastFlowExpressSpot(activity, object : FlowAdListener {
            override fun onAdLoadSuccess(alraToExtraInfo: AlraToExtraInfo) { loaded = alraToExtraInfo }
            override fun onAdLoadFail(error: AdError2) { failed = error }
        }).loadAd("8001")

        AdBackend.idleUntil { loaded != null || failed != null }
        // The winning position is api-8001, which shows that the unfilled layer 0 led on to layer
        // 1.
        assertEquals("api-8001", loaded!!.codePosId)
    }

    @Test
    fun ksInterstitialShowsAndCloses() {
        KsAdSDK.serve(8002L, KsNativeAd(250, "Vocabulary drills", AdBackend.PNG))
        AdBackend.networkInterstitialShowsAndCloses(backend, "8002", "ks", R.id.id_ad_click_look, R.id.id_ad_close)
    }

    @Test
    fun aBiddingLayerTakesTheHighestEcpm() {
        // Both positions of layer 0 bid (action 4): the 500 ecpm ad wins over the 300 one.
        KsAdSDK.serve(8101L, KsNativeAd(300, "Low bid", AdBackend.PNG))
        KsAdSDK.serve(8102L, KsNativeAd(500, "High bid", AdBackend.PNG))
        // Map plus a Pair gives a new map with "action" set to 4, so both positions stay in layer
        // 0 with that one key added.
        val bidding = listOf("8101", "8102").map { AdBackend.codePos(it, 0, adnId = "ks") + ("action" to 4) }
        backend.server.setAdStrategy(AdBackend.strategy("8101", bidding))
        AdBackend.fetch()
        val activity = AppStart.launchLauncher()
        var loaded: AlraToExtraInfo? = null
        var failed: AdError2? = null
        FastFlowExpressSpot(activity, object : FlowAdListener {
            override fun onAdLoadSuccess(alraToExtraInfo: AlraToExtraInfo) { loaded = alraToExtraInfo }
            override fun onAdLoadFail(error: AdError2) { failed = error }
        }).loadAd("8101")

        AdBackend.idleUntil { loaded != null || failed != null }
        // 500 is greater than 300, so position 8102 wins even though 8101 is listed first.
        assertEquals("8102", loaded!!.codePosId)
    }

    @Test
    fun ksSplashShowsAndSkips() {
        KsAdSDK.serve(8003L, KsNativeAd(280, "Morning reading", AdBackend.PNG))
        AdBackend.networkSplashShowsAndSkips(backend, "8003", "ks", R.id.id_skip_text)
    }

    @Test
    fun aCachedFlowAdIsDroppedWhenItsNetworksCacheDurationIsOver() {
        // The position keeps loaded ads (cacheEnable 1) for KS's 2 s: of the layer's two ads one is
        // shown, the other stays in the flow cache until its time is over.
        KsAdSDK.serve(8201L, KsNativeAd(300, "First", AdBackend.PNG))
        KsAdSDK.serve(8202L, KsNativeAd(200, "Second", AdBackend.PNG))
        val base = AdBackend.strategy("8201", listOf("8201", "8202").map { AdBackend.codePos(it, 0, adnId = "ks") })
        @Suppress("UNCHECKED_CAST")
        val adPos = (base["adList"] as List<Map<String, Any>>)[0] + ("cacheEnable" to 1)
        val ks = mapOf("adnId" to "ks", "accountId" to "acc-ks", "cacheDuration" to 2)
        // Map plus pairs replaces adList with the changed entry and adds the adnList that carries
        // the 2 s cacheDuration.
        backend.server.setAdStrategy(base + ("adList" to listOf(adPos)) + ("adnList" to listOf(ks)))
        AdBackend.fetch()
        val activity = AppStart.launchLauncher()
        var loaded: AlraToExtraInfo? = null
        FastFlowExpressSpot(activity, object : FlowAdListener {
            override fun onAdLoadSuccess(alraToExtraInfo: AlraToExtraInfo) { loaded = alraToExtraInfo }
        }).loadAd("8201")

        // Waits for one ad to be delivered and for the other to sit in the flow cache.
        AdBackend.idleUntil { loaded != null && CacheFlowManager.getCachedList().size == 1 }
        // 2,100 ms is 100 ms past the 2 s cacheDuration, so the remaining cached ad is past its
        // time when checked.
        Thread.sleep(2_100)
        assertEquals(0, CacheFlowManager.getCachedList().size)
    }
}
