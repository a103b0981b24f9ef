/*
 * The test sets a one-layer strategy and creative, loads position 6001 through
 * FastInterstitialSpot and then shows it. Each step waits on counters kept by an inline
 * AdSpotListener. The dialog is taken from ShadowDialog as the latest one shown, so its click and
 * close buttons are looked up in the dialog and not in the activity.
 */
package com.homework.fastad

import android.app.Dialog
import android.view.View
import com.alrato.api.R
import com.homework.fastad.core.AdSpotListener
import com.homework.fastad.flow.AlraToExtraInfo
import com.homework.fastad.interstitial.FastInterstitialSpot
import com.homework.fastad.util.AdError2
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.net.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The own server's interstitial: a dialog over the page that is shown, clicked and closed. */
@RunWith(RobolectricTestRunner::class)
class FastInterstitialSpotTest {

    @get:Rule
    val backend = Backend()

    @Test
    fun interstitialShowsAndCloses() {
        backend.server.setAdStrategy(AdBackend.strategy("6001", listOf(AdBackend.codePos("api-6001", 0))))
        backend.server.setAdCreative("api-6001", AdBackend.imageCreative("Exam tips"))
        AdBackend.fetch()
        val activity = AppStart.launchLauncher()
        var loaded: AlraToExtraInfo? = null
        var failed: AdError2? = null
        var exposed = 0
        var clicked = 0
        var closed = 0
        val spot = FastInterstitialSpot(activity, object : AdSpotListener {
            override fun onAdLoadSuccess(alraToExtraInfo: AlraToExtraInfo) { loaded = alraToExtraInfo }
            override fun onAdLoadFail(error: AdError2) { failed = error }
            override fun onAdExposure() { exposed++ }
            override fun onAdClicked() { clicked++ }
            override fun onAdClose() { closed++ }
        })

        spot.loadAd("6001")
        // show is called only after loadAd has reported, and the loaded code position is checked
        // first.
        AdBackend.idleUntil { loaded != null || failed != null }
        assertEquals("api-6001", loaded!!.codePosId)

        spot.show(activity)
        AdBackend.idleUntil { exposed == 1 }
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.id_ad_click_look).performClick()
        // The click counts as done only when the server's report list also holds click:api-6001.
        AdBackend.idleUntil { clicked == 1 && backend.server.adReports().contains("click:api-6001") }

        dialog.findViewById<View>(R.id.id_ad_close).performClick()
        AdBackend.idleUntil { closed == 1 }
        // Closing must both call onAdClose once and dismiss the dialog.
        assertFalse(dialog.isShowing)
    }
}
