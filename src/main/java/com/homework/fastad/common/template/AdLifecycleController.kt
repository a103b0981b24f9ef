package com.homework.fastad.common.template

import android.app.Activity
import android.view.View

/**
 * Pauses a reward page's ad when the page pauses or loses focus, and resumes it when the page is
 * back and no dialog of its own is up.
 */
class AdLifecycleController(
    private val activity: Activity,
    private val container: View?,
    private val isDialogShowing: () -> Boolean,
    private val onResumeAd: () -> Unit,
    private val onPauseAd: () -> Unit,
    private val onHandlePendingReward: (() -> Boolean)? = null
) {
    private var destroyed = false

    fun onPause() {
        if (!destroyed) onPauseAd()
    }

    fun onResume() {
        // A pending reward is handled first; when it reports true, the ad stays paused.
        if (destroyed || onHandlePendingReward?.invoke() == true || isDialogShowing()) return
        onResumeAd()
    }

    fun onWindowFocusChanged(hasFocus: Boolean) {
        if (hasFocus) onResume() else onPause()
    }

    /** A close that waits for the page to be in front again: handled at once when it is. */
    fun startPendingClose() {
        // Without focus nothing runs here; the pending close is handled on the next resume.
        if (!destroyed && activity.hasWindowFocus()) onHandlePendingReward?.invoke()
    }

    fun onDestroy() {
        // After this, pause and resume callbacks do nothing.
        destroyed = true
    }
}
