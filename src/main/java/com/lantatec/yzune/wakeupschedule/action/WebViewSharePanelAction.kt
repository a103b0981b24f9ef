/*
 * A web action that joins the page's title, content and url into one plain-text share and opens
 * the system chooser.
 */
package com.lantatec.yzune.wakeupschedule.action

import android.app.Activity
import android.content.Intent
import com.baidu.homework.activity.web.actions.WebAction
import com.baidu.homework.common.ui.widget.HybridWebView
import com.dradenor.annotation.FeAction
import org.json.JSONObject

/**
 * Shows the share panel for what the page shares (`title`, `content`, `url`): the system's
 * share chooser with them as text.
 */
@FeAction(name = "wakeup_showSharePanel")
class WebViewSharePanelAction : WebAction() {
    override fun onAction(activity: Activity?, params: JSONObject?, callback: HybridWebView.ReturnCallback?) {
        if (activity == null || activity.isFinishing || params == null) return
        val title = params.optString("title")
        // Blank parts are dropped and the rest are joined by newlines: title "A", content " ", url
        // "u" gives "A\nu".
        val text = listOf(title, params.optString("content"), params.optString("url"))
            .filter { it.isNotBlank() }
            .joinToString("\n")
        // When all three parts are blank, nothing is shared.
        if (text.isEmpty()) return
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        if (title.isNotBlank()) send.putExtra(Intent.EXTRA_SUBJECT, title)
        // A blank title gives the chooser no title.
        activity.startActivity(Intent.createChooser(send, title.ifBlank { null }))
    }
}
