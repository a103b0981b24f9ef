/*
 * Passes the session id unchanged to the fragment's iframe result check.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import

private fun iframeResultCheck(fragment: DXParserLoginFragment, currentIframeSessionId: Long?): Boolean {
    return fragment.checkIframeResult(currentIframeSessionId)
}
