/*
 * Loads a cached result for the given count, then hands it to the web-view callback on the main
 * dispatcher.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import

import com.baidu.homework.common.ui.widget.HybridWebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DXParserLoginFragment.fetchForCallback(
    count: Int,
    returnCallback: HybridWebView.ReturnCallback?
) {
    // runCatching keeps a load failure from escaping, and that failure becomes the empty request
    // list below.
    val cacheResult = runCatching { loadCacheResult(count) }
    withContext(Dispatchers.Main) {
        // Nothing is delivered when canDeliverResult is false or the callback is null.
        if (canDeliverResult()) {
            // An empty request list is returned when loading failed
            returnCallback?.call(cacheResult.getOrElse { "{\"requests\":[]}" })
        }
    }
}
