/*
 * Error listener for fetching the injection script. An error from a session the fragment has
 * already left is ignored; otherwise loading ends and the failure is reported.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import

import com.baidu.homework.common.net.NetError
import com.baidu.homework.common.net.Net

class NetErrorCallback(
    val sessionId: Long,
    val fragment: DXParserLoginFragment
) : Net.ErrorListener() {
    override fun onErrorResponse(netError: NetError) {
        if (sessionId != fragment.sessionId) return
        fragment.clearIframeSession()
        fragment.finishLoading()
        fragment.reportFailure("fetch_inject_js_failure", "", netError)
    }
}
