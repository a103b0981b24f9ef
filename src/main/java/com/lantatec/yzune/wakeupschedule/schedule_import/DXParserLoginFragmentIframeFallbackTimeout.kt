/*
 * After the delay, this abandons an unfinished iframe parse and reports a timeout, unless the
 * fallback is no longer pending.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import

import kotlinx.coroutines.delay

internal suspend fun DXParserLoginFragment.iframeFallbackTimeout(
    timeoutMillis: Long,
    sessionId: Long
) {
    delay(timeoutMillis)
    if (isIframeFallbackPending()) {
        val current = currentIframeSessionId()
        // The session id check stops a timer from an older iframe session from clearing a newer
        // one.
        if (current != null && current == sessionId && !isIframeParseCompleted()) {
            val error = lastIframeError() ?: IllegalStateException("iframe parser timed out")
            clearIframeState()
            setIframeParsing(false)
            resetIframeFallback()
            // State is cleared either way, but the error is reported only while import is active
            // and the fragment is attached.
            if (isImportActive() && isAdded && !isDetached) {
                reportParseError("iframe_parse_timeout", "", error)
            }
        }
    }
}
