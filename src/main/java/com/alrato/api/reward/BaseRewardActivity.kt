package com.alrato.api.reward

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alrato.api.R
import com.alrato.api.player.VideoPlayLayout
import com.bumptech.glide.Glide
import com.homework.fastad.FastAdType
import com.homework.fastad.common.AdSlot
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.common.player.BaseVideoPlayLayout
import com.homework.fastad.common.player.VideoPlayListener
import com.homework.fastad.common.template.CountdownFactory
import com.homework.fastad.common.template.RewardDialogHelper
import com.homework.fastad.common.tool.ReportAdnInfo
import com.homework.fastad.model.RewardMaterialConfig
import com.homework.fastad.model.local.ClickExtraInfo
import com.homework.fastad.util.AdLogger
import com.homework.fastad.util.AlraToKtUtil
import com.homework.fastad.util.PlayTimer

/**
 * Base of the own-server reward pages: shows the ad's image or video with the countdown line and
 * the close button; the style (getStyleType) decides how the reward is earned (buildAd). The ad
 * and its listener are handed over by start().
 */
abstract class BaseRewardActivity : Activity() {
    lateinit var adModel: RenderModel
        private set
    lateinit var adData: AdSlot
        private set
    var rewardAdListener: RewardAdListener? = null
        private set

    lateinit var contentLayout: View
        private set
    lateinit var adContainer: View
        private set
    lateinit var closeView: View
        private set
    var countdownTextView: TextView? = null
        private set
    var videoPlayLayout: BaseVideoPlayLayout? = null
        private set
    var playTimer: PlayTimer? = null
        private set
    var countdownJob: CountdownFactory.Countdown? = null
        set(value) {
            field?.cancel()
            field = value
        }
    var isRewarded = false

    /** The page's reward times (seconds). */
    val adInfo: RewardMaterialConfig get() = adModel.rewardConfig ?: RewardMaterialConfig()

    /** The ad-free time the reward gives (its text, its seconds); these rewards are the host's own. */
    val adFreeInfo: Pair<String, Int>? get() = null

    /**
     * The dialog is looked up from the content layout on each access rather than kept; it is null
     * when none is showing.
     */
    val dialog: Dialog? get() = RewardDialogHelper.currentDialog(contentLayout)

    abstract fun getStyleType(): Int

