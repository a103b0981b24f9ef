package com.homework.fastad.common.template

import android.app.Activity
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.homework.fastad.R
import com.homework.fastad.common.model.AdMaterials
import com.homework.fastad.common.model.RenderModel
import com.homework.fastad.util.AlraToKtUtil

/** What the splash and interstitial templates share: reading the material, the skip countdown, the vip entrance. */
object TemplateHelper {
    /** The creative to show: its file, 1 image or 2 video, its URL, and the template it asks for. */
    class Materials(
        val fileMaterials: AdMaterials.FileMaterials,
        val materialType: Int,
        val materialUrl: String?,
        val centerInside: Boolean,
        val templateId: String
    )

    /** The first usable file of the ad's material, or null after telling errMsg why not. */
    fun parseMaterial(model: RenderModel, errMsg: (String) -> Unit): Materials? {
        val file = AlraToKtUtil.pickFileMaterial(model.adMaterial?.fileList)
        if (file == null) {
            errMsg("no file material")
            return null
        }
        /**
         * File type 1 is an image and any other type counts as video (2). A missing template id
         * becomes an empty string, and centerInside is always false here.
         */
        return Materials(file, if (file.fileType == 1) 1 else 2, file.url, false, model.adTplId ?: "")
    }

    fun showOpenAdLayout(view: View?) {
        view?.visibility = View.VISIBLE
    }

    /** A full-screen render (renderAction 1) fills the page with the given background. */
    fun adaptTemplate(activity: Activity, container: ViewGroup?, templateId: String, renderAction: Int, color: Int) {
        // Any other renderAction leaves the container's background untouched.
        if (renderAction == 1) container?.setBackgroundColor(color)
    }

    /**
     * Counts the skip button down from the show duration, a tick a second: a tap on the button
     * skips, reaching zero is the time over. Returns the tick, which the caller cancels on skip.
     */
    fun startSkipCountDown(
        skip: ImageView?,
        skipText: TextView?,
        handler: Handler,
        sizeOpt: Boolean,
        hotAreaClose: Int,
        durationMs: Int,
        bgRes: Int,
        isDestroyed: () -> Boolean,
        onSkip: () -> Unit,
        onTimeOver: () -> Unit
    ): Runnable {
        // Rounds up to whole seconds: 4500 ms shows 5, and 0 ms goes straight to onTimeOver on the
        // first run.
        var left = (durationMs + 999) / 1000
        skip?.setBackgroundResource(bgRes)
        // Both the button and its text skip, and taps after the page is destroyed are ignored.
        listOf(skip, skipText).forEach { it?.setOnClickListener { if (!isDestroyed()) onSkip() } }
        val tick = object : Runnable {
            override fun run() {
                // A destroyed page ends the chain, because no further tick is posted.
                if (isDestroyed()) return
                if (left <= 0) {
                    onTimeOver()
                    return
                }
                // Shows the count before decrementing. From 5 the button reads 5, 4, 3, 2, 1, and
                // onTimeOver comes one second after 1.
                skipText?.text = skipText?.context?.getString(R.string.fastad_skip, left)
                left--
                handler.postDelayed(this, 1000)
            }
        }
        // The first tick runs at once on the caller's thread, so the text is set before the first
        // second passes.
        tick.run()
        // This is the same runnable that gets posted, so handler.removeCallbacks(tick) stops the
        // countdown.
        return tick
    }

    /** Shows the skip layout and, when the position enables it, the vip (ad-free) entrance beside it. */
    fun setupSkipLayout(
        container: ViewGroup?,
        skipLayout: View?,
        downloadLayout: View?,
        sizeOpt: Boolean,
        enableVipAdFree: Int,
        vipAdFreeBtnText: String?,
        onVipClick: () -> Unit
    ) {
        skipLayout?.visibility = View.VISIBLE
        // If the container has no vip view, the skip layout is still shown but no entrance is
        // bound.
        val vip = container?.findViewById<TextView>(R.id.id_ad_vip_ad_free) ?: return
        vip.visibility = if (enableVipAdFree == 1) View.VISIBLE else View.GONE
        // Null or empty text keeps the layout's own label.
        if (!vipAdFreeBtnText.isNullOrEmpty()) vip.text = vipAdFreeBtnText
        vip.setOnClickListener { onVipClick() }
    }
}
