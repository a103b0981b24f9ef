/*
 * Each test serves a NativeResponse for one Baidu position id through BaiduNativeManager.serve. It
 * then hands the shared AdBackend scenarios the position id, the network id baidu and the view ids
 * those scenarios look up for text, click, close or skip. The @After step serves null for every id
 * the tests use, so a fill left by one test does not reach the next.
 */
package com.homework.fastad

import com.alrato.baidu.R
import com.baidu.mobads.sdk.api.BaiduNativeManager
import com.baidu.mobads.sdk.api.NativeResponse
import com.lantatec.yzune.wakeupschedule.net.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Baidu ads: the network's ad, drawn by the ad server and shown by the app's Baidu templates. */
@RunWith(RobolectricTestRunner::class)
class BaiduAdTest {

    @get:Rule
    val backend = Backend()

    @After
    fun noFill() = listOf("8003", "8013", "8023", "8033").forEach { BaiduNativeManager.serve(it, null) }

    @Test
    fun baiduFlowAdShowsAndReportsItsClick() {
        BaiduNativeManager.serve("8003", NativeResponse("260", "Chess", "Chess club for beginners", AdBackend.PNG))
        // The description view is expected to show the response's third argument, Chess club for
        // beginners, and the download view is the one clicked.
        AdBackend.networkFlowAdShowsAndReportsItsClick(backend, "8003", "baidu", "Chess club for beginners", R.id.id_ad_description, R.id.id_ad_download)
    }

    @Test
    fun baiduFlowAdDrawnWithV5ShowsTheV5Template() {
        BaiduNativeManager.serve("8033", NativeResponse("250", "Band", "Band practice tonight", AdBackend.PNG))
        // Choosing template v5 on the server for 8033 is expected to tag the drawn ad's first
        // child with true under fast_ad_10012_tpl.
        backend.server.setRenderTemplate("8033", "v5")
        val container = AdBackend.networkFlowAdShowsAndReportsItsClick(backend, "8033", "baidu", "Band practice tonight", R.id.id_ad_description, R.id.id_ad_download)
        assertEquals(true, container.getChildAt(0).getTag(R.id.fast_ad_10012_tpl))
    }

    @Test
    fun baiduInterstitialShowsAndCloses() {
        BaiduNativeManager.serve("8013", NativeResponse("240", "Choir", "Choir rehearsals", AdBackend.PNG))
        AdBackend.networkInterstitialShowsAndCloses(backend, "8013", "baidu", R.id.id_ad_click_look, R.id.id_ad_close)
    }

    @Test
    fun baiduSplashShowsAndSkips() {
        BaiduNativeManager.serve("8023", NativeResponse("230", "Drama", "Drama club", AdBackend.PNG))
        AdBackend.networkSplashShowsAndSkips(backend, "8023", "baidu", R.id.id_skip_text)
    }
}
