/*
 * Checks the CSJ network through TTAdSdk.serve, which hands a TTFeedAd to a position id, here once
 * with a delay. It covers the flow ad with its live-room author, template v6 with its coupon
 * container, the waterfall timeout, the interstitial, the splash and the reward page. The flow,
 * interstitial and splash tests reuse AdBackend's shared scenarios with CSJ view ids. The timeout
 * and reward tests set and fetch their own strategy with a csj code position first. The @After
 * step clears all five position ids, so no served ad outlives its test.
 */
package com.homework.fastad

import com.alrato.csj.R
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.lantatec.yzune.wakeupschedule.net.Backend
import com.homework.fastad.flow.AlraToExtraInfo
import com.homework.fastad.flow.FastFlowExpressSpot
import com.homework.fastad.flow.FlowAdListener
import com.homework.fastad.util.AdError2
import com.lantatec.yzune.wakeupschedule.AppStart
import com.alrato.csj.half.reward.CsjRewardActivity
import org.json.JSONObject
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** CSJ ads: the network's live flow ad, drawn by the ad server and shown by the app's CSJ live template; splash, interstitial and the reward page. */
@RunWith(RobolectricTestRunner::class)
class CsjAdTest {

    @get:Rule
    val backend = Backend()

    @After
    fun noFill() = listOf("9001", "9002", "9003", "9004", "9005").forEach { TTAdSdk.serve(it, null) }

    @Test
    fun csjFlowAdShowsAndReportsItsClick() {
        val ad = TTFeedAd(400, "Live maths class", "Tonight at eight", AdBackend.PNG)
        // The live_room extra carries author_nickname, and that nickname is the text expected in
        // the live place-name view.
        ad.mediaExtraInfo["live_room"] = JSONObject().put("author_nickname", "Teacher Wang")
        TTAdSdk.serve("9001", ad)
        AdBackend.networkFlowAdShowsAndReportsItsClick(backend, "9001", "csj", "Teacher Wang", R.id.id_ad_live_place_name, R.id.id_ad_download)
    }

    @Test
    fun csjFlowAdDrawnWithV6ShowsTheV6LiveTemplate() {
        val ad = TTFeedAd(380, "Live chemistry", "Experiments", AdBackend.PNG)
        ad.mediaExtraInfo["live_room"] = JSONObject().put("author_nickname", "Teacher Li")
        TTAdSdk.serve("9005", ad)
        // Template v6 for 9005 is expected to add a coupon container to the drawn live ad.
        backend.server.setRenderTemplate("9005", "v6")
        val container = AdBackend.networkFlowAdShowsAndReportsItsClick(backend, "9005", "csj", "Teacher Li", R.id.id_ad_live_place_name, R.id.id_ad_download)
        assertNotNull(container.findViewById<android.view.View>(R.id.id_ad_coupon_container))
    }

    @Test
    fun aLayerThatPassesItsTimeoutHandsOnToTheNext() {
        // Layer 0: a CSJ position that answers after 10 s; its layer gives up after 1.5 s and
        // layer 1, the own server's ad, is loaded.
        TTAdSdk.serve("9001", TTFeedAd(900, "Late ad", "", AdBackend.PNG), 10_000)
        backend.server.setAdStrategy(
            AdBackend.strategy("9001", listOf(AdBackend.codePos("9001", 0, adnId = "csj"), AdBackend.codePos("api-9001", 1)), layerTimeout = 1500)
        )
        backend.server.setAdCreative("api-9001", AdBackend.imageCreative("Own ad"))
        AdBackend.fetch()
        val activity = AppStart.launchLauncher()
        var loaded: AlraToExtraInfo? = null
        var failed: AdError2? = null
        // Only the two load callbacks are overridden, and each records its outcome so the wait
        // below can stop on either.
        FastFlowExpressSpot(activity, object : FlowAdListener {
            override fun onAdLoadSuccess(alraToExtraInfo: AlraToExtraInfo) { loaded = alraToExtraInfo }
            override fun onAdLoadFail(error: AdError2) { failed = error }
        }).loadAd("9001")

        AdBackend.idleUntil { loaded != null || failed != null }
        // The loaded code position is the own server's, not the CSJ one served for 9001.
        assertEquals("api-9001", loaded!!.codePosId)
    }

    @Test
    fun csjInterstitialShowsAndCloses() {
        TTAdSdk.serve("9002", TTFeedAd(350, "Grammar course", "Ten lessons", AdBackend.PNG))
        AdBackend.networkInterstitialShowsAndCloses(backend, "9002", "csj", R.id.id_ad_click_look, R.id.id_ad_close)
    }

    @Test
    fun csjSplashShowsAndSkips() {
        TTAdSdk.serve("9003", TTFeedAd(330, "Reading club", "Join today", AdBackend.PNG))
        AdBackend.networkSplashShowsAndSkips(backend, "9003", "csj", R.id.id_skip_text)
    }

    @Test
    fun csjRewardPagePlaysAndReportsItsReward() {
        TTAdSdk.serve("9004", TTFeedAd(320, "Math drills", "Daily practice", AdBackend.PNG))
        backend.server.setAdStrategy(AdBackend.strategy("9004", listOf(AdBackend.codePos("9004", 0, adnId = "csj"))))
        // The reward countdown for 9004 is set to 3 seconds, the same number that is passed to
        // rewardAfterCountdown below.
        backend.server.setRenderRewardSeconds("9004", 3)
        AdBackend.fetch()
        val activity = AppStart.launchLauncher()
        val recorder = AdBackend.RewardRecorder()
        val page = AdBackend.openRewardPage(activity, "9004", CsjRewardActivity::class.java, recorder)
        // The load reports adnId csj, so the page was given the CSJ ad and not an own-server one.
        assertEquals("csj", recorder.loaded!!.adnId)
        AdBackend.rewardAfterCountdown(page, recorder, 3)
    }
}
