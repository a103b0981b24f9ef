/*
 * Ends a failed front-end parse. A result tied to an iframe session is acted on only while that
 * session is still active and current; otherwise it is dropped silently.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import

import com.lantatec.yzune.wakeupschedule.schedule_import.bean.DxParseBean

private fun handleParseFailure(
    result: DxParseBean,
    currentIframeSessionId: Long?,
    fragment: DXParserLoginFragment
) {
    val error = Exception(result.errMsg)
    if (currentIframeSessionId != null) {
        if (fragment.isIframeSessionActive() && currentIframeSessionId == fragment.iframeSessionId) {
            fragment.clearIframeSession()
            fragment.setIframeActive(false)
            fragment.finishLoading()
            fragment.reportFailure("parse_fe_failure", "", error)
        }
        return
    }
    // A result with no session goes first to the fragment's iframe error handling; a false return
    // means it was not taken over, so loading stops and the failure is reported here.
    if (!fragment.tryHandleIframeError(error)) {
        fragment.finishLoading()
        fragment.reportFailure("parse_fe_failure", "", error)
    }
}
