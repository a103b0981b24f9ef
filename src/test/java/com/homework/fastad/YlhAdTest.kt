package com.homework.fastad

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.alrato.ylh.R
import com.homework.fastad.flow.AlraToExtraInfo
import com.homework.fastad.flow.FastFlowExpressSpot
import com.homework.fastad.flow.FlowAdListener
import com.homework.fastad.util.AdError2
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.net.Backend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A YLH flow ad: the network's ad, drawn by the ad server and shown by the app's YLH template. */
@RunWith(RobolectricTestRunner::class)
class YlhAdTest {

    @get:Rule
    val backend = Backend()

    @After
    fun noFill() = GDTAdSdk.serve("8002", null)

    @Test
    fun ylhFlowAdShowsAndReportsItsClick() {
        backend.server.setAdStrategy(AdBackend.strategy("8002", listOf(AdBackend.codePos("8002", 0, adnId = "ylh"))))
        GDTAdSdk.serve("8002", NativeUnifiedADData(280, "Piano", "Piano lessons near you", AdBackend.PNG))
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

        spot.loadAd("8002")
        AdBackend.idleUntil { loaded != null || failed != null }
        assertEquals("ylh", loaded!!.adnId)

        spot.show(activity)
        AdBackend.idleUntil { container.childCount == 1 && exposed == 1 }
        assertEquals("Piano lessons near you", container.findViewById<TextView>(R.id.id_ad_description).text.toString())

        container.findViewById<ViewGroup>(R.id.id_ad_download).performClick()
        AdBackend.idleUntil { clicked == 1 }
    }
}
