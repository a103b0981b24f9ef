package com.homework.fastad.reward

import adfree.ClickTimer
import com.homework.fastad.model.AdPos

/**
 * When to offer the ad-free popup: after the user clicked the ad, left the page and came back.
 */
object AdFreeManager {
    private var lastDialogTime = 0L
    private var pausedAfterClick = false

    /** On pause after a click it remembers the click; on the following resume it runs the check. */
    @JvmStatic
    fun handleLifecycle(clickTimer: ClickTimer?, isResume: Boolean, onReturn: () -> Unit) {
        // Without a timer, both pause and resume are ignored.
        val timer = clickTimer ?: return
        if (!isResume) {
            // Only a pause after a click (lastClickTime above 0) arms the check.
            pausedAfterClick = timer.lastClickTime > 0
            return
        }
        if (pausedAfterClick) {
            // Cleared before onReturn, so one return runs the check once.
            pausedAfterClick = false
            onReturn()
        }
    }

    @JvmStatic
    fun canShowDialog(adPos: AdPos): Boolean =
        adPos.adFreeConfig?.adFreePopupEnabled == 1 && (adPos.adFreeConfig?.adFreePopupDuration ?: 0) > 0

    @JvmStatic
    fun getLastDialogTime(): Long = lastDialogTime

    @JvmStatic
    fun setLastDialogTime(time: Long) {
        lastDialogTime = time
    }
}
