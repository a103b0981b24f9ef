/*
 * Checks BannerAdLoader against the own server. A position with a creative shows a view in the
 * given container, and one without reports no fill and leaves the container empty. load opens the
 * launcher activity, adds a full-width FrameLayout to its content view, loads a 360 by 60 banner
 * into it and idles until Events has recorded a first callback. Each test first sets and fetches a
 * strategy with one api code position, so the loader can find the position.
 */
package com.homework.fastad

import ad.AdSize
import ad.BannerAdListener
import ad.BannerAdLoader
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.net.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BannerAdLoaderTest {

    @get:Rule
    val backend = Backend()

    /**
     * Records callback names in arrival order, so a test can assert both that exactly one callback
     * came and which one.
     */
    private class Events : BannerAdListener {
        val calls = ArrayList<String>()
        var ad: View? = null
        override fun onAdLoaded(ad: View) {
            this.ad = ad
            calls.add("loaded")
        }

        override fun onError() {
            calls.add("error")
        }

        override fun onNoFill() {
            calls.add("nofill")
        }

        override fun onClose() {
            calls.add("close")
        }

        override fun onVipClick() {
            calls.add("vip")
        }
    }

    private fun load(adPosId: String): Pair<FrameLayout, Events> {
        val activity = AppStart.launchLauncher()
        val container = FrameLayout(activity)
        activity.findViewById<ViewGroup>(android.R.id.content).addView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        val events = Events()
        BannerAdLoader(activity).load(container, adPosId, AdSize(360, 60), events)
        // The wait stops at the first callback, so load does not wait for any callback that
        // follows.
        AdBackend.idleUntil { events.calls.isNotEmpty() }
        return container to events
    }

    @Test
    fun bannerShowsTheServersAdInItsContainer() {
        backend.server.setAdStrategy(AdBackend.strategy("5001", listOf(AdBackend.codePos("api-5001", 0))))
        backend.server.setAdCreative("api-5001", AdBackend.imageCreative("Banner"))
        AdBackend.fetch()

        val (container, events) = load("5001")

        assertEquals(listOf("loaded"), events.calls)
        // The loaded callback can arrive before the view is attached, so the child count is
        // awaited on its own.
        AdBackend.idleUntil { container.childCount == 1 }
        assertSame(events.ad, container.getChildAt(0))
    }

    @Test
    fun noAdIsANoFill() {
        backend.server.setAdStrategy(AdBackend.strategy("5002", listOf(AdBackend.codePos("api-5002", 0))))
        AdBackend.fetch()

        val (container, events) = load("5002")

        // No creative was set for api-5002, so the load is expected to end in nofill rather than
        // error.
        assertEquals(listOf("nofill"), events.calls)
        assertEquals(0, container.childCount)
    }
}
