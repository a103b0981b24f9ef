/*
 * Closes an open HTTP stream connection when the web page asks for it by connectionId.
 */
package com.lantatec.yzune.wakeupschedule.action

import android.app.Activity
import com.baidu.homework.activity.web.actions.WebAction
import com.baidu.homework.common.ui.widget.HybridWebView
import com.dradenor.annotation.FeAction
import httpstream.HttpStreamManager
import org.json.JSONObject

@FeAction(name = "wakeup_closeHttpStreamRequest")
class HttpStreamCloseRequestAction : WebAction() {
    override fun onAction(
        activity: Activity?,
        data: JSONObject?,
        callback: HybridWebView.ReturnCallback?
    ) {
        // The != false check also covers a null activity, so a missing or finishing activity, or
        // missing data, ends here.
        if (activity?.isFinishing != false || data == null) {
            return
        }
        val cid = data.optString("connectionId")
        // optString gives an empty string for a missing key, so blank ids never reach the manager.
        if (cid.isBlank()) return
        HttpStreamManager.closeConnection(cid)
    }

}
