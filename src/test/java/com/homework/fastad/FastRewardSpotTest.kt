/*
 * Checks the own server's reward pages of styles 1, 2 and 3, picked by the creative's adTplId, and
 * that a page started without a pending ad finishes at once. Each test sets a one-layer strategy
 * and a creative with a rewardConfig and fetches it. It then opens the page through
 * AdBackend.openRewardPage with a RewardRecorder that counts rewards and closes. Style 1 is
 * checked by AdBackend.rewardAfterCountdown, while styles 2 and 3 are driven by hand through the
 * countdown text and the confirm button of the latest dialog.
 */
package com.homework.fastad

import android.view.View
import android.widget.TextView
import com.alrato.api.R
import com.alrato.api.reward.RewardAd1Activity
import com.alrato.api.reward.RewardAd2Activity
import com.alrato.api.reward.RewardAd3Activity
import com.lantatec.yzune.wakeupschedule.AppStart
import com.lantatec.yzune.wakeupschedule.net.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The own server's reward ad: its page (of the creative's style) counts the watch time down and then gives the reward. */
@RunWith(RobolectricTestRunner::class)
class FastRewardSpotTest {

    @get:Rule
    val backend = Backend()

    @Test
    fun rewardPagePlaysAndReportsItsReward() {
        backend.server.setAdStrategy(AdBackend.strategy("7001", listOf(AdBackend.codePos("api-7001", 0))))
        backend.server.setAdCreative(
            "api-7001",
            AdBackend.imageCreative("Vocabulary app") + ("rewardConfig" to mapOf("browseDuration" to 3))
        )
        AdBackend.fetch()
        val activity = AppStart.launchLauncher()
        val recorder = AdBackend.RewardRecorder()
        val page = AdBackend.openRewardPage(activity, "7001", RewardAd1Activity::class.java, recorder)
        assertEquals("api-7001", recorder.loaded!!.codePosId)
        AdBackend.rewardAfterCountdown(page, recorder, 3)
    }

    @Test
    fun rewardPageStyle2GivesTheRewardForAClickAfterItsCountdown() {
        backend.server.setAdStrategy(AdBackend.strategy("7002", listOf(AdBackend.codePos("api-7002", 0))))
        backend.server.setAdCreative(
            "api-7002",
            AdBackend.imageCreative("Typing course") + ("adTplId" to "2") + ("rewardConfig" to mapOf("browseDuration" to 2))
        )
        AdBackend.fetch()
        val activity = AppStart.launchLauncher()
        val recorder = AdBackend.RewardRecorder()
        val page = AdBackend.openRewardPage(activity, "7002", RewardAd2Activity::class.java, recorder)
        val countdown = page.get().findViewById<TextView>(R.id.id_countdown_text)
        assertEquals("2s后点击广告直接领奖励", countdown.text.toString())

        // After the countdown the page asks for a click on the ad; the click gives the reward.
        AdBackend.idleUntil { countdown.text.toString() == "点击广告直接拿奖励" }
        // The end of the countdown only changes the text and gives no reward yet; the reward waits
        // for the click.
        assertEquals(0, recorder.rewarded)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.id_reward_dialog_sure).performClick()
        AdBackend.idleUntil { recorder.rewarded == 1 && backend.server.adReports().any { it.contains("api-7002") } }
        assertEquals("奖励已领取", countdown.text.toString())
        // A second confirm after the reward finishes the page, and the close reaches the recorder
        // only once the page is paused, stopped and destroyed.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.id_reward_dialog_sure).performClick()
        assertTrue(page.get().isFinishing)
        page.pause().stop().destroy()
        AdBackend.idleUntil { recorder.closed == 1 }
    }

    @Test
    fun rewardPageStyle3GivesTheRewardOnceTheClickedAdIsBrowsed() {
        backend.server.setAdStrategy(AdBackend.strategy("7003", listOf(AdBackend.codePos("api-7003", 0))))
        backend.server.setAdCreative(
            "api-7003",
            AdBackend.imageCreative("Piano course") + ("adTplId" to "3") +
                ("rewardConfig" to mapOf("clickBrowseDuration" to 2, "alterRemindTime" to 60))
        )
        AdBackend.fetch()
        val activity = AppStart.launchLauncher()
        val recorder = AdBackend.RewardRecorder()
        // The page is given window focus, and the test waits for it before reading the countdown.
        val page = AdBackend.openRewardPage(activity, "7003", RewardAd3Activity::class.java, recorder).windowFocusChanged(true)
        AdBackend.idleUntil { page.get().hasWindowFocus() }
        val countdown = page.get().findViewById<TextView>(R.id.id_countdown_text)
        assertEquals("点击广告并浏览2s后直接拿奖励", countdown.text.toString())

        // The action button asks to click the ad; the click starts its browse time, whose end gives the reward.
        page.get().findViewById<View>(R.id.id_ad_close).performClick()
        // The dialog opened by the button found as id_ad_close is confirmed, and that confirm is
        // the click that starts the browse time.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.id_reward_dialog_sure).performClick()
        AdBackend.idleUntil { recorder.rewarded == 1 && backend.server.adReports().any { it.contains("api-7003") } }
        assertEquals("奖励已领取", countdown.text.toString())
    }

    @Test
    fun aRewardPageStartedAgainWithoutItsAdFinishesWithoutACrash() {
        // A page the system starts again (rotation, process restore) has no pending ad: it finishes at once.
        listOf(RewardAd1Activity::class.java, RewardAd2Activity::class.java, RewardAd3Activity::class.java).forEach {
            // Created with Robolectric alone, with no ad loaded for it, each page is expected to
            // be finishing right after onCreate.
            val page = Robolectric.buildActivity(it).create()
            assertTrue(page.get().isFinishing)
            page.destroy()
        }
    }
}
