/*
 * Checks the banner slot of the main screen against an ad strategy served by the Backend rule's
 * server. The strategy is for position "1001", with one code position and layer and total
 * timeouts. Each test sets and fetches the strategy before the launcher starts, then watches the
 * FrameLayout that is the first child of home_banner. With a creative, that container must turn
 * visible with one child and a height; without one it must stay hidden and empty.
 */
package com.lantatec.yzune.wakeupschedule.schedule.home

import android.view.View
import android.widget.FrameLayout
import com.homework.fastad.AdBackend
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.net.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home banner of the main screen, loaded from the ad server's strategy for its ad position. */
@RunWith(RobolectricTestRunner::class)
class HomeBannerTest {

    @get:Rule
    val backend = Backend()

    private fun startWithStrategy(): FrameLayout {
        backend.server.setAdStrategy(
            AdBackend.strategy("1001", listOf(AdBackend.codePos("api-1001", 0)), layerTimeout = 300, totalTimeout = 600)
        )
        // Fetching before the launcher starts puts the strategy in place for the banner's first
        // load.
        AdBackend.fetch()
        val activity = AppStart.launchLauncher()
        return activity.findViewById<FrameLayout>(R.id.home_banner).getChildAt(0) as FrameLayout
    }

    @Test
    fun theStartShowsTheServersBanner() {
        backend.server.setAdCreative("api-1001", AdBackend.imageCreative("Home"))

        val container = startWithStrategy()

        AdBackend.idleUntil { container.visibility == View.VISIBLE && container.childCount == 1 && container.height > 0 }
    }

    @Test
    fun withNoCreativeTheBannerStaysHidden() {
        val container = startWithStrategy()

        // A hidden banner only proves something once the load has had time to give up, so the test
        // idles for 1500 ms of wall-clock time before checking.
        val end = System.currentTimeMillis() + 1500
        AdBackend.idleUntil { System.currentTimeMillis() > end }
        assertNotEquals(View.VISIBLE, container.visibility)
        assertEquals(0, container.childCount)
        assertEquals(0, container.height)
    }
}
