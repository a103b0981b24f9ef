package com.homework.fastad

import com.homework.fastad.strategy.AlraToStrategyConfig
import com.homework.fastad.strategy.NetCallback
import com.lantatec.yzune.wakeupschedule.net.Backend
import com.baidu.homework.common.net.NetError
import android.os.Looper
import org.junit.Assert.assertEquals
import com.lantatec.yzune.wakeupschedule.AppStart
import com.homework.fastad.util.AdError2
import com.homework.fastad.flow.FlowAdListener
import com.homework.fastad.flow.FastFlowExpressSpot
import com.homework.fastad.flow.AlraToExtraInfo
import android.widget.TextView
import android.widget.FrameLayout
import android.view.ViewGroup
import org.robolectric.Shadows
import java.time.Duration
import android.app.Dialog
import android.view.View
import com.homework.fastad.core.AdSpotListener
import com.homework.fastad.interstitial.FastInterstitialSpot
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowDialog
import com.homework.fastad.splash.FastSplashSpot
import com.homework.fastad.splash.SplashCallback
import com.homework.fastad.reward.FastRewardSpot
import android.app.Activity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/** Test helpers of the ad tests: strategy maps for the backend stand-in, and a config fetch. */
object AdBackend {
    /**
     * A single code position of a layer. The adId left empty here is replaced with the position's
     * id by strategy.
     */
    fun codePos(id: String, layer: Int, adnId: String = "api") =
        mapOf("codePosId" to id, "adnId" to adnId, "adId" to "", "layer" to layer)

    /**
     * The map's + gives right-hand precedence, so each code position's adId becomes adPosId.
     * cacheDuration 0 keeps every network from caching.
     */
    fun strategy(adPosId: String, codePos: List<Map<String, Any>>, layerTimeout: Long = 1500, totalTimeout: Long = 5000) =
        mapOf(
            "adList" to listOf(
                mapOf(
                    "adId" to adPosId,
                    "codePosList" to codePos.map { it + ("adId" to adPosId) },
                    "config" to mapOf("layerTimeout" to layerTimeout, "totalTimeout" to totalTimeout)
                )
            ),
            "adnList" to listOf("api", "ks", "ylh", "baidu", "csj").map { mapOf("adnId" to it, "accountId" to "acc-$it", "cacheDuration" to 0) }
        )

    /** An image creative of the backend's set (the image is a data URL, so nothing is fetched). */
    fun imageCreative(title: String) = mapOf(
        "adTplId" to "v1",
        "adMaterial" to mapOf(
            "title" to title, "desc" to "$title desc",
            "fileList" to listOf(mapOf("url" to PNG, "fileType" to 1))
        )
    )

    const val PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="

    /**
     * done is set on both error and response, so a wait on it ends either way.
     */
    class Fetch : NetCallback {
        var done = false
        var response: Any? = null
        var error: NetError? = null
        override fun onError(error: NetError?) {
            this.error = error
            done = true
        }

        override fun onResponse(response: Any?) {
            this.response = response
            done = true
        }
    }