    /** Starts the style's way to the reward, once the ad is on screen. */
    abstract fun buildAd()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // start() hands the ad over through a static field. Taking it and clearing it here means a
        // recreated page finds null and closes instead of reusing a stale ad.
        val ad = pending
        pending = null
        if (ad == null) {
            finish()
            return
        }
        adModel = ad.first
        adData = ad.second
        rewardAdListener = ad.third
        // The views are bound before showMaterial and buildAd, which use them.
        setContentView(R.layout.reward_ad_layout)
        contentLayout = findViewById(R.id.id_reward_content)
        adContainer = findViewById(R.id.id_ad_material)
        closeView = findViewById(R.id.id_ad_close)
        countdownTextView = findViewById(R.id.id_countdown_text)
        findViewById<TextView>(R.id.id_ad_title).text = adModel.adMaterial?.title
        // A tap anywhere on the material counts as a click.
        adContainer.setOnClickListener { reportAdClick() }
        showMaterial()
        // The timer is created before buildAd, so every style finds it set.
        playTimer = PlayTimer()
        rewardAdListener?.onAdShow()
        buildAd()
    }

    private fun showMaterial() {
        // With no usable file, neither image nor video is set and videoPlayLayout stays null.
        val file = AlraToKtUtil.pickFileMaterial(adModel.adMaterial?.fileList) ?: return
        val image = findViewById<ImageView>(R.id.id_ad_image)
        val video = findViewById<VideoPlayLayout>(R.id.id_ad_video)
        // fileType 1 is shown as an image; any other type is played as video.
        if (file.fileType == 1) {
            video.visibility = View.GONE
            Glide.with(this).load(file.url).into(image)
            return
        }
        // This is set only for video, so onDestroy destroys a player only when one was made.
        videoPlayLayout = video
        video.setAdPosData(FastAdType.REWARD, adData.adCodePos, adData.adPos)
        video.setPreviewImageUrl(file.videoPreviewUrl)
        video.setVideoPlayReportUrls(adModel.reportInfo?.videoPlay, adModel.adnId, FastAdType.REWARD)
        video.setSourceUrl(file.url, object : VideoPlayListener {})
    }

    /** The page's timers (style 3's reminder and checks). */
    val handler = Handler(Looper.getMainLooper())

    /** Style 3: the clicked ad plays; its browse time counts from playStartTime (ms) while it does. */
    var isAdPlaying = false
    var playStartTime = 0L

    /** The clicked ad's browse time has begun counting. */
    var isVideoStarted = false

    /** Browse time counted so far (ms). */
    var playedDuration = 0L
    var countdownStarted = false

    /** A click on the ad from a style's dialog: reported, and the ad plays with its browse countdown. */
    fun showRewardAdView() {
        // The click is reported first, then the reminder is stopped so it cannot fire over the
        // playing ad.
        reportAdClick()
        cancelRemindTimer()
        isAdPlaying = true
        isVideoStarted = true
        playStartTime = System.currentTimeMillis()
        startBrowseCountdown()
    }

    /** A style's reminder, dropped once the ad is clicked. */
    open fun cancelRemindTimer() {}

    /** A style's browse countdown, started once the ad plays. */
    open fun startBrowseCountdown() {}

    fun cancelBrowseCountdown() {
        // Setting it to null cancels the running countdown through the setter.
        countdownJob = null
        isAdPlaying = false
    }

    /** A style's dialog is done with: it goes, and the countdown line shows again. */
    fun setCountdownVisible() {
        dismissDialog()
        countdownTextView?.visibility = View.VISIBLE
    }

    /** A click on the ad: its click reports go out and the adapter hears it. */
    fun reportAdClick() {
        ReportAdnInfo.reportClick(adModel.reportInfo?.click)
        rewardAdListener?.onAdClick(ClickExtraInfo(isEffective = true))
    }

    /** The close button leaves the page (a style binds it once its countdown is over). */
    fun refreshButtons() {
        // This replaces any earlier click handler on the close button.
        closeView.setOnClickListener {
            // The dialog is closed before finish so its window does not outlive the activity.
            dismissDialog()
            finish()
        }
    }

    fun isNewUserRewardPeriod(): Boolean = adData.adPos.copyIsNewUserRewardPeriod

    fun dismissDialog(keepRef: Boolean = false) {
        // Only a dialog that is showing is dismissed, so a second call does nothing.
        dialog?.takeIf { it.isShowing }?.dismiss()
    }

    /** The reward is earned: the code position keeps it for the reports. */
    fun notifyRewarded() {
        AdLogger.i("reward earned ${adData.adCodePos} after ${playTimer?.playedMillis()} ms")
    }

    override fun onDestroy() {
        // Pending reminder and check callbacks are removed first so none runs on a destroyed page.
        handler.removeCallbacksAndMessages(null)
        countdownJob = null
        // onCreate may have finished early with no ad, before the views were bound; these checks
        // avoid reading lateinit fields that were never set.
        if (::contentLayout.isInitialized) dismissDialog()
        videoPlayLayout?.destroy()
        // onAdClose is sent only when an ad was taken, so an empty page reports no close.
        if (::adModel.isInitialized) rewardAdListener?.onAdClose()
        rewardAdListener = null
        super.onDestroy()
    }

    companion object {
        /**
         * There is one slot: a second start() before the first page's onCreate replaces the first
         * ad.
         */
        private var pending: Triple<RenderModel, AdSlot, RewardAdListener>? = null

        /** The style of the page shown last. */
        var templateStyle: Int = 1
            private set

        /** Opens the reward page of the ad's style (its template id 1, 2 or 3; 1 otherwise). */
        @JvmStatic
        fun start(activity: Activity, model: RenderModel, slot: AdSlot, listener: RewardAdListener) {
            // The ad is stored before the page starts so that its onCreate can pick it up.
            pending = Triple(model, slot, listener)
            // A missing, non-numeric or out-of-range template id falls back to style 1; for
            // example, "5" or "x" gives 1.
            templateStyle = model.adTplId?.toIntOrNull()?.takeIf { it in 1..3 } ?: 1
            val page = when (templateStyle) {
                2 -> RewardAd2Activity::class.java
                3 -> RewardAd3Activity::class.java
                else -> RewardAd1Activity::class.java
            }
            activity.startActivity(Intent(activity, page))
        }
    }
}
