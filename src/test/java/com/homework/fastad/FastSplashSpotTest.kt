/*
 * showSplash sets a one-layer strategy for position 5001 with a creative of template 10003. It
 * loads and shows that creative through FastSplashSpot on the launcher activity and returns once
 * the exposure is counted. The splash is found by the tag splash_create_root under the activity's
 * content view, so when that lookup returns null the splash has been removed. One test ends the
 * splash by clicking skip, the other waits for its time to run out, and both expect one close.
 */
package com.homework.fastad

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alrato.api.R
import com.homework.fastad.flow.AlraToExtraInfo
import com.homework.fastad.splash.FastSplashSpot
import com.homework.fastad.splash.SplashCallback
import com.homework.fastad.util.AdError2
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.net.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The own server's splash: shown over the page with its skip countdown, ended by skip or by the time. */
@RunWith(RobolectricTestRunner::class)
class FastSplashSpotTest {

    @get:Rule
    val backend = Backend()

    private class Events : SplashCallback {
        var loaded: AlraToExtraInfo? = null
        var failed: AdError2? = null
        var exposed = 0
        var closed = 0
        override fun onAdLoadSuccess(alraToExtraInfo: AlraToExtraInfo) {
            loaded = alraToExtraInfo
        }

        override fun onAdLoadFail(error: AdError2) {
            failed = error
        }

        override fun onAdExposure() {
            exposed++
        }

        override fun onAdClose() {
            closed++
        }
    }

    private fun splashRoot(activity: Activity): ViewGroup? =
        activity.findViewById<ViewGroup>(android.R.id.content).findViewWithTag("splash_create_root")

    private fun showSplash(events: Events): Activity {
        backend.server.setAdStrategy(AdBackend.strategy("5001", listOf(AdBackend.codePos("api-5001", 0))))
        backend.server.setAdCreative("api-5001", AdBackend.imageCreative("Open day") + ("adTplId" to "10003"))
        AdBackend.fetch()
        val activity = AppStart.launchLauncher()
        val spot = FastSplashSpot(activity, events)
        spot.loadAd("5001")
        AdBackend.idleUntil { events.loaded != null || events.failed != null }
        assertEquals("api-5001", events.loaded!!.codePosId)
        spot.show(activity)
        AdBackend.idleUntil { events.exposed == 1 }
        return activity
    }

    @Test
    fun splashShowsAndSkips() {
        val events = Events()
        val activity = showSplash(events)
        val skip = splashRoot(activity)!!.findViewById<TextView>(R.id.id_skip_text)
        // The skip text shows the seconds left, expected to be from 1 to 5, and the actual text
        // serves as the failure message.
        assertTrue(skip.text.toString(), Regex("Skip [1-5]").matches(skip.text))

        skip.performClick()
        // Both the close callback and the removal of the splash root are awaited, since either
        // could come first.
        AdBackend.idleUntil { events.closed == 1 && splashRoot(activity) == null }
    }

    @Test
    fun splashEndsWhenItsTimeIsOver() {
        val events = Events()
        val activity = showSplash(events)

        // No input is given, so only the splash's own timer can remove the root.
        AdBackend.idleUntil { splashRoot(activity) == null }
        assertEquals(1, events.closed)
        // The timed end counts as a close and not as a load failure.
        assertNull(events.failed)
    }
}
