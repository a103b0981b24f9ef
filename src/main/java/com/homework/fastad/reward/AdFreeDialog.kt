/*
 * Shows a plain AlertDialog on the host activity. Its positive button tells the listener of an
 * all-ad free grant and of the entrance click, and a delayed post on the window closes the dialog.
 */
package com.homework.fastad.reward

import android.app.Activity
import android.app.AlertDialog
import com.homework.fastad.flow.FlowAdListener
import com.homework.fastad.model.AdPos
import com.homework.fastad.model.local.AdFreeType
import com.lantatec.yzune.wakeupschedule.R

/**
 * The ad-free popup: offers the member entrance; it closes itself after duration seconds.
 */
class AdFreeDialog(
    private val activity: Activity?,
    private val adPos: AdPos,
    private val duration: Int,
    private val slotCode: String,
    private val listener: FlowAdListener?
) {
    fun show() {
        val host = activity ?: return
        // A finishing or destroyed activity cannot hold a dialog, so nothing is shown.
        if (host.isFinishing || host.isDestroyed) return
        val dialog = AlertDialog.Builder(host)
            .setTitle(R.string.fastad_ad_free_title)
            .setMessage(R.string.fastad_ad_free_message)
            .setPositiveButton(R.string.fastad_ad_free_open) { _, _ ->
                listener?.onAdFree(AdFreeType.ALL_AD)
                listener?.onAdFreeEntranceClick()
            }
            .setNegativeButton(R.string.fastad_ad_free_close, null)
            .create()
        dialog.show()
        // duration is in seconds, so 5 gives a 5000 ms delay; the isShowing check skips a dialog a
        // button already closed.
        host.window.decorView.postDelayed({ if (dialog.isShowing) dialog.dismiss() }, duration * 1000L)
    }
}
