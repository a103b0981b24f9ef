/*
 * Drives the main screen's start-up through repeated launches against the local backend that the
 * Backend rule runs: each test sets a banner on the server, starts the launcher activity and
 * checks what the app shows. shownAfterStart clears the cached banner config and waits for the
 * fresh one. It returns a dialog only if a new one is showing, and keeps the launched activity in
 * lastStart so that a click on the popup's picture can be checked against it. The popup test needs
 * its starts in order, because each start reads the show and click records saved in preferences by
 * the start before it.
 */
package com.lantatec.yzune.wakeupschedule.manage

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.lantatec.yzune.wakeupschedule.behavior.PullDownBehavior
import com.lantatec.yzune.wakeupschedule.schedule.SchedulePullDownLayout
import org.junit.Assert.assertTrue
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.R
import com.lantatec.yzune.wakeupschedule.TestDatabase
import com.lantatec.yzune.wakeupschedule.aaa.activity.CommonCacheHybridActivity
import com.lantatec.yzune.wakeupschedule.net.Backend
import com.lantatec.yzune.wakeupschedule.utils.LaunchScreenManager
import com.lantatec.yzune.wakeupschedule.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The start-up dialogs of the main screen: the operation popup of the banner config and its frequency rules. */
@RunWith(RobolectricTestRunner::class)
class HomeDialogTest {
    @get:Rule
    val backend = Backend()

    @After
    fun tearDown() = TestDatabase.reset()

    private fun shownAfterStart(): Dialog? {
        val before = ShadowDialog.getLatestDialog()
        // Clearing the value first makes the wait below see the config fetched by this start, not
        // one left from an earlier start.
        BannerRepository.bannerConf().value = null
        val schedule = AppStart.launchLauncher()
        // the banner config has come when the views that show its banners have it
        waitUntil { BannerRepository.bannerConf().value?.homePopupBanner?.bid == 7 }
        // Runs the main-looper tasks queued so far, so a popup that the start posted is shown
        // before the latest dialog is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val latest = ShadowDialog.getLatestDialog()
        lastStart = schedule
        // A dialog that was already the latest before the start, or is no longer showing, counts
        // as nothing shown, so the caller gets null.
        return latest.takeIf { it !== before && it.isShowing }
    }

    private var lastStart: android.app.Activity? = null

    /**
     * Waits until the show record in preferences, kept as JSON text, names this banner id; the
     * next start reads that record.
     */
    private fun recorded(bid: Int) = waitUntil {
        LaunchScreenManager.preferences.getString("homeOperationShow", "").orEmpty().contains("\"bid\":$bid")
    }

    @Test
    fun thePopupShowsAtStartsUpToItsDailyCountAndNotAfterItWasClickedToday() {
        backend.server.setBanner("homePopupBanner", mapOf(
            "bid" to 7, "btype" to 1, "content" to "https://example.invalid/activity", "pic" to backend.server.url() + "/a.png",
            "dailyHighestFrequency" to 2, "totalClickCount" to 5, "freqSpan" to 0))

        // first start: shown, closed
        val first = shownAfterStart()!!
        first.findViewById<View>(R.id.iv_close).performClick()
        assertFalse(first.isShowing)
        // Without this wait the second start could read the record before the first show is saved.
        recorded(7)

        // second start of the day: shown again (2 a day); its picture opens the banner's page
        val second = shownAfterStart()!!
        second.findViewById<View>(R.id.iv_banner).performClick()
        assertEquals(CommonCacheHybridActivity::class.java.name, shadowOf(lastStart).nextStartedActivity.component!!.className)
        assertFalse(second.isShowing)
        waitUntil { LaunchScreenManager.preferences.getString("homeOperationShow", "").orEmpty().contains("\"isTodayClick\":true") }

        // third start: clicked today, so not shown
        assertSame(null, shownAfterStart())
    }

    @Test
    fun thePullDownPanelShowsTheDiversionBannerAndOpensItsPage() {
        backend.server.setBanner("homeDiversionBanner", mapOf(
            "bid" to 3, "btype" to 1, "content" to "https://example.invalid/guide", "pic" to backend.server.url() + "/g.png",
            "showTitle" to "导入课表#一键导入"))
        val schedule = AppStart.launchLauncher()
        val panel = schedule.findViewById<SchedulePullDownLayout>(R.id.schedule_pull_down)
        waitUntil { panel.findViewById<TextView>(R.id.title).text.toString() == "导入课表" }
        val subtitle = panel.findViewById<TextView>(R.id.subtitle)
        assertEquals("一键导入" to View.VISIBLE, subtitle.text.toString() to subtitle.visibility)
        assertTrue(((panel.layoutParams as CoordinatorLayout.LayoutParams).behavior as PullDownBehavior).isPullDownEnabled)
        panel.findViewById<View>(R.id.guide_iv).performClick()
        assertEquals(CommonCacheHybridActivity::class.java.name, shadowOf(schedule).nextStartedActivity.component!!.className)
    }
}