    /**
     * Runs the main looper until the condition holds (at most 10 s), moving its clock on 10 ms a
     * step so that delayed messages (error posts, layer and request timeouts) come due.
     */
    fun idleUntil(condition: () -> Boolean) {
        // The 10 s limit is wall-clock time, while idleFor moves only the looper's clock. For
        // example, a 1500 ms layer timeout comes due after 150 steps.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("not reached within 10 s")
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // The short sleep gives background threads time to post their results back.
            Thread.sleep(5)
        }
    }

    /**
     * A fresh strategy config for this test, started as the app starts it: the singleton outlives
     * a test, and a fetch cut off by the end of an earlier test would leave it waiting.
     */
    fun resetConfig() {
        // The private static singleton is cleared by reflection, so obtainInstance builds a new
        // one.
        AlraToStrategyConfig::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        AlraToStrategyConfig.obtainInstance().loadLocalConfig()
    }

    /** Lets the app's start-up config load (stored config, then its own fetch) finish first. */
    fun settleStart() {
        // Loopers are kept running for 500 ms of wall-clock time, so the start-up load finishes
        // before a test fetches.
        val end = System.currentTimeMillis() + 500
        Backend.idleUntil { System.currentTimeMillis() > end }
    }

    /** Fetches the server's strategy into AlraToStrategyConfig and waits for it. */
    fun fetch(reset: Boolean = true): Fetch {
        // With reset false, the fetch goes into the config already in place.
        if (reset) {
            resetConfig()
            settleStart()
        }
        val fetch = Fetch()
        AlraToStrategyConfig.obtainInstance().fetchConfig(1, fetch)
        // The fetch ends on error as well as response, so the caller inspects which one it got.
        Backend.idleUntil { fetch.done }
        return fetch
    }

    /**
     * A network's flow ad from the app's start: [adPosId]'s one layer is the network [adnId] (whose stand-in
     * the test has served); the spot loads it from that network, the network's template shows [description]
     * in [descriptionId] with its exposure, and a click on [clickId] is reported. Returns the ad's container.
     */
    fun networkFlowAdShowsAndReportsItsClick(backend: Backend, adPosId: String, adnId: String, description: String, descriptionId: Int, clickId: Int): ViewGroup {
        // A single layer, layer 0, makes the load come from adnId alone.
        backend.server.setAdStrategy(strategy(adPosId, listOf(codePos(adPosId, 0, adnId = adnId))))
        fetch()
        val activity = AppStart.launchLauncher()
        val container = FrameLayout(activity)
        // The container is attached under the page's content, so the ad view is laid out and can
        // expose.
        activity.findViewById<ViewGroup>(android.R.id.content).addView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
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

        spot.loadAd(adPosId)
        // A failure also ends the wait, so it does not run the full 10 s. After a failure,
        // loaded!! then throws.
        idleUntil { loaded != null || failed != null }
        assertEquals(adnId, loaded!!.adnId)

        spot.show(activity)
        // The ad view must be added exactly once and exposed once.
        idleUntil { container.childCount == 1 && exposed == 1 }
        assertEquals(description, container.findViewById<TextView>(descriptionId).text.toString())

        container.findViewById<ViewGroup>(clickId).performClick()
        idleUntil { clicked == 1 }
        return container
    }

    /**
     * A network's interstitial from the app's start: [adPosId]'s one layer is the network [adnId]
     * (whose stand-in the test has served); the dialog shows with its exposure, a click on
     * [clickId] is reported and [closeId] closes it.
     */
    fun networkInterstitialShowsAndCloses(backend: Backend, adPosId: String, adnId: String, clickId: Int, closeId: Int) {
        backend.server.setAdStrategy(strategy(adPosId, listOf(codePos(adPosId, 0, adnId = adnId))))
        fetch()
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

        spot.loadAd(adPosId)
        idleUntil { loaded != null || failed != null }
        assertEquals(adnId, loaded!!.adnId)

        spot.show(activity)
        idleUntil { exposed == 1 }
        // The interstitial is a dialog, and its views are found on the latest dialog shown.
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(clickId).performClick()
        idleUntil { clicked == 1 }

        dialog.findViewById<View>(closeId).performClick()
        idleUntil { closed == 1 }
        // A close callback alone is not enough, because the dialog must also be dismissed.
        assertFalse(dialog.isShowing)
    }

    /**
     * A network's splash from the app's start: [adPosId]'s one layer is the network [adnId] (whose
     * stand-in the test has served), drawn by the ad server with splash template 10003; it shows
     * over the page with its exposure, and a tap on the skip text [skipTextId] ends it.
     */
    fun networkSplashShowsAndSkips(backend: Backend, adPosId: String, adnId: String, skipTextId: Int) {
        backend.server.setAdStrategy(strategy(adPosId, listOf(codePos(adPosId, 0, adnId = adnId))))
        // The splash is drawn by the ad server with template 10003, as given for this position.
        backend.server.setRenderTemplate(adPosId, "10003")
        fetch()
        val activity = AppStart.launchLauncher()
        var loaded: AlraToExtraInfo? = null
        var failed: AdError2? = null
        var exposed = 0
        var closed = 0
        val spot = FastSplashSpot(activity, object : SplashCallback {
            override fun onAdLoadSuccess(alraToExtraInfo: AlraToExtraInfo) { loaded = alraToExtraInfo }
            override fun onAdLoadFail(error: AdError2) { failed = error }
            override fun onAdExposure() { exposed++ }
            override fun onAdClose() { closed++ }
        })
        spot.loadAd(adPosId)
        idleUntil { loaded != null || failed != null }
        assertEquals(adnId, loaded!!.adnId)

        spot.show(activity)
        idleUntil { exposed == 1 }
        // The splash is found by its root's tag under the page's content.
        val root = activity.findViewById<ViewGroup>(android.R.id.content).findViewWithTag<ViewGroup>("splash_create_root")
        root.findViewById<TextView>(skipTextId).performClick()
        idleUntil { closed == 1 }
    }

    /** A reward spot's callback that counts what it hears. */
    class RewardRecorder : FastRewardSpot.RewardCallback {
        var loaded: AlraToExtraInfo? = null
        var failed: AdError2? = null
        var rewarded = 0
        var closed = 0
        override fun onAdLoadSuccess(alraToExtraInfo: AlraToExtraInfo) { loaded = alraToExtraInfo }
        override fun onAdLoadFail(error: AdError2) { failed = error }
        override fun onReward() { rewarded++ }
        override fun onAdClose() { closed++ }
    }

    /** Loads the reward position through a spot, shows it and opens the page it starts, which must be a [page]. */
    fun <T : Activity> openRewardPage(activity: Activity, adPosId: String, page: Class<T>, recorder: RewardRecorder): ActivityController<T> {
        val spot = FastRewardSpot(activity, recorder)
        spot.loadAd(adPosId)
        idleUntil { recorder.loaded != null || recorder.failed != null }
        // Asserting null shows the load error in the failure message.
        assertEquals(null, recorder.failed)
        spot.show(activity)
        // peek leaves the start in place, so the next line still takes it.
        idleUntil { Shadows.shadowOf(activity).peekNextStartedActivity() != null }
        val intent = Shadows.shadowOf(activity).nextStartedActivity
        assertEquals(page.name, intent.component!!.className)
        // setup runs create, start and resume on the started page.
        return Robolectric.buildActivity(page, intent).setup()
    }

    /** The opened reward page counts [seconds] down, then gives the reward; its dialog's button closes the page. */
    fun rewardAfterCountdown(page: ActivityController<out Activity>, recorder: RewardRecorder, seconds: Int) {
        val countdown = page.get().findViewById<TextView>(R.id.id_countdown_text)
        // At first the countdown shows the full number of seconds.
        assertEquals("${seconds}s后直接拿奖励", countdown.text.toString())
        idleUntil { recorder.rewarded == 1 }
        assertEquals("奖励已领取", countdown.text.toString())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.id_reward_dialog_sure).performClick()
        // The dialog's button must finish the page.
        assertTrue(page.get().isFinishing)
        // The close is awaited only after the page is torn down.
        page.pause().stop().destroy()
        idleUntil { recorder.closed == 1 }
    }
}
