/*
 * Checks FastFlowExpressSpot with the own server's ads. It covers the load, show, click and close
 * of one ad, the template picked by the creative's adTplId, falling through to the next waterfall
 * layer, and failure when every layer fails. page opens the launcher and adds an empty full-width
 * FrameLayout to its content view, and spot binds that container and a 360 by 60 size to a new
 * spot. The tests call loadAd, wait for either load callback, and only then call show. Events
 * counts each later callback, so the tests can wait for exact counts.
 */
package com.homework.fastad

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.alrato.api.R
import com.homework.fastad.flow.AlraToExtraInfo
import com.homework.fastad.flow.FastFlowExpressSpot
import com.homework.fastad.flow.FlowAdListener
import com.homework.fastad.util.AdError2
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.net.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FastFlowExpressSpotTest {

    @get:Rule
    val backend = Backend()

    /**
     * Keeps the last loaded info, failure and rendered view, and counts exposures, clicks and
     * closes; a repeated callback would keep the == 1 waits from matching.
     */
    private class Events : FlowAdListener {
        var loaded: AlraToExtraInfo? = null
        var failed: AdError2? = null
        var view: View? = null
        var exposed = 0
        var clicked = 0
        var closed = 0
        override fun onAdLoadSuccess(alraToExtraInfo: AlraToExtraInfo) {
            loaded = alraToExtraInfo
        }

        override fun onAdLoadFail(error: AdError2) {
            failed = error
        }

        override fun onAdRenderSuccess(view: View) {
            this.view = view
        }

        override fun onAdExposure() {
            exposed++
        }

        override fun onAdClicked() {
            clicked++
        }

        override fun onAdClose() {
            closed++
        }
    }

    private fun page(): Pair<Activity, FrameLayout> {
        val activity = AppStart.launchLauncher()
        val container = FrameLayout(activity)
        (activity.findViewById<ViewGroup>(android.R.id.content)).addView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return activity to container
    }

    private fun spot(activity: Activity, container: FrameLayout, events: Events) =
        FastFlowExpressSpot(activity, events).apply {
            // The container and the size are set before loadAd and show, and the rendered view is
            // later expected as the container's only child.
            adContainer = container
            adWidth = 360
            adHeight = 60
        }

    @Test
    fun ownServerAdIsLoadedShownClickedAndClosed() {
        backend.server.setAdStrategy(AdBackend.strategy("4001", listOf(AdBackend.codePos("api-4001", 0))))
        backend.server.setAdCreative("api-4001", AdBackend.imageCreative("Summer course"))
        AdBackend.fetch()
        val (activity, container) = page()
        val events = Events()
        val spot = spot(activity, container, events)

        spot.loadAd("4001")
        // Either outcome ends the wait, so a failed load reaches the next line with loaded still
        // null.
        AdBackend.idleUntil { events.loaded != null || events.failed != null }
        assertEquals("api-4001", events.loaded!!.codePosId)

        spot.show(activity)
        // Render, attachment and exposure are awaited together, since none of them is asserted to
        // come first.
        AdBackend.idleUntil { events.view != null && container.childCount == 1 && events.exposed == 1 }
        assertSame(events.view, container.getChildAt(0))
        // The description is expected to be the creative's title followed by " desc".
        assertEquals("Summer course desc", container.findViewById<TextView>(R.id.id_ad_description).text.toString())

        container.findViewById<View>(R.id.id_ad_download).performClick()
        // The click is complete only once both the listener and the server's report list, as click
        // followed by the code position id, have seen it.
        AdBackend.idleUntil { events.clicked == 1 && backend.server.adReports().contains("click:api-4001") }

        container.findViewById<View>(R.id.id_ad_close).performClick()
        AdBackend.idleUntil { events.closed == 1 }
        assertNull(events.failed)
    }

    @Test
    fun theCreativesTemplateIdPicksTheFlowTemplate() {
        backend.server.setAdStrategy(AdBackend.strategy("4004", listOf(AdBackend.codePos("api-4004", 0))))
        // adTplId v5 is added to the creative, and the title and description views must both be
        // filled in that template.
        backend.server.setAdCreative("api-4004", AdBackend.imageCreative("Night class") + ("adTplId" to "v5"))
        AdBackend.fetch()
        val (activity, container) = page()
        val events = Events()
        val spot = spot(activity, container, events)

        spot.loadAd("4004")
        AdBackend.idleUntil { events.loaded != null || events.failed != null }
        spot.show(activity)
        AdBackend.idleUntil { events.view != null && container.childCount == 1 }

        assertEquals("Night class", container.findViewById<TextView>(R.id.id_ad_title).text.toString())
        assertEquals("Night class desc", container.findViewById<TextView>(R.id.id_ad_description).text.toString())
    }

    @Test
    fun waterfallFallsThroughToTheNextLayerWhenTheFirstFails() {
        // Layer 0: no creative on the server for its code position; layer 1 has one.
        backend.server.setAdStrategy(
            AdBackend.strategy("4002", listOf(AdBackend.codePos("api-empty", 0), AdBackend.codePos("api-4002", 1)))
        )
        backend.server.setAdCreative("api-4002", AdBackend.imageCreative("Second layer"))
        AdBackend.fetch()
        val (activity, container) = page()
        val events = Events()

        spot(activity, container, events).loadAd("4002")
        AdBackend.idleUntil { events.loaded != null || events.failed != null }

        // Layer 0's api-empty has no creative, so the spot goes on to layer 1 and loads api-4002.
        assertEquals("api-4002", events.loaded!!.codePosId)
    }

    @Test
    fun loadFailsWhenEveryLayerFails() {
        backend.server.setAdStrategy(
            AdBackend.strategy("4003", listOf(AdBackend.codePos("api-none", 0), AdBackend.codePos("ylh-1", 1, adnId = "unknown")))
        )
        AdBackend.fetch()
        val (activity, container) = page()
        val events = Events()

        spot(activity, container, events).loadAd("4003")
        AdBackend.idleUntil { events.loaded != null || events.failed != null }

        assertEquals("1000", events.failed!!.code)
        assertTrue(container.childCount == 0)
    }
}
