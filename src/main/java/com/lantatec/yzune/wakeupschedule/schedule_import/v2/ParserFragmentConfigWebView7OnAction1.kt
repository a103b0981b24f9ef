/*
 * Loads result text for the given count, then hands it to the page's return callback on the main
 * thread.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import.v2

import com.baidu.homework.common.ui.widget.HybridWebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun parserFragmentConfigWebView7OnAction1(
    parserFragment: ParserFragment,
    count: Int,
    returnCallback: HybridWebView.ReturnCallback?
) {

        // This runs on the caller's dispatcher; only the delivery below switches to Main.
        val jsonText = parserFragment.loadResultText(count)
        withContext(Dispatchers.Main) {
            // The text is delivered only while the fragment is still added and not detached.
            if (parserFragment.isAdded && !parserFragment.isDetached()) {
                returnCallback?.call(jsonText)
            }
        }
}
