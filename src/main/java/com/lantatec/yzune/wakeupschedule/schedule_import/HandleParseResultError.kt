/*
 * Ends handling of a parse result whose processing threw, and reports it. Only an unclaimed result
 * whose iframe session is inactive or replaced is skipped.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import

import kotlin.jvm.internal.Ref

private fun handleParseResultError(
    currentIframeSessionId: Long?,
    iframeResultClaimed: Ref.BooleanRef,
    fragment: DXParserLoginFragment,
    error: Throwable
) {
    if (currentIframeSessionId != null &&
        !iframeResultClaimed.element &&
        (!fragment.isIframeSessionActive() || currentIframeSessionId != fragment.iframeSessionId)
    ) {
        return
    }
    fragment.clearIframeSession()
    if (currentIframeSessionId != null) {
        fragment.setIframeActive(false)
    }
    fragment.finishLoading()
    // A Throwable that is not an Exception is reported with a null error.
    fragment.reportFailure("parse_result_processing_failure", "", error as? Exception)
}
