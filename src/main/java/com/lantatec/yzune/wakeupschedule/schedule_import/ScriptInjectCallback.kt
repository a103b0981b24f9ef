/*
 * Success listener for fetching the injection script. While its session is current, it stores the
 * returned script on the fragment and fills its two placeholders with the environment values and
 * the common data. It then runs the wrapped script in the web view, and logs and tracks whatever
 * the script returns.
 */
package com.lantatec.yzune.wakeupschedule.schedule_import

import com.baidu.homework.common.net.Net
import com.google.gson.JsonObject
import com.lantatec.yzune.wakeupschedule.aaa.model.ScriptEnpluginBean
import com.lantatec.yzune.wakeupschedule.chooser.utils.LogUtils
import tracking.EventTracker

class ScriptInjectCallback(
    val sessionId: Long,
    val hostFragment: DXParserLoginFragment,
    val tips: Int,
    val host: String,
    val from: String,
    val commonData: JsonObject
) : Net.SuccessListener<ScriptEnpluginBean>() {
    companion object {
        /**
         * Logs the raw JavaScript result and sends one tracking event tagged with this import's
         * id, school and type.
         */
        private fun reportInjectResult(fragment: DXParserLoginFragment, from: String?, result: String?) {
            LogUtils.log(DXParserLoginFragment.logTag, "inject result v1 :$result")
            EventTracker.track(JsonObject().apply {
                addProperty("page", DXParserLoginFragment::class.java.simpleName)
                addProperty("action", "inject_js_v1")
                addProperty("importId", fragment.importParams.importId)
                addProperty("school", fragment.importParams.school)
                addProperty("importType", fragment.importParams.importType)
                addProperty("from", from)
                addProperty("result", result)
            })
        }
    }

    override fun onResponse(response: ScriptEnpluginBean?) {
        // Only execute if session is still active
        if (sessionId != hostFragment.sessionId) return
        // A null response or null data gives an empty script, which is still wrapped and
        // evaluated.
        hostFragment.pluginEnvScript = response?.data ?: ""
        val tempScript = JsonObject()
        tempScript.addProperty("tips", tips)
        tempScript.addProperty("host", host)
        tempScript.addProperty("from", from)
        // Every occurrence of each placeholder becomes JSON text; for example, tips 1, host "h"
        // and from "f" give {"tips":1,"host":"h","from":"f"}.
        hostFragment.pluginEnvScript = hostFragment.pluginEnvScript.replace("window.__wakeup_schedule_plugin_env", tempScript.toString())
            .replace("window.__wakeup_schedule_plugin_commonData", commonData.toString())
        // With no web view, nothing runs and no result is reported.
        hostFragment.webView?.evaluateJavascript(hostFragment.buildScript(hostFragment.pluginEnvScript)) {
            reportInjectResult(hostFragment, from, it)
        }
    }
}
