/*
 * A web action that pages call by its annotated name. It reads the url parameter and starts
 * FullWebTransActivity over the calling activity.
 */
package com.lantatec.yzune.wakeupschedule.action

import android.app.Activity
import com.baidu.homework.activity.web.actions.WebAction
import com.baidu.homework.common.ui.widget.HybridWebView
import com.dradenor.annotation.FeAction
import com.lantatec.yzune.wakeupschedule.aaa.activity.FullWebTransActivity
import org.json.JSONObject

/**
 * Opens the page `url` in a transparent full-screen web screen over the current page.
 */
@FeAction(name = "wakeup_openWebOverCurrentPage")
class OpenWebOverCurrentPageAction : WebAction() {
    override fun onAction(activity: Activity?, params: JSONObject?, callback: HybridWebView.ReturnCallback?) {
        // A missing or finishing activity ends the action quietly, and the callback is never used.
        if (activity == null || activity.isFinishing) return
        // Missing params or url give an empty string, and whitespace is trimmed, so "  " opens
        // nothing.
        val url = params?.optString("url").orEmpty().trim()
        if (url.isEmpty()) return
        activity.startActivity(FullWebTransActivity.createIntent(activity, url))
    }
}
