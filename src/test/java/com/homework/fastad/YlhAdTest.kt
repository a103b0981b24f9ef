/*
 * Tests YLH network ads: each test registers a NativeUnifiedADData with GDTAdSdk under a string
 * position and runs the shared AdBackend scenario for flow, interstitial or splash. The YLH
 * template's view ids come from com.alrato.ylh.R.
 */
package com.homework.fastad

import com.alrato.ylh.R
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.lantatec.yzune.wakeupschedule.net.Backend
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A YLH flow ad: the network's ad, drawn by the ad server and shown by the app's YLH template. */
@RunWith(RobolectricTestRunner::class)
class YlhAdTest {

    @get:Rule
    val backend = Backend()

    /**
     * Clears all three positions the tests serve, so an ad registered by one test is gone before
     * the next.
     */
    @After
    fun noFill() = listOf("8002", "8012", "8022").forEach { GDTAdSdk.serve(it, null) }

    @Test
    fun ylhFlowAdShowsAndReportsItsClick() {
        // Here the description and not the title is what the shared scenario expects to see on
        // screen.
        GDTAdSdk.serve("8002", NativeUnifiedADData(280, "Piano", "Piano lessons near you", AdBackend.PNG))
        AdBackend.networkFlowAdShowsAndReportsItsClick(backend, "8002", "ylh", "Piano lessons near you", R.id.id_ad_description, R.id.id_ad_download)
    }

    @Test
    fun ylhInterstitialShowsAndCloses() {
        GDTAdSdk.serve("8012", NativeUnifiedADData(260, "Chess", "Chess club", AdBackend.PNG))
        AdBackend.networkInterstitialShowsAndCloses(backend, "8012", "ylh", R.id.id_ad_click_look, R.id.id_ad_close)
    }

    @Test
    fun ylhSplashShowsAndSkips() {
        GDTAdSdk.serve("8022", NativeUnifiedADData(270, "Debate", "Debate society", AdBackend.PNG))
        AdBackend.networkSplashShowsAndSkips(backend, "8022", "ylh", R.id.id_skip_text)
    }
}
