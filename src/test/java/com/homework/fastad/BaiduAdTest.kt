package com.homework.fastad

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.alrato.baidu.R
import com.homework.fastad.flow.AlraToExtraInfo
import com.homework.fastad.flow.FastFlowExpressSpot
import com.homework.fastad.flow.FlowAdListener
import com.homework.fastad.util.AdError2
import com.baidu.mobads.sdk.api.BaiduNativeManager
import com.baidu.mobads.sdk.api.NativeResponse
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.net.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A Baidu flow ad: the network's ad, drawn by the ad server and shown by the app's Baidu template. */
@RunWith(RobolectricTestRunner::class)
class BaiduAdTest {

    @get:Rule
    val backend = Backend()

    @After
    fun noFill() = BaiduNativeManager.serve("8003", null)

    @Test
    fun baiduFlowAdShowsAndReportsItsClick() {
        backend.server.setAdStrategy(AdBackend.strategy("8003", listOf(AdBackend.codePos("8003", 0, adnId = "baidu"))))
        BaiduNativeManager.serve("8003", NativeResponse("260", "Chess", "Chess club for beginners", AdBackend.PNG))
        AdBackend.fetch()
        val activity = AppStart.launchLauncher()
        val container = FrameLayout(activity)
        activity.findViewById<ViewGroup>(android.R.id.content).addView(container, ViewGroup.LayoutParams(-1, -2))
        var loaded: AlraToExtraInfo? = null
        var failed: AdError2? = null
        var exposed = 0
        var clicked = 0
        val spot = FastFlowExpressSpot(activity, object : FlowAdListener {
            override fun onAdLoadSuccess(alraToExtraInfo: AlraToExtraInfo) { loaded = alraToExtraInfo }
            override fun onAdLoadFail(error: AdError2) { failed = error }
            override fun onAdExposure() { exposed++ }
            override fun onAdClicked() { clicked++ }
        }).apply {
            adContainer = container
            adWidth = 360
            adHeight = 60
        }

        spot.loadAd("8003")
        AdBackend.idleUntil { loaded != null || failed != null }
        assertEquals("baidu", loaded!!.adnId)

        spot.show(activity)
        AdBackend.idleUntil { container.childCount == 1 && exposed == 1 }
        assertEquals("Chess club for beginners", container.findViewById<TextView>(R.id.id_ad_description).text.toString())

        container.findViewById<ViewGroup>(R.id.id_ad_download).performClick()
        AdBackend.idleUntil { clicked == 1 }
    }
}
