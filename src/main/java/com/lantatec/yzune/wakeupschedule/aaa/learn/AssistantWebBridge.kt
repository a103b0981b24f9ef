package com.lantatec.yzune.wakeupschedule.aaa.learn

import com.baidu.homework.common.ui.widget.HybridWebView
import org.json.JSONObject

/** What the assistant's native input bar tells its page: the page's functions it calls. */
object AssistantWebBridge {
    /**
     * Each script checks that the page function exists first, so a page without it is left as it
     * is instead of throwing.
     */
    fun setKeyboardVisible(webView: HybridWebView, visible: Boolean) =
        run(webView, "window.keyboardVisible&&window.keyboardVisible($visible)")

    /** Asks the page to send [text] with the tool [id] (200 when no tool is picked). */
    fun sendMessage(webView: HybridWebView, id: Int, text: String) =
        run(webView, "window.sendMessage&&window.sendMessage($id,${JSONObject.quote(text)})")

    /** Asks the page to stop the answer it is receiving. */
    fun stop(webView: HybridWebView) = run(webView, "window.stopMessage&&window.stopMessage()")

    /**
     * The script's result is not read; the null callback drops it.
     */
    private fun run(webView: HybridWebView, script: String) = webView.evaluateJavascript(script, null)
}
